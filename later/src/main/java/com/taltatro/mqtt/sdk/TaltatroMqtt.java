/*
 * Singleton hub that holds one optional main MQTT service and a map of per-host MQTT services
 * keyed by host ID, and sends connect, publish, subscribe and unsubscribe calls to the right one.
 * Every message that arrives on a connected service is logged and then handed to the shared
 * MessageParser's executor as a ParseMessageRunnable. The *Auto methods use a host's service when
 * one is registered for that ID and otherwise use the main service. publishAuto also sends the
 * cloud topic through the main service when one exists. It also stores session IDs, identity
 * fields and timestamps for other code to read back, and the identity getters throw when those
 * values are unset.
 */
package com.taltatro.mqtt.sdk;

import com.taltatro.mqtt.sdk.api.UdpApi;
import com.taltatro.mqtt.sdk.callback.IMqttMessageThreadHandler;
import com.taltatro.mqtt.sdk.callback.OnMqttActionListener;
import com.taltatro.mqtt.sdk.callback.OnMqttStateChangedListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taltatro.mqtt.sdk.internal.MessageParser;
import com.taltatro.mqtt.sdk.internal.MqttLog;
import com.taltatro.mqtt.sdk.internal.ParseMessageRunnable;

import android.util.LruCache;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

import com.google.gson.JsonParser;

public final class TaltatroMqtt {

    /**
     * SDK 版本标识
     */
    private final String SDK_VERSION = "1.0.1.3";
    /**
     * mqtt中默认的 qos 值
     */
    private final int MQTT_QOS_DEFAULT = 0;
    /**
     * mqtt中 Json消息 默认的 topic 值
     */
    private final String ALNONIX_CLOUD_MSG_TOPIC = "Server001";

    /**
     * Only stored and returned by its accessors; nothing in this class branches on it.
     */
    private boolean isDebug = false;

    /**
     * 默认的 MqttActionListener
     */
    private final OnMqttActionListener mOnMqttActionListener = new NoOpMqttActionListener();

    /**
     * 默认的 消息解析类
     */
    private final MessageParser mMessageParser = MessageParser.InstanceHolder.INSTANCE;
    /**
     * 云端 MQTT 主题
     */
    private String mCustomCloudTopic = ALNONIX_CLOUD_MSG_TOPIC;
    /**
     * 云端 MQTT 服务器IP地址
     */
    private String mMainMqttServerIp = "";
    /**
     * 主任务 MQTT-服务类
     */
    private IMqttService mMainMqttService = null;
    /**
     * 主MQTT服务器 对应的主机设备ID
     */
    private String mMainHostId = "";
    /**
     * MQTT跟主机交互的服务映射
     */
    private final HashMap<String, IMqttService> mHostMqttServiceMap = new HashMap<>();

    /**
     * 云端会话 ID
     */
    private String mCloudSessionId = "";
    /**
     * 主机的 会话 ID
     */
    private final HashMap<String, String> mHostSessionIdMap = new HashMap<>();
    /**
     * Type缓存
     */
    private final LruCache<String, Type> mCallbackTypeCacheMap = new LruCache<>(30);

    /**
     * 公司代码
     */
    private String mCompany;
    /**
     * 用户ID
     */
    private String mUserId;
    /**
     * 操作系统
     */
    private String mOs;

    /**
     * 线程处理
     */
    private IMqttMessageThreadHandler mMqttMessageThreadHandler;

    /**
     * 上次注册主机时间
     */
    private long mLastTimeRegisterHostTimeStamp = 0;
    /**
     * 上次登录主机时间
     */
    private long mLastTimeLoginHostTimeStamp = 0;

    /**
     * The holder class creates the instance on first access, so the constructor, and its version
     * print, run once.
     */
    public static TaltatroMqtt getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void connectHostServer(@NonNull IMqttService iMqttService, String subscribeTopic, OnMqttStateChangedListener callback) {
        // The subscribe topic doubles as the host ID that keys the map and that publishAuto,
        // subscribeAuto and unsubscribeAuto later look up.
        String hostId = subscribeTopic;
        // A repeat call with an ID already in the map is ignored entirely, so the new service is
        // neither connected nor given the callback.
        if (hasHostMqttService(hostId)) {
            MqttLog.w("The " + hostId + " service was connected! Return!");
            return;
        }
        // Registered before init and connect, so hasHostMqttService already reports this host
        // while it is still connecting.
        mHostMqttServiceMap.put(hostId, iMqttService);
        MqttLog.d("mHostMqttServiceMap2:" + mHostMqttServiceMap.size() + ":" + iMqttService.mServerIp);
        if (callback != null) {
            iMqttService.addOnStateChangedListener(callback);
        }
        iMqttService.init();
        iMqttService.connect();
        // Each arriving message is logged with an empty hostId, then parsed as a
        // ParseMessageRunnable on the parser's executor.
        iMqttService.addOnMessageArrivedListener((ip, topic, message) -> {
            getInstance().logIpAndTopicMessage(ip, topic, "", message, false);
            mMessageParser.executor.execute(new ParseMessageRunnable(mMessageParser, ip, topic, message));
        });
    }

