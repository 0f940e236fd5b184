/*
 * Handles the result of the condition request sent by CreateConditionTask. On success it publishes
 * the task's automation; on failure it closes the wait dialog and falls back to the base error
 * handling.
 */
package com.alnonix.lmiotappv4.ui.activity.auto;

import com.alnonix.lmiotappv4.ErrorToastCallback;

class CreateConditionCallback extends ErrorToastCallback<String> {

    final CreateConditionTask task;

    CreateConditionCallback(CreateConditionTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String data, int code, String message) {
        // the condition exists now, so the automation itself can be created
        task.activity.publishAuto(task.publish);
    }

    @Override
    public void onFailure(int code, String message) {
        task.activity.dismissLoading();
        super.onFailure(code, message);
    }
}
