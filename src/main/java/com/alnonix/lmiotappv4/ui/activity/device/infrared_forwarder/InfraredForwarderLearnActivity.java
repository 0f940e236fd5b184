/*
 * Lists the infrared codes an infrared forwarder has learned and lets the user send, learn, rename
 * and delete them, or rename and delete the forwarder itself, with every request going through one
 * InfraredForwarderApi instance. initData builds the key grid and gets deviceId and typeId, either
 * from the launch intent or by loading a stored device whose id holds both, and then starts
 * listening for learn-state reports. Learning runs in order: a name is entered, startLearning
 * opens learning mode, the learning dialog waits, and a host report or closing the dialog ends it.
 * Successful key changes and every learn report reload the list; a successful device deletion also
 * drops the local row and posts a DeviceRemove event.
 */
package com.alnonix.lmiotappv4.ui.activity.device.infrared_forwarder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.InfraredForwarderApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearing;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearnedKeys;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearnedKeys.Recv.Key;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.rx_msg.DeviceRemove;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class InfraredForwarderLearnActivity extends BaseDeviceActivity {
    private SwipeRefreshLayout refreshLayout;
    private BaseQuickAdapter<Key, BaseViewHolder> keyAdapter;
    private InfraredForwarderApi api;
    private MaterialDialog learningDialog;
    /**
     * Sent with deviceId on every api call; it comes from the "typeId" extra, or from the part
     * after "-" in a stored device id.
     */
    private String typeId;
    /**
     * Set only when the device is loaded from the database; while it is null, renaming and
     * deleting skip the local database and the DeviceRemove event.
     */
    private DeviceDetail device;
    /**
     * Hold the most recent learning session so that the reused dialog's dismiss listener always
     * closes that session, not the first one the dialog was built for.
     */
    private String learningRequestId, learningKeyName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_infrared_forwarder;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Built from the base activity's server, user hash and host id; each later request uses
        // this instance, and onDestroy clears its callbacks.
        api = new InfraredForwarderApi(getMqttServer(), getUserIdHash(), getHostId());

        setSupportActionBar((Toolbar) findView(R.id.activity_device_infrared_forwarder_toolbar));
        enableHomeAsUp();

        refreshLayout = (SwipeRefreshLayout) findView(R.id.activity_device_infrared_forwarder_srl);
        // Pull-to-refresh reloads the keys, and loadLearnedKeys stops the spinner on both success
        // and failure.
        refreshLayout.setOnRefreshListener(this::loadLearnedKeys);

        RecyclerView rv = (RecyclerView) findView(R.id.activity_device_infrared_forwarder_rv);
        // Four key tiles per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        rv.setLayoutManager(layoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setHasFixedSize(true);
        keyAdapter = new BaseQuickAdapter<Key, BaseViewHolder>(R.layout.item_rv_device_infrared_forwarder) {
            @Override
            protected void convert(BaseViewHolder helper, Key item) {
                // An entry whose keyId is "-1" is the add tile the adapter appends itself, so it
                // gets the add icon; every other entry gets the key icon.
                helper.setImageResource(R.id.item_rv_device_infrared_forward_iv, TextUtils.equals(item.getKeyId(), "-1") ? R.drawable.ic_device_infrared_forwarder_kukong_add : R.drawable.ic_device_infrared_forwarder_kukong_key);
                helper.setText(R.id.item_rv_device_infrared_forward_tv, item.getKeyName());
            }

            @Override
            public void setNewData(@Nullable List<Key> data) {
                // append the "add" entry after the learned keys
                if (data != null) {
                    Key addKey = new Key();
                    addKey.setKeyName(getString(R.string.add));
                    addKey.setKeyId("-1");
                    // The add tile is appended to the caller's own list, which is changed in
                    // place; a null list gets no add tile and clears the grid.
                    data.add(addKey);
                }
                super.setNewData(data);
            }
        };
        // A tap on the add tile asks for a name and starts learning; a tap on any other tile sends
        // that key's id as a control command.
        keyAdapter.setOnItemClickListener((adapter, view, position) -> {
            Key keyItem = keyAdapter.getItem(position);
            if (keyItem == null) return;
            String keyId = keyItem.getKeyId();
            if (TextUtils.equals(keyId, "-1")) {
                // 添加
                showKeyNameInput(true, "", "");
            } else {
                sendKey(keyId);
            }
        });
        // Returning true consumes the long press on every tile, including the add tile, which
        // opens no menu.
        keyAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            Key keyItem = keyAdapter.getItem(position);
            if (keyItem == null) return true;
            if (!TextUtils.equals(keyItem.getKeyId(), "-1")) showKeyMenu(view, keyItem);
            return true;
        });
        rv.setAdapter(keyAdapter);
        // Seeds an empty list so the grid shows only the add tile until the keys arrive.
        keyAdapter.setNewData(new ArrayList<>());

        Intent intent = subscribeDeviceStates();
        // deviceId and deviceName are base-activity fields. When deviceId is empty or lacks
        // "default_device", typeId is read from the intent and the learn reports are observed, but
        // no key load starts here; the list fills on pull-to-refresh or after a learn report.
        if (TextUtils.isEmpty(deviceId) || !deviceId.contains("default_device")) {
            setTitle(deviceName);
            typeId = intent.getStringExtra("typeId");
            observeLearnState();
        } else {
            // For a "default_device" id the stored device row is loaded, and its own id supplies
            // the real deviceId and typeId before anything is observed or loaded.
            loadDevice(deviceId, loadedDevice -> {
                device = loadedDevice;
                // The stored device id holds the id and type joined by "-". For example,
                // "abc-12" gives deviceId "abc" and typeId "12". With fewer than two parts
                // nothing is observed or loaded.
                String[] parts = loadedDevice.getDeviceId().split("-");
                if (parts.length < 2) return;
                deviceId = parts[0];
                typeId = parts[1];
                deviceName = loadedDevice.getDeviceName();
                setTitle(deviceName);
                observeLearnState();
                loadLearnedKeys();
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_infrared_forwarder_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 删除
            case R.id.device_infrared_forwarder_action_delete:
                confirmDeleteDevice();
                break;
            // 重命名
            case R.id.device_infrared_forwarder_action_rename:
                showRenameDialog();
                break;
        }

        // Both handled items still fall through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Clears the callbacks registered on api before the activity goes, so later responses are
        // not delivered to its views.
        if (api != null) api.removeAllCallbacks();
        super.onDestroy();
    }

    @SuppressLint("CheckResult")
    private void observeLearnState() {
        // The subscription lasts until DESTROY; reports are matched to this screen only by
        // deviceId.
        HostReportMsgApi hostReportMsgApi = new HostReportMsgApi();
        hostReportMsgApi.onInfraredForwarderLearnStateChange()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(recv -> {
                    // dismissLoading runs before any check, so any learn-state report clears the
                    // loading indicator, even a null one or one for another device.
                    dismissLoading();
                    if (recv == null) return;
                    if (!TextUtils.equals(recv.getDeviceId(), deviceId)) return;
                    String result = recv.getResult();
                    if (TextUtils.isEmpty(result)) return;
                    // Only "-3", "-2" and "0" show a toast with the key name; any other non-empty
                    // result shows nothing but still reloads and closes the dialog below.
                    switch (result) {
                        case "-3":
                            // 正在学习中
                            showToast(recv.getKeyName() + " " + getString(R.string.device_infrared_forwarder_learn_key_learning));
                            break;
                        case "-2":
                            // 超时
                            showToast(recv.getKeyName() + " " + getString(R.string.device_infrared_forwarder_learn_key_timeout));
                            break;
                        case "0":
                            // 学习成功
                            showToast(recv.getKeyName() + " " + getString(R.string.device_infrared_forwarder_learn_key_success));
                            break;
                        default:
                            break;
                    }
                    // Dismissing the learning dialog fires its dismiss listener, so each report
                    // that reaches this point also sends a close-learning request for the current
                    // session.
                    loadLearnedKeys();
                    if (learningDialog != null && learningDialog.isShowing()) learningDialog.dismiss();
                }, throwable -> Logger.e(throwable.toString()));
    }

    private void startLearning(String keyName) {
        // Takes the first 16 hex digits of a random UUID; for example
        // "123e4567-e89b-12d3-a456-426614174000" becomes "123e4567e89b12d3".
        String requestId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        showLoading(getString(R.string.device_infrared_forwarder_learn_key_start));
        // true opens learning mode; the same requestId and keyName are kept so the later close
        // request names the same session.
        api.openOrCloseLearning(deviceId, typeId, requestId, keyName, true, new ErrorToastCallback<InfraredForwarderLearing.Recv>() {
            @Override
            public void onSuccess(InfraredForwarderLearing.Recv recv, int code, String message) {
                dismissLoading();
                // The learning dialog opens only after the host accepts; on failure
                // ErrorToastCallback shows the error and no dialog appears.
                showLearningDialog(requestId, keyName);
            }

            @Override
            public void onFailure(int code, String message) {
                dismissLoading();
                super.onFailure(code, message);
            }
        });
    }

    private void showLearningDialog(String requestId, String keyName) {
        // The dialog is built once and then reused. Its dismiss listener closes the learning of the
        // latest requestId and keyName.
        learningRequestId = requestId;
        learningKeyName = keyName;
        if (learningDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.device_infrared_forwarder_learn_key_learning);
            builder.content(R.string.device_infrared_forwarder_learn_key_notice);
            builder.negativeText(R.string.cancel);
            // closing the dialog stops the learning mode
            builder.dismissListener(dialog -> api.openOrCloseLearning(deviceId, typeId, learningRequestId, learningKeyName, false, new ErrorToastCallback<>()));
            learningDialog = builder.build();
        }
        // The isShowing check keeps an open dialog from being shown a second time when another
        // learning session starts while it is visible.
        if (!learningDialog.isShowing()) learningDialog.show();
    }

    /**
     * Sets no "deviceName" extra, unlike launchNamed, which also passes the name the title can
     * use.
     */
    public static void launch(@NonNull Context ctx, @NonNull String deviceId, @NonNull String typeId) {
        Intent intent = new Intent(ctx, InfraredForwarderLearnActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("typeId", typeId);
        ctx.startActivity(intent);
    }

    public static void launchNamed(@NonNull Context context, @NonNull String deviceId, @NonNull String deviceType, @NonNull String deviceName) {
        Intent intent = new Intent(context, InfraredForwarderLearnActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("typeId", deviceType);
        intent.putExtra("deviceName", deviceName);
        context.startActivity(intent);
    }

    private void loadLearnedKeys() {
        // Used after every successful key change and learn report, and by pull-to-refresh.
        api.getLearnedKeys(deviceId, typeId, new ErrorToastCallback<InfraredForwarderLearnedKeys.Recv>() {
            @Override
            public void onSuccess(InfraredForwarderLearnedKeys.Recv recv, int code, String message) {
                if (refreshLayout != null && refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                // The adapter's setNewData override adds the add tile after the returned keys, so
                // a successful empty result still shows it.
                keyAdapter.setNewData(recv.getConfig());
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                if (refreshLayout != null && refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
            }
        });
    }

    private void sendKey(String keyId) {
        // The wait dialog is closed through dismissLoading on both success and failure.
        showWaitDialog();
        api.control(deviceId, typeId, keyId, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int code, String message) {
                dismissLoading();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                dismissLoading();
            }
        });
    }

    private void showKeyMenu(View menuAnchor, Key key) {
        PopupMenu menu = new PopupMenu(this, menuAnchor);
        // Uses the same menu resource as the toolbar, so the delete and rename items here act on
        // the pressed key instead of the device.
        menu.getMenuInflater().inflate(R.menu.device_infrared_forwarder_item, menu.getMenu());
        menu.setOnMenuItemClickListener(item -> {
            String keyId = key.getKeyId();
            String keyName = key.getKeyName();
            switch (item.getItemId()) {
                // 删除
                case R.id.device_infrared_forwarder_action_delete:
                    confirmDeleteKey(keyId, keyName);
                    return true;
                // 重命名
                case R.id.device_infrared_forwarder_action_rename:
                    showKeyNameInput(false, keyId, keyName);
                    return true;
                default:
                    return false;
            }
        });
        menu.show();
    }

    private void showKeyNameInput(boolean isNew, String keyId, String keyName) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.device_infrared_forwarder_learn_key_input_name);
        // With allowEmptyInput false the dialog does not accept an empty name; isNew picks
        // learning or renaming, and for a new key keyId is "" and unused.
        builder.input(getString(R.string.device_infrared_forwarder_learn_key_input_name), keyName, false, (dialog, input) -> {
            String keyNameInput = input.toString();
            if (isNew) {
                // 添加
                startLearning(keyNameInput);
            } else {
                // 修改
                renameKey(keyId, keyNameInput);
            }
        });
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.build().show();
    }

    private void renameKey(String keyId, String keyName) {
        showWaitDialog();
        // The name is sent as typed; unlike the device rename it is not trimmed.
        api.settingLearnedKeyName(deviceId, typeId, keyId, keyName, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int code, String message) {
                dismissLoading();
                showToast(R.string.rename_success);
                loadLearnedKeys();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                dismissLoading();
            }
        });
    }

    private void confirmDeleteKey(String keyId, String keyName) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.notice);
        // The confirmation text is filled with the key's name.
        builder.content(getString(R.string.delete_content, keyName));
        builder.positiveText(R.string.delete);
        builder.onPositive((dialog, which) -> {
            showWaitDialog();
            // The list is reloaded only after the host confirms the deletion; on failure the grid
            // stays as it was.
            api.removeLearnedKey(deviceId, typeId, keyId, new ErrorToastCallback<String>() {
                @Override
                public void onSuccess(String data, int code, String message) {
                    dismissLoading();
                    showToast(R.string.delete_success);
                    loadLearnedKeys();
                }

                @Override
                public void onFailure(int code, String message) {
                    super.onFailure(code, message);
                    dismissLoading();
                }
            });
        });
        builder.negativeText(R.string.cancel);
        builder.show();
    }

    private void showRenameDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.device_rename);
        // The name is prefilled with the current deviceName, and the dialog closes before the wait
        // dialog opens.
        builder.input(getString(R.string.input_name), deviceName, false, (dialog, input) -> {
            dialog.dismiss();
            showWaitDialog();
            // Trimmed, so surrounding spaces never reach the host, the title or the stored row.
            String name = input.toString().trim();
            api.settingDeviceName(deviceId, typeId, name, new ErrorToastCallback<String>() {
                @Override
                public void onSuccess(String data, int code, String message) {
                    dismissLoading();
                    showToast(R.string.rename_success);
                    // The title changes whether or not a stored device is loaded, but the database
                    // row is updated only when device is set, through a job tied to this
                    // activity's lifecycle.
                    setTitle(name);
                    if (device != null) RxUtils.runDbWithLifecycle(InfraredForwarderLearnActivity.this,
                            () -> {
                                device.setDeviceName(name);
                                AppDatabase.getDatabase().getDeviceDao().update(new DeviceDetail[]{device});
                            });
                }

                @Override
                public void onFailure(int code, String message) {
                    dismissLoading();
                    super.onFailure(code, message);
                }
            });
        });
        builder.negativeText(R.string.cancel);
        builder.onNegative((dialog, which) -> dialog.dismiss());
        builder.build().show();
    }

    private void confirmDeleteDevice() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.notice);
        // The confirmation text is filled with the device's name.
        builder.content(getString(R.string.delete_content, deviceName));
        builder.positiveText(R.string.delete);
        builder.onPositive((dialog, which) -> {
            showWaitDialog();
            // 删除设备
            api.removeDevice(deviceId, typeId, new ErrorToastCallback<String>() {
                @Override
                public void onSuccess(String data, int code, String message) {
                    dismissLoading();
                    showToast(R.string.delete_success);
                    // The local row is deleted only after the host confirms removal. The
                    // DeviceRemove event carries the device id and mac so other screens can drop
                    // the same device before this screen finishes.
                    if (device != null) {
                        RxUtils.runDbWithLifecycle(InfraredForwarderLearnActivity.this, () -> AppDatabase.getDatabase().getDeviceDao().delete(device));
                        RxBus.getInstance().post(new DeviceRemove(device.getDeviceId(), device.getMac()));
                    }
                    // The screen closes after a successful removal whether or not a stored device
                    // row existed; on failure it stays open and the error is shown.
                    finish();
                }

                @Override
                public void onFailure(int code, String message) {
                    dismissLoading();
                    super.onFailure(code, message);
                }
            });
        });
        builder.negativeText(R.string.cancel);
        builder.onNegative((dialog, which) -> dialog.dismiss());
        builder.show();
    }
}
