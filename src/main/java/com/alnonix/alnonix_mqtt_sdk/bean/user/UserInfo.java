/*
 * Query and reply for cloud user information: Publish needs only the user id and sends an empty
 * host, and Recv exposes the id and the phone number.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.user;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

/**
 * Cloud user information (command 3006).
 */
public class UserInfo {

    public static class Publish extends DataPublish {
        private String id;

        public Publish(String userId) {
            // The user id goes both into this payload's own id field and into the header user id.
            this.id = userId;
            setUserId(userId);
            setHostId("");
            setConfig("");
            setOpCmd("01");
            setOpCode("user_info_qry");
            setSubtype("");
            setType("");
        }

        public String getId() {
            return id;
        }
    }

    public static class Recv extends DataRecv {
        private String id;
        /**
         * Read from user_phone; null when the key is absent.
         */
        @SerializedName("user_phone")
        private String userPhone;

        public String getId() {
            return id;
        }

        public String getUserPhone() {
            return userPhone;
        }
    }
}
