/*
 * Gson model of a list of areas. Each H5Area carries ten string fields: eight mapped from
 * snake_case keys such as area_id, area_name and parent_id, plus remark and status under their own
 * names. areaList has no @SerializedName, so the JSON key must be exactly areaList. Every value,
 * including level, lock flag and creation date, is kept as an unparsed string, so any numeric,
 * boolean or date handling happens in the code that reads it.
 */
package com.alnonix.lmiotappv4.bean.h5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class H5SceneAreas {
    private List<H5Area> areaList;

    public List<H5Area> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<H5Area> areaList) {
        this.areaList = areaList;
    }

    /**
     * Areas arrive as a flat list. Any hierarchy among them is expressed only through parentId,
     * which names another area by its areaId, so a tree has to be rebuilt by matching those ids.
     */
    public static class H5Area {
        @SerializedName("area_id")
        private String areaId;
        @SerializedName("area_img")
        private String areaImg;
        /**
         * areaLevel is text, so comparing levels as strings orders them by characters rather than
         * by number; for example, "10" sorts before "9".
         */
        @SerializedName("area_level")
        private String areaLevel;
        /**
         * The lock flag is a string rather than a boolean, so checks against it compare text
         * values.
         */
        @SerializedName("area_lock_flag")
        private String areaLockFlag;
        @SerializedName("area_name")
        private String areaName;
        @SerializedName("area_type_code")
        private String areaTypeCode;
        /**
         * Stays in whatever text format the sender used; this class does no date parsing.
         */
        @SerializedName("create_date")
        private String createDate;
        @SerializedName("parent_id")
        private String parentId;
        private String remark;
        private String status;

        public String getAreaId() {
            return areaId;
        }

        public String getAreaImg() {
            return areaImg;
        }

        public String getAreaLevel() {
            return areaLevel;
        }

        public String getAreaLockFlag() {
            return areaLockFlag;
        }

        public String getAreaName() {
            return areaName;
        }

        public String getAreaTypeCode() {
            return areaTypeCode;
        }

        public String getCreateDate() {
            return createDate;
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

        public void setAreaId(String areaId) {
            this.areaId = areaId;
        }

        public void setAreaImg(String areaImg) {
            this.areaImg = areaImg;
        }

        public void setAreaLevel(String areaLevel) {
            this.areaLevel = areaLevel;
        }

        public void setAreaLockFlag(String areaLockFlag) {
            this.areaLockFlag = areaLockFlag;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public void setAreaTypeCode(String areaTypeCode) {
            this.areaTypeCode = areaTypeCode;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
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
    }
}
