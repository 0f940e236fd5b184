/*
 * Screen for one bathtub device: it loads the device record, binds the views, then keeps a local
 * DeviceState2 in step with the device and draws it. The state is filled from two sources, a
 * one-off state fetch and live state reports, and both pass through applyStatus. The same state is
 * also changed at once by user actions, before any report confirms them. Taps and slider moves
 * become command frames from DeviceStatusCodec.buildFrame, sent with DeviceBaseApi.controlDevice.
 * A small spinner marks each tapped function button and stays until the next state report redraws
 * the buttons.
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
import com.alnonix.lmiotappv4.util.DensityUtils;
import com.alnonix.lmiotappv4.util.DeviceStatusCodec;
import com.alnonix.lmiotappv4.view.ArcSeekBar;
import com.alnonix.lmiotappv4.view.DrawableTextView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.functions.Consumer;

/**
 * 浴缸
 */

public class BathtubActivity extends BaseDeviceActivity implements View.OnClickListener {

    /**
     * Parent layout that holds the spinners added by showLoading, so it must be bound before any
     * button can be tapped.
     */
    private ConstraintLayout container;
    private Toolbar toolbar;

    private TextView inWaterTempText;

    private ImageView tempIcon;
    private ImageView timeIcon;

    /**
     * Display-only arc that mirrors controlSeekBar; only controlSeekBar takes touch input, and
     * each of its progress changes is copied here.
     */
    private ArcSeekBar showSeekBar;
    private ArcSeekBar controlSeekBar;

    private TextView minText;
    private TextView maxText;

    private ImageView powerIcon;
    private DrawableTextView influentButton;
    private DrawableTextView showerButton;
    private DrawableTextView bubbleButton;
    private DrawableTextView surfButton;
    private DrawableTextView lightButton;
    private DrawableTextView o3Button;
    private DrawableTextView constantTempButton;
    private DrawableTextView drainButton;

    private DeviceBaseApi deviceApi;
    private HostReportMsgApi reportApi2;

    /**
     * {@code true}-时间模式
     * {@code false}-温度模式
     */
    private boolean tempMode = false;

    /**
     * Local device model shared by every handler here: status reports decode into it, taps and
     * slider moves change it before the device answers, and refreshDisplay and refreshButtons only
     * read from it.
     */
    private DeviceStatusCodec.DeviceState2 state = new DeviceStatusCodec.DeviceState2();

    /**
     * Theme colorPrimary, resolved on first use by getTintedDrawable and then reused for every
     * tint.
     */
    private TypedValue primaryColorValue;

