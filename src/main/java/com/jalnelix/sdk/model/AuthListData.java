/*
 * Wraps a set of authorisation entries from JSON, mapped by Gson through the @SerializedName keys:
 * a count, an upper limit and the list of AuthInfo items.
 */
package com.jalnelix.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AuthListData {

    /**
     * The count and the limit are strings, so comparing them, for example 3 against 5, needs
     * parsing first. Nothing here ties the count to the list size.
     */
    @SerializedName("auth_list_number")
    private String authListNumber;
    @SerializedName("upper_limit")
    private String upperLimit; //授权上限
    @SerializedName("list")
    private List<AuthInfo> list; //授权列表

    public String getAuthListNumber() {
        return authListNumber;
    }

    public List<AuthInfo> getList() {
        return list;
    }

    public String getUpperLimit() {
        return upperLimit;
    }

    public void setAuthListNumber(String authListNumber) {
        this.authListNumber = authListNumber;
    }

    public void setList(List<AuthInfo> list) {
        this.list = list;
    }

    public void setUpperLimit(String upperLimit) {
        this.upperLimit = upperLimit;
    }
}
