/*
 * Receives JPush's asynchronous results for tag and alias operations; each callback passes the
 * result to the base class first and then only writes a debug log.
 */
package com.taltatro.app.business.jpush

import android.content.Context
import android.util.Log
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.service.JPushMessageReceiver

/**
 * 自定义的极光消息透传接收类，需要继承 JPushMessageReceiver
 */
class MessageReceiver : JPushMessageReceiver() {

    companion object {
        private const val TAG = "JIGUANG"
    }

    /**
     * 调用JPush API设置Tag或Alias后的异步回调
     */
    override fun onAliasOperatorResult(context: Context?, message: JPushMessage?) {
        super.onAliasOperatorResult(context, message)
        // The p0 and p1 labels in the log refer to the context and the message, printed through
        // their string forms.
        Log.d(TAG, "onAliasOperatorResult() called with: p0 = $context, p1 = $message")
    }

    /**
     * 调用JPush API设置Tag或Alias后的异步回调
     */
    override fun onTagOperatorResult(context: Context?, message: JPushMessage?) {
        super.onTagOperatorResult(context, message)
        Log.d(TAG, "onTagOperatorResult() called with: p0 = $context, p1 = $message")
    }

}
