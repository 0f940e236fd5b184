/*
 * Runs NameUpdateCollector each time the lifecycle reaches the given state, cancels it when the
 * lifecycle drops below that state, and starts it again on return.
 */
package com.alnonix.lmiotappv4.ui.host

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import result.ApiResult

suspend fun NameUpdateLifecycleLauncher(
    lifecycle: Lifecycle,
    state: Lifecycle.State,
    launchAndCollect: Flow<ApiResult<*>>,
    activity: HostDetailActivity
) {
    lifecycle.repeatOnLifecycle(state = state) {
        NameUpdateCollector(launchAndCollect, activity)
    }
}
