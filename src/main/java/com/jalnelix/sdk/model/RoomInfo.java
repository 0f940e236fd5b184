/*
 * A Gson-bound room summary: its number, its id and an is_open_card flag, each mapped from a
 * snake_case key to a camelCase String field.
 */
package com.jalnelix.sdk.model;

import com.google.gson.annotations.SerializedName;

public class RoomInfo {
    /**
     * The flag is a String, so a missing key leaves null and callers compare text.
     */
    @SerializedName("is_open_card")
    private String isOpenCard;
    @SerializedName("room_number")
    private String roomNumber;
    @SerializedName("room_number_id")
    private String roomNumberId;

    public String getIsOpenCard() {
        return isOpenCard;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public String getRoomNumberId() {
        return roomNumberId;
    }

    public void setIsOpenCard(String isOpenCard) {
        this.isOpenCard = isOpenCard;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public void setRoomNumberId(String roomNumberId) {
        this.roomNumberId = roomNumberId;
    }
}
