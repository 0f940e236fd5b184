/*
 * Shows one device's state and sends it control commands over DeviceBaseApi. initData finds the
 * views and loads the DeviceDetail. Its callback builds deviceType, attaches the click listeners,
 * creates deviceApi, registers for state changes and fetches the signal strength once, so nothing
 * can be sent before that callback runs. Incoming reports go through onDeviceStateChanged into
 * applyDeviceState, which updates the texts, the cached slider levels, online, powerOn and
 * currentMode. Button clicks send key/value pairs through sendControl, guarded by the busy flag
 * and a spinner. The bottom-sheet sliders start from the cached levels and send a protocol value
 * from the second half of the label arrays when the finger is lifted.
 */
package com.alnonix.lmiotappv4.ui.activity.device.commode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Constraints;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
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
import com.alnonix.lmiotappv4.view.DrawableTextView;
import com.xw.repo.BubbleSeekBar;

import io.reactivex.functions.Consumer;

/**
 * Acts as the click listener for every button and the progress listener for all seven sliders;
 * only getProgressOnActionUp acts on slider input.
 */
public class CommodeActivity extends BaseDeviceActivity implements
        View.OnClickListener, BubbleSeekBar.OnProgressChangedListener {

    /**
     * Created by the first showAdjustDialog call and reused afterwards; the seven bars below stay
     * null until then.
     */
    private BottomSheetDialog adjustDialog;
    BubbleSeekBar adjustBar1;
    BubbleSeekBar adjustBar2;
    BubbleSeekBar adjustBar3;
    BubbleSeekBar adjustBar4;
    BubbleSeekBar adjustBar5;
    BubbleSeekBar adjustBar6;
    BubbleSeekBar adjustBar7;

    /**
     * Each label array has two halves: the first holds the text shown at a slider position, and
     * the second holds the value sent for that same position. Example: this array has 8 entries,
     * so progress 2 sends index 4 + 2 = 6, which is "02".
     */
    private final String[] waterTempLabels = {"OFF", "33℃"
            , "36℃", "39℃", "00", "01", "02", "03"};
    /**
     * Shared by the pressure slider (key 0003) and the pipeline slider (key 0004), and used by
     * applyDeviceState for both texts; progress 4 sends index 5 + 4 = 9, "04".
     */
    private final String[] pressureLabels = {"1挡", "2挡"
            , "3挡", "4挡", "5挡", "00", "01", "02", "03", "04"};
    /**
     * Shared by the cleaning-time slider (key 0005) and the drying-time slider (key 0007); the
     * first five entries label the marks and the last five are the values sent.
     */
    private final String[] durationLabels = {"30s", "60s"
            , "90s", "120s", "180s", "1E", "3C", "5A", "78", "B4"};
    private final String[] seatTempLabels = {"OFF", "34℃"
            , "37℃", "40℃", "00", "01", "02", "03"};
    /**
     * The values sent start at "01", so progress 0 sends "01". This mirrors applyDeviceState,
     * which maps a reported "01" back to windLevel 0.
     */
    private final String[] windLevelLabels = {"常", "低"
            , "中", "高", "01", "02", "03", "04"};

    /**
     * Loaded together by the first updateModeIcons call. Each is mutated so that tinting it does
     * not change other drawables loaded from the same resource.
     */
    private Drawable manIcon;
    private Drawable womanIcon;
    private Drawable childIcon;
    private Drawable cleanIcon;
    private Drawable dryingIcon;
    /**
     * Holds the resolved theme colorPrimary; its resourceId is used as the tint for whichever mode
     * is active.
     */
    private TypedValue primaryColorValue;

    private Toolbar toolbar;
    private ConstraintLayout container;
    private DrawableTextView seatTempText;
    private DrawableTextView dryingTimeText;
    private DrawableTextView waterTempText;
    private DrawableTextView waterPressureText;
    private DrawableTextView pipelineText;
    private DrawableTextView cleanTimeText;
    private TextView statusText;
    private DrawableTextView healthButton;
    private DrawableTextView dataButton;
    private DrawableTextView funcButton1;
    private DrawableTextView funcButton2;
    private DrawableTextView funcButton3;
    private DrawableTextView funcButton4;
    private DrawableTextView funcButton5;
    private DrawableTextView funcButton6;
    private DrawableTextView funcButton7;
    private DrawableTextView funcButton8;
    private ImageButton controlButton;

    /**
     * Set from a report's online field; when false, slider changes are not sent and the status
     * text shows offline.
     */
    private boolean online;
    /**
     * True from a mode or function click until sendControl's callback runs; while true, further
     * function clicks are ignored.
     */
    private boolean busy;
    /**
     * Last non-empty key 0001 value reported by the device; clicking the button for this mode
     * sends nothing.
     */
    private String currentMode;
    /**
     * Null until the loadDevice callback runs, which is why onDestroy and getProgressOnActionUp
     * check it.
     */
    private DeviceBaseApi deviceApi;
    /**
     * True only when key 0016 was last reported as "01"; decides what the power button sends and
     * which background it shows.
     */
    private boolean powerOn;

    /**
     * The seven fields below are slider positions, not protocol values. They are filled from state
     * reports and used to preset the sliders each time the dialog opens.
     */
    private int waterTempLevel;
    private int pressureLevel;
    private int pipelineLevel;
    private int cleanTimeLevel;
    private int seatTempLevel;
    private int dryingTimeLevel;
    private int windLevel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_commode;
    }

    @Override
    public void onClick(View view) {
        // The health, data, adjust and power buttons work in any state. Every other button needs
        // the power on and no command in flight.
        int viewId = view.getId();
        if (viewId == R.id.activity_device_commode_health_tv) {
            // Opens CommodeHtmlActivity with a path that ends in "sessionId=", passing the device
            // id and the combined deviceType.
            CommodeHtmlActivity.start(this, deviceId, deviceType
                    , "Toilet/CheckPage?sessionId=");
        } else if (viewId == R.id.activity_device_commode_data_tv) {
            CommodeHtmlActivity.start(this, deviceId, deviceType
                    , "Toilet/Index?sessionId=");
        } else if (viewId == R.id.activity_device_commode_fun_8) {
            showAdjustDialog();
        } else if (viewId == R.id.activity_device_commode_control_btn) {
            // Toggles power: sends "00" when on and "01" when off. It sets neither busy nor a
            // spinner, and powerOn changes only when the device reports key 0016.
            sendControl("0016", !powerOn ? "01" : "00");
        } else {
            // Checked before busy, so a powered-off device shows the toast even while a command is
            // pending.
            if (!powerOn) {
                showToast(R.string.device_air_open_first);
                return;
            }
            if (busy) {
                return;
            }
            // Each mode button sends key 0001 with its own code and returns early if that mode is
            // already active, so no spinner appears. Buttons 3 and 4 send "04" and "03";
            // updateModeIcons tints the child and clean icons for the same codes.
            switch (viewId) {
                case R.id.activity_device_commode_fun_1:
                    if (TextUtils.equals("01", currentMode)) {
                        return;
                    }
                    sendControl("0001", "01");
                    break;
                case R.id.activity_device_commode_fun_2:
                    if (TextUtils.equals("02", currentMode)) {
                        return;
                    }
                    sendControl("0001", "02");
                    break;
                case R.id.activity_device_commode_fun_3:
                    if (TextUtils.equals("04", currentMode)) {
                        return;
                    }
                    sendControl("0001", "04");
                    break;
                case R.id.activity_device_commode_fun_4:
                    if (TextUtils.equals("03", currentMode)) {
                        return;
                    }
                    sendControl("0001", "03");
                    break;
                case R.id.activity_device_commode_fun_5:
                    if (TextUtils.equals("05", currentMode)) {
                        return;
                    }
                    sendControl("0001", "05");
                    break;
                case R.id.activity_device_commode_fun_6:
                    // Button 6 sends key 0009 "01" on every tap, with no check against current
                    // state.
                    sendControl("0009", "01");
                    break;
                case R.id.activity_device_commode_fun_7:
                    if (TextUtils.equals("00", currentMode)) {
                        return;
                    }
                    sendControl("0001", "00");
                    break;
            }
            // Runs after any command from the switch has been handed to deviceApi. The spinner is
            // attached to the clicked view and removed by sendControl's callback.
            busy = true;
            showLoading(view);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_common_setting, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Removes the callbacks so replies that arrive after destruction do not touch this
        // activity's views; deviceApi is null if loading never finished.
        if (deviceApi != null) {
            deviceApi.removeAllCallbacks();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.device_common_setting_action_settings) {
            startDetailForResult(toolbar);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a 12dp ProgressBar whose top and end are constrained to the clicked view, so it sits
     * at that view's top end corner inside container.
     */
    private void showLoading(View view) {
        ProgressBar loading = new ProgressBar(this);
        Constraints.LayoutParams layoutParams =
                new Constraints.LayoutParams(
                        DensityUtils.dpToPx(12)
                        , DensityUtils.dpToPx(12));
        loading.setLayoutParams(layoutParams);
        // The constraints are set on the same params object after setLayoutParams; passing it to
        // addView on the next lines makes them take effect.
        layoutParams.topToTop = view.getId();
        layoutParams.endToEnd = view.getId();
        container.addView(loading, layoutParams);
        // Stores the spinner in the view's tag; hideLoading finds it there to remove it.
        view.setTag(loading);
    }

    /**
     * Tints exactly one of the five mode icons with the primary color, the one whose code equals
     * mode, and tints the rest with the off color. Example: mode "04" colors childIcon and greys
     * the other four; an unknown or null mode greys all five.
     */
    private void updateModeIcons(String mode) {
        // A null manIcon means none of the icons are loaded yet; all five and the primary color
        // are set up together.
        if (manIcon == null) {
            manIcon = DrawableCompat
                    .wrap(getResources().getDrawable(R.drawable.ic_device_commode_man)).mutate();
            womanIcon = DrawableCompat
                    .wrap(getResources().getDrawable(R.drawable.ic_device_commode_woman)).mutate();
            childIcon = DrawableCompat
                    .wrap(getResources().getDrawable(R.drawable.ic_device_commode_child)).mutate();
            cleanIcon = DrawableCompat
                    .wrap(getResources().getDrawable(R.drawable.ic_device_commode_clean)).mutate();
            dryingIcon = DrawableCompat
                    .wrap(getResources().getDrawable(R.drawable.ic_device_commode_drying)).mutate();

            primaryColorValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimary
                    , primaryColorValue, true);
        }
        DrawableCompat.setTint(manIcon,
                ContextCompat.getColor(this,
                        TextUtils.equals(mode, "01")
                                ? primaryColorValue.resourceId
                                : R.color.device_switch_control_off_bg));
        DrawableCompat.setTint(womanIcon,
                ContextCompat.getColor(this,
                        TextUtils.equals(mode, "02")
                                ? primaryColorValue.resourceId
                                : R.color.device_switch_control_off_bg));
        DrawableCompat.setTint(childIcon,
                ContextCompat.getColor(this,
                        TextUtils.equals(mode, "04")
                                ? primaryColorValue.resourceId
                                : R.color.device_switch_control_off_bg));
        DrawableCompat.setTint(cleanIcon,
                ContextCompat.getColor(this,
                        TextUtils.equals(mode, "03")
                                ? primaryColorValue.resourceId
                                : R.color.device_switch_control_off_bg));
        DrawableCompat.setTint(dryingIcon,
                ContextCompat.getColor(this,
                        TextUtils.equals(mode, "05")
                                ? primaryColorValue.resourceId
                                : R.color.device_switch_control_off_bg));

        // Reassigning the compound drawables makes the buttons redraw with the new tints.
        funcButton1.setCompoundDrawables(null, manIcon, null, null);
        funcButton2.setCompoundDrawables(null, womanIcon, null, null);
        funcButton3.setCompoundDrawables(null, childIcon, null, null);
        funcButton4.setCompoundDrawables(null, cleanIcon, null, null);
        funcButton5.setCompoundDrawables(null, dryingIcon, null, null);
    }

    /**
     * Parses the remaining time as hex; for example "0A" becomes 10, and that number is formatted
     * into the status text at once.
     */
    private void updateRemainTime(String time) {
        try {
            int timeRemain = Integer.valueOf(time, 16);
            // At 5 or less, a reset is queued 5 seconds later that swaps the text back to the
            // online or offline string. It reads online when it runs, not when it was posted.
            if (timeRemain <= 5) {
                statusText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(online
                                ? R.string.device_commode_online
                                : R.string.device_commode_offline);
                    }
                }, 5 * 1000);
            }
            statusText.setText(getString(R.string.device_commode_remain_work_time
                    , timeRemain));//剩余
        } catch (Exception e) {
            // A value that is not valid hex is logged, and the status text stays as it was.
            Logger.e(e, "registerDeviceStateChange-work-time");
        }
    }

    /**
     * Asks for the device state once after loading and stores the rssi of the first entry through
     * DeviceSyncManager. A null or empty list stores nothing.
     */
    private void fetchRssi() {
        deviceApi.getDeviceState(deviceId, deviceType
                , new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv reply, int code, String msg) {
                if (reply.getStateList() != null && !reply.getStateList().isEmpty())
                    DeviceSyncManager.updateRssi(deviceId
                            , String.valueOf(reply.getStateList().get(0).getRssi()));
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure only gets the default handling from ErrorToastCallback.
                super.onFailure(code, msg);
            }
        });
    }

    /**
     * Picks the on or off background selector from powerOn; called only when a report carries key
     * 0016.
     */
    private void updateControlButton() {
        controlButton.setBackgroundResource(
                powerOn
                        ? R.drawable.selector_device_electric_box_branch_control_on_bg
                        : R.drawable.selector_device_electric_box_branch_control_off_bg);
    }

    /**
     * Only the exact string "01" counts as on; null or any other value returns false.
     */
    private boolean isPowerOn(String powerState) {
        return TextUtils.equals(powerState, "01");
    }

    /**
     * Builds the dialog once, then presets every slider from the cached levels each time it opens,
     * so the sliders show the last reported state. The progress listeners that can fire while
     * presetting are empty, and only getProgressOnActionUp sends commands.
     */
    private void showAdjustDialog() {
        if (adjustDialog == null) {
            adjustDialog = new BottomSheetDialog(this);
            ConstraintLayout adjustView = (ConstraintLayout) getLayoutInflater().inflate(
                    R.layout.bottom_dialog_device_commode_adjust, null);
            adjustBar1 = adjustView.findViewById(R.id.bottom_dialog_device_commode_adjust_bar_1);
            adjustBar2 = adjustView.findViewById(R.id.bottom_dialog_device_commode_adjust_bar_2);
            adjustBar3 = adjustView.findViewById(R.id.bottom_dialog_device_commode_adjust_bar_3);
            adjustBar4 = adjustView.findViewById(R.id.bottom_dialog_device_commode_adjust_bar_4);
            adjustBar5 = adjustView.findViewById(R.id.bottom_dialog_device_commode_adjust_bar_5);
            adjustBar6 = adjustView.findViewById(R.id.bottom_dialog_device_commode_adjust_bar_6);
            adjustBar7 = adjustView.findViewById(R.id.bottom_dialog_device_commode_adjust_bar_7);

            // The number passed to each provider picks which label array names that slider's
            // marks; it must stay within 1 to 7 to match a case in onCustomize.
            adjustBar1.setCustomSectionTextArray(new SectionTextProvider(1));
            adjustBar2.setCustomSectionTextArray(new SectionTextProvider(2));
            adjustBar3.setCustomSectionTextArray(new SectionTextProvider(3));
            adjustBar4.setCustomSectionTextArray(new SectionTextProvider(4));
            adjustBar5.setCustomSectionTextArray(new SectionTextProvider(5));
            adjustBar6.setCustomSectionTextArray(new SectionTextProvider(6));
            adjustBar7.setCustomSectionTextArray(new SectionTextProvider(7));

            adjustBar1.setOnProgressChangedListener(this);
            adjustBar2.setOnProgressChangedListener(this);
            adjustBar3.setOnProgressChangedListener(this);
            adjustBar4.setOnProgressChangedListener(this);
            adjustBar5.setOnProgressChangedListener(this);
            adjustBar6.setOnProgressChangedListener(this);
            adjustBar7.setOnProgressChangedListener(this);

            adjustDialog.setContentView(adjustView);
            // Expands the sheet fully so all seven sliders are visible without dragging; the
            // lookup can return null, hence the check.
            View bottomSheet = adjustDialog.getDelegate().findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }

        adjustBar1.setProgress(waterTempLevel);
        adjustBar2.setProgress(pressureLevel);
        adjustBar3.setProgress(pipelineLevel);
        adjustBar4.setProgress(cleanTimeLevel);
        adjustBar5.setProgress(seatTempLevel);
        adjustBar6.setProgress(dryingTimeLevel);
        adjustBar7.setProgress(windLevel);

        adjustDialog.show();
    }

    /**
     * Applies only the keys present in a report, so a partial report changes only its own fields.
     * A value outside a switch's cases also leaves that text and level unchanged.
     */
    @SuppressLint("SetTextI18n")
    private void applyDeviceState(DeviceStateRecv reply) {
        //坐温
        String _0014 = reply.get_0014();
        // The reported code equals the slider level here. Code "00" shows fixed text instead of
        // seatTempLabels[0].
        if (_0014 != null) {
            switch (_0014) {
                case "00":
                    seatTempText.setText("常温");
                    seatTempLevel = 0;
                    break;
                case "01":
                    seatTempText.setText(seatTempLabels[1]);
                    seatTempLevel = 1;
                    break;
                case "02":
                    seatTempText.setText(seatTempLabels[2]);
                    seatTempLevel = 2;
                    break;
                case "03":
                    seatTempText.setText(seatTempLabels[3]);
                    seatTempLevel = 3;
                    break;
            }
        }

        //冲水温度
        String _0002 = reply.get_0002();
        // Same mapping as the seat temperature: code "00" to "03" becomes level 0 to 3, with fixed
        // text for "00".
        if (_0002 != null) {
            switch (_0002) {
                case "00":
                    waterTempText.setText("常温");
                    waterTempLevel = 0;
                    break;
                case "01":
                    waterTempText.setText(waterTempLabels[1]);
                    waterTempLevel = 1;
                    break;
                case "02":
                    waterTempText.setText(waterTempLabels[2]);
                    waterTempLevel = 2;
                    break;
                case "03":
                    waterTempText.setText(waterTempLabels[3]);
                    waterTempLevel = 3;
                    break;
            }
        }

        //冲水压力
        String _0003 = reply.get_0003();
        // Codes "00" to "04" become levels 0 to 4 and the first five pressureLabels entries.
        if (_0003 != null) {
            switch (_0003) {
                case "00":
                    waterPressureText.setText(pressureLabels[0]);
                    pressureLevel = 0;
                    break;
                case "01":
                    waterPressureText.setText(pressureLabels[1]);
                    pressureLevel = 1;
                    break;
                case "02":
                    waterPressureText.setText(pressureLabels[2]);
                    pressureLevel = 2;
                    break;
                case "03":
                    waterPressureText.setText(pressureLabels[3]);
                    pressureLevel = 3;
                    break;
                case "04":
                    waterPressureText.setText(pressureLabels[4]);
                    pressureLevel = 4;
                    break;
            }
        }

        //管路
        String _0004 = reply.get_0004();
        // Uses the same labels and code-to-level mapping as water pressure.
        if (_0004 != null) {
            switch (_0004) {
                case "00":
                    pipelineText.setText(pressureLabels[0]);
                    pipelineLevel = 0;
                    break;
                case "01":
                    pipelineText.setText(pressureLabels[1]);
                    pipelineLevel = 1;
                    break;
                case "02":
                    pipelineText.setText(pressureLabels[2]);
                    pipelineLevel = 2;
                    break;
                case "03":
                    pipelineText.setText(pressureLabels[3]);
                    pipelineLevel = 3;
                    break;
                case "04":
                    pipelineText.setText(pressureLabels[4]);
                    pipelineLevel = 4;
                    break;
            }
        }
        // Both hex values share one try block, so a bad _0007 skips the _0005 update as well.
        // Example: _0007 "5A" parses to 90, shows "90s" and stores level 2.
        try {
            //烘干时间
            String _0007 = reply.get_0007();
            if (!TextUtils.isEmpty(_0007)) {
                int time = Integer.valueOf(_0007, 16);
                dryingTimeText.setText(time + "s");
                dryingTimeLevel = toLevel(time);
            }
            //清洗时间
            String _0005 = reply.get_0005();
            if (!TextUtils.isEmpty(_0005)) {
                int time = Integer.valueOf(_0005, 16);
                cleanTimeText.setText(time + "s");
                cleanTimeLevel = toLevel(time);
            }
        } catch (NumberFormatException e) {
            Logger.e(e, "setData");
        }
        // Wind has no text view; only windLevel changes. Codes "01" to "04" become levels 0 to 3.
        String _0006 = reply.get_0006();
        if (_0006 != null) {
            switch (_0006) {
                case "01":
                    windLevel = 0;
                    break;
                case "02":
                    windLevel = 1;
                    break;
                case "03":
                    windLevel = 2;
                    break;
                case "04":
                    windLevel = 3;
                    break;
            }
        }

        //在线状态
        String _online = reply.getOnline();
        // Any non-empty value other than exactly "online" counts as offline. This replaces any
        // remaining-time text in statusText.
        if (!TextUtils.isEmpty(_online)) {
            online = TextUtils.equals(_online, "online");
            statusText.setText(online ? R.string.device_commode_online
                    : R.string.device_commode_offline);
        }
        //开关状态
        String _0016 = reply.get_0016();
        // Only a non-empty key 0016 changes powerOn; an empty one leaves the last state and the
        // button as they were.
        if (!TextUtils.isEmpty(_0016)) {
            powerOn = isPowerOn(_0016);
            updateControlButton();
        }
        //当前模式
        if (!TextUtils.isEmpty(reply.get_0001())) {
            currentMode = reply.get_0001();
            updateModeIcons(reply.get_0001());
        }
    }

    /**
     * Starts this activity with only the device id, under the extra key "deviceId".
     */
    public static void start(@NonNull Context context
            , @NonNull String deviceId) {
        Intent intent = new Intent(context, CommodeActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    /**
     * Ignores reports for other devices. A report that carries 000B updates only the remaining
     * time, and its other fields are not applied.
     */
    @Override
    protected void onDeviceStateChanged(DeviceStateRecv reply) {
        if (TextUtils.equals(reply.getId(), deviceId)) {
            if (!TextUtils.isEmpty(reply.get_000B())) {
                updateRemainTime(reply.get_000B());
                return;
            }
            applyDeviceState(reply);
        }
    }

    /**
     * Views are looked up before anything else so that later state updates have targets. Listeners
     * and deviceApi are attached only inside the loadDevice callback, so clicks before the device
     * loads do nothing.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        toolbar = findView(R.id.activity_device_commode_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();
        container = findView(R.id.activity_device_commode_container);
        seatTempText = findView(R.id.activity_device_commode_seat_temp_tv);
        dryingTimeText = findView(R.id.activity_device_commode_drying_time_tv);
        waterTempText = findView(R.id.activity_device_commode_water_temp_tv);
        waterPressureText = findView(R.id.activity_device_commode_water_pressure_tv);
        pipelineText = findView(R.id.activity_device_commode_pipeline_tv);
        cleanTimeText = findView(R.id.activity_device_commode_clean_time_tv);
        statusText = findView(R.id.activity_device_commode_status_tv);

        healthButton = findView(R.id.activity_device_commode_health_tv);
        dataButton = findView(R.id.activity_device_commode_data_tv);
        funcButton1 = findView(R.id.activity_device_commode_fun_1);
        funcButton2 = findView(R.id.activity_device_commode_fun_2);
        funcButton3 = findView(R.id.activity_device_commode_fun_3);
        funcButton4 = findView(R.id.activity_device_commode_fun_4);
        funcButton5 = findView(R.id.activity_device_commode_fun_5);
        funcButton6 = findView(R.id.activity_device_commode_fun_6);
        funcButton7 = findView(R.id.activity_device_commode_fun_7);
        funcButton8 = findView(R.id.activity_device_commode_fun_8);
        controlButton = findView(R.id.activity_device_commode_control_btn);

        subscribeDeviceStates();
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail data) {
                deviceName = data.getDeviceName();
                // deviceType is the device type and zone id joined with no separator; this
                // combined value goes with every control, state and page request.
                deviceType = data.getDeviceType() + data.getZoneId();
                //标题
                setTitle(deviceName);
                healthButton.setOnClickListener(CommodeActivity.this);
                dataButton.setOnClickListener(CommodeActivity.this);
                funcButton1.setOnClickListener(CommodeActivity.this);
                funcButton2.setOnClickListener(CommodeActivity.this);
                funcButton3.setOnClickListener(CommodeActivity.this);
                funcButton4.setOnClickListener(CommodeActivity.this);
                funcButton5.setOnClickListener(CommodeActivity.this);
                funcButton6.setOnClickListener(CommodeActivity.this);
                funcButton7.setOnClickListener(CommodeActivity.this);
                funcButton8.setOnClickListener(CommodeActivity.this);
                controlButton.setOnClickListener(CommodeActivity.this);
                reportApi = new HostReportMsgApi();
                deviceApi = new DeviceBaseApi(getMqttServer()
                        , getUserIdHash(), getHostId());
                registerStateChange();
                fetchRssi();
            }
        });
    }

    /**
     * On success or failure, clears busy and tries to remove a spinner from all eight function
     * buttons, since the clicked one is not recorded; hideLoading skips views whose tag holds no
     * spinner.
     */
    private void sendControl(String deviceKey, String value) {
        deviceApi.control(deviceId, deviceType, deviceKey, value, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String reply, int code, String msg) {
                busy = false;
                hideLoading(funcButton1);
                hideLoading(funcButton2);
                hideLoading(funcButton3);
                hideLoading(funcButton4);
                hideLoading(funcButton5);
                hideLoading(funcButton6);
                hideLoading(funcButton7);
                hideLoading(funcButton8);
            }

            @Override
            public void onFailure(int code, String msg) {
                // The failure path first runs ErrorToastCallback's default handling, then does the
                // same cleanup as success.
                super.onFailure(code, msg);
                busy = false;
                hideLoading(funcButton1);
                hideLoading(funcButton2);
                hideLoading(funcButton3);
                hideLoading(funcButton4);
                hideLoading(funcButton5);
                hideLoading(funcButton6);
                hideLoading(funcButton7);
                hideLoading(funcButton8);
            }
        });
    }

    /**
     * A slider release is ignored before the device has loaded, and shows a toast while the device
     * is offline.
     */
    @Override
    public void getProgressOnActionUp(BubbleSeekBar seekBar, int progress
            , float progressFloat) {
        if (deviceApi == null) return;
        if (!online) {
            showToast(R.string.device_commode_offline);
            return;
        }
        // If the slider id matches no case, key and value stay empty strings.
        String key = "";
        String value = "";
        // the second half of each label array holds the protocol values
        switch (seekBar.getId()) {
            case R.id.bottom_dialog_device_commode_adjust_bar_1:
                key = "0002";
                // progress must stay below half the array length or the index runs past the end.
                // With 8 entries, progress = 0..3 maps to indices 4..7.
                value = waterTempLabels[waterTempLabels.length / 2 + progress];
                break;
            case R.id.bottom_dialog_device_commode_adjust_bar_2:
                key = "0003";
                value = pressureLabels[pressureLabels.length / 2 + progress];
                break;
            case R.id.bottom_dialog_device_commode_adjust_bar_3:
                key = "0004";
                value = pressureLabels[pressureLabels.length / 2 + progress];
                break;
            case R.id.bottom_dialog_device_commode_adjust_bar_4:
                key = "0005";
                value = durationLabels[durationLabels.length / 2 + progress];
                break;
            case R.id.bottom_dialog_device_commode_adjust_bar_5:
                key = "0014";
                value = seatTempLabels[seatTempLabels.length / 2 + progress];
                break;
            case R.id.bottom_dialog_device_commode_adjust_bar_6:
                key = "0007";
                value = durationLabels[durationLabels.length / 2 + progress];
                break;
            case R.id.bottom_dialog_device_commode_adjust_bar_7:
                key = "0006";
                // Progress 0 to 3 sends index 4 to 7, "01" to "04".
                value = windLevelLabels[windLevelLabels.length / 2 + progress];
                break;
        }
        // Sent once per finger release. Progress changes while dragging go to onProgressChanged
        // and getProgressOnFinally, which do nothing.
        deviceApi.control(deviceId, deviceType, key
                , value, new ErrorToastCallback());
    }

    /**
     * Removes the spinner that showLoading stored in the view's tag; a view whose tag holds no
     * View is left alone.
     */
    private void hideLoading(View view) {
        if (view.getTag() instanceof View) {
            container.removeView((View) view.getTag());
        }
    }

    @Override
    public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress
            , float progressFloat, boolean fromUser) {
    }

    @Override
    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress
            , float progressFloat, boolean fromUser) {
    }

    /**
     * Supplies the mark labels for one slider; section chooses the label array, and sliders 2 and
     * 3, and 4 and 6, share labels.
     */
    class SectionTextProvider implements BubbleSeekBar.CustomSectionTextArray {
        private int section;

        SectionTextProvider(@IntRange(from = 1, to = 7) int section) {
            this.section = section;
        }

        @NonNull
        @Override
        public SparseArray<String> onCustomize(int max, @NonNull SparseArray<String> array) {
            // Clears the array it is given so that only these labels remain, keyed by slider
            // position.
            array.clear();
            switch (section) {
                case 1:
                    array.put(0, waterTempLabels[0]);
                    array.put(1, waterTempLabels[1]);
                    array.put(2, waterTempLabels[2]);
                    array.put(3, waterTempLabels[3]);
                    break;
                case 2:
                case 3:
                    array.put(0, pressureLabels[0]);
                    array.put(1, pressureLabels[1]);
                    array.put(2, pressureLabels[2]);
                    array.put(3, pressureLabels[3]);
                    array.put(4, pressureLabels[4]);
                    break;
                case 4:
                case 6:
                    array.put(0, durationLabels[0]);
                    array.put(1, durationLabels[1]);
                    array.put(2, durationLabels[2]);
                    array.put(3, durationLabels[3]);
                    array.put(4, durationLabels[4]);
                    break;
                case 5:
                    array.put(0, seatTempLabels[0]);
                    array.put(1, seatTempLabels[1]);
                    array.put(2, seatTempLabels[2]);
                    array.put(3, seatTempLabels[3]);
                    break;
                case 7:
                    array.put(0, windLevelLabels[0]);
                    array.put(1, windLevelLabels[1]);
                    array.put(2, windLevelLabels[2]);
                    array.put(3, windLevelLabels[3]);
                    break;
            }
            return array;
        }
    }

    /**
     * Converts seconds to a slider position, with cut points halfway between 30, 60, 90, 120 and
     * 180 seconds. Examples: 30 gives 0, 90 gives 2, 150 gives 4, and anything under 45, including
     * 0, gives 0.
     */
    private int toLevel(int time) {
        if (time < 45) return 0;
        if (time < 75) return 1;
        if (time < 105) return 2;
        if (time < 150) return 3;
        return 4;
    }
}
