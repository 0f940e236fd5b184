/*
 * Shows one air cleaner device and sends control commands to it. initData subscribes to state
 * reports, then loads the device record; its callback binds the views, wires the click listeners,
 * builds the control API and asks once for the device state to store signal strength. Reports
 * whose id matches deviceId reach updateState, which shows mode, PM2.5 grade, fan speed and power.
 * The cached powerOn value decides whether the mode, speed and settings buttons respond. In the
 * shown code, commands from the buttons and menus change the screen only when a later state report
 * comes back through onDeviceStateChanged.
 */
package com.alnonix.lmiotappv4.ui.activity.device.other;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;
import com.alnonix.lmiotappv4.view.AirCleanerView;

import io.reactivex.functions.Consumer;

public class AirCleanerActivity extends BaseDeviceActivity implements View.OnClickListener {
    private AirCleanerView cleanerView;
    private TextView modelText, pmValueText, pmDescText, windSpeedText;
    private ImageView powerButton, modelButton, windSpeedButton, settingsButton;

    /**
     * Array index equals the mode value the device reports and the value sent back in the "model"
     * command, e.g. "1" selects the second entry.
     */
    private final String[] modelNames = new String[]{"手动模式", "自动模式", "睡眠模式", "极速模式"};
    /**
     * Index equals the reported and sent wind speed value, "0" to "2".
     */
    private final String[] windSpeedNames = new String[]{"一级", "二级", "三级"};
    private DeviceBaseApi deviceApi;
    /**
     * Lazily resolved colorPrimary, cached by tintDrawable so the theme lookup happens once.
     */
    private TypedValue themeColorValue;
    /**
     * Last power state taken from a report; stays false until a report with an on/off field
     * arrives.
     */
    private boolean powerOn = false;
    /**
     * Built on first use and then reused, so their items and anchor views are fixed after the
     * first tap.
     */
    private PopupMenu modelMenu, windSpeedMenu;
    private String deviceSubtype;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_air_cleaner;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Subscribing comes before loadDevice, so reports can arrive before the views below are
        // bound.
        subscribeDeviceStates();
        findView(R.id.activity_device_air_cleaner_container).setOnClickListener(AirCleanerActivity.this);
        // Views, listeners and deviceApi are all assigned only inside this callback; until it runs
        // they are null.
        loadDevice(deviceId, (Consumer<DeviceDetail>) device -> {
            this.deviceName = device.getDeviceName();
            // The device type is joined with the zone id, and this combined string is used for the
            // subtype lookup, the icon and every control call.
            this.deviceType = device.getDeviceType() + device.getZoneId();
            // 获取设备子类型
            deviceSubtype = DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceType);
            ImageView logoIv = (ImageView) findView(R.id.activity_device_air_cleaner_logo_iv);
            logoIv.setImageResource(ResourceIconUtils.getDeviceIcon(deviceType, ""));

            TextView nameTv = (TextView) findView(R.id.activity_device_air_cleaner_name_tv);
            nameTv.setText(deviceName);

            TextView areaTv = (TextView) findView(R.id.activity_device_air_cleaner_area_name_tv);
            areaTv.setText(device.getSecondaryAreaName());

            cleanerView = (AirCleanerView) findView(R.id.activity_device_air_cleaner_progress);
            modelText = (TextView) findView(R.id.activity_device_air_cleaner_model_tv);
            pmValueText = (TextView) findView(R.id.activity_device_air_cleaner_pm_value_tv);
            pmDescText = (TextView) findView(R.id.activity_device_air_cleaner_pm_desc_tv);
            windSpeedText = (TextView) findView(R.id.activity_device_air_cleaner_wind_speed_tv);
            powerButton = (ImageView) findView(R.id.activity_device_air_cleaner_fun_1);
            modelButton = (ImageView) findView(R.id.activity_device_air_cleaner_fun_2);
            windSpeedButton = (ImageView) findView(R.id.activity_device_air_cleaner_fun_3);
            settingsButton = (ImageView) findView(R.id.activity_device_air_cleaner_fun_4);
            powerButton.setOnClickListener(AirCleanerActivity.this);
            modelButton.setOnClickListener(AirCleanerActivity.this);
            windSpeedButton.setOnClickListener(AirCleanerActivity.this);
            settingsButton.setOnClickListener(AirCleanerActivity.this);

            deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
            reportApi = new HostReportMsgApi();

            registerStateChange();
            loadSignalStrength();
        });
    }

    @Override
    protected void onDeviceStateChanged(DeviceStateRecv state) {
        // Reports for other device ids are ignored.
        if (TextUtils.equals(state.getId(), deviceId)) {
            updateState(state);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both checks cover the case where the screen is destroyed before the load callback has
        // assigned these fields.
        if (cleanerView != null) {
            cleanerView.stop();
        }
        if (deviceApi != null) {
            deviceApi.removeAllCallbacks();
        }
    }

    @Override
    public void onClick(View view) {
        int btnId = view.getId();
        // The null check lets clicks on the container work before loading finishes. Power toggles
        // by sending the opposite of the cached state, e.g. powerOn true sends "off".
        if (powerButton != null && btnId == powerButton.getId()) {
            deviceApi.control(deviceId, deviceType, "onoff", powerOn ? "off" : "on", new ErrorToastCallback());
        } else if (btnId == R.id.activity_device_air_cleaner_container) {
            onBackPressed();
        } else {
            // Every remaining button needs the device to be on, and powerOn only turns true
            // through updateState.
            if (!powerOn) {
                showToast("请先启动设备");
                return;
            }
            if (btnId == modelButton.getId()) {
                showModelMenu(view);
            } else if (btnId == windSpeedButton.getId()) {
                showWindSpeedMenu(view);
            } else if (btnId == settingsButton.getId()) {
                startDetailForResult(view);
            }
        }
    }

    /**
     * 加载信号强度
     */
    private void loadSignalStrength() {
        // Only the first entry of the state list is read, and its RSSI is stored as a string. A
        // null or empty list leaves the stored value unchanged.
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv recv, int code, String msg) {
                if (recv.getStateList() != null && !recv.getStateList().isEmpty()) {
                    DeviceState.State state = recv.getStateList().get(0);
                    String signal = String.valueOf(state.getRssi());
                    DeviceSyncManager.updateRssi(deviceId, signal);
                }
            }
        });
    }

    /**
     * 根据状态刷新界面
     */
    private void updateState(DeviceStateRecv state) {
        // Each field is handled on its own and skipped when empty, so a report carrying only some
        // fields updates only those views. The mode string is used directly as an index, e.g. "2"
        // shows the third name.
        String model = state.getModel();
        if (!TextUtils.isEmpty(model)) {
            String modelName = modelNames[Integer.parseInt(model)];
            modelText.setText(modelName);
        }

        String pm = state.getPm25_1();
        if (!TextUtils.isEmpty(pm)) {
            pmValueText.setText(pm);
            // The -1 default means a non-numeric value gets the first grade. Grades: up to 35 is
            // the first, 36 to 75 the second, above 75 the third, e.g. "50" gives 良 and "80" gives
            // 差.
            int index = -1;
            try {
                index = Integer.parseInt(pm);
            } catch (NumberFormatException ignored) {
            }
            String desc = "优";
            if (index <= 0 || index <= 35) {
                desc = "优";
            } else if (index > 35 && index <= 75) {
                desc = "良";
            } else if (index > 75) {
                desc = "差";
            }
            pmDescText.setText(desc);
        }

        String windSpeed = state.getWindSpeed();
        if (!TextUtils.isEmpty(windSpeed)) {
            // Example: "1" shows the second name, maps to level 2 and sets the MID animation
            // speed.
            String windSpeedName = "风速: " + windSpeedNames[Integer.parseInt(windSpeed)];
            windSpeedText.setText(windSpeedName);
            // Maps "0", "1", "2" to levels 1 to 3. Any other string keeps -1 and falls to the SLOW
            // default below.
            int level = -1;
            switch (windSpeed) {
                case "0":
                    level = 1;
                    break;
                case "1":
                    level = 2;
                    break;
                case "2":
                    level = 3;
                    break;
            }
            switch (level) {
                case 2:
                    cleanerView.setSpeed(AirCleanerView.Speed.MID);
                    break;
                case 3:
                    cleanerView.setSpeed(AirCleanerView.Speed.FAST);
                    break;
                default:
                    cleanerView.setSpeed(AirCleanerView.Speed.SLOW);
                    break;
            }
        }

        String onOff = state.getOnOrOff();
        if (!TextUtils.isEmpty(onOff)) {
            // The animation is started or stopped only when its running state differs from
            // powerOn, so repeated reports do not restart it. The four icons are tinted on every
            // report that has an on/off field.
            powerOn = TextUtils.equals(onOff, "on");
            if (powerOn && !cleanerView.isRunning()) {
                cleanerView.start();
            } else if (!powerOn && cleanerView.isRunning()) {
                cleanerView.stop();
            }
            powerButton.setImageDrawable(tintDrawable(R.drawable.ic_device_air_cleaner_on, powerOn));
            modelButton.setImageDrawable(tintDrawable(R.drawable.ic_device_air_cleaner_model, powerOn));
            windSpeedButton.setImageDrawable(tintDrawable(R.drawable.ic_device_air_cleaner_wind_speed, powerOn));
            settingsButton.setImageDrawable(tintDrawable(R.drawable.ic_device_air_cleaner_settings, powerOn));
        }
    }

    /**
     * Tints with the theme's primary color when on and the off color otherwise. The resolved
     * attribute's resourceId is passed to getColor, so colorPrimary must point to a color
     * resource.
     */
    private Drawable tintDrawable(@DrawableRes int resId, boolean on) {
        if (themeColorValue == null) {
            themeColorValue = new TypedValue();
            Resources.Theme theme = getTheme();
            theme.resolveAttribute(R.attr.colorPrimary, themeColorValue, true);
        }
        Drawable drawable = getResources().getDrawable(resId);
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        drawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, on ? themeColorValue.resourceId : R.color.device_switch_control_off_bg));
        return drawable;
    }

    private void showModelMenu(View v) {
        if (modelMenu == null) {
            modelMenu = new PopupMenu(this, v);
            Menu menu = modelMenu.getMenu();
            // Three modes are offered by default and four only for subtype "airCleaner_1". The
            // item id equals the mode index, and that index is sent as the "model" value.
            int subCount = 3;
            if (TextUtils.equals(deviceSubtype, "airCleaner_1")) {
                subCount = 4;
            }
            for (int i = 0; i < subCount; i++) {
                menu.add(Menu.NONE, i, i, modelNames[i]);
            }
            modelMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    deviceApi.control(deviceId, deviceType, "model", String.valueOf(item.getItemId()), new ErrorToastCallback());
                    return true;
                }
            });
        }
        modelMenu.show();
    }

    private void showWindSpeedMenu(View v) {
        if (windSpeedMenu == null) {
            windSpeedMenu = new PopupMenu(this, v);
            Menu menu = windSpeedMenu.getMenu();
            // Item ids 0 to 2 equal the indices of windSpeedNames and are sent as the "wind_speed"
            // value.
            for (int i = 0; i < windSpeedNames.length; i++) {
                menu.add(Menu.NONE, i, i, windSpeedNames[i]);
            }
            windSpeedMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    deviceApi.control(deviceId, deviceType, "wind_speed", String.valueOf(item.getItemId()), new ErrorToastCallback());
                    return true;
                }
            });
        }
        windSpeedMenu.show();
    }

    /**
     * 跳转
     */
    public static void start(@NonNull Context context, @NonNull String deviceId) {
        // The device id is passed in the extra keyed "deviceId".
        Intent intent = new Intent(context, AirCleanerActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }
}
