/*
 * Holds a message's type and subtype pair, both read-only and required.
 */
package com.alnonix.lmiotappv4.data.js

data class H5Type(
    val type: String,
    val subtype: String
)
