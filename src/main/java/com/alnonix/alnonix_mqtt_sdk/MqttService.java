/*
 * Wraps a Paho MQTT client, which is either a MqttAsyncClient or a MqttAndroidClient, behind a
 * small state machine. init builds the connect options from a ConnectOption. connect creates the
 * client once and starts an asynchronous connection. Paho then calls back into ClientCallback,
 * which turns connection events into integer state codes for the state listeners and decodes
 * message payloads as UTF-8 text for the message listeners. subscribe, unsubscribe and publish
 * only reach the client once it exists and is connected; otherwise they fail at once through the
 * caller's listener. mCurrentState is shared between caller calls and library callbacks, and
 * destroy tears everything down, including both listener lists.
 */
package com.alnonix.alnonix_mqtt_sdk;

import android.content.Context;
import android.text.TextUtils;

import com.alnonix.alnonix_mqtt_sdk.bean.mqtt.ConnectOption;
import com.alnonix.alnonix_mqtt_sdk.callback.OnMessageArrivedListener;
import com.alnonix.alnonix_mqtt_sdk.callback.OnStateChangedListener;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

/**
 * 使用方法：
 * 第一步：使用MqttService的init方法初始化，然后调用connect方法连接；
 * 第二步：使用MqttService的addOnMessageArrivedListener(listener)方法注册新消息的回调接口；
 * 第三步：连接上mqtt服务器后调用subscribe方法订阅自己需要的消息；
 * 第四步：在页面销毁时调用destroy方法结束连接。
 */
public class MqttService implements ListenerRegistry {
    /**
     * Mqtt连接状态——初始化
     */
    public static final int MQTT_STATE_INIT = 20001;
    /**
     * Mqtt连接状态——连接中
     */
    public static final int MQTT_STATE_CONNECTING = 20002;
    /**
     * Mqtt连接状态——已连接
     */
    public static final int MQTT_STATE_CONNECTED = 20003;
    /**
     * Mqtt连接状态——连接失败
     */
    public static final int MQTT_STATE_CONNECT_FAILURE = 20004;
    /**
     * Mqtt连接状态——连接断开
     */
    public static final int MQTT_STATE_CONNECT_LOST = 20005;
    /**
     * Mqtt连接状态——重试连接
     */
    public static final int MQTT_STATE_CONNECT_RETRY = 20006;
    /**
     * Mqtt连接状态——网络不可用
     */
    public static final int MQTT_STATE_NETWORK_UNAVAILABLE = 20007;
    /**
     * Mqtt连接状态——重试次数用完
     */
    public static final int MQTT_STATE_CONNECT_FAILURE_OUT_OF_RETRY_COUNT = 20008;
    /**
     * Mqtt连接状态——本地服务器列表中没有对应的服务器
     */
    public static final int MQTT_STATE_CONNECT_REMOVE_LOCAL_SERVER = 20009;
    /**
     * Mqtt连接状态——主动断开连接
     */
    public static final int MQTT_STATE_CONNECT_LOST_INITIATIVE = 20010;
    /**
     * ClientFlag——Android版本
     */
    public static final int CLIENT_FLAG_ANDROID = 0x0001;
    /**
     * ClientFlag——Mqtt异步客户端
     */
    public static final int CLIENT_FLAG_ASYNC = 0x0002;
    /**
     * Persistence——使用Memory持久化
     */
    public static final int PERSISTENCE_FLAG_MEMORY = 0x0001;
    /**
     * Persistence——使用File持久化
     */
    public static final int PERSISTENCE_FLAG_FILE = 0x0002;

    /**
     * 默认重连间隔
     */
    public static final int MQTT_RECONNECT_INTERVAL = 30 * 1000;
    /**
     * 默认keepalive间隔
     */
    public static final int MQTT_KEEP_ALIVE_INTERVAL = 60;
    /**
     * 默认连接超时时间
     */
    public static final int MQTT_CONNECT_TIMEOUT = 10;
    /**
     * 最大能接受的消息数量
     */
    public static final int MQTT_MAX_INFLIGHT = 50;
    /**
     * 日志标签
     */
    private String mTag = "MqttService";
    /**
     * Context
     */
    private Context mContext;
    /**
     * Mqtt客户端
     */
    private IMqttAsyncClient mClient;
    /**
     * 连接配置选项
     */
    private MqttConnectOptions mMqttConnectOptions;
    /**
     * 当前连接状态
     */
    private int mCurrentState = MQTT_STATE_INIT;
    /**
     * ServerId
     */
    private String mServerMark;
    /**
     * 服务器地址
     */
    private String mServerIp;
    /**
     * 状态变化监听器（连接失败等）
     */
    private List<OnStateChangedListener> mOnStateChangedListeners;
    /**
     * 新消息的监听器
     */
    private List<OnMessageArrivedListener> mOnMessageArrivedListeners;

