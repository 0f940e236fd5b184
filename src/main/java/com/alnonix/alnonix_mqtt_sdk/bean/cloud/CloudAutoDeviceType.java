/*
 * Describes a query for device type definitions and the reply that lists them. Publish is a
 * self-contained request with only opcmd, opcode and manufacturer_code, not built on DataPublish,
 * so it carries no user or host fields. Recv is what Gson fills from the reply: the
 * android_support_version and config_version strings and the devlist array. Each entry of that
 * array is an AutoDeviceType whose optional special object holds further per-type settings.
 * Nothing here validates or interprets the values; every field keeps the string or number the JSON
 * holds.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.cloud;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CloudAutoDeviceType {

    /**
     * Request body. It does not extend DataPublish, so the JSON holds exactly its three keys.
     */
    public static class Publish {

        @SerializedName("opcmd")
        private String opCmd;      //01

        @SerializedName("opcode")
        private String opCode;

        @SerializedName("manufacturer_code")
        private String manufacturerCode;

        /**
         * The constructor fixes opcode and opcmd, so only the manufacturer code varies between
         * requests; the setters can still overwrite all three before sending.
         */
        public Publish(String mf) {
            this.manufacturerCode = mf;
            this.opCode = "qry_device_type";
            this.opCmd = "01";
        }

        public String getManufacturerCode() {
            return manufacturerCode;
        }

        public String getOpCmd() {
            return opCmd;
        }

        public String getOpCode() {
            return opCode;
        }

        public void setManufacturerCode(String manufacturerCode) {
            this.manufacturerCode = manufacturerCode;
        }

        public void setOpCmd(String opCmd) {
            this.opCmd = opCmd;
        }

        public void setOpCode(String opCode) {
            this.opCode = opCode;
        }
    }

    /**
     * Reply body. It does not extend DataRecv, so any opcmd, opcode, retcode or host_id keys in
     * the reply are not kept, because Gson skips JSON keys that have no matching field.
     */
    public static class Recv {


        @SerializedName("android_support_version")
        private String androidSupportVersion;

        /**
         * The devlist array is stored under the name config, and the getter and setter keep that
         * name, so callers read the device list through getConfig(). If the reply has no devlist
         * key, the list stays null rather than empty.
         */
        @SerializedName("devlist")
        private List<AutoDeviceType> config;

        @SerializedName("config_version")
        private String configVersion;

        public String getAndroidSupportVersion() {
            return androidSupportVersion;
        }

        /**
         * Returns the list Gson built, not a copy, so changes a caller makes to it are seen by
         * every holder of this Recv.
         */
        public List<AutoDeviceType> getConfig() {
            return config;
        }

        public String getConfigVersion() {
            return configVersion;
        }

        public void setAndroidSupportVersion(String androidSupportVersion) {
            this.androidSupportVersion = androidSupportVersion;
        }

        public void setConfig(List<AutoDeviceType> config) {
            this.config = config;
        }

        public void setConfigVersion(String configVersion) {
            this.configVersion = configVersion;
        }

        /**
         * One device type entry, with one string per JSON key of an entry. The type and subtype
         * pairs come in app, mode, device and add variants, and the class keeps them side by side
         * without relating one pair to another.
         */
        public static class AutoDeviceType {

            @SerializedName("app_device_type")
            private String appDeviceType;

            @SerializedName("app_device_subtype")
            private String appDeviceSubtype;

            @SerializedName("mode_type")
            private String modeType;

            @SerializedName("mode_subtype")
            private String modeSubtype;

            @SerializedName("device_type")
            private String deviceType;

            @SerializedName("device_subtype")
            private String deviceSubtype;

            @SerializedName("add_device_type")
            private String addDeviceType;

            @SerializedName("add_device_subtype")
            private String addDeviceSubtype;

            @SerializedName("device_img_code")
            private String deviceImgCode;

            @SerializedName("modify_img_code")
            private String modifyImgCode;

            @SerializedName("device_name")
            private String deviceName;

            /**
             * These three values are matched by the exact key text in the annotations; changing an
             * annotation's spelling leaves that field null on every parse.
             */
            @SerializedName("create_aotumation_action")
            private String createAutoAction;

            @SerializedName("create_aotumation_trigger")
            private String createAutoTrigger;

            @SerializedName("create_scene")
            private String createScene;

            /**
             * Nested object read from the key special, which is the field name since there is no
             * annotation. When the reply has no special object, getSpecial() returns null, so
             * check it before reading its settings.
             */
            private Special special;

            public String getAddDeviceSubtype() {
                return addDeviceSubtype;
            }

            public String getAddDeviceType() {
                return addDeviceType;
            }

            public String getAppDeviceSubtype() {
                return appDeviceSubtype;
            }

            public String getAppDeviceType() {
                return appDeviceType;
            }

            public String getCreateAutoAction() {
                return createAutoAction;
            }

            public String getCreateAutoTrigger() {
                return createAutoTrigger;
            }

            public String getCreateScene() {
                return createScene;
            }

            public String getDeviceImgCode() {
                return deviceImgCode;
            }

            public String getDeviceName() {
                return deviceName;
            }

            public String getDeviceSubtype() {
                return deviceSubtype;
            }

            public String getDeviceType() {
                return deviceType;
            }

            public String getModeSubtype() {
                return modeSubtype;
            }

            public String getModeType() {
                return modeType;
            }

            public String getModifyImgCode() {
                return modifyImgCode;
            }

            public Special getSpecial() {
                return special;
            }

            public void setAddDeviceSubtype(String addDeviceSubtype) {
                this.addDeviceSubtype = addDeviceSubtype;
            }

            public void setAddDeviceType(String addDeviceType) {
                this.addDeviceType = addDeviceType;
            }

            public void setAppDeviceSubtype(String appDeviceSubtype) {
                this.appDeviceSubtype = appDeviceSubtype;
            }

            public void setAppDeviceType(String appDeviceType) {
                this.appDeviceType = appDeviceType;
            }

            public void setCreateAutoAction(String createAutoAction) {
                this.createAutoAction = createAutoAction;
            }

            public void setCreateAutoTrigger(String createAutoTrigger) {
                this.createAutoTrigger = createAutoTrigger;
            }

            public void setCreateScene(String createScene) {
                this.createScene = createScene;
            }

            public void setDeviceImgCode(String deviceImgCode) {
                this.deviceImgCode = deviceImgCode;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }

            public void setDeviceSubtype(String deviceSubtype) {
                this.deviceSubtype = deviceSubtype;
            }

            public void setDeviceType(String deviceType) {
                this.deviceType = deviceType;
            }

            public void setModeSubtype(String modeSubtype) {
                this.modeSubtype = modeSubtype;
            }

            public void setModeType(String modeType) {
                this.modeType = modeType;
            }

            public void setModifyImgCode(String modifyImgCode) {
                this.modifyImgCode = modifyImgCode;
            }

            public void setSpecial(Special special) {
                this.special = special;
            }

            /**
             * Holds further settings of a device type. All fields are strings except the two int
             * fields. Where an annotation is present it gives the JSON key; otherwise the field
             * name is the key.
             */
            public static class Special {

                @SerializedName("switch_count")
                private String switchCount;

                @SerializedName("mutual_ctl")
                private String mutualCtl;

                @SerializedName("edit_switch_name")
                private String editSwitchName;

                @SerializedName("color_type")
                private String colorType;

                /**
                 * Has no annotation, so under Gson's default naming this field reads the JSON key
                 * enableBind, unlike the snake_case keys around it.
                 */
                private String enableBind;

                /**
                 * Primitive ints default to 0, so a reply missing emergencyAlert or
                 * electricityCalType gives 0, the same value as an explicit 0, and absence cannot
                 * be told apart. Gson accepts a quoted number such as "1" for an int, but a
                 * non-numeric string makes the parse fail.
                 */
                private int emergencyAlert;
                private int electricityCalType;
                /**
                 * From hum through power, the field names are used as JSON keys as they stand.
                 */
                private String hum;
                private String tem;
                private String color;
                private String light;
                private String progress;
                private String electricity;
                private String lumen;
                private String power;
                /**
                 * From pre_dis onward, the keys are snake_case again and are mapped by annotation.
                 */
                @SerializedName("pre_dis")
                private String preDis;
                @SerializedName("atom_switch")
                private String atomSwitch;
                @SerializedName("group_ctl")
                private String groupCtl;
                @SerializedName("light_on_time")
                private String lightOnTime;
                @SerializedName("light_off_time")
                private String lightOffTime;
                @SerializedName("enable_water_value")
                private String enableWaterValue;

                /**
                 * The last five annotated fields have getters only. Gson fills them by reflection,
                 * so they are still read from JSON, but code cannot change them after the parse.
                 */
                public String getAtomSwitch() {
                    return atomSwitch;
                }

                public String getGroupCtl() {
                    return groupCtl;
                }

                public String getLightOnTime() {
                    return lightOnTime;
                }

                public String getLightOffTime() {
                    return lightOffTime;
                }

                public String getEnableWaterValue() {
                    return enableWaterValue;
                }

                /**
                 * The getters return the raw values with no conversion, so a value such as
                 * switch_count stays a string that callers parse themselves.
                 */
                public String getColor() {
                    return color;
                }

                public String getColorType() {
                    return colorType;
                }

                public String getEditSwitchName() {
                    return editSwitchName;
                }

                public String getElectricity() {
                    return electricity;
                }

                /**
                 * Returns 0 when the key was absent, as described on the field.
                 */
                public int getElectricityCalType() {
                    return electricityCalType;
                }

                public int getEmergencyAlert() {
                    return emergencyAlert;
                }

                public String getEnableBind() {
                    return enableBind;
                }

                public String getHum() {
                    return hum;
                }

                public String getLight() {
                    return light;
                }

                public String getLumen() {
                    return lumen;
                }

                public String getMutualCtl() {
                    return mutualCtl;
                }

                public String getPower() {
                    return power;
                }

                public String getPreDis() {
                    return preDis;
                }

                public String getProgress() {
                    return progress;
                }

                public String getSwitchCount() {
                    return switchCount;
                }

                public String getTem() {
                    return tem;
                }

                /**
                 * The setters store values unchecked, including null for the String fields.
                 */
                public void setColor(String color) {
                    this.color = color;
                }

                public void setColorType(String colorType) {
                    this.colorType = colorType;
                }

                public void setEditSwitchName(String editSwitchName) {
                    this.editSwitchName = editSwitchName;
                }

                public void setElectricity(String electricity) {
                    this.electricity = electricity;
                }

                /**
                 * Takes an int, so Gson writes this value back to JSON as a number, not as a
                 * string.
                 */
                public void setElectricityCalType(int electricityCalType) {
                    this.electricityCalType = electricityCalType;
                }

                public void setEmergencyAlert(int emergencyAlert) {
                    this.emergencyAlert = emergencyAlert;
                }

                public void setEnableBind(String enableBind) {
                    this.enableBind = enableBind;
                }

                public void setHum(String hum) {
                    this.hum = hum;
                }

                public void setLight(String light) {
                    this.light = light;
                }

                public void setLumen(String lumen) {
                    this.lumen = lumen;
                }

                public void setMutualCtl(String mutualCtl) {
                    this.mutualCtl = mutualCtl;
                }

                public void setPower(String power) {
                    this.power = power;
                }

                public void setPreDis(String preDis) {
                    this.preDis = preDis;
                }

                public void setProgress(String progress) {
                    this.progress = progress;
                }

                public void setSwitchCount(String switchCount) {
                    this.switchCount = switchCount;
                }

                public void setTem(String tem) {
                    this.tem = tem;
                }
            }
        }
    }

}
