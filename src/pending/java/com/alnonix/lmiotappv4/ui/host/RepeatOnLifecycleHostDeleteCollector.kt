/*
 * Reacts to host delete results on the host detail activity. A failure shows a failure toast,
 * while a success asks the view model to reload the current host's detail and then shows a success
 * toast.
 */
package com.alnonix.lmiotappv4.ui.host

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.alnonix.lmiotappv4.R
import extensions.showToast
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import result.ApiResult

// On success reloads the host detail; toasts the outcome either way.
internal class RepeatOnLifecycleHostDeleteCollector(
    private val lifecycle: Lifecycle,
    private val state: Lifecycle.State,
    private val flow: Flow<ApiResult<Unit>>,
    private val activity: HostDetailActivity
) {
    suspend fun collectFlow() {
        // Results are handled only while the lifecycle is at least the given state, and this call
        // suspends until destruction.
        lifecycle.repeatOnLifecycle(state) {
            flow.collect(FlowCollector<ApiResult<Unit>> { value ->
                when (value) {
                    is ApiResult.Failure -> showToast(activity, R.string.operation_failure)
                    is ApiResult.Success<Unit> -> {
                        // The reload reads mHost's id, so mHost must be set before a success
                        // arrives.
                        activity.viewModel.getHostDetail(activity.mHost.id)
                        showToast(activity, R.string.operation_success)
                    }
                }
            })
        }
    }
}