    /**
     * Never null after construction. It supplies the client flag, persistence flag, credentials
     * and timing values read by init and connect.
     */
    private ConnectOption mConnectOption;

    /**
     * 构造器
     *
     * @param option 连接参数
     */
    public MqttService(ConnectOption option) {
        // A null option falls back to a default ConnectOption, so init and connect can call its
        // getters without null checks.
        mConnectOption = null == option ? new ConnectOption() : option;
    }

    /**
     * 初始化
     *
     * @param context   Context
     * @param serverId  服务器id
     * @param serverUri 服务器地址
     */
    public void init(Context context,
                     String serverId,
                     String serverUri) {
        // The reset is reported before the server fields below are assigned. Listeners therefore
        // receive the id and address from any previous init, or null on the first call.
        mCurrentState = MQTT_STATE_INIT;
        onStateChanged(mCurrentState, 0, null);

        mContext = context;
        mServerMark = serverId;
        mServerIp = serverUri;

        // Any flag other than CLIENT_FLAG_ASYNC counts as the Android client, the same as the
        // branch in connect. For example, serverId "s1" with the async flag gives the tag
        // "MqttAsyncClient(s1)".
        mTag = mConnectOption.getClientFlag() == CLIENT_FLAG_ASYNC ? "MqttAsyncClient" : "MqttAndroidClient";
        mTag += "(" + mServerMark + ")";

        mMqttConnectOptions = new MqttConnectOptions();
        mMqttConnectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);

        String userName = mConnectOption.getUserName();
        // A null or empty user name or password leaves the Paho default in place, so the
        // connection is made without that credential.
        if (!TextUtils.isEmpty(userName)) {
            mMqttConnectOptions.setUserName(userName);
        }
        String password = mConnectOption.getPassword();
        if (!TextUtils.isEmpty(password)) {
            mMqttConnectOptions.setPassword(password.toCharArray());
        }

