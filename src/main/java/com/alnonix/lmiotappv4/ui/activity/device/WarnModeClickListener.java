/*
 * Opens a list of three alarm modes when the mode row is tapped. WarnModeSelectCallback maps list
 * positions to mode values, so reordering these names changes which mode is sent. The row is kept
 * so the reply can update its text.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;

class WarnModeClickListener implements View.OnClickListener {
    final TextView modeItem;
    final DeviceFeatureViews outer;

    WarnModeClickListener(DeviceFeatureViews outer, TextView modeItem) {
        this.outer = outer;
        this.modeItem = modeItem;
    }

    @Override
    public void onClick(View v) {
        CharSequence[] names = {"闪灯报警", "声音报警", "声光报警"};
        MaterialDialog.Builder builder = new MaterialDialog.Builder(outer.activity);
        builder.title(R.string.device_audible_alarm_settings_mode);
        builder.items(names);
        builder.itemsCallback(new WarnModeSelectCallback(WarnModeClickListener.this));
        builder.negativeText(R.string.cancel);
        builder.show();
    }
}
