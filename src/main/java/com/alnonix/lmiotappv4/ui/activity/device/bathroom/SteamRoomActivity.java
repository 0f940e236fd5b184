/*
 * Screen that controls a steam room device: it loads the device record, then binds views, wires
 * listeners and both pulls the current state once and subscribes to pushed state changes. Pulled
 * and pushed status strings both pass through applyStatus into the shared bathState, which
 * refreshDisplay and refreshControls then render. Taps and arc drags are encoded with
 * DeviceStatusCodec.buildFrame and sent through deviceApi. A tapped function button gets a small
 * spinner that stays until the next refreshControls removes it. The timerMode flag decides whether
 * the arc edits the target temperature or the remaining time.
 */
package com.alnonix.lmiotappv4.ui.activity.device.bathroom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Constraints;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.DeviceStatusCodec;
import com.alnonix.lmiotappv4.util.DensityUtils;
import com.alnonix.lmiotappv4.view.ArcSeekBar;
import com.alnonix.lmiotappv4.view.DrawableTextView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.functions.Consumer;

/**
 * 桑拿房设备控制页面
 */
public class SteamRoomActivity extends BaseDeviceActivity implements View.OnClickListener {

    /**
     * False means the arc edits the setting temperature and the status lines show real and set
     * temperature; true means the arc edits the remaining time. It starts false to match the
     * switch, which initData unchecks before attaching its listener.
     */
    private boolean timerMode = false;
    /**
     * Single state object that the arc listeners, onClick and applyStatus all write, and that the
     * refresh methods read, so the screen and outgoing commands share one view of the device.
     */
    private DeviceStatusCodec.BathState bathState = new DeviceStatusCodec.BathState();

    // Typed value for primary colour
    private TypedValue primaryColorValue;

    protected DeviceBaseApi deviceApi;
    protected Toolbar toolbar;
    protected TextView statusText1;
    protected TextView statusText2;
    protected ImageView tempIcon;
    protected ImageView timeIcon;
    protected Switch tempTimeSwitch;
    protected ArcSeekBar showArc;
    protected ArcSeekBar controlArc;
    protected ImageView powerIcon;
    protected DrawableTextView penFun;
    protected DrawableTextView pen1Fun;
    protected DrawableTextView pen2Fun;
    protected DrawableTextView streamFun;
    protected DrawableTextView fanFun;
    protected DrawableTextView lightFun;
    protected DrawableTextView extraFun;
    protected DrawableTextView o3Fun;
    protected ConstraintLayout container;

    /**
     * Repaints the power icon and each function icon from bathState, then drops any pending
     * spinners, since a repaint means a state report or a local power-off has arrived. When power
     * is off it first forces every function flag false in bathState itself, not only on screen, so
     * no function can appear on while the device is off.
     */
    private void refreshControls() {
        DeviceStatusCodec.BathState state = bathState;
        powerIcon.setImageDrawable(getTintedIcon(R.drawable.ic_device_bath_power, state.isPowerOn()));
        if (!state.isPowerOn()) {
            state.setSprayOn(false);
            state.setSpray1On(false);
            state.setSpray2On(false);
            state.setSteamOn(false);
            state.setFanOn(false);
            state.setLightOn(false);
            state.setOzoneOn(false);
        }
        penFun.setCompoundDrawables(null, getTintedIcon(R.drawable.ic_device_bath_pray, state.isSprayOn()), null, null);
        pen1Fun.setCompoundDrawables(null, getTintedIcon(R.drawable.ic_device_bath_pray, state.isSpray1On()), null, null);
        pen2Fun.setCompoundDrawables(null, getTintedIcon(R.drawable.ic_device_bath_pray, state.isSpray2On()), null, null);
        streamFun.setCompoundDrawables(null, getTintedIcon(R.drawable.ic_device_bath_stream, state.isSteamOn()), null, null);
        fanFun.setCompoundDrawables(null, getTintedIcon(R.drawable.ic_device_bath_fan, state.isFanOn()), null, null);
        lightFun.setCompoundDrawables(null, getTintedIcon(R.drawable.ic_device_bath_light, state.isLightOn()), null, null);
        o3Fun.setCompoundDrawables(null, getTintedIcon(R.drawable.ic_device_bath_o3, state.isOzoneOn()), null, null);
        clearLoadingIndicator(penFun);
        clearLoadingIndicator(pen1Fun);
        clearLoadingIndicator(pen2Fun);
        clearLoadingIndicator(streamFun);
        clearLoadingIndicator(fanFun);
        clearLoadingIndicator(lightFun);
        clearLoadingIndicator(o3Fun);
    }

