/*
 * Shows the detail screen for an electric meter device: the current energy, current and voltage
 * readings, plus a line chart of daily consumption. initData first builds the device API client,
 * then waits for the device record through loadDevice. Only inside that callback are the views
 * bound and the chart configured, and only then does loadData run, so showState and showChart can
 * rely on those fields. loadData sends two independent requests. The state reply feeds showState,
 * and the record history is reduced to per-day differences in loadStatistics before showChart
 * plots it. The energy field is shared between showState and the "more" button handler.
 */
package com.alnonix.lmiotappv4.ui.activity.device.meter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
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

/**
 * @Description 电表详情页
 */
public class ElectricMeterActivity extends BaseDeviceActivity {
    /**
     * Kept as a field because onOptionsItemSelected passes it to startDetailForResult.
     */
    private Toolbar toolbar;
    /**
     * As showState fills them, usedTv shows energy, leftTv shows current and rightTv shows
     * voltage.
     */
    private TextView usedTv, leftTv, rightTv;
    /**
     * statesProgress tracks the state request and chartProgress tracks the record request; each is
     * hidden again on success or failure.
     */
    private ProgressBar statesProgress, chartProgress;
    private LineChart chart;
    /**
     * The marker is given the day labels in showChart, in the same order as the chart entries' x
     * indices.
     */
    private MeterMarkView markView;
    private DeviceBaseApi api;
    /**
     * Holds the energy value last parsed in showState. It stays 0 until a state reply arrives, or
     * when parsing fails, and is passed on to the statistics screen.
     */
    private float energy;

