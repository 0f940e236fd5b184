/*
 * Creates, lists, inspects, renames, enables and removes automations and their conditions on one
 * host. Each operation sends its request bean to mHostId through publishToHost, using code "1022"
 * for automations and "1021" for most condition calls. It then stores the callback under a numeric
 * key in the 500–509 range. The two create methods accept a bean built beforehand with the nested
 * builders, and they reject null before sending anything. getPushMsgAction only assembles an
 * action object locally and never publishes.
 */
package com.alnonix.alnonix_mqtt_sdk.api;

import com.alnonix.alnonix_mqtt_sdk.MqttActionListener;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoConditionCreatePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoConditionDeletePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoConditionDetail;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoConditionList;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoCreatePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoDetail;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoEnablePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoList;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoRemovePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoSettingNamePublish;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;

/**
 * 自动化相关功能
 */
public class AutoApi extends IApi {

    public AutoApi(String userId, String hostId, String password) {
        super(userId, hostId, password);
    }

    public void createAuto(AutoCreatePublish publish, IBaseCallback<String> callback) {
        // A null request is rejected up front: the callback receives onFailure with key 505 and
        // code "-30003", and it is neither published nor registered.
        if (publish == null) {
            callback.onFailure(505, "-30003");
            return;
        }
        publishToHost(mHostId, 1, publish,
                "1022",
                MqttActionListener.getInstance());
        // Registration happens only on the non-null path, so the failure branch above never leaves
        // a stored callback behind.
        addCallback(505, callback);
    }

    public void createCondition(AutoConditionCreatePublish publish, IBaseCallback<String> callback) {
        // This is the same guard as createAuto, with the failure and the registration both keyed
        // 508.
        if (publish == null) {
            callback.onFailure(508, "-30003");
            return;
        }
        publishToHost(mHostId, 1, publish,
                "1021",
                MqttActionListener.getInstance());
        addCallback(508, callback);
    }

    public void enableAuto(String id, boolean isEnable, IBaseCallback<String> callback) {
        // true is sent as "1" and false as "0"; this bean is built from mUserId and the id only,
        // although the request still goes to mHostId.
        AutoEnablePublish publish = new AutoEnablePublish(mUserId, id, isEnable ? "1" : "0");
        publishToHost(mHostId, 1, publish,
                "1022",
                MqttActionListener.getInstance());
        addCallback(504, callback);
    }

    public void getAutoDetail(String id, IBaseCallback<AutoDetail.Recv> callback) {
        AutoDetail.Publish publish = new AutoDetail.Publish(mUserId, mHostId, id);
        publishToHost(mHostId, 1, publish,
                "1022",
                MqttActionListener.getInstance());
        addCallback(501, callback);
    }

    public void getAutoList(IBaseCallback<AutoList.Recv> callback) {
        // The fixed string "all" goes with every list request, and no argument lets the caller
        // change it.
        AutoList.Publish publish = new AutoList.Publish(mUserId, mHostId, "all");
        publishToHost(mHostId, 1, publish,
                "1022",
                MqttActionListener.getInstance());
        addCallback(500, callback);
    }

    public void getConditionDetail(String id, IBaseCallback<AutoConditionDetail.Recv> callback) {
        AutoConditionDetail.Publish publish = new AutoConditionDetail.Publish(mUserId, mHostId, id);
        publishToHost(mHostId, 1, publish,
                "1021",
                MqttActionListener.getInstance());
        addCallback(507, callback);
    }

    public void getConditionList(IBaseCallback<AutoConditionList.Recv> callback) {
        AutoConditionList.Publish publish = new AutoConditionList.Publish(mUserId, mHostId);
        // The condition list is sent with code "1022", while the other condition calls use "1021".
        publishToHost(mHostId, 1, publish,
                "1022",
                MqttActionListener.getInstance());
        addCallback(506, callback);
    }

