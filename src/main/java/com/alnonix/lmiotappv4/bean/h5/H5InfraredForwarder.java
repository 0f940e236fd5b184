/*
 * Gson bean naming one infrared key by brand, key, remote and type ids. These map from the
 * unseparated lowercase keys brandid, keyid, remoteid and typeid. Because InfraredForwarderRemote
 * uses brand_id and remote_id instead, JSON written for one class does not fill those fields in
 * the other.
 */
package com.alnonix.lmiotappv4.bean.h5;

import com.google.gson.annotations.SerializedName;

public class H5InfraredForwarder {
    @SerializedName("brandid")
    private String brandId;
    @SerializedName("keyid")
    private String keyId;
    @SerializedName("remoteid")
    private String remoteId;
    @SerializedName("typeid")
    private String typeId;

    public String getBrandId() {
        return brandId;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
