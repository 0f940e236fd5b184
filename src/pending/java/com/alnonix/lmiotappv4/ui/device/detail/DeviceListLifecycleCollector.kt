/*
 * Mirrors a flow of device lists into the activity's deviceList while the lifecycle is at least in
 * the given state. repeatOnLifecycle starts a fresh DeviceListCollectBody, and so a fresh
 * collection of the flow, each time that state is re-entered. DeviceListEmitter then writes every
 * emitted list into the activity.
 */
package com.alnonix.lmiotappv4.ui.device.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.alnonix.lmiotappv4.model.Device
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeviceListLifecycleCollector(
    private val lifecycle: Lifecycle,
    private val state: Lifecycle.State,
    private val thisLaunchAndCollect: Flow<List<Device>>,
    private val activity: DeviceDetailActivity
) {

    suspend fun start() {
        lifecycle.repeatOnLifecycle(state) {
            DeviceListCollectBody(
                this@DeviceListLifecycleCollector.thisLaunchAndCollect,
                activity
            ).start()
        }
    }

    class DeviceListCollectBody(
        private val thisLaunchAndCollect: Flow<List<Device>>,
        private val activity: DeviceDetailActivity
    ) {

        suspend fun start() {
            thisLaunchAndCollect.collect(DeviceListEmitter(activity))
        }

        class DeviceListEmitter(
            private val activity: DeviceDetailActivity
        ) : FlowCollector<List<Device>> {

            override suspend fun emit(value: List<Device>) {
                // Clearing first makes each emission replace the contents rather than append. A
                // list of 3 followed by a list of 2 leaves 2 entries, and an empty emission leaves
                // the list empty.
                activity.deviceList.clear()
                activity.deviceList.addAll(value)
            }

        }
    }

}
