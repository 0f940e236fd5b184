/*
 * Holds one device state message, with one field per JSON key; Gson fills each field from its
 * @SerializedName key, or from the field's own name where no annotation is given. Every value is
 * kept as a String except rssi, which is an int, and abbBind, which is a nested ABB.ABBBind
 * object. Numbers, times and flags therefore reach callers as raw text to be parsed where they are
 * used. The static convert builds the same shape from a DeviceState.State by copying fields one by
 * one through getters and setters, so code can read a state from either source through one set of
 * getters. Apart from convert, each method reads or writes only its own field, and no call order
 * is required.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.mc.ABB;

/**
 * 接收设备状态
 */
public class DeviceStateRecv extends DataRecv {
    /**
     * Kept as the raw text under "date_code"; nothing in this class parses or checks it.
     */
    @SerializedName("date_code")
    private String dateCode;

    /**
     * Has no annotation, so under Gson's default naming it is read from the key "id" exactly as
     * spelled; convert copies it from the state's getId.
     */
    private String id;// 设备Id

    /**
     * Key "onoff" goes here and the similar key "onoffline" goes to online below; these are two
     * separate fields, and nothing here derives one from the other.
     */
    @SerializedName("onoff")
    private String onOrOff;// 设备开关

    @SerializedName("status")
    private String status;// 状态

    @SerializedName("onoffline")
    private String online;// 是否在线

    /**
     * The only primitive field. If "rssi" is absent, or arrives as JSON null, it stays 0, so a
     * reading of 0 cannot be told apart from no reading; the String fields stay null instead.
     */
    @SerializedName("rssi")
    private int rssi;// RSSI信号强度

    /**
     * Key "elect_quantity"; like every other String field, it is stored without any unit or range
     * check.
     */
    @SerializedName("elect_quantity")
    private String electricQuantity;// 剩余电量

    /**
     * Reads "rms_voltage"; the plain key "voltage" fills the separate voltage field further down,
     * and the two are never merged.
     */
    @SerializedName("rms_voltage")
    private String rmsVoltage;// 实时电压

    /**
     * Reads "active_power", while the plain "power" key fills power; a message may carry either or
     * both.
     */
    @SerializedName("active_power")
    private String realTimePower;// 实时功率

    /**
     * From "percent" through "disinfection_time", each key maps one-to-one onto a field of the
     * same meaning, and convert copies them in declaration order, except curtainDire.
     */
    @SerializedName("percent")
    private String percent;

    @SerializedName("heating")
    private String heating;

    @SerializedName("wind")
    private String wind;

    @SerializedName("lighting")
    private String lighting;

    @SerializedName("disinfection")
    private String disinfection;

    @SerializedName("motor")
    private String motor;

    /**
     * Key "motor_pos"; this is separate from motor, which holds the "motor" key.
     */
    @SerializedName("motor_pos")
    private String motorPos;

    @SerializedName("heating_time")
    private String heatingTime;

    @SerializedName("wind_time")
    private String windTime;

    /**
     * Declared among the motor fields, but convert sets it after the filter fields; the order has
     * no effect because each setter writes only its own field.
     */
    @SerializedName("curtain_dire")
    private String curtainDire;

    @SerializedName("disinfection_time")
    private String disinfectionTime;

    /**
     * "wind_speed" and "wind_speed_seq" are two independent strings; nothing here checks that the
     * speed is one of the values in the sequence.
     */
    @SerializedName("wind_speed")
    private String windSpeed;// 风速

    @SerializedName("wind_speed_seq")
    private String windSpeedSeq;// 风速序列

    @SerializedName("indoor_temp")
    private String indoorTemp;// 机内温度

    /**
     * The JSON key "temp" is read into this field, not into the field named temp, which takes
     * "sensor_temp"; anyone renaming either field must keep the annotations as they are, or the
     * values will swap.
     */
    @SerializedName("temp")
    private String settingTemp;// 设置温度

    /**
     * Reads the key "model"; it is distinct from modeOptional ("mode_optional") and modelTimer
     * ("model_timer"), which arrive under their own keys.
     */
    @SerializedName("model")
    private String model;// 模式

    /**
     * Key "lumin"; the similarly spelled lumen reads "sensor_lumen", and the two are not related
     * in code.
     */
    @SerializedName("lumin")
    private String lumin;// 亮度

    @SerializedName("color_temp")
    private String colorTemp;// 色温

    /**
     * Minimum and maximum arrive as separate strings; nothing here checks that the minimum is
     * below the maximum or that colorTemp lies between them.
     */
    @SerializedName("color_temp_min")
    private String colorTempMin;// 色温范围

    @SerializedName("color_temp_max")
    private String colorTempMax;

    /**
     * The key "trans_time" is stored under a different field name, so search for the key, not the
     * field, when matching messages.
     */
    @SerializedName("trans_time")
    private String changeDuration;// 变化时长

    @SerializedName("cool_temp")
    private String coolTemp;// 制冷温度

    /**
     * The cooling range is declared maximum first, then minimum, unlike the colour temperature
     * range; Gson matches by key, so declaration order does not matter.
     */
    @SerializedName("cool_temp_max")
    private String coolTempMax;// 制冷温度范围

    @SerializedName("cool_temp_min")
    private String coolTempMin;

    /**
     * The heating target and its range follow the same pattern as cooling: three independent
     * strings with no cross-check.
     */
    @SerializedName("heat_temp")
    private String heatTemp;// 制热温度

    @SerializedName("heat_temp_max")
    private String heatTempMax;// 制热温度范围

    @SerializedName("heat_temp_min")
    private String heatTempMin;

    @SerializedName("shower")
    private String shower;

    @SerializedName("night_light")
    private String nightLight;

    /**
     * The low and high levels are separate keys and separate fields; a message may set both, and
     * nothing here enforces that only one is on.
     */
    @SerializedName("low_warm")
    private String lowWarm;// 低档暖屁

    @SerializedName("high_warm")
    private String highWarm;// 高档暖屁

