/*
 * Wraps a single non-null identifier string in its own type.
 */
package com.alnonix.lmiotappv4.data.qr

data class Identifier(
    val identifier: String
)
