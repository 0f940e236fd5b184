/*
 * Immutable pair of a device type and a zone id that can be passed between Android components as a
 * Parcelable. writeToParcel writes the two strings in a fixed order, and CREATOR rebuilds the
 * object through the private Parcel constructor, which reads them back in that same order.
 */
package com.alnonix.lmiotappv4.bean.device;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceAddTypes implements Parcelable {
    public final String deviceType;
    public final String zoneId;

    public DeviceAddTypes(String deviceType, String zoneId) {
        this.deviceType = deviceType;
        this.zoneId = zoneId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceType);
        dest.writeString(zoneId);
    }

    /**
     * The reads must follow the write order in writeToParcel, deviceType then zoneId; swapping
     * either side would silently exchange the two values.
     */
    private DeviceAddTypes(Parcel in) {
        deviceType = in.readString();
        zoneId = in.readString();
    }

    public static final Parcelable.Creator<DeviceAddTypes> CREATOR = new Parcelable.Creator<DeviceAddTypes>() {
        @Override
        public DeviceAddTypes createFromParcel(Parcel source) {
            return new DeviceAddTypes(source);
        }

        @Override
        public DeviceAddTypes[] newArray(int size) {
            return new DeviceAddTypes[size];
        }
    };
}
