/*
 * Sends user-account requests to the cloud: phone binding and unbinding, user-id lookup by phone,
 * user info, verification codes and user property updates. Each method publishes one payload with
 * its own command code through publishToCloud. It then registers the callback under a mark
 * specific to that operation. Only the user id comes from the instance, because the constructor
 * sets no host id.
 */
package com.alnonix.alnonix_mqtt_sdk.api;

import com.alnonix.alnonix_mqtt_sdk.MqttActionListener;
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserBindUnbind;
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserGetIdByPhoneNumber;
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserInfo;
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserInfoSettingPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserVerificationCode;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;

/**
 * Description: 用户相关API
 * <p>
 */

public class UserApi extends IApi {
    public UserApi(String mMqttServerIp, String mUserId) {
        super(mMqttServerIp, mUserId);
    }

    /**
     * 绑定用户手机号
     *
     * @param phoneNumber 需要绑定的手机号
     * @param callback    回调
     */
    public void bindUserPhone(String phoneNumber, IBaseCallback<UserBindUnbind.Recv> callback) {
        // Bind and unbind share one payload type; they differ in the action string and in command
        // 3003 versus 3005.
        publishToCloud(1, new UserBindUnbind.Publish(mUserId, "bind_user", phoneNumber), "3003", MqttActionListener.getInstance());
        addCallback(104, callback);
    }

    /**
     * 通过用户手机号查询用户ID
     *
     * @param phoneNumber 手机号
     * @param callback    返回用户id信息
     */
    public void getUserIdByPhoneNumber(String phoneNumber, IBaseCallback<UserGetIdByPhoneNumber.Recv> callback) {
        // The lookup sends only the phone number, not this object's user id.
        publishToCloud(1, new UserGetIdByPhoneNumber.Publish(phoneNumber), "3004", MqttActionListener.getInstance());
        addCallback(139, callback);
    }

    /**
     * 查询用户信息, 属性信息, 用户绑定的设备id信息
     *
     * @param callback 回调
     */
    public void getUserInfo(IBaseCallback<UserInfo.Recv> callback) {
        publishToCloud(1, new UserInfo.Publish(mUserId), "3006", MqttActionListener.getInstance());
        addCallback(103, callback);
    }

    /**
     * 获取注册验证码
     *
     * @param phoneNumber 手机号
     * @param callback    回调
     */
    public void getVerificationCode(String phoneNumber, IBaseCallback<UserVerificationCode.Recv> callback) {
        // Sends only the phone number; the user id is not included.
        publishToCloud(1, new UserVerificationCode.Publish(phoneNumber), "5001", MqttActionListener.getInstance());
        addCallback(106, callback);
    }

    /**
     * 更改记录用户属性数据
     *
     * @param propertyId   需加入该属性的数据, 属性通过数据id标示
     * @param dataId       具体数据id
     * @param propertyName 数据名称, 用于标识作用
     * @param callback     回调,仅仅用于获取当前操作是否成功
     */
    public void settingUserInfo(String propertyId, String dataId, String propertyName, IBaseCallback<String> callback) {
        // Property id, data id and name are sent as given, with no null or empty check, and the
        // callback is registered under mark 1071.
        publishToCloud(1, new UserInfoSettingPublish(mUserId, propertyId, dataId, propertyName), "3007", MqttActionListener.getInstance());
        addCallback(1071, callback);
    }

    /**
     * 解绑用户手机号
     *
     * @param callback 回调,仅仅用于获取当前操作是否成功
     */
    public void unbindUserPhone(IBaseCallback<UserBindUnbind.Recv> callback) {
        // Unbinding sends an empty phone number with the unbind_user action.
        publishToCloud(1, new UserBindUnbind.Publish(mUserId, "unbind_user", ""), "3005", MqttActionListener.getInstance());
        addCallback(105, callback);
    }
}
