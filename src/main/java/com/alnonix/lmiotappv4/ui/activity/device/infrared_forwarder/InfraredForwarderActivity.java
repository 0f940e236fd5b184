/*
 * Shows the infrared sub-devices attached to one forwarder device in a four-column grid, and lets
 * the user open, rename or delete them. initData creates the forwarder API, then waits for the
 * stored device record before it sets the title, deviceType, the list and its listeners. Only
 * after that does it load the list, read the signal state and listen for create results, so the
 * adapter exists before any load returns. loadDevices fills the grid from the API response and
 * copies each entry into the local device table off the UI thread. Renames, deletes,
 * swipe-to-refresh and create-result events all end by calling loadDevices again.
 */
package com.alnonix.lmiotappv4.ui.activity.device.infrared_forwarder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.InfraredForwarderApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredDevice;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderDeviceList;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.device.InfraredForwarderCreateResult;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.ui.adapter.InfraredDevicesAdapter;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class InfraredForwarderActivity extends BaseDeviceActivity {

    private Toolbar toolbar;

    /**
     * Assigned in the loadDevice callback, so it stays null until the stored record arrives;
     * loadDevices checks it for null before stopping the spinner.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Created at the start of initData and used by the list load, rename and delete calls.
     */
    private InfraredForwarderApi forwarderApi;
    /**
     * Created lazily by loadDeviceState, so it can still be null when onDestroy runs.
     */
    private DeviceBaseApi deviceBaseApi;

    /**
     * Created in the loadDevice callback. loadDevices writes into it without a null check, which
     * is why every load starts only after this is assigned.
     */
    private InfraredDevicesAdapter adapter;

    /**
     * Reloads the list whenever an InfraredForwarderCreateResult with isCreated set is posted on
     * the RxBus; results with isCreated false are ignored. bindUntilEvent ends the subscription at
     * DESTROY, and stream errors are only logged.
     */
    @SuppressLint("CheckResult")
    private void subscribeCreateResult() {
        RxBus.getInstance()
                .toObservable(InfraredForwarderCreateResult.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<InfraredForwarderCreateResult>() {
                    @Override
                    public void accept(InfraredForwarderCreateResult result) {
                        if (result.isCreated)
                            loadDevices();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.d(throwable.toString());
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the shared device settings menu; its settings item is handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.device_common_setting, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Removes the callbacks each API holds before the activity is torn down. The null checks
        // cover a destroy that happens before initData or loadDeviceState created them.
        if (forwarderApi != null)
            forwarderApi.removeAllCallbacks();
        if (deviceBaseApi != null)
            deviceBaseApi.removeAllCallbacks();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.device_common_setting_action_settings) {
            startDetailForResult(toolbar);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks the forwarder API for the sub-device list of deviceId. The pull-to-refresh spinner is
     * stopped on both success and failure. A null response or an empty config replaces the grid
     * with an empty list, so stale entries disappear.
     */
    private void loadDevices() {
        forwarderApi.getDevice(deviceId, new ErrorToastCallback<InfraredForwarderDeviceList.Recv>() {
            @Override
            public void onSuccess(final InfraredForwarderDeviceList.Recv recv, int i, String s) {
                if (refreshLayout != null && refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);

                if (recv == null || recv.getConfig().isEmpty()) {
                    adapter.setNewData(new ArrayList<InfraredDevice>());
                    return;
                }

                // The adapter gets its own copy of the config list, while the background loop
                // below reads recv.getConfig() directly.
                final List<InfraredDevice> infraredDevices = new ArrayList<>(recv.getConfig());
                adapter.setNewData(infraredDevices);
                // Runs off the UI thread. Each entry is upserted: an existing row with the same
                // device id and host id is updated, otherwise a new row is inserted.
                RxUtils.runAsync(InfraredForwarderActivity.this, new Action() {
                    @Override
                    public void run() {
                        for (InfraredDevice device : recv.getConfig()) {
                            DeviceDetail detail = DeviceSyncManager.toDeviceEntity(
                                    DeviceSyncManager.convertInfraredDevice(device), getHostId());
                            int count = AppDatabase.getDatabase().getDeviceDao().getCount(detail.getDeviceId(),
                                    getHostId());
                            if (count > 0) {
                                AppDatabase.getDatabase().getDeviceDao().update(detail);
                            } else {
                                AppDatabase.getDatabase().getDeviceDao().insert(detail);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int i, String s) {
                // super.onFailure keeps the base error handling; this override only adds stopping
                // the spinner.
                super.onFailure(i, s);
                if (refreshLayout != null && refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Reads the forwarder's state and stores the reported signal strength through
     * DeviceSyncManager. Only the first entry of the state list is used, and a null or empty list
     * leaves the stored value unchanged. It passes deviceType, so it must run after the loadDevice
     * callback has assigned it.
     */
    private void loadDeviceState() {
        if (deviceBaseApi == null)
            deviceBaseApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());

        deviceBaseApi.getDeviceState(deviceId, deviceType,
                new ErrorToastCallback<DeviceState.Recv>() {
                    @Override
                    public void onSuccess(final DeviceState.Recv recv, int i, String s) {
                        if (recv.getStateList() == null || recv.getStateList().isEmpty())
                            return;
                        String rssi = String.valueOf(recv.getStateList().get(0).getRssi());
                        if (!TextUtils.isEmpty(rssi))
                            DeviceSyncManager.updateRssi(deviceId, rssi);
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        super.onFailure(i, s);
                    }
                });
    }

    /**
     * Prompts for a new name prefilled with typeName; the false argument makes MaterialDialog
     * refuse an empty entry. On confirm the input dialog closes first, then a wait dialog covers
     * the settingDeviceName call, and success reloads the list so the new name appears.
     */
    private void showRenameDialog(final String typeId, String typeName) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.rename);
        builder.input(
                getString(R.string.input_name),
                typeName,
                false,
                new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        dialog.dismiss();

                        showWaitDialog();
                        forwarderApi.settingDeviceName(deviceId, typeId, input.toString(),
                                new ErrorToastCallback<String>() {
                                    @Override
                                    public void onSuccess(String s, int i, String s1) {
                                        dismissLoading();
                                        showToast(R.string.rename_success);
                                        loadDevices();
                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                        super.onFailure(i, s);
                                        dismissLoading();
                                    }
                                });
                    }
                }
        );
        builder.negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Launches the screen for one forwarder, with its id under the "deviceId" extra key.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId) {
        Intent intent = new Intent(context, InfraredForwarderActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_infrared_forwarder;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Built first because every later list, rename and delete call goes through it. It takes
        // the same MQTT server, user hash and host id as DeviceBaseApi.
        forwarderApi = new InfraredForwarderApi(getMqttServer(), getUserIdHash(), getHostId());

        subscribeDeviceStates();

        toolbar = (Toolbar) findViewById(R.id.activity_device_infrared_forwarder_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        // Everything that needs the stored device record runs inside this callback, so the grid,
        // its listeners and the first loads wait until the record has been read.
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail device) {
                deviceName = device.getDeviceName();
                // deviceType is the device type concatenated with the zone id. It must be assigned
                // here because loadDeviceState and the item screens receive it.
                deviceType = device.getDeviceType() + device.getZoneId();
                setTitle(deviceName);
                refreshLayout = (SwipeRefreshLayout) findView(R.id.activity_device_infrared_forwarder_srl);
                RecyclerView recyclerView = (RecyclerView) findView(R.id.activity_device_infrared_forwarder_rv);

                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadDevices();
                    }
                });

                // Four columns per row.
                recyclerView.setLayoutManager(new GridLayoutManager(InfraredForwarderActivity.this,
                        4));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setHasFixedSize(true);

                adapter = new InfraredDevicesAdapter(InfraredForwarderActivity.this);
                // A tap routes by the item's appId. "-1" opens InfraredForwarderTypeActivity,
                // "default_device" opens InfraredForwarderLearnActivity, and any other value opens
                // InfraredForwarderCommonActivity.
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        InfraredDevice item = (InfraredDevice) adapter.getItem(position);
                        if (item == null)
                            return;
                        String typeId = item.getTypeId();
                        // Joins the forwarder id and the item's type id with a dash; for example,
                        // device "abc" and type "5" give "abc-5".
                        String deviceInfo = deviceId + "-" +
                                typeId;
                        String appId = item.getAppId();
                        if (TextUtils.equals(appId, "-1")) {
                            InfraredForwarderTypeActivity.start(
                                    InfraredForwarderActivity.this,
                                    deviceId,
                                    deviceName,
                                    deviceType
                            );
                        } else if (TextUtils.equals(appId, "default_device")) {
                            // 未学习
                            InfraredForwarderLearnActivity.launch(
                                    InfraredForwarderActivity.this,
                                    deviceInfo,
                                    deviceType);
                        } else {
                            // 已学习
                            String[] strings = deviceInfo.split("#");
                            // The common screen opens only when deviceInfo splits on "#" into at
                            // least three parts; otherwise the tap does nothing.
                            if (strings.length < 3)
                                return;
                            InfraredForwarderCommonActivity.start(
                                    InfraredForwarderActivity.this,
                                    deviceInfo,
                                    deviceType
                            );
                        }
                    }
                });
                // Long presses are always consumed. Items with appId "-1" get no menu, and every
                // other item gets the rename/delete popup.
                adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(BaseQuickAdapter adapter, View view,
                                                   int position) {
                        InfraredDevice item = (InfraredDevice) adapter.getItem(position);
                        if (item == null)
                            return true;
                        String appId = item.getAppId();
                        if (TextUtils.equals(appId, "-1"))
                            return true;
                        else {
                            showItemMenu(view, item);
                            return true;
                        }
                    }
                });
                recyclerView.setAdapter(adapter);

                // The list load, the state load and the create-result subscription start only
                // here, after the adapter and deviceType are set.
                loadDevices();

                loadDeviceState();

                subscribeCreateResult();
            }
        });
    }

    /**
     * Pops up the per-item menu anchored at the pressed view. Rename and delete both act on the
     * item's typeId and show its typeName, and any other menu id returns false as unhandled.
     */
    private void showItemMenu(View view, final InfraredDevice device) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.device_infrared_forwarder_item,
                popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.device_infrared_forwarder_action_rename) {
                    showRenameDialog(device.getTypeId(), device.getTypeName());
                    return true;
                } else if (itemId == R.id.device_infrared_forwarder_action_delete) {
                    showDeleteDialog(device.getTypeId(), device.getTypeName());
                    return true;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Asks for confirmation, with typeName inserted into the delete_content text. Confirming shows
     * a wait dialog and calls removeDevice for the item's typeId; success reloads the list. On
     * failure the base callback runs and the wait dialog closes. Cancel only closes the dialog.
     */
    private void showDeleteDialog(final String typeId, String typeName) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.notice);
        builder.content(getString(R.string.delete_content, typeName));
        builder.positiveText(R.string.delete);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                showWaitDialog();
                forwarderApi.removeDevice(deviceId, typeId, new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String s, int i, String s1) {
                        dismissLoading();
                        showToast(R.string.delete_success);
                        loadDevices();
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        super.onFailure(i, s);
                        dismissLoading();
                    }
                });
            }
        });
        builder.negativeText(R.string.cancel);
        builder.show();
    }
}
