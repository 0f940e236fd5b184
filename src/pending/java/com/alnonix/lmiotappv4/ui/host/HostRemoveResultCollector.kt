/*
 * Handles the result of removing a host. On success the value is an Int code, and that code either
 * finishes the activity with RESULT_OK, offers a timeout dialog, or warns that other users remain.
 * On failure the result is passed through l8_2.D to showText. The loading dialog is dismissed
 * after each handled result.
 */
package com.alnonix.lmiotappv4.ui.host

import android.app.Activity
import com.google.android.gms.internal.mlkit_common.d0_2
import com.google.android.gms.internal.mlkit_vision_common.l8_2
import com.alnonix.lmiotappv4.R
import dialog.MessageDialog
import kotlinx.coroutines.flow.FlowCollector
import result.ApiResult
import toast.showMessage
import toast.showText

@Suppress("BlockingMethodInNonBlockingContext")
class HostRemoveResultCollector(private val activity: HostDetailActivity) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        value.let {
            val result = it as ApiResult<*>
            when (result) {
                is ApiResult.Success -> {
                    // Codes other than 1, -1 and -2 fall through with no message, and a value that
                    // is not an Int throws here.
                    when (result.value as Int) {
                        1 -> {
                            activity.showMessage(R.string.operation_success)
                            // RESULT_OK is set before finish so that the calling screen receives
                            // it.
                            activity.setResult(Activity.RESULT_OK)
                            activity.finish()
                        }
                        -1 -> MessageDialog(activity).apply {
                            d0_2.A(this, activity)
                            setTitle(R.string.notice)
                            setMessage(R.string.host_detail_remove_timeout)
                            setPositiveButton(
                                R.string.ok,
                                listener = HostDetailActivity.ActivityResultHandler(activity)
                            )
                            setNegativeButton(R.string.cancel)
                        }.show()
                        //  管理员且存在其它用户时提示
                        -2 -> MessageDialog(activity).apply {
                            d0_2.A(this, activity)
                            setTitle(R.string.notice)
                            setMessage(R.string.host_detail_remove_admin_has_other_user)
                            setPositiveButton(R.string.ok)
                        }.show()
                    }
                }
                is ApiResult.Failure -> activity.showText(l8_2.D(result))
            }
            // Runs for both success and failure, but is skipped if a cast above throws.
            activity.dismissLoadingDialog()
        }
    }
}
