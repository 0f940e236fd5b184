/*
 * Holds one visitor record: who came, the door and room involved, images, the open type, and
 * several time fields. It has only a default constructor and plain getters and setters, with no
 * validation or conversion.
 */
package com.jalnelix.sdk.model;

public class VisitorsInfo {

    private String user_name;
    private String description;
    private String time;
    private String img_url;
    private String thumbnail_url;
    /**
     * As an int this defaults to 0 when never set, which per the note above reads as "cannot
     * call". The setter accepts any int, not only 0 or 1.
     */
    private int is_connect;//是否能够发起呼叫 1能 0不能
    private String owner_type;
    private String open_type;

    private String open_type_info;
    private String room_id;
    private String door_guid;
    private String door_name;
    private String id;

    /**
     * time, timestamp and date are all kept as raw strings. Nothing checks whether they agree with
     * each other or parses them.
     */
    private String timestamp;
    private String date;


    /**
     * Each getter returns the stored field as is, which is null for any string never set.
     */
    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getDoor_guid() {
        return door_guid;
    }

    public String getDoor_name() {
        return door_name;
    }

    public String getId() {
        return id;
    }

    public String getImg_url() {
        return img_url;
    }

    public int getIs_connect() {
        return is_connect;
    }

    public String getOpen_type() {
        return open_type;
    }

    public String getOpen_type_info() {
        return open_type_info;
    }

    public String getOwner_type() {
        return owner_type;
    }

    public String getRoom_id() {
        return room_id;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public String getTime() {
        return time;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDoor_guid(String door_guid) {
        this.door_guid = door_guid;
    }

    public void setDoor_name(String door_name) {
        this.door_name = door_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setIs_connect(int is_connect) {
        this.is_connect = is_connect;
    }

    public void setOpen_type(String open_type) {
        this.open_type = open_type;
    }

    public void setOpen_type_info(String open_type_info) {
        this.open_type_info = open_type_info;
    }

    public void setOwner_type(String owner_type) {
        this.owner_type = owner_type;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
