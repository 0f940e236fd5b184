/*
 * Receives a broadcast carrying an "alias" extra and registers that alias with JPush through the
 * application context.
 */
package com.alnonix.lmiotappv4.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import cn.jpush.android.api.JPushInterface

import java.util.UUID

/**
 * [AliasTagSettingsReceiver] 用于设置用户别名
 *
 * @constructor 创建 极光设置别名事件接收器
 */
class AliasTagSettingsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) {
            return
        }
        if (intent == null) {
            return
        }
        // If the alias extra is missing, nothing is set.
        intent.getStringExtra("alias")?.let { alias ->
            val sn = UUID.randomUUID().toString().hashCode()
            // The sequence number is the hash of a random UUID, so each call gets an arbitrary int
            // that may be negative or may repeat.
            JPushInterface.setAlias(context.applicationContext, sn, alias)
        }
    }
}
