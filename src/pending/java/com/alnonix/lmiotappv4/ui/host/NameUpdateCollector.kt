/*
 * Collects the given result flow with a NameUpdateEmitter, suspending until the flow completes.
 */
package com.alnonix.lmiotappv4.ui.host

import kotlinx.coroutines.flow.Flow
import result.ApiResult

suspend fun NameUpdateCollector(
    launchAndCollect: Flow<ApiResult<*>>,
    activity: HostDetailActivity
) {
    launchAndCollect.collect(NameUpdateEmitter(activity))
}
