/*
 * Maps the picked list position to a warn_mode value (0 strobe, 1 siren, 2 strobe-siren, matching
 * the order in WarnModeClickListener) and sends it for the combined type+model string. Any other
 * position would send an empty mode. The picked item's text is passed along so the row can be
 * labelled on success.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

class WarnModeSelectCallback implements MaterialDialog.ListCallback {
    final WarnModeClickListener clickListener;

    WarnModeSelectCallback(WarnModeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSelection(MaterialDialog dialog, View itemView, int position, final CharSequence sequence) {
        String warnMode = "";
        switch (position) {
            case 0:
                warnMode = "strobe";
                break;
            case 1:
                warnMode = "siren";
                break;
            case 2:
                warnMode = "strobe-siren";
                break;
        }
        clickListener.outer.activity.deviceApi.changeDeviceAttribute(clickListener.outer.activity.deviceId, clickListener.outer.activity.deviceType + clickListener.outer.activity.deviceModel, "warn_mode", warnMode, new WarnModeSetCallback(WarnModeSelectCallback.this, sequence, warnMode));
    }
}
