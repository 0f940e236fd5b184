/*
 * Mutable bean of four string ids describing an infrared remote. Gson fills it from JSON through
 * @SerializedName, so device_type_id, brand_id and remote_id map to camelCase fields, and rank
 * uses its own field name. As a Parcelable it is written and read field by field, so writeToParcel
 * and the Parcel constructor must keep the same order: deviceTypeId, brandId, remoteId, rank.
 */
package com.alnonix.lmiotappv4.bean.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InfraredForwarderRemote implements Parcelable {
    @SerializedName("device_type_id")
    private String deviceTypeId;
    @SerializedName("brand_id")
    private String brandId;
    @SerializedName("remote_id")
    private String remoteId;
    private String rank;

    public String getBrandId() {
        return brandId;
    }

    public String getDeviceTypeId() {
        return deviceTypeId;
    }

    public String getRank() {
        return rank;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setDeviceTypeId(String deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceTypeId);
        dest.writeString(brandId);
        dest.writeString(remoteId);
        dest.writeString(rank);
    }

    /**
     * Leaves every field null until setters or Gson fill them.
     */
    public InfraredForwarderRemote() {
    }

    /**
     * The reads must match the write order in writeToParcel, or values shift into the wrong
     * fields. Being protected, subclasses can reuse it for their own Parcel constructors.
     */
    protected InfraredForwarderRemote(Parcel in) {
        deviceTypeId = in.readString();
        brandId = in.readString();
        remoteId = in.readString();
        rank = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to unparcel the class, and it delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<InfraredForwarderRemote> CREATOR = new Parcelable.Creator<InfraredForwarderRemote>() {
        @Override
        public InfraredForwarderRemote createFromParcel(Parcel source) {
            return new InfraredForwarderRemote(source);
        }

        @Override
        public InfraredForwarderRemote[] newArray(int size) {
            return new InfraredForwarderRemote[size];
        }
    };
}
