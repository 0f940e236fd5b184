/*
 * Robolectric test of the SD card screen: it opens CameraSdCardActivity for a registered camera,
 * checks the card's size and state, formats it through the confirmation dialog, and checks the
 * remaining space read again afterwards. The main looper is driven by hand with idle and idleFor,
 * so each step's timing is explicit.
 */
package com.taltatro.camerasdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.camerasdk.R;
import com.taltatro.camerasdk.ui.CameraSdCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraSdCardTest {

    @Test
    public void showsTheCardAndFormatsIt() {
        NativeCaller.putCamera("VSTC200001SDCRD", "sd1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraSdCardActivity.class)
                .putExtra("cameraId", "VSTC200001SDCRD").putExtra("cameraPwd", "sd1234");
        CameraSdCardActivity activity = Robolectric.buildActivity(CameraSdCardActivity.class, intent).setup().get();
        // Runs the posted work so the views show the camera's answers before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("7580 MB", ((TextView) activity.findViewById(R.id.camera_sd_card_total_tv)).getText().toString());
        // Before formatting, 7580 MB total and 7210 MB remaining mean 370 MB in use.
        assertEquals("7210 MB", ((TextView) activity.findViewById(R.id.camera_sd_card_remain_tv)).getText().toString());
        assertEquals("SD卡已经插入", ((TextView) activity.findViewById(R.id.camera_sd_card_state_tv)).getText().toString());

        activity.findViewById(R.id.camera_sd_card_state_btn).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog starts the format; the state line below changes before the looper
        // runs.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("SD卡正在格式化中", ((TextView) activity.findViewById(R.id.camera_sd_card_state_tv)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // The toast appears only once the looper has delivered the camera's answer.
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        // the screen asks again a second after the camera's answer: the card is empty now
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // idleFor moves the clock one second so the delayed request runs; this idle then delivers
        // its answer.
        shadowOf(Looper.getMainLooper()).idle();
        // Remaining now equals the total, 7580 MB, against 7210 MB before.
        assertEquals("7580 MB", ((TextView) activity.findViewById(R.id.camera_sd_card_remain_tv)).getText().toString());
    }
}
