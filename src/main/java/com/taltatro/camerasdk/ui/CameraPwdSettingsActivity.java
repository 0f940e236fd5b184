/*
 * Changes the camera's login password. Once the window is up, initViews shows a waiting dialog and
 * fetchSystemParams registers a user-setting listener and asks the native layer for the current
 * user parameters. The listener stores them, sets paramsLoaded and dismisses the dialog.
 * savePassword then sends them back with the new password, and the result callback either reports
 * failure or reboots the camera and clears the stored password.
 */
package com.taltatro.camerasdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnonix.camerasdk.R;
import com.taltatro.camerasdk.BridgeService;
import com.taltatro.camerasdk.CameraSdk;

import vstc2.nativecaller.NativeCaller;

/**
 * 摄像机密码
 */

public class CameraPwdSettingsActivity extends CameraBaseActivity {

	private EditText pwdEt;
	/**
	 * Filled by onUserParams from the second user pair and the third user name; savePassword sends
	 * these back as received, and adminUser holds "admin" only until the camera's reply replaces
	 * it.
	 */
	private String systemParam1 = "", systemParam2 = "", adminUser = "admin", systemParam4;

	private boolean paramsLoaded = false; // 系统参数是否加载完成
    private String cameraId;

	/**
	 * 保存修改的密码
	 */
	private void savePassword() {
		// Does nothing until onUserParams has run, so the request never goes out with the empty
		// defaults in place of the camera's values.
		if (!paramsLoaded) {
			return;
		}

		String pwd = pwdEt.getText().toString().trim();
		// Input is trimmed first; an empty field is ignored without a message, while 1 to 5
		// characters bring a warning.
		if (TextUtils.isEmpty(pwd)) {
			return;
		}

		if (pwd.length() < 6) {
			showToast("密码长度不能少于6位");
			return;
		}

		showWaitingDialog();
		// Sends the first user pair as empty strings, the second pair as read from the camera, and
		// the new password for the third user; the waiting dialog stays until onSettingResult.
		NativeCaller.PPPPUserSetting(cameraId, "", "", systemParam1, systemParam2, adminUser, pwd);
	}

	/**
	 * 获取系统参数
	 */
	private void fetchSystemParams() {
		BridgeService.setUserInterface(new BridgeService.UserSettingListener() {
			@Override
			public void onUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {
				systemParam1 = user2;
				systemParam2 = pwd2;
				adminUser = user3;
				systemParam4 = pwd3;
				paramsLoaded = true;

				CameraSdk.getInstance().getAppExecutors().mainThread().execute(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
					}
				});
			}

			@Override
			public void onSettingResult(String uid, int type, int resultCode) {
				CameraSdk.getInstance().getAppExecutors().mainThread().execute(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
					}
				});

				// Only codes 0 and 1 are handled; any other code just dismisses the dialog.
				switch (resultCode) {
					case 0:
						CameraSdk.getInstance().getAppExecutors().mainThread().execute(new Runnable() {
							@Override
							public void run() {
								showToast("修改失败, 请重试");
							}
						});
						break;
					case 1:
						// On success the camera is rebooted and the value stored under the camera
						// id in the default shared preferences is blanked.
						CameraSdk.getInstance().getAppExecutors().mainThread().execute(new Runnable() {
							@Override
							public void run() {
								// 重启摄像机
								NativeCaller.PPPPRebootDevice(cameraId);

								// 删除保存的密码
								PreferenceManager.getDefaultSharedPreferences(CameraPwdSettingsActivity.this).edit().putString(cameraId, "").apply();
								showToast("修改成功, 摄像头正在重启");
							}
						});
						break;
				}
			}

			@Override
			public void onSettingTimeout(String uid, int msgId, int timeOut) {

			}
		});
		// The listener is registered just above, before this request, so the reply has somewhere
		// to go.
		NativeCaller.PPPPGetSystemParams(cameraId, 4);
	}

	@Override
	protected void onDestroy() {
		BridgeService.setUserInterface(null);
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.camera_activity_pwd;
	}

	/**
	 * 开始
	 *
	 * @param context  上下文
	 * @param cameraId 摄像机
	 */
	public static void start(@NonNull Context context, @NonNull String cameraId) {
		Intent intent = new Intent(context, CameraPwdSettingsActivity.class);
		intent.putExtra("cameraId", cameraId);
		context.startActivity(intent);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        cameraId = intent.getStringExtra("cameraId");
        Toolbar toolbar = findView(R.id.camera_pwd_toolbar);
		setSupportActionBar(toolbar);
		setupActionBar();
		((TextView) findView(R.id.camera_pwd_cur_camera_tv)).setText(String.format("当前摄像头: %s", cameraId));

		pwdEt = findView(R.id.camera_pwd_et);
		findView(R.id.camera_pwd_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePassword();
			}
		});

        // 等activity显示完成再发请求
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				showWaitingDialog();
				fetchSystemParams();
			}
		});

    }
}
