/*
 * Holds call-transfer settings as three strings: a nation code, a permission flag and the target
 * mobile number. With no @SerializedName tags, a mapper that matches on field names reads keys
 * spelled exactly like these snake_case fields.
 */
package com.jalnelix.sdk.model;

public class CallTransferData {

    private String nation_code;
    private String set_permission;
    private String transfer_mobile;

    public String getNation_code() {
        return nation_code;
    }

    public String getSet_permission() {
        return set_permission;
    }

    public String getTransfer_mobile() {
        return transfer_mobile;
    }

    public void setNation_code(String nation_code) {
        this.nation_code = nation_code;
    }

    public void setSet_permission(String set_permission) {
        this.set_permission = set_permission;
    }

    public void setTransfer_mobile(String transfer_mobile) {
        this.transfer_mobile = transfer_mobile;
    }
}
