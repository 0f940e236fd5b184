/*
 * Finishes a mode change and closes the wait dialog on both outcomes. On success the row shows the
 * picked item text, and the raw mode goes into the detail screen's result intent as "warn_mode"
 * with RESULT_OK, so the screen's result carries the new mode when it finishes. Failures go to
 * ErrorToastCallback's default handling.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import android.app.Activity;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ErrorToastCallback;

class WarnModeSetCallback extends ErrorToastCallback<String> {
    final WarnModeSelectCallback selectCallback;
    final CharSequence sequence;
    final String warnMode;

    WarnModeSetCallback(WarnModeSelectCallback selectCallback, CharSequence sequence, String warnMode) {
        this.selectCallback = selectCallback;
        this.sequence = sequence;
        this.warnMode = warnMode;
    }

    @Override
    public void onSuccess(String data, int errorCode, String message) {
        selectCallback.clickListener.outer.activity.dismissLoading();
        selectCallback.clickListener.outer.activity.showToast(R.string.setting_success);
        selectCallback.clickListener.modeItem.setText(String.format("%s: %s", selectCallback.clickListener.outer.activity.getString(R.string.device_audible_alarm_settings_mode), sequence));
        selectCallback.clickListener.outer.activity.resultIntent.putExtra("warn_mode", warnMode);
        selectCallback.clickListener.outer.activity.setResult(Activity.RESULT_OK, selectCallback.clickListener.outer.activity.resultIntent);
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        selectCallback.clickListener.outer.activity.dismissLoading();
        super.onFailure(errorCode, errorMessage);
    }
}
