/*
 * Gson-mapped model of an automation detail message that joins three parts: the automation record,
 * an error code string and the trigger that fires it. Automation reuses the list-entry fields of
 * AutoList.Recv.Auto and adds a Config holding action, condition and scene lists built from
 * AutoDetail's content types. Trigger carries the condition id, name, image, link id and a list of
 * condition details. Every member is a plain getter or setter with no validation, so any JSON key
 * that is absent stays null.
 */
package com.alnonix.lmiotappv4.bean.h5;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoConditionAction;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoDetail;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoList;

import java.util.List;

public class H5AutoDetail {
    private Automation automation;
    /**
     * Kept as the raw string from the message; nothing in this class reads or interprets it.
     */
    private String errorCode;
    private Trigger trigger;

    public Automation getAutomation() {
        return automation;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public void setAutomation(Automation automation) {
        this.automation = automation;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }

    /**
     * Because it extends AutoList.Recv.Auto, one JSON object supplies both the inherited
     * list-level fields and the config added here.
     */
    public static class Automation extends AutoList.Recv.Auto {
        private Config config;

        public Config getConfig() {
            return config;
        }

        public void setConfig(Config config) {
            this.config = config;
        }

        /**
         * The three lists come from snake_case keys. A missing key leaves its list null rather
         * than empty, so callers have to null-check before iterating.
         */
        public static class Config {
            @SerializedName("action_list")
            private List<AutoDetail.Recv.Content.Action> actionList;
            @SerializedName("condition_list")
            private List<AutoDetail.Recv.Content.Condition> conditionList;
            @SerializedName("scene_list")
            private List<AutoDetail.Recv.Content.Scene> sceneList;

            public List<AutoDetail.Recv.Content.Action> getActionList() {
                return actionList;
            }

            public List<AutoDetail.Recv.Content.Condition> getConditionList() {
                return conditionList;
            }

            public List<AutoDetail.Recv.Content.Scene> getSceneList() {
                return sceneList;
            }

            public void setActionList(List<AutoDetail.Recv.Content.Action> actionList) {
                this.actionList = actionList;
            }

            public void setConditionList(List<AutoDetail.Recv.Content.Condition> conditionList) {
                this.conditionList = conditionList;
            }

            public void setSceneList(List<AutoDetail.Recv.Content.Scene> sceneList) {
                this.sceneList = sceneList;
            }
        }
    }

    /**
     * Fields map from the cond_* keys plus link_id. condDetailList holds AutoConditionAction
     * entries and is null when cond_detail_list is absent.
     */
    public static class Trigger {
        @SerializedName("cond_detail_list")
        private List<AutoConditionAction> condDetailList;
        @SerializedName("cond_id")
        private String condId;
        @SerializedName("cond_img")
        private String condImg;
        @SerializedName("cond_name")
        private String condName;
        @SerializedName("link_id")
        private String linkId;

        public List<AutoConditionAction> getCondDetailList() {
            return condDetailList;
        }

        public String getCondId() {
            return condId;
        }

        public String getCondImg() {
            return condImg;
        }

        public String getCondName() {
            return condName;
        }

        public String getLinkId() {
            return linkId;
        }

        public void setCondDetailList(List<AutoConditionAction> condDetailList) {
            this.condDetailList = condDetailList;
        }

        public void setCondId(String condId) {
            this.condId = condId;
        }

        public void setCondImg(String condImg) {
            this.condImg = condImg;
        }

        public void setCondName(String condName) {
            this.condName = condName;
        }

        public void setLinkId(String linkId) {
            this.linkId = linkId;
        }
    }
}
