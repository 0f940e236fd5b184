/*
 * Shows the details screen for one device. It loads the device row and the list of areas from the
 * local database in the background, then fills the views. From there the user can rename the
 * device, move it into or out of an area, pin it to the home list, open its record history, change
 * its icon or delete it. setData keeps the row in deviceEntity and caches its type, model, name
 * and connect mode in fields, and almost every later action reads those fields. Click listeners
 * are attached only in setData, so nothing is clickable until the row has loaded. Remote changes
 * go through the device and area APIs, and on success the row is written back or deleted through
 * runDbWithLifecycle. Rename and delete also post an RxBus event and set a result intent carrying
 * a flag. onDestroy drops pending API callbacks and cancels feature requests.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.AreaApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaAllObject;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.rx_msg.DeviceIconChange;
import com.alnonix.lmiotappv4.bean.rx_msg.DeviceJDLockRemove;
import com.alnonix.lmiotappv4.bean.rx_msg.DeviceRemove;
import com.alnonix.lmiotappv4.bean.rx_msg.HomeImport;
import com.alnonix.lmiotappv4.constant.CompanyMark;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.DeviceState2;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.ui.activity.RecordActivity;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.DateUtils;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.alnonix.lmiotappv4.util.rx.TaggedObserver;
import com.alnonix.lmiotappv4.view.DrawableTextView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iconView;
    TextView nameView;
    DrawableTextView nameItemView;
    private DrawableTextView areaItemView;
    private SwitchCompat showSwitch;
    LinearLayout otherLayout;
    TextView historyTitleView;
    DrawableTextView historyItemView;
    TextView rssiView;
    private TextView infoView;
    private TextView manufacturerTitleView;
    private TextView manufacturerView;
    private Button removeButton;

    /**
     * Returned to the caller through setResult. It carries flag 1 and newName after a rename and
     * flag 2 after a delete, so the caller can tell which change happened.
     */
    Intent resultIntent = new Intent();
    /**
     * Created in initData before any load starts. renameDevice checks it for null, and onDestroy
     * detaches its callbacks.
     */
    DeviceBaseApi deviceApi;
    private AreaApi areaApi;

    /**
     * Built on the main thread right before setData, which calls addFeatureItems on it. It stays
     * null until the row has loaded, which is why onDestroy checks it.
     */
    private DeviceFeatureViews stateHelper;
    /**
     * Secondary areas read from the database. It stays null until that load finishes, and
     * showAreaDialog treats null and empty alike. The dialog's item positions index straight into
     * this list.
     */
    private List<DeviceState2> areaList;

    /**
     * The loaded row. Area, rssi, rename and status updates change it in place and write it back
     * to the database. It is null until the first load returns a row, and the code that
     * dereferences it expects it to be set.
     */
    DeviceDetail deviceEntity;
    String deviceId;
    /**
     * Filled by setData from the row: deviceName from getDeviceName, deviceType from
     * getDeviceType, deviceModel from getZoneId and connectMode from getCommunicationMode. Type
     * and model are concatenated as the device key for API calls.
     */
    String deviceName;
    String deviceType;
    String deviceModel;
    String connectMode;
    /**
     * Copy of the row's dateCode, overwritten each time showDeviceInfo runs.
     */
    String versionUpdateTime;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Views are looked up before the loads start because the database callbacks below write to
        // them.
        Toolbar toolbar = (Toolbar) findView(R.id.activity_device_detail_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        iconView = (ImageView) findView(R.id.activity_device_detail_icon_iv);
        nameView = (TextView) findView(R.id.activity_device_detail_name_tv);
        nameItemView = (DrawableTextView) findView(R.id.activity_device_detail_item_name_tv);
        areaItemView = (DrawableTextView) findView(R.id.activity_device_detail_item_area_tv);
        showSwitch = (SwitchCompat) findView(R.id.activity_device_detail_item_show_sw);
        otherLayout = (LinearLayout) findView(R.id.activity_device_detail_item_other_layout);
        historyTitleView = (TextView) findView(R.id.activity_device_detail_item_history_title);
        historyItemView = (DrawableTextView) findView(R.id.activity_device_detail_item_history_tv);
        infoView = (TextView) findView(R.id.activity_device_detail_item_info_tv);
        manufacturerTitleView = (TextView) findView(R.id.activity_device_detail_item_manufacturer_title);
        manufacturerView = (TextView) findView(R.id.activity_device_detail_item_manufacturer_tv);
        removeButton = (Button) findView(R.id.activity_device_detail_item_remove_btn);

        // Read with the same key that createIntent writes. Every query and API call below uses
        // this id.
        deviceId = getIntent().getStringExtra("deviceId");
        // The API object needs the MQTT server, the user hash and the host id from the base
        // activity. Its callbacks are removed in onDestroy.
        deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
        // The row and area loads run asynchronously and use only deviceId and the host id, so
        // neither waits for the other or for loadShowOnHomeState.
        subscribeDeviceStates();

        loadShowOnHomeState();
    }

    /**
     * Builds the intent this activity expects. The extra key must match the one read in initData.
     */
    public static Intent createIntent(@NonNull Context context, @NonNull String deviceId) {
        Intent intent = new Intent(context, DeviceDetailActivity.class);
        intent.putExtra("deviceId", deviceId);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_detail;
    }

    @SuppressLint("CheckResult")
    private void subscribeDeviceStates() {
        Observable.just(deviceId)
                .map(new Function<String, DeviceDetail>() {
                    @Override
                    public DeviceDetail apply(@NonNull String deviceId) {
                        // The map argument is ignored; the query reads the deviceId field and the
                        // current host id directly.
                        return AppDatabase.getInstance().deviceDao().getDevice(getHostId(), DeviceDetailActivity.this.deviceId);
                    }
                })
                .compose(this.<DeviceDetail>bindToLifecycle())
                .compose(RxUtils.<DeviceDetail>ioMainTransformer())
                .subscribe(new Consumer<DeviceDetail>() {
                    @Override
                    public void accept(final DeviceDetail deviceDetail) {
                        // Without a row nothing is filled in and no click listener is attached, so
                        // the page stays inert.
                        if (deviceDetail == null) return;
                        deviceEntity = deviceDetail;
                        // Posting pushes the setup to a later turn of the main-thread queue. The
                        // feature helper is created here, not in initData, so it exists just
                        // before setData calls addFeatureItems.
                        getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                stateHelper = new DeviceFeatureViews(DeviceDetailActivity.this);
                                setData(deviceDetail);
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "getDataFromDb-getDevice");
                    }
                });

        // The area list is emitted exactly as the DAO returns it, even when empty, and then the
        // stream completes. The result is only stored; the dialog reads it later.
        Observable.create(new ObservableOnSubscribe<List<DeviceState2>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<DeviceState2>> emitter) {
                emitter.onNext(AppDatabase.getInstance().areaDao().getAllSecondaryAreas(getHostId()));
                emitter.onComplete();
            }
        })
                .compose(this.<List<DeviceState2>>bindToLifecycle())
                .compose(RxUtils.<List<DeviceState2>>ioMainTransformer())
                .subscribe(new Consumer<List<DeviceState2>>() {
                    @Override
                    public void accept(List<DeviceState2> data) {
                        areaList = data;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "getDataFromDb-getAllSecondaryArea");
                    }
                });

        // close this page when a JD lock has been removed and this device is one
        RxBus.getInstance().toObservable(DeviceJDLockRemove.class)
                .compose(this.<DeviceJDLockRemove>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<DeviceJDLockRemove>() {
                    @Override
                    public void accept(DeviceJDLockRemove jdLockRemove) {
                        // The test uses the cached type and model, so an event that arrives before
                        // setData has set them is ignored.
                        if (TextUtils.isEmpty(deviceType) || TextUtils.isEmpty(deviceModel))
                            return;
                        // The combined type-and-model key is checked for containing a fixed
                        // marker, so any key that includes it closes the page.
                        if ((deviceType + deviceModel).contains("000AE321V000A"))
                            finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "DeviceJDLockRemove");
                    }
                });

    }

    @SuppressLint("CheckResult")
    private void loadShowOnHomeState() {
        // Emits only when a home item exists for this device. The switch is therefore only ever
        // turned on here; with no item the stream just completes and the switch keeps its layout
        // default.
        Observable.create(new ObservableOnSubscribe<HomeItem>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<HomeItem> emitter) {
                HomeItem item = AppDatabase.getInstance().homeItemDao().getByDeviceId(deviceId);
                if (item != null)
                    emitter.onNext(item);
                emitter.onComplete();
            }
        })
                .compose(this.<HomeItem>bindToLifecycle())
                .compose(RxUtils.<HomeItem>ioMainTransformer())
                .subscribe(new Consumer<HomeItem>() {
                    @Override
                    public void accept(HomeItem item) {
                        showSwitch.setChecked(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "ifShowOnHome");
                    }
                });
    }

    /**
     * Asks the device for its current state and takes the rssi of the first entry. That value goes
     * into the row's rssi, the info text and DeviceSyncManager.
     */
    private void refreshRssi() {
        // refreshRssi is called from setData after the type and model fields are set, since the
        // request key is built from them.
        deviceApi.getDeviceState(deviceId, deviceType + deviceModel, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv data, int errorCode, String errorContent) {
                // A missing or empty state list leaves the rssi, the info text and the sync
                // manager unchanged.
                if (data.getStateList() == null || data.getStateList().isEmpty())
                    return;
                DeviceState.State recvState = data.getStateList().get(0);
                int rssi = recvState.getRssi();
                deviceEntity.setRssi(String.valueOf(rssi));
                showDeviceInfo(deviceEntity);
                DeviceSyncManager.updateRssi(deviceId, String.valueOf(rssi));
                if (rssiView != null) {
                    rssiView.setText(DeviceUtils.getRssiDescription(DeviceDetailActivity.this, rssi));
                    // Negative readings get a signal icon chosen by ResourceIconUtils for that
                    // value, for example -60. A reading of zero or above clears the drawable and
                    // shows only the description text.
                    if (rssi < 0)
                        rssiView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(DeviceDetailActivity.this, ResourceIconUtils.getSignalIcon(rssi)), null);
                    else
                        rssiView.setCompoundDrawables(null, null, null, null);
                }
            }

            // This empty override replaces the base failure handling, so a failed rssi query shows
            // nothing.
            @Override
            public void onFailure(int requestCode, String errorMessage) {
            }
        });
    }

    /**
     * The dialog lists the area values in areaList order. The chosen position indexes back into
     * areaList, so the two must stay aligned.
     */
    private void showAreaDialog() {
        if (areaList == null || areaList.isEmpty()) {
            showToast(R.string.device_area_null);
            return;
        }

        List<CharSequence> areaNames = new ArrayList<>();
        for (DeviceState2 deviceState : areaList) {
            areaNames.add(deviceState.getValue());
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.device_area_setting);
        builder.items(areaNames);
        // -1 preselects nothing. onSelection returns true to accept the pick.
        builder.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                final DeviceState2 deviceState = areaList.get(which);

                // The object sent to the server carries the area's name as its area id, plus this
                // device's id and name, the current time, status 0 and an empty remark.
                AreaAllObject.Recv.Objects.Object devObject = new AreaAllObject.Recv.Objects.Object();
                final String areaName = deviceState.getName();
                devObject.setAreaId(areaName);
                devObject.setId(deviceId);
                devObject.setName(deviceName);
                devObject.setCreateDate(DateUtils.getDateTime());
                devObject.setStatus("0");
                devObject.setRemark("");

                areaApi = new AreaApi(getMqttServer(), getUserIdHash(), getHostId());
                // The target area is given by its name and type, with "device" as the object kind.
                // The view and the row change only after the server confirms.
                areaApi.importObjectToArea(areaName, deviceState.getType(), "device", devObject, new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String data, int errorCode, String errorContent) {
                        // The row keeps the area type in primaryAreaId, the area id in
                        // secondaryAreaId and the display title in secondaryAreaName. The remove
                        // button reads secondaryAreaId and primaryAreaId back.
                        String areaTitle = deviceState.getValue();
                        areaItemView.setText(areaTitle);
                        deviceEntity.setPrimaryAreaId(deviceState.getType());
                        deviceEntity.setSecondaryAreaId(deviceState.getName());
                        deviceEntity.setSecondaryAreaName(areaTitle);
                        // The view and the in-memory row change at once; the database write runs
                        // through runDbWithLifecycle.
                        RxUtils.runDbWithLifecycle(DeviceDetailActivity.this, new Action() {
                            @Override
                            public void run() {
                                AppDatabase.getInstance().deviceDao().updateDevice(deviceEntity);
                            }
                        });
                    }
                });
                return true;
            }
        });
        builder.negativeText(R.string.cancel);
        builder.neutralText(R.string.device_area_remove);
        // Removal uses the ids stored on the row. It targets whichever area the row last recorded,
        // whether that came from the database or from a pick made on this page.
        builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                areaApi = new AreaApi(getMqttServer(), getUserIdHash(), getHostId());
                areaApi.removeObjectFromArea(deviceEntity.getSecondaryAreaId(), deviceEntity.getPrimaryAreaId(), deviceId, "device", new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String data, int errorCode, String errorContent) {
                        areaItemView.setText(R.string.device_area_unset);
                        // Clears all four area columns, including primaryAreaName, which a
                        // selection never sets.
                        deviceEntity.setPrimaryAreaId("");
                        deviceEntity.setPrimaryAreaName("");
                        deviceEntity.setSecondaryAreaId("");
                        deviceEntity.setSecondaryAreaName("");
                        RxUtils.runDbWithLifecycle(DeviceDetailActivity.this, new Action() {
                            @Override
                            public void run() {
                                AppDatabase.getInstance().deviceDao().updateDevice(deviceEntity);
                            }
                        });
                    }
                });
            }
        });

        builder.build().show();
    }

    /**
     * The device name is filled into the confirmation text. Confirming shows the wait dialog
     * before removeDevice, whose shared callback hides it on both success and failure.
     */
    private void showDeleteDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.notice);
        builder.content(getString(R.string.delete_content, deviceName));
        builder.positiveText(R.string.delete);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                showWaitDialog();
                removeDevice();
            }
        });
        builder.negativeText(R.string.cancel);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                materialDialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Chooses the removal call by device kind: a camera without host id, a camera with host id
     * (host and wifi calls), any other wifi_cloud device, or otherwise a basic device removed by
     * its type and model key.
     */
    private void removeDevice() {
        // Every branch below passes this callback as its main one. On success it clears local
        // data, sets the result and leaves the page.
        ErrorToastCallback<String> devRemoveCallback = new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int errorCode, String errorContent) {
                dismissLoading();
                showToast(R.string.delete_success);

                // For devices the type table maps to "camera", a preference keyed by the device id
                // is overwritten with an empty string.
                String devCode = DeviceTypeUtils.getInstant().getAppDeviceType(deviceType + deviceModel);
                if (TextUtils.equals(devCode, "camera")) {
                    PreferenceUtils.putStringAsync(deviceId, "");
                }
                RxUtils.runDbWithLifecycle(DeviceDetailActivity.this, new Action() {
                    @Override
                    public void run() {
                        AppDatabase.getInstance().deviceDao().deleteDevice(deviceId);
                        // Rows that share this mac value are deleted too. An empty mac
                        // skips that step.
                        if (!TextUtils.isEmpty(deviceEntity.getMac()))
                            AppDatabase.getInstance().deviceDao().deleteByProtocol(deviceEntity.getMac());
                    }
                });

                // Flag 2 tells the caller the device was removed. setResult runs before
                // onBackPressed so the result is in place when the page closes.
                resultIntent.putExtra("flag", 2);
                setResult(RESULT_OK, resultIntent);
                // The event carries both the device id and the mac.
                RxBus.getInstance().post(new DeviceRemove(deviceId, deviceEntity.getMac()));
                onBackPressed();
            }

            @Override
            public void onFailure(int requestCode, String errorMessage) {
                // The base failure handling runs first, then the wait dialog is hidden so the user
                // can retry.
                super.onFailure(requestCode, errorMessage);
                dismissLoading();
            }
        };

        // Order matters here. Both camera tests run before the wifi_cloud test, so a camera takes
        // a camera branch whatever its connect mode.
        if (TextUtils.equals(deviceType, "camera") && TextUtils.isEmpty(deviceEntity.getHostId()))      // wifi device
        {
            deviceApi.removeWifiDevice(deviceId, getUserIdHash(), devRemoveCallback);
        }
        // for camera
        else if (TextUtils.equals(deviceType, "camera") && !TextUtils.isEmpty(deviceEntity.getHostId())) {
            deviceApi.removeHostsWifiDevice(deviceId, devRemoveCallback);
            // Only the host call drives the shared callback. This second call's empty onFailure
            // silences any failure, and since onSuccess is not overridden, nothing of this page
            // runs on its success either.
            deviceApi.removeWifiDevice(deviceId, getUserIdHash(), new ErrorToastCallback<String>() {
                @Override
                public void onFailure(int requestCode, String errorMessage) {
                }
            });
        } else if (TextUtils.equals(connectMode, "wifi_cloud")) {   // other wifi
            deviceApi.removeWifiDevice(deviceId, getUserIdHash(), devRemoveCallback);
        } else                                                                            // basic device
        {
            // The key is type plus model. For example, type "ab" with an empty model gives "ab",
            // because setData turns a null model into "".
            deviceApi.removeDevice(deviceId, deviceType + deviceModel, devRemoveCallback);
        }
    }

    /**
     * The input is prefilled with the current cached name.
     */
    private void showRenameDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.device_rename);
        // Passing false rejects empty input, and the text is trimmed afterwards, so an all-space
        // entry is dropped without calling renameDevice.
        builder.input(getString(R.string.input_name),
                deviceName, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog materialDialog, CharSequence charSequence) {
                        materialDialog.dismiss();
                        String newName = charSequence.toString().trim();
                        if (TextUtils.isEmpty(newName))
                            return;
                        renameDevice(newName);
                    }
                });
        builder.negativeText(R.string.cancel);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                materialDialog.dismiss();
            }
        });
        builder.build().show();
    }

    @Override
    public void onClick(View view) {
        // Listeners are set only in setData, so every branch can rely on the row and the cached
        // fields being loaded.
        int id = view.getId();
        if (id == R.id.activity_device_detail_icon_iv) {
            // The icon picker opens only for switch types that do not support light. Icon taps on
            // other devices do nothing.
            if (DeviceTypeUtils.getInstant().isSwitch(deviceType + deviceModel) && !DeviceTypeUtils.getInstant().supportLight(deviceType + deviceModel))
                DeviceIconSelectActivity.start(this, deviceId, deviceType + deviceModel);

        } else if (id == R.id.activity_device_detail_item_name_tv) {
            showRenameDialog();

        } else if (id == R.id.activity_device_detail_item_area_tv) {
            // Cameras without a host id cannot be placed in an area.
            if (DeviceTypeUtils.getInstant().isCamera(deviceType + deviceModel) && TextUtils.isEmpty(deviceEntity.getHostId())) {
                showToast(R.string.device_area_setting_personal_camera);
                return;
            }
            showAreaDialog();

        } else if (id == R.id.activity_device_detail_item_show_sw) {
            // The switch has already toggled by the time the click reaches this listener, so
            // isChecked is the new state the user chose.
            setShowOnHome(showSwitch.isChecked());
        } else if (id == R.id.activity_device_detail_item_remove_btn) {
            showDeleteDialog();

        } else if (id == R.id.activity_device_detail_item_history_tv) {
            // History opens with the same id and type-and-model key the APIs use, plus the current
            // name.
            RecordActivity.startRecord(this, 2, deviceId, deviceType + deviceModel, deviceName);
        }
    }

    /**
     * Rebuilds the info block from the cached type, model and connectMode plus the row: the serial
     * comes from getDeviceId, the join time from getCreateDate and the version time from
     * getDateCode. Optional lines are left out when empty.
     */
    void showDeviceInfo(DeviceDetail device) {
        // A null row leaves the current info text untouched.
        if (device == null)
            return;

        StringBuilder info = new StringBuilder();
        info.append("设备类型: ");
        info.append(DeviceTypeUtils.getInstant().getDeviceTypeName(deviceType + deviceModel));
        info.append("(");
        info.append(deviceType);
        info.append(deviceModel);
        info.append(")");
        info.append("\n");
        info.append("设备序列号: ");
        info.append(device.getDeviceId());
        info.append("\n");
        // The stored connect mode wins. When it is empty, a mode is looked up from the
        // type-and-model key.
        String connect = TextUtils.isEmpty(connectMode) ? DeviceTypeUtils.getInstant().getAddDeviceType(deviceType + deviceModel) : connectMode;
        info.append("通讯方式: ");
        info.append(connect);
        info.append("\n");

        String joinNet = device.getCreateDate();
        if (!TextUtils.isEmpty(joinNet)) {
            info.append("入网时间: ");
            info.append(joinNet);
            info.append("\n");
        }

        // Side effect: the versionUpdateTime field is refreshed from the row on every call,
        // including calls from refreshRssi and setStatusMessage.
        versionUpdateTime = device.getDateCode();
        if (!TextUtils.isEmpty(versionUpdateTime)) {
            info.append("版本更新时间: ");
            info.append(versionUpdateTime);
            info.append("\n");
        }

        infoView.setText(info);
    }

    @SuppressLint("CheckResult")
    private void setData(final DeviceDetail dev) {
        // The icon is chosen by type plus model, together with the device image.
        iconView.setImageResource(ResourceIconUtils.getDeviceIcon(dev.getDeviceType() + dev.getZoneId(), dev.getDeviceImg()));

        // These fields must be set before showDeviceInfo, refreshRssi and the firmware request
        // below, all of which read them.
        deviceName = dev.getDeviceName();
        deviceType = dev.getDeviceType();
        connectMode = dev.getCommunicationMode();
        deviceModel = dev.getZoneId();
        versionUpdateTime = dev.getDateCode();

        // Without this, a null model would be concatenated as the text "null" in every key.
        if (TextUtils.isEmpty(deviceModel))
            deviceModel = "";

        nameView.setText(dev.getDeviceName());
        nameItemView.setText(dev.getDeviceName());
        String area = dev.getSecondaryAreaName();
        // An empty area name shows the unset label instead.
        area = TextUtils.isEmpty(area) ? getString(R.string.device_area_unset) : area;
        areaItemView.setText(area);

        showDeviceInfo(dev);

        StringBuilder manufacturerInfo = new StringBuilder();

        // The manufacturer name comes from the CompanyMark entry named by the HOST_MARK
        // preference, not from the device row.
        String manufacturerName = CompanyMark.valueOf(PreferenceUtils.getString("HOST_MARK", "")).manufacturer;

        if (!TextUtils.isEmpty(manufacturerName)) {
            manufacturerInfo.append("制造商名称");
            manufacturerInfo.append(": ");
            manufacturerInfo.append(manufacturerName);
            manufacturerInfo.append("\n");
        }
        // The manufacturer code comes from the row's model id.
        String manufacturerCode = dev.getModelId();

        if (!TextUtils.isEmpty(manufacturerCode)) {
            manufacturerInfo.append("制造商代码");
            manufacturerInfo.append(": ");
            manufacturerInfo.append(manufacturerCode);
        }
        // If neither part is present, both the manufacturer title and the value are hidden.
        if (!TextUtils.isEmpty(manufacturerInfo))
            manufacturerView.setText(manufacturerInfo);
        else {
            manufacturerTitleView.setVisibility(View.GONE);
            manufacturerView.setVisibility(View.GONE);
        }

        // Attaching listeners only here keeps clicks from reaching onClick before the cached
        // fields exist.
        iconView.setOnClickListener(this);
        nameItemView.setOnClickListener(this);
        areaItemView.setOnClickListener(this);
        showSwitch.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        historyItemView.setOnClickListener(this);

        // When addFeatureItems returns false, the rssi is requested here; when it returns true,
        // this step is skipped.
        boolean result = stateHelper.addFeatureItems();
        // 刷新rssi
        if (!result) refreshRssi();

        // No callback is passed, so nothing from this request is handled on this line.
        deviceApi.getDeviceFirmwareDateCode(deviceId, deviceType, deviceModel);

        // A changed icon is resolved against the cached type-and-model key. This subscription is
        // made per setData call and ends at DESTROY.
        RxBus.getInstance().toObservable(DeviceIconChange.class)
                .compose(this.<DeviceIconChange>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<DeviceIconChange>() {
                    @Override
                    public void accept(DeviceIconChange deviceIcon) {
                        iconView.setImageResource(ResourceIconUtils.getDeviceIcon(deviceType + deviceModel, deviceIcon.iconCode));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "setData-DeviceIconChange");
                    }
                });
    }

    private void renameDevice(String devName) {
        // Returns before showing the wait dialog when the API is missing, so no loading state is
        // left open.
        if (deviceApi == null)
            return;
        showWaitDialog();
        // The callback receives the new name and updates this activity's fields and views only on
        // success.
        RenameCallback callback = new RenameCallback(this, devName);
        // For wifi_cloud devices with a host id, both the wifi name and the host name are set,
        // and only the host call reports back. Without a host id, only the wifi call is made and
        // it reports back.
        if (TextUtils.equals(connectMode, "wifi_cloud")) {
            if (TextUtils.isEmpty(deviceEntity.getHostId()))
                deviceApi.settingWifiDeviceName(deviceId, devName, deviceEntity.getHostId(), callback);
            else {
                deviceApi.settingWifiDeviceName(deviceId, devName, deviceEntity.getHostId(), new ErrorToastCallback<String>());
                deviceApi.settingDeviceName(deviceId, devName, callback);
            }

        } else
            deviceApi.settingDeviceName(deviceId, devName, callback);
    }

    /**
     * Stores the message in the row's dateCode column, which showDeviceInfo shows as the version
     * update time. Needs deviceEntity to be loaded.
     */
    public void setStatusMessage(String message) {
        // deviceEntity must already be loaded here, because this line dereferences it without a
        // check.
        deviceEntity.setDateCode(message);
        showDeviceInfo(deviceEntity);
    }

    @SuppressLint("CheckResult")
    private void setShowOnHome(boolean isShow) {
        // Adding appends a home item at the end: with 3 items already stored, the new one gets
        // order 4.
        if (isShow) {
            // The count query and the insert both happen upstream of ioMainTransformer, so the
            // toast and event handling come after the insert finishes.
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<Integer> emitter) {
                    emitter.onNext(AppDatabase.getInstance().homeItemDao().getCount());
                    emitter.onComplete();
                }
            })
                    .compose(DeviceDetailActivity.this.<Integer>bindToLifecycle())
                    .map(new Function<Integer, Boolean>() {
                        @Override
                        public Boolean apply(@NonNull Integer homeItemsCount) {
                            // The device id goes into description, the type-and-model key into
                            // title and the name into extra. The label, icon, image and background
                            // come from the row's area name, status, online and onNet fields.
                            HomeItem homeItem = new HomeItem(1, getHostId());
                            homeItem.setDescription(deviceId);
                            homeItem.setOrder(homeItemsCount + 1);
                            homeItem.setTitle(deviceType + deviceModel);
                            homeItem.setExtra(deviceName);
                            homeItem.setLabel(deviceEntity.getSecondaryAreaName());
                            homeItem.setIcon(deviceEntity.getStatus());
                            homeItem.setImage(deviceEntity.getOnline());
                            homeItem.setBackground(deviceEntity.getOnNet());
                            AppDatabase.getInstance().homeItemDao().insert(new HomeItem[]{homeItem});
                            return true;
                        }
                    })
                    .compose(RxUtils.<Boolean>ioMainTransformer())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            if (aBoolean)
                                showToast(R.string.device_detail_show_home);
                            // HomeImport is posted with the host id after the insert.
                            RxBus.getInstance().post(new HomeImport(getHostId()));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            Logger.e(throwable, "showOnHome");
                        }
                    });

        } else {
            // Unpinning deletes by device id. It needs no count step because nothing else is
            // reordered here.
            Observable.just(deviceId).map(new Function<String, Boolean>() {
                @Override
                public Boolean apply(@NonNull String s) {
                    AppDatabase.getInstance().homeItemDao().deleteByDeviceId(s);
                    return true;
                }
            })
                    .compose(this.<Boolean>bindToLifecycle())
                    .compose(RxUtils.<Boolean>ioMainTransformer())
                    .subscribe(new TaggedObserver<Boolean>("DeviceDetailActivity-showOnHome-false") {
                        @Override
                        public void onValue(Boolean aBoolean) {
                            showToast(R.string.device_detail_show_home_cancel);
                            RxBus.getInstance().post(new HomeImport(getHostId()));
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        // Pending API callbacks are detached so replies that arrive after destroy do not reach
        // this activity. areaApi exists only if an area action ran, and stateHelper only if the
        // row loaded.
        if (deviceApi != null)
            deviceApi.removeAllCallbacks();
        if (areaApi != null)
            areaApi.removeAllCallbacks();
        if (stateHelper != null)
            stateHelper.cancelRequests();
        super.onDestroy();
    }
}
