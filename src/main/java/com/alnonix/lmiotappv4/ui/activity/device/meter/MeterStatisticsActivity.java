/*
 * Shows usage statistics for one electric or water meter as a line chart with an average. The
 * chart can be viewed per day, month or year. loadRecords fetches the device's stored records, and
 * processRecords turns the readings into per-period differences and copies them into the yearData,
 * monthData and dayData fields. subscribeDeviceStates picks one of these maps by periodIndex,
 * writes the average text and hands the map to showChart. Both the period radio group and the end
 * of processRecords call subscribeDeviceStates, so changing the period before data arrives only
 * shows an empty chart.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.formatter.ValueFormatter;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceRecord;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.alnonix.lmiotappv4.view.MeterMarkView;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Expects the "deviceId", "flag" and "total" extras that start puts in the Intent; initData reads
 * them with the same keys.
 */
public class MeterStatisticsActivity extends BaseActivity implements View.OnClickListener {

    private TextView averageText;
    private LineChart chart;
    private MeterMarkView markView;

    // 0 -> 日，1 -> 月，2 -> 年
    private int periodIndex = 0;

    /**
     * Meter kind from the "flag" extra: 1 selects electric units, titles and two decimals, 2
     * selects water units and titles; other values keep the layout's default title.
     */
    private int meterType;

    /**
     * Per-period usage keyed as "year", "year-month" and "year-month-day" without zero padding,
     * kept in insertion order so the chart's x order follows it; only processRecords fills these.
     */
    private LinkedHashMap<String, Float> yearData = new LinkedHashMap<>();
    private LinkedHashMap<String, Float> monthData = new LinkedHashMap<>();
    private LinkedHashMap<String, Float> dayData = new LinkedHashMap<>();

    private LinearLayout timeLayout;

    /**
     * Created in loadRecords, so it stays null if the activity is destroyed before initData has
     * run, which is why onDestroy checks it.
     */
    private DeviceBaseApi deviceApi;

