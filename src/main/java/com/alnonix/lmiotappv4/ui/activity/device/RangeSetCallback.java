/*
 * Ends a range edit by closing the wait dialog on either outcome. On success it shows a toast and
 * sets the row to "label: value" using the text that was sent; on failure it hands off to
 * ErrorToastCallback's default handling.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ErrorToastCallback;

class RangeSetCallback extends ErrorToastCallback<String> {
    final RangeInputCallback inputCallback;
    final String value;

    RangeSetCallback(RangeInputCallback inputCallback, String value) {
        this.inputCallback = inputCallback;
        this.value = value;
    }

    @Override
    public void onSuccess(String data, int errorCode, String message) {
        inputCallback.outer.activity.dismissLoading();
        inputCallback.outer.activity.showToast(R.string.setting_success);
        inputCallback.valueView.setText(String.format("%s: %s", inputCallback.label, value));
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        inputCallback.outer.activity.dismissLoading();
        super.onFailure(errorCode, errorMessage);
    }
}
