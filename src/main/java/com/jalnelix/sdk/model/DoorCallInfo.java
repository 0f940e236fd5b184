/*
 * Carries one incoming door call's details, as strings plus an int type, and lets Android pack it
 * into a Parcel so it can go into an Intent or Bundle. Callers fill it through the no-argument
 * constructor and setters. The platform rebuilds it through CREATOR, which calls the Parcel
 * constructor. writeToParcel and that constructor share one fixed field order, which is the only
 * contract between writer and reader.
 */
package com.jalnelix.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DoorCallInfo implements Parcelable {
    private String content;
    private String doorSipNo;
    private String jalnelixGuid;
    private String jalnelixName;
    private String doorId;
    private String appRoomId;
    private String title;
    private String transactionID;
    private int incomingType;
    /**
     * Kept as an unparsed string; nothing here turns it into a time value.
     */
    private String expiredAt;

    /**
     * Every String starts null and incomingType starts 0 until a setter runs.
     */
    public DoorCallInfo() {
    }

    public String getAppRoomId() {
        return appRoomId;
    }

    public String getContent() {
        return content;
    }

    public String getDoorId() {
        return doorId;
    }

    public String getDoorSipNo() {
        return doorSipNo;
    }

    public String getJalnelixGuid() {
        return jalnelixGuid;
    }

    public String getJalnelixName() {
        return jalnelixName;
    }

    public String getExpiredAt() {
        return expiredAt;
    }

    public int getIncomingType() {
        return incomingType;
    }

    public String getTitle() {
        return title;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setAppRoomId(String appRoomId) {
        this.appRoomId = appRoomId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDoorId(String doorId) {
        this.doorId = doorId;
    }

    public void setDoorSipNo(String doorSipNo) {
        this.doorSipNo = doorSipNo;
    }

    public void setJalnelixGuid(String jalnelixGuid) {
        this.jalnelixGuid = jalnelixGuid;
    }

    public void setJalnelixName(String jalnelixName) {
        this.jalnelixName = jalnelixName;
    }

    public void setExpiredAt(String expiredAt) {
        this.expiredAt = expiredAt;
    }

    public void setIncomingType(int incomingType) {
        this.incomingType = incomingType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order puts incomingType first, then title through expiredAt, which differs
        // from declaration order. The reads in the Parcel constructor must follow it exactly,
        // because a Parcel stores no field names. Adding a field to only one of the two methods
        // shifts every later value into the wrong field.
        dest.writeInt(this.incomingType);
        dest.writeString(this.title);
        dest.writeString(this.jalnelixName);
        dest.writeString(this.doorSipNo);
        dest.writeString(this.jalnelixGuid);
        dest.writeString(this.doorId);
        dest.writeString(this.appRoomId);
        dest.writeString(this.transactionID);
        dest.writeString(this.content);
        dest.writeString(this.expiredAt);
    }

    /**
     * Reads back in the exact order writeToParcel wrote, so a null written by writeString comes
     * back as null.
     */
    protected DoorCallInfo(Parcel in) {
        this.incomingType = in.readInt();
        this.title = in.readString();
        this.jalnelixName = in.readString();
        this.doorSipNo = in.readString();
        this.jalnelixGuid = in.readString();
        this.doorId = in.readString();
        this.appRoomId = in.readString();
        this.transactionID = in.readString();
        this.content = in.readString();
        this.expiredAt = in.readString();
    }

    /**
     * Android looks this field up by name to recreate instances, so it must stay public, static,
     * final and named CREATOR.
     */
    public static final Creator<DoorCallInfo> CREATOR = new Creator<DoorCallInfo>() {
        @Override
        public DoorCallInfo createFromParcel(Parcel source) {
            return new DoorCallInfo(source);
        }

        @Override
        public DoorCallInfo[] newArray(int size) {
            return new DoorCallInfo[size];
        }
    };
}
