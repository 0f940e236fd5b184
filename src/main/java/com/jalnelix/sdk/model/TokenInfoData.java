/*
 * Holds a token, a sign key and an expiry, all as strings. Gson's @SerializedName maps the JSON
 * names sign_key and expires_in onto the camel-case fields, while token keeps its own name.
 * Nothing here parses the expiry value.
 */
package com.jalnelix.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TokenInfoData implements Serializable {

    private String token; //数字 string

    @SerializedName("sign_key")
    private String signKey;     //数字 string


    @SerializedName("expires_in")
    private String expiresIn; //数字 string


    public String getExpiresIn() {
        return expiresIn;
    }

    public String getSignKey() {
        return signKey;
    }

    public String getToken() {
        return token;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
