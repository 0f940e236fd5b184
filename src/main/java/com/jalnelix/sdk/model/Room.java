/*
 * Describes one room and its place under a building, a unit and a department, together with an
 * authorization number, an open-card number and a full name. Every field, ids included, is a
 * String whose snake_case name is used as its key directly. The class does no parsing or checking.
 */
package com.jalnelix.sdk.model;

public class Room {
    /**
     * Ids are strings, so compare them with equals, not numerically; "07" and "7" are different
     * values.
     */
    private String unit_id;
    private String room_number_id;
    private String room_number;
    private String building_id;
    /**
     * Named autu_type; renaming this field to any other spelling would stop it binding to the key
     * autu_type.
     */
    private String autu_type;
    private String authorization_number;
    private String dep_id;
    private String building_name;
    private String dep_name;
    private String unit_name;
    /**
     * Kept as a string, so leading zeros survive.
     */
    private String open_card_number;
    /**
     * Stored as given; nothing here builds it from the building, unit and room parts.
     */
    private String room_full_name;

    public String getAuthorization_number() {
        return authorization_number;
    }

    public String getAutu_type() {
        return autu_type;
    }

    public String getBuilding_id() {
        return building_id;
    }

    public String getBuilding_name() {
        return building_name;
    }

    public String getDep_id() {
        return dep_id;
    }

    public String getDep_name() {
        return dep_name;
    }

    public String getOpen_card_number() {
        return open_card_number;
    }

    public String getRoom_full_name() {
        return room_full_name;
    }

    public String getRoom_number() {
        return room_number;
    }

    public String getRoom_number_id() {
        return room_number_id;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setAuthorization_number(String authorization_number) {
        this.authorization_number = authorization_number;
    }

    public void setAutu_type(String autu_type) {
        this.autu_type = autu_type;
    }

    public void setBuilding_id(String building_id) {
        this.building_id = building_id;
    }

    public void setBuilding_name(String building_name) {
        this.building_name = building_name;
    }

    public void setDep_id(String dep_id) {
        this.dep_id = dep_id;
    }

    public void setDep_name(String dep_name) {
        this.dep_name = dep_name;
    }

    public void setOpen_card_number(String open_card_number) {
        this.open_card_number = open_card_number;
    }

    public void setRoom_full_name(String room_full_name) {
        this.room_full_name = room_full_name;
    }

    public void setRoom_number(String room_number) {
        this.room_number = room_number;
    }

    public void setRoom_number_id(String room_number_id) {
        this.room_number_id = room_number_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }
}
