/*
 * Configuration bean for the H5 view, filled by Gson. tColor binds to color and user_id binds to
 * userId, while the other keys use the field names as written. Every value is kept as a string,
 * including menuHeight, so any numeric parsing has to happen outside this class.
 */
package com.alnonix.lmiotappv4.bean.h5;

import com.google.gson.annotations.SerializedName;

public class H5Config {
    @SerializedName("tColor")
    private String color;
    private String hostId;
    private String imageMode;
    private String language;
    private String menuHeight;
    @SerializedName("user_id")
    private String userId;
    private String viewType;

    public String getColor() {
        return color;
    }

    public String getHostId() {
        return hostId;
    }

    public String getLanguage() {
        return language;
    }

    public String getMenuHeight() {
        return menuHeight;
    }

    public String getUserId() {
        return userId;
    }

    public String getViewType() {
        return viewType;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMenuHeight(String menuHeight) {
        this.menuHeight = menuHeight;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }
}
