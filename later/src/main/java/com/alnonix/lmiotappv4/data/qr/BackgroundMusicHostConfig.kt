/*
 * Describes a background music host as an identifier plus optional ip, port, mode and topic, and
 * is Java Serializable.
 */
package com.alnonix.lmiotappv4.data.qr

import java.io.Serializable

data class BackgroundMusicHostConfig(
    val identifier: String,
    val ip: String?,
    val port: Int?,
    val mode: String?,
    val topic: String?
) : Serializable {
    companion object {
        const val MODE_LAN = "lan"
        const val MODE_WAN = "wan"
    }
}
