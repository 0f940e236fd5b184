/*
 * Reacts to each delete result: a success reloads the detail of the activity's current host
 * through the view model and shows a success message, and a failure shows a failure message.
 */
package com.alnonix.lmiotappv4.ui.host

import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.ui.host.vm.HostDetailViewModel
import kotlinx.coroutines.flow.FlowCollector
import result.ApiResult
import toast.showMessage

@Suppress("BlockingMethodInNonBlockingContext")
class HostDeleteResultCollector(
    private val activity: HostDetailActivity,
    private val model: HostDetailViewModel
) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        value.let {
            // A null value or one that is not an ApiResult makes this cast throw.
            val result = it as ApiResult<*>
            when (result) {
                is ApiResult.Success -> {
                    model.getHostDetail(activity.mHost.id)
                    activity.showMessage(R.string.operation_success)
                }
                is ApiResult.Failure -> activity.showMessage(R.string.operation_failure)
            }
        }
    }
}
