/*
 * Builds the requests and models the replies for LAN mutual control of devices through groups.
 * Creating and deleting a group use opcmd 10050, listing groups with their devices uses 10051, and
 * adding or removing group members uses 10048. The create, delete and list requests extend
 * DataPublish and take user and host ids. The add and remove requests are standalone classes that
 * hold type, subtype, opcmd and opcode as their own fields and send their device list as config.
 * GroupsDevicesRecv delivers a flat list of group/device entries, while Group and GroupsRecv hold
 * entries arranged per group, though nothing here performs that grouping.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

/**
 * 局域网设备互控
 */
public class DeviceMutualControl {
    /**
     * 创建组
     */
    public static class CreateGroupPublish extends DataPublish {
        /**
         * These three values are sent beside the DataPublish header under create_time, ctrlgrp_id
         * and ctrlgrp_name. The constructor leaves them null, so they must be set through the
         * setters before serialization. Under a default Gson, any left null are omitted from the
         * JSON.
         */
        @SerializedName("create_time")
        private String createTime;
        @SerializedName("ctrlgrp_id")
        private String groupId;
        @SerializedName("ctrlgrp_name")
        private String groupName;

        /**
         * Shares opcmd 10050 with DeleteGroupPublish, where "w" here and "d" there tell create
         * from delete. Subtype is sent empty, unlike the "alnonix-config" used by the list and
         * record requests. config is never set here, so it keeps whatever DataPublish starts with.
         */
        public CreateGroupPublish(String userId, String hostId) {
            setUserId(userId);
            setHostId(hostId);
            setOpCmd("10050");
            setOpCode("w");
            setType("config");
            setSubtype("");
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }
    }

    /**
     * 删除组
     */
    public static class DeleteGroupPublish extends DataPublish {
        /**
         * Only ctrlgrp_id names the group to delete. It is passed to the constructor directly,
         * unlike CreateGroupPublish, whose group values are set afterwards.
         */
        @SerializedName("ctrlgrp_id")
        private String groupId;

        /**
         * The header matches CreateGroupPublish except for opcode "d". Config is not set here
         * either.
         */
        public DeleteGroupPublish(String userId, String hostId, String groupId) {
            this.groupId = groupId;
            setUserId(userId);
            setHostId(hostId);
            setOpCmd("10050");
            setOpCode("d");
            setType("config");
            setSubtype("");
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }

    /**
     * 获取组与设备列表
     */
    public static class GroupsDevicesPublish extends DataPublish {
        /**
         * Sends nothing beyond the header. The reply is read as GroupsDevicesRecv.
         */
        public GroupsDevicesPublish(String userId, String hostId) {
            setUserId(userId);
            setHostId(hostId);
            setOpCmd("10051");
            setOpCode("r");
            setType("config");
            setSubtype("alnonix-config");
        }
    }

    /**
     * Each element of config pairs one device with one group through device_id and ctrlgrp_id. A
     * group holding three devices therefore appears as three entries sharing the same ctrlgrp_id
     * and ctrlgrp_name. The list is null when the reply has no config key.
     */
    public static class GroupsDevicesRecv extends DataRecv {
        private List<Device> config;

        public List<Device> getConfig() {
            return config;
        }

        public void setConfig(List<Device> config) {
            this.config = config;
        }

        public static class Device {
            @SerializedName("create_time")
            private String createTime;
            @SerializedName("device_id")
            private String deviceId;
            @SerializedName("device_key")
            private String deviceKey;
            @SerializedName("device_key_attr")
            private String deviceKeyAttr;
            @Expose(deserialize = false,serialize = false)
            private String deviceName;
            @SerializedName("ctrlgrp_id")
            private String groupId;
            @SerializedName("ctrlgrp_name")
            private String groupName;
            /**
             * Because these are primitives, every deserialized entry starts with isSelect false
             * and type 0 until a setter changes them.
             */
            @Expose(deserialize = false,serialize = false)
            private boolean isSelect;
            @Expose(deserialize = false,serialize = false)
            private int type;
            @SerializedName("user_id")
            private String userId;

