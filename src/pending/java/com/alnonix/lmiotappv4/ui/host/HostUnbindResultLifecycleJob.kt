/*
 * Ties unbind-result collection to a lifecycle, starting a fresh collector whenever the lifecycle
 * reaches the given state and cancelling it when the lifecycle drops below that state.
 */
package com.alnonix.lmiotappv4.ui.host

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.alnonix.lmiotappv4.ui.host.vm.HostDetailViewModel
import kotlinx.coroutines.flow.Flow

class HostUnbindResultLifecycleJob(
    private val lifecycle: Lifecycle,
    private val state: Lifecycle.State,
    private val launchAndCollect: Flow<Any?>,
    private val activity: HostDetailActivity,
    private val model: HostDetailViewModel
) {

    suspend fun run() {
        // repeatOnLifecycle returns only once the lifecycle is destroyed, so run suspends until
        // then.
        lifecycle.repeatOnLifecycle(state) {
            HostUnbindResultCollectJob(launchAndCollect, activity, model).run()
        }
    }

}
