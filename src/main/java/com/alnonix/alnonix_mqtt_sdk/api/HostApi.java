/*
 * Sends host management requests over MQTT and pairs most of them with a callback for the reply.
 * Nearly every method builds a request bean from the caller's values plus the user and host ids.
 * It hands the bean to publishToHost with a command string, where many requests share "1010". It
 * then registers the caller's IBaseCallback under a fixed number such as 200 or 221.
 * createHostUser instead builds the BasePublish envelope itself and publishes through the
 * MqttService found for the server ip, while controlAllDevicesInHost registers nothing and reset
 * answers its callback at once.
 */
package com.alnonix.alnonix_mqtt_sdk.api;

import com.alnonix.alnonix_mqtt_sdk.MqttActionListener;
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.MqttService;
import com.alnonix.alnonix_mqtt_sdk.bean.base.BasePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.Info;
import com.alnonix.alnonix_mqtt_sdk.bean.base.Status;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostAdminDealAuthorization;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostAdminDeleteUserPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostAdminTransferPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostChangeNamePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostControlAllDevicesPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostDetail;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostLogin;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostMqttUrl;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostReadAttributeTimeoutGet;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostReadAttributeTimeoutPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostRebootPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostRegister;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostResetPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSecurity;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSecuritySettingPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlave;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveAddPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveCancelPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveList;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveRemovePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveSearch;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveSync;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostTime;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostType;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostTypeSettingPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostUpdateProgressPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostUpdateProgressRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostUserList;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostVersion;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostWebLoginPublish;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 主机相关操作接口
 */
public class HostApi extends IApi {

    /**
     * The fields mUserId, mHostId and mMqttServerIp that every request below reads come from the
     * superclass, so one instance is bound to one user, host and server.
     */
    public HostApi(String userId, String hostId, String mqttServerIp) {
        super(userId, hostId, mqttServerIp);
    }

    /**
     * 注册主机
     *
     * @param password 主机密码
     * @param callback 注册结果回调
     */
    public void registerHost(String password, IBaseCallback<HostRegister.Recv> callback) {
        // After the two ids the request always carries the same fixed literals, so the password is
        // the only part the caller controls.
        HostRegister.Publish publish = new HostRegister.Publish(mHostId, mUserId, "123456", "phone", "CN", password);
        // Sent as command "1001" through the publishToHost overload that takes an extra empty
        // string; createHostUser uses the same command code with an envelope it builds by hand.
        publishToHost(mHostId, 1, publish, "1001", "", MqttActionListener.getInstance());
        // All three registerHost forms and createHostUser register their callbacks under the same
        // number, 200.
        addCallback(200, callback);
    }

    /**
     * 注册主机
     *
     * @param password 主机密码
     * @param callback 注册结果回调
     */
    public void registerHost(String password, IBaseCallback<HostRegister.Recv> callback, int timeoutSeconds) {
        // Builds the same request as the two-argument form; the only difference is that
        // timeoutSeconds is passed on to addCallback.
        HostRegister.Publish publish = new HostRegister.Publish(mHostId, mUserId, "123456", "phone", "CN", password);
        publishToHost(mHostId, 1, publish, "1001", "", MqttActionListener.getInstance());
        addCallback(200, callback, timeoutSeconds);
    }

    /**
     * 注册主机
     *
     * @param mqttUrl      主机mqtt地址
     * @param mqttPort     主机mqtt连接端口
     * @param masterHostId 主设备Id
     * @param callback     注册结果回调
     */
    public void registerHost(String mqttUrl, String mqttPort, String masterHostId, IBaseCallback<HostRegister.Recv> callback, int timeoutSeconds) {
        // In this form masterHostId fills the last constructor slot, the one the other
        // registerHost forms fill with the password.
        HostRegister.Publish publish = new HostRegister.Publish(mHostId, mUserId, "123456", "phone", "CN", masterHostId);
        // This overload receives mqttUrl and mqttPort ahead of the host id, so the caller picks
        // the address and port handed to the publish.
        publishToHost(mqttUrl, mqttPort, mHostId, 1, publish, "1001", "", MqttActionListener.getInstance());
        addCallback(200, callback, timeoutSeconds);
    }

