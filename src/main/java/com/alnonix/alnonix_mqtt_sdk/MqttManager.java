package com.alnonix.alnonix_mqtt_sdk;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alnonix.alnonix_mqtt_sdk.bean.mqtt.ConnectOption;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;
import com.alnonix.alnonix_mqtt_sdk.callback.OnMessageArrivedListener;
import com.alnonix.alnonix_mqtt_sdk.callback.OnStateChangedListener;
import com.alnonix.alnonix_mqtt_sdk.handler.MqttMsgHandler;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;

/**
 * MQTT管理类(可以同时管理多个MQTT)
 *
 *    0.1 初始化MQTT
 *    0.2 订阅
 *    0.3 重复订阅
 *    0.4 发布
 *    0.5 取消订阅
 *
 */
public class MqttManager {
    private static final String TAG = "MqttManager";

    /**
     * 当前连接服务器标记 云端
     */
    public final static String MQTT_SERVER_MARK_CLOUD = "CLOUD";
    /**
     * 当前连接服务器标记 Host
     */
    public final static String MQTT_SERVER_MARK_HOST = "HOST";
    /**
     * 当前连接服务器标记 Host备用
     */
    public final static String MQTT_SERVER_MARK_HOST_ADD = "HOST_ADD";
    /**
     * 每个MQTT对应一个服务
     * K：服务名称：IP
     */
    private HashMap<String, MqttService> mMqttServices = new HashMap<>();
    /**
     * 每个MQTT服务器IP对应一个IP地址(用于标记服务器)
     * K：服务名称：IP
     */
    private HashMap<String, String> mMqttServiceMarks = new HashMap<>();
    /**
     * MQTT消息处理器
     */
    private MqttMsgHandler mMsgHandler;
    /**
     * 用户Id
     */
    private String mOs = "";
    /**
     * 客户端类型
     */
    private String mType = "";
    /**
     * 站位类别
     * 1.发送普通云端 Topic
     * 2.发WLM云端 Topic （Server001_WLM）
     */
    public final static int FLAG_CLOUD_NORMAL = 0X01;
    /**
     * FLAG_CLOUD_WLM makes publish rewrite most topics to "Server001_WLM". See publish.
     */
    public final static int FLAG_CLOUD_WLM = 0X02;
    private int mCloudTopicFlag = FLAG_CLOUD_NORMAL;
    /**
     * 调试模式
     */
    private boolean mIsDebug = false;
    /**
     * 长短连接ID
     * K：服务器名称
     */
    private HashMap<String, String> mHostSessionIds;
    /**
     * Both session maps are created on their first put. The getters return "" until then.
     */
    private HashMap<String, String> mCloudSessionIds;

    /**
     * Gson
     */
    private Gson mGson;
    /**
     * 处理器消息队列大小
     */
    private int mMqttMessageQueueSize = 50;

    public static MqttManager getInstance() {
        return InstanceHolder.instance;
    }
    /**
     * One Gson instance serves every caller of getGson.
     */
    private MqttManager() {
        mGson = GsonUtil.newGson();
    }
    private static final class InstanceHolder {
        static final MqttManager instance = new MqttManager();
    }


    /**
     * 设置每个服务器是否允许首次链接失败（空实现）
     * @param isFailed 是否允许失败
     */
    public void setAllMqttServerEnableConnectFailureOut(boolean isFailed){

    }

    /**
     * 获取CloudTopicFlag
     * @return CloudTopicFlag
     */
    public int getCloudTopicFlag() {
        return mCloudTopicFlag;
    }

    /**
     * 设置CloudTopicFlag
     * @param cloudTopicFlag cloudTopicFlag
     */
    public void setCloudTopicFlag(int cloudTopicFlag) {
        mCloudTopicFlag = cloudTopicFlag;
    }

    /**
     * 获取MqttMessageQueueSize
     * @return MqttMessageQueueSize
     */
    public int getMqttMessageQueueSize() {
        return mMqttMessageQueueSize;
    }

