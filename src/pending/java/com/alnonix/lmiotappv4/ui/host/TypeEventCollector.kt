/*
 * Fills the manufacturer info label from host type results. A failure hides the label. A success
 * stores the supported types on the activity and writes the label text one line per item.
 */
package com.alnonix.lmiotappv4.ui.host

import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.extensions.gone
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostType
import config.OemConfig
import kotlinx.coroutines.flow.FlowCollector
import result.ApiResult

class TypeEventCollector(
    private val activity: HostDetailActivity
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val v = value as ApiResult<*>
        // 判断是否获取成功
        if (v is ApiResult.Failure) activity.apply {
            // 获取失败, 题字设为不可见
            mViewBinding.manufacturerInfoTv.gone()
        }

        if (v is ApiResult.Success) activity.apply {
            // 获取到主机类型
            val recv = v.data as HostType.Recv
            // 保存支持的类型集合
            hostTypeItems = recv.config ?: listOf()

            StringBuilder().apply {
                // 获取厂商信息
                val oem = OemConfig.mOEM.getCompany().name
                // A null or empty company name skips only the manufacturer line, because
                // return@apply leaves the builder empty. The type and function lines are still
                // appended, so the label then has two lines instead of three.
                if (oem.isNullOrEmpty()) return@apply
                append(getString(R.string.host_detail_manufacturer, oem))
                append('\n')
            }.append(getString(R.string.host_detail_type, recv.typeName))
                .append('\n')
                .append(getString(R.string.host_detail_function, recv.typeDesc))
                .also { sb -> mViewBinding.manufacturerInfoTv.text = sb.toString() }
        }
    }
}
