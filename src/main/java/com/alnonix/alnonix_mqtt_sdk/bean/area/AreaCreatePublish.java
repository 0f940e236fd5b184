/*
 * Builds a request that creates an area, and provides two nested records that describe one. The
 * constructor takes the area definition as an already built config string plus a caller-chosen op
 * command, and sets op code w, type config and subtype alnonix-config itself. The constructor
 * never references AreaPrimary or AreaSecondary, so any link between those records and the config
 * string is made by the caller. AreaSecondary adds a parent ID and a type code on top of every
 * AreaPrimary field.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.area;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

public class AreaCreatePublish extends DataPublish {

    /**
     * 创建区域
     */
    public AreaCreatePublish(String userId, String hostId, String config, String opCmd) {
        setUserId(userId);
        setHostId(hostId);
        setConfig(config);
        // The op command is not fixed here, unlike most requests in this package, so the caller
        // decides which command goes out with op code w.
        setOpCmd(opCmd);
        setOpCode("w");
        setSubtype("alnonix-config");
        setType("config");
    }

    public static class AreaPrimary {
        @SerializedName("create_date")
        private String createDate;//创建日期
        @SerializedName("area_id")
        private String id;//区域ID
        @SerializedName("area_img")
        private String img;//区域图片
        @SerializedName("area_level")
        private String level;//区域级别
        @SerializedName("area_lock_flag")
        private String lockFlag;//上锁标志
        @SerializedName("area_name")
        private String name;//区域名称
        /**
         * remark and status start with values, so they are not null after construction. Gson drops
         * null fields by default, so it writes these two keys unless a setter nulls them, while
         * unset fields such as area_img are left out.
         */
        private String remark = "";//备注
        private String status = "0";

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

        public String getRemark() {
            return remark;
        }

        public String getStatus() {
            return status;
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

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Gson also serializes fields inherited from AreaPrimary, so an instance writes every
     * AreaPrimary key plus parent_id and area_type_code.
     */
    public static class AreaSecondary extends AreaPrimary {

        @SerializedName("parent_id")
        private String parentId;//父区域ID
        @SerializedName("area_type_code")
        private String typeCode;//区域类型码

        public String getParentId() {
            return parentId;
        }

        public String getTypeCode() {
            return typeCode;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public void setTypeCode(String typeCode) {
            this.typeCode = typeCode;
        }
    }
}
