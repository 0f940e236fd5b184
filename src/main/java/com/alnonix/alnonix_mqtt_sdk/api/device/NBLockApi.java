/*
 * Sends NB door-lock requests, every one of them to the cloud through publishToCloud rather than
 * to the host, each tagged with a request string ("1010" or a 60xx value) and registered under a
 * code from 122 to 130 with the shared NB_DEFAULT_TIMEOUT. The constructor sets mUserId from its
 * own argument, and every payload is built from that and mHostId. encryptPwd is a separate helper
 * that converts a six-digit password to hex and, on bad input, returns a fallback value instead of
 * throwing.
 */
package com.alnonix.alnonix_mqtt_sdk.api.device;

import com.alnonix.alnonix_mqtt_sdk.MqttActionListener;
import com.alnonix.alnonix_mqtt_sdk.api.IApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockAddUser;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockRecord;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockRemarkUserPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockRemoveUserPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockTransferPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockUnlock;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockUserList;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;

/**
 * intro: 门锁接口
 */
public class NBLockApi extends IApi{


    /**
     * Passed as the extra addCallback argument by every request method here, so changing it
     * changes all of them together.
     */
    private static final int NB_DEFAULT_TIMEOUT = 20;
    /**
     * The userId argument is handed to the superclass in the slot the other lock APIs use for
     * appCode, then also stored directly in mUserId, so requests carry this value as the user id.
     */
    public NBLockApi(String appId, String userId, String hostId) {
        super(appId, userId, hostId);
        mUserId = userId;
    }

    /**
     * 添加用户
     *
     * @param deviceId 设备id
     * @param imei     要添加的用户的IMEI号
     * @param remark   备注
     * @param passWord 密码
     */
    public void addUser(String deviceId, String imei, String remark, String passWord,
                        IBaseCallback<NBLockAddUser.Recv> callback) {
        // Goes to the cloud with "1010", the string the host-bound APIs use, while most other
        // calls in this class use a 60xx string; the password is forwarded as given.
        publishToCloud(1, new NBLockAddUser.Publish(mUserId, mHostId,
                deviceId, imei, remark, passWord), "1010", MqttActionListener.getInstance());
        addCallback(130, callback, NB_DEFAULT_TIMEOUT);
    }


    /**
     * 密码加密
     */
    public String encryptPwd(String pwd) {
        // result is only returned from the catch block, as the fallback when parsing fails.
        String result = "";
        StringBuilder sf = new StringBuilder();
        byte[] p = new byte[6];
        try {
            // Same parsing as JDLockApi.encrypt: the first six characters, each as one decimal
            // digit, with extra characters ignored.
            byte[] bPwd = {
                    (byte) Integer.parseInt(pwd.substring(0, 1)),
                    (byte) Integer.parseInt(pwd.substring(1, 2)),
                    (byte) Integer.parseInt(pwd.substring(2, 3)),
                    (byte) Integer.parseInt(pwd.substring(3, 4)),
                    (byte) Integer.parseInt(pwd.substring(4, 5)),
                    (byte) Integer.parseInt(pwd.substring(5, 6))};
            // XOR key, placeholder
            byte[] bFlow = {0, 0, 0, 0, 0, 0};
            for (int i = 0; i < 6; i++) {
                p[i] = (byte) (bPwd[i] ^ bFlow[i]);
                // Integer.toHexString pads nothing, so the hex string's length varies with the
                // byte values.
                sf.append(Integer.toHexString(p[i]));
            }
            return sf.toString();
        } catch (Exception e) {
            // Unlike JDLockApi.encrypt, a failure is only logged at debug level and swallowed, so
            // callers have to check the returned value instead of catching an exception.
            Logger.d(e.toString());
            return result;
        }
    }

