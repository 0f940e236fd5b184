/*
 * Shows the current state and recent records of one sensor device and keeps them up to date. Once
 * the device detail is loaded, the screen builds its MQTT API objects and then pulls the device
 * state and record list. It also listens for pushed state changes and sensor reports. Temperature,
 * humidity, lumen and PM2.5 are held in fields, so a partial update merges with earlier values
 * before updateSensorText renders them together. Records drive the connection, tamper, battery and
 * current/last record views, and the device API callbacks are removed on destroy.
 */
package com.alnonix.lmiotappv4.ui.activity.device.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceRecord;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceSensorReportRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.RecordActivity;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;
import com.alnonix.lmiotappv4.util.SensorValueUtils;
import com.alnonix.lmiotappv4.view.DrawableTextView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.List;

/**
 * Implements the click listener itself so one onClick switch handles the detail button, the record
 * entry points and the outer container.
 */
public class CommonSensorActivity extends BaseDeviceActivity implements View.OnClickListener {
    private TextView nameView;
    private DrawableTextView connectView;
    private DrawableTextView brokenView;
    private DrawableTextView electricView;
    private TextView currentRecordView;
    private TextView lastRecordView;
    private TextView extraDataView;

    private DeviceBaseApi deviceApi;

    /**
     * Raw online string from the device detail; showConnectStatus treats only "offline" as
     * disconnected, so null or any other value shows the normal state.
     */
    private String connectState;
    private String deviceSubtype;

    //环境数据
    private String temperature;
    private String humidity;
    /**
     * -1 marks no lumen reading, and updateSensorText skips the lumen line while it holds that
     * value.
     */
    private int lumen = -1;
    private String pm25;

    /**
     * Puts the device id and type into the intent under the keys "deviceId" and "deviceType", then
     * starts the activity from the given context.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId, @NonNull String deviceType) {
        Intent intent = new Intent(context, CommonSensorActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_sensor;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ImageView iconView = findView(R.id.device_common_sensor_icon_iv);
        nameView = findView(R.id.device_common_sensor_name_tv);
        connectView = findView(R.id.device_common_sensor_connect_tv);
        brokenView = findView(R.id.device_common_sensor_broken_tv);
        electricView = findView(R.id.device_common_sensor_electric_tv);
        currentRecordView = findView(R.id.device_common_sensor_record_current_tv);
        lastRecordView = findView(R.id.device_common_sensor_record_last_tv);
        extraDataView = findView(R.id.device_common_sensor_extra_data_tv);
        Button detailBtn = findView(R.id.device_common_sensor_detail_btn);
        ConstraintLayout container = findView(R.id.device_common_sensor_container);
        //设备状态更新
        subscribeDeviceStates();
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail device) {
                deviceName = device.getDeviceName();
                // Replaces deviceType with the stored type joined to the zone id, so every later
                // type check and API call in this screen uses the combined string.
                deviceType = device.getDeviceType() + device.getZoneId();
                connectState = device.getOnline();
                deviceSubtype = DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceType);
                nameView.setText(deviceName);
                iconView.setImageResource(ResourceIconUtils.getDeviceIcon(deviceType, device.getDeviceImg()));

                detailBtn.setOnClickListener(CommonSensorActivity.this);
                //record
                findView(R.id.device_common_sensor_record_title).setOnClickListener(CommonSensorActivity.this);
                lastRecordView.setOnClickListener(CommonSensorActivity.this);
                container.setOnClickListener(CommonSensorActivity.this);

                // deviceApi stays null until this callback runs, which is why onDestroy checks it
                // before removing callbacks.
                deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
                reportApi = new HostReportMsgApi();

                // These calls run only after deviceSubtype and the APIs are set, because each one
                // branches on the subtype or calls through the APIs.
                loadState();
                subscribeSensorReport();
                registerStateChange();
                loadRecords();
            }
        });
    }

    @Override
    protected void onDeviceStateChanged(DeviceStateRecv deviceState) {
        if (TextUtils.equals(deviceState.getId(), deviceId))
            updateFromState(deviceState);
    }

    /**
     * Applies only to the "airQuality_1" subtype, and only the non-null fields replace stored
     * values, so a push that carries just humidity keeps the earlier temperature and PM2.5. The
     * stored PM2.5 is the level text from DeviceUtils, not the raw reading.
     */
    private void updateFromState(DeviceStateRecv recv) {
        if (TextUtils.equals(deviceSubtype, "airQuality_1")) {
            if (recv.getTemp() != null) {
                this.temperature = recv.getTemp();
            }
            if (recv.getHum() != null) {
                this.humidity = recv.getHum();
            }
            if (recv.getPm25() != null) {
                this.pm25 = DeviceUtils.getAirQualityLevel(recv.getPm25());
            }
            updateSensorText();
        }
    }

