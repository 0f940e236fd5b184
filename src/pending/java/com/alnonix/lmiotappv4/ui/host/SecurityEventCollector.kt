/*
 * Shows the host's arming state on the activity's security label for each ApiResult the flow
 * emits. A failure shows the "none" text, and a success shows either armed or disarmed.
 */
package com.alnonix.lmiotappv4.ui.host

import com.alnonix.lmiotappv4.R
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSecurity
import kotlinx.coroutines.flow.FlowCollector
import result.ApiResult

class SecurityEventCollector(
    private val activity: HostDetailActivity
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any value that is not an ApiResult makes this cast throw.
        val v = value as ApiResult<*>
        // 判断是否获取失败
        if (v is ApiResult.Failure) activity.apply {
            mViewBinding.securityTv.setText(R.string.host_detail_security_states_none)
        }
        // 判断是否获取成功
        if (v is ApiResult.Success) activity.apply { // 获取到布防状态
            val recv = v.data as HostSecurity.Recv
            // 布防状态为空则直接返回
            if (recv.config.isNullOrEmpty()) return
            // 是否布防
            loaded = recv.config?.get(0)?.isMode ?: false
            if (loaded) mViewBinding.securityTv.setText(R.string.host_detail_security_states_arming)
            else mViewBinding.securityTv.setText(R.string.host_detail_security_states_disarm)
        }
    }
}