    /**
     * Only one main service is kept; any call while mMainMqttServerIp is non-empty just logs a
     * warning and leaves the current service in place.
     */
    public void connectMainServer(@NonNull IMqttService iMqttService, OnMqttStateChangedListener callback) {
        String serverIp = iMqttService.getServerIp();
        // An empty IP means no main service is held. It starts empty and disconnectMainServer
        // resets it to empty.
        if (mMainMqttServerIp != null && mMainMqttServerIp.isEmpty()) {
            mMainMqttServerIp = serverIp;
            mMainMqttService = iMqttService;
            if (callback != null) {
                iMqttService.addOnStateChangedListener(callback);
            }
            iMqttService.init();
            iMqttService.connect();
            iMqttService.addOnMessageArrivedListener((ip, topic, message) -> {
                getInstance().logIpAndTopicMessage(ip, topic, "", message, false);
                mMessageParser.executor.execute(new ParseMessageRunnable(mMessageParser, ip, topic, message));
            });
        } else {
            MqttLog.w("The " + serverIp + " service was connected! Return!");
        }
    }

    /**
     * Only host services are destroyed; the main service and the per-host session IDs are left as
     * they are.
     */
    public void disconnectAllHostServer() {
        for (IMqttService iMqttService : mHostMqttServiceMap.values()) {
            iMqttService.destroy();
        }
        mHostMqttServiceMap.clear();
        MqttLog.d("mHostMqttServiceMapDel2:" + mHostMqttServiceMap.size());
    }

    /**
     * An unknown hostId does nothing; the host's session ID entry is not removed.
     */
    public void disconnectHostServer(String hostId) {
        if (hasHostMqttService(hostId)) {
            IMqttService iMqttService = mHostMqttServiceMap.get(hostId);
            iMqttService.destroy();
            mHostMqttServiceMap.remove(hostId);
            MqttLog.d("mHostMqttServiceMapDel1:" + mHostMqttServiceMap.size());
        }
    }

    /**
     * Resetting the IP to empty is what lets connectMainServer accept a new service later;
     * mMainHostId is left unchanged.
     */
    public void disconnectMainServer() {
        if (mMainMqttService != null) {
            mMainMqttService.destroy();
            mMainMqttService = null;
        }
        mMainMqttServerIp = "";
    }

    public LruCache<String, Type> getCallbackTypeCacheMap() {
        return mCallbackTypeCacheMap;
    }

    public String getCloudSessionId() {
        return mCloudSessionId;
    }

    /**
     * Throws instead of returning null or empty, so setCompany must run before any code reads the
     * company.
     */
    @NonNull
    public String getCompany() {
        if (mCompany == null || mCompany.isEmpty()) {
            throw new IllegalArgumentException("Company 不能为空");
        }
        return mCompany;
    }

    public String getCustomCloudTopic() {
        return mCustomCloudTopic;
    }

    public IMqttService getHostMqttService(String hostId) {
        return mHostMqttServiceMap.get(hostId);
    }

    /**
     * Unknown hosts yield an empty string, but a host whose stored session ID is null returns
     * null.
     */
    public String getHostSessionId(String hostId) {
        if (mHostSessionIdMap.containsKey(hostId)) {
            return mHostSessionIdMap.get(hostId);
        }
        return "";
    }

    public long getLastTimeLoginHostTimeStamp() {
        return mLastTimeLoginHostTimeStamp;
    }

    public long getLastTimeRegisterHostTimeStamp() {
        return mLastTimeRegisterHostTimeStamp;
    }

    public String getMainHostId() {
        return mMainHostId;
    }

    @Nullable
    public IMqttService getMainService() {
        return mMainMqttService;
    }

    public MessageParser getMessageParser() {
        return mMessageParser;
    }

    public IMqttMessageThreadHandler getMqttMessageThreadHandler() {
        return mMqttMessageThreadHandler;
    }

    public int getMqttQos() {
        return MQTT_QOS_DEFAULT;
    }