    private void loadState() {
        // Requests the current state and reads only the first entry of the returned list; an empty
        // or null list changes nothing.
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv entity, int responseCode, String msg) {
                if (entity.getStateList() != null && !entity.getStateList().isEmpty()) {
                    DeviceState.State state = entity.getStateList().get(0);
                    String rssi = String.valueOf(state.getRssi());
                    // The RSSI is stored through DeviceSyncManager for every subtype, before the
                    // subtype branches.
                    DeviceSyncManager.updateRssi(deviceId, rssi);
                    if (TextUtils.equals(deviceSubtype, "temAndHum")) {//环境-温湿度传感器
                        // For "temAndHum", temperature and humidity both pass through
                        // parseTemperature, and lumen goes through parseHexInt into the
                        // -1-sentinel field.
                        CommonSensorActivity.this.temperature = SensorValueUtils.parseTemperature(state.getTemp());
                        CommonSensorActivity.this.humidity = SensorValueUtils.parseTemperature(state.getHum());
                        CommonSensorActivity.this.lumen = SensorValueUtils.parseHexInt(state.getLumen());
                        updateSensorText();
                    } else if (TextUtils.equals(deviceSubtype, "airQuality")) {//环境-空气质量传感器
                        // The "airQuality" subtype does not use the shared fields; it renders
                        // PM2.5 and VOC straight into extraDataView.
                        showAirQuality(state.getPm25(), state.getVoc());
                    } else if (TextUtils.equals(deviceSubtype, "airQuality_1")) {//环境-空气质量传感器
                        CommonSensorActivity.this.temperature = state.getTemp();
                        CommonSensorActivity.this.humidity = state.getHum();
                        CommonSensorActivity.this.pm25 = DeviceUtils.getAirQualityLevel(state.getPm25());
                        updateSensorText();
                    }

                }
            }

