/*
 * Requests one page of a lock's event log and holds the page returned. Publish sends the lock id
 * and a page number with op code get_log_list. Recv parses the "loglist" array and reuses the
 * state reply type for each entry, so a log row has the same fields as a live state report.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

public class NBLockRecord {

    public static class Publish extends DataPublish {

        @SerializedName("device_code")
        private String deviceId;

        /**
         * Primitive int, so it is always serialized as a number and never dropped the way a null
         * field would be.
         */
        @SerializedName("page_num")
        private int pageIndex;

        public Publish(String userId, String hostId, String deviceId, int pageIndex) {
            this.deviceId = deviceId;
            this.pageIndex = pageIndex;

            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("01");
            setOpCode("get_log_list");
            setSubtype("");
            setType("");
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }
    }

    public static class Recv extends DataRecv {

        @SerializedName("loglist")
        private List<NBLockState.Recv> logList;

        public List<NBLockState.Recv> getLogList() {
            return logList;
        }

        public void setLogList(List<NBLockState.Recv> logList) {
            this.logList = logList;
        }
    }
}
