/*
 * Covers cloud-side account, host-list and backup operations. It is constructed without a host id,
 * and every request goes through publishToCloud instead of to a host. Each method builds a request
 * bean from mUserId or its arguments, publishes it with a fixed string code and the
 * MqttActionListener singleton, then stores the callback under a key in the 100–138 range.
 * uploadPhoneInfo is the only method that checks its argument for null.
 */
package com.alnonix.alnonix_mqtt_sdk.api;

import com.alnonix.alnonix_mqtt_sdk.MqttActionListener;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudAutoDeviceType;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudBackup;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudHostList;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudLogin;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudPhoneInfoPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudRegister;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudRemoveHost;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;

public class CloudApi extends IApi {

    /**
     * Only the user id and password reach IApi here; no host id is supplied.
     */
    public CloudApi(String userId, String password) {
        super(userId, password);
    }

    /**
     * 获取上传的备份列表
     */
    public void checkBackup(String type, IBaseCallback<CloudBackup.CheckRecv> callback) {
        // The backup type is sent with mUserId, and the reply arrives as CheckRecv under key 136.
        publishToCloud(1, new CloudBackup.CheckPublish(mUserId, type),
                "7002",
                MqttActionListener.getInstance());
        addCallback(136, callback);
    }

    /**
     * 删除指定备份
     */
    public void deleteBackup(String id, IBaseCallback<String> callback) {
        // Only the backup id is sent; neither mUserId nor any other field is included.
        publishToCloud(1, new CloudBackup.DeletePublish(id),
                "7003",
                MqttActionListener.getInstance());
        addCallback(137, callback);
    }

    /**
     * 下载备份
     */
    public void downloadBackup(String bindRootId, IBaseCallback<CloudBackup.DownloadRecv> callback) {
        publishToCloud(1, new CloudBackup.DownloadPublish(bindRootId),
                "7004",
                MqttActionListener.getInstance());
        addCallback(138, callback);
    }

    /**
     * 获取单个自动化设备类型的竟联条件
     */
    public void getAutoDeviceTypeConfig(String type, IBaseCallback<CloudAutoDeviceType.Recv> callback) {
        publishToCloud(1, new CloudAutoDeviceType.Publish(type),
                "9002",
                MqttActionListener.getInstance());
        addCallback(131, callback);
    }

    /**
     * 获取主机列表
     */
    public void getHostList(IBaseCallback<CloudHostList.Recv> callback) {
        publishToCloud(1, new CloudHostList.Publish(mUserId),
                "3010",
                MqttActionListener.getInstance());
        addCallback(102, callback);
    }

    /**
     * 用户登录
     */
    public void loginCloud(IBaseCallback<CloudLogin.Recv> callback) {
        // mUserId is sent with the fixed literals "123456", "phone" and "CN"; registerCloud sends
        // the same set with code "3001" and key 100.
        publishToCloud(1, new CloudLogin.Publish(mUserId, "123456", "phone", "CN"),
                "3002",
                MqttActionListener.getInstance());
        addCallback(101, callback);
    }

    /**
     * 用户注册
     */
    public void registerCloud(IBaseCallback<CloudRegister.Recv> callback) {
        publishToCloud(1, new CloudRegister.Publish(mUserId, "123456", "phone", "CN"),
                "3001",
                MqttActionListener.getInstance());
        addCallback(100, callback);
    }

    /**
     * 删除主机
     */
    public void removeHost(String removeDeviceType, IBaseCallback<String> callback) {
        // This request is sent on the cloud channel with code "1018", carrying mUserId and the
        // given device type.
        publishToCloud(1, new CloudRemoveHost.Publish(mUserId, removeDeviceType),
                "1018",
                MqttActionListener.getInstance());
        addCallback(132, callback);
    }

    /**
     * 上传备份
     */
    public void uploadBackup(String bindRootId, String content, String fileName, IBaseCallback<CloudBackup.UploadRecv> callback) {
        // The content and fileName strings are passed through unchanged with bindRootId.
        publishToCloud(1, new CloudBackup.UploadPublish(mUserId, bindRootId, content, fileName),
                "7001",
                MqttActionListener.getInstance());
        addCallback(134, callback);
    }

    /**
     * 上传手机信息
     */
    public void uploadPhoneInfo(CloudPhoneInfoPublish publish, IBaseCallback<String> callback) {
        // A null bean fails at once with key 133 and code "-30003", and the method returns before
        // publishing or registering anything.
        if (publish == null) {
            callback.onFailure(133, "-30003");
            return;
        }
        publishToCloud(1, publish,
                "7005",
                MqttActionListener.getInstance());
        addCallback(133, callback);
    }

}
