/*
 * Generic result holding an error code plus nullable config or music lists.
 */
package com.alnonix.lmiotappv4.data.js

data class H5Result<T>(
    val errorCode: String = "",
    val config: List<T>? = null,
    val musicList: List<T>? = null
)
