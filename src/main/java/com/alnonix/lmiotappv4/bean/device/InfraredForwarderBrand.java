package com.alnonix.lmiotappv4.bean.device;

import com.google.gson.annotations.SerializedName;

/**
 * One brand of the infrared code library (assets infrared_forwarder/IrBrand.txt), keyed by the id
 * the remotes' brand_id names.
 */
public class InfraredForwarderBrand {
    @SerializedName("brand_id")
    private String id;
    @SerializedName("brand_name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
