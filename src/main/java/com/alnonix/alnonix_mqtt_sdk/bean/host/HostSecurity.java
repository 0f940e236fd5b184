/*
 * Reads a host's security state. Publish is a config-type read with opCmd 10052 and opCode r. Recv
 * holds a list of Config entries, each with a host id, mode, remark, update time and name.
 * HostSecuritySettingPublish uses the same opCmd with opCode u to change the mode.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

/**
 * 管理商协议 主机获取安防状态
 */
public class HostSecurity {
    //发布
    public static class Publish extends DataPublish {

        public Publish(String userId, String hostId) {
            setUserId(userId);
            setHostId(hostId);
            setOpCode("r");
            setOpCmd("10052");
            setSubtype("alnonix-config");
            setType("config");
        }
    }

    //接收
    public static class Recv extends DataRecv {

        private List<Config> config;

        public List<Config> getConfig() {
            return config;
        }

        public void setConfig(List<Config> config) {
            this.config = config;
        }

        public static class Config {
            @SerializedName("host_id")
            private String hostId;//主机号
            /**
             * Gson accepts true or false, bare or quoted. A quoted "1" parses as false, a bare
             * number 1 fails the whole reply, and an absent key leaves false.
             */
            private boolean mode;//true打开主机布防
            private String remark;
            /**
             * Kept as the text sent; no date parsing is done here.
             */
            @SerializedName("update_time")
            private String updateTime;//更新时间

            public String getHostId() {
                return hostId;
            }

            public String getRemark() {
                return remark;
            }

            public String getUpdateTime() {
                return updateTime;
            }

            public boolean isMode() {
                return mode;
            }

            public void setHostId(String hostId) {
                this.hostId = hostId;
            }

            public void setMode(boolean mode) {
                this.mode = mode;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public void setUpdateTime(String updateTime) {
                this.updateTime = updateTime;
            }

            /** The security mode's name. */
            private String name;

            /**
             * Has a getter but no setter, so only Gson fills the value, from the key name, and it
             * is null when that key is absent.
             */
            public String getName() {
                return name;
            }
        }
    }
}
