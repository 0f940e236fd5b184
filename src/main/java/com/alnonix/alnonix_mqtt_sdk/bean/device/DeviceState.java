/*
 * Gson data classes for the device-state payloads. Recv reads a received dev_list array into State
 * objects. Publish builds an outgoing payload that carries a dev_list, plus the header values it
 * sets through the inherited DataPublish setters. State holds one device's values. Every device
 * value except rssi and abbBind is kept as a String, so nothing here parses, converts or checks
 * ranges; callers read the text themselves. Publish.DeviceInfo adds only zone_id to State, so each
 * entry of a request list can carry its own zone.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.mc.ABB;

import java.util.List;

/**
 * Only a namespace: it has no fields or methods of its own, and every nested class is static, so
 * each can be created without a DeviceState instance.
 */
public class DeviceState {

    /**
     * Incoming payload. Gson fills stateList from the dev_list array and builds each element as
     * the declared State type, so a field that only a subclass declares, such as DeviceInfo's
     * zone_id, is dropped on read.
     */
    public static class Recv extends DataRecv {
        /**
         * Same dev_list key that Publish writes, so one entry shape serves both directions. When
         * the key is absent, stateList stays null rather than empty, so callers need a null check
         * before iterating.
         */
        @SerializedName("dev_list")
        private List<State> stateList;

        public List<State> getStateList() {
            return stateList;
        }

        /**
         * Stores the reference it is given, not a copy, so later changes to that list are seen
         * through getStateList.
         */
        public void setStateList(List<State> stateList) {
            this.stateList = stateList;
        }
    }

    /**
     * Outgoing payload. Both constructors write the same op command and op code into the inherited
     * header. They differ only in whether type, subtype and retcode come from the caller or are
     * fixed.
     */
    public static class Publish extends DataPublish {
        /**
         * Written as dev_list. With Gson's default settings a null list is left out of the JSON
         * entirely, not written as an empty array.
         */
        @SerializedName("dev_list")
        private List<State> deviceList;

        /**
         * Filled only by the six-argument constructor or setRetCode; the three-argument
         * constructor leaves it null, so under default Gson settings the retcode key is then
         * absent from the output.
         */
        @SerializedName("retcode")
        private String retCode;

        /**
         * Three-argument form: type is fixed to app, subtype and config to empty strings, and
         * retCode stays null.
         */
        @SuppressWarnings("unchecked")
        public Publish(String userId, String hostId, List<? extends State> deviceList) {
            // The wildcard parameter lets a caller pass a List<DeviceInfo> or another State
            // subtype list. The cast changes only the static type, so this message holds the
            // caller's own list object and sees any later changes the caller makes to it.
            this.deviceList = (List<State>) deviceList;
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            // The value 0100C and the op code r set next are the same ones the six-argument
            // constructor sets, so the two forms never differ in operation.
            setOpCmd("0100C");
            setOpCode("r");
            setSubtype("");
            setType("app");
        }

        /**
         * Six-argument form: type, subtype and retCode come from the caller, while config is still
         * forced to an empty string. It takes List<State> exactly, and Java generics are
         * invariant, so a List<DeviceInfo> cannot be passed here and needs the three-argument
         * constructor.
         */
        public Publish(String userId, String hostId, List<State> deviceList, String type, String subtype, String retCode) {
            this.deviceList = deviceList;
            this.retCode = retCode;
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("0100C");
            setOpCode("r");
            setSubtype(subtype);
            setType(type);
        }

        /**
         * Returns the stored list itself. After the three-argument constructor this is the
         * caller's original list, whose real element class may be a State subtype.
         */
        public List<State> getDeviceList() {
            return deviceList;
        }

        public String getRetCode() {
            return retCode;
        }

        /**
         * Replaces the list reference without copying. Passing null removes dev_list from default
         * Gson output.
         */
        public void setDeviceList(List<State> deviceList) {
            this.deviceList = deviceList;
        }

        public void setRetCode(String retCode) {
            this.retCode = retCode;
        }

        /**
         * One device of a state request, with the mode type (zone id) that the later program's
         * DeviceApi groups a request's devices by; it clears type and zone id before sending.
         */
        public static class DeviceInfo extends State {
            /**
             * Written as zone_id next to the State keys. Gson serializes each element of the
             * List<State> by its runtime class, so a DeviceInfo entry still emits this key. Recv
             * never reads it back, because it builds plain State elements.
             */
            @SerializedName("zone_id")
            private String zoneId;