    @SerializedName("air_change")
    private String airChange;// 换气量

    @SerializedName("model_timer")
    private String modelTimer;// 保温时间

    @SerializedName("infrared")
    private String infrared;// 远红外

    @SerializedName("infrared_temp")
    private String infraredTemp;

    /**
     * Key "real_time_temp"; this is apart from indoorTemp, envTemp, steamTemp and the sensor
     * temperature, each of which has its own key.
     */
    @SerializedName("real_time_temp")
    private String realtimeTemp;

    /**
     * The temperatures above are plain strings, and the unit, when sent, comes only in this field;
     * nothing here converts between units.
     */
    @SerializedName("temp_unit")
    private String tempUnit;

    @SerializedName("anion")
    private String anion;

    /**
     * The field name starts with a capital letter, but Gson matches it by "exhaust_fan", so the
     * field's spelling does not affect parsing.
     */
    @SerializedName("exhaust_fan")
    private String ExhaustFan;


    @SerializedName("color_lamp")
    private String colorLamp;

    /**
     * The key "color_lamp_color" is stored under the field name colorLampValue.
     */
    @SerializedName("color_lamp_color")
    private String colorLampValue;

    /**
     * Key "work_timing"; the field name workTime differs from the key.
     */
    @SerializedName("work_timing")
    private String workTime;

    /**
     * Key "current"; kept as text alongside rmsVoltage, realTimePower and the unannotated voltage
     * and power.
     */
    @SerializedName("current")
    private String current;

    @SerializedName("steam")
    private String steam;

    @SerializedName("steam_temp")
    private String steamTemp;

    @SerializedName("ozone")
    private String ozone;

    @SerializedName("env_temp")
    private String envTemp;

    @SerializedName("spray")
    private String spray;

    @SerializedName("water_level")
    private String waterLevel;

    /**
     * Key "child_lock"; like the other switch-like values, it is kept as the raw string sent, not
     * as a boolean.
     */
    @SerializedName("child_lock")
    private String childLock;

    /**
     * Reads "sensor_pm_25"; the separate pm25_1 reads "pm_25". A message may fill either or both,
     * and convert copies both.
     */
    @SerializedName("sensor_pm_25")
    private String pm25;
    //运行时间
    @SerializedName("run_time")
    private String runTime;
    //倒计时
    @SerializedName("count_down")
    private String countDownTime;

    /*净水器*/
    private String inTDS;

    /**
     * inTDS, outTDS and totalML have no annotation, so under Gson's default naming their keys are
     * the field names with the same case; a differently spelled key would not be matched.
     */
    private String outTDS;

    private String totalML;

    /**
     * Key "filter_pct"; the second filter uses "filter2_pct" and "filter2_time", each in its own
     * field.
     */
    @SerializedName("filter_pct")
    private String filterPCT;

    @SerializedName("filter2_pct")
    private String filter2PCT;

    @SerializedName("filter_time")
    private String filterTime;

    @SerializedName("filter2_time")
    private String filter2Time;

    /*空气净化*/
    @SerializedName("pm_25")
    private String pm25_1;

    /**
     * The "sensor_" keys fill short field names here: "sensor_voc" goes to voc, "sensor_humi" to
     * hum, "sensor_temp" to temp and "sensor_lumen" to lumen.
     */
    @SerializedName("sensor_voc")
    private String voc;

    /**
     * Reads "sensor_humi"; humidityLevel further down reads "humid", and the two are kept apart.
     */
    @SerializedName("sensor_humi")
    private String hum;

    /**
     * Reads "sensor_temp"; the bare "temp" key goes to settingTemp, not here.
     */
    @SerializedName("sensor_temp")
    private String temp;

    @SerializedName("sensor_lumen")
    private String lumen;

    /**
     * energy, voltage, power, hue, saturate and duration have no annotation, so each is read from
     * a key equal to its field name.
     */
    private String energy;

    private String voltage;

    private String power;

    private String hue;

    private String saturate;

    private String duration;

    /**
     * Keys "duty_cycle", "siren_level" and "warn_mode" are stored as given; no value set or range
     * is enforced here.
     */
    @SerializedName("duty_cycle")
    private String dutyCycle;

    @SerializedName("siren_level")
    private String sirenLevel;

    @SerializedName("warn_mode")
    private String warnMode;

    @SerializedName("air_mode_type")
    private String airModeType;

    @SerializedName("cool_heat_type")
    private String coolHeatType;

    @SerializedName("sensitivity")
    private String sensitivity;

    /**
     * Keys "change_val" and "delay_time" are kept as text, so any numeric use needs parsing by the
     * caller.
     */
    @SerializedName("change_val")
    private String changeVal;

    @SerializedName("delay_time")
    private String delayTime;

    /**
     * Two separate positions, under "wind_position" and "wind_position2"; they are not an array.
     */
    @SerializedName("wind_position")
    private String windPosition;

    @SerializedName("wind_position2")
    private String windPosition2;

    @SerializedName("humid")
    private String humidityLevel;

    /**
     * Reads "errcode" as a string; nothing here interprets it or raises an error when it is set.
     */
    @SerializedName("errcode")
    private String errorCode;

    @SerializedName("mode_optional")
    private String modeOptional;

    /**
     * Unannotated, so it is read from the key "comfortable".
     */
    private String comfortable;