    /**
     * 添加用户
     *
     * @param userId   用户Id
     * @param os       用户OS
     * @param type     用户类型
     * @param code     添加User的用户验证码
     * @param callback 添加结果回调
     */
    public void createHostUser(String userId, String os, String type, String code, IBaseCallback<HostRegister.Recv> callback) {
        // Builds the envelope field by field: a head with command, session, version, timestamp and
        // uuid, and a body holding an attributes list and a data list.
        BasePublish base = new BasePublish();
        BasePublish.Head head = new BasePublish.Head();
        head.setCmd("1001");
        // The session id is looked up in MqttManager by mMqttServerIp, so it belongs to the same
        // server whose service is used for sending below.
        head.setSessionId(MqttManager.getInstance().getHostSessionId(mMqttServerIp));
        head.setVersion("255564354534535-345234-452345");
        // The timestamp is epoch milliseconds turned into a string, for example 12345 becomes
        // "12345".
        head.setTimeStamp(System.currentTimeMillis() + "");
        head.setUuid("");
        base.setHead(head);
        BasePublish.Body body = new BasePublish.Body();
        // The attributes list holds two entries in this order: a Status with an empty StatusBean,
        // then an Info that carries the os and type given by the caller.
        Status status = new Status();
        status.setStatus(new Status.StatusBean());
        Info info = new Info();
        Info.InfoBean infoBean = new Info.InfoBean();
        infoBean.setOs(os);
        infoBean.setType(type);
        info.setInfo(infoBean);
        List attributes = new ArrayList<>();
        attributes.add(status);
        attributes.add(info);
        body.setAttributes(attributes);
        // Unlike registerHost, this record uses the userId argument rather than mUserId. It puts
        // type where registerHost puts "phone", and puts the verification code in the last slot.
        HostRegister.Publish publish = new HostRegister.Publish(mHostId, userId, "123456", type, "CN", code);
        List datas = new ArrayList<>();
        datas.add(publish);
        body.setData(datas);
        base.setBody(body);
        // Serialized with the Gson instance held by MqttManager before being published as a
        // string.
        String baseDataStr = MqttManager.getInstance().getGson().toJson(base);
        MqttService mqttService = MqttManager.getInstance().getService(mMqttServerIp);
        // If no service exists for mMqttServerIp, nothing is sent and onFailure is called at once
        // with number 200 and code "-30003". The callback is invoked directly on that path, so a
        // null callback throws NullPointerException.
        if (mqttService != null) {
            mqttService.publish(mHostId, baseDataStr, 1, MqttActionListener.getInstance());
            // The callback is registered only when a publish was actually attempted.
            addCallback(200, callback);
        } else {
            callback.onFailure(200, "-30003");
        }
    }

    /**
     * 登录主机
     *
     * @param callback 登录结果回调
     */
    public void loginHost(IBaseCallback<HostLogin.Recv> callback) {
        // Login uses command "1002" with the same fixed literals as registration but without a
        // password, and replies are registered under 201.
        HostLogin.Publish publish = new HostLogin.Publish(mHostId, mUserId, "123456", "phone", "CN");
        publishToHost(mHostId, 1, publish, "1002", "", MqttActionListener.getInstance());
        addCallback(201, callback);
    }

    /**
     * 主机设置昵称
     *
     * @param hostName 设置的昵称
     * @param callback 设置结果回调
     */
    public void settingHostName(String hostName, IBaseCallback<String> callback) {
        HostChangeNamePublish publish = new HostChangeNamePublish(mHostId, mUserId, hostName);
        // This call and every later one use the publishToHost overload without the extra empty
        // string argument.
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(202, callback);
    }

    /**
     * 获取主机用户列表
     *
     * @param callback 获取结果回调
     */
    public void getHostUserList(IBaseCallback<HostUserList.Recv> callback) {
        HostUserList.Publish publish = new HostUserList.Publish(mHostId, mUserId);
        publishToHost(mHostId, 1, publish, "1019", MqttActionListener.getInstance());
        addCallback(203, callback);
    }