    /**
     * Builds the Intent with the extra keys that initData reads back; total is only displayed,
     * never used in the chart math.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId, int flag, float total) {
        Intent starter = new Intent(context, MeterStatisticsActivity.class);
        starter.putExtra("deviceId", deviceId);
        starter.putExtra("flag", flag);
        starter.putExtra("total", total);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_meter_statistics;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        Intent intent = getIntent();
        String deviceId = intent.getStringExtra("deviceId");
        // A missing flag falls back to 1, so the screen then behaves as an electric meter.
        meterType = intent.getIntExtra("flag", 1);
        float total = intent.getFloatExtra("total", 0);

        Toolbar toolbar = findView(R.id.activity_device_meter_statistics_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        TextView title = findView(R.id.activity_device_meter_statistics_total_title);
        TextView totalText = findView(R.id.activity_device_meter_statistics_total_tv);
        RadioGroup radioGroup = findView(R.id.activity_device_meter_statistics_rg);
        ImageView leftIv = findView(R.id.activity_device_meter_statistics_left_iv);
        TextView timeText = findView(R.id.activity_device_meter_statistics_time_tv);
        ImageView rightIv = findView(R.id.activity_device_meter_statistics_right_iv);

        timeLayout = findView(R.id.activity_device_meter_statistics_time_layout);
        timeLayout.setVisibility(View.INVISIBLE);

        averageText = findView(R.id.activity_device_meter_statistics_show_tv);

        chart = findView(R.id.activity_device_meter_statistics_chart);

        // Each period change only switches which already-loaded map is shown; no new request is
        // made. An unknown checkedId keeps the previous periodIndex.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.activity_device_meter_statistics_day_rb:
                        periodIndex = 0;
                        break;
                    case R.id.activity_device_meter_statistics_month_rb:
                        periodIndex = 1;
                        break;
                    case R.id.activity_device_meter_statistics_year_rb:
                        periodIndex = 2;
                        break;
                }
                subscribeDeviceStates();
            }
        });

        leftIv.setOnClickListener(this);
        rightIv.setOnClickListener(this);

        // no description text
        chart.setNoDataText(getString(R.string.no_data));
        chart.getDescription().setEnabled(false);

        // enable touch gestures
        chart.getDescription().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(true);

        //Mark view
        markView = new MeterMarkView(this, R.layout.layout_device_meter_mark_view);
        // Electric readings show two decimals and all others one, matching the rule that
        // subscribeDeviceStates applies to the average text.
        int keepDecimals = 1;
        if (meterType == 1) {
            keepDecimals = 2;
        }
        markView.setKeepDecimals(keepDecimals);
        // Any type other than 2 gets the electric energy unit in the marker.
        markView.setUnit(getString(meterType == 2 ? R.string.device_water_meter_unit : R.string.device_electric_meter_energy_unit));
        markView.setChartView(chart);
        chart.setMarker(markView);

        XAxis xAxis = chart.getXAxis();
        xAxis.enableGridDashedLine(10, 10, 0);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // Every x-axis label is blank because x positions are only list indices 0..n-1, not the
        // period keys.
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });

        //y left
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.enableGridDashedLine(10, 10, 0f);
        // A zero floor on the left axis, together with the maximum set in showChart, fixes the
        // visible y range to [0, largest value].
        leftAxis.setAxisMinimum(0f);

        //y right
        YAxis rightAxis = chart.getAxisRight();
        //set invisible
        rightAxis.setEnabled(false);

        Legend legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);

        if (meterType == 1) {
            title.setText(R.string.device_meter_statistics_total_electric);
            // The total float is joined with the unit string, so the value shows with Java's
            // default float formatting, for example 12.5 followed by the unit.
            String res = total + getString(R.string.device_electric_meter_energy_unit);
            totalText.setText(String.valueOf(res));
        } else if (meterType == 2) {
            title.setText(R.string.device_meter_statistics_total_water);
            String res = total + getString(R.string.device_water_meter_unit);
            totalText.setText(String.valueOf(res));
        }

        // Loading starts only after the chart and marker exist, because the success path ends up
        // drawing into them.
        loadRecords(deviceId);
    }

    /**
     * A wait dialog is shown and dismissed on both success and failure; an empty or null record
     * list just leaves the no-data text in place.
     */
    private void loadRecords(String deviceId) {
        showWaitDialog();
        deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
        deviceApi.getDeviceRecord(deviceId, "all", new ErrorToastCallback<DeviceRecord.Recv>() {
            @Override
            public void onSuccess(DeviceRecord.Recv recv, int reqId, String message) {
                dismissLoading();
                List<DeviceRecord.Recv.Record> list = recv.getConfig();
                if (list != null && !list.isEmpty()) {
                    processRecords(list);
                }
            }

            @Override
            public void onFailure(int reqId, String message) {
                dismissLoading();
                // The base callback's onFailure is still called after the dialog closes, so its
                // error handling runs as well.
                super.onFailure(reqId, message);
            }
        });
    }

