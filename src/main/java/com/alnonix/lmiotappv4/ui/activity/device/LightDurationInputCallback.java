/*
 * Validates a typed light change duration and, once it is accepted, stores it in
 * DeviceFeatureViews and sends it as the trans_time attribute for the combined type+model string.
 * Rejected input shows a toast and sends nothing. LightDurationSetCallback handles the reply,
 * following this callback's references to reach the row and the stored value.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.util.RegexUtils;

class LightDurationInputCallback implements MaterialDialog.InputCallback {
    final LightDurationClickListener clickListener;

    LightDurationInputCallback(LightDurationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
        // Digits only. Values above 5 are refused, and the rest are sent times ten, so "3" goes
        // out as "30". Digit strings too long for an int fail parsing and are refused too.
        if (!RegexUtils.matchesPattern("^[0-9]+$", input)) {
            clickListener.outer.activity.showToast(R.string.main_personal_remove_all_devices_input_error);
            return;
        }
        String finalValue;
        try {
            int trans_time = Integer.parseInt(input.toString());
            if (trans_time > 5) {
                clickListener.outer.activity.showToast(R.string.device_switch_light_color_change_duration_input);
                return;
            }
            finalValue = String.valueOf(Integer.parseInt(input.toString()) * 10);
        } catch (NumberFormatException e) {
            Logger.e(e, "lightOrColorChangeDuration-set");
            clickListener.outer.activity.showToast(R.string.device_switch_light_color_change_duration_input);
            return;
        }
        // Stored before the request is sent, as typed rather than multiplied, so the success
        // callback can show it unchanged.
        clickListener.outer.lightChangeDuration = input.toString();
        clickListener.outer.activity.deviceApi.changeDeviceAttribute(clickListener.outer.activity.deviceId, clickListener.outer.activity.deviceType + clickListener.outer.activity.deviceModel, "trans_time",
                finalValue, new LightDurationSetCallback(LightDurationInputCallback.this));
    }
}
