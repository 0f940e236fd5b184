/*
 * Lists the primary areas of a host together with their child areas. Publish is a read request
 * with op command 1000F, op code r, type config and subtype alnonix-config, and it carries an
 * extra read_all key. Recv is the reply Gson fills: a list of PrimaryArea records, each holding
 * its own details and a childlist of SecondaryArea records. The result is a two-level tree in
 * which each child also names its parent through parent_id. Fields missing from the reply stay
 * null, or 0 for the two int counts.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.area;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

public class AreaPrimaryList {
    public static class Publish extends DataPublish {
        @SerializedName("read_all")
        private String readAll = "";

        /**
         * Only the user and host vary. Everything else in the envelope is fixed, with config set
         * to an empty string.
         */
        public Publish(String userId, String hostId) {
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("1000F");
            setOpCode("r");
            setSubtype("alnonix-config");
            setType("config");
        }

        public String getReadAll() {
            return readAll;
        }

        public void setReadAll(String readAll) {
            this.readAll = readAll;
        }
    }

    public static class Recv extends DataRecv {

        /**
         * This is null when the reply has no config key and an empty list when the reply has an
         * empty array.
         */
        private List<PrimaryArea> config;

        public List<PrimaryArea> getConfig() {
            return config;
        }

        public void setConfig(List<PrimaryArea> config) {
            this.config = config;
        }

        /**
         * Holds one top-level area. It shares most fields with SecondaryArea, but it also carries
         * host_id and, instead of a parent ID, holds the list of its children.
         */
        public static class PrimaryArea {
            @SerializedName("create_date")
            private String createDate;//创建日期
            @SerializedName("host_id")
            private String hostId;
            @SerializedName("area_id")
            private String id;//区域ID
            @SerializedName("area_img")
            private String img;//区域封面图片
            @SerializedName("area_level")
            private String level;//区域级别
            @SerializedName("area_lock_flag")
            private String lockFlag;
            @SerializedName("area_name")
            private String name;//区域名称
            private String remark;
            /**
             * Gson fills this from the childlist key without checking that each child's parent_id
             * equals this area's id. The list is null when the key is absent.
             */
            @SerializedName("childlist")
            private List<SecondaryArea> secondaryAreaList;//子区域列表
            private String status;

            public String getCreateDate() {
                return createDate;
            }

            public String getHostId() {
                return hostId;
            }

            public String getId() {
                return id;
            }

            public String getImg() {
                return img;
            }

            public String getLevel() {
                return level;
            }

            public String getLockFlag() {
                return lockFlag;
            }

            public String getName() {
                return name;
            }

            public String getRemark() {
                return remark;
            }

            public List<SecondaryArea> getSecondaryAreaList() {
                return secondaryAreaList;
            }

            public String getStatus() {
                return status;
            }

            public void setCreateDate(String createDate) {
                this.createDate = createDate;
            }

            public void setHostId(String hostId) {
                this.hostId = hostId;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public void setLevel(String level) {
                this.level = level;
            }

            public void setLockFlag(String lockFlag) {
                this.lockFlag = lockFlag;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public void setSecondaryAreaList(List<SecondaryArea> secondaryAreaList) {
                this.secondaryAreaList = secondaryAreaList;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            /**
             * Holds one child area. It repeats the primary-area fields except host_id, adds
             * parent_id and area_type_code, and adds two int device counts.
             */
            public static class SecondaryArea {
                @SerializedName("create_date")
                private String createDate;//创建日期
                @SerializedName("area_id")
                private String id;//区域ID
                @SerializedName("area_img")
                private String img;//区域封面图片url
                @SerializedName("area_level")
                private String level;//区域级别
                @SerializedName("area_lock_flag")
                private String lockFlag;
                @SerializedName("area_name")
                private String name;//区域名称
                @Expose(serialize = false, deserialize = false)
                private int onlineDeviceCount;
                @SerializedName("parent_id")
                private String parentId;//父区域ID
                private String remark;
                private String status;
                @Expose(serialize = false, deserialize = false)
                private int totalDeviceCount;
                /**
                 * Read from area_type_code. PrimaryArea has no matching field, so in this reply
                 * only child areas carry a type code.
                 */
                @SerializedName("area_type_code")
                private String typeCode;

                public String getCreateDate() {
                    return createDate;
                }

                public String getId() {
                    return id;
                }

                public String getImg() {
                    return img;
                }

                public String getLevel() {
                    return level;
                }

                public String getLockFlag() {
                    return lockFlag;
                }

                public String getName() {
                    return name;
                }

                /**
                 * Returns 0, not null, when the value was never set, because the field is a
                 * primitive int.
                 */
                public int getOnlineDeviceCount() {
                    return onlineDeviceCount;
                }

                public String getParentId() {
                    return parentId;
                }

                public String getRemark() {
                    return remark;
                }

                public String getStatus() {
                    return status;
                }

                public int getTotalDeviceCount() {
                    return totalDeviceCount;
                }

                public String getTypeCode() {
                    return typeCode;
                }

                public void setCreateDate(String createDate) {
                    this.createDate = createDate;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public void setImg(String img) {
                    this.img = img;
                }

                public void setLevel(String level) {
                    this.level = level;
                }

                public void setLockFlag(String lockFlag) {
                    this.lockFlag = lockFlag;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setOnlineDeviceCount(int onlineDeviceCount) {
                    this.onlineDeviceCount = onlineDeviceCount;
                }

                public void setParentId(String parentId) {
                    this.parentId = parentId;
                }

                public void setRemark(String remark) {
                    this.remark = remark;
                }

                public void setStatus(String status) {
                    this.status = status;
                }

                public void setTotalDeviceCount(int totalDeviceCount) {
                    this.totalDeviceCount = totalDeviceCount;
                }

                public void setTypeCode(String typeCode) {
                    this.typeCode = typeCode;
                }
            }
        }
    }
}