    /**
     * Each four-character key is mapped to a field named with a leading underscore, because a Java
     * identifier cannot begin with a digit. The run has no fields for "001A" to "001F" or for
     * "0022" and "0023", so Gson skips those keys if they arrive.
     */
    @SerializedName("0000")
    private String _0000;
    @SerializedName("0001")
    private String _0001;
    @SerializedName("0002")
    private String _0002;
    @SerializedName("0003")
    private String _0003;
    @SerializedName("0004")
    private String _0004;
    @SerializedName("0005")
    private String _0005;
    @SerializedName("0006")
    private String _0006;
    @SerializedName("0007")
    private String _0007;
    @SerializedName("0008")
    private String _0008;
    @SerializedName("0009")
    private String _0009;
    @SerializedName("000A")
    private String _000A;
    @SerializedName("000B")
    private String _000B;
    @SerializedName("000C")
    private String _000C;
    @SerializedName("000D")
    private String _000D;
    @SerializedName("000E")
    private String _000E;
    @SerializedName("000F")
    private String _000F;
    @SerializedName("0010")
    private String _0010;
    @SerializedName("0011")
    private String _0011;
    @SerializedName("0012")
    private String _0012;
    @SerializedName("0013")
    private String _0013;
    @SerializedName("0014")
    private String _0014;
    @SerializedName("0015")
    private String _0015;
    @SerializedName("0016")
    private String _0016;
    @SerializedName("0017")
    private String _0017;
    @SerializedName("0018")
    private String _0018;
    @SerializedName("0019")
    private String _0019;
    /**
     * Follows _0019 directly; there is no field between "0019" and "0020".
     */
    @SerializedName("0020")
    private String _0020;
    @SerializedName("0021")
    private String _0021;
    /**
     * Comes after _0021 with no field for "0022" or "0023"; adding one needs a field, a getter, a
     * setter and a line in convert.
     */
    @SerializedName("0024")
    private String _0024;
    @SerializedName("0025")
    private String _0025;
    @SerializedName("0026")
    private String _0026;
    @SerializedName("0027")
    private String _0027;
    @SerializedName("0028")
    private String _0028;
    @SerializedName("0029")
    private String _0029;
    @SerializedName("002A")
    private String _002A;
    @SerializedName("002B")
    private String _002B;
    @SerializedName("002C")
    private String _002C;
    @SerializedName("002D")
    private String _002D;
    @SerializedName("002E")
    private String _002E;
    @SerializedName("002F")
    private String _002F;

    /**
     * Eight binding keys, "switch_bind_0" to "switch_bind_7", each in its own field rather than a
     * list; a ninth would need the same four additions as any other field.
     */
    @SerializedName("switch_bind_0")
    private String switchBind0;

    @SerializedName("switch_bind_1")
    private String switchBind1;

    @SerializedName("switch_bind_2")
    private String switchBind2;
    @SerializedName("switch_bind_3")
    private String switchBind3;
    @SerializedName("switch_bind_4")
    private String switchBind4;
    @SerializedName("switch_bind_5")
    private String switchBind5;
    @SerializedName("switch_bind_6")
    private String switchBind6;
    @SerializedName("switch_bind_7")
    private String switchBind7;

    /**
     * "power_memory", "indicator_switch", "indicator_reverse" and "is_onoff_mode" are flags kept
     * as the raw strings received.
     */
    @SerializedName("power_memory")
    private String powerMemory;

    @SerializedName("indicator_switch")
    private String indicatorSwitch;

    @SerializedName("indicator_reverse")
    private String indicatorReverse;

    @SerializedName("is_onoff_mode")
    private String isOnOffMode;

    /**
     * The key is matched with its exact capitals, "AlarmMask", unlike the snake_case keys
     * elsewhere in this class.
     */
    @SerializedName("AlarmMask")
    private String alarmMask;

    /**
     * The only nested object. Gson builds an ABB.ABBBind from the JSON object under "abb_bind",
     * and the field stays null when that key is absent.
     */
    @SerializedName("abb_bind")
    private ABB.ABBBind abbBind;

