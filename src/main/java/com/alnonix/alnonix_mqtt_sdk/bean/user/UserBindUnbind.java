/*
 * Request and reply shapes for binding or unbinding a phone number to a user. Publish sends the
 * user id, the phone and an operation code chosen by the caller, and Recv returns the user id
 * under the user_id key.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.user;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

/**
 * 用户绑定，解绑JavaBean
 */

public class UserBindUnbind {

    public static class Recv extends DataRecv {

        @SerializedName("user_id")
        private String userId;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    public static class Publish extends DataPublish {

        private String id;
        @SerializedName("user_phone")
        private String userPhone;

        /**
         * The same id goes into both this class's id field and the base user id. Every other base
         * field is blanked and opCmd is fixed at 01, so opCode is the only operation field the
         * caller varies.
         */
        public Publish(String id, String opCode, String userPhone) {
            this.id = id;
            setOpCode(opCode);
            this.userPhone = userPhone;
            setUserId(id);
            setHostId("");
            setConfig("");
            setOpCmd("01");
            setSubtype("");
            setType("");
        }

        public String getId() {
            return id;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }
    }

}
