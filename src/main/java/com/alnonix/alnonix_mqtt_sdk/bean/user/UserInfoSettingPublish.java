/*
 * Builds one property-setting request from the user id and three property strings, with an empty
 * host, opCmd 01 and the user_info_set opCode.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.user;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;

/**
 * Records one user property on the cloud (command 3007).
 */
public class UserInfoSettingPublish extends DataPublish {

    /**
     * The three property fields have no getters; Gson reads them directly when serializing, under
     * these snake_case keys.
     */
    @SerializedName("property_id")
    private String propertyId;
    @SerializedName("data_id")
    private String dataId;
    @SerializedName("property_name")
    private String propertyName;

    public UserInfoSettingPublish(String userId, String propertyId, String dataId, String propertyName) {
        this.propertyId = propertyId;
        this.dataId = dataId;
        this.propertyName = propertyName;
        setUserId(userId);
        setHostId("");
        setConfig("");
        setOpCmd("01");
        setOpCode("user_info_set");
        setSubtype("");
        setType("");
    }
}