    /**
     * Builds a new instance from a DeviceState.State by passing each getter's result straight to
     * the matching setter, one line per field; no value is parsed, checked or defaulted. volume,
     * loopMode, electricLeakage and the three sensor report fields are not copied, so they stay
     * null on the result. A new field must be copied here too, or converted states will lack it.
     */
    public static DeviceStateRecv convert(DeviceState.State state) {
        // A new object is made on each call, so later setter calls on the result never write back
        // to the state.
        DeviceStateRecv recv = new DeviceStateRecv();
        // setOpCmd is inherited from DataRecv; it is the only inherited value this method sets.
        recv.setOpCmd(state.getOpCmd());
        recv.setDateCode(state.getDateCode());
        recv.setId(state.getId());
        recv.setOnOrOff(state.getOnoff());
        recv.setStatus(state.getStatus());
        recv.setOnline(state.getOnline());
        // The one primitive copy; the state's value is stored as an int.
        recv.setRssi(state.getRssi());

        recv.setElectricQuantity(state.getElectricQuantity());
        recv.setRmsVoltage(state.getRmsVoltage());
        recv.setRealTimePower(state.getRealTimePower());

        recv.setPercent(state.getPercent());
        recv.setHeating(state.getHeating());
        recv.setWind(state.getWind());
        recv.setLighting(state.getLighting());
        recv.setDisinfection(state.getDisinfection());
        recv.setMotor(state.getMotor());
        recv.setMotorPos(state.getMotorPos());
        recv.setHeatingTime(state.getHeatingTime());
        recv.setWindTime(state.getWindTime());
        recv.setDisinfectionTime(state.getDisinfectionTime());
        recv.setWindSpeed(state.getWindSpeed());//风速
        recv.setWindSpeedSeq(state.getWindSpeedSeq());//风速序列
        recv.setIndoorTemp(state.getIndoorTemp());//机内温度
        recv.setSettingTemp(state.getSettingTemp());// 设置温度
        recv.setModel(state.getModel());// 模式
        recv.setLumin(state.getLumin());// 亮度
        recv.setColorTemp(state.getColorTemp());// 色温
        recv.setColorTempMin(state.getColorTempMin());// 色温范围
        recv.setColorTempMax(state.getColorTempMax());
        recv.setChangeDuration(state.getChangeDuration());// 变化时长
        recv.setCoolTemp(state.getCoolTemp());// 制冷温度
        recv.setCoolTempMax(state.getCoolTempMax());// 制冷温度
        recv.setCoolTempMin(state.getCoolTempMin());
        recv.setHeatTemp(state.getHeatTemp());// 制热温度
        recv.setHeatTempMax(state.getHeatTempMax());// 制热温度
        recv.setHeatTempMin(state.getHeatTempMin());
        recv.setShower(state.getShower());
        recv.setNightLight(state.getNightLight());
        recv.setLowWarm(state.getLowWarm());// 低档暖屁
        recv.setHighWarm(state.getHighWarm());// 高档暖屁
        recv.setAirChange(state.getAirChange());// 换气量
        recv.setModelTimer(state.getModelTimer());// 保温时间
        recv.setInfrared(state.getInfrared());// 远红外
        recv.setInfraredTemp(state.getInfraredTemp());
        recv.setRealtimeTemp(state.getRealtimeTemp());
        recv.setTempUnit(state.getTempUnit());
        recv.setAnion(state.getAnion());
        recv.setExhaustFan(state.getExhaustFan());
        recv.setColorLamp(state.getColorLamp());
        recv.setColorLampValue(state.getColorLampValue());
        recv.setWorkTime(state.getWorkTime());
        recv.setCurrent(state.getCurrent());

        recv.setSteam(state.getSteam());
        recv.setSteamTemp(state.getSteamTemp());
        recv.setOzone(state.getOzone());
        recv.setEnvTemp(state.getEnvTemp());
        recv.setSpray(state.getSpray());
        recv.setWaterLevel(state.getWaterLevel());
        recv.setChildLock(state.getChildLock());

        // Both PM2.5 fields are copied, pm25 here and pm25_1 further down, so a state that carries
        // only one leaves the other null.
        recv.setPm25(state.getPm25());
        recv.setRunTime(state.getRunTime());
        recv.setCountDownTime(state.getCountDownTime());
        //净水器
        recv.setInTDS(state.getInTDS());
        recv.setOutTDS(state.getOutTDS());
        recv.setTotalML(state.getTotalML());
        recv.setFilterPCT(state.getFilterPCT());
        recv.setFilter2PCT(state.getFilter2PCT());
        recv.setFilterTime(state.getFilterTime());
        recv.setFilter2Time(state.getFilter2Time());
        // Set after the filter fields rather than beside motor and motorPos; since each setter
        // touches only its own field, the position has no effect.
        recv.setCurtainDire(state.getCurtainDire());
        //空气净化
        recv.setPm25_1(state.getPm25_1());
        recv.setVoc(state.getVoc());
        recv.setHum(state.getHum());
        recv.setTemp(state.getTemp());
        recv.setLumen(state.getLumen());

        recv.setEnergy(state.getEnergy());
        recv.setVoltage(state.getVoltage());
        recv.setPower(state.getPower());
        recv.setHue(state.getHue());
        recv.setSaturate(state.getSaturate());
        recv.setDuration(state.getDuration());
        recv.setDutyCycle(state.getDutyCycle());
        recv.setSirenLevel(state.getSirenLevel());
        recv.setWarnMode(state.getWarnMode());
        recv.setAirModeType(state.getAirModeType());
        recv.setCoolHeatType(state.getCoolHeatType());
        recv.setSensitivity(state.getSensitivity());
        recv.setChangeVal(state.getChangeVal());
        recv.setDelayTime(state.getDelayTime());

        recv.setWindPosition(state.getWindPosition());
        recv.setWindPosition2(state.getWindPosition2());
        recv.setHumidityLevel(state.getHumidityLevel());
        recv.setErrorCode(state.getErrorCode());

        recv.setModeOptional(state.getModeOptional());
        recv.setComfortable(state.getComfortable());

        // One line per numbered key, in the same order as the fields and with the same gaps after
        // "0019" and "0021".
        recv.set_0000(state.get_0000());
        recv.set_0001(state.get_0001());
        recv.set_0002(state.get_0002());
        recv.set_0003(state.get_0003());
        recv.set_0004(state.get_0004());
        recv.set_0005(state.get_0005());
        recv.set_0006(state.get_0006());
        recv.set_0007(state.get_0007());
        recv.set_0008(state.get_0008());
        recv.set_0009(state.get_0009());
        recv.set_000A(state.get_000A());
        recv.set_000B(state.get_000B());
        recv.set_000C(state.get_000C());
        recv.set_000D(state.get_000D());
        recv.set_000E(state.get_000E());
        recv.set_000F(state.get_000F());
        recv.set_0010(state.get_0010());
        recv.set_0011(state.get_0011());
        recv.set_0012(state.get_0012());
        recv.set_0013(state.get_0013());
        recv.set_0014(state.get_0014());
        recv.set_0015(state.get_0015());
        recv.set_0016(state.get_0016());
        recv.set_0017(state.get_0017());
        recv.set_0018(state.get_0018());
        recv.set_0019(state.get_0019());
        recv.set_0020(state.get_0020());
        recv.set_0021(state.get_0021());
        recv.set_0024(state.get_0024());
        recv.set_0025(state.get_0025());
        recv.set_0026(state.get_0026());
        recv.set_0027(state.get_0027());
        recv.set_0028(state.get_0028());
        recv.set_0029(state.get_0029());
        recv.set_002A(state.get_002A());
        recv.set_002B(state.get_002B());
        recv.set_002C(state.get_002C());
        recv.set_002D(state.get_002D());
        recv.set_002E(state.get_002E());
        recv.set_002F(state.get_002F());

        // The eight switch bindings are copied one by one, then the four flags and the alarm mask.
        recv.setSwitchBind0(state.getSwitchBind0());
        recv.setSwitchBind1(state.getSwitchBind1());
        recv.setSwitchBind2(state.getSwitchBind2());
        recv.setSwitchBind3(state.getSwitchBind3());
        recv.setSwitchBind4(state.getSwitchBind4());
        recv.setSwitchBind5(state.getSwitchBind5());
        recv.setSwitchBind6(state.getSwitchBind6());
        recv.setSwitchBind7(state.getSwitchBind7());
        recv.setPowerMemory(state.getPowerMemory());
        recv.setIndicatorSwitch(state.getIndicatorSwitch());
        recv.setIndicatorReverse(state.getIndicatorReverse());
        recv.setIsOnOffMode(state.getIsOnOffMode());
        recv.setAlarmMask(state.getAlarmMask());

        // The setter stores the reference it is given; no copy of the ABB.ABBBind is made here.
        recv.setAbbBind(state.getAbbBind());
        // Every field that convert sets is now filled, and the fields it does not copy are still
        // null.
        return recv;
    }