    /**
     * The per-period maps are built inside the Rx map step and written into the three final result
     * maps. The subscriber then copies those into the fields, so the value passed down the stream
     * (dayResult) is not itself used by the consumer.
     */
    @SuppressLint({"SimpleDateFormat", "CheckResult"})
    private void processRecords(List<DeviceRecord.Recv.Record> records) {

        if (records == null || records.isEmpty()) {
            return;
        }

        final LinkedHashMap<String, Float> yearResult = new LinkedHashMap<>();
        final LinkedHashMap<String, Float> monthResult = new LinkedHashMap<>();
        final LinkedHashMap<String, Float> dayResult = new LinkedHashMap<>();
        Observable.<List<DeviceRecord.Recv.Record>>just(records)
                .map(new io.reactivex.functions.Function<List<DeviceRecord.Recv.Record>, LinkedHashMap<String, Float>>() {

                    @Override
                    public LinkedHashMap<String, Float> apply(List<DeviceRecord.Recv.Record> list) {
                        int size = list.size();

                        LinkedHashMap<String, Float> yearMap = new LinkedHashMap<>();
                        LinkedHashMap<String, Float> monthMap = new LinkedHashMap<>();
                        LinkedHashMap<String, Float> dayMap = new LinkedHashMap<>();

                        Calendar calendar = Calendar.getInstance();

                        for (int i = 0; i < size; i++) {
                            DeviceRecord.Recv.Record record = list.get(i);

                            // Each record's exec time must match "yyyy-MM-dd HH:mm:ss"; one
                            // unparsable time aborts the whole batch and nothing is shown.
                            String dateString = record.getExecTime();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date;
                            try {
                                date = sdf.parse(dateString);
                            } catch (ParseException e) {
                                // pass the parse error on unchanged to the error consumer
                                throw MeterStatisticsActivity.<RuntimeException>sneakyThrow(e);
                            }
                            // A single Calendar is reused for every record; only the fields read
                            // right after setTime matter.
                            calendar.setTime(date);

                            int year = calendar.get(Calendar.YEAR);
                            // Calendar months are zero-based, so one is added to give 1..12 in the
                            // keys.
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int day = calendar.get(Calendar.DAY_OF_MONTH);

                            // The status string is read as a number scaled by 100, so a status of
                            // "1250" becomes 12.5.
                            float val = DeviceUtils.parseFloatOrDefault(record.getStatus()) / 100.0f;

                            // put replaces the value for an existing key but keeps its first
                            // position. Each period therefore holds the reading of the last record
                            // in list order that falls in it, ordered by its first appearance.
                            yearMap.put(String.valueOf(year), val);
                            monthMap.put(year + "-" + month, val);
                            dayMap.put(year + "-" + month + "-" + day, val);
                        }

                        // The first year and first month have no earlier reading to subtract, so
                        // their entries equal the raw cumulative reading. For example, year
                        // readings of 100 then 150 give 100 and 50.
                        Float lastYearVal = 0.0f;

                        for (Map.Entry<String, Float> entry : yearMap.entrySet()) {
                            // Results are copied into the activity's fields on the main thread, in
                            // the same order as the grouped maps. Keys already present from an
                            // earlier call are overwritten in place.
                            yearResult.put(entry.getKey(), entry.getValue() - lastYearVal);
                            lastYearVal = entry.getValue();
                        }

                        Float lastMonthVal = 0.0f;

                        for (Map.Entry<String, Float> entry : monthMap.entrySet()) {
                            monthResult.put(entry.getKey(), entry.getValue() - lastMonthVal);
                            lastMonthVal = entry.getValue();
                        }

                        // The first day serves only as the baseline and gets no entry. For
                        // example, readings of 10.0, 12.5 and 15.0 give two entries of 2.5 each,
                        // so dayResult always has one entry fewer than dayMap.
                        Float lastDayVal = 0.0f;
                        boolean firstDay = true;

                        for (Map.Entry<String, Float> entry : dayMap.entrySet()) {
                            if (firstDay) {
                                lastDayVal = entry.getValue();
                                firstDay = false;
                                continue;
                            }
                            dayResult.put(entry.getKey(), entry.getValue() - lastDayVal);
                            lastDayVal = entry.getValue();
                        }

                        // The result maps are captured by the subscriber, so this return value
                        // only carries the stream forward.
                        return dayResult;
                    }
                })
                .compose(bindToLifecycle())
                .compose(RxUtils.ioMainTransformer())
                .subscribe(new Consumer<LinkedHashMap<String, Float>>() {
                    @Override
                    public void accept(LinkedHashMap<String, Float> dataMap) {
                        // putAll adds to the fields rather than replacing them, so keys missing
                        // from a later batch would remain.
                        yearData.putAll(yearResult);
                        monthData.putAll(monthResult);
                        dayData.putAll(dayResult);
                        // Redraws the currently selected period once the fields are filled,
                        // without waiting for a radio change.
                        subscribeDeviceStates();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Parse failures and any other error in the chain end here and are only
                        // logged, leaving the chart unchanged.
                        Logger.e(throwable, "statistics");
                    }
                });
    }