            public String getCreateTime() {
                return createTime;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public String getDeviceKey() {
                return deviceKey;
            }

            public String getDeviceKeyAttr() {
                return deviceKeyAttr;
            }

            public String getDeviceName() {
                return deviceName;
            }

            public String getGroupId() {
                return groupId;
            }

            public String getGroupName() {
                return groupName;
            }

            public int getType() {
                return type;
            }

            public String getUserId() {
                return userId;
            }

            /**
             * The boolean accessor shares the field's name, while its setter is setSelect.
             */
            public boolean isSelect() {
                return isSelect;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public void setDeviceKey(String deviceKey) {
                this.deviceKey = deviceKey;
            }

            public void setDeviceKeyAttr(String deviceKeyAttr) {
                this.deviceKeyAttr = deviceKeyAttr;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }

            public void setGroupId(String groupId) {
                this.groupId = groupId;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public void setSelect(boolean select) {
                isSelect = select;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }
        }
    }

    /**
     * 添加设备至指定组
     */
    public static class GroupAddDevicesPublish {
        /**
         * This is not a DataPublish, so it has no user or host id fields. Its header values are
         * field defaults, serialized under type, subtype, opcmd and opcode. Opcmd 10048 with
         * opcode "w" adds members; GroupRemoveDevicePublish uses the same 10048 with "d".
         */
        private String type = "config";
        private String subtype = "";
        @SerializedName("opcmd")
        private String opCmd = "10048";
        @SerializedName("opcode")
        private String opCode = "w";
        /**
         * Serialized under config, so here config is an array of AddDevice objects rather than the
         * empty string the DataPublish requests set.
         */
        @SerializedName("config")
        private List<AddDevice> deviceList;

        /**
         * Keeps the caller's list reference without copying it, so later changes to that list show
         * up when this object is serialized. Under a default Gson, a null list leaves config out.
         */
        public GroupAddDevicesPublish(List<AddDevice> deviceList) {
            this.deviceList = deviceList;
        }

        public List<AddDevice> getDeviceList() {
            return deviceList;
        }

        public String getOpCmd() {
            return opCmd;
        }

        public String getOpCode() {
            return opCode;
        }

        public String getSubtype() {
            return subtype;
        }

        public String getType() {
            return type;
        }

        public void setDeviceList(List<AddDevice> deviceList) {
            this.deviceList = deviceList;
        }

        public void setOpCmd(String opCmd) {
            this.opCmd = opCmd;
        }

        public void setOpCode(String opCode) {
            this.opCode = opCode;
        }

        public void setSubtype(String subtype) {
            this.subtype = subtype;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Each entry names the target group by ctrlgrp_id and the device by device_id, and carries
         * its own user_id and create_time. deviceKey and deviceKeyAttr start as "", so they are
         * always sent, even when unset. The other fields, if left null, are dropped by a default
         * Gson.
         */
        public static class AddDevice {

            @SerializedName("create_time")
            private String createTime;
            @SerializedName("device_id")
            private String deviceId;
            @SerializedName("device_key")
            private String deviceKey = "";
            @SerializedName("device_key_attr")
            private String deviceKeyAttr = "";
            @SerializedName("ctrlgrp_id")
            private String groupId;
            @SerializedName("user_id")
            private String userId;

            public String getCreateTime() {
                return createTime;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public String getDeviceKey() {
                return deviceKey;
            }

            public String getDeviceKeyAttr() {
                return deviceKeyAttr;
            }

            public String getGroupId() {
                return groupId;
            }

            public String getUserId() {
                return userId;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public void setDeviceKey(String deviceKey) {
                this.deviceKey = deviceKey;
            }

            public void setDeviceKeyAttr(String deviceKeyAttr) {
                this.deviceKeyAttr = deviceKeyAttr;
            }

            public void setGroupId(String groupId) {
                this.groupId = groupId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }
        }
    }

    /**
     * 移除组中设备
     */
    public static class GroupRemoveDevicePublish {
        /**
         * Same standalone layout as GroupAddDevicesPublish, but with opcode "d". Each RemoveDevice
         * entry carries only ctrlgrp_id and device_id.
         */
        private String type = "config";
        private String subtype = "";
        @SerializedName("opcmd")
        private String opCmd = "10048";
        @SerializedName("opcode")
        private String opCode = "d";
        @SerializedName("config")
        private List<RemoveDevice> deviceList;

        public GroupRemoveDevicePublish(List<RemoveDevice> deviceList) {
            this.deviceList = deviceList;
        }

        public List<RemoveDevice> getDeviceList() {
            return deviceList;
        }

        public String getOpCmd() {
            return opCmd;
        }

        public String getOpCode() {
            return opCode;
        }

        public String getSubtype() {
            return subtype;
        }

        public String getType() {
            return type;
        }

        public void setDeviceList(List<RemoveDevice> deviceList) {
            this.deviceList = deviceList;
        }

        public void setOpCmd(String opCmd) {
            this.opCmd = opCmd;
        }

        public void setOpCode(String opCode) {
            this.opCode = opCode;
        }

        public void setSubtype(String subtype) {
            this.subtype = subtype;
        }

        public void setType(String type) {
            this.type = type;
        }

        public static class RemoveDevice {
            @SerializedName("device_id")
            private String deviceId;
            @SerializedName("ctrlgrp_id")
            private String groupId;

            /**
             * Leaves both ids null until the setters fill them. Under a default Gson, an entry
             * with both still null serializes as {}.
             */
            public RemoveDevice() {
            }

            /**
             * Group id comes first, then device id. Swapping the arguments would send the device
             * id as ctrlgrp_id.
             */
            public RemoveDevice(String groupId, String deviceId) {
                this.groupId = groupId;
                this.deviceId = deviceId;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public String getGroupId() {
                return groupId;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public void setGroupId(String groupId) {
                this.groupId = groupId;
            }
        }
    }

    /**
     * One mutual control group with its devices, as the later program's DeviceApi gathers them
     * from the devices of every group (GroupsDevicesRecv).
     */
    public static class Group {
        /**
         * A plain holder with no Gson annotations. The setters store references as given,
         * including the device list, which is not copied.
         */
        private String id;
        private String name;
        private List<GroupsDevicesRecv.Device> deviceList;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<GroupsDevicesRecv.Device> getDeviceList() {
            return deviceList;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDeviceList(List<GroupsDevicesRecv.Device> deviceList) {
            this.deviceList = deviceList;
        }
    }

    /**
     * Unlike the Recv classes it extends nothing and is built only through its constructor.
     * Because groups is final, the reference cannot be replaced. The list's contents can still
     * change through the reference getGroups returns.
     */
    public static class GroupsRecv {
        private final List<Group> groups;

        public GroupsRecv(List<Group> groups) {
            this.groups = groups;
        }

        public List<Group> getGroups() {
            return groups;
        }
    }
}
