/*
 * Binds a flow of integers to the host detail activity's device count text view, with collection
 * gated by the lifecycle state.
 */
package com.alnonix.lmiotappv4.ui.host

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Shows the emitted device count while the lifecycle is in the given state.
internal class RepeatOnLifecycleDeviceCountCollector(
    private val lifecycle: Lifecycle,
    private val state: Lifecycle.State,
    private val flow: Flow<Int>,
    private val activity: HostDetailActivity
) {
    suspend fun collectFlow() {
        // Suspends until destroyed; leaving the state cancels collection, and re-entering it
        // collects the flow anew.
        lifecycle.repeatOnLifecycle(state) {
            // Each value replaces the text with its decimal string, e.g. 3 shows "3".
            flow.collect(FlowCollector<Int> { value ->
                activity.binding.deviceCountTv.text = value.toString()
            })
        }
    }
}
