/*
 * Pairs the read request for one condition group's details with the reply it expects. Publish
 * sends cond_id under command 10023 with op code "r" and an empty config. Recv reads a config
 * array whose entries each carry a cond_detail_list of AutoConditionAction beans. The two nested
 * lists stay null when their keys are missing.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.auto;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

@SuppressWarnings("ALL")
public class AutoConditionDetail {
    public static class Publish extends DataPublish {
        @SerializedName("cond_id")
        private String conditionId;

        public Publish(String userId, String hostId, String conditionId) {
            this.conditionId = conditionId;

            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("10023");
            setOpCode("r");
            setSubtype("alnonix-config");
            setType("config");
        }

        public String getConditionId() {
            return conditionId;
        }

        public void setConditionId(String conditionId) {
            this.conditionId = conditionId;
        }
    }

    public static class Recv extends DataRecv {
        private List<Config> config;

        public List<Config> getConfig() {
            return config;
        }

        public void setConfig(List<Config> config) {
            this.config = config;
        }

        public static class Config {
            /**
             * Holds the actual detail rows. A Config entry without this key leaves the list null,
             * so callers need to check before iterating.
             */
            @SerializedName("cond_detail_list")
            private List<AutoConditionAction> conditionList;

            public List<AutoConditionAction> getConditionList() {
                return conditionList;
            }

            public void setConditionList(List<AutoConditionAction> conditionList) {
                this.conditionList = conditionList;
            }
        }
    }
}
