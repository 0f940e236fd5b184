/*
 * Shows a list of sixteen bed functions, each with on and off buttons, and sends the matching
 * command to the device over MQTT. Each press builds a hex command string, keeps it in lastCommand
 * and sends it as the "onoff" control. When a state push arrives for this device,
 * checkControlResult compares it with lastCommand and shows a success toast if they match. The
 * "全发" menu sends the "on" command for all sixteen functions from a background thread, with a
 * user-chosen pause between sends. deviceApi is only built in the device load callback, so any
 * send needs that callback to have run first.
 */
package com.alnonix.lmiotappv4.ui.activity.device.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 脑控床设备界面
 */
public class SouthChinaBrainControlBedActivity extends BaseDeviceActivity {

    private RecyclerView recyclerView;

    // 设备API
    private DeviceBaseApi deviceApi;
    // 最后一次发送的指令
    private String lastCommand = "";

    public static void start(@NonNull Context context, String deviceId) {
        Intent intent = new Intent(context, SouthChinaBrainControlBedActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        Toolbar toolbar = (Toolbar) findView(R.id.activity_device_s_c_brain_control_bed_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        recyclerView = (RecyclerView) findView(R.id.activity_device_s_c_brain_control_bed_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        subscribeDeviceStates();

        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail detail) {
                deviceName = detail.getDeviceName();
                // Every API call below uses the device type followed by the zone id.
                deviceType = detail.getDeviceType() + detail.getZoneId();

                setTitle(deviceName);

                setupActionList();

                deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
                reportApi = new HostReportMsgApi();

                registerStateChange();

                loadDeviceState();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_s_c_brain_control_bed;
    }

    @Override
    protected void onDeviceStateChanged(DeviceStateRecv way) {
        if (TextUtils.equals(way.getId(), deviceId)) {
            checkControlResult(way);
        }
    }

    /**
     * 加载设备状态
     */
    private void loadDeviceState() {
        // The fetched state only goes to the callback's default handling; nothing on this screen
        // reads it.
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv stateRecv, int state, String msg) {
                super.onSuccess(stateRecv, state, msg);
            }
        });
    }