    /**
     * Same precondition as getCompany: setOs must have been called with a non-empty value.
     */
    @NonNull
    public String getOs() {
        if (mOs == null || mOs.isEmpty()) {
            throw new IllegalArgumentException("OS 不能为空");
        }
        return mOs;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getType() {
        return "app";
    }

    /**
     * Same precondition as getCompany: setUserId must have been called with a non-empty value.
     */
    @NonNull
    public String getUserId() {
        if (mUserId == null || mUserId.isEmpty()) {
            throw new IllegalArgumentException("UserId 不能为空");
        }
        return mUserId;
    }

    public boolean hasHostMqttService(String hostId) {
        return mHostMqttServiceMap.containsKey(hostId);
    }

    /**
     * The prefix is set first because the existence check and the asset fallback both build on
     * that path.
     */
    public boolean initDeviceTypeUtils(String path) {
        DeviceTypeUtils.getInstant().setJsonFilePathPrefix(path);

        // 判断 json 文件是否存在
        if (!new File(path + "/" + DeviceTypeUtils.getInstant().getJsonFileName()).exists()) {
            // Falls back to loading from assets only when the file at path/<json file name> is
            // missing. It returns false only if that load fails, and returns true at once when the
            // file already exists.
            if (!DeviceTypeUtils.getInstant().loadConfigFromAssetsFileWithResult()) {
                return false;
            }
        }
        return true;
    }

    public boolean isDebug() {
        return isDebug;
    }

    /**
     * Example: ip X, topic "t", hostId "", message "{\"a\":1}", isPublish true logs "ip:X topic:t
     * hostId: PUBLISH ----------------->" followed by the JSON re-serialized by MqttLog.GSON.
     */
    public void logIpAndTopicMessage(String ip, String topic, String hostId, String message, boolean isPublish) {
        StringBuilder buffer = new StringBuilder().append("ip:").append(ip).append(" topic:").append(topic).append(" hostId:")
                .append(hostId);
        if (isPublish) {
            buffer.append(" PUBLISH");
        } else {
            buffer.append(" RECV");
        }
        buffer.append(" ----------------->\n");
        // If parsing or formatting throws, for example on text that is not JSON, only the header
        // is logged and the message body is dropped from the log.
        try {
            buffer.append(MqttLog.GSON.toJson(JsonParser.parseString(message)));
        } catch (Exception e) {
            buffer.append("");
        }
        MqttLog.d(buffer.toString());
    }

    /**
     * 手动发布到指定IP的MQTT服务
     */
    public void publish(@NonNull IMqttService iMqttService, String topic, String message) {
        // Logged before sending, with an empty hostId; the shared no-op listener discards the
        // publish result.
        logIpAndTopicMessage(iMqttService.getServerIp(), topic, "", message, true);
        iMqttService.publish(topic, message, MQTT_QOS_DEFAULT, mOnMqttActionListener);
    }

    // 发布到MQTT服务
    public void publishAuto(String hostId, String topic, String message) {
        // Stays null when no service is chosen, so the publish log at the end is skipped.
        String ip = null;
        // Host ID not registered: use the main service if there is one.
        if (!hasHostMqttService(hostId) && mMainMqttService != null) {
            mMainMqttService.publish(topic, message, MQTT_QOS_DEFAULT, mOnMqttActionListener);
            ip = mMainMqttServerIp;
            MqttLog.d("mMainMqttService");
        } else if (hasHostMqttService(hostId) && mCustomCloudTopic.equals(topic) && mMainMqttService != null) {
            mMainMqttService.publish(topic, message, MQTT_QOS_DEFAULT, mOnMqttActionListener);
            ip = mMainMqttServerIp;
            MqttLog.d("mMainMqttService1:" + mCustomCloudTopic);
        } else if (hasHostMqttService(hostId)) {
            IMqttService iMqttService = mHostMqttServiceMap.get(hostId);
            iMqttService.publish(topic, message, MQTT_QOS_DEFAULT, mOnMqttActionListener);
            ip = iMqttService.getServerIp();
            MqttLog.d("mHostMqttServiceMap:" + ip);
        } else {
            // Nothing is published, and no listener is told about the failure.
            MqttLog.w("[publishAuto] Has no main mqtt service or " + hostId + " host mqtt service!");
        }

        MqttLog.d("mHostMqttServiceMap1:" + mHostMqttServiceMap.size());

        // Publish is logged only after a service was chosen and its IP is non-empty.
        if (ip != null && !ip.isEmpty()) {
            logIpAndTopicMessage(ip, topic, hostId, message, true);
        }
    }

    public void setCloudSessionId(String cloudSessionId) {
        mCloudSessionId = cloudSessionId;
    }

    public void setCompany(@NonNull String company) {
        mCompany = company;
    }

    public void setCustomCloudTopic(@NonNull String customCloudTopic) {
        this.mCustomCloudTopic = customCloudTopic;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public void setHostSessionId(String hostId, String sessionId) {
        mHostSessionIdMap.put(hostId, sessionId);
    }

    public void setLastTimeLoginHostTimeStamp(long lastTimeLoginHostTimeStamp) {
        this.mLastTimeLoginHostTimeStamp = lastTimeLoginHostTimeStamp;
    }

    public void setLastTimeRegisterHostTimeStamp(long lastTimeRegisterHostTimeStamp) {
        this.mLastTimeRegisterHostTimeStamp = lastTimeRegisterHostTimeStamp;
    }

    public void setMainHost(String hostId) {
        // The old host's "<id>mqtt" topic is dropped before mMainHostId is overwritten, because
        // the unsubscribe needs the old ID.
        if (mMainHostId != null && !mMainHostId.isEmpty()) {
            // 移除原主机订阅
            unsubscribeAuto(mMainHostId, mMainHostId + "mqtt", null);
        }
        mMainHostId = hostId;
        // A null hostId clears the main host without subscribing anything or checking UdpApi.
        if (mMainHostId != null) {
            // 重新订阅新的主机
            subscribeAuto(hostId, hostId + "mqtt", null);

            // 监听时对主控的Host 进行判断
            if (UdpApi.isMonitor()) {
                // Passes the host service for this ID, which is null when none is registered.
                UdpApi.judgeIfMainHost(mMainHostId, TaltatroMqtt.getInstance().getHostMqttService(mMainHostId));
            }
        }
    }

    public void setMqttMessageThreadHandler(IMqttMessageThreadHandler handler) {
        this.mMqttMessageThreadHandler = handler;
    }

    public void setOs(@NonNull String os) {
        this.mOs = os;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    /**
     * 订阅指定IP的MQTT服务
     */
    public void subscribe(@NonNull IMqttService iMqttService, String topic, OnMqttActionListener callback) {
        MqttLog.d("ip:" + iMqttService.mServerIp + " topic:" + topic + " subscribe");
        iMqttService.subscribe(topic, MQTT_QOS_DEFAULT, callback);
    }

    /**
     * 订阅MQTT服务
     */
    public void subscribeAuto(String hostId, String topic, OnMqttActionListener callback) {
        String ip;
        if (hasHostMqttService(hostId)) {
            IMqttService iMqttService = mHostMqttServiceMap.get(hostId);
            subscribe(iMqttService, topic, callback);
            ip = iMqttService.mServerIp;
        } else if (mMainMqttService != null) {
            subscribe(mMainMqttService, topic, callback);
            ip = mMainMqttService.mServerIp;
        } else {
            ip = "";
            String msg = "[subscribeAuto] Has no main mqtt service or " + hostId + " host mqtt service!";
            MqttLog.w(msg);
            // With no usable service, the caller learns of the failure only through the callback;
            // a null callback leaves just the warning.
            if (callback != null) {
                callback.onFailure(new IllegalArgumentException(msg));
            }
        }
        MqttLog.d("ip:" + ip + " topic:" + topic + " subscribeAuto");
    }

    /**
     * 解除订阅 - 指定IP的MQTT服务
     */
    public void unsubscribe(@NonNull IMqttService iMqttService, String topic, OnMqttActionListener callback) {
        MqttLog.d("ip:" + iMqttService.mServerIp + " topic:" + topic + " unsubscribe");
        iMqttService.unsubscribe(topic, callback);
    }

    /**
     * Uses the same routing and failure reporting as subscribeAuto, but calls the service's
     * unsubscribe directly instead of going through unsubscribe().
     */
    public void unsubscribeAuto(String hostId, String topic, OnMqttActionListener callback) {
        String ip;
        if (hasHostMqttService(hostId)) {
            IMqttService iMqttService = mHostMqttServiceMap.get(hostId);
            iMqttService.unsubscribe(topic, callback);
            ip = iMqttService.mServerIp;
        } else if (mMainMqttService != null) {
            mMainMqttService.unsubscribe(topic, callback);
            ip = mMainMqttService.mServerIp;
        } else {
            ip = "";
            String msg = "[unsubscribeAuto] Has no main mqtt service or " + hostId + " host mqtt service!";
            MqttLog.w(msg);
            if (callback != null) {
                callback.onFailure(new IllegalArgumentException(msg));
            }
        }
        MqttLog.d("ip:" + ip + " topic:" + topic + " subscribeAuto");
    }

    /**
     * Private, so the holder's INSTANCE is the only object of this class.
     */
    private TaltatroMqtt() {
        System.out.println("Taltatro MQTT version -> " + SDK_VERSION);
    }

    /**
     * Public, so reading InstanceHolder.INSTANCE directly gives the same object as getInstance().
     */
    public static final class InstanceHolder {
        public static final TaltatroMqtt INSTANCE = new TaltatroMqtt();
    }
}
