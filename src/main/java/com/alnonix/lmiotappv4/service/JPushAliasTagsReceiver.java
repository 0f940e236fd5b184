/*
 * Logs the JPush result for alias, tag-check, mobile-number and tag operations, each with its
 * sequence number. Each handler then passes the message on to the JPushMessageReceiver base class.
 */
package com.alnonix.lmiotappv4.service;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.alnonix.alnonix_mqtt_sdk.util.Logger;

public class JPushAliasTagsReceiver extends JPushMessageReceiver {


    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // The sequence identifies which earlier alias request this result answers.
        Logger.d("action - onAliasOperatorResult, sequence:" + jPushMessage.getSequence() + ", alias:" + jPushMessage.getAlias());
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Logger.d("action - onCheckTagOperatorResult, sequence:" + jPushMessage.getSequence() + ", check tag:" + jPushMessage.getCheckTag());
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        Logger.d("action - onMobileNumberOperatorResult, sequence:" + jPushMessage.getSequence() + ", mobile number:" + jPushMessage.getMobileNumber());
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Logger.d("action - onTagOperatorResult, sequence:" + jPushMessage.getSequence() + ", tags:" + jPushMessage.getTags());
        // Reads the tag set's size, so this handler expects getTags to be non-null.
        Logger.d("tags size:" + jPushMessage.getTags().size());
        super.onTagOperatorResult(context, jPushMessage);
    }

}