            /**
             * No-argument constructor, so callers and Gson can create a bare entry. The id passed
             * up is null, so devID stays empty until setId is called.
             */
            public DeviceInfo() {
                super(null);
            }

            public String getZoneId() {
                return zoneId;
            }

            public void setZoneId(String zoneId) {
                this.zoneId = zoneId;
            }
        }
    }

    /**
     * One device's values, each stored under the JSON key in its annotation; unannotated fields
     * use their Java name as the key under Gson's default naming. State has no no-argument
     * constructor, so Gson creates it on read without running either constructor. Every field
     * missing from the JSON therefore keeps its Java default: null for the Strings and the nested
     * bind, 0 for rssi.
     */
    public static class State {
        /**
         * The identifying key of an entry. Both constructors take it first, so an outgoing entry
         * names its device even when no other value is set.
         */
        @SerializedName("devID")
        private String id;
        /**
         * When an entry is built in code, this is filled only by the two-argument constructor or
         * setDeviceType; the one-argument constructor leaves it null.
         */
        @SerializedName("device_type")
        private String deviceType;

        /**
         * Besides rssi, the only field that is not a String: a nested object read and written
         * under abb_bind, with a shape defined by ABB.ABBBind.
         */
        @SerializedName("abb_bind")
        private ABB.ABBBind abbBind;

        @SerializedName("AlarmMask")
        private String alarmMask;

        @SerializedName("air_change")
        private String airChange;
        @SerializedName("air_mode_type")
        private String airModeType;

        @SerializedName("change_val")
        private String changeVal;
        /**
         * The Java name differs from its key: trans_time is read into and written from this field,
         * unrelated to change_val above it.
         */
        @SerializedName("trans_time")
        private String changeDuration;

        @SerializedName("child_lock")
        private String childLock;

        @SerializedName("color_lamp")
        private String colorLamp;
        @SerializedName("color_lamp_color")
        private String colorLampValue;
        @SerializedName("color_temp")
        private String colorTemp;
        @SerializedName("color_temp_max")
        private String colorTempMax;
        @SerializedName("color_temp_min")
        private String colorTempMin;

        @SerializedName("cool_heat_type")
        private String coolHeatType;
        @SerializedName("cool_temp")
        private String coolTemp;
        @SerializedName("cool_temp_max")
        private String coolTempMax;
        @SerializedName("cool_temp_min")
        private String coolTempMin;

        /**
         * The key is count_down; nothing here converts it into a time unit.
         */
        @SerializedName("count_down")
        private String countDownTime;

        @SerializedName("curtain_dire")
        private String curtainDire;

        @SerializedName("delay_time")
        private String delayTime;
        @SerializedName("date_code")
        private String dateCode;

        @SerializedName("disinfection_time")
        private String disinfectionTime;

        @SerializedName("duty_cycle")
        private String dutyCycle;

        @SerializedName("env_temp")
        private String envTemp;

        /**
         * The key is errcode, distinct from the retcode that Publish carries in the payload
         * header.
         */
        @SerializedName("errcode")
        private String errorCode;

        /**
         * The capital first letter affects only Java, because the annotation fixes the JSON key.
         * For the same reason setExhaustFan assigns the field without this: its parameter name
         * differs in case.
         */
        @SerializedName("exhaust_fan")
        private String ExhaustFan;

        @SerializedName("filter_time")
        private String filterTime;
        @SerializedName("filter_pct")
        private String filterPCT;
        @SerializedName("filter2_time")
        private String filter2Time;
        @SerializedName("filter2_pct")
        private String filter2PCT;

        @SerializedName("heating_time")
        private String heatingTime;
        @SerializedName("heat_temp")
        private String heatTemp;
        @SerializedName("heat_temp_max")
        private String heatTempMax;
        @SerializedName("heat_temp_min")
        private String heatTempMin;

        @SerializedName("high_warm")
        private String highWarm;

        /**
         * There are two humidity values from different keys: humid lands here and sensor_humi in
         * hum. Neither is copied into the other.
         */
        @SerializedName("humid")
        private String humidityLevel;

        @SerializedName("indoor_temp")
        private String indoorTemp;

        @SerializedName("indicator_reverse")
        private String indicatorReverse;
        @SerializedName("indicator_switch")
        private String indicatorSwitch;

        @SerializedName("infrared_temp")
        private String infraredTemp;

        @SerializedName("is_onoff_mode")
        private String isOnOffMode;

        @SerializedName("low_warm")
        private String lowWarm;

