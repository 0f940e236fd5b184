package com.alnonix.blejdlock.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One reply of the JD Bluetooth lock as JDLockBleApi hands it to a JDLockBleCallback: the value the
 * reply carries (the lock's serial after a bind, the lock-assigned password id after adding a
 * password, the digits of a synced password) and, for a password-list sync, the synced entry.
 */
public class JDLockBleRecv {
    private String data;
    private Password password;

    public JDLockBleRecv(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public Password getPassword() {
        return password;
    }

    public void setPassword(Password password) {
        this.password = password;
    }

    /**
     * One password kept by the lock. A sync reply sends them one per packet, numbered current of
     * total. The screens keep a lock's list as JSON (Gson) and pass a new entry as a parcelable.
     * <p>
     * The lock's fields, with the names the callers use for them:
     * user type "01" admin / "02" normal (setPwdId from the lock, setRole from the creator screen);
     * the lock-assigned id that remove and freeze address (setAddressId, read as getName);
     * the password type (setPwdMode from the lock, setMode from the creator screen);
     * frozen (setDefaultPwd from the lock's status byte "01", setFrozen after a freeze toggle).
     */
    public static class Password implements Parcelable {
        private int total;
        private int current;
        private String userType;
        private String name;
        private String mode;
        private boolean frozen;
        private boolean enabled;
        private String startTime;
        private String endTime;
        private String password;
        private String remark;

        public Password(int total, int current) {
            this.total = total;
            this.current = current;
        }

        protected Password(Parcel in) {
            total = in.readInt();
            current = in.readInt();
            userType = in.readString();
            name = in.readString();
            mode = in.readString();
            frozen = in.readByte() != 0;
            enabled = in.readByte() != 0;
            startTime = in.readString();
            endTime = in.readString();
            password = in.readString();
            remark = in.readString();
        }

        public static final Creator<Password> CREATOR = new Creator<Password>() {
            @Override
            public Password createFromParcel(Parcel in) {
                return new Password(in);
            }

            @Override
            public Password[] newArray(int size) {
                return new Password[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(total);
            dest.writeInt(current);
            dest.writeString(userType);
            dest.writeString(name);
            dest.writeString(mode);
            dest.writeByte((byte) (frozen ? 1 : 0));
            dest.writeByte((byte) (enabled ? 1 : 0));
            dest.writeString(startTime);
            dest.writeString(endTime);
            dest.writeString(password);
            dest.writeString(remark);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getTotal() {
            return total;
        }

        public int getCurrent() {
            return current;
        }

        public String getUserType() {
            return userType;
        }

        public void setPwdId(String userType) {
            this.userType = userType;
        }

        public void setRole(String userType) {
            this.userType = userType;
        }

        public String getName() {
            return name;
        }

        public void setAddressId(String addressId) {
            this.name = addressId;
        }

        public void setPwdMode(String mode) {
            this.mode = mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public boolean isFrozen() {
            return frozen;
        }

        public void setFrozen(boolean frozen) {
            this.frozen = frozen;
        }

        public void setDefaultPwd(boolean frozen) {
            this.frozen = frozen;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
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

        public void setPassword(String password) {
            this.password = password;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
