/*
 * Builds the outgoing lock request with action "addition", which carries a permission, password,
 * mode, option and a start/end time window on top of the shared lock fields. The constructor is
 * private, so callers must go through Builder. Its constructor creates the single instance, the
 * fluent setters stage values in the builder while applying option-based rules, and build() copies
 * each staged value onto that instance. Gson writes permission under the key "permiss" and the
 * times under "start_time" and "end_time".
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock;

import com.google.gson.annotations.SerializedName;

public class JDLockAddPasswordPublish extends JDLockDataPublish {
    @SerializedName("permiss")
    private String permission;
    private String password;
    private int mode;
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("end_time")
    private String endTime;
    private int option;

    public String getEndTime() {
        return endTime;
    }

    public int getMode() {
        return mode;
    }

    public int getOption() {
        return option;
    }

    public String getPassword() {
        return password;
    }

    public String getPermission() {
        return permission;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Private so that instances come only from Builder, which always supplies the action
     * "addition".
     */
    private JDLockAddPasswordPublish(String userId, String hostId, String deviceId, String deviceType, String action) {
        super(userId, hostId, deviceId, deviceType, action);
    }

    public static class Builder {
        /**
         * Created once per Builder, and build() fills and returns this same object each time, so
         * two build() calls hand back one shared instance.
         */
        private JDLockAddPasswordPublish mPublish;

        /**
         * Unset strings default to empty rather than null and unset ints to 0, so build() copies a
         * null only if a setter was given one.
         */
        private String permission = "";
        private String password = "";
        private int option;
        private int mode;
        private String startTime = "";
        private String endTime = "";

        public Builder(String userId, String hostId, String deviceId, String deviceType) {
            this.mPublish = new JDLockAddPasswordPublish(userId, hostId, deviceId, deviceType, "addition");
        }

        /**
         * Staged values reach the publish object only here, so setters called after build() leave
         * the returned object unchanged until build() runs again.
         */
        public JDLockAddPasswordPublish build() {
            this.mPublish.setPermission(this.permission);
            this.mPublish.setPassword(this.password);
            this.mPublish.setOption(this.option);
            this.mPublish.setMode(this.mode);
            this.mPublish.setStartTime(this.startTime);
            this.mPublish.setEndTime(this.endTime);
            return this.mPublish;
        }

        public Builder setEndTime(String endTime) {
            this.endTime = endTime; return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            // When option is already 1, mode is forced to 1 whatever is passed, so
            // setOption(1).setMode(3) leaves mode 1. This check does not fire for option 2, so
            // setOption(2).setMode(3) leaves mode 3.
            if (this.option==1){
                this.mode = 1;
            }
            return this;
        }

        public Builder setOption(int option) {
            this.option = option;
            // Option 1 clears any password staged earlier, and setPassword clears later ones too,
            // so the password stays empty in either call order.
            if (this.option==1){
                this.password = "";
            }
            // Option 2 resets mode to 1 only at this moment, and a later setMode call can replace
            // it.
            if (this.option==2){
                this.mode = 1;
            }
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            if (this.option==1){
                this.password = "";
            }
            return this;
        }

        public Builder setPermission(String permission) {
            this.permission = permission; return this;
        }

        public Builder setStartTime(String startTime) {
            this.startTime = startTime; return this;
        }
    }
}
