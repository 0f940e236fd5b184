/*
 * Restarts remove-result collection each time the lifecycle reaches the given state and cancels it
 * when the lifecycle falls below; run returns only after the lifecycle is destroyed.
 */
package com.alnonix.lmiotappv4.ui.host

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

class HostRemoveResultLifecycleJob(
    private val lifecycle: Lifecycle,
    private val state: Lifecycle.State,
    private val launchAndCollect: Flow<Any?>,
    private val activity: HostDetailActivity
) {

    suspend fun run() {
        lifecycle.repeatOnLifecycle(state) {
            HostRemoveResultCollectJob(launchAndCollect, activity).run()
        }
    }

}
