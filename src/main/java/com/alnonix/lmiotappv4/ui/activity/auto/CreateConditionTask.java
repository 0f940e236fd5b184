/*
 * First step of saving an automation, run on the main thread through a WebView post. It shows the
 * wait dialog and sends the condition, handing itself to CreateConditionCallback so that creating
 * the automation follows only after the condition succeeds.
 */
package com.alnonix.lmiotappv4.ui.activity.auto;

import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoConditionCreatePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoCreatePublish;

class CreateConditionTask implements Runnable {

    final AutoAddActivity activity;
    final AutoConditionCreatePublish condition;
    final AutoCreatePublish publish;

    CreateConditionTask(AutoAddActivity activity, AutoConditionCreatePublish condition, AutoCreatePublish publish) {
        this.activity = activity;
        this.condition = condition;
        this.publish = publish;
    }

    @Override
    public void run() {
        activity.showWaitDialog();
        activity.autoApi.createCondition(condition, new CreateConditionCallback(this));
    }
}
