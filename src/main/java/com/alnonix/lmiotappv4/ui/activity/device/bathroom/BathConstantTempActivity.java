/*
 * Lets the user pick a constant bath temperature on an arc control and keeps it in step with the
 * device. The starting value comes from the launching intent. Dragging the control seekbar mirrors
 * its progress onto the display arc and the label. Releasing the seekbar sends a command with a
 * checksum over the device API. Incoming state reports for the same device overwrite the
 * temperature and move the arc, and pressing back returns the latest value to the caller as the
 * activity result.
 */
package com.alnonix.lmiotappv4.ui.activity.device.bathroom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.CrcUtil;
import com.alnonix.lmiotappv4.view.ArcSeekBar;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.functions.Consumer;

public class BathConstantTempActivity extends BaseActivity {

	private String deviceId;
	private String deviceType;
	/**
	 * Current target temperature in degrees. The launch extra, the seekbar listener and incoming
	 * state reports all write it, and onBackPressed returns it to the caller.
	 */
	private int constantTemp;

	private TextView tempTextView;
	private ArcSeekBar showSeekBar;
	private ArcSeekBar controlSeekBar;

	private DeviceBaseApi deviceApi;
	private HostReportMsgApi hostReportApi;

	/**
	 * The result set in onBackPressed uses the same "constantTemp" key, so a caller launching for
	 * a result reads the value back under this name.
	 */
	public static Intent createIntent(@NonNull Context context, @NonNull String deviceId, @NonNull String deviceType, int constanttemp) {
		Intent i = new Intent(context, BathConstantTempActivity.class);
		i.putExtra("deviceId", deviceId);
		i.putExtra("deviceType", deviceType);
		i.putExtra("constantTemp", constanttemp);
		return i;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_device_bath_constant_temp;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
		hostReportApi = new HostReportMsgApi();

		Intent intent = getIntent();
		deviceId = intent.getStringExtra("deviceId");
		deviceType = intent.getStringExtra("deviceType");
		constantTemp = intent.getIntExtra("constantTemp", 0);

		setSupportActionBar((Toolbar) findView(R.id.activity_device_bath_constant_temp_control_toolbar));
		enableHomeAsUp();

		tempTextView = (TextView) findView(R.id.activity_device_bath_constant_temp_control_temp_tv);
		showSeekBar = (ArcSeekBar) findView(R.id.activity_device_bath_constant_temp_control_asb_show);
		controlSeekBar = (ArcSeekBar) findView(R.id.activity_device_bath_constant_temp_control_asb_control);
		controlSeekBar.setOnSeekArcChangeListener(new ArcSeekBar.OnSeekArcChangeListener() {
			@Override
			public void onProgressChanged(int progress) {
				showSeekBar.setProgress(progress);

				// Maps progress to 25 plus the truncated product with 0.17. For example, progress
				// 50 gives (int)8.5 = 8, so 33 degrees, and progress 100 gives 42.
				constantTemp = (int) (progress * 0.17) + 25;
				tempTextView.setText(getString(R.string.device_bath_constant_temp, String.valueOf(constantTemp)));
			}

			@Override
			public void onSeekStarted() {

			}

			@Override
			public void onSeekFinished() {
				// Reads the progress again and recomputes the temperature, so the command carries
				// the value where the drag stopped.
				final int progress = controlSeekBar.getProgress();
				constantTemp = (int) (progress * 0.17) + 25;

				// Values from 16 to 255 give two lowercase hex digits, so 42 becomes "2a".
				// buildCommand appends this argument unpadded.
				final String hexString = Integer.toHexString(constantTemp);
				String command = buildCommand("0010", "57", hexString);

				deviceApi.controlDevice(deviceId, deviceType,
						command, new ErrorToastCallback<>());
			}
		});

		// Positions the arc from the launch value before any report arrives; reports received
		// after subscribing override it.
		updateArcProgress();
		subscribeDeviceStates();
	}

	@SuppressLint("CheckResult")
	private void subscribeDeviceStates() {
		// Binding to DESTROY ends the subscription when the activity is torn down, so reports stop
		// reaching its views.
		hostReportApi.onDeviceStateChange()
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribe(new Consumer<DeviceStateRecv>() {
							   @Override
							   public void accept(DeviceStateRecv recv) {
								   if (TextUtils.equals(recv.getId(), deviceId)) {
									   String onOrOff = recv.getOnOrOff();

									   if (TextUtils.isEmpty(onOrOff)) {
										   return;
									   }

									   // Shorter payloads are dropped. With 62 characters, the
									   // head left after stripping is at least 46 long, enough for
									   // the substring below.
									   if (onOrOff.length() < 62) {
										   return;
									   }

									   // Strips the first 12 and last 4 characters, so head
									   // positions 30-31 are characters 42-43 of the full payload.
									   // They are read as one hex byte, so "2a" gives 42.
									   String head = onOrOff.substring(12, onOrOff.length() - 4);
									   String constantTempStr = head.substring(30, 32);

									   try {
										   // If parsing fails, the previous temperature stays and
										   // the arc is still refreshed with it.
										   constantTemp = Integer.parseInt(constantTempStr, 16);
									   } catch (NumberFormatException e) {
										   Logger.e(e, "showState");
									   }

									   updateArcProgress();
								   }
							   }
						   },
						new Consumer<Throwable>() {
							@Override
							public void accept(Throwable e) {
								Logger.e(e.toString());
							}
						});
	}


	private void updateArcProgress() {
		// Inverse of the listener mapping. The +1 offsets integer truncation so the temperature
		// survives a round trip: 26 gives 100/17+1 = 6, and 6*0.17 = 1.02 truncates back to 26.
		// Without the +1 the progress would be 5, and 0.85 would read back as 25.
		int progress = (constantTemp - 25) * 100 / 17 + 1;
		controlSeekBar.setProgress(progress);
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		i.putExtra("constantTemp", constantTemp);
		setResult(RESULT_OK, i);

		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (null != deviceApi) {
			deviceApi.removeAllCallbacks();
		}
		super.onDestroy();
	}

	/**
	 * 构造对应的设备指令，末尾附加四位校验码
	 *
	 * @param commandType   类型
	 * @param deviceCode    设备号
	 * @param commandArgHex 指令参数的十六进制字符串
	 * @return 一条完整的指令
	 */
	public String buildCommand(String commandType, String deviceCode, String commandArgHex) {
		// The frame is the device code, the command type, a fixed "01", then the argument. For 42
		// degrees this is "57" + "0010" + "01" + "2a".
		String protocol = deviceCode + commandType + "01" + commandArgHex;
		String crc = CrcUtil.getCrc(protocol);

		// 校验码不足四位时左侧补零
		int len = crc.length();
		// An empty checksum or one already four digits long is left unchanged.
		if (len == 3) {
			crc = "0" + crc;
		} else if (len == 2) {
			crc = "00" + crc;
		} else if (len == 1) {
			crc = "000" + crc;
		}
		return protocol + crc;
	}
}
