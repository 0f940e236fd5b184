/*
 * Pairs the request and the reply for reading a device's message push settings. Publish sends the
 * same opcmd "01" and opcode "msg_qry" as MsgList.Publish but without req_type or page_no. Recv is
 * filled by Gson with a list of Config entries that extend the setting type used by
 * MsgDevicePushSettingPublish.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.msg;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

/**
 * Description: 获取设备消息推送设置
 */
public class MsgPushSettingList {

    public static class Publish extends DataPublish {
        /**
         * Besides the DataPublish fields, only account_id is added, and it repeats userId.
         */
        public Publish(String userId, String hostId) {
            this.accountId = userId;
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("01");
            setOpCode("msg_qry");
            setSubtype("");
            setType("");
        }

        @SerializedName("account_id")
        private String accountId;

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }
    }

    public static class Recv extends DataRecv {

        @SerializedName("account_id")
        private String       accountId;
        @SerializedName("config")
        private List<Config> config;
        /**
         * Typed as Object, unlike the String syncId in MsgList.Recv, so Gson accepts any JSON form
         * here and the runtime type depends on the reply. Callers must check that type before
         * casting.
         */
        @SerializedName("sync_id")
        private Object       syncId;

        public String getAccountId() {
            return accountId;
        }

        public List<Config> getConfig() {
            return config;
        }

        public Object getSyncId() {
            return syncId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public void setConfig(List<Config> config) {
            this.config = config;
        }

        public void setSyncId(Object syncId) {
            this.syncId = syncId;
        }

        /**
         * Gson reads the inherited msg_config, obj_id, obj_type and msg_type keys as well as the
         * four below, since it includes superclass fields.
         */
        public static class Config extends MsgDevicePushSettingPublish.Config {

            /**
             * The two time keys and the two keys after them are kept as raw strings; nothing here
             * parses or checks their format.
             */
            @SerializedName("start_time")
            private String startTime;
            @SerializedName("end_time")
            private String endTime;
            @SerializedName("oper_type")
            private String operType;
            @SerializedName("times_config")
            private String timesConfig;

            public String getEndTime() {
                return endTime;
            }

            public String getOperType() {
                return operType;
            }

            public String getStartTime() {
                return startTime;
            }

            public String getTimesConfig() {
                return timesConfig;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public void setOperType(String operType) {
                this.operType = operType;
            }

            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }

            public void setTimesConfig(String timesConfig) {
                this.timesConfig = timesConfig;
            }
        }
    }
}
