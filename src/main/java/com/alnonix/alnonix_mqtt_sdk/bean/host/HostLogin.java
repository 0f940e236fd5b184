/*
 * Login exchange. Publish sends an id, password and zone with a caller-chosen type, and Recv
 * returns the user's rights, a session id and sspen. The login id is also copied into
 * DataPublish's user id, so the same value appears twice in the outgoing message.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

/**
 * 主机之间的协议:登陆
 */
public class HostLogin {
    /* 发布 */
    public static class Publish extends DataPublish {
        /* app */
        private String id;
        private String password;//密码
        private String zone;

        /**
         * Example: Publish("h1", "u1", "pw", "app", "86") yields id u1 and userId u1, type app and
         * zone 86, with config, opCmd, opCode and subtype empty. Calling setId later changes only
         * the body id, not the user id.
         */
        public Publish(String hostId, String id, String password, String type, String zone) {
            this.id = id;
            this.password = password;
            setType(type);
            this.zone = zone;
            setUserId(id);
            setHostId(hostId);
            setConfig("");
            setOpCmd("");
            setOpCode("");
            setSubtype("");
        }

        public String getId() {
            return id;
        }

        public String getPassword() {
            return password;
        }

        public String getZone() {
            return zone;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setZone(String zone) {
            this.zone = zone;
        }

    }

    /* 接收 */
    public static class Recv extends DataRecv {
        /**
         * All three reply values are strings kept as the host sent them. Any absent key leaves
         * null, so callers should check before using the session id.
         */
        @SerializedName("user_rights")
        private String userRights;
        @SerializedName("session_id")
        private String sessionId;
        private String sspen;

        public String getSessionId() {
            return sessionId;
        }

        public String getSspen() {
            return sspen;
        }

        public String getUserRights() {
            return userRights;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setSspen(String sspen) {
            this.sspen = sspen;
        }

        public void setUserRights(String userRights) {
            this.userRights = userRights;
        }
    }
}
