/*
 * Handles host time results. A success writes the reported time into the system time label, and a
 * failure shows a toast.
 */
package com.alnonix.lmiotappv4.ui.host

import com.google.android.gms.internal.mlkit_vision_common.l8_2
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostTime
import common.toast
import kotlinx.coroutines.flow.FlowCollector
import result.ApiResult

class TimeEventCollector(
    private val activity: HostDetailActivity
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any value that is not an ApiResult makes this cast throw.
        val v = value as ApiResult<*>
        if (v is ApiResult.Failure) activity.apply {
            toast(l8_2.D(v))
        }
        if (v is ApiResult.Success) activity.apply {
            mViewBinding.systemTimeTv.text = (v.data as HostTime.Recv).time
        }
    }
}
