/*
 * Sends system-message requests to the cloud: listing and counting messages, marking them handled,
 * and reading or setting push switches. Each public method builds a payload from the inherited
 * user and host ids and publishes it through publishToCloud with its own command code. It then
 * registers the caller's callback under a mark specific to that operation. The two push-switch
 * setters share one private path that wraps a single config in a list.
 */
package com.alnonix.alnonix_mqtt_sdk.api;

import com.alnonix.alnonix_mqtt_sdk.MqttActionListener;
import com.alnonix.alnonix_mqtt_sdk.bean.msg.Msg;
import com.alnonix.alnonix_mqtt_sdk.bean.msg.MsgDealAllPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.msg.MsgDealPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.msg.MsgDevicePushSettingPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.msg.MsgList;
import com.alnonix.alnonix_mqtt_sdk.bean.msg.MsgPushSettingList;
import com.alnonix.alnonix_mqtt_sdk.bean.msg.MsgUnDealCount;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 系统消息相关 api
 * <p>
 */

public class MsgApi extends IApi {
    /**
     * 传感器和设备插件推送开关
     */
    private static final String PUSH_ENABLE_HOST_CONFIG = "hostconfig";
    /**
     * 固件升级推送开关
     */
    private static final String PUSH_ENABLE_HOST_UPDATE = "hostupdate";
    /**
     * 获取全部系统消息
     */
    public static final String SYSTEM_MSG_ALL = "all";
    /**
     * 获取已处理系统消息
     */
    public static final String SYSTEM_MSG_DEAL = "dealed";
    /**
     * 获取未处理系统消息
     */
    public static final String SYSTEM_MSG_UN_DEAL = "undeal";

    public MsgApi(String mMqttServerIp, String mUserId, String mHostId) {
        super(mMqttServerIp, mUserId, mHostId);
    }

    /**
     * 设置推送开关
     *
     * @param config           config
     * @param recvCallbackMark callbackMark
     * @param callback         回调
     */
    private void settingPushEnable(MsgDevicePushSettingPublish.Config config, int recvCallbackMark, IBaseCallback<String> callback) {

        // The payload carries a list, but only one config is sent per call.
        List<MsgDevicePushSettingPublish.Config> list = new ArrayList<>();
        list.add(config);

        // Publishing comes before callback registration. Both push setters use command 5002, and
        // only the mark passed in (112 or 113) tells their callbacks apart.
        publishToCloud(1, new MsgDevicePushSettingPublish(mUserId, mHostId, list), "5002", MqttActionListener.getInstance());
        addCallback(recvCallbackMark, callback);
    }

    /**
     * 一键处理全部系统消息
     *
     * @param callback 回调,仅仅用于获取当前操作是否成功
     */
    public void dealAllMsg(IBaseCallback<String> callback) {
        // Handles every message at once, under command 5009 and mark 109; a null callback is
        // ignored by addCallback after the publish has already gone out.
        publishToCloud(1, new MsgDealAllPublish(mUserId, mHostId), "5009", MqttActionListener.getInstance());
        addCallback(109, callback);
    }

    /**
     * 处理系统消息
     *
     * @param msgs     系统消息
     * @param callback 回调,仅仅用于获取当前操作是否成功
     */
    public void dealMsg(List<Msg> msgs, IBaseCallback<String> callback) {
        // A null or empty list fails at once: the callback receives mark 110 and code -30003, and
        // nothing is published.
        if (msgs == null || msgs.isEmpty()) {
            callback.onFailure(110, "-30003");
            return;
        }
        publishToCloud(1, new MsgDealPublish(mUserId, mHostId, msgs), "5006", MqttActionListener.getInstance());
        addCallback(110, callback);
    }

    /**
     * 获取推送开关设置
     *
     * @param callback 回调
     */
    public void getPushMsgConfig(IBaseCallback<MsgPushSettingList.Recv> callback) {
        publishToCloud(1, new MsgPushSettingList.Publish(mUserId, mHostId), "5003", MqttActionListener.getInstance());
        addCallback(111, callback);
    }

    /**
     * 获取系统消息列表
     *
     * @param type     获取消息的类型, {@link #SYSTEM_MSG_ALL},{@link #SYSTEM_MSG_DEAL},{@link #SYSTEM_MSG_UN_DEAL}
     * @param page     第几页
     * @param callback 回调
     */
    public void getSystemMsgList(String type, int page, IBaseCallback<MsgList.Recv> callback) {
        publishToCloud(1, new MsgList.Publish(mUserId, mHostId, type, page), "5005", MqttActionListener.getInstance());
        // Each list type registers under its own mark, so callbacks for different types stay
        // separate. Any other type string is still published but registers no callback.
        switch (type) {
            case SYSTEM_MSG_ALL:
                addCallback(1072, callback);
                break;
            case SYSTEM_MSG_UN_DEAL:
                addCallback(1141, callback);
                break;
            case SYSTEM_MSG_DEAL:
                addCallback(1151, callback);
                break;
        }
    }

    /**
     * 获取未处理的系统消息数量
     *
     * @param callback 回调
     */
    public void getUnDealMsgCount(IBaseCallback<MsgUnDealCount.Recv> callback) {
        publishToCloud(1, new MsgUnDealCount.Publish(mUserId, mHostId), "5008", MqttActionListener.getInstance());
        addCallback(108, callback);
    }

    /**
     * 传感器和设备插件推送开关
     *
     * @param enable   开关
     * @param callback 回调
     */
    public void settingHostConfigPush(boolean enable, IBaseCallback<String> callback) {
        MsgDevicePushSettingPublish.Config config = new MsgDevicePushSettingPublish.Config();
        // Push config for sensors and device plugins: message type alarm, yes or no taken from
        // enable, scoped to this object's host id.
        config.setMsgType("alarm");
        config.setMsgConfig(enable ? "yes" : "no");
        config.setObjId(mHostId);
        config.setObjType(PUSH_ENABLE_HOST_CONFIG);
        settingPushEnable(config, 112, callback);
    }

    /**
     * 固件升级推送开关
     *
     * @param enable 开关
     */
    public void settingHostUpdatePush(boolean enable, IBaseCallback<String> callback) {
        // Same as the host-config setter, except for object type hostupdate and mark 113.
        MsgDevicePushSettingPublish.Config config = new MsgDevicePushSettingPublish.Config();
        config.setMsgType("alarm");
        config.setMsgConfig(enable ? "yes" : "no");
        config.setObjId(mHostId);
        config.setObjType(PUSH_ENABLE_HOST_UPDATE);
        settingPushEnable(config, 113, callback);
    }
}
