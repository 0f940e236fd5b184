/*
 * Settings menu for one camera. Each row opens another camera screen for the same id, except
 * restart, which asks for confirmation before rebooting the device. setupView reads the id that
 * start passed in and points every row at this activity's onClick, which dispatches on the clicked
 * view's id.
 */
package com.alnonix.lmiotcamerasdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.lmiotcamerasdk.R;

import vstc2.nativecaller.NativeCaller;

public class CameraSettingsActivity extends CameraBaseActivity implements View.OnClickListener {

    private String cameraId;

    /**
     * Confirming calls NativeCaller.PPPPRebootDevice and shows a toast. The cancel label is set
     * here without any callback of its own.
     */
    private void showRebootDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(CameraSettingsActivity.this);
        builder.e("是否重启摄像头");
        builder.d("确定");
        builder.c(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                NativeCaller.PPPPRebootDevice(cameraId);
                showToast("摄像头正在重启");
            }
        });
        builder.b("取消");
        builder.c();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.camera_activity_settings;
    }

    /**
     * Routes by view id, and an unlisted id does nothing. The remote record row passes 2, the same
     * value the SD card screen uses.
     */
    @Override
    public void onClick(View v) {
        int index = v.getId();
        if (index == R.id.camera_settings_change_pwd) {
            CameraPwdSettingsActivity.start(this, cameraId);
        } else if (index == R.id.camera_settings_change_wifi) {
            CameraWifiSettingsActivity.start(this, cameraId);
        } else if (index == R.id.camera_settings_sd_card) {
            CameraSdCardActivity.start(this, cameraId);
        } else if (index == R.id.camera_settings_remote_record) {
            CameraRecordActivity.start(this, cameraId, 2);
        } else if (index == R.id.camera_settings_restart) {
            showRebootDialog();
        } else if (index == R.id.camera_settings_update) {
            CameraFirmwareUpdateActivity.start(this, cameraId);
        }
    }

    /**
     * Stores the camera id under "cameraId", the key that setupView reads.
     */
    public static void start(@NonNull Context context, @NonNull String cameraId) {
        Intent intent = new Intent(context, CameraSettingsActivity.class);
        intent.putExtra("cameraId", cameraId);
        context.startActivity(intent);
    }

    @Override
    protected void setupView(Bundle savedInstanceState) {
        cameraId = getIntent().getStringExtra("cameraId");

        Toolbar toolbar = (Toolbar) findView(R.id.camera_settings_toolbar);
        setSupportActionBar(toolbar);

        setupActionBar();

        // All six rows share this activity as their listener, so a new row needs both a
        // registration here and a branch in onClick.
        findView(R.id.camera_settings_change_pwd).setOnClickListener(this);
        findView(R.id.camera_settings_change_wifi).setOnClickListener(this);
        findView(R.id.camera_settings_sd_card).setOnClickListener(this);
        findView(R.id.camera_settings_remote_record).setOnClickListener(this);
        findView(R.id.camera_settings_update).setOnClickListener(this);
        findView(R.id.camera_settings_restart).setOnClickListener(this);
    }

}
