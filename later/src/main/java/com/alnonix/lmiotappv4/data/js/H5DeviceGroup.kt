/*
 * Maps a JSON list of groups; every field has a default, so a missing key leaves an empty list or
 * string.
 */
package com.alnonix.lmiotappv4.data.js

import com.google.gson.annotations.SerializedName

data class H5DeviceGroup(
    var groups: List<Group> = listOf()
){
    data class Group(
        @SerializedName("groupid")
        var groupId: String = "",
        @SerializedName("groupname")
        var groupName: String = "",
        @SerializedName("zgbmac")
        var zigbeeMac: String = ""
    )
}
