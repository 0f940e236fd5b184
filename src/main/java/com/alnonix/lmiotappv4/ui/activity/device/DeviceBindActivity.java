/*
 * Binds this device (the deviceId extra) to another local device through SceneApi, or removes that
 * binding; the "flag" extra chooses which devices may be offered. initData sets up the list, looks
 * up this device's model, subscribes to bind-result and sensor reports, and then loads the
 * candidate devices followed by the current binding. Tapping an item asks for confirmation, or in
 * mode 4 waits for a sensor report, and then binds. The unbind menu item exists only while the
 * adapter has a selected id. Every outcome goes through onBindResult, whether it comes from a
 * report or is built from a SceneApi callback when callbacksEnabled. onBindResult updates the
 * selection, the menu, the stored state in mode 1 and the activity result.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.SceneApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceBindRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneSwitchBind;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.adapter.DeviceBindAdapter;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class DeviceBindActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private DeviceBindAdapter adapter;

    private SceneApi sceneApi;

    /**
     * Taken from the "flag" extra, with the modes listed at createIntent. Any other value makes
     * isDeviceBindable reject every device, so the list stays empty.
     */
    private int bindMode;
    private String deviceId;
    /**
     * Device type concatenated with zone id, the same form isDeviceBindable receives. It stays
     * null if the record is missing.
     */
    private String deviceModel;

    /**
     * When true, SceneApi callback outcomes are fed straight into onBindResult. Otherwise a
     * successful request keeps the wait dialog until a bind-result report arrives.
     */
    private boolean callbacksEnabled = false;
    /**
     * One instance is reused for every synthesized result and overwritten on each use.
     */
    private final DeviceBindRecv bindResult = new DeviceBindRecv();

    /**
     * Holds only the sensor prompt, so onSensorReported can close it.
     */
    private MaterialDialog dialog;
    /**
     * In mode 4, chooses whether a sensor report triggers a bind (true) or an unbind (false).
     */
    private boolean bindAfterSensor = false;
    /**
     * True only while the sensor prompt is open. It is cleared by the cancel button, by a back
     * press or outside tap, by a sensor report or by any bind result.
     */
    private boolean waitingForSensor = false;

    /**
     * Holds the item's device id, which is passed to bindScene.
     */
    private String selectedId = "";
    private String selectedName = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_bind;
    }

    @Override
    @SuppressLint("CheckResult")
    protected void initData(Bundle savedInstanceState) {
        setSupportActionBar((Toolbar) findView(R.id.activity_device_curtain_switch_bind_toolbar));
        enableHomeAsUp();

        recyclerView = (RecyclerView) findView(R.id.activity_device_curtain_switch_bind_rv);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new DeviceBindAdapter();
        // The selection is stored before asking, because the confirm and sensor paths read
        // selectedId later.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            DeviceDetail deviceDetail = (DeviceDetail) adapter.getItem(position);
            if (deviceDetail == null) return;
            selectedId = deviceDetail.getDeviceId();
            selectedName = deviceDetail.getDeviceName();
            if (bindMode == 4) {
                bindAfterSensor = true;
                showSensorPrompt();
            } else {
                showBindConfirm();
            }
        });
        recyclerView.setAdapter(adapter);

        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        RxUtils.runDbWithLifecycle(this, () -> {
            DeviceDetail device = AppDatabase.getDatabase().getDeviceDao().getDevice(getHostId(), deviceId);
            if (device != null)
                deviceModel = device.getDeviceType() + device.getZoneId();
        });

        bindMode = intent.getIntExtra("flag", 0);
        // Modes 1, 2, 5 and 6 take outcomes from the request callbacks; modes 3, 4 and 7 rely only
        // on the report stream.
        callbacksEnabled = bindMode == 1 || bindMode == 2 || bindMode == 5 || bindMode == 6;

        sceneApi = new SceneApi(getMqttServer(), getUserIdHash(), getHostId());

        HostReportMsgApi reportApi = new HostReportMsgApi();
        reportApi.onDeviceBindResult()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(this::onBindResult, throwable -> Logger.e(throwable, "onDeviceBindResult"));

        // Reports from other devices are ignored, and onSensorReported acts only while the prompt
        // is waiting.
        reportApi.onSensorReport()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(report -> {
                    if (TextUtils.equals(report.getId(), deviceId)) {
                        onSensorReported();
                    }
                }, throwable -> Logger.e(throwable, "onSensorReport"));

        loadBindableDevices();
    }

    @SuppressLint("CheckResult")
    private void loadBindableDevices() {
        // Filters all of the host's devices off the main thread. The current binding is requested
        // only after the filtered list is in the adapter.
        Observable.just(getHostId())
                .map(s -> {
                    List<DeviceDetail> list = new ArrayList<>();
                    List<DeviceDetail> devices = AppDatabase.getDatabase()
                            .getDeviceDao()
                            .getDevices(s);
                    for (DeviceDetail device : devices) {
                        final String id = device.getDeviceId();
                        final String subtype = device.getDeviceType() + device.getZoneId();
                        final String version = device.getDateCode();
                        final String communicationMode = device.getCommunicationMode();
                        if (isDeviceBindable(id, subtype, version, communicationMode)) {
                            list.add(device);
                        }
                    }
                    return list;
                })
                .compose(bindToLifecycle())
                .compose(RxUtils.ioMainTransformer())
                .subscribe(list -> {
                    adapter.setNewData(list);
                    loadBindScene();
                }, throwable -> Logger.e(throwable, "getDevices"));
    }

    private void loadBindScene() {
        sceneApi.getBindScene(deviceId, new ErrorToastCallback<SceneSwitchBind.BindSceneRecv>() {
            @Override
            public void onSuccess(SceneSwitchBind.BindSceneRecv data, int code, String msg) {
                // Only the first config entry's getSceneId0 is taken as the bound device id. A
                // null or empty config leaves the selection, the result and the menu unchanged.
                if (data.getConfig() != null && !data.getConfig().isEmpty()) {
                    String id = ((SceneSwitchBind.BindSceneRecv.Scene) data.getConfig().get(0)).getSceneId0();
                    adapter.setSelectedDeviceId(id);
                    // In mode 1, gives the caller the existing binding even if the user changes
                    // nothing.
                    returnBindResult();
                    supportInvalidateOptionsMenu();
                }
            }
        });
    }

    /**
     * Checks the mode's rules for one candidate. Mode 5, for example, needs subtype thermostat_7
     * and a date code whose leading integer is at least 210201, so 210201 passes and 210200 fails.
     * Modes 3 and 4 need mutual-control support, a value of at least 200827, the "zigbee" mode and
     * an id other than this device's own.
     */
    private boolean isDeviceBindable(@NonNull String id, @NonNull String subtypeStr,
                                     @NonNull String versionCode, @NonNull String communicationMode) {
        if (bindMode == 1) {
            return DeviceTypeUtils.getInstant().isCurtain(subtypeStr)
                    && DeviceTypeUtils.getInstant().supportProgress(subtypeStr);
        } else if (bindMode == 2) {
            return TextUtils.equals(DeviceTypeUtils.getInstant()
                    .getAppDeviceSubtype(subtypeStr), "485AC_1");
        } else if (bindMode == 5) {
            int version = DeviceUtils.parseLeadingInt(versionCode);
            String appDeviceSubtype = DeviceTypeUtils.getInstant().getAppDeviceSubtype(subtypeStr);
            return TextUtils.equals(appDeviceSubtype, "thermostat_7") && version >= 210201;
        } else if (bindMode == 6) {
            int version = DeviceUtils.parseLeadingInt(versionCode);
            String appDeviceSubtype = DeviceTypeUtils.getInstant().getAppDeviceSubtype(subtypeStr);
            return TextUtils.equals(appDeviceSubtype, "thermostat_6") && version >= 210201;
        } else if (bindMode == 7) {
            String appDeviceSubtype = DeviceTypeUtils.getInstant().getAppDeviceSubtype(subtypeStr);
            return "485AC_2_0".equals(appDeviceSubtype)
                    || "485AC_2_1".equals(appDeviceSubtype)
                    || "485AC_2_2".equals(appDeviceSubtype);
        } else if (bindMode == 3 || bindMode == 4) {
            int version = DeviceUtils.parseLeadingInt(versionCode);
            return DeviceTypeUtils.getInstant().supportMutualControl(subtypeStr)
                    && version >= 200827
                    && TextUtils.equals(communicationMode, "zigbee")
                    && !TextUtils.equals(id, deviceId);
        }
        return false;
    }

    /**
     * parse the bind result
     */
    private void onBindResult(@NonNull DeviceBindRecv bindResult) {
        // Reports about other devices are ignored.
        if (!TextUtils.equals(bindResult.getDeviceId(), deviceId)) return;

        String tip = bindResult.getStatus();
        String switchBind0 = bindResult.getSwitchBind0();
        // Any status other than the two success strings, including the "timeout" built in the
        // callbacks, shows a failure toast and leaves the selection unchanged.
        if ("bindsuccess".equals(tip)) {
            showToast(R.string.setting_success);
            adapter.setSelectedDeviceId(switchBind0);
            supportInvalidateOptionsMenu();
            // Passes the new bound id, which is empty after an unbind.
            saveBindState(switchBind0);
        } else if ("unbindsuccess".equals(tip)) {
            showToast(R.string.setting_success);
            adapter.setSelectedDeviceId("");
            supportInvalidateOptionsMenu();
            saveBindState("");
        } else {
            showToast(R.string.setting_failure);
        }
        // Runs for every status: it closes the loading state, refreshes the activity result and
        // stops any sensor wait.
        dismissLoading();
        returnBindResult();
        waitingForSensor = false;
    }

    /**
     * Only mode 1 persists anything. It reads the stored state JSON for this device, puts the
     * bound id into switchBind0 and writes it back. The parameter shadows the field, so the record
     * key is this.deviceId.
     */
    private void saveBindState(final String deviceId) {
        if (bindMode == 1) {
            RxUtils.runDbWithLifecycle(this, () -> {
                String deviceState = AppDatabase.getDatabase()
                        .getDeviceDao()
                        .getDeviceState(this.deviceId);

                DeviceStateRecv stateRecv = GsonUtil.getGson().fromJson(deviceState, DeviceStateRecv.class);
                stateRecv.setSwitchBind0(deviceId);
                String recv = GsonUtil.getGson().toJson(stateRecv);
                AppDatabase.getDatabase()
                        .getDeviceDao()
                        .saveDeviceState(this.deviceId, recv);
            });
        }
    }

    /**
     * bind the selected device to this device
     */
    private void bindScene(final String sid) {
        showWaitDialog();

        // Both values are derived from deviceModel. Empty results fall back to "config" and
        // "alnonix-config".
        String oMode = DeviceTypeUtils.getInstant().getModeType(deviceModel);
        String oState = DeviceTypeUtils.getInstant().getModeSubtype(deviceModel);

        oMode = TextUtils.isEmpty(oMode) ? "config" : oMode;
        oState = TextUtils.isEmpty(oState) ? "alnonix-config" : oState;

        sceneApi.bindScene(0, sid, deviceId, deviceModel, oMode, oState, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String s, int code, String msg) {
                // Without callbacksEnabled, success does nothing here and waits for the report.
                if (callbacksEnabled) {
                    bindResult.setDeviceId(deviceId);
                    bindResult.setSwitchBind0(sid);
                    bindResult.setStatus("bindsuccess");
                    onBindResult(bindResult);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // The base handler runs first. With callbacksEnabled, a "timeout" result is then
                // built, which onBindResult reports as a failure; otherwise only the loading state
                // is closed.
                super.onFailure(code, msg);
                if (callbacksEnabled) {
                    bindResult.setDeviceId(deviceId);
                    bindResult.setSwitchBind0(sid);
                    bindResult.setStatus("timeout");
                    onBindResult(bindResult);
                } else {
                    dismissLoading();
                }
            }
        });
    }

    /**
     * unbind this device
     */
    private void unbindScene() {
        showWaitDialog();
        // Same flow as bindScene, with an empty switchBind0 standing for no binding.
        sceneApi.unbindScene(0, deviceId, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String s, int code, String msg) {
                if (callbacksEnabled) {
                    bindResult.setDeviceId(deviceId);
                    bindResult.setSwitchBind0("");
                    bindResult.setStatus("unbindsuccess");
                    onBindResult(bindResult);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                if (callbacksEnabled) {
                    bindResult.setDeviceId(deviceId);
                    bindResult.setSwitchBind0("");
                    bindResult.setStatus("timeout");
                    onBindResult(bindResult);
                } else {
                    dismissLoading();
                }
            }
        });
    }

    /**
     * Only mode 1 sets a result. bindId carries the adapter's current selection and is empty after
     * an unbind.
     */
    private void returnBindResult() {
        if (bindMode == 1) {
            Intent intent = new Intent();
            intent.putExtra("bindId", adapter.getSelectedDeviceId());
            System.out.println(adapter.getSelectedDeviceId());
            setResult(RESULT_OK, intent);
        }
    }

    private void showBindConfirm() {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.notice);
        builder.content(String.format("是否绑定%s?", selectedName));
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.onPositive((dialog, which) -> bindScene(selectedId));
        builder.build().show();
    }

    /**
     * The flag is cleared first, so a burst of reports starts only one bind or unbind.
     */
    private void onSensorReported() {
        if (!waitingForSensor) return;
        waitingForSensor = false;

        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        if (bindAfterSensor)
            bindScene(selectedId);
        else
            unbindScene();
    }

    /**
     * The prompt's only button cancels the wait; the request is started from onSensorReported
     * instead.
     */
    private void showSensorPrompt() {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.notice);
        builder.content("请触发传感器, 以唤醒设备完成绑定/解绑动作");
        builder.positiveText(R.string.cancel);
        builder.onPositive((dialog, which) -> {
            waitingForSensor = false;
            dialog.dismiss();
        });
        builder.cancelListener(d -> waitingForSensor = false);
        dialog = builder.build();
        // The flag is set before show so that a report arriving right away is not missed. The
        // cancel button, back or a tap outside clears it again.
        waitingForSensor = true;
        dialog.show();
    }

    private void showUnbindConfirm() {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.notice);
        builder.content("是否解除绑定");
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.onPositive((dialog, which) -> unbindScene());
        builder.build().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // supportInvalidateOptionsMenu re-runs this after each selection change. Without a
        // selection, the item with id 0 is removed; with one, it is added.
        if (TextUtils.isEmpty(adapter.getSelectedDeviceId())) {
            if (menu.size() != 0 && menu.getItem(0) != null) {
                menu.removeItem(0);
            }
        } else {
            // Id 0 matches the removeItem(0) call above.
            final MenuItem item = menu.add(0, 0, 0, R.string.device_scene_switch_unbind);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter and drops the SceneApi callbacks before the base teardown.
        recyclerView.setAdapter(null);
        sceneApi.removeAllCallbacks();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is matched by its title text rather than by its id.
        if (TextUtils.equals(item.getTitle().toString(), getString(R.string.device_scene_switch_unbind))) {
            if (bindMode == 4) {
                bindAfterSensor = false;
                showSensorPrompt();
            } else {
                showUnbindConfirm();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 打开绑定设备页面 {@link com.alnonix.lmiotappv4.ui.activity.device.DeviceBindActivity},
     *
     * @param flag 类型：
     *             0x1 只显示支持进度的窗帘设备,
     *             0x2 485AC_1 设备,
     *             0x3 支持互控的 zigbee 设备,
     *             0x4 支持互控的 zigbee 设备, 需触发传感器唤醒后绑定/解绑,
     *             0x5 thermostat_7 温控,
     *             0x6 thermostat_6 温控,
     *             0x7 485AC_2 设备
     * @return intent 设备绑定页面意图
     */
    public static Intent createIntent(@NonNull Context context, @NonNull String deviceId, int flag) {
        // Carries the same extras as start, so the caller can launch it for a result; in mode 1
        // the result holds "bindId".
        Intent intent = new Intent(context, DeviceBindActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("flag", flag);
        return intent;
    }

    /**
     * Launches with the same extras as createIntent but without waiting for a result.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId, int flag) {
        Intent intent = new Intent(context, DeviceBindActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }
}