    /**
     * 对转移请求进行处理
     *
     * @param applyId  申请Id
     * @param result   处理结果
     * @param callback 结果回调
     */
    public void dealAuthorization(String applyId, String result, IBaseCallback<HostAdminDealAuthorization.Recv> callback) {
        // applyId and result are forwarded unchanged; the request goes out as command "1014" and
        // is tracked under 204.
        HostAdminDealAuthorization.Publish publish = new HostAdminDealAuthorization.Publish(mHostId, mUserId, applyId, result);
        publishToHost(mHostId, 1, publish, "1014", MqttActionListener.getInstance());
        addCallback(204, callback);
    }

    /**
     * 转移主机
     *
     * @param newUserId 新的用户Id,受让人Id
     * @param callback  转移结果回调
     */
    public void transferHost(String newUserId, String applyCode, IBaseCallback<String> callback) {
        // The request names the receiving user and the applyCode and is sent as command "1017",
        // and only a String result is expected back.
        HostAdminTransferPublish publish = new HostAdminTransferPublish(mHostId, mUserId, newUserId, applyCode);
        publishToHost(mHostId, 1, publish, "1017", MqttActionListener.getInstance());
        addCallback(205, callback);
    }

    /**
     * 移除主机用户
     *
     * @param userId   主机用户Id
     * @param callback 移除结果回调
     */
    public void removeUser(String userId, IBaseCallback<String> callback) {
        // The payload holds the host id and the userId argument only; the caller's own mUserId is
        // not included.
        HostAdminDeleteUserPublish publish = new HostAdminDeleteUserPublish(mHostId, userId);
        publishToHost(mHostId, 1, publish, "1018", MqttActionListener.getInstance());
        addCallback(206, callback);
    }

    /**
     * 获取主机版本
     *
     * @param callback 获取结果回调
     */
    public void getHostVersion(IBaseCallback<HostVersion.Recv> callback) {
        // From here on the bean constructors take the user id first and the host id second, the
        // reverse of the registration and user-list requests above.
        HostVersion.Publish publish = new HostVersion.Publish(mUserId, mHostId);
        publishToHost(mHostId, 1, publish, "1024", MqttActionListener.getInstance());
        addCallback(207, callback);
    }

    /**
     * 更新主机版本
     *
     * @param callback 结果回调
     */
    public void updateHostVersion(IBaseCallback<String> callback) {
        // Sends the same payload as getHostVersion; only the command differs, "1025" instead of
        // "1024", and the reply is typed String.
        HostVersion.Publish publish = new HostVersion.Publish(mUserId, mHostId);
        publishToHost(mHostId, 1, publish, "1025", MqttActionListener.getInstance());
        addCallback(208, callback);
    }

    /**
     * 获取主机时间
     *
     * @param callback 获取结果回调
     */
    public void getHostTime(IBaseCallback<HostTime.Recv> callback) {
        HostTime.Publish publish = new HostTime.Publish(mUserId, mHostId);
        publishToHost(mHostId, 1, publish, "1026", MqttActionListener.getInstance());
        addCallback(210, callback);
    }

    /**
     * 主机时间校准
     *
     * @param callback 结果回调
     */
    public void settingHostTime(String time, IBaseCallback<String> callback) {
        HostTime.Publish publish = new HostTime.Publish(mUserId, mHostId);
        // These two setters are all that separate this request from getHostTime's, which shares
        // command "1026". The reply is tracked under 211 rather than 210.
        publish.setOpCode("w");
        publish.setTime(time);
        publishToHost(mHostId, 1, publish, "1026", MqttActionListener.getInstance());
        addCallback(211, callback);
    }

    /**
     * 主机重启
     *
     * @param callback 结果回调
     */
    public void rebootHost(IBaseCallback<String> callback) {
        HostRebootPublish publish = new HostRebootPublish(mUserId, mHostId);
        // Reboot, rename, reset and the detail and slave requests below all use command "1010" and
        // are told apart by their publish bean.
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(212, callback);
    }

