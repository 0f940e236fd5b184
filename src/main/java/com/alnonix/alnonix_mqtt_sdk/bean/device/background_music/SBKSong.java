/*
 * A plain song holder: id and name come from the constructor, which never sets artist, so
 * getArtist returns null for objects built through it.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.background_music;

/**
 * One song of an SBK background-music player.
 */
public class SBKSong {
    private String id;
    private String name;
    private String artist;

    public SBKSong(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }
}
