/*
 * Collects the flow into a TimeEventCollector for the activity, suspending until the flow ends.
 */
package com.alnonix.lmiotappv4.ui.host

import kotlinx.coroutines.flow.Flow

suspend fun CollectTimeCoroutine(that: Flow<Any?>, activity: HostDetailActivity) {
    that.collect(TimeEventCollector(activity))
}
