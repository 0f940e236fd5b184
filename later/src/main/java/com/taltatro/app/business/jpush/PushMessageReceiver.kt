/*
 * Turns JPush broadcasts into calls on an injected PushHandler. Four actions are matched, but only
 * NOTIFICATION_RECEIVED does any work. For that action it reads the EXTRA string and takes the
 * MsgType field out as JSON text. It parses that text into a HostMessage with a shared Gson and
 * dispatches on msgType to the handler's device, lock, scene or alarm method. Lock and alarm work
 * is launched as coroutines on the handler's scope, while device and scene messages are handled
 * directly inside onReceive.
 */
package com.taltatro.app.business.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alnonix.lmiotappv4.push.bean.HostMessage
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import push.PushHandler
import utils.AppTypeAdapterFactory
import utils.GsonHolder

@AndroidEntryPoint(BroadcastReceiver::class)
class PushMessageReceiver : Hilt_PushMessageReceiver() {

    /**
     * Hilt fills this during super.onReceive, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var mPushHandler: PushHandler

    override fun onReceive(context: Context?, intent: Intent?) {
        // The generated Hilt base class performs the injection here, which is why this call must
        // come before anything touches mPushHandler.
        super.onReceive(context, intent)
        when (intent?.action) {
            "cn.jpush.android.intent.REGISTRATION" -> {
            }
            "cn.jpush.android.intent.MESSAGE_RECEIVED" -> {
            }
            "cn.jpush.android.intent.NOTIFICATION_RECEIVED" -> {
                // A missing extras bundle, a missing EXTRA string or a null context ends handling
                // without any output.
                val extras = intent.extras ?: return
                val message = extras.getString("cn.jpush.android.EXTRA") ?: return
                if (context == null) {
                    return
                }
                mPushHandler.apply {
                    // A malformed outer JSON, an absent MsgType key or a non-string value throws
                    // here and is only printed.
                    try {
                        // MsgType 字段中是消息正文的 JSON
                        val messageContent = JsonParser.parseString(message).asJsonObject["MsgType"].asString
                        // If deserialization throws or yields null, for example when the MsgType
                        // text is JSON null, this broadcast is dropped.
                        val hostMessage: HostMessage = (try {
                            // The converter is built on first use and cached in
                            // GsonHolder.gson for every later message.
                            var converter = GsonHolder.gson
                            // 首次使用时创建解析器
                            if (converter == null) {
                                converter = GsonBuilder().registerTypeAdapterFactory(AppTypeAdapterFactory()).create()
                                GsonHolder.gson = converter
                            }
                            converter.fromJson(messageContent, HostMessage::class.java)
                        } catch (e: Exception) {
                            null
                        }) ?: return@apply
                        // A msgType outside these four values falls through with no action.
                        when (hostMessage.msgType) {
                            "device" -> this.handleDeviceMessage(hostMessage)
                            "lock" -> {
                                val id = hostMessage.objId ?: return@apply
                                // Only operation code 001 with a non-null objId reaches the lock
                                // handler, and every other code is dropped.
                                if (hostMessage.operCode != "001")
                                    return@apply

                                // onReceive returns without waiting for this call, and the
                                // broadcast context is captured for it.
                                scope.launch { handleLockMessage(context, id) }
                            }
                            "scene" -> handleSceneMessage(hostMessage)
                            "alarm" -> {
                                // objId, objType and msgConfig must all be non-null before an
                                // alarm coroutine is launched.
                                val deviceId = hostMessage.objId ?: return@apply
                                val deviceType = hostMessage.objType ?: return@apply
                                val msgConfig = hostMessage.msgConfig ?: return@apply
                                scope.launch { handleAlarmMessage(context, deviceId, deviceType, msgConfig) }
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
