/*
 * Runs the control screen for a temperature device that offers power, operating mode and wind
 * speed but no settable target temperature: the seek bar and the +/- buttons are hidden, and the
 * large temperature text shows the indoor temperature instead. initData shows the screen, then
 * waits for loadDevice to deliver the device detail. Only then does it attach click listeners,
 * create the MQTT device API, register for state changes and fetch the current state. Clicks go
 * through onClick, which lets the power button through at any time and gates every other control
 * on isPoweredOn. Device reports and local menu choices both go through refreshUi, which applies
 * only the fields that are non-empty.
 */
package com.alnonix.lmiotappv4.ui.activity.device.temp_controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

import io.reactivex.functions.Consumer;

public class TempController3Activity extends TempControllerActivity {

    /**
     * Each item id is the mode code itself (3, 4, 7, 8), and the order argument 0..3 fixes the
     * display order. These are the same codes that setModelView maps to icons, so a mode added
     * here also needs a case there.
     */
    private void showModeMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenu().add(0, 3, 0, "制冷");
        popupMenu.getMenu().add(0, 4, 1, "制热");
        popupMenu.getMenu().add(0, 7, 2, "通风");
        popupMenu.getMenu().add(0, 8, 3, "除湿");
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                int id = item.getItemId();

                // Only the model is set on this object, so refreshUi changes the mode view at once
                // and leaves power, temperature and wind untouched until the device reports back.
                DeviceStateRecv recv = new DeviceStateRecv();

                switch (id) {
                    case 3:
                        sendControl("model", "3");
                        recv.setModel("3");
                        TempController3Activity.this.refreshUi(recv);
                        break;

                    case 4:
                        sendControl("model", "4");
                        recv.setModel("4");
                        TempController3Activity.this.refreshUi(recv);
                        break;

                    case 7:
                        sendControl("model", "7");
                        recv.setModel("7");
                        TempController3Activity.this.refreshUi(recv);
                        break;

                    case 8:
                        sendControl("model", "8");
                        recv.setModel("8");
                        TempController3Activity.this.refreshUi(recv);
                        break;

                    default:
                        break;
                }

