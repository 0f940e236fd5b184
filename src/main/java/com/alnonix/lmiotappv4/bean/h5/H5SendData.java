/*
 * Builds the data sent to the H5 page: type and subtype strings plus lists of devices and scenes,
 * serialized by Gson with snake_case keys. H5Device extends DeviceStateRecv, so device state
 * fields and identity fields share one JSON object. device2H5Device creates one from a stored
 * DeviceDetail, starting from its parsed content and then overwriting identity and type fields.
 * The infrared-child check and both app-type lookups go through DeviceTypeUtils with the same
 * concatenated key, so that key must stay in the form DeviceTypeUtils is queried with.
 */
package com.alnonix.lmiotappv4.bean.h5;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;

import java.util.List;

public class H5SendData {
    @SerializedName("device_list")
    private List<H5Device> deviceList;
    @SerializedName("scene_list")
    private List<H5Scene> sceneList;
    private String subtype;
    private String type;

    public List<H5Device> getDeviceList() {
        return deviceList;
    }

    public List<H5Scene> getSceneList() {
        return sceneList;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getType() {
        return type;
    }

    public void setDeviceList(List<H5Device> deviceList) {
        this.deviceList = deviceList;
    }

    public void setSceneList(List<H5Scene> sceneList) {
        this.sceneList = sceneList;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Scene identity for the page. room has no annotation, so it is written under the key room,
     * while the other three fields use scene_* keys.
     */
    public static class H5Scene {
        private String room;
        @SerializedName("scene_id")
        private String sceneId;
        @SerializedName("scene_img")
        private String sceneImg;
        @SerializedName("scene_name")
        private String sceneName;

        public String getRoom() {
            return room;
        }

        public String getSceneId() {
            return sceneId;
        }

        public String getSceneImg() {
            return sceneImg;
        }

        public String getSceneName() {
            return sceneName;
        }

        public void setRoom(String room) {
            this.room = room;
        }

        public void setSceneId(String sceneId) {
            this.sceneId = sceneId;
        }

        public void setSceneImg(String sceneImg) {
            this.sceneImg = sceneImg;
        }

        public void setSceneName(String sceneName) {
            this.sceneName = sceneName;
        }
    }

    /**
     * Besides the identity fields below, it inherits every state field of DeviceStateRecv. A
     * device's content JSON can therefore fill both kinds in one parse.
     */
    public static class H5Device extends DeviceStateRecv {
        @SerializedName("app_device_subtype")
        private String appDeviceSubtype;
        @SerializedName("app_device_type")
        private String appDeviceType;
        @SerializedName("device_id")
        private String deviceId;
        @SerializedName("device_name")
        private String deviceName;
        @SerializedName("device_type")
        private String deviceType;
        /**
         * Holds the secondary area name that device2H5Device copies from DeviceDetail, not an id.
         */
        private String room;
        /**
         * Usually mirrors DeviceDetail's zone id, but for an infrared child device2H5Device stores
         * the device's own type here instead.
         */
        @SerializedName("zone_id")
        private String zoneId;

        /**
         * Builds the H5 view of a stored DeviceDetail. Whatever is in content is the base, and
         * identity fields are then written over it.
         */
        public static H5Device device2H5Device(DeviceDetail deviceDetail) {
            H5Device h5Device;
            // A non-empty content is parsed as H5Device JSON, so any state fields it holds
            // carry over. Malformed JSON makes Gson throw here.
            String content = deviceDetail.getContent();
            if (!TextUtils.isEmpty(content)) {
                h5Device = GsonUtil.getGson().fromJson(content, H5Device.class);
            } else {
                h5Device = new H5Device();
            }
            // The device id and name are copied as they are, and the secondary area name
            // becomes the room.
            h5Device.setDeviceId(deviceDetail.getDeviceId());
            h5Device.setDeviceName(deviceDetail.getDeviceName());
            h5Device.setRoom(deviceDetail.getSecondaryAreaName());
            // The lookup key is device type followed by zone id. For example, deviceType "t" plus
            // zoneId "2" gives "t2", and a null part becomes the text "null".
            String deviceKey = deviceDetail.getDeviceType() + deviceDetail.getZoneId();
            // For an infrared child, deviceType is forced to "it_subdev" and zoneId takes the
            // stored device type instead of the zone id.
            if (DeviceTypeUtils.getInstant().isInfraredChild(deviceKey)) {
                h5Device.setDeviceType("it_subdev");
                // For example, a stored device of type "t" in zone "2" that counts as an infrared
                // child comes out with deviceType "it_subdev" and zoneId "t", so the zone "2" is
                // not carried into the result.
                h5Device.setZoneId(deviceDetail.getDeviceType());
            } else {
                h5Device.setDeviceType(deviceDetail.getDeviceType());
                h5Device.setZoneId(deviceDetail.getZoneId());
            }
            // Both lookups use the original deviceKey built from the stored type and zone, not the
            // rewritten it_subdev values, so an infrared child still resolves by its stored type
            // and zone.
            String appDeviceType = DeviceTypeUtils.getInstant().getAppDeviceType(deviceKey);
            String appDeviceSubtype = DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceKey);
            // These setters run after the content parse, so they replace any app_device_type or
            // app_device_subtype that content held, even with null if a lookup returns null.
            h5Device.setAppDeviceType(appDeviceType);
            h5Device.setAppDeviceSubtype(appDeviceSubtype);
            return h5Device;
        }

        public String getAppDeviceSubtype() {
            return appDeviceSubtype;
        }

        public String getAppDeviceType() {
            return appDeviceType;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getRoom() {
            return room;
        }

        public String getZoneId() {
            return zoneId;
        }

        public void setAppDeviceSubtype(String appDeviceSubtype) {
            this.appDeviceSubtype = appDeviceSubtype;
        }

        public void setAppDeviceType(String appDeviceType) {
            this.appDeviceType = appDeviceType;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setRoom(String room) {
            this.room = room;
        }

        public void setZoneId(String zoneId) {
            this.zoneId = zoneId;
        }
    }
}
