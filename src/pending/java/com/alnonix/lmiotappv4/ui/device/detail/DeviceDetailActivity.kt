package com.alnonix.lmiotappv4.ui.device.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.alnonix.lmiotappv4.R
import i5.showToast
import kotlinx.coroutines.flow.Flow
import y7.ApiResult

class DeviceDetailActivity {
    /**
     * Collection ends only when the flow completes or the surrounding coroutine is cancelled.
     */
    private class OperationResultCollector(
        private val flow: Flow<ApiResult<Unit>>,
        private val activity: DeviceDetailActivity,
    ) {
        suspend operator fun invoke() {
            flow.collect { result ->
                when (result) {
                    is ApiResult.Failure -> activity.showToast(R.string.operation_failure)
                    is ApiResult.Success -> {
                        activity.showToast(R.string.operation_success)
                        // Only success closes the screen, and the toast is shown before finish; a
                        // failure only toasts and leaves the screen open.
                        activity.finish()
                    }
                }
            }
        }
    }

    private class AreaTextCollector(
        private val flow: Flow<ApiResult<String>>,
        private val activity: DeviceDetailActivity,
    ) {
        suspend operator fun invoke() {
            flow.collect { result ->
                when (result) {
                    is ApiResult.Failure -> activity.showToast(R.string.operation_failure)
                    is ApiResult.Success -> {
                        // A failure leaves the previous area text in place.
                        activity.binding.areaTv.text = result.value
                        activity.showToast(R.string.operation_success)
                    }
                }
            }
        }
    }

    private class AreaResetCollector(
        private val flow: Flow<ApiResult<Unit>>,
        private val activity: DeviceDetailActivity,
    ) {
        suspend operator fun invoke() {
            flow.collect { result ->
                when (result) {
                    is ApiResult.Failure -> activity.showToast(R.string.operation_failure)
                    is ApiResult.Success -> {
                        // A successful reset shows the unset label rather than an empty view.
                        activity.binding.areaTv.setText(R.string.area_unset)
                        activity.showToast(R.string.operation_success)
                    }
                }
            }
        }
    }

    private class OperationResultCollect(
        private val lifecycle: Lifecycle,
        private val state: Lifecycle.State,
        private val flow: Flow<ApiResult<Unit>>,
        private val activity: DeviceDetailActivity,
    ) {
        suspend operator fun invoke() {
            // repeatOnLifecycle starts collecting each time the lifecycle reaches state and
            // cancels when it drops below it, so no toast or finish runs while below state. The
            // call suspends until the lifecycle is destroyed, so it must run in its own coroutine.
            lifecycle.repeatOnLifecycle(state) {
                OperationResultCollector(flow, activity)()
            }
        }
    }

    /**
     * Toast only, for results that neither update the view nor close the screen.
     */
    private class ToastResultCollector(
        private val flow: Flow<ApiResult<Unit>>,
        private val activity: DeviceDetailActivity,
    ) {
        suspend operator fun invoke() {
            flow.collect { result ->
                when (result) {
                    is ApiResult.Failure -> activity.showToast(R.string.operation_failure)
                    is ApiResult.Success -> {
                        activity.showToast(R.string.operation_success)
                    }
                }
            }
        }
    }

    private class ToastResultCollect(
        private val lifecycle: Lifecycle,
        private val state: Lifecycle.State,
        private val flow: Flow<ApiResult<Unit>>,
        private val activity: DeviceDetailActivity,
    ) {
        suspend operator fun invoke() {
            // Same restart and cancel behaviour as in OperationResultCollect.
            lifecycle.repeatOnLifecycle(state) {
                ToastResultCollector(flow, activity)()
            }
        }
    }

    private class AreaTextCollect(
        private val lifecycle: Lifecycle,
        private val state: Lifecycle.State,
        private val flow: Flow<ApiResult<String>>,
        private val activity: DeviceDetailActivity,
    ) {
        suspend operator fun invoke() {
            // Same restart and cancel behaviour as in OperationResultCollect.
            lifecycle.repeatOnLifecycle(state) {
                AreaTextCollector(flow, activity)()
            }
        }
    }

    private class AreaResultCollect(
        private val lifecycle: Lifecycle,
        private val state: Lifecycle.State,
        private val flow: Flow<ApiResult<Unit>>,
        private val activity: DeviceDetailActivity,
    ) {
        suspend operator fun invoke() {
            // Same restart and cancel behaviour as in OperationResultCollect.
            lifecycle.repeatOnLifecycle(state) {
                AreaResetCollector(flow, activity)()
            }
        }
    }
}
