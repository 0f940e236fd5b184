/*
 * Keeps the activity's device field in step with a nullable device flow while the lifecycle is at
 * least in the given state. start suspends in repeatOnLifecycle, which builds a new
 * DeviceCollectBody each time that state is reached and cancels it when the lifecycle falls below
 * it. DeviceEmitter passes each emitted device on to the activity.
 */
package com.alnonix.lmiotappv4.ui.device.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.alnonix.lmiotappv4.model.Device
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeviceLifecycleCollector(
    private val lifecycle: Lifecycle,
    private val state: Lifecycle.State,
    private val thisLaunchAndCollect: Flow<Device?>,
    private val activity: DeviceDetailActivity
) {

    suspend fun start() {
        lifecycle.repeatOnLifecycle(state) {
            DeviceCollectBody(
                this@DeviceLifecycleCollector.thisLaunchAndCollect,
                activity
            ).start()
        }
    }

    class DeviceCollectBody(
        private val thisLaunchAndCollect: Flow<Device?>,
        private val activity: DeviceDetailActivity
    ) {

        suspend fun start() {
            thisLaunchAndCollect.collect(DeviceEmitter(activity))
        }

        class DeviceEmitter(
            private val activity: DeviceDetailActivity
        ) : FlowCollector<Device?> {

            override suspend fun emit(value: Device?) {
                // A null emission is skipped, so the activity keeps the last non-null device
                // rather than being cleared.
                value?.let {
                    activity.device = it
                }
            }

        }
    }

}
