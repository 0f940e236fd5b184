/*
 * Read-only holder for a player's state, filled by deserialization since it has no setters or
 * constructor; every value, volume included, is a string, icon_url maps to iconUrl, and a missing
 * key leaves its field null.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.background_music;

import com.google.gson.annotations.SerializedName;

/**
 * Play state of an SBK background-music player (reply value and host push).
 */
public class SBKSongState {
    private String state;
    private String name;
    private String artist;
    private String volume;
    private String subtitle;
    @SerializedName("icon_url")
    private String iconUrl;
    private String vendor;

    public String getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getVolume() {
        return volume;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getVendor() {
        return vendor;
    }
}