            @Override
            public void onFailure(int responseCode, String msg) {

            }
        });
    }

    @SuppressLint("CheckResult")
    private void subscribeSensorReport() {
        reportApi.onSensorReport()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<DeviceSensorReportRecv>() {
                    @Override
                    public void accept(DeviceSensorReportRecv recv) {
                        if (!TextUtils.equals(recv.getId(), deviceId))
                            return;
                        final String zoneIdStr = recv.getZoneId();
                        final String zoneStatus = recv.getZoneStatus();
                        // A report with no zone id or no zone status cannot be applied field by
                        // field, so the record list is reloaded instead.
                        if (TextUtils.isEmpty(zoneIdStr) || TextUtils.isEmpty(zoneStatus)) {
                            loadRecords();
                        } else {
                            onZoneStatus(zoneIdStr, zoneStatus);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(throwable, "getState");
                    }
                });
    }

    private void loadRecords() {
        // Fetches records with the "all" filter; with none, only the current record view changes
        // and shows the "none" text.
        deviceApi.getDeviceRecord(deviceId, "all", new ErrorToastCallback<DeviceRecord.Recv>() {
            @Override
            public void onSuccess(DeviceRecord.Recv entity, int responseCode, String msg) {
                if (entity.getConfig() == null || entity.getConfig().isEmpty()) {
                    currentRecordView.setText(R.string.device_sensor_none);
                } else {
                    List<DeviceRecord.Recv.Record> records = entity.getConfig();
                    // Reverses the received list in place, so the element that was last becomes
                    // index 0 and is shown as current, and the one before it becomes the last
                    // record. For a list [a, b, c], c is current and b is last.
                    Collections.reverse(records);
                    showBroken(records.get(0));
                    showElectric(records.get(0));
                    showConnectStatus(records.get(0));
                    // entity.getConfig() still has the same size after the in-place reverse, so a
                    // single record shows only the current state.
                    if (entity.getConfig().size() > 1) {
                        showLastRecord(records.get(1));
                    }
                }
            }
        });
    }

    private void onZoneStatus(String zoneId, String zoneStatus) {
        // Zone "0402" sets the temperature and "0405" the humidity, but only for the "temAndHum"
        // subtype, and both then reload the records. For other subtypes these two zones change
        // nothing, while any other zone id always reloads the records.
        switch (zoneId) {
            case "0402":
                if (TextUtils.equals(deviceSubtype, "temAndHum")) {
                    temperature = SensorValueUtils.parseTemperature(zoneStatus);
                    updateSensorText();
                    loadRecords();
                }
                break;
            case "0405":
                if (TextUtils.equals(deviceSubtype, "temAndHum")) {
                    humidity = SensorValueUtils.parseTemperature(zoneStatus);
                    updateSensorText();
                    loadRecords();
                }
                break;
            default:
                loadRecords();
                break;
        }
    }

    private void updateSensorText() {
        // Joins each present value on its own line, for example temperature and PM2.5 give two
        // lines with no blank gap for the missing ones.
        String content = "";
        if (!TextUtils.isEmpty(temperature)) {
            content += getString(R.string.device_sensor_temp, temperature);
        }
        if (!TextUtils.isEmpty(humidity)) {
            if (!TextUtils.isEmpty(content))
                content += "\n";
            content += getString(R.string.device_sensor_hum, humidity);
        }
        if (lumen != -1) {
            if (!TextUtils.isEmpty(content))
                content += "\n";
            content += getString(R.string.device_sensor_lumen, String.valueOf(lumen));
        }
        if (!TextUtils.isEmpty(pm25)) {
            if (!TextUtils.isEmpty(content))
                content += "\n";
            content += getString(R.string.device_sensor_pm25, pm25);
        }
        // The view is only ever filled and made visible here, never cleared or hidden, so when
        // nothing is present the earlier text stays.
        if (!TextUtils.isEmpty(content)) {
            extraDataView.setText(content);
            extraDataView.setVisibility(View.VISIBLE);
        }
    }

    private void showConnectStatus(DeviceRecord.Recv.Record record) {
        // Both branches add the record's report time under the status text. trim() and replacing
        // spaces with "\r\n" split a value like "X Y" onto two lines.
        if (TextUtils.equals(connectState, "offline")) {
            String connectStr = getString(R.string.device_sensor_connect_unusual);
            connectStr = connectStr + "\n" + record.getReportTime().trim().replace(" ", "\r\n");
            connectView.setText(connectStr);
            connectView.setCompoundDrawables(null,
                    ContextCompat.getDrawable(this, R.drawable.ic_device_sensor_disconnect),
                    null,
                    null);
        } else {
            String connectStr = getString(R.string.device_sensor_connect_normal);
            connectStr = connectStr + "\n" + record.getReportTime().trim().replace(" ", "\r\n");
            connectView.setText(connectStr);
            connectView.setCompoundDrawables(null,
                    ContextCompat.getDrawable(this, R.drawable.ic_device_sensor_connect),
                    null,
                    null);
        }

        // The current record view shows the exec time above the text SensorValueUtils builds from
        // the combined device type, record type and report status.
        String recordType = record.getRecordType();
        String recordString = String.format("%s\n%s",
                record.getExecTime(),
                SensorValueUtils.getSensorText(deviceType, recordType, record.getReportStatus()));
        currentRecordView.setText(recordString);
    }

    /**
     * Uses the same format as the current record in showConnectStatus, but writes it to
     * lastRecordView.
     */
    private void showLastRecord(DeviceRecord.Recv.Record record) {
        String recordType = record.getRecordType();
        String recordString = String.format("%s\n%s",
                record.getExecTime(),
                SensorValueUtils.getSensorText(deviceType, recordType, record.getReportStatus()));
        lastRecordView.setText(recordString);
    }

    private void showElectric(DeviceRecord.Recv.Record record) {
        // Skips types without battery support. When the record's sensor text contains the fixed
        // low-battery marker, the view is shown with the report time on a line below.
        if (!DeviceTypeUtils.getInstant().supportSensorElectricity(deviceType))
            return;
        String recordType = record.getRecordType();
        String sensorText = SensorValueUtils.getSensorText(deviceType, recordType, record.getReportStatus());
        // The electric view is only ever made visible here, so once shown it stays visible until
        // the activity is recreated.
        if (sensorText.contains("低电量")) {
            String electricStr = getString(R.string.device_sensor_electric);
            electricStr = electricStr + "\n" + record.getReportTime().trim().replace(" ", "\r\n");
            electricView.setText(electricStr);
            electricView.setVisibility(View.VISIBLE);
        }
    }

    private void showAirQuality(String pm25, String voc) {
        String content = "";
        if (!TextUtils.isEmpty(pm25)) {
            // -1 stays when parsing fails, which falls into the final else and shows the "none"
            // text, the same as a reading of 0.
            int parseInt = -1;
            try {
                // The reading is parsed as hexadecimal: "32" gives 50 (excellent), "33" gives 51
                // (good), and "97" gives 151 (bad).
                parseInt = Integer.valueOf(pm25, 16);
            } catch (NumberFormatException e) {
                Logger.lineNumber().e(e);
            }
            if (parseInt > 0 && parseInt <= 50) {
                content += getString(R.string.device_sensor_pm25_excellent);
            } else if (parseInt > 50 && parseInt <= 150) {
                content += getString(R.string.device_sensor_pm25_good);
            } else if (parseInt > 150) {
                content += getString(R.string.device_sensor_pm25_bad);
            } else {
                content += getString(R.string.device_sensor_pm25_none);
            }
        }
        if (!TextUtils.isEmpty(voc)) {
            if (!TextUtils.isEmpty(content))
                content += "\n";
            // VOC is matched as exact two-character codes "01" to "03", and any other non-empty
            // value shows the "none" text.
            switch (voc) {
                case "01"://优
                    content += getString(R.string.device_sensor_voc_excellent);
                    break;
                case "02"://良好
                    content += getString(R.string.device_sensor_voc_good);
                    break;
                case "03"://差
                    content += getString(R.string.device_sensor_voc_bad);
                    break;
                default:
                    content += getString(R.string.device_sensor_voc_none);
                    break;
            }
        }
        if (!TextUtils.isEmpty(content)) {
            extraDataView.setText(content);
            extraDataView.setVisibility(View.VISIBLE);
        }
    }

    private void showBroken(DeviceRecord.Recv.Record record) {
        // Skips types without tamper support, and only a record whose sensor text contains the
        // tamper marker shows the view, with the report time split onto lines.
        if (!DeviceTypeUtils.getInstant().supportBroken(deviceType))
            return;
        String recordType = record.getRecordType();
        String sensorText = SensorValueUtils.getSensorText(deviceType, recordType, record.getReportStatus());
        if (sensorText.contains("防拆")) {
            String brokenStr = getString(R.string.device_sensor_broken);
            brokenStr = brokenStr + "\n" + record.getReportTime().trim().replace(" ", "\r\n");
            brokenView.setText(brokenStr);
            brokenView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_common_sensor_detail_btn:
                // The detail button opens the detail screen through the base class, passing
                // nameView, while the record title and last-record view both open RecordActivity
                // with mode 2 and this device's id, combined type and name.
                startDetailForResult(nameView);
                break;
            case R.id.device_common_sensor_record_title:
            case R.id.device_common_sensor_record_last_tv:
                RecordActivity.startRecord(this, 2, deviceId, deviceType, deviceName);
                break;
            case R.id.device_common_sensor_container:
                // A tap on the outer container behaves like the back button and closes the screen.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the device API callbacks before the base class tears down, so state or record
        // replies that arrive late do not touch views that are gone.
        if (deviceApi != null)
            deviceApi.removeAllCallbacks();
        super.onDestroy();
    }
}