        // Paho reconnects by itself after a loss. A successful retry arrives in
        // ClientCallback.connectComplete with reconnect set to true.
        mMqttConnectOptions.setAutomaticReconnect(true);
        // These four values come from ConnectOption, not from the MQTT_* constants declared in
        // this class.
        mMqttConnectOptions.setConnectionTimeout(mConnectOption.getConnectionTimeout());
        mMqttConnectOptions.setMaxReconnectDelay(mConnectOption.getMaxReconnectDelay());
        mMqttConnectOptions.setKeepAliveInterval(mConnectOption.getKeepAliveInterval());
        mMqttConnectOptions.setMaxInflight(mConnectOption.getMaxInflight());
    }

    /**
     * 连接到服务器
     */
    public void connect() {
        // CONNECTING is reported before any client work. If creation throws, listeners see
        // CONNECTING followed immediately by CONNECT_FAILURE.
        mCurrentState = MQTT_STATE_CONNECTING;
        onStateChanged(mCurrentState, 0, null);

        // Only the plain tcp scheme is built here, so mServerIp must be given as host:port without
        // a scheme.
        String clientURI = "tcp://" + mServerIp;

        try {
            // The client is created only once. A later init with a different address has no effect
            // on the URI until destroy sets mClient back to null.
            if (null == mClient) {
                MqttClientPersistence persistence;
                if (mConnectOption.getClientPersistence() == PERSISTENCE_FLAG_FILE) {
                    // File persistence needs the Context passed to init, so init must run before
                    // connect.
                    String cacheDir = mContext.getFilesDir().getAbsolutePath() + "/MqttAndroidClient/";
                    persistence = new MqttDefaultFilePersistence(cacheDir);
                } else {
                    persistence = new MemoryPersistence();
                }
                if (mConnectOption.getClientFlag() == CLIENT_FLAG_ASYNC) {
                    // generateClientId gives each newly created client a fresh id, so a client
                    // created after destroy connects under a different id.
                    mClient = new MqttAsyncClient(clientURI, MqttClient.generateClientId(), persistence);
                } else {
                    mClient = new MqttAndroidClient(mContext, clientURI, MqttClient.generateClientId(), persistence);
                }
            }

            // A new ClientCallback is installed on every connect, replacing the previous one, so a
            // reused client still reports to this instance.
            mClient.setCallback(new ClientCallback());

            // The connection is asynchronous. CONNECTED is reported by
            // ClientCallback.connectComplete, which is why onSuccess below only logs and the state
            // is not reported twice.
            mClient.connect(mMqttConnectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Logger.tag(mTag).d("连接成功");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    // Only a failure of this connect attempt lands here, reported with its
                    // exception and a retry count of 0.
                    mCurrentState = MQTT_STATE_CONNECT_FAILURE;
                    onStateChanged(mCurrentState, 0, exception);
                }
            });
        } catch (MqttException me) {
            // Synchronous errors, such as from creating the client or persistence, map to the same
            // failure state. Listeners get a null throwable, and the exception is only logged.
            mCurrentState = MQTT_STATE_CONNECT_FAILURE;
            onStateChanged(mCurrentState, 0, null);
            Logger.e(me, "connect");
        }
    }

    /**
     * 销毁服务
     */
    public void destroy() {
        // Nothing happens if connect never created a client or destroy already ran. In that case
        // no CONNECT_LOST_INITIATIVE event is sent and the state listeners are kept.
        if (null == mClient) return;

        // Message listeners are cleared before disconnecting, so messages that arrive during
        // teardown reach no one.
        clearOnMessageArrivedListener();
        try {
            // Only MqttAndroidClient holds Android-side resources tied to the Context, so only
            // that client type gets this call.
            if (mClient instanceof MqttAndroidClient) {
                ((MqttAndroidClient) mClient).unregisterResources();
            }
            // If any step here throws, the remaining steps are skipped and mClient keeps its
            // value. The code after the catch still reports CONNECT_LOST_INITIATIVE.
            mClient.disconnect();
            mClient.close();
            mClient.setCallback(null);
            mClient = null;
        } catch (Exception e) {
            Logger.e(e, "destroy");
        }
        Logger.tag(mTag).d("主动断开连接");
        // Reported before the state listeners are cleared, so they receive this final event
        // exactly once.
        mCurrentState = MQTT_STATE_CONNECT_LOST_INITIATIVE;
        onStateChanged(mCurrentState, 0, null);
        // After destroy, state listeners must be added again before a new init or connect can be
        // observed.
        clearOnStateChangedListener();
    }

    /**
     * 不支持的初始化方式
     *
     * @param serverId  服务器id
     * @param serverUri 服务器地址
     */
    public void init(String serverId,
                     String serverUri) {
        // Always throws; only the overload that takes a Context can initialise the service.
        throw new UnsupportedOperationException();
    }

    /**
     * 订阅消息
     *
     * @param topic    主题
     * @param qos      订阅质量
     * @param listener 监听器
     */
    public void subscribe(String topic, int qos, IMqttActionListener listener) {
        // The guard reports the failure through the listener and returns, so below this point
        // mClient is non-null and connected.
        if (isClientDisconnected(listener)) return;

        try {
            mClient.subscribe(topic, qos, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Logger.tag(mTag).d("订阅成功 [" + topic + "]");
                    if (null != listener) {
                        listener.onSuccess(asyncActionToken);
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Logger.tag(mTag).d("订阅失败 [" + topic + "]");
                    if (null != listener) {
                        listener.onFailure(asyncActionToken, exception);
                    }
                }
            });
        } catch (MqttException me) {
            Logger.e(me, "subscribe");
            // A synchronous failure is reported with a null token, like the guard path, so
            // listeners must accept a null token.
            if (null != listener) listener.onFailure(null, me);
        }
    }

    /**
     * Array form: qos[i] applies to topic[i]. Results are forwarded to the caller's listener the
     * same way as in the single-topic overload.
     */
    public void subscribe(String[] topic, int[] qos, IMqttActionListener listener) {
        if (isClientDisconnected(listener)) return;

        try {
            mClient.subscribe(topic, qos, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Logger.tag(mTag).d("订阅成功 [" + Arrays.toString(topic) + "]");
                    if (null != listener) {
                        listener.onSuccess(asyncActionToken);
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Logger.tag(mTag).d("订阅失败 [" + Arrays.toString(topic) + "]");
                    if (null != listener) {
                        listener.onFailure(asyncActionToken, exception);
                    }
                }
            });
        } catch (MqttException me) {
            Logger.e(me, "subscribe");
            if (null != listener) listener.onFailure(null, me);
        }
    }

    /**
     * 取消订阅
     *
     * @param topic    主题
     * @param listener 监听器
     */
    public void unsubscribe(String topic, IMqttActionListener listener) {
        if (isClientDisconnected(listener)) return;

        try {
            mClient.unsubscribe(topic, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Logger.tag(mTag).d("取消订阅成功 [" + topic + "]");
                    if (null != listener) {
                        listener.onSuccess(asyncActionToken);
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Logger.tag(mTag).d("取消订阅失败 [" + topic + "]");
                    if (null != listener) {
                        listener.onFailure(asyncActionToken, exception);
                    }
                }
            });
        } catch (MqttException me) {
            Logger.e(me, "subscribe");
            if (null != listener) listener.onFailure(null, me);
        }
    }

    /**
     * Array form of unsubscribe. It logs the whole topic list and forwards results exactly like
     * the single-topic overload.
     */
    public void unsubscribe(String[] topic, IMqttActionListener listener) {
        if (isClientDisconnected(listener)) return;

        try {
            mClient.unsubscribe(topic, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Logger.tag(mTag).d("取消订阅成功 [" + Arrays.toString(topic) + "]");
                    if (null != listener) {
                        listener.onSuccess(asyncActionToken);
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Logger.tag(mTag).d("取消订阅失败 [" + Arrays.toString(topic) + "]");
                    if (null != listener) {
                        listener.onFailure(asyncActionToken, exception);
                    }
                }
            });
        } catch (MqttException me) {
            Logger.e(me, "subscribe");
            if (null != listener) listener.onFailure(null, me);
        }
    }

    /**
     * 发消息
     *
     * @param topic      主题
     * @param content    消息内容，目前仅支持String
     * @param qos        消息质量
     * @param listener   监听器
     */
    public void publish(
            String topic,
            String content,
            int qos,
            IMqttActionListener listener) {
        if (isClientDisconnected(listener)) return;

        try {
            // content must be non-null. It is encoded with the platform default charset, while
            // messageArrived decodes payloads as UTF-8.
            MqttMessage msg = new MqttMessage(content.getBytes());
            // Paho accepts only QoS 0, 1 or 2. setQos throws IllegalArgumentException otherwise,
            // which this catch does not handle.
            msg.setQos(qos);
            mClient.publish(topic, msg, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Logger.tag(mTag).d("发消息成功 [" + topic + "]");
                    if (null != listener) {
                        listener.onSuccess(asyncActionToken);
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Logger.tag(mTag).d("发消息失败 [" + topic + "]");
                    if (null != listener) {
                        listener.onFailure(asyncActionToken, exception);
                    }
                }
            });
        } catch (MqttException me) {
            Logger.e(me, "publish");
            if (null != listener) listener.onFailure(null, me);
        }
    }

    /**
     * 添加状态变化监听器
     *
     * @param listener 监听器
     */
    @Override
    public void addOnStateChangedListener(OnStateChangedListener listener) {
        // The list is created on first use. Duplicates are kept, so a listener added twice is
        // notified twice, and remove drops only one occurrence.
        if (null == mOnStateChangedListeners) {
            mOnStateChangedListeners = new ArrayList<>();
        }
        mOnStateChangedListeners.add(listener);
    }

    /**
     * 移除状态变化监听器
     *
     * @param listener 监听器
     */
    @Override
    public void removeOnStateChangedListener(OnStateChangedListener listener) {
        if (null != mOnStateChangedListeners) {
            mOnStateChangedListeners.remove(listener);
        }
    }

    /**
     * 清空状态变化的监听（清空后将收不到任何状态变化）
     */
    public void clearOnStateChangedListener() {
        if (null != mOnStateChangedListeners) {
            mOnStateChangedListeners.clear();
        }
    }

    /**
     * 添加新消息的监听
     *
     * @param listener 监听器
     */
    @Override
    public void addOnMessageArrivedListener(OnMessageArrivedListener listener) {
        if (null == mOnMessageArrivedListeners) {
            // A CopyOnWriteArrayList lets messageArrived take a stable snapshot while listeners
            // are added or removed from other threads.
            mOnMessageArrivedListeners = new CopyOnWriteArrayList<>();
        }
        mOnMessageArrivedListeners.add(listener);
    }

    /**
     * 移除新消息的监听
     *
     * @param listener 监听器
     */
    @Override
    public void removeOnMessageArrivedListener(OnMessageArrivedListener listener) {
        if (null != mOnMessageArrivedListeners) {
            mOnMessageArrivedListeners.remove(listener);
        }
    }

    /**
     * 清空新消息的队列
     */
    public void clearOnMessageArrivedListener() {
        if (null != mOnMessageArrivedListeners) {
            mOnMessageArrivedListeners.clear();
        }
    }

    /**
     * Returns the last state written, which may have come from a Paho callback rather than a call
     * made by the caller.
     */
    public int getStates() {
        return mCurrentState;
    }

    /**
     * 是否断开连接了
     *
     * @param listener listener
     * @return boolean
     */
    private boolean isClientDisconnected(IMqttActionListener listener) {
        // The two cases use different reason codes: 0 when no client exists, 32109 when the client
        // exists but is not connected. Callers can tell them apart this way.
        if (null == mClient) {
            Logger.tag(mTag).d("Client 不存在");
            if (null != listener) {
                listener.onFailure(null, new MqttException(0));
            }
            return true;
        }
        if (!mClient.isConnected()) {
            Logger.tag(mTag).d("Client 未连接");
            if (null != listener) {
                listener.onFailure(null, new MqttException(32109));
            }
            return true;
        }
        return false;
    }

    /**
     * 状态变化
     *
     * @param mqttStates Mqtt状态
     * @param reconnectTimes 重连次数
     * @param throwable 异常信息
     */
    public void onStateChanged(int mqttStates, int reconnectTimes, Throwable throwable) {
        // Every transition is logged, including ones that no listener receives.
        Logger.tag(mTag).d("state = [" + mqttStates + "], retryCount = [" + reconnectTimes + "], cause = [" + throwable + "]");
        if (null != mOnStateChangedListeners) {
            // Listeners are notified newest first. Walking the indexes downward means a listener
            // that removes itself during its callback does not cause the next one to be skipped.
            for (int index = mOnStateChangedListeners.size() - 1; index >= 0; index--) {
                mOnStateChangedListeners.get(index).onStateChanged(mServerMark, mServerIp, mqttStates, reconnectTimes, throwable);
            }
        }
    }

    /**
     * Non-static, so every callback reads and writes the enclosing service's state, tag and
     * listener lists directly.
     */
    class ClientCallback implements MqttCallbackExtended {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            // Both the first connection and an automatic reconnect end in CONNECTED with a retry
            // count of 0.
            if (reconnect) {
                Logger.tag(mTag).d("重连成功");
            } else {
                Logger.tag(mTag).d("连接成功");
            }
            mCurrentState = MQTT_STATE_CONNECTED;
            onStateChanged(mCurrentState, 0, null);
        }

        @Override
        public void connectionLost(Throwable cause) {
            Logger.tag(mTag).d("断开连接 [" + cause + "]");
            // Because automatic reconnect is on, Paho keeps retrying after this. A later success
            // comes back through connectComplete(true).
            mCurrentState = MQTT_STATE_CONNECT_LOST;
            onStateChanged(mCurrentState, 0, cause);
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            Logger.tag(mTag).d("新消息送达 [" + topic + "]");
            String content;
            try {
                // Payloads are always decoded as UTF-8 and delivered to listeners as a String
                // together with the server id and topic.
                content = new String(message.getPayload(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return;
            }
            if (null != mOnMessageArrivedListeners && !mOnMessageArrivedListeners.isEmpty()) {
                // Notification walks a snapshot array from the end, so the newest listener hears
                // first, and changes made during delivery do not affect this message.
                OnMessageArrivedListener[] listeners = mOnMessageArrivedListeners.toArray(new OnMessageArrivedListener[0]);
                for (int index = listeners.length - 1; index >= 0; index--) {
                    listeners[index].onMessageArrived(mServerMark, topic, content);
                }
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            // Only logs. Publish results reach callers through the listeners passed to publish.
            Logger.tag(mTag).d("消息发布成功 [" + token.toString() + "]");

        }
    }
}
