/*
 * Holds a card-binding result from JSON: a status string under is_binding and its description
 * under is_binding_des, both filled by Gson with no conversion.
 */
package com.jalnelix.sdk.model;

import com.google.gson.annotations.SerializedName;

public class BleCardBindingData {

    @SerializedName("is_binding_des")
    private String bindingDes; //绑定卡的信息
    /**
     * isBinding stays a string, so callers compare its text rather than a boolean.
     */
    @SerializedName("is_binding")
    private String isBinding; //是否已绑定

    public String getBindingDes() {
        return bindingDes;
    }

    public String getIsBinding() {
        return isBinding;
    }

    public void setBindingDes(String bindingDes) {
        this.bindingDes = bindingDes;
    }

    public void setIsBinding(String isBinding) {
        this.isBinding = isBinding;
    }
}
