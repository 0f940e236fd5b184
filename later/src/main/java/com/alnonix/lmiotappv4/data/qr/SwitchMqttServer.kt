/*
 * Carries an identifier, an alg name and content as non-null strings.
 */
package com.alnonix.lmiotappv4.data.qr

data class SwitchMqttServer(
    val identifier: String,
    val alg: String,
    val content: String
)
