/*
 * Registration exchange. Publish sends id, password, zone and manufacturers with a caller-chosen
 * type, plus an optional remark. Recv returns the same rights, session id and sspen fields as the
 * login reply. As in login, the id is also stored as DataPublish's user id.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

/**
 * 主机之间的协议:注册
 */
public class HostRegister {
    /* 发布 */
    public static class Publish extends DataPublish {
        /* app */
        private String id;//手机号
        private String password;//密码
        private String zone;//区号
        private String manufacturers;//制造商
        /**
         * Not set by the constructor and has no getter; it stays null unless setRemark is called
         * before the message is serialized.
         */
        private String remark;

        /**
         * Example: Publish("h1", "u1", "pw", "app", "86", "m1") sends id and userId u1, type app,
         * zone 86 and manufacturers m1, with empty command fields and a null remark.
         */
        public Publish(String hostId, String id, String password, String type, String zone, String manufacturers) {
            this.id = id;
            this.password = password;
            setType(type);
            this.zone = zone;
            this.manufacturers = manufacturers;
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

        public String getManufacturers() {
            return manufacturers;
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

        public void setManufacturers(String manufacturers) {
            this.manufacturers = manufacturers;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        /** The kind of a non-phone user (its id's prefix), which the host keeps with it. */
        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setZone(String zone) {
            this.zone = zone;
        }
    }

    /* 接收 */
    public static class Recv extends DataRecv {
        /**
         * A null value here means the key was absent. These are the same keys as in
         * HostLogin.Recv, so both replies can be handled the same way.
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
