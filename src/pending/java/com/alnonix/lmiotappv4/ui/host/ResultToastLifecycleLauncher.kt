/*
 * Restarts ResultToastCollector each time the lifecycle reaches the given state, and
 * repeatOnLifecycle cancels collection when the state drops below and suspends until the lifecycle
 * is destroyed.
 */
package com.alnonix.lmiotappv4.ui.host

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import result.ApiResult

suspend fun ResultToastLifecycleLauncher(
    lifecycle: Lifecycle,
    state: Lifecycle.State,
    launchAndCollect: Flow<ApiResult<*>>,
    activity: HostDetailActivity
) {
    lifecycle.repeatOnLifecycle(state = state) {
        ResultToastCollector(launchAndCollect, activity)
    }
}
