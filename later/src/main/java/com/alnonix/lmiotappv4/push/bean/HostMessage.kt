/*
 * Holds one host push message whose fields Gson fills from snake_case JSON keys, with every field
 * nullable so absent keys become null.
 */
package com.alnonix.lmiotappv4.push.bean

import com.google.gson.annotations.SerializedName

data class HostMessage(
    val datetime: String?,
    @SerializedName("hostid") val hostId: String?,
    @SerializedName("msg_type") val msgType: String?,
    @SerializedName("msg_config") val msgConfig: String?,
    @SerializedName("oper_code") val operCode: String?,
    @SerializedName("obj_id") val objId: String?,
    @SerializedName("obj_name") val objName: String?,
    @SerializedName("obj_type") val objType: String?
) {
    /**
     * Lists every constructor field by name, in the same form a data class prints by default.
     */
    override fun toString(): String {
        return "HostMessage(datetime=$datetime, hostId=$hostId, msgType=$msgType, msgConfig=$msgConfig, operCode=$operCode, objId=$objId, objName=$objName, objType=$objType)"
    }
}
