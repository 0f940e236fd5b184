/*
 * Runs the normal device pairing screen. It asks the host to start adding devices for the types
 * passed in the intent. It then listens for the host's add reports and shows the newest added
 * device in a detail panel, where the device can be renamed, assigned to an area, switch-tested or
 * dismissed. addedDevices works as a stack of reported devices shown from the end, and
 * secondaryAreas is loaded once from the database to feed the area picker. A QR scan button offers
 * a second path, publishing a device add built from the scanned text. Leaving the screen stops
 * adding and drops the API callbacks.
 */
package com.alnonix.lmiotappv4.ui.activity.device.add;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.florent37.inlineactivityresult.Result;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.AreaApi;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaAllObject;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd2HostRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAddByQrPublish;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.device.DeviceAddTypes;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceState2;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.DateUtils;
import com.alnonix.lmiotappv4.util.QrUtils;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.alnonix.lmiotappv4.view.DrawableTextView;
import com.alnonix.lmiotappv4.view.RippleBackground;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class DeviceAddNormalActivity extends BaseActivity implements View.OnClickListener {

	private DeviceBaseApi deviceApi;
	private TextView countText;
	private RippleBackground rippleBackground;
	private FrameLayout addedLayout;
	/**
	 * Devices reported by the host, in arrival order. The panel always shows the last one and the
	 * complete button pops it, so the list behaves as a stack.
	 */
	private List<DeviceAdd2HostRecv.AddDevice> addedDevices = new ArrayList<>();
	/**
	 * Created on each area selection and kept only so onDestroy can remove its callbacks; it stays
	 * null if no area was ever chosen.
	 */
	private AreaApi areaApi;
	/**
	 * Stays null until the database query in subscribeDeviceStates delivers; chooseArea treats
	 * null the same as an empty list.
	 */
	private List<DeviceState2> secondaryAreas;
	/**
	 * Set once the start requests are sent and cleared on stop; onResume uses it to decide whether
	 * the ripple should run.
	 */
	private boolean addingDevices = false;

	/**
	 * Starts the screen with device types only; without redirectType the success toast uses the
	 * generic string.
	 */
	public static void start(@NonNull Context context, @NonNull ArrayList<DeviceAddTypes> types) {
		Intent intent = new Intent(context, DeviceAddNormalActivity.class);
		intent.putExtra("deviceTypes", types);
		context.startActivity(intent);
	}

	/**
	 * A redirectType of "JDLock" switches the success toast to the lock-specific message; other
	 * values behave like the shorter overload.
	 */
	public static void start(@NonNull Context context, @NonNull String redirectType, @NonNull ArrayList<DeviceAddTypes> types) {
		Intent intent = new Intent(context, DeviceAddNormalActivity.class);
		intent.putExtra("redirectType", redirectType);
		intent.putExtra("deviceTypes", types);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_device_add_normal;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
		Toolbar toolbar = findView(R.id.activity_add_devices_normal_toolbar);
		setSupportActionBar(toolbar);
		enableHomeAsUp();
		countText = findView(R.id.activity_add_devices_normal_count_tv);
		rippleBackground = findView(R.id.activity_add_devices_normal_rb);
		addedLayout = findView(R.id.activity_add_devices_normal_added_layout);
		//扫码添加按钮
		DrawableTextView scanQrButton = findView(R.id.activity_add_devices_normal_qr_iv);
		scanQrButton.setOnClickListener(this);
		//初始化
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				subscribeDeviceAdd();
				rippleBackground.startRippleAnimation();
				startAddDevice();
				subscribeDeviceStates();
			}
		});
	}

	@SuppressLint("CheckResult")
	private void subscribeDeviceStates() {
		// Reads all secondary areas for the current host from the local database and binds
		// delivery to the activity lifecycle. Errors are only logged, which leaves secondaryAreas
		// null.
		Observable.create(new ObservableOnSubscribe<List<DeviceState2>>() {
			@Override
			public void subscribe(ObservableEmitter<List<DeviceState2>> emitter) {
				emitter.onNext(AppDatabase.getInstance().areaDao().getAllSecondaryAreas(getHostId()));
				emitter.onComplete();
			}
		})
				.compose(bindToLifecycle())
				.compose(RxUtils.ioToMain())
				.subscribe(new Consumer<List<DeviceState2>>() {
					@Override
					public void accept(List<DeviceState2> list) {
						secondaryAreas = list;
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) {
						Logger.e(throwable, "getDataFromDb-getAllSecondaryArea");
					}
				});
	}

	private void startAddDevice() {
		Intent intent = getIntent();
		final ArrayList<DeviceAddTypes> deviceAddTypes = intent.getParcelableArrayListExtra("deviceTypes");
		final String redirectType = intent.getStringExtra("redirectType");
		// One callback is shared by every start request, so each reply shows its own toast. A
		// reply counts as started only when its status is exactly "SUCCESS".
		ErrorToastCallback<DeviceAdd.Recv> callback = new ErrorToastCallback<DeviceAdd.Recv>() {
			@Override
			public void onSuccess(DeviceAdd.Recv data, int errCode, String errMsg) {
				if (data != null && TextUtils.equals(data.getStatus(), "SUCCESS")) {
					if (TextUtils.equals(redirectType, "JDLock")) {
						showToast("蓝牙初始化门锁成功，网关开始添加设备");
					} else {
						showToast(R.string.device_add_start);
					}
				} else {
					showToast(R.string.devices_add_start_failure);
				}
			}

			@Override
			public void onFailure(int code, String message) {
				super.onFailure(code, message);
			}
		};
		// Each requested type sends its own start request. An empty deviceType falls back to the
		// untyped request; otherwise type and zoneId are passed. For example, two types where one
		// has an empty deviceType give one untyped and one typed request. A null or empty list
		// sends a single untyped request.
		if (deviceAddTypes != null && !deviceAddTypes.isEmpty()) {
			for (DeviceAddTypes type : deviceAddTypes) {
				if (TextUtils.isEmpty(type.deviceType)) {
					deviceApi.startAddDevice(callback);
				} else {
					deviceApi.startAddDevice(type.deviceType, type.zoneId, callback);
				}
			}
		} else {
			deviceApi.startAddDevice(callback);
		}
		// Set right after sending rather than on reply, so it is true even if the host rejects the
		// start.
		addingDevices = true;
	}

	private void stopAddDevice() {
		// No callback is passed, so the host's reply to the stop is not handled here.
		deviceApi.stopAddDevice(null);
		addingDevices = false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.activity_add_devices_normal_qr_iv) {
			scanQr();
		}
	}

	private void scanQr() {
		QrUtils.startQrScan(this, new com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener() {
			// A failed or cancelled scan is ignored without any message.
			@Override
			public void onFailed(Result result) {

			}

			@Override
			public void onSuccess(Result result) {
				Intent data = result.getData();
				// A successful return without a data intent is still reported as a failed scan.
				if (data == null) {
					showToast(getString(R.string.device_add_qr_failure));
				} else {
					QrUtils.QrResult qrResult = QrUtils.parseQrContent(data.getStringExtra("EXTRA_ADD_QR_RESULT"));
					if (qrResult == null) {
						showToast(getString(R.string.device_add_qr_failure));
						return;
					}
					// The parsed type picks the branch. Type 3 only shows the content as an NB
					// lock toast, 2 adds the device through addDeviceByQr, 1 reports that the code
					// is not a device, and anything else is unsupported.
					if (qrResult.type == 3) {
						showToast("NB 门锁: " + qrResult.content);
					} else if (qrResult.type == 2) {
						addDeviceByQr(qrResult.content);
					} else if (qrResult.type == 1) {
						showToast(R.string.device_add_qr_failure_not_device);
					} else {
						showToast(R.string.device_add_qr_failure_un_support);
					}
				}
			}
		});
	}

	private void addDeviceByQr(String result) {
		// A null publish means the scanned text could not be turned into an add request for this
		// user and host.
		DeviceAddByQrPublish publish = QrUtils.parseDeviceAddQr(getUserIdHash(), getHostId(), result);
		if (publish == null) {
			showToast(R.string.device_add_qr_failure_un_support);
		} else {
			// The wait dialog is dismissed in both callback branches; on failure the parent
			// callback still shows its error toast.
			showWaitDialog();
			deviceApi.addDevicesByQr(publish, new ErrorToastCallback<String>() {
				@Override
				public void onSuccess(String data, int errCode, String errMsg) {
					dismissLoading();
					showToast(R.string.add_success);
				}

				@Override
				public void onFailure(int code, String message) {
					dismissLoading();
					super.onFailure(code, message);
				}
			});
		}
	}

	@SuppressLint("CheckResult")
	private void subscribeDeviceAdd() {
		new HostReportMsgApi().onDeviceAdd2Host()
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribe(new Consumer<DeviceAdd2HostRecv>() {
					@Override
					public void accept(DeviceAdd2HostRecv data) {
						// Reports with no devices, or with an op code other than "w", are dropped
						// before the list is touched.
						if (data.getConfig() == null || data.getConfig().isEmpty()) {
							return;
						}
						if (!TextUtils.equals(data.getOpCode(), "w")) {
							return;
						}
						// Devices the list already contains are skipped, so a repeated report does
						// not push the same device twice. The panel is redrawn even when nothing
						// new was added.
						for (DeviceAdd2HostRecv.AddDevice device : data.getConfig()) {
							if (addedDevices.contains(device)) {
								continue;
							}
							addedDevices.add(device);
						}
						showAddedDevices();
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) {
						Logger.e(throwable, "registerDeviceAddEvent");
					}
				});
	}

	/**
	 * Rebuilds the panel for the last device in addedDevices, so the list must be non-empty here.
	 * Both callers only reach this with at least one device present.
	 */
	@SuppressLint("InflateParams")
	private void showAddedDevices() {
		rippleBackground.stopRippleAnimation();
		int count = addedDevices.size();//最后添加的max size = 最新添加设备的位置
		countText.setText(getString(R.string.device_add_count, count));
		addedLayout.setVisibility(View.VISIBLE);
		// The old detail view is removed so addedLayout holds at most one panel.
		if (addedLayout.getChildCount() > 0) {
			addedLayout.removeAllViews();
		}
		ConstraintLayout addedRoot = (ConstraintLayout) getLayoutInflater().inflate(R.layout.layout_device_add_detail, null);
		addedLayout.addView(addedRoot);
		TextView title = addedRoot.findViewById(R.id.layout_device_add_detail_title_tv);
		ImageView icon = addedRoot.findViewById(R.id.layout_device_add_detail_icon_iv);
		final TextView name = addedRoot.findViewById(R.id.layout_device_add_detail_name_tv);
		final TextView area = addedRoot.findViewById(R.id.layout_device_add_detail_area_tv);
		final AppCompatButton switchButton = addedRoot.findViewById(R.id.layout_device_add_detail_test_btn);
		switchButton.setVisibility(View.GONE);
		final DeviceAdd2HostRecv.AddDevice device = addedDevices.get(count - 1);
		final String deviceName = device.getName();
		final String deviceArea = device.getAreaName();
		// Type and zone code are concatenated into one key, so type T with zone Z gives "TZ". The
		// key is used both for the icon lookup and for the switch check.
		final String typeZoneId = device.getType() + device.getZoneCode();
		title.setText(getString(R.string.device_add_success, deviceName));
		icon.setImageResource(ResourceIconUtils.getDeviceIcon(typeZoneId, "7"));
		name.setText(deviceName);
		// Without an area name, the area text keeps its layout default.
		if (!TextUtils.isEmpty(deviceArea)) {
			area.setText(deviceArea);
		}
		if (DeviceTypeUtils.getInstant().isSwitch(typeZoneId)) {
			switchButton.setVisibility(View.VISIBLE);
			// The tag holds the next command. It starts true, so the first tap sends "on", then it
			// flips, so taps alternate on, off, on. It flips whether or not the control succeeds.
			switchButton.setTag(true);
			switchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean tag = (boolean) switchButton.getTag();
					String method = tag ? "on" : "off";
					deviceApi.controlDevice(device.getId(), device.getType(), method, new ErrorToastCallback<>());
					switchButton.setTag(!tag);
				}
			});
		}
		name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				renameDevice(device, name);
			}
		});
		area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseArea(device, area);
			}
		});
		View complete = addedRoot.findViewById(R.id.layout_device_add_detail_complete_btn);
		complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Completing pops the shown device. The panel then shows the previous report, or
				// the screen closes when none remain.
				if (addedDevices.size() > 0) {
					addedDevices.remove(addedDevices.size() - 1);
				}
				if (addedDevices.size() > 0) {
					showAddedDevices();
				} else {
					onBackPressed();
				}
			}
		});
	}

	/**
	 * Dialog rows are built from each area's value in list order, so the chosen index maps
	 * straight back into secondaryAreas.
	 */
	private void chooseArea(final DeviceAdd2HostRecv.AddDevice device, final TextView areaText) {
		if (secondaryAreas == null || secondaryAreas.isEmpty()) {
			showToast(R.string.device_area_null);
			return;
		}
		List<String> areas = new ArrayList<>();
		for (DeviceState2 area : secondaryAreas) {
			areas.add(area.getValue());
		}
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.title(R.string.device_area_setting);
		builder.items(areas);
		builder.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
			@Override
			public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
				// The area's name field is sent as the area id, while its value is the display
				// name written to the text view and the database.
				final DeviceState2 area = secondaryAreas.get(which);
				AreaAllObject.Recv.Objects.Object areaObject = new AreaAllObject.Recv.Objects.Object();
				final String areaId = area.getName();
				areaObject.setAreaId(areaId);
				areaObject.setId(device.getId());
				areaObject.setName(device.getName());
				areaObject.setCreateDate(DateUtils.getDateTime());
				areaObject.setStatus("0");
				areaObject.setRemark("");
				// A new AreaApi on each selection replaces the field, so onDestroy only removes
				// callbacks from the last one.
				areaApi = new AreaApi(getMqttServer(), getUserIdHash(), getHostId());
				areaApi.importObjectToArea(areaId, area.getType(), "device", areaObject, new ErrorToastCallback<String>() {
					@Override
					public void onSuccess(String data, int errCode, String errMsg) {
						String areaName = area.getValue();
						areaText.setText(areaName);
						device.setAreaName(areaName);
						// The view and the in-memory device are updated first; the database write
						// of area id and name is queued in the background.
						RxUtils.runInBackground(DeviceAddNormalActivity.this, new Action() {
							@Override
							public void run() {
								AppDatabase.getInstance().deviceDao().updateDeviceArea(device.getId(), areaId, areaName);
							}
						});
					}
				});
				return true;
			}
		});
		builder.negativeText(R.string.cancel);
		builder.build().show();
	}

	private void renameDevice(final DeviceAdd2HostRecv.AddDevice device, final TextView textView) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.title(R.string.rename);
		// The input is prefilled with the current name, and the false flag rejects empty input.
		// Text is trimmed before sending, so the saved name can differ from what was typed.
		builder.input(getString(R.string.input_name), device.getName(), false, new MaterialDialog.InputCallback() {
			@Override
			public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
				dialog.dismiss();
				final String name = input.toString().trim();
				deviceApi.settingDeviceName(device.getId(), name, new ErrorToastCallback<String>() {
					@Override
					public void onSuccess(String data, int errCode, String errMsg) {
						showToast(R.string.rename_success);
						textView.setText(name);
						device.setName(name);
						// The database copy changes only after the host accepts the new name.
						RxUtils.runInBackground(DeviceAddNormalActivity.this, new Action() {
							@Override
							public void run() {
								AppDatabase.getInstance().deviceDao().updateDeviceName(getHostId(), device.getId(), name);
							}
						});
					}

					@Override
					public void onFailure(int code, String message) {
						super.onFailure(code, message);
					}
				});
			}
		});
		builder.negativeText(R.string.cancel);
		builder.onNegative(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
				dialog.dismiss();
			}
		});
		builder.build().show();
	}

	@Override
	protected void onDestroy() {
		//onDestroy = 停止添加 + 解绑回调
		stopAddDevice();
		// Callbacks are dropped for both APIs; areaApi is null unless an area was chosen.
		if (deviceApi != null) {
			deviceApi.removeAllCallbacks();
		}
		if (areaApi != null) {
			areaApi.removeAllCallbacks();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// addingDevices is not cleared when a device is shown, so returning to the screen restarts
		// the ripple even while a detail panel is visible.
		if (addingDevices && !rippleBackground.isRippleAnimationRunning()) {
			rippleBackground.startRippleAnimation();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopped on every stop; onResume brings it back only while adding is active.
		rippleBackground.stopRippleAnimation();
	}
}
