/*
 * Builds the device-specific rows in the detail screen's otherLayout, choosing one feature set per
 * device type and wiring each row to device API calls, dialogs or other screens. addFeatureItems
 * is the entry point: it classifies the combined type+model string, calls one add method, and then
 * either adds a signal-strength row itself or returns true so that method adds it from a state
 * reply. Most add methods build rows with getMenuItemText and make the layout visible. Some also
 * start a getDeviceState request whose callback fills in current values, refreshes the device
 * info, stores the RSSI and appends the signal row. The fields hold state shared between a row's
 * click handler and those callbacks, and cancelRequests drops pending JD lock callbacks.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.github.florent37.inlineactivityresult.InlineActivityResult;
import com.github.florent37.inlineactivityresult.Result;
import com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.device.JDLockApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.ui.activity.device.lock.NbLockUserListActivity;
import com.alnonix.lmiotappv4.ui.activity.device.lock.jd.JDLockListActivity;
import com.alnonix.lmiotappv4.ui.activity.device.lock.jd.JDLockPasswordListActivity;
import com.alnonix.lmiotappv4.util.DensityUtils;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.alnonix.lmiotappv4.util.QrUtils;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class DeviceFeatureViews {
    final DeviceDetailActivity activity;
    /**
     * Shown change duration, equal to the device value divided by ten; it is "0" until a state
     * reply or a user entry replaces it, and LightDurationSetCallback reads it to relabel the row.
     */
    String lightChangeDuration = "0";
    /**
     * Direction row for curtains; both the state callback and the toggle's success callback
     * rewrite its text.
     */
    private TextView curtainReverseText;
    /**
     * Last known curtain direction; it stays null until a state reply carries one, and changes
     * only after a toggle succeeds.
     */
    private String curtainDire;
    /**
     * Created only when JD lock rows are added, which is why cancelRequests checks it for null.
     */
    private JDLockApi jdLockApi;
    /**
     * Bound motor id, taken from the state reply or from the bind screen's result; when it is
     * empty, the direction toggle is refused for bind-capable curtains.
     */
    private String curtainBindId;
    /**
     * Theme attribute cached by getMenuItemText, so the selectable background is resolved only
     * once per instance.
     */
    private TypedValue typedValue;

    /**
     * Holds the detail activity; every row goes into its otherLayout and every request uses its
     * device id, type, model and connect mode.
     */
    DeviceFeatureViews(DeviceDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns a new full-width row 48dp high with 16dp side padding, 8dp vertical padding and the
     * theme's selectable background for touch feedback. The attribute is resolved on the first
     * call and the cached resource id is reused for every later row.
     */
    private TextView getMenuItemText() {
        if (typedValue == null) {
            typedValue = new TypedValue();
            activity.getTheme().resolveAttribute(android.support.design.R.attr.selectableItemBackground, typedValue, true);
        }
        TextView textView = new TextView(activity);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(48.0F)));
        textView.setPadding(DensityUtils.dp2px(16.0F), DensityUtils.dp2px(8.0F), DensityUtils.dp2px(16.0F), DensityUtils.dp2px(8.0F));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setBackgroundResource(typedValue.resourceId);
        return textView;
    }

    /**
     * Adds three JD lock rows in this order: password list, password sync request and Bluetooth
     * control list. The list screen receives the combined type+model string, while the sync
     * request sends only the bare type.
     */
    private void addJdLockFeatureItems() {
        TextView clickItem1 = getMenuItemText();
        clickItem1.setText(R.string.device_jd_lock_pwd_list);
        clickItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JDLockPasswordListActivity.start(activity, activity.deviceId, activity.deviceType + activity.deviceModel);
            }
        });

        // Built together with the rows and kept in a field so cancelRequests can remove its
        // callbacks; it uses the activity's MQTT server, user hash and host id.
        jdLockApi = new JDLockApi(activity.getMqttServer(), activity.getUserIdHash(), activity.getHostId());
        //password sync
        TextView clickItem2 = getMenuItemText();
        clickItem2.setText(R.string.device_jd_lock_sync_pwd_list);
        clickItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jdLockApi.syncPassword(activity.deviceId, activity.deviceType, new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String data, int errorCode, String message) {
                        activity.showToast(R.string.device_jd_lock_sync_pwd_list_success);
                    }
                });
            }
        });
        //bluetooth control
        TextView clickItem3 = getMenuItemText();
        clickItem3.setText(R.string.device_jd_lock_ble_control);
        clickItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JDLockListActivity.start(activity, null);
            }
        });
        activity.otherLayout.setVisibility(View.VISIBLE);
        activity.otherLayout.addView(clickItem1);
        activity.otherLayout.addView(clickItem2);
        activity.otherLayout.addView(clickItem3);
    }

    private void addLightDurationSetFeatureItems() {
        //处理灯设备灯光变化时长设置
        if (TextUtils.equals(activity.deviceType + activity.deviceModel, "0101VZ00E321V010101")) {
            // For this one type+model string nothing is added, not even the signal row, yet
            // addFeatureItems still returns true for this branch.
            return;
        }
        TextView mencuItem = getMenuItemText();

        // The row is built before the reply and captured here; the reply relabels it and appends
        // the signal row, which is why addFeatureItems returns true for light devices.
        activity.deviceApi.getDeviceState(activity.deviceId, activity.deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv data, int errorCode, String message) {
                List<DeviceState.State> stateList = data.getStateList();
                if (stateList != null && !stateList.isEmpty()) {
                    String trans_time_source = stateList.get(0).getChangeDuration();
                    try {
                        // The device reports ten times the shown value, and integer division drops
                        // the remainder: "35" shows as 3. A missing or non-numeric value is logged
                        // and the previous lightChangeDuration stays.
                        int trans_time = Integer.parseInt(trans_time_source) / 10;
                        lightChangeDuration = String.valueOf(trans_time);
                    } catch (NumberFormatException e) {
                        Logger.e(e, "lightOrColorChangeDuration-get");
                    }

                    // Runs even when parsing failed, in which case it shows the earlier cached
                    // value.
                    mencuItem.setText(activity.getString(R.string.device_switch_light_color_change_duration, lightChangeDuration));
                    // Signal strength comes from the same first state entry, so the signal row is
                    // only added when the state list is non-empty.
                    int rssi = data.getStateList().get(0).getRssi();
                    activity.showDeviceInfo(activity.deviceEntity);
                    // Stores the signal value as a string against the device id.
                    DeviceSyncManager.updateRssi(activity.deviceId, String.valueOf(rssi));
                    addRssiItem(rssi);
                }
            }
        });

        // Shows the cached value, initially "0", until the state reply overwrites it.
        mencuItem.setText(activity.getString(R.string.device_switch_light_color_change_duration, lightChangeDuration));
        // The listener keeps the row so that a successful edit can rewrite its text.
        mencuItem.setOnClickListener(new LightDurationClickListener(this,mencuItem));
        activity.otherLayout.setVisibility(View.VISIBLE);

        activity.otherLayout.addView(mencuItem);
    }


    /**
     * Adds a remote mutual-control row and a local one. The local row opens bind mode 3 only for
     * devices whose connect mode is exactly "zigbee" and whose versionUpdateTime yields at least
     * 200827; otherwise it only shows a toast.
     */
    private void addMutualControlItems() {
        TextView item1 = getMenuItemText();
        item1.setText(R.string.device_switch_mutual_control_remote);
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MutualControlActivity.launch(activity, activity.deviceId);
            }
        });

        TextView item2 = getMenuItemText();
        item2.setText(R.string.device_switch_mutual_control_local);
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceUtils.parseLeadingInt(activity.versionUpdateTime) >= 200827 && TextUtils.equals(activity.connectMode, "zigbee")) {
                    DeviceBindActivity.start(activity, activity.deviceId, 3);
                } else {
                    activity.showToast("当前设备或设备版本不支持设置离线互控");
                }
            }
        });

        // Remote comes before local in the layout.
        activity.otherLayout.addView(item1);
        activity.otherLayout.addView(item2);
        activity.otherLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Adds an NB lock user-list row and a share row. The user list is started for a result. If it
     * returns data whose "keep" extra is false, this screen puts "remove" true into its own result
     * intent, sets RESULT_OK and finishes. A missing "keep" extra counts as true.
     */
    private void addNbLockItems() {
        TextView clickItem1 = getMenuItemText();
        clickItem1.setText(R.string.act_label_user_list);
        clickItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NbLockUserListActivity.newIntent(activity, activity.deviceId);
                InlineActivityResult.startForResult(activity,
                        intent,
                        new ActivityResultListener() {
                            @Override
                            public void onFailed(Result activityResult) {
                            }

                            @Override
                            public void onSuccess(Result activityResult) {
                                Intent intent = activityResult.getData();
                                // When no data comes back, nothing changes and the screen stays
                                // open.
                                if (intent == null) {
                                    return;
                                }

                                boolean keep = intent.getBooleanExtra("keep", true);
                                if (!keep) {
                                    activity.resultIntent.putExtra("remove", true);
                                    activity.setResult(Activity.RESULT_OK, activity.resultIntent);
                                    activity.finish();
                                }
                            }
                        });
            }
        });
        //nb share to user
        TextView clickItem2 = getMenuItemText();
        clickItem2.setText(R.string.device_lock_nb_shape);
        clickItem2.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"InflateParams", "CheckResult"})
            @Override
            public void onClick(View v) {
                View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_share_qr, null);
                ImageView qrImage = (ImageView) contentView.findViewById(R.id.dialog_share_qr_iv);
                // The QR text is "#NB#", then the device id, then a fixed suffix. The bitmap comes
                // from an Rx stream bound to the activity lifecycle; it is loaded into the dialog
                // image when emitted, and errors are only logged.
                QrUtils.createDefaultQrBitmap("#NB#" + activity.deviceId + "#000A#0001#PSM")
                        .compose(activity.bindToLifecycle())
                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap s) throws Exception {
                                Glide.with(activity).load(s).into(qrImage);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Logger.e(throwable, "nbLock");
                            }
                        });

                // The dialog is built and shown without waiting for the bitmap, and it offers only
                // a cancel button.
                MaterialDialog.Builder b = new MaterialDialog.Builder(activity);
                b.title(R.string.home_user_share_title);
                b.customView(contentView, false);
                b.negativeText(R.string.cancel);
                b.build().show();
            }
        });
        activity.otherLayout.setVisibility(View.VISIBLE);

        activity.otherLayout.addView(clickItem1);
        activity.otherLayout.addView(clickItem2);
    }

    /**
     * Adds a row that sends the "clear" control command and shows a toast on success; failures go
     * to ErrorToastCallback's default handling.
     */
    private void addSocketResetItem() {
        TextView item = getMenuItemText();
        item.setText(R.string.device_socket_reset);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.deviceApi.controlDevice(activity.deviceId, activity.deviceType, "clear", new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String data, int errorCode, String message) {
                        activity.showToast(R.string.device_socket_reset_success);
                    }
                });
            }
        });
        activity.otherLayout.setVisibility(View.VISIBLE);
        activity.otherLayout.addView(item);
    }

    /**
     * Adds a share row whose QR code encodes only the device id, using the same dialog layout and
     * flow as the NB lock share.
     */
    private void addCameraShareItem() {
        TextView item = getMenuItemText();
        item.setText(R.string.device_camera_share);
        item.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"InflateParams", "CheckResult"})
            @Override
            public void onClick(View v) {
                View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_share_qr, null);
                ImageView qrImage = (ImageView) contentView.findViewById(R.id.dialog_share_qr_iv);
                QrUtils.createDefaultQrBitmap(activity.deviceId)
                        .compose(activity.bindToLifecycle())
                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap s) throws Exception {
                                Glide.with(activity).load(s).into(qrImage);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Logger.e(throwable, "camera");
                            }
                        });

                MaterialDialog.Builder b = new MaterialDialog.Builder(activity);
                b.title(R.string.home_user_share_title);
                b.customView(contentView, false);
                b.negativeText(R.string.cancel);
                b.build().show();
            }
        });
        activity.otherLayout.setVisibility(View.VISIBLE);
        activity.otherLayout.addView(item);
    }

    /**
     * Door sensors get a single row that opens bind mode 4.
     */
    private void addDoorBindItem() {
        TextView item = getMenuItemText();
        item.setText(R.string.device_bind);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceBindActivity.start(activity, activity.deviceId, 4);
            }
        });
        activity.otherLayout.addView(item);
        activity.otherLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a row that asks for a meter address from 1 to 255 and sends it as lowercase hex without
     * padding: 10 becomes "a" and 255 becomes "ff". Because autoDismiss is off, invalid input
     * shows an error and leaves the dialog open. On success the dialog closes, the device is
     * removed from the local sync store and the screen finishes.
     */
    private void addElectricAddressItem() {
        TextView item = getMenuItemText();
        item.setText(R.string.device_electric_meter_address_settings);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                builder.title(R.string.device_electric_meter_address_settings);
                builder.content(R.string.device_electric_meter_address_settings_notice);
                builder.input("1-255", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        String str;
                        try {
                            // Parsed as decimal; an empty entry fails to parse and is reported as
                            // an input error.
                            int address = Integer.parseInt(input.toString());
                            if (address < 1 || address > 255) {
                                activity.showToast(R.string.input_error);
                                return;
                            }
                            str = Integer.toHexString(address);
                        } catch (NumberFormatException e) {
                            activity.showToast(R.string.input_error);
                            Logger.e(e, "electricalAmmeterSettingAddress");
                            return;
                        }

                        if (TextUtils.isEmpty(str)) {
                            activity.showToast(R.string.input_error);
                            return;
                        }
                        // The wait dialog is dismissed on both success and failure.
                        activity.showWaitDialog();
                        activity.deviceApi.settingElectricalAmmeterAddress(activity.deviceId, activity.deviceType, activity.connectMode, str, new ErrorToastCallback<String>() {
                            @Override
                            public void onSuccess(String data, int errorCode, String message) {
                                activity.dismissLoading();
                                dialog.dismiss();
                                activity.showToast(R.string.setting_success);
                                DeviceSyncManager.removeDevice(activity.deviceEntity);
                                activity.finish();
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMessage) {
                                activity.dismissLoading();
                                super.onFailure(errorCode, errorMessage);
                            }
                        });
                    }
                });
                builder.inputType(InputType.TYPE_CLASS_NUMBER);
                builder.positiveText(R.string.ok);
                builder.negativeText(R.string.cancel);
                // With autoDismiss off, the cancel button has to close the dialog itself.
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();

                    }
                });
                builder.autoDismiss(false);
                builder.show();
            }
        });
        activity.otherLayout.setVisibility(View.VISIBLE);
        activity.otherLayout.addView(item);
    }

    /**
     * Adds rows for alarm mode, duration (1 to 180) and duty cycle (1 to 100), then requests state
     * to label them. The range rows go through showRangeInputDialog with the attribute keys
     * "duration" and "duty_cycle"; the mode row uses WarnModeClickListener.
     */
    private void addAlarmItems() {
        TextView item1 = getMenuItemText();
        item1.setText(R.string.device_audible_alarm_settings_mode);
        item1.setOnClickListener(new WarnModeClickListener(this,item1));

        TextView item2 = getMenuItemText();
        item2.setText(R.string.device_audible_alarm_settings_duration);
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRangeInputDialog(activity.getString(R.string.notice),
                        activity.getString(R.string.device_audible_alarm_settings_duration), "1~180, 单位秒", 1, 180,
                        "duration",
                        item2);
            }
        });
        TextView item3 = getMenuItemText();
        item3.setText(R.string.device_audible_alarm_settings_duty_cycle);
        item3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRangeInputDialog(activity.getString(R.string.notice),
                        activity.getString(R.string.device_audible_alarm_settings_duty_cycle), "1~100", 1, 100,
                        "duty_cycle", item3);
            }
        });

        // Failures are silent here, because onFailure has an empty body: the rows keep their plain
        // titles and no signal row is added.
        activity.deviceApi.getDeviceState(activity.deviceId, activity.deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv data, int errorCode, String message) {
                if (data == null || data.getStateList() == null || data.getStateList().isEmpty()) {
                    return;
                }
                DeviceState.State state = data.getStateList().get(0);
                String duration = state.getDuration();
                String duty_cycle = state.getDutyCycle();
                String warn_mode = state.getWarnMode();
                // A missing duration shows as "240" and a missing duty cycle as "50".
                item2.setText(String.format("%s: %s", activity.getString(R.string.device_audible_alarm_settings_duration), duration == null ? "240" : duration));
                item3.setText(String.format("%s: %s", activity.getString(R.string.device_audible_alarm_settings_duty_cycle), duty_cycle == null ? "50" : duty_cycle));
                // Each of the three known modes maps to its display name, and any other non-empty
                // mode leaves the value after the title blank. An empty mode leaves the row title
                // unchanged.
                if (!TextUtils.isEmpty(warn_mode)) {
                    String value = "";
                    switch (warn_mode) {
                        case "siren":
                            value = "声音报警";
                            break;
                        case "strobe":
                            value = "闪灯报警";
                            break;
                        case "strobe-siren":
                            value = "声光报警";
                            break;
                    }
                    item1.setText(String.format("%s: %s", activity.getString(R.string.device_audible_alarm_settings_mode), value));
                }
                // Read from the same first state entry as the values above.
                int rssi = data.getStateList().get(0).getRssi();
                activity.showDeviceInfo(activity.deviceEntity);
                DeviceSyncManager.updateRssi(activity.deviceId, String.valueOf(rssi));
                addRssiItem(rssi);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }
        });

        activity.otherLayout.setVisibility(View.VISIBLE);
        activity.otherLayout.addView(item1);
        activity.otherLayout.addView(item2);
        activity.otherLayout.addView(item3);
    }

    /**
     * Only the JD lock API is released here, and it exists only after the JD lock rows have been
     * added.
     */
    void cancelRequests() {
        //接口请求取消
        if (jdLockApi != null) {
            jdLockApi.removeAllCallbacks();
        }

    }

    /**
     * Adds the direction toggle row and, when curtain is true (the device supports binding), a row
     * that binds a motor. The state request supplies the current direction, the bound id and the
     * signal row.
     */
    private void addCurtainItems(final boolean curtain) {
        // Its callback writes to curtainReverseText, which is assigned only after this call, so
        // the reply has to arrive after that assignment.
        activity.deviceApi.getDeviceState(activity.deviceId, activity.deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv data, int errorCode, String message) {
                List<DeviceState.State> stateList = data.getStateList();

                if (stateList == null || stateList.isEmpty()) {
                    return;
                }
                curtainDire = stateList.get(0).getCurtainDire();
                if (curtainDire != null) {
                    String direString = activity.getString(R.string.device_switch_curtain_reverse) + ": ";
                    // Direction "0" gets the forward label; any other value gets the reverse
                    // label.
                    direString += TextUtils.equals(curtainDire, "0") ? "正转" : "反转";
                    curtainReverseText.setText(direString);
                }
                if (curtain) {
                    // The bind id is only tracked for bind-capable curtains; for other curtains
                    // the toggle never checks it.
                    curtainBindId = stateList.get(0).getSwitchBind0();
                }
                int rssi = data.getStateList().get(0).getRssi();
                activity.showDeviceInfo(activity.deviceEntity);
                DeviceSyncManager.updateRssi(activity.deviceId, String.valueOf(rssi));
                addRssiItem(rssi);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Unlike the other state requests in this class, a failure here shows a specific
                // toast.
                activity.showToast(R.string.device_switch_curtain_get_reverse_failure);
            }
        });

        curtainReverseText = getMenuItemText();
        curtainReverseText.setText(R.string.device_switch_curtain_reverse);
        curtainReverseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curtain && TextUtils.isEmpty(curtainBindId)) {
                    activity.showToast("未绑定窗帘电机");
                    return;
                }
                // Flips between "0" and "1". A null or unknown direction counts as not "0", so
                // before any state arrives the first press sends "0".
                final String tempDire = TextUtils.equals(curtainDire, "0") ? "1" : "0";
                activity.deviceApi.changeDeviceAttribute(activity.deviceId, activity.deviceType + activity.deviceModel, "curtain_dire", tempDire, new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String data, int errorCode, String message) {
                        activity.showToast(R.string.setting_success);
                        // curtainDire changes only after the device accepts the new value.
                        curtainDire = tempDire;
                        String direString = activity.getString(R.string.device_switch_curtain_reverse) + ": ";
                        direString += TextUtils.equals(curtainDire, "0") ? "正转" : "反转";
                        curtainReverseText.setText(direString);
                    }
                });
            }
        });

        // The direction row is always added; the bind row follows it only for bind-capable
        // curtains.
        activity.otherLayout.addView(curtainReverseText);
        if (curtain) {
            TextView item = getMenuItemText();
            item.setText("绑定窗帘电机");
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Bind mode 1. A returned "bindId" becomes the new id, and a failed or empty
                    // result clears it, which blocks the toggle again.
                    Intent intent = DeviceBindActivity.createIntent(activity, activity.deviceId, 1);
                    InlineActivityResult.startForResult(activity, intent, new ActivityResultListener() {
                        @Override
                        public void onFailed(Result result) {
                            System.out.println(result.toString());
                            curtainBindId = null;
                        }

                        @Override
                        public void onSuccess(Result result) {
                            System.out.println(result.toString());
                            Intent intent = result.getData();
                            if (intent == null) {
                                curtainBindId = null;
                            } else {
                                curtainBindId = intent.getStringExtra("bindId");
                            }
                        }
                    });
                }
            });
            activity.otherLayout.addView(item);
        }
        activity.otherLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Picks one feature set from the app type and subtype of the combined type+model string. The
     * first matching branch wins, so branch order settles overlaps: a socket that also supports
     * mutual control gets only the reset row. It returns true on the branches that request state
     * and add the signal row from that reply (curtain, light, alarm, thermostat subtypes 14 to 16,
     * air cleaner). Every other path, including unknown types, falls through to addRssiItem(0) and
     * returns false.
     */
    public boolean addFeatureItems() {
        String deviceType = DeviceTypeUtils.getInstant().getAppDeviceType(activity.deviceType + activity.deviceModel);
        String deviceSubtype = DeviceTypeUtils.getInstant().getAppDeviceSubtype(activity.deviceType + activity.deviceModel);
        if (TextUtils.equals(deviceType, "socket") || TextUtils.equals(deviceSubtype, "lightElectric") || TextUtils.equals(deviceSubtype, "electric")) {
            addSocketResetItem();
        } else if (DeviceTypeUtils.getInstant().supportMutualControl(activity.deviceType + activity.deviceModel)) {
            addMutualControlItems();
        } else if (TextUtils.equals(deviceSubtype, "gateLock_nbiot")) {
            addNbLockItems();
        } else if (TextUtils.equals(deviceSubtype, "gateLock_zigbee_jd")) {
            addJdLockFeatureItems();
        } else if (TextUtils.equals(deviceSubtype, "vst_camera")) {
            addCameraShareItem();
        } else if (DeviceTypeUtils.getInstant().isCurtain(activity.deviceType + activity.deviceModel)) {
            addCurtainItems(DeviceTypeUtils.getInstant().supportBind(activity.deviceType + activity.deviceModel));
            return true;
        } else if (DeviceTypeUtils.getInstant().isSensor(activity.deviceType + activity.deviceModel)) {
            // Sensors show the history views, and only door sensors also get a bind row.
            activity.historyItemView.setVisibility(View.VISIBLE);
            activity.historyTitleView.setVisibility(View.VISIBLE);
            if (TextUtils.equals(deviceSubtype, "doorsensor")) {//门磁绑定设备应用
                addDoorBindItem();
            }

        } else if (DeviceTypeUtils.getInstant().supportLight(activity.deviceType + activity.deviceModel)
                || DeviceTypeUtils.getInstant().supportColor(activity.deviceType + activity.deviceModel)
                ) {
            addLightDurationSetFeatureItems();
            return true;
        } else if (TextUtils.equals(deviceType, "ammeter") && TextUtils.equals(activity.deviceType, "A002_485")) {
            addElectricAddressItem();
        } else if (TextUtils.equals(deviceType, "acoustoOpticAlarm")) {
            addAlarmItems();
            return true;
        } else if (TextUtils.equals(deviceType, "thermostat")) {
            // These three subtypes get a bind row only if their state reports a switch binding.
            // Other thermostats get one straight away when binding is supported.
            if ("thermostat_14".equals(deviceSubtype) || "thermostat_15".equals(deviceSubtype) || "thermostat_16".equals(deviceSubtype)) {
                loadThermostatBind(deviceSubtype);
                return true;
            }
            if (DeviceTypeUtils.getInstant().supportBind(activity.deviceType + activity.deviceModel)) {
                addThermostatBindItem(activity.getString(R.string.device_temp_control_bind), deviceSubtype);
            }
        } else if (TextUtils.equals(deviceType, "airCleaner")) {
            // Only the "airCleaner_1" subtype gets the timer row.
            addAnionAndChildLockItems(TextUtils.equals(deviceSubtype, "airCleaner_1"));
            return true;
        }

        // Reached by every branch that doesn't return early and when nothing matches; with rssi 0
        // the signal row shows no icon.
        addRssiItem(0);
        return false;
    }

    /**
     * Adds a bind row: thermostat_15 opens bind mode 5, thermostat_16 opens mode 6, and any other
     * subtype opens mode 2.
     */
    private void addThermostatBindItem(String name, final String deviceSubtype) {
        TextView item = getMenuItemText();
        item.setText(name);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("thermostat_15".equals(deviceSubtype)) {
                    DeviceBindActivity.start(activity, activity.deviceId, 5);
                } else if ("thermostat_16".equals(deviceSubtype)) {
                    DeviceBindActivity.start(activity, activity.deviceId, 6);
                } else {
                    DeviceBindActivity.start(activity, activity.deviceId, 2);
                }
            }
        });
        activity.otherLayout.addView(item);
        activity.otherLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Requests state and adds the bind row only when getSwitchBind0 is non-null, with a label
     * chosen by subtype. The same reply adds the signal row; an empty reply adds neither row.
     */
    private void loadThermostatBind(final String deviceSubtype) {//获取温控器绑定状态
        activity.deviceApi.getDeviceState(activity.deviceId, activity.deviceType + activity.deviceModel, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv data, int code, String message) {
                if (data == null || data.getStateList() == null || data.getStateList().isEmpty()) {
                    return;
                }
                DeviceState.State state = data.getStateList().get(0);
                String switchBind = state.getSwitchBind0();
                if (switchBind != null) {
                    String name = activity.getString(R.string.device_temp_control_bind);
                    if ("thermostat_15".equals(deviceSubtype)) {
                        name = activity.getString(R.string.device_floor_heat_bind);
                    } else if ("thermostat_16".equals(deviceSubtype)) {
                        name = activity.getString(R.string.device_fresh_air_bind);
                    }
                    addThermostatBindItem(name, deviceSubtype);
                }
                int rssi = data.getStateList().get(0).getRssi();
                activity.showDeviceInfo(activity.deviceEntity);
                DeviceSyncManager.updateRssi(activity.deviceId, String.valueOf(rssi));
                addRssiItem(rssi);
            }
        });

    }

    /**
     * Adds anion and child-lock toggles, plus a timer row when showTimer is true, then requests
     * state to label them. Each toggle keeps its on/off state as a Boolean view tag that starts
     * false, and a tap sends the opposite. The tag and the text change only after success.
     */
    private void addAnionAndChildLockItems(final boolean showTimer) {
        //负离子设置
        final TextView anionItem = getMenuItemText();
        anionItem.setText("设置负离子");
        anionItem.setTag(false);
        anionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is always a Boolean, set above or in a success or state callback, so the
                // cast holds.
                final boolean on = (boolean) v.getTag();
                // on is the current state, and the command asks for the opposite.
                activity.deviceApi.control(activity.deviceId, activity.deviceType, "anion", on ? "off" : "on", new ErrorToastCallback<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(String data, int errorCode, String message) {
                        anionItem.setText("负离子:" + (!on ? "开" : "关"));
                        anionItem.setTag(!on);
                    }
                });
            }
        });
        //童锁
        final TextView childLockItem = getMenuItemText();
        childLockItem.setText("设置童锁");
        childLockItem.setTag(false);
        childLockItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean on = (boolean) v.getTag();
                activity.deviceApi.control(activity.deviceId, activity.deviceType, "child_lock", on ? "off" : "on", new ErrorToastCallback<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(String data, int errorCode, String message) {
                        childLockItem.setText("童锁:" + (!on ? "开" : "关"));
                        childLockItem.setTag(!on);
                    }
                });
            }
        });
        activity.otherLayout.addView(anionItem);
        activity.otherLayout.addView(childLockItem);
        // Created even when it is not shown, because the state callback sets its text in both
        // cases.
        final TextView timerItem = getMenuItemText();

        if (showTimer) {
            timerItem.setText("设置定时");
            timerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 cancels and position n means n hours, so the position itself is
                    // sent as work_timing.
                    final String[] names = {"取消定时", "1小时", "2小时", "3小时", "4小时", "5小时", "6小时", "7小时", "8小时", "9小时", "10小时", "11小时", "12小时"};
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                    builder.title("设置定时时长");
                    builder.items(names);
                    builder.itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, final int position, CharSequence text) {
                            activity.deviceApi.control(activity.deviceId, activity.deviceType, "work_timing", String.valueOf(position), new ErrorToastCallback<String>() {
                                @Override
                                public void onSuccess(String data, int errorCode, String message) {
                                    // Shows the chosen hours as minutes: position 3 gives 180.
                                    timerItem.setText(String.format("设置定时   剩余: %s分钟", position * 60));
                                    activity.showToast(R.string.setting_success);
                                }
                            });
                        }
                    });
                    builder.show();
                }
            });
            activity.otherLayout.addView(timerItem);
        }

        activity.otherLayout.setVisibility(View.VISIBLE);
        // Requested after all rows are attached, so its callback updates rows that are already on
        // screen.
        activity.deviceApi.getDeviceState(activity.deviceId, activity.deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(DeviceState.Recv data, int errorCode, String message) {
                if (data == null || data.getStateList() == null || data.getStateList().isEmpty()) {
                    return;
                }
                DeviceState.State state = data.getStateList().get(0);
                // Only the exact value "on" counts as on; null or anything else counts as off.
                boolean anion = TextUtils.equals("on", state.getAnion());
                anionItem.setText("设置负离子:" + (anion ? "开" : "关"));
                anionItem.setTag(anion);
                boolean childLock = TextUtils.equals("on", state.getChildLock());
                childLockItem.setText("设置童锁:" + (childLock ? "开" : "关"));
                childLockItem.setTag(childLock);
                String workTiming = state.getCountDownTime();
                // An empty countdown shows as 0 minutes.
                if (TextUtils.isEmpty(workTiming)) {
                    workTiming = "0";
                }
                timerItem.setText(String.format("设置定时   剩余时间: %s分钟", workTiming));

                int rssi = data.getStateList().get(0).getRssi();
                activity.showDeviceInfo(activity.deviceEntity);
                DeviceSyncManager.updateRssi(activity.deviceId, String.valueOf(rssi));
                addRssiItem(rssi);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                super.onFailure(errorCode, errorMessage);
            }
        });
    }


    /**
     * Builds a numeric input dialog for one attribute. title and tips become the dialog title and
     * content, content is the input hint, and tips is also the label prefix that
     * RangeInputCallback writes back. Range checking against left..right and the send both happen
     * in RangeInputCallback.
     */
    private void showRangeInputDialog(String title, String tips, String content, int left, int right, final String key, final TextView label) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title(title);
        builder.content(tips);
        builder.input(content, "", false, new RangeInputCallback(this, left, right, key, label, tips));
        builder.inputType(InputType.TYPE_CLASS_NUMBER);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();

            }
        });
        // Off, so an invalid entry keeps the dialog open; RangeInputCallback dismisses it after
        // sending, and the cancel button dismisses it itself.
        builder.autoDismiss(false);
        builder.show();
    }

    /**
     * Adds a signal row only for zigbee devices; other connect modes get nothing. Each call
     * inflates a new row and points activity.rssiView at it. A value of 0 or above shows the
     * description with no icon, while a negative value adds the matching signal icon at the end.
     */
    @SuppressLint("InflateParams")
    private void addRssiItem(int rssi) {
        if (TextUtils.equals(activity.connectMode, "zigbee")) {
            LinearLayout rssiLayout = (LinearLayout) activity.getLayoutInflater().inflate(
                    R.layout.layout_device_detail_rssi, null);
            activity.rssiView = (TextView) rssiLayout.findViewById(R.id.layout_device_detail_rssi_tv);
            activity.rssiView.setText(DeviceUtils.getRssiDescription(activity, rssi));
            if (rssi >= 0) {
                activity.rssiView.setCompoundDrawables(null, null, null, null);
            } else {
                activity.rssiView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, ResourceIconUtils.getSignalIcon(rssi)), null);
            }
            activity.otherLayout.setVisibility(View.VISIBLE);
            activity.otherLayout.addView(rssiLayout);
            rssiLayout.setTag(0);
            rssiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tap count lives in the row's tag, starting at 0. Six taps raise it to 6,
                    // and the seventh tap opens a reboot confirmation.
                    int count = (int) v.getTag();
                    //连续点击信号指示区域，显示重启
                    if (count == 6) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                        builder.title(R.string.notice);
                        builder.content("是否重启设备");
                        builder.positiveText(R.string.ok);
                        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The reboot is sent only after the user confirms.
                                activity.deviceApi.rebootDevice(activity.deviceId, activity.deviceType, new ErrorToastCallback<String>() {
                                    @Override
                                    public void onSuccess(String data, int errorCode, String message) {
                                        Toast.makeText(activity, "设备重启成功", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                        builder.negativeText(R.string.cancel);
                        MaterialDialog materialDialog = builder.build();
                        materialDialog.show();

                        // Reset whether or not the user confirms, so another seven taps are needed
                        // to show the dialog again.
                        v.setTag(0);
                    } else {
                        v.setTag(++count);
                    }
                }
            });
        }
    }
}
