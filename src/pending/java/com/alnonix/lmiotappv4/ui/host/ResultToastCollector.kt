/*
 * Collects the result flow with a ResultToastEmitter, suspending until the flow completes.
 */
package com.alnonix.lmiotappv4.ui.host

import kotlinx.coroutines.flow.Flow
import result.ApiResult

suspend fun ResultToastCollector(
    launchAndCollect: Flow<ApiResult<*>>,
    activity: HostDetailActivity
) {
    launchAndCollect.collect(ResultToastEmitter(activity))
}
