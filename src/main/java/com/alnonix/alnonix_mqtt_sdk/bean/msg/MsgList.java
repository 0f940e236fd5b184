/*
 * Pairs the request and the reply for a paged message query. Publish fills the DataPublish fields
 * with opcmd "01" and opcode "msg_qry" and adds the paging keys. Recv is what Gson fills from the
 * answer, and its config holds the returned Msg entries.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.msg;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

/**
 * Description: 查询消息列表数据
 */
public class MsgList {

    public static class Publish extends DataPublish {
        /**
         * userId is stored twice, as account_id here and through setUserId. reqType and pageIndex
         * are sent as passed with no range check, so a page of 0 or a negative page is sent
         * unchanged.
         */
        public Publish(String userId,String hostId,String reqType, int pageIndex) {
            this.accountId = userId;
            this.reqType = reqType;
            this.pageIndex = pageIndex;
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
        @SerializedName("req_type")
        private String reqType;
        /**
         * Written as a JSON number under page_no, not as a string like the other keys.
         */
        @SerializedName("page_no")
        private int    pageIndex;

        public String getAccountId() {
            return accountId;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public String getReqType() {
            return reqType;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public void setReqType(String reqType) {
            this.reqType = reqType;
        }
    }

    /**
     * Fields whose keys are missing from the reply stay null, so callers should check config
     * before iterating over it.
     */
    public static class Recv extends DataRecv {

        @SerializedName("account_id")
        private String accountId;
        @SerializedName("sync_id")
        private String syncId;
        private List<Msg> config;

        public String getAccountId() {
            return accountId;
        }

        public List<Msg> getConfig() {
            return config;
        }

        public String getSyncId() {
            return syncId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public void setConfig(List<Msg> config) {
            this.config = config;
        }

        public void setSyncId(String syncId) {
            this.syncId = syncId;
        }
    }
}