    /**
     * Returns the stored object itself, so changes a caller makes to it are seen through this
     * instance; returns null when "abb_bind" was absent.
     */
    public ABB.ABBBind getAbbBind() {
        return abbBind;
    }

    public String getAirChange() {
        return airChange;
    }

    public String getAirModeType() {
        return airModeType;
    }

    public String getAlarmMask() {
        return alarmMask;
    }

    public String getAnion() {
        return anion;
    }

    public String getChangeDuration() {
        return changeDuration;
    }

    public String getChangeVal() {
        return changeVal;
    }

    public String getChildLock() {
        return childLock;
    }

    public String getColorLamp() {
        return colorLamp;
    }

    public String getColorLampValue() {
        return colorLampValue;
    }

    public String getColorTemp() {
        return colorTemp;
    }

    public String getColorTempMax() {
        return colorTempMax;
    }

    public String getColorTempMin() {
        return colorTempMin;
    }

    public String getComfortable() {
        return comfortable;
    }

    public String getCoolHeatType() {
        return coolHeatType;
    }

    public String getCoolTemp() {
        return coolTemp;
    }

    public String getCoolTempMax() {
        return coolTempMax;
    }

    public String getCoolTempMin() {
        return coolTempMin;
    }

    public String getCountDownTime() {
        return countDownTime;
    }

    public String getCurrent() {
        return current;
    }

    public String getCurtainDire() {
        return curtainDire;
    }

    /**
     * Returns the raw "date_code" text, or null when the message lacked it.
     */
    public String getDateCode() {
        return dateCode;
    }

    public String getDelayTime() {
        return delayTime;
    }

    public String getDisinfection() {
        return disinfection;
    }

    public String getDisinfectionTime() {
        return disinfectionTime;
    }

    public String getDuration() {
        return duration;
    }

    public String getDutyCycle() {
        return dutyCycle;
    }

    public String getElectricQuantity() {
        return electricQuantity;
    }

    public String getEnergy() {
        return energy;
    }

