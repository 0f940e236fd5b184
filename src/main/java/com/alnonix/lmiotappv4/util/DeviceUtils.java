/*
 * Routes a device status string to the control screen for that device and turns raw device
 * readings into display text: numbers parsed with fallbacks, air-conditioner mode and fan names,
 * signal-strength labels, lock-record fields, meter values, power levels and air-quality grades.
 * The routing method and the two prompt methods read device rows from AppDatabase and classify
 * devices through the DeviceTypeUtils singleton. They key that lookup by a status string made of
 * device type plus zone id. confirmSceneSwitchUnbind reuses startDeviceActivity as its dialog
 * action, so both work on the same status key. The other helpers are plain conversions that keep
 * no state between calls.
 */
package com.alnonix.lmiotappv4.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.MyApp;
import com.alnonix.lmiotappv4.constant.LockWay;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.DeviceDetailActivity;
import com.alnonix.lmiotappv4.ui.activity.device.a_switch.ColorSwitchActivity;
import com.alnonix.lmiotappv4.ui.activity.device.a_switch.ColorTempSwitchActivity;
import com.alnonix.lmiotappv4.ui.activity.device.a_switch.CurtainSwitchActivity;
import com.alnonix.lmiotappv4.ui.activity.device.a_switch.LightSwitchActivity;
import com.alnonix.lmiotappv4.ui.activity.device.a_switch.NormalSwitchActivity;
import com.alnonix.lmiotappv4.ui.activity.device.a_switch.SceneSwitchActivity;
import com.alnonix.lmiotappv4.ui.activity.device.a_switch.ViomiSwitchActivity;
import com.alnonix.lmiotappv4.ui.activity.device.background_music.BackgroundMusicListActivity;
import com.alnonix.lmiotappv4.ui.activity.device.background_music.SBKMusicSceneActivity;
import com.alnonix.lmiotappv4.ui.activity.device.bathroom.BathtubActivity;
import com.alnonix.lmiotappv4.ui.activity.device.bathroom.LightRoomActivity;
import com.alnonix.lmiotappv4.ui.activity.device.bathroom.SteamRoom2Activity;
import com.alnonix.lmiotappv4.ui.activity.device.bathroom.SteamRoomActivity;
import com.alnonix.lmiotappv4.ui.activity.device.commode.CommodeActivity;
import com.alnonix.lmiotappv4.ui.activity.device.electric_box.ElectricBoxActivity;
import com.alnonix.lmiotappv4.ui.activity.device.electric_box.ElectricBoxBranchActivity;
import com.alnonix.lmiotappv4.ui.activity.device.infrared_forwarder.InfraredForwarderActivity;
import com.alnonix.lmiotappv4.ui.activity.device.infrared_forwarder.InfraredForwarderAirActivity;
import com.alnonix.lmiotappv4.ui.activity.device.infrared_forwarder.InfraredForwarderCommonActivity;
import com.alnonix.lmiotappv4.ui.activity.device.infrared_forwarder.InfraredForwarderLearnActivity;
import com.alnonix.lmiotappv4.ui.activity.device.lock.NbLockActivity;
import com.alnonix.lmiotappv4.ui.activity.device.lock.ZigbeeLockActivity;
import com.alnonix.lmiotappv4.ui.activity.device.meter.ElectricMeterActivity;
import com.alnonix.lmiotappv4.ui.activity.device.meter.WaterMeterActivity;
import com.alnonix.lmiotappv4.ui.activity.device.other.AirCleanerActivity;
import com.alnonix.lmiotappv4.ui.activity.device.other.AirControllerActivity;
import com.alnonix.lmiotappv4.ui.activity.device.other.AudibleAlarmActivity;
import com.alnonix.lmiotappv4.ui.activity.device.other.BathroomMasterActivity;
import com.alnonix.lmiotappv4.ui.activity.device.other.CommonSensorActivity;
import com.alnonix.lmiotappv4.ui.activity.device.other.DoorDisplayActivity;
import com.alnonix.lmiotappv4.ui.activity.device.other.DryingRack2Activity;
import com.alnonix.lmiotappv4.ui.activity.device.other.DryingRackActivity;
import com.alnonix.lmiotappv4.ui.activity.device.other.HumanPresenceSensorActivity;
import com.alnonix.lmiotappv4.ui.activity.device.other.SouthChinaBrainControlBedActivity;
import com.alnonix.lmiotappv4.ui.activity.device.other.TowelRackActivity;
import com.alnonix.lmiotappv4.ui.activity.device.other.WaterPurifierActivity;
import com.alnonix.lmiotappv4.ui.activity.device.temp_controller.TempController0300WK00FF0014Activity;
import com.alnonix.lmiotappv4.ui.activity.device.temp_controller.TempController2Activity;
import com.alnonix.lmiotappv4.ui.activity.device.temp_controller.TempController3Activity;
import com.alnonix.lmiotappv4.ui.activity.device.temp_controller.TempController4Activity;
import com.alnonix.lmiotappv4.ui.activity.device.temp_controller.TempController5Activity;
import com.alnonix.lmiotappv4.ui.activity.device.temp_controller.TempController6Activity;
import com.alnonix.lmiotappv4.ui.activity.device.temp_controller.TempController7Activity;
import com.alnonix.lmiotappv4.ui.activity.device.temp_controller.TempControllerActivity;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.taltatro.camerasdk.ui.CameraPlayActivity;
import com.yanzhenjie.permission.AndPermission;

