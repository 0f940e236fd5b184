/*
 * Pairs a host id, which may be null, with its LoginStatus.
 */
package com.alnonix.lmiotappv4.data.host

import core.LoginStatus

data class HostLoginState(
    val hostId: String?,
    val state: LoginStatus
)
