/*
 * Looks up a user by phone number. Publish carries the phone under user_phone with a fixed query
 * opCode, and Recv returns the user id and a session id.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.user;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

/**
 * 获取id
 */
public class UserGetIdByPhoneNumber {

    public static class Recv extends DataRecv {
        private String id;
        @SerializedName("session_id")
        private String sessionId;

        public String getId() {
            return id;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
    }

    public static class Publish extends DataPublish {

        @SerializedName("user_phone")
        private String userPhone;

        /**
         * Unlike the bind and verification-code requests, this constructor sets only opCmd and
         * opCode. User id, host id and the other base fields stay as DataPublish leaves them.
         */
        public Publish(String userPhone) {
            this.userPhone = userPhone;
            setOpCmd("01");
            setOpCode("bind_account_qry");
        }

        public String getUserPhone() {
            return userPhone;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }
    }
}
