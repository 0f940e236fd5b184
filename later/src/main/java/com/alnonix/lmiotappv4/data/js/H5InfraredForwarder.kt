/*
 * Maps JSON carrying type, brand, remote and key ids; Gson reads the lowercase keys named in the
 * annotations.
 */
package com.alnonix.lmiotappv4.data.js

import com.google.gson.annotations.SerializedName

data class H5InfraredForwarder(
    @SerializedName("typeid")
    val typeId: String,
    @SerializedName("brendid")
    val brandId: String,
    @SerializedName("remoteid")
    val remoteId: String,
    @SerializedName("keyid")
    val keyId: String
)
