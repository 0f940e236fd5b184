/*
 * Gson-mapped holder of two lists: automation entries typed as AutoCreatePublish and trigger
 * entries typed as AutoConditionCreatePublish. No @SerializedName is used, so the JSON keys must
 * be exactly automation and trigger. Either list is null when its key is missing.
 */
package com.alnonix.lmiotappv4.bean.h5;

import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoConditionCreatePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoCreatePublish;

import java.util.List;

public class H5AutoDetailRecv {
    private List<AutoCreatePublish> automation;
    private List<AutoConditionCreatePublish> trigger;

    public List<AutoCreatePublish> getAutomation() {
        return automation;
    }

    public List<AutoConditionCreatePublish> getTrigger() {
        return trigger;
    }

    public void setAutomation(List<AutoCreatePublish> automation) {
        this.automation = automation;
    }

    public void setTrigger(List<AutoConditionCreatePublish> trigger) {
        this.trigger = trigger;
    }
}
