/*
 * Shows a camera's current firmware version, looks up the latest one from a remote endpoint and
 * lets the user start an upgrade. initViews asks the native layer for system parameters and
 * registers this activity as the firmware listener, which onDestroy clears. When onFirmwareInfo
 * reports the matching camera, it stores the version and calls checkLatestVersion, whose response
 * fills the download fields and sets the button state. The button opens a confirmation dialog, and
 * only its positive action passes those fields to the native upgrade.
 */
package com.taltatro.camerasdk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import network.http.request.HttpRequestFactory;
import network.http.request.callback.ResponseCallback;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.camerasdk.R;
import com.lzy.okgo.model.Response;
import com.taltatro.camerasdk.BridgeService;
import com.taltatro.camerasdk.CameraSdk;
import com.taltatro.camerasdk.util.CameraLogger;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vstc2.nativecaller.NativeCaller;

/**
 * 固件更新
 */

public class CameraFirmwareUpdateActivity extends CameraBaseActivity implements BridgeService.FirmwareListener {

	private TextView curVersionTv;
	private TextView lastVersionTv;
	private Button updateBtn;

	private String cameraId;
	/**
	 * Sent as part of the lookup URL; holds "noinfo" until onFirmwareInfo stores the version the
	 * camera reports.
	 */
	private String curVersion = "noinfo";
	/**
	 * All three are set together, and only by a checkLatestVersion response whose three values are
	 * non-empty; the button click refuses to go on while server or file is still null.
	 */
	private String latestVersionName, downloadServer, downloadFile;

	@Override
	protected int getLayoutId() {
		return R.layout.camera_activity_firmware_update;
	}

	/**
	 * 确认后开始固件更新操作
	 */
	private void showUpdateDialog() {
		// The click handler has already disabled the button. Only the positive action leaves it
		// disabled; choosing cancel or dismissing the dialog turns it back on so the user can try
		// again.
		new MaterialDialog.Builder(this)
				.title("注意")
				.content("是否更新?")
				.positiveText("确定")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						NativeCaller.UpgradeFirmware(cameraId, downloadServer, downloadFile, 0);
						showToast("正在更新系统固件，稍后摄像机会重新启动");
					}
				})
				.negativeText("取消")
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						updateBtn.setEnabled(true);
					}
				})
				.cancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						updateBtn.setEnabled(true);
					}
				})
				.build()
				.show();
	}

	/**
	 * 获取最新固件更新信息
	 */
	public void checkLatestVersion() {
		String country = Locale.getDefault().getCountry();
		// The URL is built from curVersion and the default locale's country code, so a call made
		// before onFirmwareInfo sends "noinfo" as the version.
		HttpRequestFactory.get("http://api4.eye4.cn:808/firmware/" + curVersion + "/" + country).tag(this).execute(new ResponseCallback() {
			@Override
			public void onError(Response<String> response) {
				showToast("获取最新版本失败");
				CameraLogger.e("getLastVersion-onError");
			}

			@Override
			public void onSuccess(Response<String> response) {
				if (response != null && response.isSuccessful()) {
					String data = response.body();
					if (TextUtils.isEmpty(data)) {
						showToast("获取最新版本失败");
						return;
					}

					try {
						JSONObject json = new JSONObject(data);
						String version = json.optString("name");
						String file = json.optString("download_file");
						String server = json.optString("download_server");

						// A missing field counts as a failed lookup and leaves the previous
						// download fields as they were.
						if (TextUtils.isEmpty(version) || TextUtils.isEmpty(file) || TextUtils.isEmpty(server)) {
							showToast("获取最新版本失败");
							return;
						}

						latestVersionName = version;
						downloadFile = file;
						downloadServer = server;
						lastVersionTv.setText(String.format("最新版本: %s", latestVersionName));
						// Plain string equality: current 1.2.3 against latest 1.2.4 shows an
						// enabled upgrade button, and equal strings show a disabled one. Versions
						// are not ordered, so any differing latest name offers an upgrade.
						if (!TextUtils.equals(latestVersionName, curVersion)) {
							updateBtn.setVisibility(View.VISIBLE);
							updateBtn.setText("升级");
							updateBtn.setEnabled(true);
						} else {
							updateBtn.setVisibility(View.VISIBLE);
							updateBtn.setText("无需升级");
							updateBtn.setEnabled(false);
						}
					} catch (JSONException e) {
						showToast("获取最新版本失败");
						CameraLogger.e(e, "getLastVersion");
					}
				} else {
					showToast("获取最新版本失败");
				}
			}
		});
	}

	/**
	 * 开始
	 *
	 * @param context  上下文
	 * @param cameraId 摄像机
	 */
	public static void start(@NonNull Context context, @NonNull String cameraId) {
		Intent intent = new Intent(context, CameraFirmwareUpdateActivity.class);
		intent.putExtra("cameraId", cameraId);
		context.startActivity(intent);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		Intent intent = getIntent();
		cameraId = intent.getStringExtra("cameraId");
		Toolbar toolbar = findView(R.id.camera_firmware_update_toolbar);
		setSupportActionBar(toolbar);
		setupActionBar();

		curVersionTv = findView(R.id.camera_firmware_update_cur_version_tv);
		lastVersionTv = findView(R.id.camera_firmware_update_last_version_tv);
		updateBtn = findView(R.id.camera_firmware_update_btn);
		updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks a tap made before checkLatestVersion has filled the download fields.
				if (TextUtils.isEmpty(downloadServer) || TextUtils.isEmpty(downloadFile)) {
					showToast("信息不完整，无法升级");
					return;
				}
				showUpdateDialog();
				// Disabled at once so repeated taps cannot stack dialogs; the dialog's negative
				// and cancel handlers turn it back on.
				updateBtn.setEnabled(false);
			}
		});
		// The camera's firmware details come back through onFirmwareInfo once the listener on the
		// next line is registered.
		NativeCaller.PPPPGetSystemParams(cameraId, 13);
		BridgeService.setFirmware(this);
	}

	@Override
	protected void onDestroy() {
		BridgeService.setFirmware(null);
		super.onDestroy();
	}

	@Override
	public void onFirmwareInfo(String uid, final String version, String ports, String address) {
		// Only callbacks for this activity's camera are handled, with ids compared
		// case-insensitively; the UI update is then posted to the main thread.
		if (TextUtils.equals(uid.toLowerCase(), cameraId.toLowerCase())) {
			CameraSdk.getInstance().getAppExecutors().mainThread().execute(new Runnable() {
				@Override
				public void run() {
					curVersion = version;
					curVersionTv.setText(String.format("当前版本: %s", curVersion));
					checkLatestVersion();
				}
			});
		}
	}
}
