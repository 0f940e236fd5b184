/*
 * Closes the rename dialog, trims the typed text and sends it to the host, handing itself and the
 * name to RenameResultCallback for the reply.
 */
package com.alnonix.lmiotappv4.ui.activity.device.host;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;

class RenameInputCallback implements MaterialDialog.InputCallback {
    final HostDetailActivity activity;

    RenameInputCallback(HostDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
        dialog.dismiss();
        String newName = input.toString().trim();
        activity.hostApi.settingHostName(newName, new RenameResultCallback(this, newName));
    }
}