    /**
     * Launches this screen, passing the device id as the "deviceId" intent extra.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId) {
        Intent starter = new Intent(context, ElectricMeterActivity.class);
        starter.putExtra("deviceId", deviceId);
        context.startActivity(starter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        subscribeDeviceStates();
        // The API client must exist before loadData runs; that call happens later, inside the
        // loadDevice callback.
        api = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());

        toolbar = (Toolbar) findView(R.id.activity_device_meter_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        ((TextView) findView(R.id.activity_device_meter_title)).setText(R.string.device_electric_meter_total_used);
        ((TextView) findView(R.id.activity_device_meter_used_unit)).setText(R.string.device_electric_meter_energy_unit);
        ((TextView) findView(R.id.activity_device_meter_left_title)).setText(R.string.device_electric_meter_current);
        ((TextView) findView(R.id.activity_device_meter_right_title)).setText(R.string.device_electric_meter_voltage);
        ((TextView) findView(R.id.activity_device_meter_left_unit)).setText(R.string.device_electric_meter_current_unit);
        ((TextView) findView(R.id.activity_device_meter_right_unit)).setText(R.string.device_electric_meter_voltage_unit);
        ((TextView) findView(R.id.activity_device_meter_chart_title)).setText(R.string.device_electric_meter_statistics);

        // All view binding, chart setup and data loading are deferred until the device detail
        // arrives, because deviceName and deviceType come from it.
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail detail) {
                deviceName = detail.getDeviceName();
                // The device type and zone id are combined into the deviceType value that
                // getDeviceState later sends.
                deviceType = detail.getDeviceType() + detail.getZoneId();
                setTitle(deviceName);

                usedTv = (TextView) findView(R.id.activity_device_meter_used_tv);
                leftTv = (TextView) findView(R.id.activity_device_meter_left_tv);
                rightTv = (TextView) findView(R.id.activity_device_meter_right_tv);

                statesProgress = (ProgressBar) findView(R.id.activity_device_meter_states_pb);
                chartProgress = (ProgressBar) findView(R.id.activity_device_meter_chart_pb);

                chart = (LineChart) findView(R.id.activity_device_meter_chart);
                // This text stays visible when the record request fails, returns nothing, or
                // yields no differences.
                chart.setNoDataText(getString(R.string.no_data));
                chart.setNoDataTextColor(Color.WHITE);
                chart.getDescription().setEnabled(false);

                chart.setBackgroundColor(ContextCompat.getColor(ElectricMeterActivity.this, R.color.device_bg));

                chart.getDescription().setEnabled(false);

                chart.setDrawGridBackground(false);

                chart.setTouchEnabled(true);
                chart.setDragEnabled(true);
                chart.setScaleEnabled(true);
                chart.setPinchZoom(true);

                // The marker shows a point's value with 5 decimals followed by the energy unit
                // string.
                markView = new MeterMarkView(ElectricMeterActivity.this, R.layout.layout_device_meter_mark_view);
                markView.setKeepDecimals(5);
                markView.setUnit(getString(R.string.device_electric_meter_energy_unit));
                markView.setChartView(chart);

                chart.setMarker(markView);

                XAxis xAxis = chart.getXAxis();
                xAxis.setTextColor(Color.WHITE);
                xAxis.enableGridDashedLine(10f, 10f, 0f);

                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

                // The x axis labels are blanked, so a day is identified only through the marker,
                // which looks it up in the list set in showChart.
                chart.getXAxis().setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        return "";
                    }
                });

                YAxis leftAxis = chart.getAxisLeft();
                leftAxis.setTextColor(Color.WHITE);
                leftAxis.enableGridDashedLine(10f, 10f, 0f);

                YAxis rightAxis = chart.getAxisRight();
                // Only the left axis carries a scale; showChart sets its maximum.
                rightAxis.setEnabled(false);

                Legend legend = chart.getLegend();
                legend.setTextColor(Color.WHITE);
                legend.setForm(Legend.LegendForm.LINE);

                findViewById(R.id.activity_device_meter_more_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes type 1 and the latest parsed energy; if no state has arrived yet,
                        // that value is still 0.
                        MeterStatisticsActivity.start(ElectricMeterActivity.this, deviceId, 1, energy);
                    }
                });

                // Runs last because loadData shows progress bars that were only just bound above.
                loadData();
            }
        });
    }

    /**
     * 获取设备状态数据&历史使用记录
     */
    private void loadData() {
        statesProgress.setVisibility(View.VISIBLE);
        // The state and record requests run side by side; neither waits for the other, and each
        // manages its own progress bar.
        api.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv data, int code, String message) {
                statesProgress.setVisibility(View.INVISIBLE);
                // Only the first state in the list is used. A null or empty list leaves the
                // readings untouched.
                if (data.getStateList() != null && !data.getStateList().isEmpty()) {
                    DeviceState.State s = data.getStateList().get(0);
                    String rssi = String.valueOf(data.getStateList().get(0).getRssi());
                    // Stores the first state's rssi as text through DeviceSyncManager.
                    DeviceSyncManager.updateRssi(deviceId, rssi);

                    showState(s);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                statesProgress.setVisibility(View.INVISIBLE);
                // Hands the failure to the base callback's handling. The record request's failure
                // handler below does not do this.
                super.onFailure(code, message);
            }
        });

        chartProgress.setVisibility(View.VISIBLE);
        api.getDeviceRecord(deviceId, "all", new ErrorToastCallback<DeviceRecord.Recv>() {
            @Override
            public void onSuccess(DeviceRecord.Recv data, int code, String message) {
                chartProgress.setVisibility(View.INVISIBLE);
                List<DeviceRecord.Recv.Record> records = data.getConfig();
                // Nothing is plotted in this case, so the chart keeps its no-data text.
                if (records == null || records.isEmpty()) {
                    return;
                }

                loadStatistics(records);
            }

            @Override
            public void onFailure(int code, String message) {
                chartProgress.setVisibility(View.INVISIBLE);
            }
        });
    }

    /*设备当前的工作状态*/
    private void showState(DeviceState.State s) {
        if (s == null) {
            return;
        }
        // One shared try block means a failure on any field resets all three. For example, energy
        // "12.5" with current "abc" shows 0 for energy, current and voltage alike.
        float energy = 0f, current = 0f, voltage = 0f;
        try {
            energy = Float.parseFloat(s.getEnergy());
            current = Float.parseFloat(s.getCurrent());
            voltage = Float.parseFloat(s.getVoltage());
        } catch (NumberFormatException ignore) {
            energy = 0f;
            current = 0f;
            voltage = 0f;
        }

        // Saved for the "more" button, which forwards it to MeterStatisticsActivity.
        this.energy = energy;
        usedTv.setText(String.valueOf(energy));
        leftTv.setText(String.valueOf(current));
        rightTv.setText(String.valueOf(voltage));
    }

    /*使用统计信息*/
    @SuppressLint({"SimpleDateFormat", "CheckResult"})
    private void loadStatistics(List<DeviceRecord.Recv.Record> results) {
        if (results == null || results.isEmpty()) {
            return;
        }

        // The reduction runs inside an Rx chain bound to the activity lifecycle. Any exception,
        // such as a ParseException from an execTime that does not match the pattern, goes to the
        // error consumer, which only logs, so no chart is drawn.
        Observable.just(results)
                .map(new io.reactivex.functions.Function<List<DeviceRecord.Recv.Record>, LinkedHashMap<String, Float>>() {
                    @Override
                    public LinkedHashMap<String, Float> apply(List<DeviceRecord.Recv.Record> records) throws Exception {
                        int len = records.size();

                        LinkedHashMap<String, Float> map = new LinkedHashMap<>();

                        Calendar calendar = Calendar.getInstance();
                        for (int i = 0; i < len; i++) {
                            DeviceRecord.Recv.Record r = records.get(i);
                            String time = r.getExecTime();
                            String pattern = "yyyy-MM-dd HH:mm:ss";
                            // Each execTime must match "yyyy-MM-dd HH:mm:ss". One Calendar is
                            // reused for all records, while a new formatter is made on every pass.
                            calendar.setTime(new SimpleDateFormat(pattern).parse(time));
                            int year = calendar.get(Calendar.YEAR);
                            // Calendar.MONTH is zero-based, so 1 is added. The key is built
                            // without zero padding, so the 7th of March gives "…-3-7".
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int day = calendar.get(Calendar.DAY_OF_MONTH);

                            String statusStr = r.getStatus();
                            // The raw status is divided by 100; for example, "12345" becomes
                            // 123.45.
                            float status = DeviceUtils.parseFloatOrDefault(statusStr) / 100f;
                            // Records on the same day share a key. A later record overwrites the
                            // value, but LinkedHashMap keeps the day at its first insertion
                            // position, so each day keeps the last reading for that day in list
                            // order.
                            map.put(year + "-" + month + "-" + day, status);
                        }

                        // Each day's value becomes its reading minus the previous day's reading,
                        // and the first day serves only as the baseline. Readings 100, 103.5 and
                        // 110 give 3.5 and 6.5 for the second and third days. A single day yields
                        // an empty map.
                        LinkedHashMap<String, Float> result = new LinkedHashMap<>();
                        int index = 0;
                        float lastTime = 0f;
                        for (Map.Entry<String, Float> entry : map.entrySet()) {
                            if (index == 0) {
                                lastTime = entry.getValue();
                                // index works only as a first-entry flag; it is never raised past
                                // 1.
                                index++;
                            } else {
                                Float value = entry.getValue();
                                result.put(entry.getKey(), value - lastTime);
                                lastTime = entry.getValue();
                            }

                        }
                        return result;
                    }
                })
                .compose(this.<LinkedHashMap<String, Float>>bindToLifecycle())
                .compose(RxUtils.<LinkedHashMap<String, Float>>ioMainTransformer())
                .subscribe(new Consumer<LinkedHashMap<String, Float>>() {
                    @Override
                    public void accept(LinkedHashMap<String, Float> map) {
                        showChart(map);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) {
                        Logger.e(t, "statistics");
                    }
                });
    }

    private void showChart(LinkedHashMap<String, Float> map) {
        ArrayList<Entry> values = new ArrayList<>();

        // max starts at 0, so the axis maximum is never below 0. When every difference is zero or
        // negative, the maximum stays 0.
        float max = 0;
        int index = 0;
        ArrayList<String> markList = new ArrayList<>();
        for (Map.Entry<String, Float> entry : map.entrySet()) {
            max = Math.max(entry.getValue(), max);
            // Entry x values are 0, 1, 2…, which match positions in markList, so the marker can
            // map a point back to its day label.
            values.add(new Entry(index, entry.getValue()));
            markList.add(entry.getKey());
            index++;
        }

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setAxisMaximum(max);
        markView.setYValue(markList);

        // A single dashed white data set with a gradient fill, labelled with the per-day
        // statistics string.
        LineDataSet set1 = new LineDataSet(values, getString(R.string.device_electric_meter_statistics_day));

        set1.setDrawIcons(false);
        set1.enableDashedLine(10f, 5f, 0f);
        set1.setColor(Color.WHITE);
        set1.setCircleColor(Color.WHITE);
        set1.setLineWidth(1f);
        set1.setCircleRadius(3f);
        set1.setDrawCircleHole(false);
        set1.setFormLineWidth(1f);
        set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        set1.setFormSize(15f);
        set1.setValueTextSize(9f);
        set1.setValueTextColor(-1);
        set1.setDrawValues(true);
        set1.setDrawFilled(true);
        set1.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.shape_device_electric_meter_chart));

        ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        LineData data = new LineData(dataSets);
        chart.setData(data);
        // Shows at most 4 x units at once; the remaining days are reached by dragging, which was
        // enabled earlier.
        chart.setVisibleXRangeMaximum(4f);
        chart.invalidate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.device_common_setting_action_settings) {
            // Opens the device settings screen from the toolbar's settings action and consumes the
            // event.
            startDetailForResult(toolbar);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared device menu whose settings item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.device_common_setting, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (api != null) {
            // Clears callbacks still registered on the API so replies arriving after destruction
            // no longer reach this activity's views; api may be null if initData never ran.
            api.removeAllCallbacks();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain every view id looked up in initData.
        return R.layout.activity_device_meter;
    }
}
