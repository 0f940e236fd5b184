package com.taltatro.app.business.jpush

import android.content.Context
import android.content.Intent
import com.google.android.gms.internal.mlkit_vision_barcode.gb_2
import com.alnonix.lmiotappv4.push.bean.HostMessage
import dagger.hilt.android.AndroidEntryPoint
import data.JsonAdapterFactory
import data.JsonHolder
import g5.a_2
import javax.inject.Inject
import push.HostAlarmJob
import push.HostLockJob
import push.PushHandler
import w6.k_2

@AndroidEntryPoint
class PushMessageReceiver : Hilt_PushMessageReceiver() {

    @Inject
    lateinit var mPushHandler: PushHandler

    override fun onReceive(context: Context?, intent: Intent?) {
        // Base handling runs for every action, including the ones whose branches below are empty.
        super.onReceive(context, intent)
        when (intent?.action) {
            "cn.jpush.android.intent.REGISTRATION" -> {
            }
            "cn.jpush.android.intent.MESSAGE_RECEIVED" -> {
            }
            "cn.jpush.android.intent.NOTIFICATION_RECEIVED" -> {
                // Only received notifications are processed; a missing extras bundle or payload
                // string drops the message silently.
                val extras = intent.extras ?: return
                val message = extras.getString("cn.jpush.android.EXTRA") ?: return
                // The jobs started below need a context, so a null context drops the message.
                if (context == null) {
                    return
                }
                mPushHandler.apply {
                    try {
                        // MsgType 字段中是消息正文的 JSON
                        val messageContent = a_2.e0(message).n().r("MsgType").p()
                        // A parse failure becomes null and drops the message without logging; the
                        // outer catch only logs failures outside parsing.
                        val hostMessage: HostMessage = (try {
                            // The converter is built on first use and cached in
                            // JsonHolder.instance for every later message.
                            var converter = JsonHolder.instance
                            // 首次使用时创建解析器
                            if (converter == null) {
                                val builder = k_2()
                                builder.e.add(JsonAdapterFactory())
                                converter = builder.a()
                                JsonHolder.instance = converter
                            }
                            converter.c(HostMessage::class.java, messageContent)
                        } catch (e: Exception) {
                            null
                        }) ?: return@apply
                        // A msgType not listed here is ignored.
                        when (hostMessage.msgType) {
                            "device" -> this.handleDeviceMessage(hostMessage)
                            "lock" -> {
                                // Lock messages need an objId and start a job only when operCode
                                // is exactly "001"; any other code is ignored.
                                val id = hostMessage.objId ?: return@apply
                                if (hostMessage.operCode != "001")
                                    return@apply

                                gb_2.r0(scope, null, null, HostLockJob(context, this, id, null), 3)
                            }
                            "scene" -> handleSceneMessage(hostMessage)
                            "alarm" -> {
                                // Alarm messages need id, type and config; if any one is null,
                                // nothing is started.
                                val deviceId = hostMessage.objId ?: return@apply
                                val deviceType = hostMessage.objType ?: return@apply
                                val msgConfig = hostMessage.msgConfig ?: return@apply
                                gb_2.r0(
                                    scope, null, null,
                                    HostAlarmJob(msgConfig, this, deviceId, deviceType, context, null), 3
                                )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
            "cn.jpush.android.intent.NOTIFICATION_OPENED" -> {
            }
        }
    }

}