                return true;
            }
        });
        popupMenu.show();
    }

    private void showLevelMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);

        // Without a wind speed sequence the menu falls back to three fixed items with ids 4, 5 and
        // 6. Either way, clicks go to the inherited windSpeedMenuItemClickListener, so these ids
        // are what it receives.
        if (TextUtils.isEmpty(windSpeedSeq)) {
            popupMenu.getMenu().add(0, 4, 0, "低");
            popupMenu.getMenu().add(0, 5, 1, "中");
            popupMenu.getMenu().add(0, 6, 2, "高");
        } else {
            addWindSpeedItems(popupMenu);
        }

        popupMenu.setOnMenuItemClickListener(windSpeedMenuItemClickListener);
        popupMenu.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // 返回按钮
        if (id == R.id.device_temp_control_container) {
            onBackPressed();
            return;
        }

        // 详情页
        if (id == R.id.device_temp_control_detail_btn) {
            startDetailForResult(nameText);
            return;
        }

        if (id == R.id.device_temp_control_ib_1) {
            sendControl("onoff", isPoweredOn ? "off" : "on");
            return;
        }

        // The power button is handled above this check so a device that is off can still be
        // switched on. Every control below it is refused with a toast while the device is off.
        if (!isPoweredOn) {
            showToast("设备已关闭，无法控制");
            return;
        }

        switch (id) {
            case R.id.device_temp_control_ib_2:
                showPopupMenu(0, v);
                break;

            case R.id.device_temp_control_ib_3:
                showPopupMenu(1, v);
                break;

            default:
                break;
        }
    }

    @Override
    protected void refreshUi(DeviceStateRecv data) {

        String onOff = data.getStatus();
        if (!TextUtils.isEmpty(onOff)) {
            isPoweredOn = TextUtils.equals(onOff, "on");
            // stateFetched is set to isPoweredOn at the end of this block, so a full fetch runs
            // once per off-to-on change. For example, reports "off", "on", "on" give one fetch on
            // the first "on"; a later "off" clears the flag and the next "on" fetches again.
            if (isPoweredOn && !stateFetched) {
                fetchDeviceState();
            }
            int color = ContextCompat.getColor(this, isPoweredOn ? R.color.origin : R.color.gray);
            ImageViewCompat.setImageTintList(powerButton, ColorStateList.valueOf(color));
            ImageViewCompat.setImageTintList(modeButton, ColorStateList.valueOf(color));
            // These values reset the wind speed view on each power change. A wind speed carried in
            // the same message is applied further down and overwrites them, so "on" with windSpeed
            // "5" ends showing "5".
            if (!isPoweredOn)
                setWindSpeedView("-1");
            else
                setWindSpeedView("--");
            stateText.setText(isPoweredOn ? "设备开启中" : "设备关闭");
            stateFetched = isPoweredOn;
        }

        String indoorTemp = data.getIndoorTemp();
        // This variant has no target temperature, so the indoor temperature goes into the large
        // set-temperature text.
        if (!TextUtils.isEmpty(indoorTemp))
            setTempText.setText(TextUtils.isEmpty(indoorTemp) ? "0" : indoorTemp);

        String windSpeed = data.getWindSpeed();
        if (!TextUtils.isEmpty(windSpeed))
            setWindSpeedView(windSpeed);

        String model = data.getModel();
        if (!TextUtils.isEmpty(model))
            setModelView(model);
    }

    /**
     * Passes the id and type under the keys deviceId and deviceType. initData later replaces
     * deviceType with the loaded type plus zone id.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId, @NonNull String deviceType) {
        Intent intent = new Intent(context, TempController3Activity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle extra) {
        initViews();

        indoorTempText.setText("室温");

        decreaseText.setVisibility(View.GONE);
        tempSeekBar.setVisibility(View.GONE);
        increaseText.setVisibility(View.GONE);

        setTempText.setTextColor(primaryColor);
        tempUnitText.setTextColor(primaryColor);
        ImageViewCompat.setImageTintList(tempIconView, ColorStateList.valueOf(primaryColor));

        // modeButton and modeText are shown here, while the hidden seek bar and +/- buttons stay
        // unused for this variant.
        subscribeDeviceStates();

        modeButton.setVisibility(View.VISIBLE);
        modeText.setVisibility(View.VISIBLE);

        // Listeners, deviceApi and reportApi are assigned only in this callback. Until the device
        // detail loads, the buttons do nothing, and anything that needs those APIs has to run
        // after it.
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail detail) {

                TempController3Activity.this.deviceName = detail.getDeviceName();
                // deviceType is replaced by device type plus zone id, and that combined value picks
                // the icon below.
                TempController3Activity.this.deviceType = detail.getDeviceType() + detail.getZoneId();
                TempController3Activity.this.iconView.setImageResource(
                        ResourceIconUtils.getDeviceIcon(TempController3Activity.this.deviceType, detail.getDeviceImg())
                );
                TempController3Activity.this.nameText.setText(TempController3Activity.this.deviceName);

                TempController3Activity.this.powerButton.setOnClickListener(TempController3Activity.this);
                TempController3Activity.this.modeButton.setOnClickListener(TempController3Activity.this);
                TempController3Activity.this.windButton.setOnClickListener(TempController3Activity.this);
                TempController3Activity.this.detailButton.setOnClickListener(TempController3Activity.this);

                // The API is built from the inherited MQTT server, user hash and host id. The
                // state fetch right after it depends on this assignment.
                TempController3Activity.this.deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());

                TempController3Activity.this.reportApi = new HostReportMsgApi();

                TempController3Activity.this.registerStateChange();
                TempController3Activity.this.fetchDeviceState();
            }
        });
    }

    @Override
    protected void showPopupMenu(int i, View view) {
        // Selector 0 opens the mode menu; any other value opens the wind speed menu.
        if (i == 0)
            showModeMenu(view);
        else
            showLevelMenu(view);
    }

    @Override
    protected void setModelView(String model) {
        int resId = -1;
        String mode = "";
        switch (model) {
            case "8":
                resId = R.drawable.ic_device_air_dry;
                mode = "除湿";
                break;

            case "7":
                resId = R.drawable.ic_device_logo_sensor_air;
                mode = "通风";
                break;

            case "4":
                resId = R.drawable.ic_device_air_heat;
                mode = "制热";
                break;

            case "3":
                resId = R.drawable.ic_infrared_air_cold;
                mode = "制冷";
                break;
        }
        // An unrecognised code leaves resId at -1, so the button and text keep their previous mode
        // instead of being cleared.
        if (resId != -1) {
            modeButton.setImageResource(resId);
            modeText.setText(mode);
        }
    }
}