    /**
     * 设置MqttMessageQueueSize
     * @param mqttMessageQueueSize mqttMessageQueueSize
     */
    public void setMqttMessageQueueSize(int mqttMessageQueueSize) {
        // Read only when the message handler is first created. Changing it later does not resize
        // the existing handler.
        mMqttMessageQueueSize = mqttMessageQueueSize;
    }

    /**
     * 获取mOs
     *
     * @return mOs
     */
    public String getOs() {
        return mOs;
    }

    /**
     * 设置mOs
     *
     * @param mOs userCode
     */
    public void setOs(String mOs) {
        this.mOs = mOs;
    }

    /**
     * 获取mType
     *
     * @return mType
     */
    public String getType() {
        return mType;
    }

    /**
     * 设置mType
     *
     * @param mType clientType
     */
    public void setType(String mType) {
        this.mType = mType;
    }

    /**
     * 设置调试模式
     *
     * @param isDebug 是否调试
     */
    public void setDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }

    /**
     * 获取是否是Debug模式
     *
     * @return 是否是Debug
     */
    public boolean isDebug() {
        return mIsDebug;
    }

    /**
     * 当前版本号
     *
     * @return 版本号
     */
    public String getVersionName() {
        return "0.3.8(31)";
    }

    /**
     * 创建Mqtt服务（默认当前连接服务器标记为Cloud）
     *
     * @param context    上下文
     * @param serverName Mqtt服务器名
     */
    public void createConnect(Context context, String serverName) {
        // Registers the service under MQTT_SERVER_MARK_CLOUD.
        createConnect(context, MQTT_SERVER_MARK_CLOUD, serverName);
    }

    /**
     * 创建Mqtt服务 （手动）
     *
     * @param context    上下文
     * @param serverMark 服务器标记
     * @param serverName 服务器名
     */
    public void createConnect(Context context, String serverMark, String serverName) {
        createConnect(context, serverMark, serverName, new ConnectOption());
    }

    /**
     * 创建Mqtt服务 （手动）
     *
     * @param context    上下文
     * @param serverMark 服务器标记
     * @param serverName 服务器名
     * @param option     连接属性
     */
    public void createConnect(Context context, String serverMark, String serverName, ConnectOption option) {
        // One handler is shared by all services and callbacks. Whichever call comes first creates
        // it.
        if (null == mMsgHandler)
            mMsgHandler = new MqttMsgHandler(mMqttMessageQueueSize);
        // A second call with the same serverName returns here. Its mark and option are ignored and
        // the mark is not recorded.
        if (isHasService(serverName)) {
            Logger.d("The [%s] server is created. Return", serverName);
            return;
        }
        MqttService mqttService = new MqttService(option);
        mqttService.init(context, serverMark, serverName);
        mqttService.connect();
        mqttService.addOnMessageArrivedListener(new OnMessageArrivedListener() {
            @Override
            public void onMessageArrived(String topic, String type, String payload) {
                // Every service feeds the same handler, so callbacks see messages from all
                // servers.
                mMsgHandler.onMessageReceived(topic, type, payload);
            }
        });
        mMqttServices.put(serverName, mqttService);
        // Marks map to server names. Reusing a mark points it at the newer server.
        mMqttServiceMarks.put(serverMark, serverName);
    }

    /**
     * 创建Mqtt服务 （手动）
     *
     * @param context    上下文
     * @param serverMark 服务器标记
     * @param serverName 服务器名
     * @param option     连接属性
     * @param listener   mqtt服务器状态监听
     */
    public void createConnect(Context context, String serverMark, String serverName, ConnectOption option, OnStateChangedListener listener) {
        // Same as the overload above, except the state listener is added before connect() so it
        // sees the connect transitions.
        if (null == mMsgHandler)
            mMsgHandler = new MqttMsgHandler(mMqttMessageQueueSize);
        if (isHasService(serverName)) {
            Logger.d("The [%s] server is created. Return", serverName);
            return;
        }
        MqttService mqttService = new MqttService(option);
        mqttService.init(context, serverMark, serverName);
        if (null != listener)
            mqttService.addOnStateChangedListener(listener);
        mqttService.connect();
        mqttService.addOnMessageArrivedListener(new OnMessageArrivedListener() {
            @Override
            public void onMessageArrived(String topic, String type, String payload) {
                mMsgHandler.onMessageReceived(topic, type, payload);
            }
        });
        mMqttServices.put(serverName, mqttService);
        mMqttServiceMarks.put(serverMark, serverName);
    }

    /**
     * 取消特定的MQTT服务的全部订阅
     *
     * @param serverName 服务器名
     * @param topics     全部订阅关系
     * @param listener   监听器
     */
    public void unsubscribe(String serverName, String[] topics, IMqttActionListener listener) {
        // A missing service is reported through listener.onFailure with a null token rather than
        // thrown.
        if (isHasService(serverName, listener))
            mMqttServices.get(serverName).unsubscribe(topics, listener);
    }

    /**
     * 取消特定的MQTT服务的一个订阅
     *
     * @param serverName 服务器名
     * @param topic      服务器名
     * @param listener   监听器
     */
    public void unsubscribe(String serverName, String topic, IMqttActionListener listener) {
        if (isHasService(serverName, listener))
            mMqttServices.get(serverName).unsubscribe(topic, listener);
    }

    /**
     * 重复订阅特定的MQTT服务（相同订阅不会在订阅）
     *
     * @param serverName 服务器名
     * @param topic      服务器名
     * @param qos        消息质量等级
     * @param listener   监听器
     */
    public void subscribe(String serverName, String topic, int qos, IMqttActionListener listener) {
        if (isHasService(serverName, listener))
            mMqttServices.get(serverName).subscribe(topic, qos, listener);
    }

    /**
     * 发布特定MQTT服务上的Topic
     *
     * @param serverMark 服务器标记
     * @param serverName 服务器名
     * @param topic      服务器名
     * @param qos        消息质量
     * @param msg        消息
     * @param diff       不同
     * @param listener   监听器
     */
    @SuppressWarnings("all")
    public void publish(String serverMark, String serverName, String topic, int qos, String msg, String diff, IMqttActionListener listener) {
        publish(serverMark, serverName, topic, qos, msg, diff, "", listener);
    }

    /**
     * 发布特定MQTT服务上的Topic
     *
     * @param serverName 服务器名
     * @param topic      服务器名
     * @param qos        消息质量
     * @param msg        消息
     * @param diff       不同
     * @param subId      Id
     * @param listener   监听器
     */
    @SuppressWarnings("all")
    public void publish(String serverMark, String serverName, String topic, int qos, String msg, String diff, String subId, IMqttActionListener listener) {
        if (isHasService(serverName, listener)) {
            // In WLM mode the topic becomes "Server001_WLM" unless serverMark is HOST and a HOST
            // server is registered. With mark CLOUD it is always rewritten. With mark HOST and no
            // HOST entry it is also rewritten.
            if (getInstance().getCloudTopicFlag() == FLAG_CLOUD_WLM
                    && (
                    !TextUtils.equals(serverMark, MQTT_SERVER_MARK_HOST)
                            || TextUtils.isEmpty(getMqttServerIp(MQTT_SERVER_MARK_HOST))
            ))
                topic = "Server001_WLM";
            mMqttServices.get(serverName).publish(topic, msg, qos, listener);
            // Logged under the final topic, after any rewrite.
            Logger.tag("MqttManager-" + topic).json(msg);
        }
    }

    /**
     * 添加监听器
     *
     * @param type     类型
     * @param listener 监听器
     * @param <T>      Bean类型
     */
    public <T> void addCallback(int type, IBaseCallback<T> listener) {
        // Creating the handler here lets callbacks be registered before any connection exists.
        if (null == mMsgHandler)
            mMsgHandler = new MqttMsgHandler(mMqttMessageQueueSize);
        mMsgHandler.addCallback(type, listener);
    }


    /**
     * 添加监听器
     *
     * @param type     类型
     * @param listener 监听器
     * @param index    等级
     * @param <T>      Bean类型
     */
    public <T> void addCallback(int type, IBaseCallback<T> listener, int index) {
        if (null == mMsgHandler)
            mMsgHandler = new MqttMsgHandler(mMqttMessageQueueSize);
        mMsgHandler.addCallback(type, listener, index);
    }


    /**
     * Hands a result to the callbacks waiting under this mark, on the main looper as the handler's
     * own replies are: for replies that the handler does not read itself (the later program's
     * TaltatroMqtt reads device groups and OTA from the same messages).
     */
    public <T> void notifySuccess(int type, T data, String code) {
        if (null == mMsgHandler)
            mMsgHandler = new MqttMsgHandler(mMqttMessageQueueSize);
        mMsgHandler.notifySuccess(type, data, code);
    }

    public void notifyFailure(int type, String code) {
        if (null == mMsgHandler)
            mMsgHandler = new MqttMsgHandler(mMqttMessageQueueSize);
        mMsgHandler.notifyFailure(type, code);
    }

    /**
     * The handler is kept and only its callbacks are dropped.
     */
    public void clearCallback() {
        if (null == mMsgHandler)
            mMsgHandler = new MqttMsgHandler(mMqttMessageQueueSize);
        mMsgHandler.clearCallbacks();
    }

    /**
     * 移除指定标记的回调数据
     *
     * @param type type
     */
    public void removeCallback(int type) {
        if (null == mMsgHandler)
            mMsgHandler = new MqttMsgHandler(mMqttMessageQueueSize);
        mMsgHandler.removeCallbacks(type);
    }

    /**
     * Removes the registrations of this one callback.
     */
    public void removeCallback(IBaseCallback<?> callback) {
        if (null == mMsgHandler)
            mMsgHandler = new MqttMsgHandler(mMqttMessageQueueSize);
        mMsgHandler.removeCallback(callback);
    }

    /**
     * 添加消息监听器Listener
     *
     * @param key      Mqtt服务的Key
     * @param listener 监听器
     */
    public void addOnMqttMessageArrivedListener(String key, OnMessageArrivedListener listener) {
        if (isHasService(key)) {
            MqttService service = mMqttServices.get(key);
            if (service != null) {
                service.addOnMessageArrivedListener(listener);
            }
        }
    }

    public void removeOnMqttMessageArrivedListener(String key, OnMessageArrivedListener listener) {
        if (isHasService(key)) {
            MqttService service = mMqttServices.get(key);
            if (service != null) {
                service.removeOnMessageArrivedListener(listener);
            }
        }
    }

    /**
     * 添加Mqtt的监听
     *
     * @param key      Mqtt服务的Key
     * @param listener 监听器
     */
    public void addOnMqttServiceStateChangedListener(String key, OnStateChangedListener listener) {
        if (isHasService(key)) {
            // A null listener is silently skipped.
            if (listener != null) {
                MqttService service = mMqttServices.get(key);
                service.addOnStateChangedListener(listener);
            }
        }
    }

    public void removeOnMqttServiceStateChangedListener(String key, OnStateChangedListener listener) {
        if (isHasService(key)) {
            MqttService service = mMqttServices.get(key);
            service.removeOnStateChangedListener(listener);
        }
    }

    /**
     * 获取指定Key的Mqtt服务
     *
     * @param key mqtt服务的Key
     * @return mqtt服务
     */
    @SuppressWarnings("all")
    public MqttService getService(String key) {
        // Returns null when no service is registered under key.
        if (isHasService(key))
            return mMqttServices.get(key);
        return null;
    }

    /**
     * 设置Host的SessionId
     *
     * @param mark mark
     * @param ip   sessionId
     */
    public void putHostSessionId(String mark, String ip) {
        if (null == mHostSessionIds)
            mHostSessionIds = new HashMap<>();
        mHostSessionIds.put(mark, ip);
    }

    /**
     * 获取Host的SessionId
     *
     * @param mark mark
     * @return Host的SessionId
     */
    public String getHostSessionId(String mark) {
        // Returns "" for an unknown mark. A null value stored by put comes back as null.
        return (null != mHostSessionIds && mHostSessionIds.containsKey(mark)) ? mHostSessionIds.get(mark) : "";
    }

    /**
     * 设置云端的SessionId
     *
     * @param mark mark
     * @param ip   sessionId
     */

    public void putCloudSessionId(String mark, String ip) {
        if (null == mCloudSessionIds)
            mCloudSessionIds = new HashMap<>();
        mCloudSessionIds.put(mark, ip);
    }

    /**
     * 获取云端的SessionId
     *
     * @param mark mark
     * @return 云端的SessionId
     */
    public String getCloudSessionId(String mark) {
        return (null != mCloudSessionIds && mCloudSessionIds.containsKey(mark)) ? mCloudSessionIds.get(mark) : "";
    }

    /**
     * 断开MQTT连接(不移除服务器标记)
     *
     * @see #disconnect(String,String)
     */
    private void disconnect(String serverName) {
        // Passes "" as the mark, so registered marks stay in place.
        disconnect("", serverName);
    }

    /**
     * 断开MQTT连接
     * @param tag 标记
     * @param serverName 服务器名称
     */
    public void disconnect(String tag, String serverName) {
        // The mark is removed even when no service existed. tag and serverName are not checked
        // against each other.
        if (isHasService(serverName)) {
            mMqttServices.get(serverName).destroy();
            mMqttServices.remove(serverName);
        }
        mMqttServiceMarks.remove(tag);
    }

    /**
     * 断开所有MQTT连接
     */
    public void disconnectAll() {
        // Destroys every service, then drops all marks and callbacks. The message handler object
        // itself is kept.
        if (null != mMqttServices) {
            for (Map.Entry<String, MqttService> entry : mMqttServices.entrySet()) {
                entry.getValue().destroy();
            }
            mMqttServices.clear();
        }
        mMqttServiceMarks.clear();
        clearCallback();
    }

    /**
     * 校验是否有Mqtt的Service
     *
     * @param key      关键字
     * @param listener 监听器，执行失败回调(null则不回调)
     * @return true-存在 false-不存在
     */
    private boolean isHasService(String key, IMqttActionListener listener) {
        // Same check, but a miss also calls listener.onFailure when a listener is given.
        if (isHasService(key)) {
            return true;
        }
        if (null != listener)
            listener.onFailure(null, new RuntimeException(String.format("Have no this MQTT[%s] service", key)));
        return false;
    }

    /**
     * 校验是否有Mqtt的Service
     *
     * @param key 关键字
     * @return true-存在 false-不存在
     */
    private boolean isHasService(String key) {
        // A key mapped to null counts as absent.
        return mMqttServices != null && mMqttServices.containsKey(key) && mMqttServices.get(key) != null;
    }

    /**
     * 获取主机连接地址（没有就获取云端）
     *
     * @param mark mark
     * @return 地址
     */
    public String getMqttServerIpOrCloud(String mark) {
        // Falls back to the CLOUD entry when the mark has no entry or an empty one. The result can
        // still be null.
        String ip = getMqttServerIp(mark);
        if (TextUtils.isEmpty(ip))
            ip = getMqttServerIp(MQTT_SERVER_MARK_CLOUD);
        return ip;
    }

    /**
     * 获取主机连接地址
     *
     * @param mark mark
     * @return 地址
     */
    public String getMqttServerIp(String mark) {
        // Returns the server name that createConnect stored for this mark, or null if none.
        return mMqttServiceMarks.get(mark);
    }

    public Gson getGson() {
        return mGson;
    }
}
