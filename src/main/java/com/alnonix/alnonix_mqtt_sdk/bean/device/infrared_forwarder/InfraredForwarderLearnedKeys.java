/*
 * Requests the list of keys learned for one device and models the reply. Publish carries the
 * device and type ids under the shared config header values. Recv holds the reply's "config" array
 * as a list of Key objects. Each Key maps the JSON fields of one learned key and implements
 * Parcelable, so a key from the list can be passed between Android components. Its parcel code
 * writes and reads the eight string fields in one fixed order.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

/**
 * 红外钥匙数据
 */

public class InfraredForwarderLearnedKeys {
    /**
     * The constructor fills this request completely. Its op code "r" sets it apart from the key
     * remove and key-name requests that share op command "10042".
     */
    public static class Publish extends DataPublish {
        @SerializedName("device_id")
        private String deviceId;

        @SerializedName("type_id")
        private String typeId;

        public Publish(String uid, String hostId, String deviceId, String typeId) {
            super();
            this.deviceId = deviceId;
            this.typeId = typeId;
            setUserId(uid);
            setHostId(hostId);
            setConfig("");
            setOpCmd("10042");
            setOpCode("r");
            setSubtype("alnonix-config");
            setType("config");
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getTypeId() {
            return typeId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }
    }


    public static class Recv extends DataRecv {
        /**
         * Gson fills this from the reply key "config" and turns each array element into a Key. The
         * field stays null if the reply carries no such key.
         */
        private List<Key> config;

        public List<Key> getConfig() {
            return config;
        }

        public void setConfig(List<Key> config) {
            this.config = config;
        }

        public static class Key implements Parcelable {
            @SerializedName("device_id")
            private String deviceId;

            @SerializedName("type_id")
            private String typeId;

            @SerializedName("key_id")
            private String keyId;

            @SerializedName("key_name")
            private String keyName;

            @SerializedName("date_time")
            private String dateTime;

            /**
             * This field has no SerializedName, so Gson maps it from the JSON key "remark".
             */
            private String remark;

            @SerializedName("img_id")
            private String imgId;

            @SerializedName("key_seq")
            private String keySeq;

            public String getDateTime() {
                return dateTime;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public String getImgId() {
                return imgId;
            }

            public String getKeyId() {
                return keyId;
            }

            public String getKeyName() {
                return keyName;
            }

            public String getKeySeq() {
                return keySeq;
            }

            public String getRemark() {
                return remark;
            }

            public String getTypeId() {
                return typeId;
            }

            public void setDateTime(String dateTime) {
                this.dateTime = dateTime;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public void setImgId(String imgId) {
                this.imgId = imgId;
            }

            public void setKeyId(String keyId) {
                this.keyId = keyId;
            }

            public void setKeyName(String keyName) {
                this.keyName = keyName;
            }

            public void setKeySeq(String keySeq) {
                this.keySeq = keySeq;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public void setTypeId(String typeId) {
                this.typeId = typeId;
            }

            /**
             * Returns 0 because a key holds only strings and no file descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes the eight fields in declaration order. The Parcel constructor must read them
             * back in exactly this order. A parcel has no field names, so a mismatch would shift
             * every later value into the wrong field.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.deviceId);
                dest.writeString(this.typeId);
                dest.writeString(this.keyId);
                dest.writeString(this.keyName);
                dest.writeString(this.dateTime);
                dest.writeString(this.remark);
                dest.writeString(this.imgId);
                dest.writeString(this.keySeq);
            }

            /**
             * No-argument constructor for building keys directly; Gson can also use it to create
             * instances while parsing.
             */
            public Key() {
            }

            /**
             * Rebuilds a key from a parcel, reading the strings in the same order that
             * writeToParcel wrote them. It is protected, so outside callers go through CREATOR.
             */
            protected Key(Parcel in) {
                this.deviceId = in.readString();
                this.typeId = in.readString();
                this.keyId = in.readString();
                this.keyName = in.readString();
                this.dateTime = in.readString();
                this.remark = in.readString();
                this.imgId = in.readString();
                this.keySeq = in.readString();
            }

            /**
             * Android looks up this static CREATOR field to rebuild Key objects, and arrays of
             * them, from a parcel, for example when keys are passed in a Bundle.
             */
            public static final Creator<Key> CREATOR = new Creator<Key>() {
                @Override
                public Key createFromParcel(Parcel source) {
                    return new Key(source);
                }

                @Override
                public Key[] newArray(int size) {
                    return new Key[size];
                }
            };
        }
    }
}