    /**
     * The unchecked cast to T is erased at runtime, so the original checked exception is thrown
     * unwrapped. The RuntimeException return type lets callers write "throw sneakyThrow(e)" where
     * the compiler needs a throw statement.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Picks the map for periodIndex, shows its mean and draws it; the name aside, it does not
     * subscribe to anything.
     */
    private void subscribeDeviceStates() {
        LinkedHashMap<String, Float> dataMap = null;

        if (periodIndex == 0) {
            // 查看天
            dataMap = dayData;
        } else if (periodIndex == 1) {
            // 查看月
            dataMap = monthData;
        } else if (periodIndex == 2) {
            // 查看年
            dataMap = yearData;
        }

        // Only reachable if periodIndex is outside 0..2, which the radio listener never sets.
        if (dataMap == null) {
            return;
        }

        float sum = 0.0f;
        int count = 0;

        // The average is the plain mean of the period differences. For example, day values 2.5 and
        // 3.5 give a sum of 6.0 over two entries, shown as 3.00 for an electric meter.
        for (float f : dataMap.values()) {
            count++;
            sum += f;
        }

        int keepDecimals = 1;

        if (meterType == 1) {
            keepDecimals = 2;
        }

        String text = "";

        if (periodIndex == 0) {
            text = getString(R.string.device_meter_statistics_day_average);
        } else if (periodIndex == 1) {
            text = getString(R.string.device_meter_statistics_month_average);
        } else if (periodIndex == 2) {
            text = getString(R.string.device_meter_statistics_year_average);
        }

        // An empty map gives a zero average instead of dividing by zero.
        averageText.setText(String.format("%s%s", text, DeviceUtils.formatWithDecimals(count > 0 ? sum / count : 0f, keepDecimals)));

        showChart(dataMap);
    }

    /**
     * Plots the map in its iteration order, using each entry's position as the x value and the
     * difference as y.
     */
    private void showChart(LinkedHashMap<String, Float> dataMap) {

        // Clearing brings back the no-data text instead of leaving the previous period's line on
        // screen.
        if (dataMap.isEmpty()) {
            chart.clear();
            return;
        }

        ArrayList<Entry> values = new ArrayList<>();
        ArrayList<String> xValues = new ArrayList<>();

        int i = 0;
        // The running maximum starts at 0 and becomes the y-axis maximum, so the highest point
        // sits at the top of the chart.
        float max = 0.0f;

        for (Map.Entry<String, Float> entry : dataMap.entrySet()) {
            max = Math.max(entry.getValue(), max);
            values.add(new Entry(i, entry.getValue()));
            xValues.add(entry.getKey());
            i++;
        }

        YAxis yAxis = chart.getAxisLeft();

        yAxis.setAxisMaximum(max);

        // The keys are passed in the same order as the entry x indices, so index i in the marker
        // matches the key for point i.
        markView.setYValue(xValues);

        String result = "";

        // The legend label depends on both meter type and period; any other meter type leaves it
        // empty.
        if (meterType == 1) {
            if (periodIndex == 0) {
                result = getString(R.string.device_electric_meter_statistics_day);
            } else if (periodIndex == 1) {
                result = getString(R.string.device_electric_meter_statistics_month);
            } else if (periodIndex == 2) {
                result = getString(R.string.device_electric_meter_statistics_year);
            }
        } else if (meterType == 2) {
            if (periodIndex == 0) {
                result = getString(R.string.device_water_meter_statistics_day);
            } else if (periodIndex == 1) {
                result = getString(R.string.device_water_meter_statistics_month);
            } else if (periodIndex == 2) {
                result = getString(R.string.device_water_meter_statistics_year);
            }
        }

        // The dashed line, dots without holes, printed values and drawable fill all apply to this
        // single data set.
        LineDataSet set = new LineDataSet(values, result);
        set.setDrawIcons(false);
        set.enableDashedLine(10, 5, 0);
        set.setLineWidth(1);
        set.setCircleRadius(3);
        set.setDrawCircleHole(false);
        set.setFormLineWidth(1f);
        set.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        set.setFormSize(15f);
        set.setValueTextSize(9f);
        set.setDrawValues(true);
        set.setDrawFilled(true);
        set.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.shape_device_electric_meter_chart));

        ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> sets = new ArrayList<>();
        sets.add(set);

        LineData data = new LineData(sets);
        chart.setData(data);

        // The visible window is limited to 2..4 points at a time, so longer series are reached by
        // dragging or zooming, both enabled in initData.
        chart.setVisibleXRangeMaximum(4);
        chart.setVisibleXRangeMinimum(2);

        chart.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_device_meter_statistics_left_iv:
                break;
            case R.id.activity_device_meter_statistics_right_iv:
                break;
        }
    }

    @Override
    protected void onDestroy() {

        // deviceApi is only created in loadRecords, so it is checked here before its callbacks are
        // removed, ahead of super.onDestroy().
        if (deviceApi != null) {
            deviceApi.removeAllCallbacks();
        }

        super.onDestroy();
    }
}
