/*
 * Robolectric tests of the camera settings screens: Wi-Fi, password, firmware update, SD-card
 * record plan, and alarm with its plan. Most tests open CameraSettingsActivity through
 * openSettings, click an entry, take the started screen with startNext, and drive it through
 * MaterialDialog buttons, waiting on toasts and views with idleUntil. The firmware test also runs
 * a local HTTP server and routes the OkHttpClient held by HttpRequestFactory to it. The two plan
 * tests share addPlan, pickTime and planRow, which fill the plan editor and read back the first
 * row of the list.
 */
package com.taltatro.camerasdk;

import static com.taltatro.camerasdk.CameraTestSupport.idleUntil;
import static com.taltatro.camerasdk.CameraTestSupport.row;
import static com.taltatro.camerasdk.CameraTestSupport.startNext;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.camerasdk.R;
import com.taltatro.camerasdk.ui.CameraAlarmPlanSettingsActivity;
import com.taltatro.camerasdk.ui.CameraAlarmSettingsActivity;
import com.taltatro.camerasdk.ui.CameraFirmwareUpdateActivity;
import com.taltatro.camerasdk.ui.CameraSdCardActivity;
import com.taltatro.camerasdk.ui.CameraSdCardPlanActivity;
import com.taltatro.camerasdk.ui.CameraPwdSettingsActivity;
import com.taltatro.camerasdk.ui.CameraSettingsActivity;
import com.taltatro.camerasdk.ui.CameraWifiSettingsActivity;

import com.sun.net.httpserver.HttpServer;

