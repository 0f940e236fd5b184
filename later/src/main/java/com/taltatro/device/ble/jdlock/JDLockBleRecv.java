package com.taltatro.device.ble.jdlock;

/**
 * One reply of the JD Bluetooth lock: its value (the lock's serial after a bind, the password's
 * serial after adding one, a synced password's digits) and, in a password sync, the synced entry.
 */
public class JDLockBleRecv {

    private final String msg;
    private Password password;

    public JDLockBleRecv(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public Password getPassword() {
        return password;
    }

    public void setPassword(Password password) {
        this.password = password;
    }

    /**
     * One password the lock keeps; a sync sends them one a packet, numbered current of total. The
     * screens keep a lock's list as JSON.
     */
    public static class Password {
        private int total;
        private int current;
        /** "01" admin, "02" normal user. */
        private String mode;
        /** The lock's id of the password, which remove and freeze address. */
        private String serial;
        private String type;
        private boolean freeze;
        private String startTime;
        private String endTime;
        private String pwd;

        public Password(int total, int current) {
            this.total = total;
            this.current = current;
        }

        public int getTotal() {
            return total;
        }

        public int getCurrent() {
            return current;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public String getSerial() {
            return serial;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isFreeze() {
            return freeze;
        }

        public void setFreeze(boolean freeze) {
            this.freeze = freeze;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getPwd() {
            return pwd;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }
    }
}