    /**
     * 设置动作列表
     */
    private void setupActionList() {
        // 功能列表
        List<String> titles = new ArrayList<>();

        // 0 靠背升起  00
        // 1 靠背降低  01
        // 2 床面升起  02
        // 3 床面降低  03
        // 4 膝部升起  04
        // 5 膝部降低  05
        // 6 背膝联动升起 06
        // 7 背膝联动降低 07
        // 8 头低脚高倾斜 08
        // 9 头高脚低倾斜 09
        // 10 一键座椅    0A
        // 11 电动CPR     0B
        // 12 急停按键     0C
        // 13 一键倾斜     0D
        // 14 功能14      0E
        // 15 功能15      0F
        for (int i = 0; i < 16; i++) {
            // Positions 0 to 13 get fixed names, while 14 and 15 fall to the default as "功能14" and
            // "功能15". A row's position is also the function index that goes into buildCommand.
            switch (i) {
                case 0:
                    titles.add("靠背升起");
                    break;
                case 1:
                    titles.add("靠背降低");
                    break;
                case 2:
                    titles.add("床面升起");
                    break;
                case 3:
                    titles.add("床面降低");
                    break;
                case 4:
                    titles.add("膝部升起");
                    break;
                case 5:
                    titles.add("膝部降低");
                    break;
                case 6:
                    titles.add("背膝联动升起");
                    break;
                case 7:
                    titles.add("背膝联动降低");
                    break;
                case 8:
                    titles.add("头低脚高倾斜");
                    break;
                case 9:
                    titles.add("头高脚低倾斜");
                    break;
                case 10:
                    titles.add("一键座椅");
                    break;
                case 11:
                    titles.add("电动CPR");
                    break;
                case 12:
                    titles.add("急停按键");
                    break;
                case 13:
                    titles.add("一键倾斜");
                    break;
                default:
                    titles.add("功能" + i);
                    break;
            }
        }

        System.out.println(titles);

        FunctionAdapter adapter = new FunctionAdapter(titles);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                int vId = view.getId();
                // i is the adapter position, which equals the function index because the list
                // holds exactly the sixteen titles in order.
                if (vId == R.id.item_rv_device_s_c_brain_control_bed_off_btn) {
                    sendControl(i, false);
                } else if (vId == R.id.item_rv_device_s_c_brain_control_bed_on_btn) {
                    sendControl(i, true);
                }
            }
        });

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is added with id 0; onOptionsItemSelected recognises it by its title, not by
        // its id.
        MenuItem settingItem = menu.add(0, 0, 0, "全发");
        settingItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        settingItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        recyclerView.setAdapter(null);
        if (null != recyclerView.getHandler()) {
            recyclerView.getHandler().removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (TextUtils.equals("全发", item.getTitle())) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            // The dialog starts with "100", rejects empty input and accepts digits only. The value
            // is read as milliseconds, so "100" gives a 100 ms pause after each send.
            builder.input("毫秒", "100", false, new MaterialDialog.InputCallback() {
                @Override
                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                    long del = Long.parseLong(input.toString());
                    sendAllWithDelay(del);
                }
            });
            builder.inputType(InputType.TYPE_CLASS_NUMBER);
            builder.positiveText(R.string.ok);
            builder.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 检查控制结果
     */
    private void checkControlResult(DeviceStateRecv deviceState) {
        // 比较回报状态与最后发送的指令
        if (null != deviceState) {
            // Removes every occurrence of "4E4B" from the sent command and of "5245" from the
            // reported status before comparing. A sent "4E4B01030155" and a reported
            // "524501030155" both become "01030155", so the toast shows. The loading dialog is
            // closed for every push from this device, whether it matched or not.
            if (TextUtils.equals(lastCommand.replace("4E4B", ""), deviceState.getStatus().replace("5245", ""))) {
                showToast("控制成功");
            }

            dismissLoading();
        }
    }

    private void sendControl(int pos, boolean on) {
        lastCommand = buildCommand(pos, on);
        // Success is not acted on here; the result only shows when checkControlResult handles the
        // device's state push.
        deviceApi.control(deviceId, deviceType, "onoff", lastCommand, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String s, int state, String msg) {

            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                dismissLoading();
            }

        });
    }

    /**
     * 构造命令
     */
    private String buildCommand(int pos, boolean on) {
        // The index becomes hex and is padded to two digits. Position 3 with on gives
        // "4E4B01030155". Integer.toHexString uses lowercase, so position 10 with off gives
        // "4E4B010a0055". Only indexes 0 to 15 are sent, so the hex is never longer than two
        // digits.
        String circle = Integer.toHexString(pos);
        return "4E4B01" + (circle.length() == 1 ? "0" + circle : circle) + (on ? "01" : "00") + "55";
    }

    private void sendAllWithDelay(long del) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop runs off the main thread so the pauses do not block the UI. Each send
                // is posted back to the UI thread, so sendControl and lastCommand are only touched
                // there. An interrupted sleep is printed and the loop moves on to the next
                // function.
                for (int i = 0; i < 16; i++) {
                    int finalI = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendControl(finalI, true);
                        }
                    });

                    try {
                        Thread.sleep(del);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Puts a title into each row and registers both buttons as child views, so their clicks reach
     * the listener set in setupActionList together with the row position.
     */
    private static class FunctionAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public FunctionAdapter(@Nullable List<String> data) {
            super(R.layout.item_rv_device_s_c_brain_control_bed, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, String item) {
            // 设置标题
            helper.setText(R.id.item_rv_device_s_c_brain_control_bed_title_tv, item);

            helper.addOnClickListener(R.id.item_rv_device_s_c_brain_control_bed_off_btn, R.id.item_rv_device_s_c_brain_control_bed_on_btn);
        }
    }
}
