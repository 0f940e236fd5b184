/*
 * Checks a typed number against an inclusive min..max range and, if it fits, sends the text as the
 * attribute named by key, showing the wait dialog until RangeSetCallback gets the reply.
 * Out-of-range or non-numeric input shows an input error and leaves the dialog open. The text is
 * sent exactly as typed, so "007" within 1 to 180 goes out as "007", not "7".
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;

class RangeInputCallback implements MaterialDialog.InputCallback {
    final int maxValue;
    final int minValue;
    final String key;
    final TextView valueView;
    /**
     * Row text prefix; on success the row reads "label: value".
     */
    final String label;
    final DeviceFeatureViews outer;

    RangeInputCallback(DeviceFeatureViews outer, int minValue, int maxValue, String key, TextView valueView, String label) {
        this.outer = outer;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.key = key;
        this.valueView = valueView;
        this.label = label;
    }

    @Override
    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
        String value;
        try {
            int v = Integer.parseInt(input.toString());
            if (v < minValue || v > maxValue) {
                outer.activity.showToast(R.string.input_error);
                return;
            }
            value = input.toString();
        } catch (NumberFormatException e) {
            outer.activity.showToast(R.string.input_error);
            Logger.e(e, "getInputDialog");
            return;
        }
        if (TextUtils.isEmpty(value)) {
            outer.activity.showToast(R.string.input_error);
            return;
        }
        outer.activity.showWaitDialog();
        outer.activity.deviceApi.changeDeviceAttribute(outer.activity.deviceId, outer.activity.deviceType + outer.activity.deviceModel, key, value, new RangeSetCallback(RangeInputCallback.this, value));
        // Dismissed only after a valid value has been sent, because the dialog is built with
        // autoDismiss off.
        dialog.dismiss();
    }
}
