/*
 * Requests a verification code for a phone number and reads back the code, which arrives under the
 * check_code key.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.user;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

/**
 * 用户验证码获取
 */

public class UserVerificationCode {

    public static class Recv extends DataRecv {
        @SerializedName("check_code")
        private String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    public static class Publish extends DataPublish {

        @SerializedName("user_phone")
        private String userPhone;

        /**
         * Sets the same base fields as the bind request does, but with an empty user id instead of
         * one passed in, and a fixed check_code opCode.
         */
        public Publish(String userPhone) {
            this.userPhone = userPhone;
            setUserId("");
            setHostId("");
            setConfig("");
            setOpCmd("01");
            setOpCode("check_code");
            setSubtype("");
            setType("");
        }

        public String getUserPhone() {
            return userPhone;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }
    }

}