    /**
     * 获取主机更新进度
     *
     * @param callback 结果回调
     */
    public void getHostUpdateProgress(IBaseCallback<HostUpdateProgressRecv> callback) {
        HostUpdateProgressPublish publish = new HostUpdateProgressPublish(mUserId, mHostId);
        // The reply type HostUpdateProgressRecv is also the payload of
        // HostReportMsgApi.onHostUpdateProgress, so progress can reach both this callback and that
        // stream.
        publishToHost(mHostId, 1, publish, "1027", MqttActionListener.getInstance());
        addCallback(216, callback);
    }

    /**
     * 获取主机当前类型
     *
     * @param callback 获取结果回调
     */
    public void getHostType(IBaseCallback<HostType.Recv> callback) {
        HostType.Publish publish = new HostType.Publish(mUserId, mHostId);
        // Shares command "1029" with settingHostType; only the bean, and the type it carries,
        // differ.
        publishToHost(mHostId, 1, publish, "1029", MqttActionListener.getInstance());
        addCallback(214, callback);
    }

    /**
     * 设置主机当前类型
     *
     * @param type     主机类型
     * @param callback 设置结果回调
     */
    public void settingHostType(String type, IBaseCallback<String> callback) {
        HostTypeSettingPublish publish = new HostTypeSettingPublish(mUserId, mHostId, type);
        publishToHost(mHostId, 1, publish, "1029", MqttActionListener.getInstance());
        addCallback(215, callback);
    }

    /**
     * 主机恢复出厂设置
     *
     * @param callback 结果回调
     */
    public void reset(IBaseCallback<String> callback) {
        HostResetPublish publish = new HostResetPublish(mUserId, mHostId);
        // No callback is registered. Success is reported right after publishing with number 226
        // and code "00000", whether or not the host answers.
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        callback.onSuccess("", 226, "00000");
    }

    /**
     * 主机web登录
     *
     * @param callback 结果回调
     */
    public void webLoginHost(IBaseCallback<String> callback) {
        HostWebLoginPublish publish = new HostWebLoginPublish(mUserId, mHostId);
        // Sent as command "1020" and tracked under 213.
        publishToHost(mHostId, 1, publish, "1020", MqttActionListener.getInstance());
        addCallback(213, callback);
    }

    /**
     * 获取主机详情
     *
     * @param callback 获取结果回调
     */
    public void getHostDetail(IBaseCallback<HostDetail.Recv> callback) {
        HostDetail.Publish publish = new HostDetail.Publish(mUserId, mHostId);
        // Detail and security settings are separate "1010" requests and are tracked under 217 and
        // 218.
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(217, callback);
    }

    /**
     * 获取安全设置
     *
     * @param callback 获取结果回调
     */
    public void getSecuritySettings(IBaseCallback<HostSecurity.Recv> callback) {
        HostSecurity.Publish publish = new HostSecurity.Publish(mUserId, mHostId);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(218, callback);
    }

    /**
     * 设置密码安全
     *
     * @param status       设置状态：true 打开； false 关闭；
     * @param changePasswd 修改安全密码；
     * @param callback     设置结果回调
     */
    public void settingSecurity(boolean status, String changePasswd, IBaseCallback<String> callback) {
        // The boolean status and changePasswd are passed as given, with no check here.
        HostSecuritySettingPublish publish = new HostSecuritySettingPublish(mUserId, mHostId, status, changePasswd);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(219, callback);
    }

    /**
     * 执行从机搜索操作
     *
     * @param status   搜索状态
     * @param callback 设置结果回调
     */
    public void searchSlaveHost(boolean status, IBaseCallback<String> callback) {
        // The callback is typed String; HostSlaveSearch.Recv objects are exposed by
        // HostReportMsgApi.onSlaveHostSearch.
        HostSlaveSearch.Publish publish = new HostSlaveSearch.Publish(mUserId, mHostId, status);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(220, callback);
    }