        @SerializedName("mode_optional")
        private String modeOptional;
        @SerializedName("model_timer")
        private String modelTimer;

        @SerializedName("motor_pos")
        private String motorPos;

        @SerializedName("night_light")
        private String nightLight;

        @SerializedName("percent")
        private String percent;

        /**
         * sensor_pm_25 and pm_25 are separate keys kept in separate fields: pm25 holds the first
         * and pm25_1 the second, and nothing merges or prefers one of them.
         */
        @SerializedName("sensor_pm_25")
        private String pm25;
        @SerializedName("pm_25")
        private String pm25_1;

        @SerializedName("power_memory")
        private String powerMemory;
        /**
         * The key active_power fills this field, while the plain power key fills power, so the two
         * are independent values.
         */
        @SerializedName("active_power")
        private String realTimePower;

        @SerializedName("real_time_temp")
        private String realtimeTemp;

        @SerializedName("rms_voltage")
        private String rmsVoltage;

        @SerializedName("run_time")
        private String runTime;

        /**
         * The plain temp key lands here, not in the field named temp, which holds sensor_temp.
         * Using the wrong getter returns the other key's value.
         */
        @SerializedName("temp")
        private String settingTemp;

        @SerializedName("siren_level")
        private String sirenLevel;

        @SerializedName("status")
        private String status;
        @SerializedName("steam_temp")
        private String steamTemp;

        /**
         * Eight fixed fields for switch_bind_0 through switch_bind_7. A higher index in the JSON
         * has no field, so Gson drops it on read.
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

        @SerializedName("temp_unit")
        private String tempUnit;

        @SerializedName("water_level")
        private String waterLevel;

        @SerializedName("wind_speed")
        private String windSpeed;
        @SerializedName("wind_speed_seq")
        private String windSpeedSeq;
        @SerializedName("wind_time")
        private String windTime;
        @SerializedName("wind_position")
        private String windPosition;
        @SerializedName("wind_position2")
        private String windPosition2;

        @SerializedName("work_timing")
        private String workTime;

        /**
         * These keys need annotations because a Java identifier cannot start with a digit, so each
         * field puts an underscore before its key. Only the listed keys are read: the run goes
         * from 0019 to 0020 and from 0021 to 0024, and Gson ignores any key that has no field.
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
        @SerializedName("0020")
        private String _0020;
        @SerializedName("0021")
        private String _0021;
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

        @SerializedName("onoff")
        private String onoff;
        @SerializedName("power")
        private String power;
        /**
         * Kept under the Java name online although the key is onoffline. It is separate from
         * onoff, which has its own key.
         */
        @SerializedName("onoffline")
        private String online;
        /**
         * A per-entry opcmd inside dev_list, separate from the op command that Publish sets on the
         * payload header.
         */
        @SerializedName("opcmd")
        private String opCmd;
        /**
         * The only primitive field. On read, an absent or null rssi leaves 0, so 0 cannot be told
         * apart from a real reading of 0. A numeric string such as "-60" is parsed, while
         * non-numeric text makes Gson throw. On write it is always emitted, even when 0.
         */
        private int rssi;

        @SerializedName("model")
        private String model;

        @SerializedName("infrared")
        private String infrared;

        @SerializedName("warn_mode")
        private String warnMode;

        /**
         * Unannotated, so the keys are lighting and current, spelled exactly like the fields, case
         * included.
         */
        private String lighting;
        private String current;
        @SerializedName("elect_quantity")
        private String electricQuantity;
        /**
         * The sensor_temp key fills this field, while the plain temp key goes to settingTemp.
         */
        @SerializedName("sensor_temp")
        private String temp;
        @SerializedName("sensor_humi")
        private String hum;
        @SerializedName("sensor_voc")
        private String voc;
        @SerializedName("sensor_lumen")
        private String lumen;
        /**
         * The voltage key fills this field; rms_voltage is kept separately in rmsVoltage.
         */
        @SerializedName("voltage")
        private String voltage;
        private String motor;

        /**
         * Unannotated camel-case names such as inTDS, outTDS and totalML are used as keys
         * verbatim, so a payload key spelled inTds or in_tds would not match and would stay null.
         */
        private String inTDS;
        private String outTDS;
        private String ozone;
        private String anion;
        private String energy;

        private String comfortable;

        private String duration;
        private String totalML;

        /**
         * lumin is its own key, unrelated to lumen, which the sensor_lumen key fills.
         */
        private String lumin;

        private String sensitivity;

