package com.taltatro.camerasdk;

import static com.taltatro.camerasdk.CameraTestSupport.idleUntil;
import static com.taltatro.camerasdk.CameraTestSupport.row;
import static com.taltatro.camerasdk.CameraTestSupport.startNext;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.camerasdk.R;
import com.taltatro.camerasdk.ui.CameraSettingsActivity;
import com.taltatro.camerasdk.ui.CameraWifiSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraSettingsTest {

    private static final String ID = "VSTC300001SETTS";
    private static final String PWD = "set1234";

    private CameraSettingsActivity openSettings() {
        NativeCaller.putCamera(ID, PWD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraSettingsActivity.class)
                .putExtra("cameraId", ID).putExtra("cameraPwd", PWD);
        return Robolectric.buildActivity(CameraSettingsActivity.class, intent).setup().get();
    }

    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void wifiMovesTheCameraToAnotherNetwork() {
        CameraSettingsActivity settings = openSettings();
        settings.findViewById(R.id.camera_settings_change_wifi).performClick();
        CameraWifiSettingsActivity wifi = startNext(settings, CameraWifiSettingsActivity.class);
        RecyclerView list = wifi.findViewById(R.id.camera_wifi_rv);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("当前无线网络: HomeWiFi (WPA2_PSK(AES))\n已连接",
                ((TextView) wifi.findViewById(R.id.camera_wifi_cur_tv)).getText().toString());

        // the last network of the list, not the one the camera is on
        row(list, 2).performClick();
        MaterialDialog dialog = latestDialog();
        dialog.getInputEditText().setText("guest-pass");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> "无线网络设置成功, 摄像机正在重启".equals(ShadowToast.getTextOfLatestToast()));
    }
}