    /**
     * 添加从机Host
     *
     * @param slave    从机实体信息
     * @param callback 添加结果回调
     */
    public void addSlaveHost(HostSlave slave, IBaseCallback<String> callback) {
        // A null slave is rejected before anything is sent. onFailure is called with 221 and
        // "-30003", the same code createHostUser reports when no service exists.
        if (slave == null) {
            callback.onFailure(221, "-30003");
            return;
        }
        HostSlaveAddPublish publish = new HostSlaveAddPublish(mUserId, mHostId, slave);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(221, callback);
    }

    /**
     * 删除从机Host
     *
     * @param slaveHostId 从机Id
     * @param callback    删除结果回调
     */
    public void removeSlaveHost(String slaveHostId, IBaseCallback<String> callback) {
        // The slave id is not checked here and is forwarded as is under callback number 222.
        HostSlaveRemovePublish publish = new HostSlaveRemovePublish(mUserId, mHostId, slaveHostId);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(222, callback);
    }

    /**
     * 获取从机Host列表
     *
     * @param callback 结果回调
     */
    public void getSlaveHosts(IBaseCallback<HostSlaveList.Recv> callback) {
        // The list reply is typed HostSlaveList.Recv and tracked under 223.
        HostSlaveList.Publish publish = new HostSlaveList.Publish(mUserId, mHostId);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(223, callback);
    }

    /**
     * 执行从机数据同步操作
     *
     * @param slaveHostId 从机Id
     * @param syncType    同步类型
     * @param callback    同步结果回调
     */
    public void syncSlaveHostData(String slaveHostId, String syncType, IBaseCallback<String> callback) {
        // HostSlaveSync.Recv objects are exposed by HostReportMsgApi.onSlaveHostSync, while this
        // callback is typed String.
        HostSlaveSync.Publish publish = new HostSlaveSync.Publish(mUserId, mHostId, slaveHostId, syncType);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(224, callback);
    }

    /**
     * 取消从机标记状态
     *
     * @param slaveHostId 从机Id
     * @param callback    取消结果回调
     */
    public void settingSlaveHostType(String slaveHostId, IBaseCallback<String> callback) {
        // Sends HostSlaveCancelPublish for the given slave and tracks the result under 225.
        HostSlaveCancelPublish publish = new HostSlaveCancelPublish(mUserId, mHostId, slaveHostId);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(225, callback);
    }

    /**
     * 启用/禁用读参数时间管理
     *
     * @param on      状态
     * @param timeout 时长
     */
    public void configReadAttributeTimeout(boolean on, int timeout, IBaseCallback<String> callback) {
        // on and timeout are forwarded unchecked, so any int, including zero or negative values,
        // reaches the host.
        HostReadAttributeTimeoutPublish publish = new HostReadAttributeTimeoutPublish(mUserId, mHostId, on, timeout);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(227, callback);
    }

    /**
     * 获取读参数状态
     */
    public void getReadAttributeTimeout(IBaseCallback<HostReadAttributeTimeoutGet.recv> callback) {
        // Tracked under 228; its reply type is the nested class HostReadAttributeTimeoutGet.recv.
        HostReadAttributeTimeoutGet.Publish publish = new HostReadAttributeTimeoutGet.Publish(mUserId, mHostId);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(228, callback);
    }

    /**
     * 控制所有设备
     *
     * @param on 开关状态
     */
    public void controlAllDevicesInHost(boolean on) {
        // No callback is registered, so the caller gets no report of whether the host applied the
        // switch.
        HostControlAllDevicesPublish publish = new HostControlAllDevicesPublish(mUserId, mHostId, on);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
    }

    /**
     * 设置主机mqtt地址
     */
    public void setHostMqttUrl(String mqttUrl, String mqttPort, String remark, IBaseCallback<String> callback) {
        // The payload carries only the url, port and remark and no user or host id; the target
        // host comes from mHostId in publishToHost. Command "1012" and number 675 appear in no
        // other method here.
        HostMqttUrl.Publish publish = new HostMqttUrl.Publish(mqttUrl, mqttPort, remark);
        publishToHost(mHostId, 1, publish, "1012", MqttActionListener.getInstance());
        addCallback(675, callback);
    }
}