    /**
     * One-off request for the current state. Only the first entry of the state list is used; a
     * null or empty list leaves the screen unchanged. The status string goes through applyStatus,
     * and the signal strength is saved with DeviceSyncManager under this deviceId.
     */
    private void fetchDeviceState() {
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv resp, int code, String msg) {
                if (resp.getStateList() != null && !resp.getStateList().isEmpty()) {
                    String status = resp.getStateList().get(0).getStatus();
                    applyStatus(status);
                    String rssi = String.valueOf(resp.getStateList().get(0).getRssi());
                    if (!TextUtils.isEmpty(rssi)) {
                        DeviceSyncManager.updateRssi(deviceId, rssi);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
            }
        });
    }

    @SuppressLint("CheckResult")
    private void subscribeDeviceState() {
        // Pushed reports arrive for every device, so each one is filtered by id before its status
        // is applied. bindUntilEvent(DESTROY) ends the subscription when the activity is
        // destroyed, and stream errors are only logged.
        reportApi.onDeviceStateChange()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<DeviceStateRecv>() {
                    @Override
                    public void accept(DeviceStateRecv stateRecv) {
                        if (TextUtils.equals(stateRecv.getId(), deviceId)) {
                            String status = stateRecv.getOnOrOff();
                            applyStatus(status);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable.toString());
                    }
                });
    }

    /**
     * Must run before any listener or refresh touches these fields. initData calls it only inside
     * the loadDevice callback, so the views stay unset until the device record has loaded.
     */
    protected void bindViews() {
        statusText1 = (TextView) findView(R.id.activity_device_bath_steam_room_status_tv_1);
        statusText2 = (TextView) findView(R.id.activity_device_bath_steam_room_status_tv_2);
        tempIcon = (ImageView) findView(R.id.activity_device_bath_steam_room_temp_iv);
        tempTimeSwitch = (Switch) findView(R.id.activity_device_bath_steam_room_temp_time_sw);
        timeIcon = (ImageView) findView(R.id.activity_device_bath_steam_room_time_iv);
        showArc = (ArcSeekBar) findView(R.id.activity_device_bath_steam_room_asb_show);
        controlArc = (ArcSeekBar) findView(R.id.activity_device_bath_steam_room_asb_control);
        powerIcon = (ImageView) findView(R.id.activity_device_bath_steam_room_power_iv);
        penFun = (DrawableTextView) findView(R.id.activity_device_bath_steam_room_fun_1);
        pen1Fun = (DrawableTextView) findView(R.id.activity_device_bath_steam_room_fun_2);
        pen2Fun = (DrawableTextView) findView(R.id.activity_device_bath_steam_room_fun_3);
        streamFun = (DrawableTextView) findView(R.id.activity_device_bath_steam_room_fun_4);
        fanFun = (DrawableTextView) findView(R.id.activity_device_bath_steam_room_fun_5);
        lightFun = (DrawableTextView) findView(R.id.activity_device_bath_steam_room_fun_6);
        extraFun = (DrawableTextView) findView(R.id.activity_device_bath_steam_room_fun_7);
        o3Fun = (DrawableTextView) findView(R.id.activity_device_bath_steam_room_fun_8);
    }

    /**
     * The device id travels as the "deviceId" intent extra; callers must pass a non-null id.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId) {
        Intent i = new Intent(context, SteamRoomActivity.class);
        i.putExtra("deviceId", deviceId);
        context.startActivity(i);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_bath_steam_room;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        subscribeDeviceStates();

        deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
        reportApi = new HostReportMsgApi();

        container = (ConstraintLayout) findView(R.id.activity_device_bath_steam_room_container);
        toolbar = (Toolbar) findView(R.id.activity_device_bath_steam_room_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail detail) {
                deviceName = detail.getDeviceName();
                // deviceType is built from the record's type and zone id, and this combined value
                // is what every getDeviceState and controlDevice call sends.
                deviceType = detail.getDeviceType() + detail.getZoneId();
                setTitle(deviceName);

                bindViews();

                powerIcon.setOnClickListener(SteamRoomActivity.this);
                penFun.setOnClickListener(SteamRoomActivity.this);
                pen1Fun.setOnClickListener(SteamRoomActivity.this);
                pen2Fun.setOnClickListener(SteamRoomActivity.this);
                streamFun.setOnClickListener(SteamRoomActivity.this);
                fanFun.setOnClickListener(SteamRoomActivity.this);
                lightFun.setOnClickListener(SteamRoomActivity.this);
                // Long press opens the light control screen with the value 2, but only while power
                // is on. Both branches return true so the long press is consumed.
                lightFun.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!bathState.isPowerOn()) {
                            showToast(R.string.device_steam_room_notice_on);
                            return true;
                        }
                        BathLightControlActivity.start(SteamRoomActivity.this, deviceId, deviceType, 2);
                        return true;
                    }
                });
                o3Fun.setOnClickListener(SteamRoomActivity.this);
                // Unchecked before the listener is attached, so this reset does not fire it;
                // timerMode stays in step at false.
                tempTimeSwitch.setChecked(false);
                tempTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        timerMode = isChecked;
                        // Passing inline false re-tints the temperature and time icons for the new
                        // mode, and refreshArcs true moves the arc to the value stored for that
                        // mode.
                        refreshDisplay(false, true);
                    }
                });
                controlArc.setOnSeekArcChangeListener(new ArcSeekBar.OnSeekArcChangeListener() {
                    @Override
                    public void onSeekFinished() {
                        // Sending happens only when the drag ends, so a single command carries the
                        // final value. Temperature maps progress p to p*0.35+25, so p=40 gives 39,
                        // sent as hex "27". Timer maps p to p*0.45+15, so p=40 gives 33, sent as
                        // hex "21".
                        int progress = controlArc.getProgress();
                        if (!timerMode) {
                            int t = (int) (progress * 0.35) + 25;
                            bathState.setSettingTemp(t);
                            String tra = DeviceStatusCodec.buildFrame("14", "0003", "57", Integer.toHexString(t));
                            if (deviceApi != null) {
                                deviceApi.controlDevice(deviceId, deviceType, tra, new ErrorToastCallback<>());
                            }
                        } else {
                            int t = (int) (progress * 0.45) + 15;
                            bathState.setRemainingTime(t);
                            String tra = DeviceStatusCodec.buildFrame("14", "000D", "57", Integer.toHexString(t));
                            if (deviceApi != null) {
                                deviceApi.controlDevice(deviceId, deviceType, tra, new ErrorToastCallback<>());
                            }
                        }
                    }

                    @Override
                    public void onSeekStarted() {
                    }

                    @Override
                    public void onProgressChanged(int progress) {
                        // While dragging, only local state and text change: the display arc
                        // mirrors the control arc, and refreshArcs false keeps the control arc
                        // from being reset under the user's finger. Nothing is sent until
                        // onSeekFinished.
                        showArc.setProgress(progress);
                        if (!timerMode) {
                            bathState.setSettingTemp((int) (progress * 0.35) + 25);
                        } else {
                            bathState.setRemainingTime((int) (progress * 0.45) + 15);
                        }
                        refreshDisplay(true, false);
                    }
                });
                refreshDisplay(false, true);

                // Subscribing before fetching means pushes that arrive while the fetch is pending
                // are also applied.
                subscribeDeviceState();
                fetchDeviceState();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Power is the only control usable while off. It updates bathState locally right away and
        // gets no spinner. Only switching off repaints immediately, clearing all function flags;
        // switching on waits for a device report.
        if (id == R.id.activity_device_bath_steam_room_power_iv) {
            boolean hugeWinds = bathState.isPowerOn();
            sendFunctionCommand("power", !hugeWinds);
            bathState.setPowerOn(!hugeWinds);
            if (hugeWinds) {
                bathState.setSprayOn(false);
                bathState.setSpray1On(false);
                bathState.setSpray2On(false);
                bathState.setSteamOn(false);
                bathState.setFanOn(false);
                bathState.setLightOn(false);
                bathState.setOzoneOn(false);
                refreshControls();
            }
            return;
        }
        // Every other button is refused with a toast while power is off, so no spinner is shown
        // and no command is sent.
        if (!bathState.isPowerOn()) {
            showToast(R.string.device_steam_room_notice_on);
            return;
        }
        switch (id) {
            case R.id.activity_device_bath_steam_room_fun_1:
                sendFunctionCommand("pen", !bathState.isSprayOn());
                break;

            case R.id.activity_device_bath_steam_room_fun_2:
                sendFunctionCommand("pen1", !bathState.isSpray1On());
                break;

            case R.id.activity_device_bath_steam_room_fun_3:
                sendFunctionCommand("pen2", !bathState.isSpray2On());
                break;

            case R.id.activity_device_bath_steam_room_fun_4:
                sendFunctionCommand("stream", !bathState.isSteamOn());
                break;

            case R.id.activity_device_bath_steam_room_fun_5:
                sendFunctionCommand("fan", !bathState.isFanOn());
                break;

            // The light button sends two commands with the same target, one plain "light" and one
            // "colorlight".
            case R.id.activity_device_bath_steam_room_fun_6:
                boolean lightOn = !bathState.isLightOn();
                sendFunctionCommand("light", lightOn);
                sendFunctionCommand("colorlight", lightOn);
                break;

            case R.id.activity_device_bath_steam_room_fun_8:
                sendFunctionCommand("O3", !bathState.isOzoneOn());
                break;

            default:
                break;
        }
        // The function flags are not flipped here. The spinner stays until a state report reaches
        // applyStatus and refreshControls clears it. Ids outside the switch still reach this line
        // and get a spinner.
        showLoadingIndicator(v, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_common_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.device_common_setting_action_settings) {
            startDetailForResult(toolbar);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Callbacks registered on deviceApi are dropped before the activity tears down, so late
        // replies do not reach destroyed views.
        if (deviceApi != null) {
            deviceApi.removeAllCallbacks();
        }
        super.onDestroy();
    }

    /**
     * Empty status strings are ignored. Otherwise the codec decodes the status into bathState with
     * mode 2. Both arcs and texts are then refreshed, and refreshControls repaints the icons and
     * clears spinners.
     */
    private void applyStatus(String status) {
        if (TextUtils.isEmpty(status)) {
            return;
        }
        if (bathState == null) {
            bathState = new DeviceStatusCodec.BathState();
        }
        DeviceStatusCodec.applyStatusReport(bathState, status, 2);
        refreshDisplay(true, true);
        refreshControls();
    }

    protected void clearLoadingIndicator(View origin) {
        if (origin.getTag() instanceof View) {
            container.removeView(((View) origin.getTag()));
        }
    }

    /**
     * inline true skips re-tinting the mode icons, which only change when the mode switches.
     * refreshArcs false leaves the control arc where it is. The arc position inverts the seek
     * mapping and adds 1: setting temp 39 gives (39-25)*100/35+1 = 41, and remaining time 33 gives
     * (33-15)*100/45+1 = 41.
     */
    private void refreshDisplay(boolean inline, boolean refreshArcs) {
        if (timerMode) {
            if (refreshArcs) {
                int p = (bathState.getRemainingTime() - 15) * 100 / 45 + 1;
                controlArc.setProgress(p);
            }
            statusText1.setText(getString(R.string.device_bath_remaining_time, String.valueOf(bathState.getRemainingTime())));
            statusText2.setText("");
            if (!inline) {
                tempIcon.setImageDrawable(getTintedIcon(R.drawable.ic_device_bath_temp, false));
                timeIcon.setImageDrawable(getTintedIcon(R.drawable.ic_device_bath_time, true));
            }
        } else {
            if (refreshArcs) {
                int p = (bathState.getSettingTemp() - 25) * 100 / 35 + 1;
                controlArc.setProgress(p);
            }
            String current = getString(R.string.device_steam_room_real_temp, String.valueOf(bathState.getRealTemp()));
            String target = getString(R.string.device_steam_room_setting_temp, String.valueOf(bathState.getSettingTemp()));
            statusText1.setText(current);
            statusText2.setText(target);
            if (!inline) {
                tempIcon.setImageDrawable(getTintedIcon(R.drawable.ic_device_bath_temp, true));
                timeIcon.setImageDrawable(getTintedIcon(R.drawable.ic_device_bath_time, false));
            }
        }
    }

    /**
     * Maps a function name and on/off to a register code and a state byte, then sends one frame.
     * The three spray entries share code 000B and differ only in the on byte (01, 02, 03); off is
     * always 00. colorlight switches between codes 0007 and 0006, and its on byte is 08. The other
     * functions send 01 for on and 00 for off.
     */
    private void sendFunctionCommand(String function, boolean on) {
        String code = "";
        String stat = "";
        String ext = "57";
        switch (function) {
            case "power":
                code = "0001";
                stat = on ? "01" : "00";
                break;
            case "blue":
                ext = "58";
                code = "000E";
                stat = on ? "01" : "00";
                break;
            case "light":
                code = "0004";
                stat = on ? "01" : "00";
                break;
            case "colorlight":
                code = on ? "0007" : "0006";
                stat = on ? "08" : "00";
                break;
            case "stream":
                code = "0002";
                stat = on ? "01" : "00";
                break;
            case "fan":
                code = "0009";
                stat = on ? "01" : "00";
                break;
            case "O3":
                code = "0005";
                stat = on ? "01" : "00";
                break;
            case "pen":
                code = "000B";
                stat = on ? "01" : "00";
                break;
            case "pen1":
                code = "000B";
                stat = on ? "02" : "00";
                break;
            case "pen2":
                code = "000B";
                stat = on ? "03" : "00";
                break;
        }
        String p = DeviceStatusCodec.buildFrame("14", code, ext, stat);
        if (deviceApi != null) {
            deviceApi.controlDevice(deviceId, deviceType, p, new ErrorToastCallback<>());
        }
    }

    /**
     * Get icon with tint
     *
     * @param drawable    drawable resource id
     * @param tintBgColor tint with primary color when true and with the off color when false
     * @return icon
     */
    protected Drawable getTintedIcon(@DrawableRes int drawable, boolean tintBgColor) {
        // The theme's colorPrimary is resolved once and cached in primaryColorValue. The active
        // tint uses its resourceId, and the inactive tint uses the off background colour.
        if (primaryColorValue == null) {
            primaryColorValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimary, primaryColorValue, true);
        }
        Drawable des = getResources().getDrawable(drawable);
        // mutate() gives this drawable its own state, so tinting it does not recolour other
        // drawables loaded from the same resource.
        des = DrawableCompat.wrap(des).mutate();
        DrawableCompat.setTint(des, ContextCompat.getColor(this, tintBgColor ? primaryColorValue.resourceId : R.color.device_switch_control_off_bg));
        return des;
    }

    /**
     * Any spinner already on this view is removed first, so repeated taps never stack spinners. A
     * new 12dp ProgressBar is pinned to the top and end of the tapped view, with a 16dp right
     * margin when attachToEnd is set.
     */
    protected void showLoadingIndicator(View origin, boolean attachToEnd) {
        clearLoadingIndicator(origin);
        ProgressBar bar = new ProgressBar(this);
        Constraints.LayoutParams lp = new Constraints.LayoutParams(DensityUtils.dp2px(12.0F), DensityUtils.dp2px(12.0F));
        bar.setLayoutParams(lp);
        lp.topToTop = origin.getId();
        lp.endToEnd = origin.getId();
        if (attachToEnd) {
            lp.rightMargin = DensityUtils.dp2px(16.0F);
        }
        container.addView(bar, lp);
        // The spinner is kept in the view's tag; clearLoadingIndicator uses that tag to find and
        // remove it later.
        origin.setTag(bar);
    }
}
