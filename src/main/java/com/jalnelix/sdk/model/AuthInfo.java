/*
 * Describes one authorisation entry: the grant type and its label, the authorised user's id, name
 * and mobile, and a validity window. All of them are strings that Gson fills from the keys in each
 * @SerializedName, and AuthListData carries these entries in its list.
 */
package com.jalnelix.sdk.model;

import com.google.gson.annotations.SerializedName;

public class AuthInfo {

    @SerializedName("auth_type")
    private String authType; //授权类型
    @SerializedName("auth_type_info")
    private String authTypeInfo; //授权类型描述文字
    @SerializedName("auth_user_id")
    private String authUserId; //用户id
    /**
     * The field and its accessors are spelled authUseName while the JSON key is auth_user_name.
     * Only the key drives parsing, so callers must use getAuthUseName exactly as it is spelled.
     */
    @SerializedName("auth_user_name")
    private String authUseName; //用户名称
    @SerializedName("auth_user_mobile")
    private String authUserMobile; //用户手机号码
    /**
     * beginTime and endTime are unparsed strings, so the caller has to parse and compare them to
     * check whether an entry is currently valid.
     */
    @SerializedName("begin_time")
    private String beginTime; //开始时间
    @SerializedName("end_time")
    private String endTime; //结束时间
    @SerializedName("nation_code")
    private String nationCode;  //国家编码


    public String getAuthType() {
        return authType;
    }

    public String getAuthTypeInfo() {
        return authTypeInfo;
    }

    public String getAuthUseName() {
        return authUseName;
    }

    public String getAuthUserId() {
        return authUserId;
    }

    public String getAuthUserMobile() {
        return authUserMobile;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getNationCode() {
        return nationCode;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public void setAuthTypeInfo(String authTypeInfo) {
        this.authTypeInfo = authTypeInfo;
    }

    public void setAuthUseName(String authUseName) {
        this.authUseName = authUseName;
    }

    public void setAuthUserId(String authUserId) {
        this.authUserId = authUserId;
    }

    public void setAuthUserMobile(String authUserMobile) {
        this.authUserMobile = authUserMobile;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setNationCode(String nationCode) {
        this.nationCode = nationCode;
    }
}