    /**
     * 获取用户开门记录
     *
     * @param deviceId 设备id
     * @param index    分页页码
     */
    public void getRecord(String deviceId, int index,
                          IBaseCallback<NBLockRecord.Recv> callback) {
        // index is the page number passed straight through; nothing bounds it here, so zero or
        // negative values are sent unchanged.
        publishToCloud(1, new NBLockRecord.Publish(mUserId, mHostId, deviceId, index),
                "6008", MqttActionListener.getInstance());
        addCallback(125, callback, NB_DEFAULT_TIMEOUT);
    }


    /**
     * 获取备注名列表
     *
     * @param deviceId 设备id
     */
    public void getRemarkList(String deviceId, IBaseCallback<NBLockUserList.Recv> callback) {
        // Only the device id selects the list; the remark names come back as NBLockUserList.Recv
        // under 126.
        publishToCloud(1, new NBLockUserList.Publish(mUserId, mHostId, deviceId),
                "6013", MqttActionListener.getInstance());
        addCallback(126, callback, NB_DEFAULT_TIMEOUT);
    }

    /**
     * 获取门锁状态
     *
     * @param deviceId 设备id
     */
    public void getState(String deviceId, IBaseCallback<NBLockState.Recv> callback) {
        publishToCloud(1, new NBLockState.Publish(mUserId, mHostId, deviceId),
                "6009", MqttActionListener.getInstance());
        addCallback(124, callback, NB_DEFAULT_TIMEOUT);
    }

    /**
     * 用户备注
     *
     * @param deviceId 设备id
     * @param imei     用户id
     * @param remark   备注名
     */
    public void remarkUser(String deviceId, String imei, String remark,
                           IBaseCallback<String> callback) {
        // The target user is identified by imei, and the new remark name is sent in the same
        // payload.
        publishToCloud(1, new NBLockRemarkUserPublish(mUserId, mHostId, deviceId, imei, remark),
                "6011", MqttActionListener.getInstance());
        addCallback(127, callback, NB_DEFAULT_TIMEOUT);
    }

    /**
     * 从其他家庭成员中删除
     *
     * @param deviceId 设备id
     * @param imei     要删除的IMEI
     */
    public void removeUser(String deviceId, String imei, IBaseCallback<String> callback) {
        // Removal targets one IMEI on the given device and returns a plain string through 128.
        publishToCloud(1, new NBLockRemoveUserPublish(mUserId, mHostId, deviceId, imei),
                "6012", MqttActionListener.getInstance());
        addCallback(128, callback, NB_DEFAULT_TIMEOUT);
    }


    /**
     * 转移管理员 或者添加管理员
     *
     * @param isAdd    true 为 new_guest，false 为 new_admin
     */
    public void transfer(String deviceId, String imei, boolean isAdd, IBaseCallback<String> callback) {
        // mUserId is passed twice, as the requesting user and again as the argument after
        // deviceId; isAdd true selects "new_guest" and false selects "new_admin".
        publishToCloud(1, new NBLockTransferPublish(mUserId, mHostId, deviceId, mUserId, imei,
                        isAdd ? "new_guest" : "new_admin"),
                "6015", MqttActionListener.getInstance());
        addCallback(129, callback, NB_DEFAULT_TIMEOUT);
    }




    /**
     * 开锁
     *
     * @param deviceId 设备id
     * @param imei     要开锁的用户id  当用户为管理员时，imei 为门锁门的imei，当用户为普通用户时，imei 为用户本身的imei
     * @param mCurrentTime 当前时间
     */
    public void unlock(String deviceId, String imei, String mCurrentTime
            , IBaseCallback<NBLockUnlock.Recv> callback) {
        NBLockUnlock.Publish lockPublish =
                new NBLockUnlock.Publish(mUserId, mHostId);
        lockPublish.setDeviceId(deviceId);
        // The imei argument is stored through setPassword and the time string through setReg, so
        // the payload's password field holds the imei, not a PIN.
        lockPublish.setPassword(imei);
        lockPublish.setReg(mCurrentTime);
        publishToCloud(1, lockPublish, "1010", MqttActionListener.getInstance());
        addCallback(122, callback, NB_DEFAULT_TIMEOUT);
    }

}
