/*
 * Base class for the SDK's API objects. It builds JSON request envelopes, sends them through the
 * MqttManager singleton, and tracks the reply callbacks each instance registers. A request starts
 * in a publishToCloud or publishToHost helper, which picks the server address and session id. It
 * then goes to publish, which serializes the payload with createMsg and hands the string to
 * MqttManager. Subclasses publish first and then call addCallback with a mark, and
 * removeAllCallbacks later unregisters the callbacks added through this instance. Server ip, user
 * id and host id are mutable fields that subclasses read when they build payloads.
 */
package com.alnonix.alnonix_mqtt_sdk.api;

import android.text.TextUtils;

import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.bean.base.BasePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.Info;
import com.alnonix.alnonix_mqtt_sdk.bean.base.Status;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;

/**
 * Description: api 父类.封装了对 MQTT 的最基本调用方法 {@link #publish(String, String, String, int, Object[], String, String, IMqttActionListener)}
 * <p>
 */

public class IApi {
    /**
     * Fallback address that getServerIp returns when MqttManager has none for the requested topic
     * type.
     */
    protected String mMqttServerIp;
    protected String mUserId;
    /**
     * Host id that subclasses copy into their payloads; it stays null when one of the shorter
     * constructors is used.
     */
    protected String mHostId;
    /**
     * 回调存储集合,通过实现 removeAllCallbacks() 释放所有和 MqttManager 关联的回调回收引用
     */
    protected Set<Integer> mCallbackMarksSet = new HashSet<>();
    /** The callbacks registered through this api object: removeAllCallbacks removes these, no other's. */
    protected Set<IBaseCallback<?>> mCallbacks = new HashSet<>();

    public IApi(String mMqttServerIp) {
        this.mMqttServerIp = mMqttServerIp;
    }

    public IApi(String mMqttServerIp, String mUserId) {
        this.mMqttServerIp = mMqttServerIp;
        this.mUserId = mUserId;
    }

    public IApi(String mMqttServerIp, String mUserId, String mHostId) {
        this.mMqttServerIp = mMqttServerIp;
        this.mUserId = mUserId;
        this.mHostId = mHostId;
    }


    /**
     * 添加到回调集合,并添加到 MqttManager
     *
     * @param callbackMark 订阅消息设置的 callbackMark ,回调标志
     * @param callback     回调
     * @param <T>          收到数据的类型
     */
    public <T> void addCallback(int callbackMark, IBaseCallback<T> callback) {
        // A null callback is ignored: nothing is registered with MqttManager and neither set
        // changes. Both sets are HashSets, so adding the same callback or mark twice keeps one
        // entry of each.
        if (callback != null) {
            MqttManager.getInstance().addCallback(callbackMark, callback);
            mCallbackMarksSet.add(callbackMark);
            mCallbacks.add(callback);
        }
    }

    /**
     * Same as the two-argument form, but also forwards a timeout to MqttManager; how the timeout
     * is applied is up to MqttManager.
     */
    public <T> void addCallback(int callbackMark, IBaseCallback<T> callback, int timeout) {
        if (callback != null) {
            MqttManager.getInstance().addCallback(callbackMark, callback, timeout);
            mCallbackMarksSet.add(callbackMark);
            mCallbacks.add(callback);
        }
    }

    /**
     * 创建需要发送的消息
     *
     * @param topicType topicType
     * @param cmd       cmd
     * @param data      数据
     * @param sessionId MQTT 通道号
     * @return 消息
     */
    public String createMsg(String topicType, String cmd, Object data, String sessionId) {
        // Wraps the single payload as one data element, defaults the type to CLOUD, stamps the
        // current time in milliseconds and sets errCode to -1.
        return createMsg("CLOUD", topicType, cmd, sessionId, String.valueOf(System.currentTimeMillis()), "-1", data);
    }

    /**
     * The array is passed as the varargs array itself, so each element becomes its own entry in
     * body.data rather than one nested list.
     */
    public String createMsg(String topicType, String cmd, Object[] data, String sessionId) {
        return createMsg("CLOUD", topicType, cmd, sessionId, String.valueOf(System.currentTimeMillis()), "-1", data);
    }

