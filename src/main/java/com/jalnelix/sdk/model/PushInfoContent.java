/*
 * A Serializable holder of a push payload's title, room id, content and type, so Java
 * serialization can store or pass it whole.
 */
package com.jalnelix.sdk.model;

import java.io.Serializable;

public class PushInfoContent implements Serializable {
    private String title;
    /**
     * An int, so an unset value is 0 rather than null.
     */
    private int room_id;
    private String content;
    private String type;

    public String getContent() {
        return content;
    }

    public int getRoom_id() {
        return room_id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns this for chaining, unlike the other setters.
     */
    public PushInfoContent setType(String type) {
        this.type = type;
        return this;
    }
}