import network.http.request.HttpRequestFactory;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraSettingsTest {

    private static final String ID = "VSTC300001SETTS";
    private static final String PWD = "set1234";

    /**
     * Registers the camera on every call, so each test starts from its own registration with the
     * same id and password.
     */
    private CameraSettingsActivity openSettings() {
        NativeCaller.putCamera(ID, PWD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraSettingsActivity.class)
                .putExtra("cameraId", ID).putExtra("cameraPwd", PWD);
        return Robolectric.buildActivity(CameraSettingsActivity.class, intent).setup().get();
    }

    /**
     * The screens' dialogs are expected to be MaterialDialogs; any other latest dialog fails the
     * cast.
     */
    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void wifiMovesTheCameraToAnotherNetwork() {
        CameraSettingsActivity settings = openSettings();
        settings.findViewById(R.id.camera_settings_change_wifi).performClick();
        CameraWifiSettingsActivity wifi = startNext(settings, CameraWifiSettingsActivity.class);
        RecyclerView list = wifi.findViewById(R.id.camera_wifi_rv);
        // The camera's scan gives three networks; rows are read only after all three are in the
        // list.
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        // The current-network line joins the name and its security in parentheses, then the
        // connection state on a second line.
        assertEquals("当前无线网络: HomeWiFi (WPA2_PSK(AES))\n已连接",
                ((TextView) wifi.findViewById(R.id.camera_wifi_cur_tv)).getText().toString());

        // the network the camera is on needs no setting
        row(list, 0).performClick();
        // Both calls return the same dialog, since nothing else is shown between them.
        latestDialog().getInputEditText().setText("home-pass");
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> "无线网络没有更改, 不需要设置".equals(ShadowToast.getTextOfLatestToast()));

        // the last network of the list, not the one the camera is on
        row(list, 2).performClick();
        MaterialDialog dialog = latestDialog();
        dialog.getInputEditText().setText("guest-pass");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> "无线网络设置成功, 摄像机正在重启".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passwordIsChangedOnTheCamera() {
        CameraSettingsActivity settings = openSettings();
        // The password is saved under the camera id in default preferences, so the test can later
        // see it cleared to an empty string.
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putString(ID, PWD).commit();
        settings.findViewById(R.id.camera_settings_change_pwd).performClick();
        CameraPwdSettingsActivity pwd = startNext(settings, CameraPwdSettingsActivity.class);
        // The screen shows a progress dialog while it loads; input is typed only after it closes.
        idleUntil(() -> !pwd.getProgressDialog().isShowing());

        EditText input = pwd.findViewById(R.id.camera_pwd_et);
        // Five characters, one short of the six-character minimum the toast names.
        input.setText("12345");
        pwd.findViewById(R.id.camera_pwd_btn).performClick();
        idleUntil(() -> "密码长度不能少于6位".equals(ShadowToast.getTextOfLatestToast()));

        // Ten characters, so the length check passes and the change is sent.
        input.setText("new-pass-1");
        pwd.findViewById(R.id.camera_pwd_btn).performClick();
        idleUntil(() -> "修改成功, 摄像头正在重启".equals(ShadowToast.getTextOfLatestToast()));
        // the saved password is forgotten, so the next connection asks for the new one
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(pwd).getString(ID, null));
    }

    @Test
    public void firmwareIsCheckedAndUpgraded() throws Exception {
        // the firmware server the screen names is answered here, on 127.0.0.1
        AtomicReference<String> asked = new AtomicReference<>();
        // Port 0 lets the system pick a free port, read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.set(exchange.getRequestURI().getPath());
            byte[] body = "{\"name\":\"48.1.2.40\",\"download_file\":\"/fw/48.1.2.40.zip\",\"download_server\":\"127.0.0.1\"}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        HttpRequestFactory.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl local = chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build();
            return chain.proceed(chain.request().newBuilder().url(local).build());
        }).build());
        try {
            CameraSettingsActivity settings = openSettings();
            settings.findViewById(R.id.camera_settings_update).performClick();
            CameraFirmwareUpdateActivity update = startNext(settings, CameraFirmwareUpdateActivity.class);
            Button button = update.findViewById(R.id.camera_firmware_update_btn);
            TextView latest = update.findViewById(R.id.camera_firmware_update_last_version_tv);
            idleUntil(() -> "最新版本: 48.1.2.40".contentEquals(latest.getText()));
            assertEquals("当前版本: 48.1.2.33",
                    ((TextView) update.findViewById(R.id.camera_firmware_update_cur_version_tv)).getText().toString());
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals("升级", button.getText().toString());
            assertEquals("/firmware/48.1.2.33/" + java.util.Locale.getDefault().getCountry(), asked.get());

            // backing out of the confirmation lets the upgrade be asked again
            button.performClick();
            // Cancelling the confirmation must enable the button again, which the next wait checks
            // before the second click.
            latestDialog().cancel();
            idleUntil(() -> button.isEnabled());
            button.performClick();
            latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
            idleUntil(() -> "正在更新系统固件，稍后摄像机会重新启动".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stops at once without waiting for open exchanges; in finally, so the port is freed
            // even when an assertion fails.
            server.stop(0);
        }
    }

    /** Adds a plan in the plan screen's editor: 08:30 - 18:00 on Monday and Wednesday. */
    private static void addPlan(Activity screen, Toolbar toolbar) {
        // Item 0 of the toolbar menu opens the plan editor.
        screen.onOptionsItemSelected(toolbar.getMenu().getItem(0));
        pickTime(screen, R.id.timing_setting_start_et, 8, 30);
        pickTime(screen, R.id.timing_setting_end_et, 18, 0);
        ((CheckBox) screen.findViewById(R.id.timing_setting_week_1)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.timing_setting_week_3)).setChecked(true);
        // Saving sends the plan; the list shows it only after the screen reads the plans back.
        screen.findViewById(R.id.timing_setting_save).performClick();
    }

    /**
     * Clicks the time field and expects a TimePickerDialog as the latest dialog.
     */
    private static void pickTime(Activity screen, int viewId, int hour, int minute) {
        screen.findViewById(viewId).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime only moves the picker; the positive button passes the time on to the screen's
        // listener.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Reads the first row as time range and weekdays joined by a space, e.g. "08:30 - 18:00 星期 一
     * 三" for the plan addPlan makes.
     */
    private static String planRow(RecyclerView list) {
        android.view.View row = row(list, 0);
        return ((TextView) row.findViewById(R.id.camera_item_rv_alarm_plan_time_tv)).getText() + " "
                + ((TextView) row.findViewById(R.id.camera_item_rv_alarm_plan_weekdays_tv)).getText();
    }

    @Test
    public void recordPlanIsAddedToTheSdCard() {
        CameraSettingsActivity settings = openSettings();
        settings.findViewById(R.id.camera_settings_sd_card).performClick();
        CameraSdCardActivity sdCard = startNext(settings, CameraSdCardActivity.class);
        sdCard.findViewById(R.id.camera_sd_card_record_plan_btn).performClick();
        CameraSdCardPlanActivity plan = startNext(sdCard, CameraSdCardPlanActivity.class);
        RecyclerView list = plan.findViewById(R.id.camera_record_plan_rv);

        addPlan(plan, plan.findViewById(R.id.camera_record_plan_toolbar));
        // the screen reads the plans back from the camera a second after sending them
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        // Monday and Wednesday, the boxes week_1 and week_3, are shown as 一 and 三.
        assertEquals("08:30 - 18:00 星期 一 三", planRow(list));
    }

    @Test
    public void alarmIsSwitchedOnWithItsPlan() {
        NativeCaller.putCamera(ID, PWD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraAlarmSettingsActivity.class)
                .putExtra("cameraId", ID).putExtra("cameraPwd", PWD);
        CameraAlarmSettingsActivity alarm = Robolectric.buildActivity(CameraAlarmSettingsActivity.class, intent).setup().get();
        Switch alarmSwitch = alarm.findViewById(R.id.camera_alarm_fun_switch);
        TextView service = alarm.findViewById(R.id.camera_alarm_fun_mail_service_value_tv);
        // The mail-service value appears once the camera's settings are read, so the switch state
        // checked below is the camera's.
        idleUntil(() -> "自定义".contentEquals(service.getText()));
        assertEquals(false, alarmSwitch.isChecked());

        // One click both switches the alarm on and sets the mail service, as the assertion below
        // the toast shows.
        alarmSwitch.performClick();
        idleUntil(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // switching the alarm on also gives the camera the app's default mail service
        assertEquals("默认", service.getText().toString());

        alarm.findViewById(R.id.camera_alarm_fun_plan_title_tv).performClick();
        CameraAlarmPlanSettingsActivity plan = startNext(alarm, CameraAlarmPlanSettingsActivity.class);
        RecyclerView list = plan.findViewById(R.id.camera_alarm_plan_rv);
        addPlan(plan, plan.findViewById(R.id.camera_alarm_plan_toolbar));
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("08:30 - 18:00 星期 一 三", planRow(list));

        // the camera keeps the alarm on: a new screen shows it so
        CameraAlarmSettingsActivity again = Robolectric.buildActivity(CameraAlarmSettingsActivity.class, intent).setup().get();
        // A new screen reads its state from the camera, so a checked switch here shows the camera
        // kept the alarm on.
        Switch againSwitch = again.findViewById(R.id.camera_alarm_fun_switch);
        idleUntil(againSwitch::isChecked);
    }
}
