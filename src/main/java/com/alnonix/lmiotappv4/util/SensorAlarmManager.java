/*
 * Raises alarm popups and lock detail screens for device events and suppresses repeats for the
 * same thingId. A process-wide singleton keeps lastTriggerTimes, which every launch and alarm
 * method shares. An entry is added on the first trigger and blocks later triggers for that id. It
 * is removed either by a 3-second sweep started on first use or when the alarm dialog is
 * dismissed. handleSensorAlarm reads the device from the local database and uses the type's
 * emergency flag or forceShow to decide whether to alert. showAlarmDialog then builds or reuses
 * one overlay Dialog, fills it, and starts or stops FeedbackPlayer's alarm.
 */
package com.alnonix.lmiotappv4.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.RecordActivity;
import com.alnonix.lmiotappv4.ui.activity.device.lock.NbLockActivity;
import com.alnonix.lmiotappv4.ui.activity.device.lock.ZigbeeLockActivity;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.alnonix.lmiotappv4.view.RippleBackground;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class SensorAlarmManager {
    /**
     * 最近一次触发的时间 > 用来去重
     */
    private final  ConcurrentHashMap<String, Long> lastTriggerTimes     = new ConcurrentHashMap<>();
    /**
     * 当前是否进行间隔周期清理
     */
    private        boolean          deduplicationScheduled = false;
    /**
     * 当前弹框
     */
    private        Dialog alarmDialog;

    /**
     * SensorAlarmManager
     */
    private static final class InstanceHolder {
        /**
         * The holder class loads on the first getInstance call, so the instance is created lazily,
         * and class initialization ensures there is only one.
         */
        private static final SensorAlarmManager INSTANCE = new SensorAlarmManager();
    }

    /**
     * 获取 SensorAlarmManager 单例
     *
     * @return {@link SensorAlarmManager}
     */
    public static SensorAlarmManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void launchZigbeeLock(@NonNull final Context context, @NonNull String thingId, @NonNull String hostId) {
        // Empty ids return before the dedup map is touched.
        if (TextUtils.isEmpty(thingId)) {
            return;
        }
        // 如果已经触发过则直接跳过
        if (lastTriggerTimes.containsKey(thingId)) {
            return;
        }

        // 启动锁的详情页面
        Intent intent = ZigbeeLockActivity.createIntent(context,thingId,hostId,true);
        // NEW_TASK is required when context is not an Activity; SINGLE_TOP reuses the lock screen
        // if it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        // The entry is recorded only after the screen starts, and it also blocks sensor alarms for
        // the same thingId until it is swept.
        lastTriggerTimes.put(thingId, System.currentTimeMillis());
        // 启动间隔清理机制
        scheduleDedupCleanup();
    }

    public void launchNbLock(@NonNull final Context context, @NonNull String thingId, @NonNull String hostId) {
        if (TextUtils.isEmpty(thingId)) {
            return;
        }
        // 如果已经触发过则直接跳过
        if (lastTriggerTimes.containsKey(thingId)) {
            return;
        }

        // 启动锁的详情页面
        Intent intent = NbLockActivity.createIntent(context,thingId,hostId,true);
        // setFlags replaces any flags that createIntent set. CLEAR_TOP brings an existing
        // NbLockActivity forward by finishing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        lastTriggerTimes.put(thingId, System.currentTimeMillis());
        // 启动间隔清理机制
        scheduleDedupCleanup();
    }

    /**
     * 开启 3 秒间隔清理机制
     */
    @SuppressLint("CheckResult")
    private void scheduleDedupCleanup() {
        // The flag keeps a single interval running for the singleton's lifetime; every later call
        // returns here.
        if (deduplicationScheduled) {
            return;
        }

        // Ticks every 3 s from the first call. An entry is dropped on the first tick at which it
        // is at least 3000 ms old, so a thingId stays blocked for between 3 and 6 s. For example,
        // an entry triggered 0.5 s before a tick is 500 ms old at that tick and 3500 ms old at the
        // next, where it is removed.
        io.reactivex.Observable.interval(3L, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        // The ConcurrentHashMap iterator tolerates concurrent puts and supports
                        // remove, so the sweep can run while new triggers are added.
                        Iterator<Map.Entry<String, Long>> iterator = lastTriggerTimes.entrySet().iterator();
                        while (iterator.hasNext()) {
                            long time = iterator.next().getValue();
                            if (System.currentTimeMillis() - time >= 3000L) {
                                iterator.remove();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "startDeduplicationMethod");
                    }
                });

        deduplicationScheduled = true;
    }

    /**
     * 处理报警事件
     *
     * @param context    Context 上下文实例
     * @param hostId     HostId
     * @param thingId    设备的 thingId
     * @param room       设备报警的所属房间
     * @param forceShow  非紧急报警的设备是否也弹框
     */
    @SuppressLint("CheckResult")
    public void handleSensorAlarm(@NonNull final Context context,
                                  @NonNull final String hostId,
                                  @NonNull final String thingId,
                                  @NonNull final String room,
                                  final boolean forceShow) {
        // All three values must be non-empty, and room also selects the alarm text later.
        if (TextUtils.isEmpty(hostId)) {
            return;
        }

        if (TextUtils.isEmpty(thingId)) {
            return;
        }

        if (TextUtils.isEmpty(room)) {
            return;
        }

        // 如果已经触发过则直接跳过
        if (lastTriggerTimes.containsKey(thingId)) {
            return;
        }

        // 添加去重缓存
        lastTriggerTimes.put(thingId, System.currentTimeMillis());

        // 启动间隔清理机制
        scheduleDedupCleanup();

        // 获取设备的详细信息
        io.reactivex.Observable.just(thingId)
                .map(new Function<String, DeviceDetail>() {
                    @Override
                    public DeviceDetail apply(String thingId) {
                        // The dedup entry is recorded before this lookup, so a repeat that arrives
                        // while it runs is already dropped. If the lookup returns null, RxJava
                        // signals an error, which only gets logged.
                        return AppDatabase.getDatabase().getDeviceDao().getDeviceDetail(hostId, thingId);
                    }
                })
                .compose(RxUtils.<DeviceDetail>applySchedulers())
                .subscribe(new Consumer<DeviceDetail>() {
                    @Override
                    public void accept(DeviceDetail deviceDetail) {
                        // subType drives the notice text and the record type chosen later in the
                        // dialog.
                        String subType = DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceDetail.getDeviceType() + deviceDetail.getZoneId());
                        // The type key is the device type followed by the zone id. Devices without
                        // the emergency flag (1) show a dialog only when forceShow is set.
                        if (DeviceTypeUtils.getInstant().getEmergencyAlert(deviceDetail.getDeviceType() + deviceDetail.getZoneId()) == 1) { //是否需要弹框提示
                            showAlarmDialog(context, deviceDetail, room, subType);
                        } else if (forceShow) {
                            showAlarmDialog(context, deviceDetail, room, subType);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Errors, including a failed lookup, are only logged, and the dedup entry
                        // stays until the sweep removes it.
                        Logger.e(throwable, "sensor");
                    }
                });
    }

    /**
     * 报警事件告警弹框
     *
     * @param deviceDetail DeviceDetail   设备详细信息
     * @param room    String         设备所属房间
     * @param subType String         设备子类型
     */
    private void showAlarmDialog(final Context context, final DeviceDetail deviceDetail, String room, final String subType) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without overlay permission on Android 6.0 or later the window cannot be shown, so
            // the method returns silently and the dedup entry expires through the sweep.
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                return;
            }
        }

        final String deviceId = deviceDetail.getDeviceId(); // 设备的 Id
        final String deviceName = deviceDetail.getDeviceName(); // 设备的名称
        final String deviceType = deviceDetail.getDeviceType(); // 设备的 deviceType
        final String zoneId = deviceDetail.getZoneId();

        String content;
        // Room "alarm" forces the generic alarm text; otherwise SensorValueUtils builds the text
        // from the type key and the room.
        if ("alarm".equals(room)) {
            content = context.getString(R.string.alarm_service_sensor_alarm_notice_2);
        }else{
            content = SensorValueUtils.getSensorText(deviceType + zoneId,"",room);
        }


        // Only text containing 报警 opens or refreshes the dialog. Any other text goes to the else
        // branch, which can only close it.
        if (!TextUtils.isEmpty(content) && content.contains("报警")) {
            // 如果当前弹框存在
            if (alarmDialog != null && alarmDialog.isShowing()) {
                // Cleared before dismiss, which posts the listener set then; the new one is set below.
                alarmDialog.setOnDismissListener(null);
                // 那么就将当前弹框关闭
                alarmDialog.dismiss();
            } else {
                // A non-null dialog that is not showing is reused as it is; only the first call
                // creates and configures the window.
                if (alarmDialog == null) {
                    alarmDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
                    alarmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Window win = alarmDialog.getWindow();
                    if (win == null) {
                        return;
                    }
                    WindowManager.LayoutParams lp = win.getAttributes();
                    win.setGravity(Gravity.CENTER);
                    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//设置popupwindow布局大小
                    win.setAttributes(lp);

                    //设置 alarmDialog 有的窗口属性
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From Android 8.0 apps must use TYPE_APPLICATION_OVERLAY for overlay
                        // windows; older versions use TYPE_SYSTEM_ALERT.
                        win.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    } else {
                        win.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    }
                }
            }

            // 初始化弹框数据
            alarmDialog.setContentView(R.layout.dialog_device_sensor_alarm);

            //名称
            final TextView title_tv = alarmDialog.findViewById(R.id.dialog_device_sensor_alarm_title_tv);
            // setContentView replaces the layout on every call, so the views found here are new
            // and carry no listeners from an earlier alarm.
            title_tv.setText(deviceName);

            //设备所在房间
            final TextView area_tv = alarmDialog.findViewById(R.id.dialog_device_sensor_alarm_area_tv);
            final String area = deviceDetail.getSecondaryAreaName();
            // An empty secondary area name shows the unset-area string.
            String roomName = TextUtils.isEmpty(area) ? context.getString(R.string.device_area_unset) : area;
            area_tv.setText(roomName);

            //获取当前日期
            final TextView date_tv = alarmDialog.findViewById(R.id.dialog_device_sensor_alarm_date_tv);
            final TextView time_tv = alarmDialog.findViewById(R.id.dialog_device_sensor_alarm_time_tv);
            date_tv.setText(DateUtils.getTodayDate());
            time_tv.setText(DateUtils.getNowWithEmptyPattern());

            //报警-波动动画
            final RippleBackground rippleBackground = alarmDialog.findViewById(R.id.dialog_device_sensor_alarm_icon_rb);
            rippleBackground.startRippleAnimation();

            //报警-波动动画中间的图标
            final ImageView icon_iv = alarmDialog.findViewById(R.id.dialog_device_sensor_alarm_icon_iv);
            icon_iv.setImageResource(ResourceIconUtils.getDeviceIcon(deviceType + zoneId, deviceDetail.getDeviceImg()));

            //告警内容
            final TextView notice_tv = alarmDialog.findViewById(R.id.dialog_device_sensor_alarm_notice_tv);
            String notice;
            // Tamper text (防拆报警) takes priority over subtype. Otherwise the generic notice is
            // replaced for sos, for CO or combustibleGas, and for waterlogging.
            if (content.contains("防拆报警")) {
                notice = context.getString(R.string.alarm_service_sensor_alarm_notice_4);
            }else{
                notice = context.getString(R.string.alarm_service_sensor_alarm_notice_2);
                if (TextUtils.equals(subType, "sos")) {
                    notice = context.getString(R.string.alarm_service_sensor_alarm_notice_1);
                } else if (TextUtils.equals(subType, "CO") || TextUtils.equals(subType, "combustibleGas")) {
                    notice = context.getString(R.string.alarm_service_sensor_alarm_notice_3);
                } else if (TextUtils.equals(subType, "waterlogging")) {
                    notice = context.getString(R.string.alarm_service_sensor_alarm_notice_5);
                }
            }
            notice_tv.setText(notice);

            //查看详情
            alarmDialog.findViewById(R.id.dialog_device_sensor_alarm_detail_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // The three lock subtypes open records with type 3, and every other subtype
                    // uses 2. The key passed is deviceType plus zoneId, as elsewhere.
                    if (("gateLock_zigbee").equals(subType) || ("gateLock_zigbee_jd").equals(subType) || ("gateLock_nbiot").equals(subType)) {
                        intent = RecordActivity.recordIntent(context, 3, deviceId, deviceType + zoneId, deviceName);
                    } else {
                        intent = RecordActivity.recordIntent(context, 2, deviceId, deviceType + zoneId, deviceName);
                    }

                    // NEW_TASK lets context start the activity from outside an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                    // Dismissing runs the dismiss listener set below, which stops the alarm and
                    // removes the deviceId entry.
                    alarmDialog.dismiss();
                }
            });

            alarmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // 停止报警提示，然后将设备从去重列表中移除
                    FeedbackPlayer.getInstance().stopAlarm();
                    // Removing the device id key lets it alert again without waiting for the
                    // 3000 ms sweep.
                    lastTriggerTimes.remove(deviceId);
                }
            });
            alarmDialog.show();
            // The alarm feedback starts only after show, and the dismiss listener is the place
            // that stops it.
            FeedbackPlayer.getInstance().playAlarm();
        } else {
            // For non-alarm text, only sos and waterlogging devices can close the dialog; the
            // event is ignored for every other subtype.
            if (!TextUtils.equals(subType, "sos") && !TextUtils.equals(subType, "waterlogging")) {
                return;
            }
            if (lastTriggerTimes.containsKey(deviceId)) { // sos 或 waterlogging 设备仍在去重列表中时关闭当前弹框
                if (alarmDialog != null && alarmDialog.isShowing()) {
                    // 那么就将当前弹框关闭
                    alarmDialog.dismiss();
                    // The listener is cleared after dismiss, so it still runs and stops the alarm.
                    alarmDialog.setOnDismissListener(null);
                }
            }
        }
    }
}
