/*
 * Opens a numeric dialog for a light's change duration when its row is tapped, prefilled with "0".
 * The entry goes to LightDurationInputCallback, which reaches back through this listener for the
 * row view and the shared state in DeviceFeatureViews.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;

class LightDurationClickListener implements View.OnClickListener {
    final DeviceFeatureViews outer;
    final TextView view;

    LightDurationClickListener(DeviceFeatureViews outer, TextView view) {
        this.outer = outer;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(outer.activity);
        builder.title(R.string.device_switch_light_color_change_duration_input);
        builder.inputType(InputType.TYPE_CLASS_NUMBER);
        builder.input("", "0",
                false,
                new LightDurationInputCallback(this)
        );
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.show();
    }
}
