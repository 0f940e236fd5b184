/*
 * Shows a grid of appliance types that the infrared forwarder can control. Picking a catalogued
 * type opens brand selection. Picking the learning entry asks for a name, registers a blank device
 * and opens the learning screen. An RxBus listener closes this screen whenever an
 * InfraredForwarderCreateResult with isCreated true arrives. Such results are posted both by
 * createDevice here and by the match screen after a successful registration. The api field is
 * created only in createDevice, which is why onDestroy checks it for null.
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
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.device.InfraredForwarderApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredDevice;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.device.InfraredForwarderCreateResult;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.DateUtils;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class InfraredForwarderTypeActivity extends BaseDeviceActivity {

    /**
     * Stays null unless the user goes through the learning path; each createDevice call replaces
     * it with a new instance.
     */
    private InfraredForwarderApi api;

    /**
     * Builds the fixed grid of ten entries. Their string type ids also choose the icon through
     * ResourceIconUtils.getKukongForwarderIcon. The last entry, with id "default_device", is the
     * one the click handler routes to the naming dialog instead of brand selection.
     */
    private List<InfraredDevice> buildDeviceList() {
        List<InfraredDevice> data = new ArrayList<>();

        InfraredDevice dfq = new InfraredDevice();
        dfq.setTypeId("1");
        dfq.setTypeName(getString(R.string.device_infrared_forwarder_type_1));
        InfraredDevice dt = new InfraredDevice();
        dt.setTypeId("2");
        dt.setTypeName(getString(R.string.device_infrared_forwarder_type_2));
        InfraredDevice bgdpq = new InfraredDevice();
        bgdpq.setTypeId("3");
        bgdpq.setTypeName(getString(R.string.device_infrared_forwarder_type_3));
        InfraredDevice dsq = new InfraredDevice();
        dsq.setTypeId("4");
        dsq.setTypeName(getString(R.string.device_infrared_forwarder_type_4));
        InfraredDevice zyq = new InfraredDevice();
        zyq.setTypeId("6");
        zyq.setTypeName(getString(R.string.device_infrared_forwarder_type_6));
        InfraredDevice xyj = new InfraredDevice();
        xyj.setTypeId("7");
        xyj.setTypeName(getString(R.string.device_infrared_forwarder_type_7));
        InfraredDevice jrq = new InfraredDevice();
        jrq.setTypeId("8");
        jrq.setTypeName(getString(R.string.device_infrared_forwarder_type_8));
        InfraredDevice dsbl = new InfraredDevice();
        dsbl.setTypeId("9");
        dsbl.setTypeName(getString(R.string.device_infrared_forwarder_type_9));
        InfraredDevice jyb = new InfraredDevice();
        jyb.setTypeId("10");
        jyb.setTypeName(getString(R.string.device_infrared_forwarder_type_10));
        InfraredDevice learn = new InfraredDevice();
        learn.setTypeId("default_device");
        learn.setTypeName(getString(R.string.device_infrared_forwarder_type_learn));

        data.add(dfq);
        data.add(dt);
        data.add(bgdpq);
        data.add(dsq);
        data.add(zyq);
        data.add(xyj);
        data.add(jrq);
        data.add(dsbl);
        data.add(jyb);
        data.add(learn);

        return data;
    }

    /**
     * Only results with isCreated true close the screen, and errors on the stream are just logged.
     * The subscription is composed with bindToLifecycle().
     */
    @SuppressLint("CheckResult")
    private void observeCreateResult() {
        RxBus.getInstance().toObservable(InfraredForwarderCreateResult.class)
                .compose(bindToLifecycle())
                .subscribe(new Consumer<InfraredForwarderCreateResult>() {
                    @Override
                    public void accept(InfraredForwarderCreateResult result) throws Exception {
                        if (result.isCreated) {
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(throwable.toString());
                    }
                });
    }

    /**
     * Asks for the new device's name. The third input() argument, false, disallows empty input,
     * and cancel simply dismisses the dialog.
     */
    private void showNameDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.device_infrared_forwarder_learn_input_name);
        builder.input(
                getString(R.string.device_infrared_forwarder_learn_input_name),
                "",
                false,
                new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        // Runs when the dialog's positive button accepts the text and starts
                        // device creation with that name.
                        InfraredForwarderTypeActivity.this.createDevice(input.toString());
                    }
                });
        builder.negativeText(R.string.cancel);
        builder.positiveText(R.string.ok);
        builder.build().show();
    }

    @Override
    protected void onDestroy() {
        if (api != null) {
            api.removeAllCallbacks();
        }
        super.onDestroy();
    }

    /**
     * Registers a device with no remote data. Its type is "default_device_" followed by the
     * current time in whole seconds, e.g. 1234567890123 ms gives "default_device_1234567890". Two
     * calls within the same second therefore produce the same type string.
     */
    private void createDevice(final String deviceName) {
        api = new InfraredForwarderApi(getMqttServer(), getUserIdHash(), getHostId());

        final String deviceType = "default_device_" + System.currentTimeMillis() / 1000;

        final String time = DateUtils.getDateTime();
        showWaitDialog();
        api.addDevice(deviceId, deviceType, deviceName, time, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String result, int code, @Nullable String message) {
                dismissLoading();
                // The learning screen is launched first, then the result is posted.
                // observeCreateResult then finishes this screen, so back navigation skips it.
                InfraredForwarderLearnActivity.launchNamed(InfraredForwarderTypeActivity.this, deviceId, deviceType, deviceName);
                RxBus.getInstance().post(new InfraredForwarderCreateResult(true));
            }

            @Override
            public void onFailure(int code, @Nullable String message) {
                super.onFailure(code, message);
                dismissLoading();
            }
        });
    }

    /**
     * Passes the forwarder's id, name and type on to the type grid. No remote list is sent, unlike
     * the match screen.
     */
    public static void start(@NonNull Context context,
                             @NonNull String deviceId,
                             @NonNull String deviceName,
                             @NonNull String type
    ) {
        Intent starter = new Intent(context, InfraredForwarderTypeActivity.class);
        starter.putExtra("deviceId", deviceId);
        starter.putExtra("deviceName", deviceName);
        starter.putExtra("deviceType", type);
        context.startActivity(starter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // 订阅设备状态数据
        subscribeDeviceStates();

        setSupportActionBar(findViewById(R.id.activity_device_infrared_forwarder_toolbar));
        enableHomeAsUp();
        setTitle(R.string.device_infrared_forwarder_select_type);

        SwipeRefreshLayout srl = findView(R.id.activity_device_infrared_forwarder_srl);
        RecyclerView rv = findView(R.id.activity_device_infrared_forwarder_rv);

        // Pull-to-refresh is disabled because the grid content is built locally and never
        // reloaded.
        srl.setEnabled(false);
        // Three columns; with ten entries the last row holds only the learning entry.
        rv.setLayoutManager(new GridLayoutManager(this, 3));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setHasFixedSize(true);
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);


        BaseQuickAdapter<InfraredDevice, BaseViewHolder> adapter = new BaseQuickAdapter<InfraredDevice, BaseViewHolder>(R.layout.item_rv_device_infrared_forwarder) {
            @Override
            protected void convert(BaseViewHolder helper, InfraredDevice item) {
                helper.setText(R.id.item_rv_device_infrared_forward_tv, item.getTypeName());
                helper.setImageResource(
                        R.id.item_rv_device_infrared_forward_iv,
                        ResourceIconUtils.getKukongForwarderIcon(item.getTypeId())
                );
            }
        };

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem can return null for an out-of-range position, so the click is ignored in
                // that case.
                InfraredDevice device = (InfraredDevice) adapter.getItem(position);
                if (device == null) {
                    return;
                }

                String typeId = device.getTypeId();

                if (TextUtils.equals(typeId, "default_device")) {
                    // 输入设备名称
                    showNameDialog();
                } else {
                    // Forwards the forwarder's own deviceType together with the chosen appliance
                    // typeId for brand selection.
                    InfraredForwarderBrandActivity.start(
                            InfraredForwarderTypeActivity.this,
                            deviceId,
                            deviceName,
                            deviceType,
                            typeId
                    );
                }
            }
        });

        rv.setAdapter(adapter);
        // Fills the adapter with the fixed type list.
        adapter.setNewData(buildDeviceList());

        // 监听设备创建结果
        observeCreateResult();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_infrared_forwarder;
    }
}
