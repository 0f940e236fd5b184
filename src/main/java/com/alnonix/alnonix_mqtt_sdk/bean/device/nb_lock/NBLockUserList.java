/*
 * Asks a lock for its users and parses the list it returns. Publish sends only the lock id with op
 * code qry_user. Recv maps "userlist" to a list of User entries, each holding a user code and name
 * under the same "user_code" and "user_name" keys that the add and rename requests send.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

public class NBLockUserList {

    public static class Publish extends DataPublish {

        @SerializedName("device_code")
        private String deviceId;

        public Publish(String userId, String hostId, String deviceId) {
            this.deviceId = deviceId;

            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("01");
            setOpCode("qry_user");
            setSubtype("");
            setType("");
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    public static class Recv extends DataRecv {

        @SerializedName("device_code")
        private String deviceId;

        /**
         * Null when the reply lacks the "userlist" key; an empty JSON array gives an empty list
         * instead.
         */
        @SerializedName("userlist")
        private List<User> userList;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public List<User> getUserList() {
            return userList;
        }

        public void setUserList(List<User> userList) {
            this.userList = userList;
        }

        /**
         * Static nested, so instances need no enclosing Recv and Gson can build each list element
         * on its own.
         */
        public static class User {
            @SerializedName("user_code")
            private String code;
            @SerializedName("user_name")
            private String name;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
