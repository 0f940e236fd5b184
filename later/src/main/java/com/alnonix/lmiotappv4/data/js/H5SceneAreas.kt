/*
 * Holds the parsed list of a home's areas, where Gson fills each H5Area and @SerializedName maps
 * the snake_case JSON keys onto camelCase properties. Every constructor parameter has a default,
 * so Kotlin also emits a no-argument constructor and keys absent from the JSON keep these
 * defaults.
 */
package com.alnonix.lmiotappv4.data.js

import com.google.gson.annotations.SerializedName

/**
 *  获取家庭所有场景和子区域
 */
class H5SceneAreas(
        val areaList: List<H5Area>? = null
) {

    /**
     * The ID, name, parent and image fields default to an empty string rather than null, but an
     * explicit JSON null still overwrites that default.
     */
    data class H5Area(
            val status: String? = null,
            val remark: String? = null,
            @SerializedName("area_id")
            val areaId: String = "",  //区域ID
            @SerializedName("create_date")
            val createDate: String? = null,
            @SerializedName("area_type_code")
            val areaTypeCode: String? = null,
            @SerializedName("area_name")
            val areaName: String = "",  //区域名称
            @SerializedName("parent_id")
            val parentId: String = "",  // 父区域ID
            @SerializedName("area_img")
            val areaImg: String = "",  //图片url
            @SerializedName("area_level")
            val areaLevel: String? = null,
            @SerializedName("area_lock_flag")
            val areaLockFlag: String? = null
    )

}
