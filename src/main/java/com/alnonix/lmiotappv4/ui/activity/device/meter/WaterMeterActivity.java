/*
 * Shows a water meter's readings once the device detail has loaded: the latest state gives the
 * total used, and the full record history gives average monthly and daily usage and a chart of
 * daily usage. Control runs from initData into the loadDevice callback, which binds the views and
 * sets up the chart, then into loadData. loadData starts a state request and a record request,
 * each with its own progress bar. Records go through loadStatistics, which computes both averages
 * in an Rx map and posts drawChart to the chart. Raw status strings are divided by 100 before
 * display. usedValue is shared between the state callback and the "more" click handler.
 */
package com.alnonix.lmiotappv4.ui.activity.device.meter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.formatter.ValueFormatter;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.LineData;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceRecord;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.alnonix.lmiotappv4.view.MeterMarkView;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WaterMeterActivity extends BaseDeviceActivity {

    private Toolbar toolbar;
    private DeviceBaseApi api;

    private TextView usedTv, leftTv, rightTv;
    private LineChart chart;
    private MeterMarkView markView;
    private ProgressBar statesProgress, chartProgress;

    /**
     * Latest total reading after the divide by 100. It stays 0 until a state response with a
     * non-empty status arrives, and it is what the "more" screen receives.
     */
    private float usedValue;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_meter;
    }

    /**
     * Puts the device id under the extra key "deviceId" and launches this screen from the given
     * context.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId) {
        Intent intent = new Intent(context, WaterMeterActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        subscribeDeviceStates();
        // Built before loadDevice so that loadData, which runs inside that callback, finds a ready
        // api; onDestroy clears its callbacks.
        api = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());

        toolbar = findView(R.id.activity_device_meter_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        ((TextView) findView(R.id.activity_device_meter_title)).setText(R.string.device_water_meter_total_used);
        ((TextView) findView(R.id.activity_device_meter_used_unit)).setText(R.string.device_water_meter_unit);
        ((TextView) findView(R.id.activity_device_meter_left_title)).setText(R.string.device_water_meter_month);
        ((TextView) findView(R.id.activity_device_meter_right_title)).setText(R.string.device_water_meter_day);
        ((TextView) findView(R.id.activity_device_meter_left_unit)).setText(R.string.device_water_meter_unit);
        ((TextView) findView(R.id.activity_device_meter_right_unit)).setText(R.string.device_water_meter_unit);
        ((TextView) findView(R.id.activity_device_meter_chart_title)).setText(R.string.device_water_meter_statistics);

        // All view lookups and chart setup happen inside this callback, so usedTv, leftTv,
        // rightTv, chart and the progress bars stay null until the detail arrives. loadData is
        // called last so they are bound before any response handler uses them.
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail deviceDetail) {
                deviceName = deviceDetail.getDeviceName();
                // The type sent with the state request is the device type with the zone id
                // appended as text.
                deviceType = deviceDetail.getDeviceType() + deviceDetail.getZoneId();

                setTitle(deviceName);

                usedTv = findView(R.id.activity_device_meter_used_tv);
                leftTv = findView(R.id.activity_device_meter_left_tv);
                rightTv = findView(R.id.activity_device_meter_right_tv);

                statesProgress = findView(R.id.activity_device_meter_states_pb);
                chartProgress = findView(R.id.activity_device_meter_chart_pb);

                chart = findView(R.id.activity_device_meter_chart);
                chart.setNoDataText(getString(R.string.no_data));
                chart.getDescription().setEnabled(false);
                chart.setBackgroundColor(ContextCompat.getColor(WaterMeterActivity.this, R.color.device_bg));
                chart.getDescription().setEnabled(false);
                chart.setTouchEnabled(true);
                chart.setDrawGridBackground(false);
                chart.setDragEnabled(true);
                chart.setScaleEnabled(true);
                chart.setPinchZoom(true);

                // The marker formats values to one decimal with the water unit. In drawChart it
                // gets the date keys so a touched point can be labelled.
                markView = new MeterMarkView(WaterMeterActivity.this, R.layout.layout_device_meter_mark_view);
                markView.setKeepDecimals(1);
                markView.setUnit(getString(R.string.device_water_meter_unit));
                markView.setChartView(chart);
                chart.setMarker(markView);

                XAxis xAxis = chart.getXAxis();
                xAxis.setTextColor(-1);
                xAxis.enableGridDashedLine(10f, 10f, 0f);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                // X labels are blanked because the x values are only list indices. The date for a
                // point comes from the keys handed to the marker.
                chart.getXAxis().setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float v) {
                        return "";
                    }
                });
                YAxis leftYAxis = chart.getAxisLeft();
                leftYAxis.setTextColor(-1);
                leftYAxis.enableGridDashedLine(10f, 10f, 0f);
                chart.getAxisRight().setEnabled(false);
                Legend legend = chart.getLegend();
                legend.setTextColor(-1);
                legend.setForm(Legend.LegendForm.LINE);

                findViewById(R.id.activity_device_meter_more_tv)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the current usedValue, which is still 0 if the state
                                // response has not arrived yet.
                                MeterStatisticsActivity.start(WaterMeterActivity.this, deviceId, 2, usedValue);
                            }
                        });

                loadData();
            }
        });
    }

    /**
     * Both requests start without waiting for each other, so the total and the statistics can fill
     * in either order.
     */
    private void loadData() {
        statesProgress.setVisibility(View.VISIBLE);

        api.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv recv, int code, String msg) {
                // The bar is hidden before the checks, so it disappears even when the list or the
                // status is empty and the views are left unchanged.
                statesProgress.setVisibility(View.INVISIBLE);
                if (recv.getStateList() != null && !recv.getStateList().isEmpty()) {
                    DeviceState.State state = recv.getStateList().get(0);
                    String rssi = String.valueOf(recv.getStateList().get(0).getRssi());
                    // The signal strength of the first state is stored through DeviceSyncManager
                    // before the status is checked, so it is saved even when the status is empty.
                    DeviceSyncManager.updateRssi(deviceId, rssi);

                    String sValue = state.getStatus();
                    if (TextUtils.isEmpty(sValue)) {
                        return;
                    }
                    float result = 0;
                    // If parseFloatOrDefault returns -1, result stays 0. Otherwise the status is
                    // parsed again and scaled, e.g. "12345" gives 123.45.
                    if (DeviceUtils.parseFloatOrDefault(sValue) != -1) {
                        result = Float.parseFloat(sValue) / 100;
                    }
                    usedValue = result;
                    usedTv.setText(String.valueOf(result));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                statesProgress.setVisibility(View.INVISIBLE);
                // Hides the bar first and then leaves the rest of the failure handling to
                // ErrorToastCallback.
                super.onFailure(code, msg);
            }
        });

        chartProgress.setVisibility(View.VISIBLE);
        // With "all", every stored record is requested. A null or empty config hides the bar but
        // leaves the chart showing its no-data text.
        api.getDeviceRecord(deviceId, "all", new ErrorToastCallback<DeviceRecord.Recv>() {
            @Override
            public void onSuccess(DeviceRecord.Recv recv, int code, String msg) {
                chartProgress.setVisibility(View.INVISIBLE);
                List<DeviceRecord.Recv.Record> data = recv.getConfig();
                if (data != null && !data.isEmpty()) {
                    loadStatistics(data);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Unlike the state request, this does not call super.onFailure; it only hides the
                // bar.
                chartProgress.setVisibility(View.INVISIBLE);
            }
        });
    }

    @SuppressLint({"SimpleDateFormat", "CheckResult"})
    private void loadStatistics(List<DeviceRecord.Recv.Record> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // The map returns {average monthly usage, average daily usage}. A date parse failure
        // inside it ends up in the error consumer below instead of reaching the text views.
        Observable.just(data).map(new io.reactivex.functions.Function<List<DeviceRecord.Recv.Record>, float[]>() {
            @Override
            public float[] apply(List<DeviceRecord.Recv.Record> recv) throws Exception {
                int dataSize = recv.size();
                LinkedHashMap<String, Float> monthMap = new LinkedHashMap<>();
                LinkedHashMap<String, Float> dayMap = new LinkedHashMap<>();
                Calendar calendar = Calendar.getInstance();
                for (int i = 0; i < dataSize; i++) {
                    DeviceRecord.Recv.Record item = recv.get(i);
                    // Exec times must match "yyyy-MM-dd HH:mm:ss" and are read in the device's
                    // default time zone.
                    calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .parse(item.getExecTime()));
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    float value = DeviceUtils.parseFloatOrDefault(item.getStatus()) / 100;
                    // Keys are not zero-padded. A later put for an existing key replaces its value
                    // but keeps its first position, so each month or day holds the last reading
                    // seen for it, ordered by first appearance. The differences below are only
                    // meaningful if records arrive in time order.
                    monthMap.put(year + "-" + month, value);
                    dayMap.put(year + "-" + month + "-" + day, value);
                }
                LinkedHashMap<String, Float> resMonthData = new LinkedHashMap<>();
                LinkedHashMap<String, Float> resDayData = new LinkedHashMap<>();
                float value = 0;
                int count = 0;
                float valueDay = 0;
                // monthly usage relative to the previous month's reading
                for (Map.Entry<String, Float> entry : monthMap.entrySet()) {
                    // With value starting at 0, the first month counts its whole reading. For
                    // example, month readings 100, 130, 150 give 100, 30, 20.
                    resMonthData.put(entry.getKey(), entry.getValue() - value);
                    value = entry.getValue();
                }
                // daily usage; the first day only serves as the baseline
                for (Map.Entry<String, Float> entry : dayMap.entrySet()) {
                    if (count == 0) {
                        // For example, day readings 10.0, 10.5, 11.2 give daily usages 0.5 and
                        // 0.7; the first day produces no entry.
                        valueDay = entry.getValue();
                        count++;
                        continue;
                    }

                    resDayData.put(entry.getKey(), entry.getValue() - valueDay);
                    valueDay = entry.getValue();
                }

                float monthValue = 0;
                int monthSize = 0;
                float dayValue = 0;
                int dayCount = 0;
                for (Float aFloat : resMonthData.values()) {
                    monthSize++;
                    monthValue += aFloat;
                }
                // monthSize is at least 1 here, because the non-empty input puts at least one key
                // into monthMap. Continuing the example, (100 + 30 + 20) / 3 = 50.
                monthValue /= monthSize;
                for (Float aFloat : resDayData.values()) {
                    dayCount++;
                    dayValue += aFloat;
                }
                // If every record falls on one day, resDayData is empty, dayCount stays 0, and the
                // daily average below is shown as 0.
                final LinkedHashMap<String, Float> finalMap = resDayData;
                // Posting to the chart defers drawChart to the chart view's message queue. The
                // chart draws the daily map on its own, whether or not the subscriber later
                // receives the averages.
                chart.post(new Runnable() {
                    @Override
                    public void run() {
                        drawChart(finalMap);
                    }
                });

                return new float[]{
                        monthValue,
                        dayCount == 0 ? 0 : dayValue / dayCount
                };
            }
        }).compose(bindToLifecycle()).compose(RxUtils.ioMainTransformer())
                .subscribe(new Consumer<float[]>() {
                    @Override
                    public void accept(float[] floats) {
                        // Both averages are shown with one decimal place.
                        leftTv.setText(DeviceUtils.formatWithDecimals(floats[0], 1));
                        rightTv.setText(DeviceUtils.formatWithDecimals(floats[1], 1));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On error the averages are only logged, and the text views keep whatever
                        // they showed before.
                        Logger.e(throwable, "statistics");
                    }
                });
    }

    /**
     * Each day becomes a point whose x is its position in the map. keys is built in the same
     * order, so index n on the chart matches keys.get(n) in the marker.
     */
    private void drawChart(LinkedHashMap<String, Float> dayData) {
        ArrayList<Entry> yValues = new ArrayList<>();
        float max = 0;
        int i = 0;
        final ArrayList<String> keys = new ArrayList<>();
        for (Map.Entry<String, Float> entry : dayData.entrySet()) {
            final float y = entry.getValue();
            // max starts at 0, so with all-negative differences the axis top stays at 0.
            max = Math.max(y, max);
            yValues.add(new Entry(i, entry.getValue()));
            keys.add(entry.getKey());
            i++;
        }
        // Sets the top of the left axis to the largest daily usage, so the highest point sits on
        // the chart's upper edge.
        chart.getAxisLeft().setAxisMaximum(max);
        markView.setYValue(keys);
        LineDataSet set = new LineDataSet(yValues, getString(R.string.device_water_meter_statistics_day));

        set.setDrawIcons(false);
        set.enableDashedLine(10f, 5f, 0f);
        set.setColor(-1);
        set.setCircleColor(-1);
        set.setLineWidth(1f);
        set.setCircleRadius(3f);
        set.setDrawCircleHole(false);
        set.setFormLineWidth(1f);
        set.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0));
        set.setFormSize(15f);
        set.setValueTextSize(9f);
        set.setValueTextColor(-1);
        set.setDrawValues(true);
        set.setDrawFilled(true);
        set.setFillDrawable(ContextCompat.getDrawable(WaterMeterActivity.this, R.drawable.shape_device_electric_meter_chart));

        ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);

        LineData data = new LineData(dataSets);
        chart.setData(data);
        // Called after setData, so at most four days are visible at once and the rest are reached
        // by dragging.
        chart.setVisibleXRangeMaximum(4);
        chart.invalidate();
    }


    @Override
    protected void onDestroy() {
        if (api != null) {
            // Drops pending request callbacks so that responses arriving after destruction do not
            // touch this activity's views.
            api.removeAllCallbacks();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.device_common_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.device_common_setting_action_settings) {
            // The settings item is handed to the base class's startDetailForResult with the
            // toolbar, and the event is marked as consumed.
            startDetailForResult(toolbar);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
