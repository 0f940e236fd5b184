/*
 * Describes one call session as a Parcelable that Android can pass between components: a SIP
 * number, room identifiers, the sender id, two int type codes and whether this side placed the
 * call. It is filled through setters or rebuilt by CREATOR from a Parcel. writeToParcel and the
 * Parcel constructor must keep the same sequence of value types and fields. toString renders every
 * field on one line.
 */
package com.jalnelix.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HuHuToCallInfo implements Parcelable {
    private String appSipNO;
    /**
     * callType and incomingType are bare int codes whose meanings are not defined here; unset
     * values read as 0.
     */
    private int callType;
    private String fromUserID;
    private int incomingType;
    private String remoteRoomID;
    private String roomID;
    private String roomNO;
    private String roomName;
    private String transactionID;
    private String title;

    // 是否为主叫方
    private boolean isCallingParty = false;

    public HuHuToCallInfo() {
    }

    public String getAppSipNO() {
        return appSipNO;
    }

    public int getCallType() {
        return callType;
    }

    public String getFromUserID() {
        return fromUserID;
    }

    public int getIncomingType() {
        return incomingType;
    }

    public String getRemoteRoomID() {
        return remoteRoomID;
    }

    public String getRoomID() {
        return roomID;
    }

    public String getRoomNO() {
        return roomNO;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getTitle() {
        return title;
    }

    public String getTransactionID() {
        return transactionID;
    }

    /**
     * Returns false unless setCallingParty(true) was called or a Parcel carried a nonzero flag
     * byte.
     */
    public boolean isCallingParty() {
        return isCallingParty;
    }

    public void setAppSipNO(String appSipNO) {
        this.appSipNO = appSipNO;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setCallingParty(boolean callingParty) {
        isCallingParty = callingParty;
    }

    public void setFromUserID(String fromUserID) {
        this.fromUserID = fromUserID;
    }

    public void setIncomingType(int incomingType) {
        this.incomingType = incomingType;
    }

    public void setRemoteRoomID(String remoteRoomID) {
        this.remoteRoomID = remoteRoomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public void setRoomNO(String roomNO) {
        this.roomNO = roomNO;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    @Override
    public String toString() {
        // A null string field prints as 'null' inside quotes, e.g. appSipNO='null', which reads
        // the same as the literal text null.
        return "HuHuToCallInfo{" +
                "appSipNO='" + appSipNO + '\'' +
                ", callType=" + callType +
                ", fromUserID='" + fromUserID + '\'' +
                ", incomingType=" + incomingType +
                ", remoteRoomID='" + remoteRoomID + '\'' +
                ", roomID='" + roomID + '\'' +
                ", roomNO='" + roomNO + '\'' +
                ", roomName='" + roomName + '\'' +
                ", transactionID='" + transactionID + '\'' +
                ", title='" + title + '\'' +
                ", isCallingParty=" + isCallingParty +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings and ints are interleaved in this order: appSipNO, callType, fromUserID,
        // incomingType, then the remaining strings. The Parcel constructor must read the same
        // types in the same order; reading an int where a string was written corrupts every later
        // field.
        dest.writeString(this.appSipNO);
        dest.writeInt(this.callType);
        dest.writeString(this.fromUserID);
        dest.writeInt(this.incomingType);
        dest.writeString(this.remoteRoomID);
        dest.writeString(this.roomID);
        dest.writeString(this.roomNO);
        dest.writeString(this.roomName);
        dest.writeString(this.transactionID);
        dest.writeString(this.title);
        // The boolean goes out as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isCallingParty ? (byte) 1 : (byte) 0);
    }

    protected HuHuToCallInfo(Parcel in) {
        this.appSipNO = in.readString();
        this.callType = in.readInt();
        this.fromUserID = in.readString();
        this.incomingType = in.readInt();
        this.remoteRoomID = in.readString();
        this.roomID = in.readString();
        this.roomNO = in.readString();
        this.roomName = in.readString();
        this.transactionID = in.readString();
        this.title = in.readString();
        // Any nonzero byte reads back as true, so the 1 or 0 written by writeToParcel round-trips
        // exactly.
        this.isCallingParty = in.readByte() != 0;
    }

    /**
     * Required by Android under exactly this name. createFromParcel delegates to the protected
     * constructor, and newArray returns a null-filled array of the requested size.
     */
    public static final Creator<HuHuToCallInfo> CREATOR = new Creator<HuHuToCallInfo>() {
        @Override
        public HuHuToCallInfo createFromParcel(Parcel source) {
            return new HuHuToCallInfo(source);
        }

        @Override
        public HuHuToCallInfo[] newArray(int size) {
            return new HuHuToCallInfo[size];
        }
    };
}