    public String createMsg(String topicType, String cmd, Object data, String sessionId, String timeStamp, String errCode) {
        return createMsg("CLOUD", topicType, cmd, sessionId, timeStamp, errCode, data);
    }

    /**
     * 创建需要发送的消息
     *
     * @param type      CLOUD 或 HOST
     * @param topicType topicType
     * @param cmd       cmd
     * @param sessionId MQTT 通道号
     * @param timeStamp 时间戳
     * @param errCode   当前状态码
     * @param data      数据
     * @return 消息
     */
    public String createMsg(String type, String topicType, String cmd, String sessionId, String timeStamp, String errCode, Object... data) {
        // Each field of the envelope comes from the arguments or from MqttManager state at the
        // moment of the call, so the message reflects the manager's os, type and topic flag when
        // it is built.
        BasePublish msg = new BasePublish();
        BasePublish.Head head = new BasePublish.Head();
        head.setCmd(cmd);
        head.setSessionId(sessionId);
        // A fixed version string is sent in every head, and uuid is left empty.
        head.setVersion("255564354534535-345234-452345");
        head.setTimeStamp(timeStamp);
        head.setUuid("");
        // The topic goes into the head only when the cloud topic flag is 2, and then for any type
        // except HOST, unless no HOST server address is known. Example: flag 2, type HOST, HOST
        // address set gives no topic; flag 2, type HOST, HOST address empty sets the topic.
        if (MqttManager.getInstance().getCloudTopicFlag() == 2 && (!TextUtils.equals("HOST", type) || TextUtils.isEmpty(MqttManager.getInstance().getMqttServerIp("HOST")))) {
            head.setTopic(topicType);
        }
        msg.setHead(head);

        BasePublish.Body body = new BasePublish.Body();

        Status status = new Status();
        Status.StatusBean statusBean = new Status.StatusBean();
        statusBean.setErrcode(errCode);
        status.setStatus(statusBean);
        Info info = new Info();
        Info.InfoBean infoBean = new Info.InfoBean();
        infoBean.setOs(MqttManager.getInstance().getOs());
        infoBean.setType(MqttManager.getInstance().getType());
        info.setInfo(infoBean);

        // Attributes hold exactly two entries in this order: status with errCode, then info with
        // the manager's os and type.
        List<Object> attributes = new ArrayList<>();
        attributes.add(status);
        attributes.add(info);
        body.setAttributes(attributes);

        // Copies data into a mutable list; a null varargs array would make Arrays.asList throw.
        body.setData(new ArrayList<Object>(Arrays.asList(data)));

        msg.setBody(body);
        // Serialized with the manager's shared Gson instance, so that instance's configuration
        // decides the JSON layout.
        return MqttManager.getInstance().getGson().toJson(msg);
    }

    public String getHostId() {
        return mHostId;
    }

    public String getMqttServerIp() {
        return mMqttServerIp;
    }

    /**
     * @return 随机 MQTT 序列号
     */
    public String getRandomSeq() {
        // Math.random is in [0,1), so the result runs from 0 to 9999. For example, 0.12345 × 10000
        // = 1234.5, truncated to 1234. Values can repeat.
        return String.valueOf((int) (Math.random() * 10000));
    }

    /**
     * 获取 MQTT 服务器地址
     *
     * @return MQTT 服务器地址
     */
    public String getServerIp(String topicType) {
        // TextUtils.isEmpty treats null and the empty string alike, so either one falls back to
        // the address given at construction.
        String ip = MqttManager.getInstance().getMqttServerIpOrCloud(topicType);
        return TextUtils.isEmpty(ip) ? mMqttServerIp : ip;
    }

    public String getUserId() {
        return mUserId;
    }


