/*
 * Collects the result flow with a ResultToastEmitterSecond, suspending until the flow completes or
 * is cancelled.
 */
package com.alnonix.lmiotappv4.ui.host

import kotlinx.coroutines.flow.Flow
import result.ApiResult

suspend fun ResultToastCollectorSecond(
    launchAndCollect: Flow<ApiResult<*>>,
    activity: HostDetailActivity
) {
    launchAndCollect.collect(ResultToastEmitterSecond(activity))
}
