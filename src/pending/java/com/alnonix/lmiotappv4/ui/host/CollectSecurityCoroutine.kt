/*
 * Collects the flow into a SecurityEventCollector for the activity, suspending until the flow
 * ends.
 */
package com.alnonix.lmiotappv4.ui.host

import kotlinx.coroutines.flow.Flow

suspend fun CollectSecurityCoroutine(that: Flow<Any?>, activity: HostDetailActivity) {
    that.collect(SecurityEventCollector(activity))
}
