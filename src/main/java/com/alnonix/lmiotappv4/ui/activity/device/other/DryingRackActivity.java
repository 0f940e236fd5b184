/*
 * Drives a screen for a motorized drying rack with four switchable functions (lighting, heating,
 * wind, disinfection) and up/stop/down motor control. After the device record loads, the screen
 * creates the control API, registers for state pushes and asks once for the current state. Taps
 * send control commands and at once redraw the tapped part from a scratch state object, and pushed
 * states for this device go through the same refreshUi path. The four boolean flags hold the last
 * applied on/off state and decide whether a tap turns a function off or first asks for a run time.
 */
package com.alnonix.lmiotappv4.ui.activity.device.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.DensityUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DryingRackActivity extends BaseDeviceActivity implements View.OnClickListener {

    /**
     * Stays null until the device record has loaded in initData, so any code that can run earlier
     * must check it first, as onDestroy does.
     */
    protected DeviceBaseApi deviceApi;

    protected TextView nameTv;
    protected TextView areaNameTv;
    protected TextView statusTv;
    private Button upTv, stopTv, downTv;// 电机status

    /**
     * Index order matches the fun_1 to fun_4 ids handled in onClick and applyState: lighting,
     * heating, wind, disinfection.
     */
    protected ImageButton fun1Btn, fun2Btn, fun3Btn, fun4Btn;// 灯、加热、风干、消毒
    protected TextView title1Tv, title2Tv, title3Tv, title4Tv;// 描述

    private Button detailBtn;

    // 主题色value
    protected TypedValue themeColorValue;

    /**
     * Wrapped drawables that applyState tints in place; each is one shared instance reused for its
     * button on every refresh.
     */
    protected Drawable lightDrawable;
    protected Drawable heatingDrawable;
    protected Drawable windDrawable;
    protected Drawable disinfectDrawable;

    /**
     * Set only by applyState from a non-empty state value; onClick reads these to pick between
     * switching off and opening the time picker.
     */
    protected boolean lightingOn;// lighting opened
    protected boolean heatingOn;// heating opened
    protected boolean windOn;// wind opened
    protected boolean disinfectionOn;// disinfection opened

    /**
     * Must run before any other method here touches a view field; initData calls it first.
     */
    protected void bindViews() {
        nameTv = (TextView) findView(R.id.activity_device_drying_rack_name_tv);
        areaNameTv = (TextView) findView(R.id.activity_device_drying_rack_area_name_tv);
        progressBar = (ProgressBar) findView(R.id.activity_device_drying_rack_state_pb);
        statusTv = (TextView) findView(R.id.activity_device_drying_rack_status_tv);

        upTv = (Button) findView(R.id.activity_device_drying_rack_up_tv);
        stopTv = (Button) findView(R.id.activity_device_drying_rack_stop_tv);
        downTv = (Button) findView(R.id.activity_device_drying_rack_down_tv);

        fun1Btn = (ImageButton) findView(R.id.activity_device_drying_rack_fun_1);
        fun2Btn = (ImageButton) findView(R.id.activity_device_drying_rack_fun_2);
        fun3Btn = (ImageButton) findView(R.id.activity_device_drying_rack_fun_3);
        fun4Btn = (ImageButton) findView(R.id.activity_device_drying_rack_fun_4);

        title1Tv = (TextView) findView(R.id.activity_device_drying_rack_fun_title_1);
        title2Tv = (TextView) findView(R.id.activity_device_drying_rack_fun_title_2);
        title3Tv = (TextView) findView(R.id.activity_device_drying_rack_fun_title_3);
        title4Tv = (TextView) findView(R.id.activity_device_drying_rack_fun_title_4);

        detailBtn = (Button) findView(R.id.activity_device_drying_rack_detail_btn);

        // The container gets its listener here at once, while the other buttons get theirs only
        // after the device record loads.
        ConstraintLayout lightBtn = (ConstraintLayout) findView(R.id.activity_device_drying_rack_container);
        lightBtn.setOnClickListener(this);
    }

    /**
     * Each branch sends a command and then redraws right away without waiting for the reply, so
     * the screen shows the requested state even if the command later fails.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A fresh object with only one field set, so applyState leaves every other function's view
        // as it is because it skips empty values.
        DeviceStateRecv state = new DeviceStateRecv();
        switch (id) {
            case R.id.activity_device_drying_rack_container:
                onBackPressed();
                break;
            case R.id.activity_device_drying_rack_detail_btn:
                startDetailForResult(nameTv);
                break;
            case R.id.activity_device_drying_rack_fun_1:
                // Flips the last applied state, e.g. lightingOn true sends "off" and redraws the
                // light button in the off tint.
                String lighting = lightingOn ? "off" : "on";
                controlDevice("lighting", lighting);
                state.setLighting(lighting);
                refreshUi(state);
                break;
            case R.id.activity_device_drying_rack_fun_2:
                // Switching off needs no duration; switching on goes through showTimePicker, which
                // sends the on command only once a minute value is chosen.
                if (heatingOn) {
                    controlDevice("heating", "off");
                    state.setHeating("off");
                    refreshUi(state);
                } else {
                    showTimePicker("heating", state);
                }
                break;
            case R.id.activity_device_drying_rack_fun_3:
                if (windOn) {
                    controlDevice("wind", "off");
                    state.setWind("off");
                    refreshUi(state);
                } else {
                    showTimePicker("wind", state);
                }
                break;
            case R.id.activity_device_drying_rack_fun_4:
                if (disinfectionOn) {
                    controlDevice("disinfection", "off");
                    state.setDisinfection("off");
                    refreshUi(state);
                } else {
                    showTimePicker("disinfection", state);
                }
                break;
            // Motor buttons are updated from the requested direction, not from a device reply.
            case R.id.activity_device_drying_rack_up_tv:
                controlDevice("motor", "rising");
                updateMotorButtons("rising");
                break;
            case R.id.activity_device_drying_rack_stop_tv:
                controlDevice("motor", "stop");
                updateMotorButtons("stop");
                break;
            case R.id.activity_device_drying_rack_down_tv:
                controlDevice("motor", "falling");
                updateMotorButtons("falling");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The API object may never have been created if the screen closes before the device record
        // loads.
        if (deviceApi != null) {
            deviceApi.removeAllCallbacks();
        }
        super.onDestroy();
    }

    /**
     * Needs deviceApi and deviceType, both set in the loadDevice callback just before this is
     * called.
     */
    protected void loadDeviceState() {
        setLoading(true);
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv response, int code, String msg) {
                setLoading(false);
                // An empty or missing list ends the call with nothing stored; the loading
                // indicator was already cleared above.
                if (response.getStateList() == null || response.getStateList().isEmpty()) {
                    return;
                }
                // Only the first entry's signal strength is read and saved; this reply does not go
                // through refreshUi.
                String rssi = String.valueOf(response.getStateList().get(0).getRssi());
                DeviceSyncManager.updateRssi(deviceId, rssi);
            }

            @Override
            public void onFailure(int code, String info) {
                super.onFailure(code, info);
                setLoading(false);
            }
        });
    }

    /**
     * Init drawables
     */
    protected void initDrawables() {
        // lightDrawable is set last of the guarded fields' group, so a non-null value means the
        // theme color and all four drawables are already prepared and the work runs once.
        if (lightDrawable != null) {
            return;
        }

        // The resolved resourceId is later passed to ContextCompat.getColor as the tint for the on
        // state.
        themeColorValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, themeColorValue, true);

        // DrawableCompat.wrap makes setTint work on older platform versions.
        lightDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_device_drying_rack_light));
        heatingDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_device_drying_rack_heating));
        windDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_device_drying_rack_wind));
        disinfectDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_device_drying_rack_disinfect));
    }

    /**
     * Called from the loadDevice callback right before deviceApi is created in the same block, so
     * no tap can reach controlDevice with a null API.
     */
    protected void bindClickListeners() {
        upTv.setOnClickListener(this);
        stopTv.setOnClickListener(this);
        downTv.setOnClickListener(this);

        fun1Btn.setOnClickListener(this);
        fun2Btn.setOnClickListener(this);
        fun3Btn.setOnClickListener(this);
        fun4Btn.setOnClickListener(this);

        detailBtn.setOnClickListener(this);
    }

    /**
     * 更新时间文字
     */
    private void updateTimeTexts(DeviceStateRecv state) {

        String heatingTime = state.getHeatingTime();
        // A missing time leaves the title alone; when present and the function is on, e.g. "30"
        // gives the label, a line break and "30 min".
        if (!TextUtils.isEmpty(heatingTime)) {
            if (heatingOn) {
                title2Tv.setText(String.format("%s\n%s min", getString(R.string.device_drying_rack_hearting), heatingTime));
            } else {
                title2Tv.setText(R.string.device_drying_rack_hearting);
            }
        }

        String windTime = state.getWindTime();
        if (!TextUtils.isEmpty(windTime)) {
            if (windOn) {
                title3Tv.setText(String.format("%s\n%s min", getString(R.string.device_drying_rack_wind), windTime));
            } else {
                title3Tv.setText(R.string.device_drying_rack_wind);
            }
        }

        String disinfectionTime = state.getDisinfectionTime();
        if (!TextUtils.isEmpty(disinfectionTime)) {
            if (disinfectionOn) {
                title4Tv.setText(String.format("%s\n%s min", getString(R.string.device_drying_rack_disinfect), disinfectionTime));
            } else {
                title4Tv.setText(R.string.device_drying_rack_disinfect);
            }
        }
    }

    /**
     * Takes the time key, not the function name: heating_time and wind_time give "1" to "180",
     * disinfection_time gives "1" to "30", and any other key, including the empty string from
     * getTimeKey, gives an empty list.
     */
    private List<String> buildTimeOptions(String type) {
        // The immutable empty list is returned as is for unknown keys, so callers must not add to
        // it.
        List<String> times = Collections.emptyList();
        if (TextUtils.equals(type, "heating_time") || TextUtils.equals(type, "wind_time")) {
            times = new ArrayList<>(180);
            for (int i = 1; i <= 180; i++) {
                times.add(String.valueOf(i));
            }
        } else if (TextUtils.equals(type, "disinfection_time")) {
            times = new ArrayList<>(30);
            for (int i = 1; i <= 30; i++) {
                times.add(String.valueOf(i));
            }
        }
        return times;
    }

    /**
     * initDrawables must come first because applyState tints the drawables; applyState runs before
     * updateTimeTexts so a title reset to the plain label can be replaced by the label with
     * minutes when the function is on.
     */
    protected void refreshUi(DeviceStateRecv state) {
        initDrawables();
        applyState(state);
        updateTimeTexts(state);
    }

    /**
     * Each field is applied only when non-empty, which lets a partial state update one control
     * without touching the others.
     */
    protected void applyState(DeviceStateRecv state) {

        // lighting
        String lighting = state.getLighting();
        if (!TextUtils.isEmpty(lighting)) {
            // Any non-empty value other than "on" counts as off.
            lightingOn = TextUtils.equals(lighting, "on");
            fun1Btn.setSelected(lightingOn);

            // The on tint is the theme's primary color and the off tint is the fixed off color.
            DrawableCompat.setTint(lightDrawable, ContextCompat.getColor(this, lightingOn ? themeColorValue.resourceId : R.color.device_switch_control_off_bg));
            fun1Btn.setImageDrawable(lightDrawable);
        }

        // heating
        String heating = state.getHeating();
        if (!TextUtils.isEmpty(heating)) {
            heatingOn = TextUtils.equals(heating, "on");
            fun2Btn.setSelected(heatingOn);

            DrawableCompat.setTint(heatingDrawable, ContextCompat.getColor(this, heatingOn ? themeColorValue.resourceId : R.color.device_switch_control_off_bg));
            fun2Btn.setImageDrawable(heatingDrawable);

            // Clears a minute suffix left from an earlier on state.
            if (!heatingOn) {
                title2Tv.setText(R.string.device_drying_rack_hearting);
            }
        }

        // wind
        String wind = state.getWind();
        if (!TextUtils.isEmpty(wind)) {
            windOn = TextUtils.equals(wind, "on");
            fun3Btn.setSelected(windOn);

            DrawableCompat.setTint(windDrawable, ContextCompat.getColor(this, windOn ? themeColorValue.resourceId : R.color.device_switch_control_off_bg));
            fun3Btn.setImageDrawable(windDrawable);

            if (!windOn) {
                title3Tv.setText(R.string.device_drying_rack_wind);
            }
        }

        // disinfection
        String disinfection = state.getDisinfection();
        if (!TextUtils.isEmpty(disinfection)) {
            disinfectionOn = TextUtils.equals(disinfection, "on");
            fun4Btn.setSelected(disinfectionOn);

            DrawableCompat.setTint(disinfectDrawable, ContextCompat.getColor(this, disinfectionOn ? themeColorValue.resourceId : R.color.device_switch_control_off_bg));
            fun4Btn.setImageDrawable(disinfectDrawable);

            if (!disinfectionOn) {
                title4Tv.setText(R.string.device_drying_rack_disinfect);
            }
        }

        // motor
        String motor = state.getMotor();
        // An unknown non-empty value deselects all three motor buttons.
        if (!TextUtils.isEmpty(motor)) {
            updateMotorButtons(motor);
        }

        // motor_pos top/middle/bottom
        String motorPos = state.getMotorPos();
        if (!TextUtils.isEmpty(motorPos)) {
            // Values other than these three leave the status text unchanged.
            switch (motorPos) {
                case "top":
                    statusTv.setText("顶部");
                    break;
                case "middle":
                    statusTv.setText("中间");
                    break;
                case "bottom":
                    statusTv.setText("底部");
                    break;
            }
        }
    }

    /**
     * Passes the device id under the "deviceId" extra.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId) {
        Intent starter = new Intent(context, DryingRackActivity.class);
        starter.putExtra("deviceId", deviceId);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_drying_rack;
    }

    @Override
    protected void initData(Bundle arguments) {
        // Views are bound before loadDevice so the callback can fill nameTv and areaNameTv.
        bindViews();
        subscribeDeviceStates();

        // Everything that needs deviceType or the API happens inside this callback, in this order:
        // listeners, API objects, state registration, first state request.
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail deviceDetail) {
                deviceName = deviceDetail.getDeviceName();
                // deviceType is the concatenation of getDeviceType and getZoneId and is passed as
                // is to every api call.
                deviceType = deviceDetail.getDeviceType() + deviceDetail.getZoneId();

                nameTv.setText(deviceName);
                areaNameTv.setText(DeviceSyncManager.nullToEmpty(deviceDetail.getSecondaryAreaName()));

                bindClickListeners();

                // Built from the connection values of the base screen; it must exist before
                // registerStateChange and loadDeviceState below.
                deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
                reportApi = new HostReportMsgApi();

                registerStateChange();
                loadDeviceState();
            }
        });
    }

    @Override
    protected void onDeviceStateChanged(DeviceStateRecv state) {
        // Pushed states can belong to other devices; only matching ids reach the views.
        if (TextUtils.equals(state.getId(), deviceId)) {
            refreshUi(state);
        }
    }

    /**
     * Sends one key and value pair; the loading indicator stays on until either callback clears
     * it.
     */
    protected void controlDevice(String key, String value) {
        setLoading(true);
        deviceApi.control(deviceId, deviceType, key, value, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String value, int code, String msg) {
                setLoading(false);
            }

            @Override
            public void onFailure(int code, String info) {
                // The base callback handles the failure before loading is cleared.
                super.onFailure(code, info);
                setLoading(false);
            }
        });
    }

    /**
     * Same as controlDevice but sends several keys in one command, as the time picker needs for
     * the switch and its duration together.
     */
    protected void controlDeviceMap(Map<String, String> valueMap) {
        setLoading(true);
        deviceApi.control(deviceId, deviceType, valueMap, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String value, int code, String msg) {
                setLoading(false);
            }

            @Override
            public void onFailure(int code, String info) {
                super.onFailure(code, info);
                setLoading(false);
            }
        });
    }

    /**
     * Maps a function name to its duration key, e.g. "wind" to "wind_time"; any other name gives
     * an empty string.
     */
    private String getTimeKey(String type) {
        switch (type) {
            case "heating":
                return "heating_time";
            case "wind":
                return "wind_time";
            case "disinfection":
                return "disinfection_time";
        }
        return "";
    }

    /**
     * key is the function name (heating, wind or disinfection), and state is the scratch object
     * from onClick that gets updated after a choice.
     */
    private void showTimePicker(final String key, final DeviceStateRecv state) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        LinearLayout rootView = (LinearLayout) getLayoutInflater().inflate(R.layout.bottom_dialog_drying_rack_time, null);
        RecyclerView rv = rootView.findViewById(R.id.bottom_dialog_drying_rack_rv);
        rv.setHasFixedSize(true);
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The option list is chosen by the duration key, so disinfection offers 1 to 30 minutes
        // and the other two offer 1 to 180.
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(buildTimeOptions(getTimeKey(key))) {
            @Override
            protected void convert(BaseViewHolder helper, final String item) {
                ((TextView) helper.itemView).setText(item);
            }

            @Override
            protected View getItemView(int layoutResId, ViewGroup parent) {
                TextView tv = new TextView(parent.getContext());
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(32.0F)));
                tv.setGravity(Gravity.CENTER);
                return tv;
            }
        };


        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The option strings are whole minutes, e.g. picking "45" for wind sends {"wind":
                // "on", "wind_time": "45"}.
                String time = (String) adapter.getItem(position);

                HashMap<String, String> valueMap = new HashMap<>();
                valueMap.put(key, "on");
                valueMap.put(getTimeKey(key), time);

                controlDeviceMap(valueMap);
                // Only the on flag is set on the scratch state, not the time, so updateTimeTexts
                // leaves the title until a device report carries the duration.
                switch (key) {
                    case "heating":
                        state.setHeating("on");
                        break;
                    case "wind":
                        state.setWind("on");
                        break;
                    case "disinfection":
                        state.setDisinfection("on");
                        break;
                }
                // Redraws before the command reply arrives, then closes the sheet.
                refreshUi(state);

                dialog.dismiss();
            }
        });

        rv.setAdapter(adapter);
        dialog.setContentView(rootView);
        dialog.show();
    }

    /**
     * For "rising", "stop" or "falling" exactly one button is selected; any other value selects
     * none.
     */
    protected void updateMotorButtons(String motor) {
        upTv.setSelected(TextUtils.equals(motor, "rising"));
        stopTv.setSelected(TextUtils.equals(motor, "stop"));
        downTv.setSelected(TextUtils.equals(motor, "falling"));
    }

}
