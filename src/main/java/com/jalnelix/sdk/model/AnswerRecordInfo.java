/*
 * Carries one answered-call record as sixteen string fields, each with a plain getter and setter,
 * which Gson fills from the snake_case keys named in each @SerializedName. Nothing is parsed or
 * validated, so times, types and ids stay in whatever text form the JSON held. A key missing from
 * the JSON leaves its field null.
 */
package com.jalnelix.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable works here because every field is a String. No serialVersionUID is declared, so
 * Java derives one from the class shape, and adding or renaming fields stops older serialized
 * copies from being read back.
 */
public class AnswerRecordInfo implements Serializable {

    /**
     * answerTime and callTime are both raw strings, so the caller must parse them before working
     * out any ordering or duration between the call and the answer.
     */
    @SerializedName("answer_time")
    private String answerTime;
    @SerializedName("answer_type")
    private String answerType;
    @SerializedName("building_name")
    private String buildingName;
    /**
     * callMobile and mobileNo come from separate keys, call_mobile and mobile_no, and nothing here
     * relates one to the other.
     */
    @SerializedName("call_mobile")
    private String callMobile;
    @SerializedName("call_time")
    private String callTime;
    @SerializedName("call_type")
    private String callType;
    @SerializedName("caller_type")
    private String callerType;
    @SerializedName("dep_name")
    private String depName;
    @SerializedName("door_guid")
    private String doorGuid;
    @SerializedName("door_name")
    private String doorName;
    @SerializedName("mobile_no")
    private String mobileNo;
    /**
     * roomId and roomNumber come from different keys, room_id and room_number, so one can be set
     * while the other stays null.
     */
    @SerializedName("room_id")
    private String roomId;
    @SerializedName("room_number")
    private String roomNumber;
    @SerializedName("transaction_id")
    private String transactionId;
    @SerializedName("unit_name")
    private String unitName;
    @SerializedName("user_name")
    private String userName;


    public String getAnswerTime() {
        return answerTime;
    }

    public String getAnswerType() {
        return answerType;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getCallMobile() {
        return callMobile;
    }

    public String getCallTime() {
        return callTime;
    }

    public String getCallType() {
        return callType;
    }

    public String getCallerType() {
        return callerType;
    }

    public String getDepName() {
        return depName;
    }

    public String getDoorGuid() {
        return doorGuid;
    }

    public String getDoorName() {
        return doorName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getUserName() {
        return userName;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public void setCallMobile(String callMobile) {
        this.callMobile = callMobile;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public void setCallerType(String callerType) {
        this.callerType = callerType;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }

    public void setDoorGuid(String doorGuid) {
        this.doorGuid = doorGuid;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
