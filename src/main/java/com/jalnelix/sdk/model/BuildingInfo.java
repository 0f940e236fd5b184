/*
 * Describes one building unit as seven strings that Gson maps from the @SerializedName keys: two
 * ids, two door numbers, two names and a full name. No field is derived from another here, so
 * fullName is whatever the JSON held, not a join of the building and unit names.
 */
package com.jalnelix.sdk.model;

import com.google.gson.annotations.SerializedName;

public class BuildingInfo {

    @SerializedName("full_name")
    private String fullName;  //完整名称
    /**
     * Each level has its own number, name and id, for example building_no, building_name and
     * building_id. These are independent, so any one of them may be null while the others are set.
     */
    @SerializedName("building_no")
    private String buildingNo;  //楼栋门牌号
    @SerializedName("unit_no")
    private String unitNo;   //单元楼门牌号
    @SerializedName("building_name")
    private String buildingName; //楼栋名称
    @SerializedName("unit_name")
    private String unitName; //单元楼名称
    @SerializedName("unit_id")
    private String unitId;  //单元id
    @SerializedName("building_id")
    private String buildingId; //楼栋id

    public String getFullName() {
        return fullName;
    }

    public String getBuildingNo() {
        return buildingNo;
    }

    public String getUnitNo() {
        return unitNo;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setBuildingNo(String buildingNo) {
        this.buildingNo = buildingNo;
    }

    public void setUnitNo(String unitNo) {
        this.unitNo = unitNo;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }
}
