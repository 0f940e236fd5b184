/*
 * Turns the results of a naming call into screen feedback while the lifecycle is at least in the
 * given state. repeatOnLifecycle builds a new ResultCollectBody on each entry into that state and
 * cancels it on leaving. ResultEmitter reacts to each ApiResult: a failure only shows a toast,
 * while a success writes the returned string into the activity and then confirms it with a toast.
 */
package com.alnonix.lmiotappv4.ui.device.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import utils.showToast
import com.alnonix.lmiotappv4.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import result.ApiResult

class ResultLifecycleCollector(
    private val lifecycle: Lifecycle,
    private val state: Lifecycle.State,
    private val thisLaunchAndCollect: Flow<ApiResult<String>>,
    private val activity: DeviceDetailActivity
) {

    suspend fun start() {
        lifecycle.repeatOnLifecycle(state) {
            ResultCollectBody(
                this@ResultLifecycleCollector.thisLaunchAndCollect,
                activity
            ).start()
        }
    }

    class ResultCollectBody(
        private val thisLaunchAndCollect: Flow<ApiResult<String>>,
        private val activity: DeviceDetailActivity
    ) {

        suspend fun start() {
            thisLaunchAndCollect.collect(ResultEmitter(activity))
        }

        class ResultEmitter(
            private val activity: DeviceDetailActivity
        ) : FlowCollector<ApiResult<String>> {

            override suspend fun emit(value: ApiResult<String>) {
                when (value) {
                    is ApiResult.Failure -> {
                        // The failure branch leaves both name views and deviceName untouched, so
                        // the screen keeps the previous name.
                        showToast(activity, R.string.operation_failure)
                    }
                    is ApiResult.Success -> {
                        // Show the new device name in both title views and remember it
                        val name = value.data
                        activity.binding.deviceNameTv.text = name
                        activity.binding.deviceNameTv2.text = name
                        activity.deviceName = name
                        // The toast comes only after both text views and deviceName hold the same
                        // new value, so the screen and the stored field agree when the
                        // confirmation appears.
                        showToast(activity, R.string.operation_success)
                    }
                }
            }

        }
    }

}
