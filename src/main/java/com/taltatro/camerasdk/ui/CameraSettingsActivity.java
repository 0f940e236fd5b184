/*
 * Settings hub for one camera. It reads the camera id and password extras written by launch and
 * routes each of six rows to another screen or to a reboot confirmation. Only the SD-card screen
 * receives the password. The restart row sends a reboot through NativeCaller only after the user
 * confirms in a dialog.
 */
package com.taltatro.camerasdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.camerasdk.R;

import vstc2.nativecaller.NativeCaller;

public class CameraSettingsActivity extends CameraBaseActivity implements View.OnClickListener {

    private String cameraId;
    private String cameraPwd;

    /**
     * Stores the id and password under "cameraId" and "cameraPwd", the keys initViews reads back.
     */
    public static void launch(@NonNull Context context, @NonNull String cameraId, @NonNull String cameraPwd) {
        Intent intent = new Intent(context, CameraSettingsActivity.class);
        intent.putExtra("cameraId", cameraId);
        intent.putExtra("cameraPwd", cameraPwd);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.camera_activity_settings;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        cameraId = intent.getStringExtra("cameraId");
        cameraPwd = intent.getStringExtra("cameraPwd");

        Toolbar toolbar = findView(R.id.camera_settings_toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();
        findView(R.id.camera_settings_change_pwd).setOnClickListener(this);
        findView(R.id.camera_settings_change_wifi).setOnClickListener(this);
        findView(R.id.camera_settings_sd_card).setOnClickListener(this);
        findView(R.id.camera_settings_remote_record).setOnClickListener(this);
        findView(R.id.camera_settings_update).setOnClickListener(this);
        findView(R.id.camera_settings_restart).setOnClickListener(this);
    }

    /**
     * The reboot command goes out only from the positive button. The toast appears right after the
     * call is made, without waiting for any reply from the camera.
     */
    private void showRestartDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("是否重启摄像头")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        NativeCaller.PPPPRebootDevice(cameraId);
                        showToast("摄像头正在重启");
                    }
                })
                .negativeText("取消");
        builder.show();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.camera_settings_change_pwd) {
            CameraPwdSettingsActivity.start(this, cameraId);
        } else if (id == R.id.camera_settings_change_wifi) {
            CameraWifiSettingsActivity.start(this, cameraId);
        } else if (id == R.id.camera_settings_sd_card) {
            CameraSdCardActivity.start(this, cameraId, cameraPwd);
        } else if (id == R.id.camera_settings_remote_record) {
            CameraRecordActivity.start(this, cameraId, 2);
        } else if (id == R.id.camera_settings_restart) {
            showRestartDialog();
        } else if (id == R.id.camera_settings_update) {
            CameraFirmwareUpdateActivity.start(this, cameraId);
        }
    }
}
