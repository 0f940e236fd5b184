/*
 * Shows nine tappable rows and sends a bath light command for the row tapped. initData reads the
 * target device and a mode flag from the intent and builds the rows, tagging each with its
 * position. onClick combines that tag with the flag to build a frame through DeviceStatusCodec and
 * sends it over the device API.
 */
package com.alnonix.lmiotappv4.ui.activity.device.bathroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.DensityUtils;
import com.alnonix.lmiotappv4.util.DeviceStatusCodec;

public class BathLightControlActivity extends BaseActivity implements View.OnClickListener {

	private String deviceId;
	private String deviceType;
	/**
	 * Mode read from the launch intent, defaulting to 1. A value of 2 selects the "0007" type
	 * field in the frame; any other value leaves that field empty.
	 */
	private int flag;

	private LinearLayout layoutContainer;

	private DeviceBaseApi deviceApi;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_device_bath_light_control;
	}

	public static void start(@NonNull Context context, @NonNull String deviceId, @NonNull String deviceType, int flag) {
		Intent i = new Intent(context, BathLightControlActivity.class);
		i.putExtra("deviceId", deviceId);
		i.putExtra("deviceType", deviceType);
		i.putExtra("flag", flag);
		context.startActivity(i);
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		int index = 0;
		// A view without a tag falls back to index 0.
		if (null != tag) {
			index = (int) tag;
		}

		String typeCmd = "";
		switch (flag) {
			case 1:
				typeCmd = "";
				break;
			case 2:
				typeCmd = "0007";
				break;
		}

		String indexCmd = "";
		// Tags 0 to 8 become the two-digit codes "00" to "08"; any other index leaves the code
		// empty.
		switch (index) {
			case 0:
				indexCmd = "00";
				break;
			case 1:
				indexCmd = "01";
				break;
			case 2:
				indexCmd = "02";
				break;
			case 3:
				indexCmd = "03";
				break;
			case 4:
				indexCmd = "04";
				break;
			case 5:
				indexCmd = "05";
				break;
			case 6:
				indexCmd = "06";
				break;
			case 7:
				indexCmd = "07";
				break;
			case 8:
				indexCmd = "08";
				break;
		}

		String cmdString = DeviceStatusCodec.buildFrame("14", typeCmd, "57", indexCmd);
		// No command is sent before initData has created the API.
		if (null != deviceApi) {
			deviceApi.controlDevice(deviceId, deviceType,
					cmdString, new ErrorToastCallback<>());
		}
	}

	@Override
	protected void onDestroy() {
		// The null check covers a destroy that happens before initData has run.
		if (null != deviceApi) {
			deviceApi.removeAllCallbacks();
		}
		super.onDestroy();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());

		Intent intent = getIntent();
		deviceId = intent.getStringExtra("deviceId");
		deviceType = intent.getStringExtra("deviceType");
		flag = intent.getIntExtra("flag", 1);

		setSupportActionBar((Toolbar) findView(R.id.activity_device_bath_light_control_toolbar));
		enableHomeAsUp();

		layoutContainer = (LinearLayout) findView(R.id.activity_device_bath_light_control_layout);
		// Rows are added in order, so tag 0 is the top row and tag 8 is the bottom one.
		addOption("", 0);
		addOption("", 1);
		addOption("", 2);
		addOption("", 3);
		addOption("", 4);
		addOption("", 5);
		addOption("", 6);
		addOption("", 7);
		addOption("", 8);
	}

	/**
	 * Each row is 56dp high with 16dp side padding and is followed by a 1dp divider in the line
	 * color, so the container gains two children per option.
	 */
	private void addOption(String msg, int index) {
		TextView tv = new TextView(this);
		LinearLayout.LayoutParams lp
				= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(56));
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setText(msg);
		tv.setPadding(DensityUtils.dp2px(16), 0, DensityUtils.dp2px(16), 0);
		// The tag is the only link to onClick, which reads it back as the option index.
		tv.setTag(index);
		tv.setOnClickListener(this);
		layoutContainer.addView(tv);

		View lineView = new View(this);
		LinearLayout.LayoutParams llp
				= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(1));
		lineView.setLayoutParams(llp);
		lineView.setBackgroundColor(getResources().getColor(R.color.line));
		layoutContainer.addView(lineView);
	}
}
