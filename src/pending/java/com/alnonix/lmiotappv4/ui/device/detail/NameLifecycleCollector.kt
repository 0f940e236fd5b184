/*
 * Starts an AreaResetCollect over an untyped flow each time the lifecycle reaches the given state,
 * and cancels it when the lifecycle drops below that state. The activity is passed as both of its
 * trailing arguments.
 */
package com.alnonix.lmiotappv4.ui.device.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

class NameLifecycleCollector(
    private val lifecycle: Lifecycle,
    private val state: Lifecycle.State,
    private val thisLaunchAndCollect: Flow<*>,
    private val activity: DeviceDetailActivity
) {

    suspend fun start() {
        lifecycle.repeatOnLifecycle(state) {
            AreaResetCollect(
                this@NameLifecycleCollector.thisLaunchAndCollect,
                activity,
                activity
            ).start()
        }
    }

}
