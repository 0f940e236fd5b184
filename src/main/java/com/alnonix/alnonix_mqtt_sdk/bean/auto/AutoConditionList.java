/*
 * Request and reply types for reading the host's condition groups: Publish fills every header
 * field in its constructor with an empty config, and Recv maps the reply's config array to
 * Condition entries.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.auto;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

/**
 * The host's list of condition groups (opCmd 10022, opCode r).
 */
public class AutoConditionList {

    public static class Publish extends DataPublish {
        public Publish(String userId, String hostId) {
            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("10022");
            setOpCode("r");
            setSubtype("alnonix-config");
            setType("config");
        }
    }

    public static class Recv extends DataRecv {
        private List<Condition> config;

        public List<Condition> getConfig() {
            return config;
        }

        /**
         * Each entry carries only an id and a name, read from cond_id and cond_name; a reply
         * without config leaves getConfig null.
         */
        public static class Condition {
            @SerializedName("cond_id")
            private String conditionId;
            @SerializedName("cond_name")
            private String conditionName;

            public String getConditionId() {
                return conditionId;
            }

            public String getConditionName() {
                return conditionName;
            }
        }
    }
}