import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Declares only static methods and no fields, so nothing has to be set up before calling them.
 */
public class DeviceUtils {

    // 启动设备详情界面
    public static void startDeviceActivity(Context context, String homeId, String clientId, String deviceStatus) {
        // These two exact status strings are matched before any type lookup, so they open their
        // own screens whatever type DeviceTypeUtils would report for them.
        if ("0100VZ00E32210100".equals(deviceStatus)) {
            ViomiSwitchActivity.start(context, clientId, deviceStatus);
            return;
        }

        if ("0162HNNK".equals(deviceStatus)) {
            SouthChinaBrainControlBedActivity.start(context, clientId);
            return;
        }

        // Type and subtype both come from the full status string. The switch branches on type, and
        // most cases then refine by subtype. A Java switch on a null String throws
        // NullPointerException, so the type lookup has to return a value here.
        String type = DeviceTypeUtils.getInstant().getAppDeviceType(deviceStatus);
        String subtype = DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceStatus);
        switch (type) {
            case "switch":
            case "powerCtl":
            case "socket":
                // Light-capable devices get a colour screen chosen by colour type: "1" or "2"
                // opens the colour-temperature screen and "0" opens the colour screen. Any other
                // colour type opens nothing. Devices without light support open the normal switch
                // screen.
                if (DeviceTypeUtils.getInstant().supportLight(deviceStatus)) {// 灯
                    if (DeviceTypeUtils.getInstant().supportColor(deviceStatus)) {// 支持颜色
                        String colorType = DeviceTypeUtils.getInstant().getColorType(deviceStatus);
                        if (TextUtils.equals(colorType, "1") || TextUtils.equals(colorType, "2")) {
                            ColorTempSwitchActivity.start(context, clientId, deviceStatus);
                        } else if (TextUtils.equals(colorType, "0")) {
                            ColorSwitchActivity.start(context, clientId, deviceStatus);
                        }
                    } else {
                        LightSwitchActivity.startLightSwitch(context, clientId, deviceStatus);
                    }
                } else {
                    NormalSwitchActivity.start(context, clientId, deviceStatus);
                }
                break;
            case "curtain":// 窗帘
                CurtainSwitchActivity.startCurtainSwitch(context, clientId, deviceStatus);
                break;

            case "sceneSwitch":// 场景开关
                SceneSwitchActivity.start(context, clientId, deviceStatus);
                break;

            case "sensor":// 传感器
                // Only the humanPresence subtype has its own screen; every other sensor subtype,
                // null included, shares the common sensor screen.
                if (TextUtils.equals(subtype, "humanPresence")) {
                    HumanPresenceSensorActivity.start(context, clientId, deviceStatus);
                } else {
                    CommonSensorActivity.start(context, clientId, deviceStatus);
                }
                break;

            case "gateLock":// 门锁
                // Only the two Zigbee subtypes and the NB-IoT subtype open a screen. Any other
                // lock subtype reaches the break and nothing is shown, not even the unsupported
                // toast.
                if (TextUtils.equals(subtype, "gateLock_zigbee")
                        || TextUtils.equals(subtype, "gateLock_zigbee_jd")) {// Zigbee门锁
                    ZigbeeLockActivity.start(context, clientId);
                } else if (TextUtils.equals(subtype, "gateLock_nbiot")) {// NB门锁
                    NbLockActivity.start(context, clientId);
                }
                break;

            case "electricBox": // 电能管家
                // Main-branch and sub-branch subtypes share the branch screen; any other subtype,
                // null included, opens the whole-box screen.
                if (TextUtils.equals(subtype, "mainBranch")
                        || TextUtils.equals(subtype, "subbranch")) { // 分路 & 支路
                    ElectricBoxBranchActivity.start(context, clientId, deviceStatus);
                } else {
                    ElectricBoxActivity.start(context, clientId, deviceStatus);
                }
                break;
            case "485AC": // 485空调
                // Only subtype 485AC_1 uses the thermostat-style screen; all other 485 air
                // conditioners use the general air-controller screen.
                if (TextUtils.equals(subtype, "485AC_1")) {
                    TempController7Activity.start(context, clientId, deviceStatus);
                } else {
                    AirControllerActivity.start(context, clientId, deviceStatus);
                }
                break;
            case "bgMusic": // 背景音乐
                // Only "wise" and "sbk" are handled; any other music subtype opens nothing.
                if (TextUtils.equals(subtype, "wise")) {
                    BackgroundMusicListActivity.start(context, clientId, deviceStatus);
                } else if (TextUtils.equals(subtype, "sbk")) {
                    SBKMusicSceneActivity.start(context, clientId, deviceStatus);
                }
                break;
            case "infraredTransponder":
                // 红外转发器
                if (DeviceTypeUtils.getInstant().supportPower(deviceStatus)) {
                    InfraredForwarderAirActivity.start(context, clientId);
                } else {
                    InfraredForwarderActivity.start(context, clientId);
                }
                break;
            case "it_subdev":
                // 红外转发器子设备
                if (clientId.contains("default_device")) {
                    InfraredForwarderLearnActivity.launch(context, clientId, deviceStatus);
                } else {
                    InfraredForwarderCommonActivity.start(context, clientId, deviceStatus);
                }
                break;

            case "camera":// 摄像头
                // Only the vst_camera subtype is handled. The camera id is the client id with
                // hyphens removed and upper-cased, so "ab-12" becomes "AB12". That id is also the
                // preference key under which a saved password is looked up.
                if (TextUtils.equals(subtype, "vst_camera")) {
                    String password = "";
                    String cameraId = clientId.replace("-", "").toUpperCase();
                    String cameraPwd = PreferenceUtils.getString(cameraId, "");
                    // With no saved password the user is asked for one. The trimmed input goes
                    // straight to the player and is not written to preferences here, so the prompt
                    // appears again on the next visit.
                    if (TextUtils.isEmpty(cameraPwd)) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                        builder.title(R.string.device_camera_input_pwd_notice);
                        builder.input(null, null, false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                String password = input.toString().trim();
                                // The device row is read only when input arrives, and the player
                                // gets an empty name if the row is missing.
                                DeviceDetail device = AppDatabase.getDatabase().getDeviceDao().findDevice(homeId, clientId);
                                CameraPlayActivity.start(context, cameraId, password, device == null ? "" : device.getDeviceName());
                            }
                        });
                        builder.positiveText(R.string.ok);
                        builder.negativeText(R.string.cancel);
                        builder.build().show();
                    } else {
                        // With a saved password the player starts at once. If the device row is
                        // missing, the name argument is the local password variable, which still
                        // holds "" at this point.
                        DeviceDetail device = AppDatabase.getDatabase().getDeviceDao().findDevice(homeId, clientId);
                        CameraPlayActivity.start(context, cameraId, cameraPwd, device == null ? password : device.getDeviceName());
                    }
                }
                break;
            case "ammeter":// 智能电表
                ElectricMeterActivity.start(context, clientId);
                break;
            case "waterMeter":// 水表
                WaterMeterActivity.start(context, clientId);
                break;
            case "bathroom":// 浴室
                // Four bathroom subtypes have screens; any other subtype opens nothing.
                if (TextUtils.equals(subtype, "bathtub")) {
                    BathtubActivity.start(context, clientId);
                } else if (TextUtils.equals(subtype, "steamRoom")) {
                    SteamRoomActivity.start(context, clientId);
                } else if (TextUtils.equals(subtype, "steamRoom_1")) {
                    SteamRoom2Activity.start(context, clientId);
                } else if (TextUtils.equals(subtype, "lightRoom_0")) {
                    LightRoomActivity.start(context, clientId);
                }
                break;
            case "closestool":// 智能马桶
                CommodeActivity.start(context, clientId);
                break;
            case "clothesDryer":// 干衣机
                // clothesDryer_0 opens the first rack screen; every other subtype, null included,
                // opens the second.
                if (TextUtils.equals(subtype, "clothesDryer_0")) {
                    DryingRackActivity.start(context, clientId);
                } else {
                    DryingRack2Activity.start(context, clientId);
                }
                break;
            case "acoustoOpticAlarm":// 声光报警器
                AudibleAlarmActivity.start(context, clientId, deviceStatus);
                break;
            case "houseNumber":// 门牌
                DoorDisplayActivity.start(context, clientId, deviceStatus);
                break;
            case "thermostat":// 温控
                // Thermostat subtypes are grouped onto screens. Any subtype not listed below, such
                // as thermostat_12, opens the general thermostat screen. The group 14–16 screen
                // takes only the client id.
                if (TextUtils.equals(subtype, "thermostat_4") || TextUtils.equals(subtype, "thermostat_5")) {
                    TempController2Activity.start(context, clientId, deviceStatus);
                } else if (TextUtils.equals(subtype, "thermostat_6") || TextUtils.equals(subtype, "thermostat_10")) {
                    TempController3Activity.start(context, clientId, deviceStatus);
                } else if (TextUtils.equals(subtype, "thermostat_7")) {
                    TempController4Activity.start(context, clientId, deviceStatus);
                } else if (TextUtils.equals(subtype, "thermostat_9")) {
                    TempController5Activity.start(context, clientId, deviceStatus);
                } else if (TextUtils.equals(subtype, "thermostat_3")
                        || TextUtils.equals(subtype, "thermostat_8")
                        || TextUtils.equals(subtype, "thermostat_11")) {
                    TempController6Activity.start(context, clientId, deviceStatus);
                } else if (TextUtils.equals(subtype, "thermostat_14")
                        || TextUtils.equals(subtype, "thermostat_15")
                        || TextUtils.equals(subtype, "thermostat_16")) {
                    TempController0300WK00FF0014Activity.start(context, clientId);
                } else {
                    TempControllerActivity.start(context, clientId, deviceStatus);
                }
                break;
            case "inductionCard"://感应卡
                // Induction cards open the generic detail screen through its intent factory rather
                // than a start helper.
                context.startActivity(DeviceDetailActivity.createIntent(context, clientId));
                break;
            case "bathroomMaster":
                BathroomMasterActivity.start(context, clientId);
                break;
            case "towelRack":// 毛巾架
                TowelRackActivity.start(context, clientId);
                break;
            case "airCleaner":// 空气净化器
                AirCleanerActivity.start(context, clientId);
                break;
            case "waterPurifier":// 净水器
                WaterPurifierActivity.start(context, clientId);
                break;
            default:
                // Unknown types show a short toast whose text includes the full status string.
                String unSupport = context.getString(R.string.device_un_support, deviceStatus);
                Toast.makeText(context, unSupport, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Only NumberFormatException is caught, and the fallback is negative zero. It equals 0f under
     * == but prints as "-0.0".
     */
    public static float parseFloatOrDefault(String input) {
        try {
            return Float.parseFloat(input);
        } catch (NumberFormatException e) {
            return -0f;
        }
    }

    /**
     * Returns the leading run of digits when it starts with 1–9: "25%" gives 25. Otherwise the
     * whole string is parsed: "07" gives 7, "-3" gives -3, and "abc" throws, which gives 0. A
     * leading run too large for int also throws and gives 0. Null returns 0 before any parsing.
     */
    public static int parseLeadingInt(String input) {
        if (input == null) return 0;

        try {
            // The pattern is compiled again on every call; ^ anchors find() to the start of the
            // input.
            Pattern pattern = Pattern.compile("^[1-9]\\d*");
            Matcher m = pattern.matcher(input);
            if (m.find()) {
                String result = m.group(0);
                return result != null ? Integer.parseInt(result) : 0;
            } else {
                return Integer.parseInt(input);
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Maps mode codes 3, 4, 7 and 8 to English names. Any other code, such as "1", is returned
     * unchanged.
     */
    public static String getAcModeName(String mode) {
        String value;
        switch (mode) {
            case "3":
                value = "cool";
                break;
            case "4":
                value = "heat";
                break;
            case "7":
                value = "fan";
                break;
            case "8":
                value = "dry";
                break;
            default:
                value = mode;
                break;
        }
        return value;
    }

    /**
     * Maps fan codes 1–3 to low, mid and high. Any other code is returned unchanged, so "0" stays
     * "0".
     */
    public static String getFanLevelName(String level) {
        String value;
        switch (level) {
            case "1":
                value = "low";
                break;
            case "2":
                value = "mid";
                break;
            case "3":
                value = "high";
                break;
            default:
                value = level;
                break;
        }
        return value;
    }

    public static String formatWithDecimals(float value, int decimalPlaces) {
        // Builds the pattern "0." with one zero per place: 2 gives "0.00", so 3.14159 prints as
        // "3.14". With zero places no fraction digits are kept.
        StringBuilder pattern = new StringBuilder("0.");
        for (int i = 0; i < decimalPlaces; i++) {
            pattern.append("0");
        }
        // DecimalFormat uses the default locale's symbols, so the decimal separator can be a
        // comma.
        DecimalFormat decimalFormat = new DecimalFormat(pattern.toString());
        return decimalFormat.format(value);
    }

    public static String getRssiDescription(@NonNull Context context, int rssi) {
        // Zero is tested first because it would otherwise fall in the excellent band. The bands
        // are: -50 and up is excellent, -51 to -68 good, -69 to -76 medium, and lower is poor. For
        // example, -70 is medium. Every string resource receives rssi as its format argument.
        if (rssi == 0) {
            return context.getString(R.string.device_common_rssi_unknown, rssi);
        } else if (rssi >= -50) {
            return context.getString(R.string.device_common_rssi_excellent, rssi);
        } else if (rssi >= -68) {
            return context.getString(R.string.device_common_rssi_good, rssi);
        } else if (rssi >= -76) {
            return context.getString(R.string.device_common_rssi_medium, rssi);
        } else {
            return context.getString(R.string.device_common_rssi_poor, rssi);
        }
    }

    public static String[] parseLockRecord(@NonNull Context context, @NonNull String record, @NonNull String role) {
        // The result has four slots: user code, lock-way code, third field and display text. A
        // record with no "#" is treated as a lock-way key and fills only the display text. Three
        // fields are parsed here and four are delegated. Any other field count returns four nulls.
        // String.split drops trailing empty fields, so "0001#02#" has two fields and gives nulls.
        String[] infos = new String[4];
        if (record.contains("#")) {
            String[] array = record.split("#");
            if (array.length == 3) {
                String userCode = array[0];
                // A four-character user code is read as hex, so "000A" becomes "10". A parse
                // failure is logged and the raw code is kept. Codes of any other length are kept
                // as they are.
                if (userCode != null && userCode.length() == 4) {
                    try {
                        int num = Integer.parseInt(userCode, 16);
                        userCode = String.valueOf(num);
                    } catch (NumberFormatException e) {
                        Logger.e(e, "parse user code");
                    }
                }
                String lockWay = array[1];
                // A null or empty way is passed as "", so LockWay.get never receives null from
                // this call.
                String wayName = context.getString(LockWay.get(TextUtils.isEmpty(lockWay) ? "" : lockWay).textResId);

                String result;
                // For way "00", a non-admin role sees only the way name. An admin, or any other
                // way, also gets the user line.
                if (TextUtils.equals(lockWay, "00") && !TextUtils.equals(role, "admin")) {
                    result = wayName;
                } else {
                    result = wayName + "\n" + context.getString(R.string.device_lock_lock_user, TextUtils.isEmpty(userCode) ? "" : userCode);
                }

                infos[0] = TextUtils.isEmpty(userCode) ? "" : userCode;
                infos[1] = TextUtils.isEmpty(lockWay) ? "" : lockWay;
                infos[2] = array[2];
                infos[3] = result;
            } else if (array.length == 4) {// 四段格式的开关锁记录
                // The four-field result replaces the array built above as a whole.
                infos = parseLockLogRecord(context, array, role);
            }
        } else {
            String wayName = context.getString(LockWay.get(record).textResId);
            infos[0] = "";
            infos[1] = "";
            infos[2] = "";
            infos[3] = wayName;
        }
        return infos;
    }

    /**
     * Expects fields user#code#action#outcome. Slot 0 keeps the raw user field, slot 1 the code,
     * and slot 2 is empty. Slot 3 is Chinese text: "unlock" gives the unlock label and any other
     * action the lock label. "success" gives the success label and anything else the failure
     * label.
     */
    private static String[] parseLockLogRecord(@NonNull Context context, @NonNull String[] array, @NonNull String role) {
        String[] results = new String[4];
        results[0] = array[0];
        String userCode;
        try {
            // The user field of any length is read as hex for display, so "00FF" shows as "255".
            // Text that is not hex is shown raw.
            int num = Integer.parseInt(array[0], 16);
            userCode = String.valueOf(num);
        } catch (NumberFormatException ignored) {
            userCode = array[0];
        }
        results[1] = array[1];
        results[2] = "";
        String lockWay = "unlock".equals(array[2]) ? "开锁" : "关锁";
        String his = "success".equals(array[3]) ? "成功" : "失败";
        results[3] = lockWay + his;
        // The user line is hidden only when the code is "0000" and the role is not admin.
        if (!TextUtils.equals(results[1], "0000") || TextUtils.equals(role, "admin")) {
            results[3] = results[3] + "\n" + context.getString(R.string.device_lock_lock_user, userCode);
        }
        return results;
    }

    public static String getLockWayNbText(@NonNull Context context, String key) {
        // Uses the NB-IoT text resource of the lock way rather than the general one used above.
        return context.getString(LockWay.get(key).nbTextResId);
    }

    /**
     * power is divided by 1000, activePower by 100, and voltage and current by 10, each printed
     * with two decimals. For example, power 12340 gives "12.34" and voltage 2205 gives "220.50".
     * gridPower and spareElect are printed as plain integers. Slot 3 comes from activePower, not
     * gridPower.
     */
    public static String[] formatMeterReadings(long power, long gridPower, long spareElect, long activePower, long voltage, long current) {
        String[] results = new String[6];
        DecimalFormat df = new DecimalFormat("0.00");
        String totalPowerStr = df.format(power / 1000f);
        String gridPowerStr = df.format(activePower / 100f);
        String voltageStr = df.format(voltage / 10f);
        String currentStr = df.format(current / 10f);

        results[0] = totalPowerStr;
        results[1] = String.valueOf(gridPower);
        results[2] = String.valueOf(spareElect);
        results[3] = gridPowerStr;
        results[4] = voltageStr;
        results[5] = currentStr;
        return results;
    }

    // 场景开关未绑定任何场景时，弹出前往绑定的提示
    public static void confirmSceneSwitchUnbind(final BaseActivity activity, final String homeId, final String clientId) {
        // Returns early when the activity is not resumed, so no dialog is built for a screen in
        // the background. A missing device row also ends the check.
        if (!activity.isResumed()) return;
        DeviceDetail detail = AppDatabase.getDatabase().getDeviceDao().findDevice(homeId, clientId);
        if (detail == null) return;
        // The status key is the device type followed by the zone id. The type lookups expect
        // this combined form, so the same key is passed on to startDeviceActivity.
        final String deviceStatus = detail.getDeviceType() + detail.getZoneId();
        final String subtype = DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceStatus);
        // Only these three scene-switch subtypes are checked; any other device never gets the
        // prompt.
        if (TextUtils.equals(subtype, "nSwitch") || TextUtils.equals(subtype, "csSwitch") || TextUtils.equals(subtype, "icSwitch")) {
            String content = detail.getContent();
            // Empty content, or JSON that Gson turns into null, ends the check without a prompt.
            if (TextUtils.isEmpty(content)) return;
            DeviceStateRecv recv = GsonUtil.newGson().fromJson(content, DeviceStateRecv.class);
            if (recv == null) return;
            boolean isBind = false;
            int count = DeviceTypeUtils.getInstant().supportSwitchCount(deviceStatus);
            // The cases fall through on purpose. Starting at channel count-1, each bind field is
            // checked downward, stopping at the first one that is set. A count of 3 checks bind2,
            // bind1 and bind0. A count outside 1–8 matches no case, leaves isBind false and so
            // shows the prompt.
            switch (count) {
                case 8:
                    isBind = !TextUtils.isEmpty(recv.getSwitchBind7());
                    if (isBind) break;
                case 7:
                    isBind = !TextUtils.isEmpty(recv.getSwitchBind6());
                    if (isBind) break;
                case 6:
                    isBind = !TextUtils.isEmpty(recv.getSwitchBind5());
                    if (isBind) break;
                case 5:
                    isBind = !TextUtils.isEmpty(recv.getSwitchBind4());
                    if (isBind) break;
                case 4:
                    isBind = !TextUtils.isEmpty(recv.getSwitchBind3());
                    if (isBind) break;
                case 3:
                    isBind = !TextUtils.isEmpty(recv.getSwitchBind2());
                    if (isBind) break;
                case 2:
                    isBind = !TextUtils.isEmpty(recv.getSwitchBind1());
                    if (isBind) break;
                case 1:
                    isBind = !TextUtils.isEmpty(recv.getSwitchBind0());
                    break;
            }
            if (isBind) return;
            // Any earlier confirm dialog is dismissed first. setConfirmDialog stores the new one
            // so a later call can dismiss it in turn.
            activity.dismissConfirmDialog();
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.title(R.string.notice);
            builder.content(activity.getString(R.string.device_scene_switch_unbind_scene, detail.getDeviceName()));
            builder.negativeText(R.string.cancel);
            builder.positiveText(R.string.device_scene_switch_unbind_scene_go);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // Going ahead opens the switch's own screen with the same type-plus-zone key,
                    // where scenes can be bound.
                    startDeviceActivity(activity, homeId, clientId, deviceStatus);
                }
            });
            activity.setConfirmDialog(builder.show());
        }
    }

    /**
     * 存在报警类传感器且未授予悬浮窗权限时，提示申请悬浮窗权限
     */
    public static void requestOverlayPermissionForSmoke(final RxFragment fragment, ViewGroup contentView, String homeId) {
        // Settings.canDrawOverlays exists only from Android M (API 23), so older versions return
        // before the check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        boolean isO = false;
        // The device list for this home stops at the first alarm subtype: sos, CO, combustibleGas
        // or smoke. A null list ends the check.
        List<DeviceDetail> devices = AppDatabase.getDatabase().getDeviceDao().getDevicesByHost(homeId);
        if (devices == null) return;
        for (DeviceDetail device : devices) {
            String deviceKey = device.getDeviceType() + device.getZoneId();
            String type = DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceKey);
            if (TextUtils.equals(type, "sos")
                    || TextUtils.equals(type, "CO")
                    || TextUtils.equals(type, "combustibleGas")
                    || TextUtils.equals(type, "smoke")) {
                isO = true;
                break;
            }
        }

        // The overlay permission is checked against the application context. Nothing records a
        // dismissed snackbar, so it appears on every call while an alarm device exists and
        // permission is missing.
        boolean isC = Settings.canDrawOverlays(MyApp.getInstance().getApplicationContext());
        if (isO && !isC) {
            // The indefinite snackbar stays until dismissed. Its action starts AndPermission's
            // overlay request from the given fragment.
            Snackbar snackbar = Snackbar.make(contentView, R.string.request_permission_op, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.setting, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AndPermission.with(fragment).overlay().start();
                }
            });
            snackbar.show();
        }
    }

    /**
     * 按设备的功率类型转换功率值
     */
    public static String convertElectricityValue(String value, String deviceStatus) {
        // Reduces a raw power value to a level string "0"–"3", or "-1" when the value cannot be
        // mapped. The value format comes from the device's electricity type. Type 0x02 and unknown
        // types return the value unchanged.
        switch (DeviceTypeUtils.getInstant().supportElectricityType(deviceStatus)) {
            case 0x02:// 0~100
                return value;
            case 0x01:// 0~255
                try {
                    // Type 0x01 reads the value as hex 0–255 and divides by 2.55 for a truncated
                    // percent. "80" is 128, which gives 50.19, then 50, then "2". "FF" is 255,
                    // which gives 100, then "0". Parsing the Integer's text again returns the same
                    // number.
                    int current = Integer.parseInt(Integer.valueOf(value, 16).toString());
                    double result = current / 2.55;
                    return mapPercentToLevel((int) result);
                } catch (NumberFormatException e) {
                    return "-1";
                }
            case 0x03:
                // Type 0x03 maps "01" to "04" onto "0" to "3"; anything else gives "-1".
                switch (value) {
                    case "01":
                        return "0";
                    case "02":
                        return "1";
                    case "03":
                        return "2";
                    case "04":
                        return "3";
                }
                return "-1";
            case 0x04:
                try {
                    // Type 0x04 subtracts 75 from a decimal value and multiplies by 4. 90 gives
                    // 60, which maps to "1", and 100 gives 100, which maps to "0". Values below 75
                    // go negative and give "-1".
                    int current = Integer.parseInt(value);
                    return mapPercentToLevel((current - 75) * 4);
                } catch (NumberFormatException e) {
                    return "-1";
                }

            case 0x05:
                try {
                    // Type 0x05 treats the decimal value as a percent already.
                    int current = Integer.parseInt(value);
                    return mapPercentToLevel(current);
                } catch (NumberFormatException e) {
                    return "-1";
                }
            default:
                return value;
        }
    }

    /**
     * A higher percent gives a lower level: 0–20 gives "3", 21–50 "2", 51–80 "1", and above 80
     * "0". Upper bounds are inclusive, so 20 gives "3" and 50 gives "2". Negative input gives
     * "-1".
     */
    private static String mapPercentToLevel(int percent) {
        if (percent >= 0 && percent <= 20) {
            return "3";
        } else if (percent > 20 && percent <= 50) {
            return "2";
        } else if (percent > 50 && percent <= 80) {
            return "1";
        } else if (percent > 80) {
            return "0";
        } else {
            return "-1";
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty text and out-of-range numbers,
     * so all of these return defaultValue. "3000000000" is one example.
     */
    public static int parseIntOrDefault(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Upper bounds 35, 75, 115, 150 and 250 are inclusive. The labels run from excellent through
     * good, light, moderate and heavy pollution to severe, so 76 is light pollution. Negative
     * numbers count as excellent.
     */
    public static String getAirQualityLevel(String value) {
        try {
            int valueInt = Integer.parseInt(value);
            if (valueInt <= 35) {
                return "优";
            } else if (valueInt <= 75) {
                return "良";
            } else if (valueInt <= 115) {
                return "轻度污染";
            } else if (valueInt <= 150) {
                return "中度污染";
            } else if (valueInt <= 250) {
                return "重度污染";
            } else {
                return "严重污染";
            }
        } catch (NumberFormatException e) {
            // Null or non-numeric input gets the same label as a reading of 35 or less.
            return "优";
        }
    }
}
