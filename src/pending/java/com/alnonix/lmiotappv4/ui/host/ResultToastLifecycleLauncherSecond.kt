/*
 * Follows the same pattern as ResultToastLifecycleLauncher but collects through
 * ResultToastCollectorSecond, so collect is called anew on every entry into the given state.
 */
package com.alnonix.lmiotappv4.ui.host

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import result.ApiResult

suspend fun ResultToastLifecycleLauncherSecond(
    lifecycle: Lifecycle,
    state: Lifecycle.State,
    launchAndCollect: Flow<ApiResult<*>>,
    activity: HostDetailActivity
) {
    lifecycle.repeatOnLifecycle(state = state) {
        ResultToastCollectorSecond(launchAndCollect, activity)
    }
}