    /**
     * The uuid serves as both the action id and the device id, and the message text becomes the
     * attribute value; delay "0" and order index "-1" are fixed.
     */
    public AutoCreatePublish.Action getPushMsgAction(String uuid, String msg) {
        AutoCreatePublish.Action action = new AutoCreatePublish.Action();
        action.setId(uuid);
        action.setAttrValue(msg);
        // The value is read back from the id that was just set, so the device id always equals
        // uuid.
        action.setDeviceId(action.getId());
        action.setDeviceType("auto_push_msg");
        action.setDelayTime("0");
        action.setOrderIndex("-1");
        return action;
    }

    public void removeAuto(String id, IBaseCallback<String> callback) {
        AutoRemovePublish publish = new AutoRemovePublish(mUserId, mHostId, id);
        publishToHost(mHostId, 1, publish,
                "1022",
                MqttActionListener.getInstance());
        addCallback(502, callback);
    }

    public void removeCondition(String id, IBaseCallback<String> callback) {
        AutoConditionDeletePublish publish = new AutoConditionDeletePublish(mUserId, mHostId, id);
        publishToHost(mHostId, 1, publish,
                "1021",
                MqttActionListener.getInstance());
        addCallback(509, callback);
    }

    public void settingAutoName(String id, String name, IBaseCallback<String> callback) {
        AutoSettingNamePublish publish = new AutoSettingNamePublish(mUserId, mHostId, id, name);
        publishToHost(mHostId, 1, publish,
                "1022",
                MqttActionListener.getInstance());
        addCallback(503, callback);
    }

    /**
     * Wraps one AutoCreatePublish created in the constructor; every setter writes straight into it
     * and returns this for chaining.
     */
    public static class AutoCreateBuilder {

        private AutoCreatePublish target;

        public AutoCreateBuilder(String userId, String hostId) {
            target = new AutoCreatePublish(userId, hostId);
        }

        /**
         * The same instance comes back on every call, so setters used after build still change the
         * object already handed out; use a fresh builder for each automation.
         */
        public AutoCreatePublish build() {
            return target;
        }

        public AutoCreateBuilder setAutoPushMsg(boolean v) {
            // true becomes "1" and false becomes "0".
            target.setAutoPushMsg(v ? "1" : "0");
            return this;
        }

        public AutoCreateBuilder setConfig(String v) {
            target.setConfig(v);
            return this;
        }

        public AutoCreateBuilder setCreateDate(String v) {
            target.setCreateDate(v);
            return this;
        }

        public AutoCreateBuilder setId(String v) {
            // The builder's setId and setName fill the autoId and autoName fields of the bean.
            target.setAutoId(v);
            return this;
        }

        public AutoCreateBuilder setName(String v) {
            target.setAutoName(v);
            return this;
        }

        public AutoCreateBuilder setType(String v) {
            target.setAutoType(v);
            return this;
        }
    }

    /**
     * Follows the same pattern as AutoCreateBuilder and shares the same single-instance build
     * behaviour.
     */
    public static class AutoConditionCreateBuilder {
        private AutoConditionCreatePublish target;

        public AutoConditionCreateBuilder(String userId, String hostId) {
            target = new AutoConditionCreatePublish(userId, hostId);
            // The creator is set to the userId the request is built with, so callers never set it
            // themselves.
            target.setCreateUserId(userId);
        }

        public AutoConditionCreatePublish build() {
            return target;
        }

        public AutoConditionCreateBuilder setConfig(String v) {
            target.setConfig(v);
            return this;
        }

        public AutoConditionCreateBuilder setCreateDate(String v) {
            // One value fills both the create date and the update date, so a newly built condition
            // starts with the two dates equal.
            target.setCreateDate(v);
            target.setUpdateDate(v);
            return this;
        }

        public AutoConditionCreateBuilder setDesc(String v) {
            target.setDesc(v);
            return this;
        }

        public AutoConditionCreateBuilder setId(String v) {
            target.setId(v);
            return this;
        }

        public AutoConditionCreateBuilder setName(String v) {
            target.setName(v);
            return this;
        }
    }
}