    /**
     * Order matters here: the API object is built before loadDevice, and every view lookup,
     * listener, first draw, report subscription and state fetch waits inside the loadDevice
     * callback, so no refresh can touch an unbound view.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        subscribeDeviceStates();

        deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
        reportApi2 = new HostReportMsgApi();

        container = findView(R.id.activity_device_bathtub_container);
        toolbar = findView(R.id.activity_device_bathtub_toolbar);

        setSupportActionBar(toolbar);
        enableHomeAsUp();

        // deviceName and deviceType are set from the loaded record first, because every later
        // control and state call passes deviceType.
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail deviceDetail) {
                deviceName = deviceDetail.getDeviceName();
                deviceType = deviceDetail.getDeviceType() + deviceDetail.getZoneId();

                setTitle(deviceName);

                inWaterTempText = findView(R.id.activity_device_bathtub_in_water_temp_tv);
                Switch timeSwitch = findView(R.id.activity_device_bathtub_temp_time_sw);

                tempIcon = findView(R.id.activity_device_bathtub_temp_iv);
                timeIcon = findView(R.id.activity_device_bathtub_time_iv);

                minText = findView(R.id.activity_device_bathtub_progress_min_tv);
                maxText = findView(R.id.activity_device_bathtub_progress_max_tv);

                powerIcon = findView(R.id.activity_device_bathtub_power_iv);

                influentButton = findView(R.id.activity_device_bathtub_fun_1);
                showerButton = findView(R.id.activity_device_bathtub_fun_2);
                bubbleButton = findView(R.id.activity_device_bathtub_fun_3);
                surfButton = findView(R.id.activity_device_bathtub_fun_4);
                lightButton = findView(R.id.activity_device_bathtub_fun_5);
                o3Button = findView(R.id.activity_device_bathtub_fun_6);
                constantTempButton = findView(R.id.activity_device_bathtub_fun_7);
                drainButton = findView(R.id.activity_device_bathtub_fun_8);

                powerIcon.setOnClickListener(BathtubActivity.this);
                influentButton.setOnClickListener(BathtubActivity.this);
                showerButton.setOnClickListener(BathtubActivity.this);
                bubbleButton.setOnClickListener(BathtubActivity.this);
                surfButton.setOnClickListener(BathtubActivity.this);
                lightButton.setOnClickListener(BathtubActivity.this);
                // A long press opens the light control screen, but only while power (flagE) is on;
                // otherwise it shows the power-on notice. Returning true stops the long press from
                // also firing the normal click.
                lightButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (state.isFlagE()) {
                            BathLightControlActivity.start(BathtubActivity.this, deviceId, deviceType, 1);
                        } else {
                            showToast(R.string.device_bathtub_notice_on);
                        }
                        return true;
                    }
                });
                o3Button.setOnClickListener(BathtubActivity.this);
                constantTempButton.setOnClickListener(BathtubActivity.this);
                // A long press opens the constant-temperature screen with the current valueD and
                // waits for its result; the power check works as it does for the light button.
                constantTempButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!state.isFlagE()) {
                            showToast(R.string.device_bathtub_notice_on);
                            return true;
                        }

                        Intent intent = BathConstantTempActivity.createIntent(BathtubActivity.this,
                                deviceId,
                                deviceType,
                                state.getValueD());
                        com.github.florent37.inlineactivityresult.InlineActivityResult.startForResult(BathtubActivity.this, intent,
                                new com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener() {
                                    @Override
                                    public void onSuccess(com.github.florent37.inlineactivityresult.Result activityResult) {
                                        Intent s = activityResult.getData();
                                        // If the screen returns no data, valueD is left as it was.
                                        // A missing "constantTemp" extra falls back to the current
                                        // valueD, so the value stays the same.
                                        if (s == null) return;

                                        int poolConstantTemp = s.getIntExtra("constantTemp", state.getValueD());
                                        state.setValueD(poolConstantTemp);
                                    }

                                    // A failed or cancelled result is ignored, and valueD keeps
                                    // its old value.
                                    @Override
                                    public void onFailed(com.github.florent37.inlineactivityresult.Result activityResult) {

                                    }
                                });
                        return true;
                    }
                });
                drainButton.setOnClickListener(BathtubActivity.this);

                // The switch is set to unchecked before its listener is attached, so it matches
                // tempMode's default of false without firing refreshDisplay while the views are
                // still being bound.
                timeSwitch.setChecked(false);
                timeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        BathtubActivity.this.tempMode = b;
                        // The mode switch redraws the icons and range labels (onlyValueDisplay
                        // false) and moves the slider to the stored value of the new mode.
                        refreshDisplay(false, true);
                    }
                });

                showSeekBar = findView(R.id.activity_device_bathtub_asb_show);
                controlSeekBar = findView(R.id.activity_device_bathtub_asb_control);
                controlSeekBar.setOnSeekArcChangeListener(new ArcSeekBar.OnSeekArcChangeListener() {
                    @Override
                    public void onProgressChanged(int progress) {
                        showSeekBar.setProgress(progress);
                        if (!tempMode) {
                            // Temperature mode maps progress to 25–48 ℃: progress 0 gives 25,
                            // progress 50 gives (int)11.5 + 25 = 36, and progress 100 gives 48.
                            state.setValueB((int) (progress * 0.23) + 25);
                        } else {
                            // Time mode maps progress to 15–60 min: progress 0 gives 15, progress
                            // 50 gives (int)22.5 + 15 = 37, and progress 100 gives 60.
                            state.setValueC((int) (progress * 0.45) + 15);
                        }
                        refreshDisplay(true, false);
                    }

                    @Override
                    public void onSeekFinished() {
                        int progress = controlSeekBar.getProgress();

                        String command;
                        if (!tempMode) {
                            int temp = (int) (progress * 0.23) + 25;
                            state.setValueB(temp);
                            // The value goes in as lowercase hex with no padding, so 36 ℃ is sent
                            // as "24" and 10 ℃ would be sent as "a".
                            command = DeviceStatusCodec.buildFrame("11",
                                    "0013",
                                    "57",
                                    Integer.toHexString(temp));
                        } else {
                            int time = (int) (progress * 0.45) + 15;
                            state.setValueC(time);
                            command = DeviceStatusCodec.buildFrame("11",
                                    "0017",
                                    "57",
                                    Integer.toHexString(time));
                        }
                        deviceApi.controlDevice(deviceId, deviceType, command, new ErrorToastCallback<>());
                    }

                    @Override
                    public void onSeekStarted() {

                    }
                });

                // First draw, before any device state has arrived: it shows the values
                // DeviceState2 starts with and sets up the temperature-mode icons and labels.
                refreshDisplay(false, true);

                // Live reports are subscribed before the one-off fetch is sent.
                subscribeStateChanges();
                fetchDeviceState();
            }
        });
    }

    /**
     * Requests the current state once. Only the first entry of the returned list is used: its
     * status string goes to applyStatus and its rssi is stored with DeviceSyncManager. An empty or
     * null list changes nothing.
     */
    private void fetchDeviceState() {
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv recv, int code, String message) {
                if (recv.getStateList() == null || recv.getStateList().isEmpty()) {
                    return;
                }
                String status = recv.getStateList().get(0).getStatus();
                applyStatus(status);

                String rssi = String.valueOf(recv.getStateList().get(0).getRssi());
                if (!TextUtils.isEmpty(rssi)) {
                    DeviceSyncManager.updateRssi(deviceId, rssi);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
            }
        });
    }

    /**
     * The subscription ends when the activity is destroyed, through bindUntilEvent. Reports for
     * other devices are dropped by comparing ids. A stream error is only logged, and no new
     * subscription is made.
     */
    @SuppressLint("CheckResult")
    private void subscribeStateChanges() {
        reportApi2.onDeviceStateChange()
                  .compose(bindUntilEvent(ActivityEvent.DESTROY))
                  .subscribe(new Consumer<DeviceStateRecv>() {
                      @Override
                      public void accept(DeviceStateRecv deviceStateRecv) {
                          if (!TextUtils.equals(deviceStateRecv.getId(), deviceId)) {
                              return;
                          }
                          // For live reports, the getOnOrOff field is treated as the same kind of
                          // status string that fetchDeviceState passes on.
                          String status = deviceStateRecv.getOnOrOff();
                          applyStatus(status);
                      }
                  }, new Consumer<Throwable>() {
                      @Override
                      public void accept(Throwable throwable) {
                          Logger.e(throwable.toString());
                      }
                  });
    }

    /**
     * An empty status is ignored. Otherwise the status string is decoded into the shared state
     * (with 1 as the codec's third argument), then values, slider, icons and buttons are all
     * redrawn. Because refreshButtons also removes the spinners, a spinner clears on whatever
     * report comes next.
     */
    private void applyStatus(String status) {
        if (TextUtils.isEmpty(status)) {
            return;
        }
        DeviceStatusCodec.applyStatusReport(state, status, 1);
        refreshDisplay(true, true);
        refreshButtons();
    }

    /**
     * onlyValueDisplay true redraws only the value text and leaves the mode icons and min/max
     * labels alone. needDisplaySeekBarProgress true also moves the slider to the stored value,
     * using the inverse of the slider formulas.
     */
    private void refreshDisplay(boolean onlyValueDisplay, boolean needDisplaySeekBarProgress) {
        if (!tempMode) {
            if (needDisplaySeekBarProgress) {
                // Integer inverse of the temperature mapping: valueB 36 gives 11 * 100 / 23 = 47,
                // and + 1 gives 48. The + 1 makes up for the truncation in onProgressChanged, so
                // the slider settles where it maps back to 36.
                int progress = (state.getValueB() - 25) * 100 / 23 + 1;
                controlSeekBar.setProgress(progress);
            }

            String inWaterTemp = getString(R.string.device_bathtub_in_water_temp, String.valueOf(state.getValueA()));
            String settingTemp = getString(R.string.device_bathtub_in_water_temp_settings, String.valueOf(state.getValueB()));
            inWaterTempText.setText(String.format("%s\n%s", inWaterTemp, settingTemp));

            if (onlyValueDisplay) return;

            tempIcon.setImageDrawable(getTintedDrawable(R.drawable.ic_device_bath_temp, true));
            timeIcon.setImageDrawable(getTintedDrawable(R.drawable.ic_device_bath_time, false));

            minText.setText("25\u2103");
            maxText.setText("48\u2103");
        } else {
            if (needDisplaySeekBarProgress) { // 15 min ~ 60 min
                // Inverse of the time mapping, computed in double and then truncated: valueC 30
                // gives 15 * 100 / 45 = 33.3, which becomes 33, and + 1 gives 34.
                int progress = (int) ((state.getValueC() - 15) * 100 / 45d) + 1;
                controlSeekBar.setProgress(progress);
            }

            inWaterTempText.setText(getString(R.string.device_bath_remaining_time, String.valueOf(state.getValueC())));

            if (onlyValueDisplay) return;

            tempIcon.setImageDrawable(getTintedDrawable(R.drawable.ic_device_bath_temp, false));
            timeIcon.setImageDrawable(getTintedDrawable(R.drawable.ic_device_bath_time, true));

            minText.setText("15 min");
            maxText.setText("60 min");
        }
    }

    /**
     * Colors each function icon by one flag of the shared state. In order the flags are E, M, N,
     * I, P, F, G, Q and R, and they are the same ones onClick toggles. Then every spinner is
     * removed, so any redraw, whether from a report or from powering off, clears pending loading
     * marks.
     */
    private void refreshButtons() {
        powerIcon.setImageDrawable(getTintedDrawable(R.drawable.ic_device_bath_power, state.isFlagE()));
        influentButton.setCompoundDrawables(null, getTintedDrawable(R.drawable.ic_device_bath_influent, state.isFlagM()), null, null);
        showerButton.setCompoundDrawables(null, getTintedDrawable(R.drawable.ic_device_bath_shower, state.isFlagN()), null, null);
        bubbleButton.setCompoundDrawables(null, getTintedDrawable(R.drawable.ic_device_bath_bubble, state.isFlagI()), null, null);
        surfButton.setCompoundDrawables(null, getTintedDrawable(R.drawable.ic_device_bath_surf, state.isFlagP()), null, null);
        lightButton.setCompoundDrawables(null, getTintedDrawable(R.drawable.ic_device_bath_light, state.isFlagF()), null, null);
        o3Button.setCompoundDrawables(null, getTintedDrawable(R.drawable.ic_device_bath_o3, state.isFlagG()), null, null);
        constantTempButton.setCompoundDrawables(null, getTintedDrawable(R.drawable.ic_device_bath_constant_temp, state.isFlagQ()), null, null);
        drainButton.setCompoundDrawables(null, getTintedDrawable(R.drawable.ic_device_bath_drain, state.isFlagR()), null, null);

        removeLoading(influentButton);
        removeLoading(showerButton);
        removeLoading(bubbleButton);
        removeLoading(surfButton);
        removeLoading(lightButton);
        removeLoading(o3Button);
        removeLoading(constantTempButton);
        removeLoading(drainButton);
    }

    /**
     * Tints an icon with the theme's primary color when primary is true, and with
     * device_switch_control_off_bg when it is false. mutate() gives a drawable of its own, so the
     * tint does not spread to other users of the same cached resource.
     */
    private Drawable getTintedDrawable(@DrawableRes int resId, boolean primary) {
        if (primaryColorValue == null) {
            primaryColorValue = new TypedValue();
            // resolveAttribute with resolveRefs true fills resourceId, and that id is what
            // ContextCompat.getColor takes below.
            getTheme().resolveAttribute(R.attr.colorPrimary, primaryColorValue, true);
        }

        Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(resId)).mutate();
        DrawableCompat.setTint(drawable,
                ContextCompat.getColor(this, primary ? primaryColorValue.resourceId : R.color.device_switch_control_off_bg));
        return drawable;
    }

    /**
     * Turns a function key and an on/off value into one command frame. Every case encodes on as
     * "01" and off as "00", and every case but "blue" uses "57" as the third frame argument. The
     * null check covers calls made before initData has created deviceApi.
     */
    private void sendCommand(String key, boolean switchOn) {
        String funcCode = "";
        String status = "";
        String stateT = "57";
        switch (key) {
            case "power":
                funcCode = "0001";
                status = switchOn ? "01" : "00";
                break;
            case "water":
                funcCode = "0012";
                status = switchOn ? "01" : "00";
                break;
            case "pao":
                funcCode = "0003";
                status = switchOn ? "01" : "00";
                break;
            case "surf":
                funcCode = "0002";
                status = switchOn ? "01" : "00";
                break;
            case "huasha":
                funcCode = "0007";
                status = switchOn ? "01" : "00";
                break;
            case "light":
                funcCode = "0005";
                status = switchOn ? "01" : "00";
                break;
            case "colorlight":
                funcCode = "000D";
                status = switchOn ? "01" : "00";
                break;
            case "O3":
                funcCode = "0006";
                status = switchOn ? "01" : "00";
                break;
            case "temp":
                funcCode = "000F";
                status = switchOn ? "01" : "00";
                break;
            case "waterout":
                funcCode = "000C";
                status = switchOn ? "01" : "00";
                break;
            // Only this key changes the third frame argument, to "58".
            case "blue":
                funcCode = "001A";
                status = switchOn ? "01" : "00";
                stateT = "58";
                break;

        }
        String command = DeviceStatusCodec.buildFrame("11", funcCode, stateT, status);
        if (deviceApi != null) {
            deviceApi.controlDevice(deviceId, deviceType, command, new ErrorToastCallback<>());
        }
    }

    /**
     * The spinner for a button is kept in that button's tag, so a button that never got one (tag
     * not a View) is skipped.
     */
    private void removeLoading(View v) {
        if (v.getTag() instanceof View) {
            container.removeView((View) v.getTag());
        }
    }

    /**
     * Adds a 12dp spinner inside container, anchored to the top-end corner of the given view with
     * a 16dp right margin. It needs the view to have an id and to be a direct child of the
     * ConstraintLayout container, because the constraints refer to that id.
     */
    private void showLoading(View view) {
        ProgressBar progressBar = new ProgressBar(this);
        final Constraints.LayoutParams lpProgress = new Constraints.LayoutParams(
                DensityUtils.dp2px(12f), DensityUtils.dp2px(12f));
        progressBar.setLayoutParams(lpProgress);
        lpProgress.topToTop = view.getId();
        lpProgress.endToEnd = view.getId();
        lpProgress.rightMargin = DensityUtils.dp2px(16f);
        // Any earlier spinner for this view is removed before the new one is added, so repeated
        // taps do not stack spinners.
        removeLoading(view);
        container.addView(progressBar, lpProgress);

        view.setTag(progressBar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_bathtub;
    }

    /**
     * Power is handled first and is the only control that works while the device is off. Every
     * other button shows the power-on notice until flagE is true, and then sends its command and
     * shows a spinner.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_device_bathtub_power_iv) {
            // Power is toggled at once, before the device confirms it. When it is switched off,
            // all function flags are cleared locally and the buttons are redrawn right away, which
            // also removes any spinners. No spinner is added for the power icon.
            boolean flagE = !state.isFlagE();
            sendCommand("power", flagE);
            state.setFlagE(flagE);
            if (!flagE) {
                state.setFlagM(false);
                state.setFlagN(false);
                state.setFlagO(false);
                state.setFlagI(false);
                state.setFlagP(false);
                state.setFlagF(false);
                state.setFlagG(false);
                state.setFlagQ(false);
                state.setFlagR(false);
                refreshButtons();
            }
            return;
        }

        if (!state.isFlagE()) {
            showToast(R.string.device_bathtub_notice_on);
            return;
        }

        switch (id) {
            case R.id.activity_device_bathtub_fun_1: // 开水
                // Fill water and shower are kept exclusive: turning one on also sends off for the
                // other when it is active. Either one also sends drain off if drain is active.
                // Only this case sets its own flag locally; the others wait for the next status
                // report.
                boolean flagM = !state.isFlagM();
                sendCommand("water", flagM);
                state.setFlagM(flagM);
                if (flagM && state.isFlagN()) {
                    sendCommand("huasha", false);
                }
                if (state.isFlagR()) {
                    sendCommand("waterout", false);
                }
                break;
            case R.id.activity_device_bathtub_fun_2: // 花洒
                boolean flagN = !state.isFlagN();
                sendCommand("huasha", flagN);
                if (flagN && state.isFlagM()) {
                    sendCommand("water", false);
                }
                if (state.isFlagR()) {
                    sendCommand("waterout", false);
                }
                break;
            case R.id.activity_device_bathtub_fun_3: // 泡泡
                boolean flagI = !state.isFlagI();
                sendCommand("pao", flagI);
                break;
            case R.id.activity_device_bathtub_fun_4: // 冲浪
                boolean flagP = !state.isFlagP();
                sendCommand("surf", flagP);
                break;
            case R.id.activity_device_bathtub_fun_5: // 灯光1
                boolean flagF = !state.isFlagF();
                // One light tap sends two commands, "light" and "colorlight", both with the same
                // on/off value.
                sendCommand("light", flagF);
                sendCommand("colorlight", flagF);
                break;
            case R.id.activity_device_bathtub_fun_6: // o3
                boolean flagG = !state.isFlagG();
                sendCommand("O3", flagG);
                break;
            case R.id.activity_device_bathtub_fun_7: // 恒温
                boolean flagQ = !state.isFlagQ();
                sendCommand("temp", flagQ);
                break;
            case R.id.activity_device_bathtub_fun_8: // 排水
                boolean flagR = !state.isFlagR();
                sendCommand("waterout", flagR);
                break;
        }
        // The spinner is added after the switch, so each gated button that reaches this point gets
        // one, whichever case ran.
        showLoading(findView(id));
    }

    /**
     * Adds the shared device settings menu to the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_common_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings action calls startDetailForResult with the toolbar; any other item is
        // handled by the base class.
        if (id == R.id.device_common_setting_action_settings) {
            startDetailForResult(toolbar);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Once the screen is gone, the API callbacks are removed, so replies that arrive late do not
     * reach this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deviceApi != null) {
            deviceApi.removeAllCallbacks();
        }
    }

    /**
     * Builds the launch intent, with the device id under the "deviceId" extra.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId) {
        Intent intent = new Intent(context, BathtubActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

}
