/*
 * On success, shows a toast and relabels the light row with the duration that
 * LightDurationInputCallback stored before sending. Failures go to ErrorToastCallback's default
 * handling.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ErrorToastCallback;

class LightDurationSetCallback extends ErrorToastCallback<String> {
    final LightDurationInputCallback inputCallback;

    LightDurationSetCallback(LightDurationInputCallback inputCallback) {
        this.inputCallback = inputCallback;
    }

    @Override
    public void onSuccess(String data, int errorCode, String message) {
        inputCallback.clickListener.outer.activity.showToast(R.string.setting_success);
        inputCallback.clickListener.view.setText(inputCallback.clickListener.outer.activity.getString(R.string.device_switch_light_color_change_duration, inputCallback.clickListener.outer.lightChangeDuration));
    }
}
