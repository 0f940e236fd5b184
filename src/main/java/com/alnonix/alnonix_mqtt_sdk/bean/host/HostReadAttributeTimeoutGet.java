/*
 * Read side of the attribute-timeout setting: Publish asks with opCmd 01013 and opCode r, and recv
 * holds the reply's cnt and flag. HostReadAttributeTimeoutPublish uses the same opCmd, type and
 * subtype with opCode x to write those two values.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

public class HostReadAttributeTimeoutGet {

    /* 接收 */
    public static class recv extends DataRecv {
        /**
         * Primitive fields, so an absent cnt reads as 0 and an absent flag reads as false.
         */
        private int cnt;
        private boolean flag;

        public int getCnt() {
            return cnt;
        }

        public boolean isFlag() {
            return flag;
        }

        public void setCnt(int cnt) {
            this.cnt = cnt;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }
    }

    /* 发布 */
    public static class Publish extends DataPublish {

        public Publish(String userId, String hostId) {
            setUserId(userId);
            setHostId(hostId);
            setOpCmd("01013");
            setOpCode("r");
            setType("app");
            setSubtype("alnonix-zigbee");
        }


    }

}