    public String getEnvTemp() {
        return envTemp;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Reads the capitalised field ExhaustFan, which is filled from "exhaust_fan".
     */
    public String getExhaustFan() {
        return ExhaustFan;
    }

    public String getFilter2PCT() {
        return filter2PCT;
    }

    public String getFilter2Time() {
        return filter2Time;
    }

    public String getFilterPCT() {
        return filterPCT;
    }

    public String getFilterTime() {
        return filterTime;
    }

    public String getHeatTemp() {
        return heatTemp;
    }

    public String getHeatTempMax() {
        return heatTempMax;
    }

    public String getHeatTempMin() {
        return heatTempMin;
    }

    public String getHeating() {
        return heating;
    }

    public String getHeatingTime() {
        return heatingTime;
    }

    public String getHighWarm() {
        return highWarm;
    }

    public String getHue() {
        return hue;
    }

    public String getHum() {
        return hum;
    }

    public String getHumidityLevel() {
        return humidityLevel;
    }

    /**
     * Null when the message had no "id" key, since no default is assigned.
     */
    public String getId() {
        return id;
    }

    public String getInTDS() {
        return inTDS;
    }

    public String getIndicatorReverse() {
        return indicatorReverse;
    }

    public String getIndicatorSwitch() {
        return indicatorSwitch;
    }

    public String getIndoorTemp() {
        return indoorTemp;
    }

    public String getInfrared() {
        return infrared;
    }

    public String getInfraredTemp() {
        return infraredTemp;
    }

    public String getIsOnOffMode() {
        return isOnOffMode;
    }

    public String getLighting() {
        return lighting;
    }

    public String getLowWarm() {
        return lowWarm;
    }

    public String getLumen() {
        return lumen;
    }

    public String getLumin() {
        return lumin;
    }

    public String getModeOptional() {
        return modeOptional;
    }

    /**
     * Returns the "model" key's value, not modelTimer or modeOptional.
     */
    public String getModel() {
        return model;
    }

    public String getModelTimer() {
        return modelTimer;
    }

    public String getMotor() {
        return motor;
    }

    public String getMotorPos() {
        return motorPos;
    }

    public String getNightLight() {
        return nightLight;
    }

    /**
     * Returns the "onoff" value; online is read separately through getOnline.
     */
    public String getOnOrOff() {
        return onOrOff;
    }

    /**
     * Value of "onoffline", which is separate from getOnOrOff's "onoff".
     */
    public String getOnline() {
        return online;
    }

    public String getOutTDS() {
        return outTDS;
    }

    public String getOzone() {
        return ozone;
    }

    public String getPercent() {
        return percent;
    }

    public String getPm25() {
        return pm25;
    }

    /**
     * Value of "pm_25"; getPm25 returns "sensor_pm_25" instead.
     */
    public String getPm25_1() {
        return pm25_1;
    }

    public String getPower() {
        return power;
    }

    public String getPowerMemory() {
        return powerMemory;
    }

    public String getRealTimePower() {
        return realTimePower;
    }

    public String getRealtimeTemp() {
        return realtimeTemp;
    }

    public String getRmsVoltage() {
        return rmsVoltage;
    }

    /**
     * Returns 0 when no rssi arrived, because the field is a primitive.
     */
    public int getRssi() {
        return rssi;
    }

    public String getRunTime() {
        return runTime;
    }

    public String getSaturate() {
        return saturate;
    }

    public String getSensitivity() {
        return sensitivity;
    }

    /**
     * Value of the "temp" key.
     */
    public String getSettingTemp() {
        return settingTemp;
    }

    public String getShower() {
        return shower;
    }

    public String getSirenLevel() {
        return sirenLevel;
    }

    public String getSpray() {
        return spray;
    }

    public String getStatus() {
        return status;
    }

    public String getSteam() {
        return steam;
    }

    public String getSteamTemp() {
        return steamTemp;
    }

    public String getSwitchBind0() {
        return switchBind0;
    }

    public String getSwitchBind1() {
        return switchBind1;
    }

    public String getSwitchBind2() {
        return switchBind2;
    }

    public String getSwitchBind3() {
        return switchBind3;
    }

    public String getSwitchBind4() {
        return switchBind4;
    }

    public String getSwitchBind5() {
        return switchBind5;
    }

    public String getSwitchBind6() {
        return switchBind6;
    }

    public String getSwitchBind7() {
        return switchBind7;
    }

    /**
     * Value of the "sensor_temp" key, not of "temp".
     */
    public String getTemp() {
        return temp;
    }

    public String getTempUnit() {
        return tempUnit;
    }

    public String getTotalML() {
        return totalML;
    }

    public String getVoc() {
        return voc;
    }

    public String getVoltage() {
        return voltage;
    }

    public String getWarnMode() {
        return warnMode;
    }

    public String getWaterLevel() {
        return waterLevel;
    }

    public String getWind() {
        return wind;
    }

    public String getWindPosition() {
        return windPosition;
    }

    public String getWindPosition2() {
        return windPosition2;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public String getWindSpeedSeq() {
        return windSpeedSeq;
    }

    public String getWindTime() {
        return windTime;
    }

    public String getWorkTime() {
        return workTime;
    }

    /**
     * Each numbered getter returns the raw text under its key, or null when the message lacked it.
     */
    public String get_0000() {
        return _0000;
    }

    public String get_0001() {
        return _0001;
    }

    public String get_0002() {
        return _0002;
    }

    public String get_0003() {
        return _0003;
    }

    public String get_0004() {
        return _0004;
    }

    public String get_0005() {
        return _0005;
    }

    public String get_0006() {
        return _0006;
    }

    public String get_0007() {
        return _0007;
    }

    public String get_0008() {
        return _0008;
    }

    public String get_0009() {
        return _0009;
    }

    public String get_000A() {
        return _000A;
    }

    public String get_000B() {
        return _000B;
    }

    public String get_000C() {
        return _000C;
    }

    public String get_000D() {
        return _000D;
    }

    public String get_000E() {
        return _000E;
    }

    public String get_000F() {
        return _000F;
    }

    public String get_0010() {
        return _0010;
    }

    public String get_0011() {
        return _0011;
    }

    public String get_0012() {
        return _0012;
    }

    public String get_0013() {
        return _0013;
    }

    public String get_0014() {
        return _0014;
    }

    public String get_0015() {
        return _0015;
    }

    public String get_0016() {
        return _0016;
    }

    public String get_0017() {
        return _0017;
    }

    public String get_0018() {
        return _0018;
    }

    public String get_0019() {
        return _0019;
    }

    /**
     * There is no getter between get_0019 and get_0020, matching the field list.
     */
    public String get_0020() {
        return _0020;
    }

    public String get_0021() {
        return _0021;
    }

    public String get_0024() {
        return _0024;
    }

    public String get_0025() {
        return _0025;
    }

    public String get_0026() {
        return _0026;
    }

    public String get_0027() {
        return _0027;
    }

    public String get_0028() {
        return _0028;
    }

    public String get_0029() {
        return _0029;
    }

    public String get_002A() {
        return _002A;
    }

    public String get_002B() {
        return _002B;
    }

    public String get_002C() {
        return _002C;
    }

    public String get_002D() {
        return _002D;
    }

    public String get_002E() {
        return _002E;
    }

    public String get_002F() {
        return _002F;
    }

    /**
     * Stores the reference as given, so later changes to that object are seen here.
     */
    public void setAbbBind(ABB.ABBBind abbBind) {
        this.abbBind = abbBind;
    }

    public void setAirChange(String airChange) {
        this.airChange = airChange;
    }

    public void setAirModeType(String airModeType) {
        this.airModeType = airModeType;
    }

    public void setAlarmMask(String alarmMask) {
        this.alarmMask = alarmMask;
    }

    public void setAnion(String anion) {
        this.anion = anion;
    }

    public void setChangeDuration(String changeDuration) {
        this.changeDuration = changeDuration;
    }

    public void setChangeVal(String changeVal) {
        this.changeVal = changeVal;
    }

    public void setChildLock(String childLock) {
        this.childLock = childLock;
    }

    public void setColorLamp(String colorLamp) {
        this.colorLamp = colorLamp;
    }

    public void setColorLampValue(String colorLampValue) {
        this.colorLampValue = colorLampValue;
    }

    public void setColorTemp(String colorTemp) {
        this.colorTemp = colorTemp;
    }

    public void setColorTempMax(String colorTempMax) {
        this.colorTempMax = colorTempMax;
    }

    public void setColorTempMin(String colorTempMin) {
        this.colorTempMin = colorTempMin;
    }

    public void setComfortable(String comfortable) {
        this.comfortable = comfortable;
    }

    public void setCoolHeatType(String coolHeatType) {
        this.coolHeatType = coolHeatType;
    }

    public void setCoolTemp(String coolTemp) {
        this.coolTemp = coolTemp;
    }

    public void setCoolTempMax(String coolTempMax) {
        this.coolTempMax = coolTempMax;
    }

    public void setCoolTempMin(String coolTempMin) {
        this.coolTempMin = coolTempMin;
    }

    public void setCountDownTime(String countDownTime) {
        this.countDownTime = countDownTime;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public void setCurtainDire(String curtainDire) {
        this.curtainDire = curtainDire;
    }

    public void setDateCode(String dateCode) {
        this.dateCode = dateCode;
    }

    public void setDelayTime(String delayTime) {
        this.delayTime = delayTime;
    }

    public void setDisinfection(String disinfection) {
        this.disinfection = disinfection;
    }

    public void setDisinfectionTime(String disinfectionTime) {
        this.disinfectionTime = disinfectionTime;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDutyCycle(String dutyCycle) {
        this.dutyCycle = dutyCycle;
    }

    public void setElectricQuantity(String electricQuantity) {
        this.electricQuantity = electricQuantity;
    }

    public void setEnergy(String energy) {
        this.energy = energy;
    }

    public void setEnvTemp(String envTemp) {
        this.envTemp = envTemp;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Assigns the capitalised field without this., which works because the parameter, spelled
     * exhaustFan, does not shadow it.
     */
    public void setExhaustFan(String exhaustFan) {
        ExhaustFan = exhaustFan;
    }

    public void setFilter2PCT(String filter2PCT) {
        this.filter2PCT = filter2PCT;
    }

    public void setFilter2Time(String filter2Time) {
        this.filter2Time = filter2Time;
    }

    public void setFilterPCT(String filterPCT) {
        this.filterPCT = filterPCT;
    }

    public void setFilterTime(String filterTime) {
        this.filterTime = filterTime;
    }

    public void setHeatTemp(String heatTemp) {
        this.heatTemp = heatTemp;
    }

    public void setHeatTempMax(String heatTempMax) {
        this.heatTempMax = heatTempMax;
    }

    public void setHeatTempMin(String heatTempMin) {
        this.heatTempMin = heatTempMin;
    }

    public void setHeating(String heating) {
        this.heating = heating;
    }

    public void setHeatingTime(String heatingTime) {
        this.heatingTime = heatingTime;
    }

    public void setHighWarm(String highWarm) {
        this.highWarm = highWarm;
    }

    public void setHue(String hue) {
        this.hue = hue;
    }

    public void setHum(String hum) {
        this.hum = hum;
    }

    /**
     * Writes humidityLevel, the "humid" key, not hum.
     */
    public void setHumidityLevel(String humidityLevel) {
        this.humidityLevel = humidityLevel;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInTDS(String inTDS) {
        this.inTDS = inTDS;
    }

    public void setIndicatorReverse(String indicatorReverse) {
        this.indicatorReverse = indicatorReverse;
    }

    public void setIndicatorSwitch(String indicatorSwitch) {
        this.indicatorSwitch = indicatorSwitch;
    }

    public void setIndoorTemp(String indoorTemp) {
        this.indoorTemp = indoorTemp;
    }

    public void setInfrared(String infrared) {
        this.infrared = infrared;
    }

    public void setInfraredTemp(String infraredTemp) {
        this.infraredTemp = infraredTemp;
    }

    public void setIsOnOffMode(String isOnOffMode) {
        this.isOnOffMode = isOnOffMode;
    }

    public void setLighting(String lighting) {
        this.lighting = lighting;
    }

    public void setLowWarm(String lowWarm) {
        this.lowWarm = lowWarm;
    }

    public void setLumen(String lumen) {
        this.lumen = lumen;
    }

    public void setLumin(String lumin) {
        this.lumin = lumin;
    }

    public void setModeOptional(String modeOptional) {
        this.modeOptional = modeOptional;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setModelTimer(String modelTimer) {
        this.modelTimer = modelTimer;
    }

    public void setMotor(String motor) {
        this.motor = motor;
    }

    public void setMotorPos(String motorPos) {
        this.motorPos = motorPos;
    }

    public void setNightLight(String nightLight) {
        this.nightLight = nightLight;
    }

    public void setOnOrOff(String onOrOff) {
        this.onOrOff = onOrOff;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public void setOutTDS(String outTDS) {
        this.outTDS = outTDS;
    }

    public void setOzone(String ozone) {
        this.ozone = ozone;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public void setPm25_1(String pm25_1) {
        this.pm25_1 = pm25_1;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setPowerMemory(String powerMemory) {
        this.powerMemory = powerMemory;
    }

    public void setRealTimePower(String realTimePower) {
        this.realTimePower = realTimePower;
    }

    public void setRealtimeTemp(String realtimeTemp) {
        this.realtimeTemp = realtimeTemp;
    }

    public void setRmsVoltage(String rmsVoltage) {
        this.rmsVoltage = rmsVoltage;
    }

    /**
     * Takes an int, so a caller holding rssi as text must parse it first.
     */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setRunTime(String runTime) {
        this.runTime = runTime;
    }

    public void setSaturate(String saturate) {
        this.saturate = saturate;
    }

    public void setSensitivity(String sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setSettingTemp(String settingTemp) {
        this.settingTemp = settingTemp;
    }

    public void setShower(String shower) {
        this.shower = shower;
    }

    public void setSirenLevel(String sirenLevel) {
        this.sirenLevel = sirenLevel;
    }

    public void setSpray(String spray) {
        this.spray = spray;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSteam(String steam) {
        this.steam = steam;
    }

    public void setSteamTemp(String steamTemp) {
        this.steamTemp = steamTemp;
    }

    public void setSwitchBind0(String switchBind0) {
        this.switchBind0 = switchBind0;
    }

    public void setSwitchBind1(String switchBind1) {
        this.switchBind1 = switchBind1;
    }

    public void setSwitchBind2(String switchBind2) {
        this.switchBind2 = switchBind2;
    }

    public void setSwitchBind3(String switchBind3) {
        this.switchBind3 = switchBind3;
    }

    public void setSwitchBind4(String switchBind4) {
        this.switchBind4 = switchBind4;
    }

    public void setSwitchBind5(String switchBind5) {
        this.switchBind5 = switchBind5;
    }

    public void setSwitchBind6(String switchBind6) {
        this.switchBind6 = switchBind6;
    }

    public void setSwitchBind7(String switchBind7) {
        this.switchBind7 = switchBind7;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public void setTempUnit(String tempUnit) {
        this.tempUnit = tempUnit;
    }

    public void setTotalML(String totalML) {
        this.totalML = totalML;
    }

    public void setVoc(String voc) {
        this.voc = voc;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public void setWarnMode(String warnMode) {
        this.warnMode = warnMode;
    }

    public void setWaterLevel(String waterLevel) {
        this.waterLevel = waterLevel;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public void setWindPosition(String windPosition) {
        this.windPosition = windPosition;
    }

    public void setWindPosition2(String windPosition2) {
        this.windPosition2 = windPosition2;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setWindSpeedSeq(String windSpeedSeq) {
        this.windSpeedSeq = windSpeedSeq;
    }

    public void setWindTime(String windTime) {
        this.windTime = windTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    /**
     * Each numbered setter writes only the field named after its key.
     */
    public void set_0000(String _0000) {
        this._0000 = _0000;
    }

    public void set_0001(String _0001) {
        this._0001 = _0001;
    }

    public void set_0002(String _0002) {
        this._0002 = _0002;
    }

    public void set_0003(String _0003) {
        this._0003 = _0003;
    }

    public void set_0004(String _0004) {
        this._0004 = _0004;
    }

    public void set_0005(String _0005) {
        this._0005 = _0005;
    }

    public void set_0006(String _0006) {
        this._0006 = _0006;
    }

    public void set_0007(String _0007) {
        this._0007 = _0007;
    }

    public void set_0008(String _0008) {
        this._0008 = _0008;
    }

    public void set_0009(String _0009) {
        this._0009 = _0009;
    }

    public void set_000A(String _000A) {
        this._000A = _000A;
    }

    public void set_000B(String _000B) {
        this._000B = _000B;
    }

    public void set_000C(String _000C) {
        this._000C = _000C;
    }

    public void set_000D(String _000D) {
        this._000D = _000D;
    }

    public void set_000E(String _000E) {
        this._000E = _000E;
    }

    public void set_000F(String _000F) {
        this._000F = _000F;
    }

    public void set_0010(String _0010) {
        this._0010 = _0010;
    }

    public void set_0011(String _0011) {
        this._0011 = _0011;
    }

    public void set_0012(String _0012) {
        this._0012 = _0012;
    }

    public void set_0013(String _0013) {
        this._0013 = _0013;
    }

    public void set_0014(String _0014) {
        this._0014 = _0014;
    }

    public void set_0015(String _0015) {
        this._0015 = _0015;
    }

    public void set_0016(String _0016) {
        this._0016 = _0016;
    }

    public void set_0017(String _0017) {
        this._0017 = _0017;
    }

    public void set_0018(String _0018) {
        this._0018 = _0018;
    }

    public void set_0019(String _0019) {
        this._0019 = _0019;
    }

    public void set_0020(String _0020) {
        this._0020 = _0020;
    }

    public void set_0021(String _0021) {
        this._0021 = _0021;
    }

    public void set_0024(String _0024) {
        this._0024 = _0024;
    }

    public void set_0025(String _0025) {
        this._0025 = _0025;
    }

    public void set_0026(String _0026) {
        this._0026 = _0026;
    }

    public void set_0027(String _0027) {
        this._0027 = _0027;
    }

    public void set_0028(String _0028) {
        this._0028 = _0028;
    }

    public void set_0029(String _0029) {
        this._0029 = _0029;
    }

    public void set_002A(String _002A) {
        this._002A = _002A;
    }

    public void set_002B(String _002B) {
        this._002B = _002B;
    }

    public void set_002C(String _002C) {
        this._002C = _002C;
    }

    public void set_002D(String _002D) {
        this._002D = _002D;
    }

    public void set_002E(String _002E) {
        this._002E = _002E;
    }

    public void set_002F(String _002F) {
        this._002F = _002F;
    }

    /** A background-music player's volume and loop mode (as its pushes name them). */
    @SerializedName("volume")
    private String volume;
    /**
     * Key "loop_mode". Like volume above it, this is plain text, and convert copies neither, so
     * both stay null on a converted object until set.
     */
    @SerializedName("loop_mode")
    private String loopMode;
    /** A device's reported leakage current (as the electric boxes name it). */
    @SerializedName("leakage")
    private String electricLeakage;

    /**
     * Null unless the message carried "volume" or setVolume was called.
     */
    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    /**
     * Null on any object made by convert, since convert does not copy this field.
     */
    public String getLoopMode() {
        return loopMode;
    }

    public void setLoopMode(String loopMode) {
        this.loopMode = loopMode;
    }

    /**
     * Returns the "leakage" value stored under the field name electricLeakage; convert leaves it
     * unset.
     */
    public String getElectricLeakage() {
        return electricLeakage;
    }

    public void setElectricLeakage(String electricLeakage) {
        this.electricLeakage = electricLeakage;
    }

    /**
     * A sensor's last report, which the later program turns from a sensor report or record into a
     * state: its status, the kind of value ("sensor_temp" ...) and its time.
     */
    @SerializedName("sensor_report_status")
    private String sensorReportStatus;
    /**
     * Key "sensor_report_status_type". The three sensor report fields are filled only by Gson or
     * by their setters, since convert does not touch them.
     */
    @SerializedName("sensor_report_status_type")
    private String sensorReportStatusType;
    /**
     * Kept as the raw text received; no time parsing or time zone handling happens here.
     */
    @SerializedName("sensor_report_time")
    private String sensorReportTime;

    public String getSensorReportStatus() {
        return sensorReportStatus;
    }

    public void setSensorReportStatus(String sensorReportStatus) {
        this.sensorReportStatus = sensorReportStatus;
    }

    /**
     * Returns the kind of value last reported, or null when none was set.
     */
    public String getSensorReportStatusType() {
        return sensorReportStatusType;
    }

    public void setSensorReportStatusType(String sensorReportStatusType) {
        this.sensorReportStatusType = sensorReportStatusType;
    }

    public String getSensorReportTime() {
        return sensorReportTime;
    }

    /**
     * Stores the time string as given; setting it does not change the status or type fields.
     */
    public void setSensorReportTime(String sensorReportTime) {
        this.sensorReportTime = sensorReportTime;
    }
}
