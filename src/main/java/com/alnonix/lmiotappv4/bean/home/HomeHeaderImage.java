/*
 * Holds two strings and a float read from JSON. Gson fills home from the key home_header and room
 * from room_bg. version keeps its own field name and stays 0 when the key is absent.
 */
package com.alnonix.lmiotappv4.bean.home;

import com.google.gson.annotations.SerializedName;

public class HomeHeaderImage {
    @SerializedName("home_header")
    private String home;
    @SerializedName("room_bg")
    private String room;
    private float version;

    public String getHome() {
        return home;
    }

    public String getRoom() {
        return room;
    }

    public float getVersion() {
        return version;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setVersion(float version) {
        this.version = version;
    }
}
