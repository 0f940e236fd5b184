/*
 * Pairs the request and the reply for counting unhandled messages. Publish fills the DataPublish
 * fields with opcmd "01" and opcode "get_count" and adds account_id and req_type. Recv is what
 * Gson fills from the answer.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.msg;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

/**
 * Description: 获取未处理消息数量
 */
public class MsgUnDealCount {

    public static class Publish extends DataPublish {
        public Publish(String userId, String hostId) {
            this.accountId = userId;
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("01");
            setOpCode("get_count");
            setSubtype("");
            setType("");
        }

        @SerializedName("account_id")
        private String accountId;
        /**
         * Defaults to "all", so a Publish built by the constructor alone sends req_type "all";
         * calling setReqType before sending replaces it.
         */
        @SerializedName("req_type")
        private String reqType = "all";

        public String getAccountId() {
            return accountId;
        }

        public String getReqType() {
            return reqType;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public void setReqType(String reqType) {
            this.reqType = reqType;
        }
    }

    public static class Recv extends DataRecv {

        /**
         * The count is kept as a string, so callers must parse it, and a missing key leaves it
         * null.
         */
        private String count;
        @SerializedName("req_type")
        private String reqType;
        /**
         * The reply keys req_type and session_id map here, and absent keys stay null.
         */
        @SerializedName("session_id")
        private String sessionId;

        public String getCount() {
            return count;
        }

        public String getReqType() {
            return reqType;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setReqType(String reqType) {
            this.reqType = reqType;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
    }
}