        private String wind;

        private String hue; //色相
        private String saturate; //饱和
        /**
         * spray, shower, steam, disinfection and heating are plain keys. They are separate from
         * steam_temp, disinfection_time and heating_time, which fill steamTemp, disinfectionTime
         * and heatingTime.
         */
        private String spray;
        private String shower;
        private String steam; //蒸汽
        private String disinfection;
        private String heating;

        /**
         * Leaves deviceType and every value null and rssi 0. Under default Gson settings a
         * serialized entry therefore carries only devID and rssi.
         */
        public State(String id) {
            this.id = id;
        }

        /**
         * Also fills device_type; every other value stays null.
         */
        public State(String id, String deviceType) {
            this.id = id;
            this.deviceType = deviceType;
        }

        /**
         * Returns the nested object as Gson built it, or null when abb_bind was absent.
         */
        public ABB.ABBBind getAbbBind() {
            return abbBind;
        }

        /**
         * Like every String getter here, returns the text as received, such as "26" for a JSON
         * number 26, or null when the key was absent; nothing is parsed or defaulted.
         */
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

        public String getDateCode() {
            return dateCode;
        }

        public String getDelayTime() {
            return delayTime;
        }

        /**
         * Null on an entry built with the one-argument constructor or as a DeviceInfo, unless
         * setDeviceType was called.
         */
        public String getDeviceType() {
            return deviceType;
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

        /**
         * Returns the sensor_humi value, not humid, which getHumidityLevel returns.
         */
        public String getHum() {
            return hum;
        }

        public String getHumidityLevel() {
            return humidityLevel;
        }

        /**
         * For a DeviceInfo this stays null until setId, because its constructor passes null.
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
         * Reads the onoffline key; getOnoff reads the onoff key.
         */
        public String getOnline() {
            return online;
        }

        public String getOnoff() {
            return onoff;
        }

        public String getOpCmd() {
            return opCmd;
        }

        public String getOutTDS() {
            return outTDS;
        }

        public String getOzone() {
            return ozone;
        }

        /**
         * Returns the sensor_pm_25 value; getPm25_1 returns pm_25.
         */
        public String getPm25() {
            return pm25;
        }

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
         * Returns 0 both when rssi was missing and when it really was 0.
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
         * Returns the plain temp key.
         */
        public String getSettingTemp() {
            return settingTemp;
        }

        public String getShower() {
            return shower;
        }

        public String getPercent() {
            return percent;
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
         * Returns the sensor_temp key, not temp.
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
         * Each numbered getter returns the raw text of the key its digits spell, for example
         * get_000A returns key 000A. A key outside the declared list has no getter, and its value
         * is not kept.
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
         * Stores the given object by reference. Null drops abb_bind from default Gson output.
         */
        public void setAbbBind(ABB.ABBBind abbBind) {
            this.abbBind = abbBind;
        }

        /**
         * Each String setter stores the text as given, with no format or range check, so "26" and
         * "26.0" go out as different strings. Null removes the key from default Gson output.
         */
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

        /**
         * The only way to fill device_type after a one-argument or DeviceInfo construction.
         */
        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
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

        public void setHumidityLevel(String humidityLevel) {
            this.humidityLevel = humidityLevel;
        }

        /**
         * Fills devID. A DeviceInfo entry needs this call because its constructor leaves the id
         * null.
         */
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

        /**
         * Writes the onoffline key, not onoff.
         */
        public void setOnline(String online) {
            this.online = online;
        }

        public void setOnoff(String onoff) {
            this.onoff = onoff;
        }

        /**
         * Sets the entry's own opcmd, not the payload header's op command.
         */
        public void setOpCmd(String opCmd) {
            this.opCmd = opCmd;
        }

        public void setOutTDS(String outTDS) {
            this.outTDS = outTDS;
        }

        public void setOzone(String ozone) {
            this.ozone = ozone;
        }

        /**
         * Writes sensor_pm_25; setPm25_1 writes pm_25.
         */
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
         * rssi is always serialized, so an entry where this was never called still sends rssi 0.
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

        /**
         * Only this setter writes the plain temp key.
         */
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

        /**
         * Writes sensor_temp, not temp.
         */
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
         * Each numbered setter writes the key its digits spell, for example set_002A fills key
         * 002A.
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

        /**
         * Last of the numbered run. A key beyond 002F has no field, so this class cannot send it.
         */
        public void set_002F(String _002F) {
            this._002F = _002F;
        }
    }
}
