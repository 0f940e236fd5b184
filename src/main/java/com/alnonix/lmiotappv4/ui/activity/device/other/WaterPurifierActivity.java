/*
 * Shows one water purifier's inlet and outlet TDS, total purified volume and the remaining life of
 * two filters, under an endlessly looping wave animation. Setup in initData subscribes to state
 * pushes first and then loads the device record. Only once that record arrives are the name,
 * animator and device API created, after which a state query is sent. The query's reply only
 * refreshes signal strength. The displayed readings come from state reports delivered to
 * onDeviceStateChanged, which also clears the loading indicator. Tapping a filter row opens one
 * shared bottom sheet, refilled from the texts already shown for that filter.
 */
package com.alnonix.lmiotappv4.ui.activity.device.other;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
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
import com.alnonix.lmiotappv4.view.WaveView;

import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;

public class WaterPurifierActivity extends BaseDeviceActivity {

    /**
     * Null until the device record has loaded in initData; loadDeviceState depends on that order.
     */
    private DeviceBaseApi deviceApi;

    /**
     * Created only once the device record arrives, so lifecycle callbacks that run earlier see
     * null.
     */
    private ObjectAnimator waveAnimator;

    /**
     * Built lazily on the first filter tap and then reused for both filters.
     */
    private BottomSheetDialog filterDialog;

    private TextView nameTv;
    private TextView areaNameTv;

    private TextView tdsInTv;
    private TextView tdsOutTv;
    private TextView cleanTv;

    private TextView filterDay1Tv;
    private TextView filterDay2Tv;
    private TextView filterPercent1Tv;
    private TextView filterPercent2Tv;