    public void publish(String userId, String serverIP, String topicType, int callbackMark, Object[] data, String cmd, String sessionId, IMqttActionListener listener) {
        // The first argument is used both as createMsg's type, which the helpers set to CLOUD or
        // HOST and which affects the topic rule, and as the userId MqttManager receives.
        String msg = createMsg(userId, topicType, cmd, sessionId, String.valueOf(System.currentTimeMillis()), "-1", data);
        MqttManager.getInstance().publish(userId, serverIP, topicType, callbackMark, msg, cmd, sessionId, listener);
    }

    public void publish(String userId, String serverIP, String topicType, int callbackMark, Object data, String cmd, String sessionId, IMqttActionListener listener) {
        // In this Object overload the payload becomes a single data element, unlike the Object[]
        // overload above.
        String msg = createMsg(userId, topicType, cmd, sessionId, String.valueOf(System.currentTimeMillis()), "-1", data);
        MqttManager.getInstance().publish(userId, serverIP, topicType, callbackMark, msg, cmd, sessionId, listener);
    }

    public void publishToCloud(int callbackMark, Object data, String cmd, IMqttActionListener listener) {
        // Cloud requests go to topic type Server001, using the session id MqttManager holds for
        // the resolved cloud address.
        String serverIP = getServerIp("CLOUD");
        String sessionId = MqttManager.getInstance().getCloudSessionId(serverIP);
        publish("CLOUD", serverIP, "Server001", callbackMark, data, cmd, sessionId, listener);
    }


    public void publishToHost(String topicType, int callbackMark, Object data, String cmd, IMqttActionListener listener) {
        String serverIP = getServerIp("HOST");
        // Looks up the session id for the resolved host address. The two overloads differ only in
        // whether the payload is one object or an array spread into data.
        String sessionId = MqttManager.getInstance().getHostSessionId(serverIP);
        publish("HOST", serverIP, topicType, callbackMark, data, cmd, sessionId, listener);
    }
    public void publishToHost(String topicType, int callbackMark, Object[] data, String cmd, IMqttActionListener listener) {
        String serverIP = getServerIp("HOST");
        String sessionId = MqttManager.getInstance().getHostSessionId(serverIP);
        publish("HOST", serverIP, topicType, callbackMark, data, cmd, sessionId, listener);
    }

    public void publishToHost(String topicType, int callbackMark, Object data, String cmd, final String sessionId, IMqttActionListener listener) {
        // The caller-supplied session id skips the manager lookup, but the server address is still
        // resolved.
        publish("HOST", getServerIp("HOST"), topicType, callbackMark, data, cmd, sessionId, listener);
    }

    public void publishToHost(String userId, String serverIP, String topicType, int callbackMark, Object data, String cmd, String sessionId, IMqttActionListener listener) {
        // Passes everything straight through, so the caller chooses type, server and session;
        // nothing is resolved here.
        publish(userId, serverIP, topicType, callbackMark, data, cmd, sessionId, listener);
    }

    /**
     * 移除所有和 {@link MqttManager} 关联的回调
     */
    public void removeAllCallbacks() {
        // Each callback registered through this object is removed from MqttManager, and then the sets
        // are cleared. Another api object's registrations under the same mark stay: a screen that
        // closes must not drop a request another screen is waiting on.
        for (IBaseCallback<?> callback : mCallbacks) {
            MqttManager.getInstance().removeCallback(callback);
        }
        mCallbacks.clear();
        mCallbackMarksSet.clear();
    }


    /**
     * 移除与 {@link #addCallback} 添加的回调
     *
     * @param callbackMark 订阅消息设置的 callbackMark,回调标志
     */
    public void removeCallback(int... callbackMark) {
        for (int mark : callbackMark) {
            // Removes by mark in MqttManager only and leaves the local sets untouched, so a later
            // removeAllCallbacks still tries to remove those callback objects. An empty argument
            // list does nothing.
            MqttManager.getInstance().removeCallback(mark);
        }
    }

    public void setHostId(String mHostId) {
        this.mHostId = mHostId;
    }

    public void setMqttServerIp(String mMqttServerIp) {
        this.mMqttServerIp = mMqttServerIp;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }
}
