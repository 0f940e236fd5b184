/*
 * Holds one entry of the cloud message list as Gson reads it: snake_case keys map to fields, and
 * because there are only getters, values come solely from the JSON and stay null where a key is
 * absent. The date and config are kept as raw strings.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.msg;

import com.google.gson.annotations.SerializedName;

/**
 * One message of the cloud's message list; sent back as it is to mark it dealt.
 */
public class Msg {
    @SerializedName("msg_id")
    private String id;
    @SerializedName("msg_type")
    private String type;
    private String state;
    /**
     * Read from the datetime key and kept unparsed.
     */
    @SerializedName("datetime")
    private String date;
    @SerializedName("obj_id")
    private String objId;
    @SerializedName("obj_name")
    private String objName;
    @SerializedName("obj_type")
    private String objType;
    private String config;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getState() {
        return state;
    }

    public String getDate() {
        return date;
    }

    public String getObjId() {
        return objId;
    }

    public String getObjName() {
        return objName;
    }

    public String getObjType() {
        return objType;
    }

    public String getConfig() {
        return config;
    }
}