    /**
     * Turns on the loading indicator and asks for the current state. A reply with no states is
     * ignored; otherwise only the first state's signal strength is stored. The indicator is turned
     * off here only on failure; on success it stays on until a matching report reaches
     * onDeviceStateChanged.
     */
    private void loadDeviceState() {
        setLoading(true);
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv data, int errorCode, String message) {
                if (data.getStateList() == null || data.getStateList().isEmpty()) {
                    return;
                }
                DeviceState.State state = data.getStateList().get(0);
                DeviceSyncManager.updateRssi(deviceId, String.valueOf(state.getRssi()));
            }

            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
                setLoading(false);
            }
        });
    }

    public void details(View v) {
        startDetailForResult(nameTv);
    }

    public void filter1(View v) {
        // The percent label is passed without its % sign so the dialog can parse it as the
        // progress value; for example "80%" becomes "80".
        showFilterDialog("滤芯1", filterDay1Tv.getText(), filterPercent1Tv.getText().toString().replace("%",""));
    }

    public void filter2(View v) {
        showFilterDialog("滤芯2", filterDay2Tv.getText(), filterPercent2Tv.getText().toString().replace("%",""));
    }


    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing rather than cancelling keeps the wave's phase, so onResume continues from where
        // it stopped.
        if (waveAnimator != null && waveAnimator.isRunning()) {
            waveAnimator.pause();
        }
    }

    @Override
    protected void onResume() {
        if (waveAnimator != null && waveAnimator.isPaused()) {
            waveAnimator.resume();
        }
        super.onResume();
    }

    @SuppressLint("SetTextI18n")
    private void showState(DeviceStateRecv state) {
        // Each field is applied only when non-empty, so a partial report leaves the other labels
        // at their last values.
        if (!TextUtils.isEmpty(state.getInTDS())) {
            tdsInTv.setText(state.getInTDS());
        }
        if (!TextUtils.isEmpty(state.getOutTDS())) {
            tdsOutTv.setText(state.getOutTDS());
        }
        if (!TextUtils.isEmpty(state.getTotalML())) {
            // Total millilitres are shown in litres: "2500" gives "2.5L", "3000" gives "3L", and
            // any count up to 1000 gives the floor value "1L".
            cleanTv.setText(formatVolume(state.getTotalML(), 1000, 1) + "L");
        }
        if (!TextUtils.isEmpty(state.getFilterPCT())) {
            filterPercent1Tv.setText(state.getFilterPCT() + "%");
        }
        if (!TextUtils.isEmpty(state.getFilter2PCT())) {
            filterPercent2Tv.setText(state.getFilter2PCT() + "%");
        }
        if (!TextUtils.isEmpty(state.getFilterTime())) {
            // Filter time is in hours and shown as whole days: "72" gives "3", while "30" and "0"
            // both give "1".
            filterDay1Tv.setText(formatDays(state.getFilterTime(), 24, 1));
        }
        if (!TextUtils.isEmpty(state.getFilter2Time())) {
            filterDay2Tv.setText(formatDays(state.getFilter2Time(), 24, 1));
        }
    }

    public static void start(@NonNull Context context, @NonNull String id) {
        Intent intent = new Intent(context, WaterPurifierActivity.class);
        intent.putExtra("deviceId", id);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_water_purifier;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        nameTv = findView(R.id.activity_device_water_purifier_name_tv);
        areaNameTv = findView(R.id.activity_device_water_purifier_area_name_tv);

        tdsOutTv = findView(R.id.activity_device_water_purifier_tds_out_value_tv);
        tdsInTv = findView(R.id.activity_device_water_purifier_tds_in_value_tv);
        cleanTv = findView(R.id.activity_device_water_purifier_clean_value_tv);

        filterDay1Tv = findView(R.id.activity_device_water_purifier_filter_day_1);
        filterDay2Tv = findView(R.id.activity_device_water_purifier_filter_day_2);
        filterPercent1Tv = findView(R.id.activity_device_water_purifier_filter_percent_1);
        filterPercent2Tv = findView(R.id.activity_device_water_purifier_filter_percent_2);

        progressBar = findView(R.id.activity_device_water_purifier_state_pb);

        subscribeDeviceStates();

        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail detail) {
                deviceName = detail.getDeviceName();
                deviceType = detail.getDeviceType() + detail.getZoneId();

                nameTv.setText(deviceName);
                areaNameTv.setText(DeviceSyncManager.nullToEmpty(detail.getSecondaryAreaName()));

                WaveView waveView = findView(R.id.activity_device_water_purifier_wave_view);
                waveView.setBorder(16, Color.parseColor("#2093CA"));

                // Shifts waveShiftRatio from 0 to 1 every 5 seconds and repeats forever; the
                // linear interpolator keeps the speed constant across repeats.
                waveAnimator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
                waveAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                waveAnimator.setDuration(5000);
                waveAnimator.setInterpolator(new LinearInterpolator());
                waveAnimator.start();

                // Created only now so that loadDeviceState, called last, finds deviceApi set and
                // deviceType already filled in from the record.
                deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
                reportApi = new HostReportMsgApi();
                registerStateChange();
                loadDeviceState();
            }
        });
    }

    @Override
    protected void onDeviceStateChanged(DeviceStateRecv state) {
        // Reports for other devices are dropped; the first matching one also ends the loading
        // state started by loadDeviceState.
        if (TextUtils.equals(state.getId(), deviceId)) {
            setLoading(false);
            showState(state);
        }
    }

    // Divides the raw count by value, never showing less than min; "/" if the count is not a number.
    private String formatVolume(String countStr, float value, float min) {
        String temp = "/";
        try {
            int count = Integer.parseInt(countStr);
            float num = count / value;
            DecimalFormat df = new DecimalFormat("0.0");
            if (num <= min) {
                // String.valueOf gives "1.0" for a min of 1, so removing ".0" yields "1".
                return String.valueOf(min).replace(".0", "");
            } else {
                // DecimalFormat keeps one decimal, and a trailing ".0" is removed so whole litres
                // show without decimals.
                return String.valueOf(df.format(num)).replace(".0", "");
            }
        } catch (NumberFormatException e) {
            return temp;
        }
    }

    // Integer variant of formatVolume, used to turn hours into days.
    private String formatDays(String countStr, int value, int min) {
        String temp = "/";
        try {
            int count = Integer.parseInt(countStr);
            // Integer division truncates, so 47 hours counts as 1 day.
            int num = count / value;
            if (num <= min) {
                return String.valueOf(min);
            } else {
                return String.valueOf(num);
            }
        } catch (NumberFormatException e) {
            return temp;
        }
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    public void showFilterDialog(String title, CharSequence restDay, CharSequence restValue) {
        // Created and configured only once; later calls only refill the texts below.
        if (filterDialog == null) {
            filterDialog = new BottomSheetDialog(this);
            View dialogView = getLayoutInflater().inflate(R.layout.bottom_dialog_device_water_purifier_filter, null);
            filterDialog.setContentView(dialogView);

            ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
            // Stretches the sheet's content to the full screen height.
            layoutParams.height = DensityUtils.getScreenHeight();
            dialogView.setLayoutParams(layoutParams);

            dialogView.findViewById(R.id.bottom_dialog_device_water_purifier_filter_back_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterDialog.dismiss();
                }
            });
            // Forces the sheet fully open rather than partly shown; this is skipped if the sheet
            // container is not found.
            View view = filterDialog.getDelegate().findViewById(R.id.design_bottom_sheet);
            if (view != null) {
                BottomSheetBehavior.from(view).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
        Window window = filterDialog.getWindow();
        if (window != null) {
            TextView titleTv = window.findViewById(R.id.bottom_dialog_device_water_purifier_filter_title);
            TextView restDayTv = window.findViewById(R.id.bottom_dialog_device_water_purifier_filter_rest_day_value_tv);
            TextView restValueTv = window.findViewById(R.id.bottom_dialog_device_water_purifier_filter_rest_value_tv);
            ProgressBar progressBar = window.findViewById(R.id.bottom_dialog_device_water_purifier_filter_rest_sb);

            titleTv.setText(title);
            restDayTv.setText(restDay);
            // The % sign removed by the caller is added back for display.
            restValueTv.setText(restValue + "%");

            // A non-numeric percent, such as an unfilled label, is logged and leaves the bar at
            // its previous progress.
            try {
                progressBar.setProgress(Integer.parseInt(restValue.toString()));
            } catch (NumberFormatException e) {
                Logger.e(e, "showFilterRestDialog");
            }
        }
        // Avoids calling show again on a sheet that is already on screen.
        if (!filterDialog.isShowing()) {
            filterDialog.show();
        }
    }
}
