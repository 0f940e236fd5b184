/*
 * Shows the keys of one stored infrared remote as a four-column grid and sends the tapped key
 * through the forwarder, with menu actions to delete or rename the remote. initData creates the
 * MQTT-based api and the grid. loadDevice then supplies the stored record, whose id
 * "deviceId-typeId#brandId#remoteId" is split into the ids that loadKeys and each key tap need.
 * Delete and rename send the two halves of that id to the server and, on success, update the local
 * database. Pending api callbacks are removed in onDestroy.
 */
package com.alnonix.lmiotappv4.ui.activity.device.infrared_forwarder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.device.InfraredForwarderApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderCode;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.rx_msg.DeviceRemove;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class InfraredForwarderCommonActivity extends BaseDeviceActivity {

    /**
     * Created in initData and used for every server call here; onDestroy clears its callbacks.
     */
    private InfraredForwarderApi api;
    /**
     * Stored record from loadDevice; delete and rename read its id and write it back to the
     * database, so they rely on it being set.
     */
    private DeviceDetail device;

    /**
     * typeId, brandId and remoteId are parsed from the device id in the loadDevice callback.
     * They are null until then.
     */
    private String typeId;
    private String brandId;
    private String remoteId;

    /**
     * Rows are the key codes returned by getInfraredCode; each row shows its key name, and a tap
     * sends its key id.
     */
    private BaseQuickAdapter<InfraredForwarderCode.Recv.Code, BaseViewHolder> keyAdapter;

    private void loadKeys() {
        showWaitDialog();
        // Uses the ids parsed from the device id, so it is only called after loadDevice has filled
        // them in.
        api.getInfraredCode(typeId, "all", brandId, remoteId,
                new ErrorToastCallback<InfraredForwarderCode.Recv>() {
                    @Override
                    public void onSuccess(InfraredForwarderCode.Recv d,
                                          int code, String msg) {
                        dismissLoading();
                        // A null or empty config leaves the grid unchanged rather than clearing
                        // it.
                        if (d.getConfig() != null && !d.getConfig().isEmpty()) {
                            keyAdapter.setNewData(d.getConfig());
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // The wait dialog is dismissed before ErrorToastCallback's own failure
                        // handling runs.
                        dismissLoading();
                        super.onFailure(code, msg);
                    }
                });
    }

    private void showDeleteDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.notice);
        builder.content(getString(R.string.delete_content, deviceName));
        builder.positiveText(R.string.delete);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                showWaitDialog();
                // The device id has the form "deviceId-typeId#brandId#remoteId", and its two
                // halves are sent as separate ids. One with no "-" stops here without calling the
                // server. An id that itself contains "-" would shift the parts.
                String[] ids = device.getDeviceId().split("-");
                if (ids.length < 2) {
                    dismissLoading();
                    return;
                }
                // ids[0] is the forwarder's id and ids[1] is the "typeId#brandId#remoteId" part.
                api.removeDevice(ids[0], ids[1], new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String d, int code, String msg) {
                        dismissLoading();
                        showToast(R.string.delete_success);
                        // The local record is deleted on a background thread, while the
                        // DeviceRemove message, carrying the full stored id and MAC, is posted at
                        // once without waiting for that deletion.
                        RxUtils.doInBackground(InfraredForwarderCommonActivity.this, new Action() {
                            @Override
                            public void run() {
                                AppDatabase.getDatabase().getDeviceDao().delete(device);
                            }
                        });
                        // 发送消息
                        RxBus.getInstance().post(
                                new DeviceRemove(device.getDeviceId(), device.getMac())
                        );
                        // Finishing here does not wait for the database delete to complete.
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        dismissLoading();
                        super.onFailure(code, msg);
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
        builder.show();
    }

    private void showRenameDialog() {
        MaterialDialog.Builder builder
                = new MaterialDialog.Builder(this);
        builder.title(R.string.device_rename);
        // The input is prefilled with the current name, and the false argument keeps empty input
        // from being submitted.
        builder.input(getString(R.string.input_name),
                deviceName,
                false,
                new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence newName) {
                        dialog.dismiss();
                        showWaitDialog();
                        // Surrounding whitespace is trimmed before sending, and the trimmed name
                        // is what the title, the field and the database receive.
                        final String nName = newName.toString().trim();
                        // Same id split as in the delete dialog; an id without "-" drops the
                        // rename silently once the wait dialog closes.
                        String[] ids = device.getDeviceId().split("-");
                        if (ids.length < 2) {
                            dismissLoading();
                            return;
                        }
                        api.settingDeviceName(ids[0], ids[1], nName, new ErrorToastCallback<String>() {
                            @Override
                            public void onSuccess(String d,int code, String msg) {
                                dismissLoading();
                                showToast(R.string.rename_success);
                                setTitle(nName);
                                deviceName = nName;
                                // 保存
                                RxUtils.doInBackground(InfraredForwarderCommonActivity.this, new Action() {
                                    @Override
                                    public void run() {
                                        // The shared device object is changed on the worker thread
                                        // before the update writes it.
                                        device.setDeviceName(nName);
                                        AppDatabase.getDatabase()
                                                .getDeviceDao()
                                                .update(device);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                dismissLoading();
                                super.onFailure(code, msg);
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
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu offers the delete and rename actions handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.device_infrared_forwarder_item, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (api != null) {
            api.removeAllCallbacks();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.device_infrared_forwarder_action_delete) {
            showDeleteDialog();
        } else if (id == R.id.device_infrared_forwarder_action_rename) {
            showRenameDialog();
        }
        // Every item, including those handled above, still goes on to the base class handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only deviceId and deviceType are passed. The type, brand and remote ids are recovered from
     * the stored device id.
     */
    public static void start(@NonNull Context context,
                             @NonNull String deviceId,
                             @NonNull String deviceType) {
        Intent intent = new Intent(context, InfraredForwarderCommonActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_infrared_forwarder;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The api must exist before any dialog or key tap, since all of them call it.
        api = new InfraredForwarderApi(getMqttServer(), getUserIdHash(), getHostId());

        // 设置 Toolbar
        setSupportActionBar((Toolbar) findView(R.id.activity_device_infrared_forwarder_toolbar));
        enableHomeAsUp();

        SwipeRefreshLayout srl = findView(R.id.activity_device_infrared_forwarder_srl);
        srl.setEnabled(false);

        RecyclerView rv = findView(R.id.activity_device_infrared_forwarder_rv);
        // Four keys per row.
        rv.setLayoutManager(new GridLayoutManager(this, 4));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setHasFixedSize(true);
        // Adapter
        keyAdapter = new BaseQuickAdapter<InfraredForwarderCode.Recv.Code, BaseViewHolder>(R.layout.item_rv_device_infrared_forwarder_common_key) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, InfraredForwarderCode.Recv.Code item) {
                helper.setText(R.id.item_rv_device_infrared_forwarder_common_tv, item.getKeyName());
            }
        };

        keyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                InfraredForwarderCode.Recv.Code code
                        = keyAdapter.getItem(position);
                // A tap on a position with no item is ignored.
                if (code == null) {
                    return;
                }
                // For example, typeId "1", brandId "5" and remoteId "20" give "1#5#20", the same
                // form as the device id part after "-".
                String microBridgeId = typeId + "#" + brandId + "#" + remoteId;
                // deviceId here is the part before "-", set in the loadDevice callback. A success
                // shows a toast, and failures go to ErrorToastCallback.
                api.control(deviceId, microBridgeId, code.getKeyId(), new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String d,int code, String msg) {
                        showToast(R.string.control_success);
                    }
                });
            }
        });
        rv.setAdapter(keyAdapter);

        subscribeDeviceStates();
        // Until this callback runs, the deviceId field still holds the id passed to start, which
        // is the one the lookup uses. For example, a stored id "AB12-1#5#20" sets deviceId "AB12",
        // typeId "1", brandId "5" and remoteId "20".
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail deviceDetail) {
                device = deviceDetail;
                // 标题格式：设备ID-类型ID#品牌ID#遥控ID
                String detailDeviceId = deviceDetail.getDeviceId();
                String[] ids = detailDeviceId.split("-");
                // An id with no "-" leaves the title and the three ids unset and loads no keys.
                if (ids.length < 2) {
                    return;
                }
                InfraredForwarderCommonActivity.this.deviceId = ids[0];
                // The part after "-" must have three "#"-separated parts, in type, brand, remote
                // order.
                String[] subTitles = ids[1].split("#");
                typeId =subTitles[0];
                brandId=subTitles[1];
                remoteId=subTitles[2];
                deviceName = deviceDetail.getDeviceName();
                setTitle(deviceName);

                // Keys load only after the three ids are set, which loadKeys relies on.
                loadKeys();
            }
        });
    }
}
