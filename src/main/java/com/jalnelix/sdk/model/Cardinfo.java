/*
 * Describes one access card as eleven strings that Gson fills from JSON: status, number, type,
 * owner, room, notes and a validity window. Most fields are mapped through @SerializedName keys.
 */
package com.jalnelix.sdk.model;

import com.google.gson.annotations.SerializedName;

public class Cardinfo {

    @SerializedName("status_code")
    private String statusCode;   //状态码
    @SerializedName("status_info")
    private String statusInfo;   //状态说明
    @SerializedName("card_number")
    private String cardNumber;   //卡号
    /**
     * cardType holds the raw code and cardTypeInfo its label text. They are set independently, so
     * changing one does not update the other.
     */
    @SerializedName("card_type")
    private String cardType;    //卡类型
    @SerializedName("card_type_info")
    private String cardTypeInfo; //卡类型说明
    /**
     * memo and remark have no annotation, so under Gson's default naming they bind to the JSON
     * keys memo and remark by field name. They are two separate values even though both hold a
     * note.
     */
    private String memo; //备注
    private String remark; //备注
    @SerializedName("owner_name")
    private String ownerName;    //用户名称
    @SerializedName("dep_name")
    private String depName;     //房间
    /**
     * startTime and endTime are unparsed strings, so deciding whether a card is in force means
     * parsing and comparing them in the caller.
     */
    @SerializedName("start_time")
    private String startTime;  //开始时间
    @SerializedName("end_time")
    private String endTime;    //结束时间


    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public String getDepName() {
        return depName;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getMemo() {
        return memo;
    }


    public String getOwnerName() {
        return ownerName;
    }

    public String getRemark() {
        return remark;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public String getCardTypeInfo() {
        return cardTypeInfo;
    }

    public void setCardTypeInfo(String cardTypeInfo) {
        this.cardTypeInfo = cardTypeInfo;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }


    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusInfo(String statusInfo) {
        this.statusInfo = statusInfo;
    }

}
