/*
 * Shows the host firmware version. A success carries a HostVersion.Recv whose current version, new
 * version and upgrade description are stored on the activity, and then the current and latest
 * versions are written as two lines into the firmware version text view. A failure passes the
 * result through l8_2.D to showText.
 */
package com.alnonix.lmiotappv4.ui.host

import com.google.android.gms.internal.mlkit_vision_common.l8_2
import com.alnonix.lmiotappv4.R
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostVersion
import kotlinx.coroutines.flow.FlowCollector
import result.ApiResult
import toast.showText

@Suppress("BlockingMethodInNonBlockingContext")
class HostFirmwareVersionCollector(private val activity: HostDetailActivity) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        value.let {
            val result = it as ApiResult<*>
            when (result) {
                is ApiResult.Success -> {
                    // A success value of any other type throws here.
                    val v = result.value as HostVersion.Recv
                    // Null versions become empty strings, so the formatted lines never print null.
                    activity.hostVersion = v.currentVersion.orEmpty()
                    activity.hostSubtitle = v.newVersion.orEmpty()
                    activity.hostTitle = v.upgradeDescribe
                    activity.binding.apply {
                        // Reads back the two fields just assigned, so these assignments must come
                        // first.
                        this.firmwareVersionTv.text = String.format(
                            "%s\n%s",
                            activity.getString(R.string.host_detail_firmware_version_cur, activity.hostVersion),
                            activity.getString(R.string.host_detail_firmware_version_last, activity.hostSubtitle)
                        )
                    }
                }
                is ApiResult.Failure -> activity.showText(l8_2.D(result))
            }
        }
    }
}
