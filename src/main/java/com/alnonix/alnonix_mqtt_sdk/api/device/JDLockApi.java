/*
 * Wraps door-lock operations as MQTT requests to the host: each method publishes a payload built
 * from its arguments and the inherited mUserId and mHostId with the "1010" string, then registers
 * the callback under its own code. addPassword differs in publishing a payload the caller has
 * already built. encrypt is a standalone helper that turns a six-digit password into a hex string
 * and is not called by the other methods here.
 */
package com.alnonix.alnonix_mqtt_sdk.api.device;

import com.alnonix.alnonix_mqtt_sdk.MqttActionListener;
import com.alnonix.alnonix_mqtt_sdk.api.IApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock.JDLockAddPasswordPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock.JDLockFreezePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock.JDLockGetPasswordPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock.JDLockGetRecord;
import com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock.JDLockPasswordRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock.JDLockRemovePasswordPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock.JDLockSyncRecord;
import com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock.JDLockSyncUserDataPublish;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;

/**
 * intro: 门锁音接口
 */
public class JDLockApi extends IApi {

    private static final String TAG = "JDLockApi";

    /**
     * Passes all three arguments straight to the superclass; unlike NBLockApi it does not assign
     * mUserId itself.
     */
    public JDLockApi(String appId, String appCode, String hostId) {
        super(appId, appCode, hostId);
    }

    /**
     * 添加开锁密码
     */
    public void addPassword(JDLockAddPasswordPublish apPost, IBaseCallback<String> callback) {
        // The caller's payload is published unchanged; this method stamps no user or host id onto
        // it, so whatever ids it carries come from the caller.
        publishToHost(mHostId, 1, apPost, "1010",
                MqttActionListener.getInstance());
        // The extra argument 20 is used by every lock call here except getPassword and
        // getUnlockRecord, which register without it.
        addCallback(653, callback,20);
    }

    /**
     * 加密密码
     *
     * @param pwd 原始密码
     */
    public String encrypt(String pwd) {
        StringBuilder sf = new StringBuilder();
        byte[] p = new byte[6];
        try {
            // Reads exactly the first six characters, each parsed alone as a decimal integer;
            // characters after the sixth are ignored, while a shorter string, a null or a
            // non-digit character throws inside the try.
            byte[] bPwd = {
                    (byte) Integer.parseInt(pwd.substring(0, 1)),
                    (byte) Integer.parseInt(pwd.substring(1, 2)),
                    (byte) Integer.parseInt(pwd.substring(2, 3)),
                    (byte) Integer.parseInt(pwd.substring(3, 4)),
                    (byte) Integer.parseInt(pwd.substring(4, 5)),
                    (byte) Integer.parseInt(pwd.substring(5, 6))};
            // XOR key, placeholder
            byte[] bFlow = {0, 0, 0, 0, 0, 0};
            // Each digit is XORed with the key byte at the same position and appended with
            // Integer.toHexString, which adds no zero padding, so the output length depends on the
            // resulting byte values.
            for (int i = 0; i < 6; i++) {
                p[i] = (byte) (bPwd[i] ^ bFlow[i]);
                sf.append(Integer.toHexString(p[i]));
            }
        } catch (Exception e) {
            // Every failure is logged and then rethrown as IllegalArgumentException with the cause
            // attached, so callers see one exception type for any malformed input.
            Logger.lineNumber().e(e);
            throw new IllegalArgumentException("password must be six digits", e);
        }
        return sf.toString();
    }

    /**
     * 冻结密码
     *
     * @param deviceId   设备ID
     * @param id         唯一确定一个密码
     * @param isFreeze   是否冻结
     * @param cycleValue 冻结定义
     */
    public void freezePassword(String deviceId, String id, boolean isFreeze, String cycleValue,
                               IBaseCallback<String> callback) {
        // isFreeze and cycleValue travel together in one payload, so freezing and unfreezing use
        // the same request and the same code 652.
        JDLockFreezePublish freezePublish = new JDLockFreezePublish(mUserId, mHostId, deviceId, id, isFreeze, cycleValue);
        publishToHost(mHostId, 1, freezePublish, "1010",
                MqttActionListener.getInstance());
        addCallback(652, callback, 20);
    }

    /**
     * 获取钥匙
     *
     * @param deviceId 设备ID
     * @param id       唯一确定一个密码
     */
    public void getPassword(String deviceId, String id, IBaseCallback<JDLockPasswordRecv> callback) {
        // Registers under 656 without the extra argument; the password arrives as
        // JDLockPasswordRecv.
        JDLockGetPasswordPublish publish = new JDLockGetPasswordPublish(mUserId, mHostId, deviceId, id);
        publishToHost(mHostId, 1, publish, "1010",
                MqttActionListener.getInstance());
        addCallback(656, callback);
    }

    /**
     * 获取开锁记录
     *
     * @param deviceId 设备ID
     * @param imei     查哪一台
     */
    public void getUnlockRecord(String deviceId, String imei, IBaseCallback<JDLockGetRecord.Recv> callback) {
        JDLockGetRecord.Publish getPublish = new JDLockGetRecord.Publish(mUserId, mHostId, deviceId, imei);
        publishToHost(mHostId, 1, getPublish, "1010",
                MqttActionListener.getInstance());
        addCallback(657, callback);

    }

    /**
     * 删除一个密码
     *
     * @param deviceId 设备ID
     * @param imei     设备IMEI
     * @param id       唯一确定一个密码
     * @param type     密码类型1,临时密码;2,永久密码;3,单次密码;4:用户卡:5,用户指纹
     * @param userId   PasswordType为6，UserID为用户ID，大小4位
     */
    public void removePassword(String deviceId, String imei, String id, int type,
                               String userId, IBaseCallback<String> callback) {
        // type is passed through as an int and userId as given, with no range or length check
        // here.
        JDLockRemovePasswordPublish removePublish
                = new JDLockRemovePasswordPublish(mUserId, mHostId, deviceId, imei, id, type, userId);
        publishToHost(mHostId, 1, removePublish, "1010",
                MqttActionListener.getInstance());
        addCallback(655, callback, 20);

    }

    /**
     * 同步钥匙
     *
     * @param deviceId 设备ID
     * @param imei     设备IMEI
     */
    public void syncPassword(String deviceId, String imei, IBaseCallback<String> callback) {
        // Sync is addressed by device id plus IMEI, and its result comes back as a plain string
        // under 650.
        JDLockSyncUserDataPublish syncPublish
                = new JDLockSyncUserDataPublish(mUserId, mHostId, deviceId, imei);
        publishToHost(mHostId, 1, syncPublish, "1010",
                MqttActionListener.getInstance());
        addCallback(650, callback, 20);
    }

    /**
     * 同步开锁记录
     *
     * @param deviceId 设备ID
     * @param imei     设备IMEI
     */
    public void syncUnlockRecord(String deviceId, String imei, IBaseCallback<JDLockSyncRecord.Recv> callback) {
        // Unlike getUnlockRecord, this registers with the extra argument 20 and returns
        // JDLockSyncRecord.Recv under 651.
        JDLockSyncRecord.Publish syncPublish
                = new JDLockSyncRecord.Publish(mUserId, mHostId, deviceId, imei);
        publishToHost(mHostId, 1, syncPublish, "1010",
                MqttActionListener.getInstance());
        addCallback(651, callback, 20);
    }
}
