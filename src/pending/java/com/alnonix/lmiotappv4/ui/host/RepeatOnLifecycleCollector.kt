/*
 * Feeds a flow of unit API results into a SuccessToastEmitter bound to the host detail activity,
 * with collection tied to that activity's lifecycle.
 */
package com.alnonix.lmiotappv4.ui.host

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import result.ApiResult

// Collects the flow each time the lifecycle reaches the given state.
internal class RepeatOnLifecycleCollector(
    private val lifecycle: Lifecycle,
    private val state: Lifecycle.State,
    private val flow: Flow<ApiResult<Unit>>,
    private val activity: HostDetailActivity
) {
    suspend fun collectFlow() {
        // repeatOnLifecycle suspends until the lifecycle is destroyed, cancelling collection below
        // the state and restarting it on return, so launch this in its own coroutine.
        lifecycle.repeatOnLifecycle(state) {
            // Each restart builds a fresh emitter.
            flow.collect(SuccessToastEmitter(activity))
        }
    }
}
