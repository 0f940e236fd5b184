/*
 * Receives MQTT payloads, decodes their command and error code, and routes each one to one of
 * three handler objects that are created lazily. The class also keeps a registry of pending
 * request callbacks. onMessageReceived queues parsing on a single-thread executor, which calls
 * dispatchMessage; that method maps the command through getCommandType to a type number, and a
 * switch picks the handler calls. Pending callbacks live in a concurrent map keyed by request code
 * plus a nanosecond suffix. notifySuccess, notifyFailure and a once-per-second timer each claim
 * entries with a conditional remove, then run the callbacks on the main thread.
 */
package com.alnonix.alnonix_mqtt_sdk.handler;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.bean.base.BasicRecv;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class MqttMsgHandler {

    /**
     * Shared Gson taken from MqttManager once in the constructor; getGson2 returns it and
     * onMessageReceived uses it to parse payloads.
     */
    private final Gson gson;
    /**
     * All three handlers start null and are built on first use by the matching getter below, each
     * constructed with this instance.
     */
    private ResponseDispatcher deviceHandler;
    private DeviceMessageHandler systemHandler;
    private MessageDispatcher homeHandler;

    private final ExecutorService executor;
    /**
     * A concurrent map, because checkTimeouts walks and edits it on the Timer thread while the
     * public methods may be called from other threads.
     */
    private final ConcurrentHashMap<String, CallbackEntry> callbacks;

    /**
     * Every callback invocation in this class is posted through this handler, so onSuccess and
     * onFailure run on the Android main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One registration: the callback, its timeout in seconds, and its registration time in
     * milliseconds from System.currentTimeMillis, which checkTimeouts compares against the clock.
     */
    private static class CallbackEntry {
        private IBaseCallback<?> callback;
        private int timeout;
        private long timestamp;

        public IBaseCallback<?> getCallback() {
            return callback;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getTimeout() {
            return timeout;
        }

        public void setCallback(IBaseCallback<?> callback) {
            this.callback = callback;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    /**
     * Creates the handler on the first call and returns the same instance afterwards; the two
     * getters below follow the same pattern.
     */
    private ResponseDispatcher getDeviceHandler() {
        if (deviceHandler == null) {
            deviceHandler = new ResponseDispatcher(this);
        }
        return deviceHandler;
    }

    private DeviceMessageHandler getSystemHandler() {
        if (systemHandler == null) {
            systemHandler = new DeviceMessageHandler(this);
        }
        return systemHandler;
    }

    private MessageDispatcher getHomeHandler() {
        if (homeHandler == null) {
            homeHandler = new MessageDispatcher(this);
        }
        return homeHandler;
    }

    /**
     * capacity bounds the queue of waiting messages and must be positive, because
     * ArrayBlockingQueue rejects zero or negative sizes. The timeout timer starts as soon as the
     * object is built.
     */
    public MqttMsgHandler(int capacity) {
        this.gson = MqttManager.getInstance().getGson();

        // One worker thread processes messages in arrival order. When capacity messages are
        // already waiting, DiscardPolicy drops the new one without an exception or a log entry.
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(capacity), new ThreadPoolExecutor.DiscardPolicy());

        callbacks = new ConcurrentHashMap<>();

        startTimeoutTimer();
    }

    /**
     * The argument is the message JSON. The method returns null when opcmd is
     * absent or empty, because getString throws on a missing key and the exception is caught here.
     */
    String parseOpcmd(String json) {
        // extractFirstData returns null for a message without a body.datas object entry; new
        // JSONObject(null) then throws into the catch, so the result is still null.
        if (isEmpty(json)) return null;
        try {
            String data = extractFirstData(json);
            JSONObject dataObject = new JSONObject(data);
            String opcmd = dataObject.getString("opcmd");
            if (isEmpty(opcmd)) return null;
            return opcmd;
        } catch (Exception e) {
            Logger.e(e.toString());
            return null;
        }
    }

    boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * True only for the exact strings "0" or "00000"; null, "" or "000" give false.
     */
    boolean isZeroCode(String code) {
        return isEqual(code, "0") || isEqual(code, "00000");
    }

    private void startTimeoutTimer() {
        // Runs checkTimeouts at once and then every 1000 ms on the java.util.Timer background
        // thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkTimeouts();
            }
        }, 0, 1000);
    }

    @SuppressLint("CheckResult")
    private void checkTimeouts() {
        // Returns early on an empty map, so idle ticks do no iteration.
        if (callbacks == null || callbacks.isEmpty()) return;
        Iterator<Map.Entry<String, CallbackEntry>> iterator = callbacks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CallbackEntry> entry = iterator.next();
            CallbackEntry callbackEntry = entry.getValue();
            int timeout = callbackEntry.getTimeout();
            long timestamp = callbackEntry.getTimestamp();
            // Elapsed milliseconds are compared with the timeout in seconds times 1000. An entry
            // with timeout 10 registered at 5000 ms expires at the first tick with the clock at or
            // past 15000 ms, which is 10 to about 11 seconds after registration. The two-argument
            // remove succeeds only if the same entry is still mapped, so an entry already claimed
            // by notifySuccess or notifyFailure is skipped and its callback is not told twice.
            if (System.currentTimeMillis() - timestamp >= timeout * 1000
                    && callbacks.remove(entry.getKey(), callbackEntry)) {
                Logger.d("[%s] is timeout.", entry.getKey());
                IBaseCallback<?> callback = callbackEntry.getCallback();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            String key = entry.getKey();
                            // The key has the form requestCode@--@registrationNanos, for example
                            // "42@--@123456", so split[0] gives back the request code reported to
                            // onFailure.
                            String[] split = key.split("@--@");
                            int errCode = Integer.parseInt(split[0]);
                            callback.onFailure(errCode, "-30001");
                        }
                    }
                });
                // The entry is removed from the map on the timer thread, while onFailure
                // runs later on the main thread with "-30001" as the code.
                iterator.remove();
            }
        }
    }

    public <T> void addCallback(int requestCode, IBaseCallback<T> callback) {
        // Registers with the default timeout of 10 seconds.
        addCallback(requestCode, callback, 10);
    }

    @SuppressLint("UseSparseArrays")
    public <T> void addCallback(int requestCode, IBaseCallback<T> callback, int timeout) {
        // timeout is in seconds; zero or a negative value makes the entry expire on the next timer
        // tick, since elapsed time is never below it.
        CallbackEntry callbackEntry = new CallbackEntry();
        callbackEntry.setCallback(callback);
        callbackEntry.setTimeout(timeout);
        callbackEntry.setTimestamp(System.currentTimeMillis());

        // A callback object already present under any key is not added again. Its old entry keeps
        // its original request code and timestamp. The check compares identity, not equals.
        Collection<CallbackEntry> values = callbacks.values();
        for (CallbackEntry value : values) {
            IBaseCallback<?> callback1 = value.getCallback();
            if (callback1 == callback) {
                return;
            }
        }
        // key: requestCode@--@registration time in nanoseconds: two requests of one millisecond keep an entry each
        callbacks.put(String.valueOf(requestCode) + "@--@" + System.nanoTime(), callbackEntry);
    }

    String parseOpcode(String json) {
        // Same lookup as parseOpcmd but for the opcode field of the first data entry; null when
        // the field is absent, empty or unparsable.
        if (isEmpty(json)) return null;
        try {
            String data = extractFirstData(json);
            JSONObject dataObject = new JSONObject(data);
            String opcode = dataObject.getString("opcode");
            if (isEmpty(opcode)) return null;
            return opcode;
        } catch (Exception e) {
            Logger.e(e.toString());
            return null;
        }
    }

    public boolean isNonHostTopic(String topic) {
        // Returns true only when MqttManager has a non-empty server address stored under "HOST"
        // and topic is any other string. With no such address every topic, including null, gives
        // false. dispatchMessage uses this to ignore type 23 messages on other topics.
        if (!TextUtils.isEmpty(MqttManager.getInstance().getMqttServerIp("HOST"))) {
            if (!TextUtils.equals(topic, "HOST")) {
                return true;
            }
        }
        return false;
    }

    public void removeCallback(String key) {
        // Removes one exact key; a bare request code matches nothing here, so removeCallbacks is
        // the method for removing by code.
        if (callbacks != null) callbacks.remove(key);
    }

    boolean isEqual(String opcmd1, String opcmd2) {
        return TextUtils.equals(opcmd1, opcmd2);
    }

    Gson getGson2() {
        return gson;
    }

    /**
     * Synchronized on this instance, as notifySuccess is, so two notifications never interleave
     * their scans. The timer thread does not take this lock and is kept out only by the
     * conditional remove.
     */
    public synchronized void notifyFailure(int requestCode, String code) {
        if (callbacks == null || callbacks.isEmpty()) return;

        // Appending the separator makes prefix matching exact: for request code 4 the prefix is
        // "4@--@", which a key such as "42@--@99" does not start with.
        String target = String.valueOf(requestCode);
        Iterator<Map.Entry<String, CallbackEntry>> iterator = callbacks.entrySet().iterator();
        List<IBaseCallback<?>> callbacksToNotify = new ArrayList<>();
        List<String> keysToRemove = new ArrayList<>();

        while (iterator.hasNext()) {
            Map.Entry<String, CallbackEntry> entry = iterator.next();
            String key = entry.getKey();
            // Matches every key registered for exactly this request code.
            if (key.startsWith(target + "@--@") && callbacks.remove(key, entry.getValue())) {
                keysToRemove.add(key);
                // Callbacks are collected during the scan and called afterwards on the main
                // thread, so user code never runs while the map is being iterated.
                callbacksToNotify.add(entry.getValue().getCallback());
            }
        }

        // 安全移除匹配的元素
        if (!keysToRemove.isEmpty()) {
            for (String key : keysToRemove) {
                removeCallback(key);
            }
            keysToRemove.clear();
        }

        if (callbacksToNotify.isEmpty()) return;

        // All matched callbacks receive the same requestCode and code, in the order the map
        // iteration returned them; ConcurrentHashMap does not tie that order to registration
        // order.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IBaseCallback<?> callback : callbacksToNotify) {
                    callback.onFailure(requestCode, code);
                }
                // 清空列表
                callbacksToNotify.clear();
            }
        });
    }

    /**
     * Removes every entry registered for exactly this request code. ConcurrentHashMap
     * allows removal while its entry set is being iterated.
     */
    public void removeCallbacks(int requestCode) {
        if (callbacks != null) {
            String target = String.valueOf(requestCode);
            for (Map.Entry<String, CallbackEntry> entry : callbacks.entrySet()) {
                String key = entry.getKey();
                if (key.startsWith(target + "@--@")) {
                    callbacks.remove(key);
                }
            }
        }
    }

    public void removeCallback(IBaseCallback<?> callback) {
        // Removes every entry whose callback is this exact object, across all request codes,
        // without notifying it.
        if (callbacks != null) callbacks.values().removeIf(entry -> entry.getCallback() == callback);
    }

    public void clearCallbacks() {
        // Drops all pending entries without calling onFailure, so those callbacks never hear back,
        // not even by timeout.
        if (callbacks != null) callbacks.clear();
    }

    public void onMessageReceived(String topic, final String deviceId, final String payload) {
        // Only enqueues work, so this returns at once. Parsing and dispatch happen on the
        // executor's single thread, so handlers see messages one at a time in submission order.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null result from Gson, for example for an empty payload, is dropped
                    // quietly. A missing head or body, or an empty attributes list, throws inside
                    // the try and is logged together with the payload.
                    BasicRecv basicRecv = getGson2().fromJson(payload, BasicRecv.class);
                    if (basicRecv == null) return;
                    String cmd = basicRecv.getHead().getCmd();
                    if (TextUtils.isEmpty(cmd)) return;
                    BasicRecv.Body.Attributes itemAttribute;
                    List<BasicRecv.Body.Attributes> attributes = basicRecv.getBody().getAttributes();
                    // Only the first attribute's status error code is used; later attributes are
                    // ignored here.
                    itemAttribute = attributes.get(0);
                    String errorCode = itemAttribute.getStatus().getErrorCode();
                    // Messages without an error code are not dispatched at all.
                    if (TextUtils.isEmpty(errorCode)) return;
                    dispatchMessage(topic, deviceId, cmd, payload, errorCode);
                } catch (Exception e) {
                    Logger.e(e);
                    Logger.json(6, payload);
                }
            }
        });
    }

    public void dispatchMessage(String topic, String deviceId, String cmd, String msg, String errorCode) {
        // msg and cmd must be non-null, since msg.length() and the string switch in getCommandType
        // dereference them. The limit is 16 * 1024 = 16384 characters; longer payloads are logged
        // only as a short note, and dispatch below is the same either way.
        if (msg.length() < 16 * 1024) {
            Logger.tag("MqttMsgHandler-" + deviceId + "-" + cmd + "-" + errorCode).json(4, msg);
        } else {
            Logger.tag("MqttMsgHandler-" + deviceId + "-" + cmd + "-" + errorCode).d("too long to show");
        }

        // An unknown command maps to -1, which matches no case, so such messages are logged and
        // otherwise ignored.
        int type = getCommandType(cmd);

        switch (type) {

            // Types 0 to 20 go to the ResponseDispatcher, and 21 to 32 mainly to the
            // MessageDispatcher. Types 33 and 34 may reach both MessageDispatcher and
            // DeviceMessageHandler, and 35 to 52 go to DeviceMessageHandler.
            case 0:
                getDeviceHandler().handleRegister(msg, errorCode);
                break;

            case 1:
                getDeviceHandler().handleLogin(msg, errorCode);
                break;

            case 2:
                getDeviceHandler().handleHostList(msg, errorCode);
                break;

            case 3:
                getDeviceHandler().handleAutoDeviceType(msg, errorCode);
                break;

            case 4:
                getDeviceHandler().handleAck(errorCode);
                break;

            // Several type numbers share one handler method that also receives cmd, so that method
            // must tell the commands apart itself.
            case 5:
            case 6:
            case 7:
            case 8:
                getDeviceHandler().handleBackup(cmd, msg, errorCode);
                break;

            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                getDeviceHandler().handleUserInfo(cmd, msg, errorCode);
                break;

            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                getDeviceHandler().handleMessage(cmd, msg, errorCode);
                break;

            case 21:
                getHomeHandler().handleRegister(msg, errorCode);
                break;
            case 22:
                getHomeHandler().handleLogin(msg, errorCode);
                break;
            case 23:
                // Type 23 is skipped on any topic other than "HOST" when a HOST server address is
                // configured; with none configured it is always handled. handleAdminAuthorization
                // runs only when handleGetAuthorization returns false.
                if (isNonHostTopic(topic)) {
                    return;
                }
                if (!getHomeHandler().handleGetAuthorization(msg)) {
                    getHomeHandler().handleAdminAuthorization(msg, errorCode);
                }
                break;
            case 24:
                getHomeHandler().handleUserList(msg, errorCode);
                break;
            case 25:
                getHomeHandler().handleHostStatus(errorCode);
                break;
            case 26:
                getHomeHandler().handleAck206(errorCode);
                // Both handlers see the same message, the MessageDispatcher first and then the
                // ResponseDispatcher.
                getDeviceHandler().handleBindCheck(msg, errorCode);
                break;
            case 27:
                getHomeHandler().handleVersion(msg, errorCode);
                break;
            case 28:
                getHomeHandler().handleAck208(msg, errorCode);
                getHomeHandler().handleSceneAck(msg, errorCode);
                break;
            case 29:
                getHomeHandler().handleUpdateProgress(msg, errorCode);
                break;
            case 30:
                getHomeHandler().handleTime(msg, errorCode);
                break;
            case 31:
                getHomeHandler().handleAck213(msg, errorCode);
                break;
            case 32:
                // handleScene and handleArea receive fixed opcmd strings, the same "20000" and
                // "20001" that route to those methods in the type 33 branch.
                getHomeHandler().handleScene("20000", msg, errorCode);
                getHomeHandler().handleArea("20001", msg, errorCode);
                break;
            case 33: {
                // Type 33 carries a second-level code, opcmd, in the first data entry; a message
                // without one is dropped.
                String opcmd = parseOpcmd(msg);
                if (isEmpty(opcmd)) {
                    return;
                }
                if (isEqual(opcmd, "10017")) {
                    getHomeHandler().handleLoginAck(errorCode);
                } else if (isEqual(opcmd, "10043")) {
                    getHomeHandler().handleStatusQuery(errorCode);
                } else if (isEqual(opcmd, "30000")) {
                    getHomeHandler().handleType(msg, errorCode);
                } else if (isEqual(opcmd, "10016")) {
                    getHomeHandler().handleHostDetail(msg, errorCode);
                } else if (isEqual(opcmd, "10052")) {
                    getHomeHandler().handleSecurity(msg, errorCode);
                } else if (isEqual(opcmd, "01013")) {
                    getHomeHandler().handleReadAttributeTimeout(msg, errorCode);
                } else if (isEqual(opcmd, "10047")) {
                    getHomeHandler().handleAck675(msg, errorCode);
                } else if (isEqual(opcmd, "10014") || isEqual(opcmd, "10015") || isEqual(opcmd, "10021") || isEqual(opcmd, "20000")) {
                    getHomeHandler().handleScene(opcmd, msg, errorCode);
                } else if (isEqual(opcmd, "1000F") || isEqual(opcmd, "10010") || isEqual(opcmd, "20001") || isEqual(opcmd, "10011")) {
                    getHomeHandler().handleArea(opcmd, msg, errorCode);
                } else if (isEqual(opcmd, "10018") || isEqual(opcmd, "10019") || isEqual(opcmd, "10022") || isEqual(opcmd, "10023")) {
                    getHomeHandler().handleAuto(opcmd, msg, errorCode);
                } else if (isEqual(opcmd, "10013")) {
                    getHomeHandler().handleSceneAck2(errorCode);
                    getSystemHandler().handleAck648(errorCode);
                } else {
                    // Any other opcmd falls back to the same two calls as type 34.
                    getHomeHandler().handleSlave(msg, errorCode);
                    getSystemHandler().dispatchMessage(deviceId, cmd, msg, errorCode);
                }
                break;
            }
            case 34:
                getHomeHandler().handleSlave(msg, errorCode);
                getSystemHandler().dispatchMessage(deviceId, cmd, msg, errorCode);
                break;
            case 35:
                getSystemHandler().handleCheckAdd2Host(msg, errorCode);
                break;
            case 36:
                getSystemHandler().handleWifiDeviceList(msg, errorCode);
                break;
            case 37:
                getSystemHandler().handleWifiDeviceAdd(msg, errorCode);
                break;
            case 38:
                getSystemHandler().handleAck117(errorCode);
                break;
            case 39:
                getSystemHandler().handleAck118(errorCode);
                break;
            case 40:
                getSystemHandler().handleWifiDeviceAdmin(msg, errorCode);
                break;
            case 41:
                getSystemHandler().handleWifiUserList(msg, errorCode);
                break;
            case 42:
                getSystemHandler().handleAck121(errorCode);
                break;
            case 43:
                getSystemHandler().handleNbLockRequestUnlock(msg);
                break;
            case 44:
                getSystemHandler().handleNbLockState(msg, errorCode);
                break;
            case 45:
                getSystemHandler().handleNbLockRecord(msg, errorCode);
                break;
            case 46:
                getSystemHandler().handleNbLockUserList(msg, errorCode);
                break;
            case 47:
                getSystemHandler().handleAck127(errorCode);
                break;
            case 48:
                getSystemHandler().handleAck128(errorCode);
                break;
            case 49:
                getSystemHandler().handleAck129(errorCode);
                break;
            case 50:
                getSystemHandler().handleNbLockUnlock(msg, errorCode);
                // Calls the specific unlock handler first, then the generic system dispatch with
                // the same message.
                getSystemHandler().dispatchMessage(deviceId, cmd, msg, errorCode);
                break;
            case 51:
                getSystemHandler().handleInfraredCode(msg, errorCode);
                break;
            case 52:
                getSystemHandler().handleInfraredFit(msg, errorCode);
                break;
        }
    }

    // Maps a command code to the dispatch type used in dispatchMessage
    private int getCommandType(String cmd) {
        // The returned values do not follow the order of the codes; for example "1010" returns 50
        // and "3003" returns 11. This table must be read together with the switch in
        // dispatchMessage. A null cmd throws NullPointerException here.
        switch (cmd) {
            case "1001":
                return 21;
            case "1002":
                return 22;
            case "1010":
                return 50;
            case "1013":
                return 32;
            case "1014":
                return 23;
            case "1017":
                return 25;
            case "1018":
                return 26;
            case "1019":
                return 24;
            case "1020":
                return 31;
            case "1024":
                return 27;
            case "1025":
                return 28;
            case "1026":
                return 30;
            case "1027":
                return 29;
            case "2003":
                return 33;
            case "2004":
                return 34;
            case "3001":
                return 0;
            case "3002":
                return 1;
            case "3003":
                return 11;
            case "3004":
                return 14;
            case "3005":
                return 12;
            case "3006":
                return 9;
            case "3007":
                return 10;
            case "3010":
                return 2;
            case "5001":
                return 13;
            case "5002":
                return 20;
            case "5003":
                return 19;
            case "5005":
                return 15;
            case "5006":
                return 18;
            case "5008":
                return 16;
            case "5009":
                return 17;
            case "6001":
                return 37;
            case "6002":
                return 36;
            case "6003":
                return 38;
            case "6004":
                return 39;
            case "6005":
                return 42;
            case "6006":
                return 40;
            case "6007":
                return 41;
            case "6008":
                return 45;
            case "6009":
                return 44;
            case "6010":
                return 43;
            case "6011":
                return 47;
            case "6012":
                return 48;
            case "6013":
                return 46;
            case "6015":
                return 49;
            case "7001":
                return 5;
            case "7002":
                return 6;
            case "7003":
                return 7;
            case "7004":
                return 8;
            case "7005":
                return 4;
            case "8010":
                return 51;
            case "8011":
                return 52;
            case "9001":
                return 35;
            case "9002":
                return 3;

            default:
                // Any code not listed, including an empty string, gives -1.
                return -1;
        }
    }

    String extractFirstData(String json) {
        // Returns the first element of body.datas serialized back to a JSON string. It returns
        // null for empty input, invalid JSON, a missing body or datas, an empty array, or a first
        // element that is not an object.
        if (isEmpty(json)) return null;
        try {
            JSONObject message = new JSONObject(json);
            Object firstData = message.getJSONObject("body").getJSONArray("datas").get(0);
            if (firstData == null) return null;
            return ((JSONObject) firstData).toString();
        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }

    String extractField(String json, String key) {
        // Unlike extractFirstData, this returns an empty string rather than null, both for empty
        // json or key and on any parse failure.
        if (isEmpty(json)) return "";
        if (isEmpty(key)) return "";
        String value = "";
        try {
            JSONObject message = new JSONObject(json);
            JSONArray datas = message.getJSONObject("body").getJSONArray("datas");
            // A missing key makes getString throw, which leaves value as "".
            value = ((JSONObject) datas.get(0)).getString(key);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return value;
    }

    /**
     * Follows the same claim-then-post sequence as notifyFailure but calls onSuccess; every
     * callback for the request code receives the same t object.
     */
    public synchronized <T> void notifySuccess(int requestCode, T t, String code) {
        if (callbacks == null || callbacks.isEmpty()) return;
        String target = String.valueOf(requestCode);
        Iterator<Map.Entry<String, CallbackEntry>> iterator = callbacks.entrySet().iterator();
        List<IBaseCallback<?>> callbacksToNotify = new ArrayList<>();
        List<String> keysToRemove = new ArrayList<>();

        while (iterator.hasNext()) {
            Map.Entry<String, CallbackEntry> entry = iterator.next();
            String key = entry.getKey();
            if (key.startsWith(target + "@--@") && callbacks.remove(key, entry.getValue())) {
                keysToRemove.add(key);
                callbacksToNotify.add(entry.getValue().getCallback());
            }
        }

        if (!keysToRemove.isEmpty()) {
            for (String key : keysToRemove) {
                removeCallback(key);
            }
            keysToRemove.clear();
        }

        if (callbacksToNotify.isEmpty()) return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The cast is unchecked, so each callback registered under this request code must
                // accept the type of t passed here.
                for (Object callback : callbacksToNotify) {
                    ((IBaseCallback<T>) callback).onSuccess(t, requestCode, code);
                }
                callbacksToNotify.clear();
            }
        });
    }

    boolean failIfEmpty(int requestCode, String payload) {
        // Returns true when payload is null or empty, after failing every callback for requestCode
        // with "-30002"; a caller can stop processing at once on true.
        boolean empty = isEmpty(payload);
        if (empty) notifyFailure(requestCode, "-30002");
        return empty;
    }
}
