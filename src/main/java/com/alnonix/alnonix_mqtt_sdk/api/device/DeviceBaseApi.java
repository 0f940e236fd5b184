/*
 * Builds device-management requests for one user and host and sends them over MQTT, pairing each
 * request with a caller's reply handler. Each public method fills a request bean from mUserId,
 * mHostId and its arguments. It then hands the bean either to publishToHost with topic code "1010"
 * (or "2003" once) or to publishToCloud with a 600x or 9001 code. Last, it gives the callback to
 * addCallback with a numeric code. Several methods turn the bean into a Gson JsonObject first, so
 * that a caller-chosen key and value can be attached before sending. getModeType and
 * getModeSubtype fill the mode fields from DeviceTypeUtils and fall back to defaults.
 */
package com.alnonix.alnonix_mqtt_sdk.api.device;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alnonix.alnonix_mqtt_sdk.MqttActionListener;
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.api.IApi;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd2Publish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAddByQrPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAttributesChangePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceCheckAdd2Host;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceControl;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceDate;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceList;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceMutualControl;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceRebootPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceRecord;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceRemoveAllPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceRemovePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceSettingNamePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDevice;
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceAdd;
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceAdmin;
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceAuthorizationPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceList;
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceRemovePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceSettingNamePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceUserList;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485._485Publish;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneSwitchBindUnbindPublish;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设备
 */

public class DeviceBaseApi extends IApi {

    /**
     * Forwards the user id, host id and key unchanged to IApi; the methods below read the
     * inherited mUserId and mHostId.
     */
    public DeviceBaseApi(String userID, String hostID, String key) {
        super(userID, hostID, key);
    }

    /**
     * 获取设备模式
     */
    private String getModeType(String deviceType) {
        // The result is never null or empty. An empty or null lookup result and any exception
        // thrown by DeviceTypeUtils both become "app", so callers can put the value straight into
        // a request bean.
        try {
            String type = DeviceTypeUtils.getInstant().getModeType(deviceType);
            return TextUtils.isEmpty(type) ? "app" : type;
        } catch (Exception e) {
            return "app";
        }
    }

    /**
     * 获取设备模式类型
     */
    private String getModeSubtype(String deviceType) {
        // Same contract as getModeType, with "zigbee" as the fallback for an empty result or any
        // exception.
        try {
            String subtype = DeviceTypeUtils.getInstant().getModeSubtype(deviceType);
            return TextUtils.isEmpty(subtype) ? "zigbee" : subtype;
        } catch (Exception e) {
            return "zigbee";
        }
    }

    /**
     * 根据二维码信息配对设备到配对的宿主机
     *
     * @param code       二维码内容
     * @param deviceName 设备名称
     * @param proType    产品类型
     * @param mac        设备mac
     * @param calBack    回调
     */
    public void addDeviceByQr(String code, String proType, String deviceName, String mac, IBaseCallback<String> calBack) {
        // Wraps the single device in a one-element list so the batch path in addDevicesByQr, with
        // reply code 609, also serves the one-device case. Type takes proType, deviceName and mac
        // in that order.
        List<DeviceAddByQrPublish.Type> deviceTypeList = new ArrayList<>();
        DeviceAddByQrPublish.Type type = new DeviceAddByQrPublish.Type(proType, deviceName, mac);
        deviceTypeList.add(type);
        DeviceAddByQrPublish publish = new DeviceAddByQrPublish(mUserId, mHostId, code, deviceTypeList);
        addDevicesByQr(publish, calBack);
    }

    /**
     * 添加设备到指定宿主机
     */
    public void addDeviceToHost(DeviceAdd2Publish.Config config, IBaseCallback<String> calBack) {
        // The config is serialized with the shared Gson instance and carried as a JSON string
        // inside DeviceAdd2Publish, not as a nested object.
        String json = MqttManager.getInstance().getGson().toJson(config);
        DeviceAdd2Publish publish = new DeviceAdd2Publish(mUserId, mHostId, json);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        // Replies for this request are matched under code 660, which differs from the 609 used by
        // the QR add path.
        addCallback(660, calBack);
    }

    /**
     * 可以批量设备添加到指定宿主机
     */
    public void addDevicesByQr(DeviceAddByQrPublish publish, IBaseCallback<String> calBack) {
        // The caller builds the whole batch bean, so any number of device types in its list go out
        // in one message.
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(609, calBack);
    }

    /**
     * 添加设备到互控组
     */
    public void addDevicesToMutualGroup(List<DeviceMutualControl.GroupAddDevicesPublish.AddDevice> deviceList, IBaseCallback<String> calBack) {
        // The bean is built from the device list alone, without mUserId or mHostId; the host
        // appears only as the publishToHost target.
        DeviceMutualControl.GroupAddDevicesPublish publish = new DeviceMutualControl.GroupAddDevicesPublish(deviceList);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(646, calBack);
    }

    /**
     * 添加组网WiFi设备
     */
    public void addWifiDevice(String deviceMac, String deviceName, String deviceSn, String deviceType, IBaseCallback<WifiDeviceAdd.Recv> calBack) {
        // A one-element WifiDevice list is sent to the cloud with code "6001", and the callback
        // waits on 116 with a WifiDeviceAdd.Recv result.
        List<WifiDevice> publishDeviceList = new ArrayList<>();
        publishDeviceList.add(new WifiDevice(mUserId, deviceMac, deviceName, deviceSn, deviceType));
        WifiDeviceAdd.Publish publish = new WifiDeviceAdd.Publish(mUserId, mHostId, publishDeviceList);
        publishToCloud(1, publish, "6001", MqttActionListener.getInstance());
        addCallback(116, calBack);
    }

    /**
     * 修改设备属性
     */
    public void changeDeviceAttribute(String deviceName, String deviceType, String key, Object value, IBaseCallback<String> calBack) {
        // Mode type and subtype are looked up here by deviceType, and each gets its default when
        // the lookup is empty or fails.
        String modeType = getModeType(deviceType);
        String modeSubtype = getModeSubtype(deviceType);
        DeviceAttributesChangePublish publish = new DeviceAttributesChangePublish(mUserId, mHostId, deviceName, modeType, modeSubtype);
        // Round-trips the bean through Gson into a JsonObject so a caller-chosen key can be
        // attached. JsonObject.add replaces a member that already has that name, so a key the bean
        // already writes is overridden. A null value is stored as JsonNull.
        JsonObject json = JsonParser.parseString(MqttManager.getInstance().getGson().toJson(publish)).getAsJsonObject();
        json.add(key, MqttManager.getInstance().getGson().toJsonTree(value));
        publishToHost(mHostId, 1, json, "1010", MqttActionListener.getInstance());
        addCallback(648, calBack);
    }

    /**
     * 检测设备是否已被某宿主添加？/检测设备二维码是否有效
     */
    public void checkDeviceIfAdd2HostByQr(String qr, IBaseCallback<DeviceCheckAdd2Host.Recv> calBack) {
        // The QR check goes to the cloud with code "9001", not to the host, and its reply is
        // matched under 1142.
        DeviceCheckAdd2Host.Publish publish = new DeviceCheckAdd2Host.Publish(mUserId, mHostId, qr);
        publishToCloud(1, publish, "9001", MqttActionListener.getInstance());
        addCallback(1142, calBack);
    }

    /**
     * 控制设备
     *
     * @param deviceType 设备类型
     * @param deviceName 设备名称
     * @param key        控制的属性名
     * @param value      控制的属性值
     */
    public void control(String deviceType, String deviceName, String key, String value, IBaseCallback<String> calBack) {
        // The mode lookup takes deviceName as its key, as in the other control methods below.
        String modeType = getModeType(deviceName);
        String modeSubtype = getModeSubtype(deviceName);
        DeviceControl.Publish publish = new DeviceControl.Publish(mUserId, mHostId, deviceType, deviceName, modeType, modeSubtype);
        JsonObject json = JsonParser.parseString(MqttManager.getInstance().getGson().toJson(publish)).getAsJsonObject();
        // Because value is a String, toJsonTree writes it as a JSON string; for example, key
        // "onoff" with value "1" yields "onoff":"1", not a number.
        json.add(key, MqttManager.getInstance().getGson().toJsonTree(value));
        publishToHost(mHostId, 1, json, "1010", MqttActionListener.getInstance());
        // Every control variant in this class registers its callback under 601.
        addCallback(601, calBack);
    }

    /**
     * 控制调光灯，调节色温
     *
     * @param deviceType 设备类型
     * @param deviceName 设备名称
     * @param colorTmp   色温等级
     */
    public void controlColorTemp(String deviceType, String deviceName, String colorTmp, IBaseCallback<String> calBack) {
        String modeType = getModeType(deviceName);
        String modeSubtype = getModeSubtype(deviceName);
        DeviceControl.Publish publish = new DeviceControl.Publish(mUserId, mHostId, deviceType, deviceName, modeType, modeSubtype);
        // The colour temperature is set as a bean field, so no JSON merge is needed and only that
        // one property is sent.
        publish.setColorTemp(colorTmp);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(601, calBack);
    }

    /**
     * 控制设备，单路开关此方法可用
     *
     * @param deviceType 设备类型
     * @param deviceName 设备名称
     * @param state      开关状态
     */
    public void controlDevice(String deviceType, String deviceName, String state, IBaseCallback<String> calBack) {
        String modeType = getModeType(deviceName);
        String modeSubtype = getModeSubtype(deviceName);
        DeviceControl.Publish publish = new DeviceControl.Publish(mUserId, mHostId, deviceType, deviceName, modeType, modeSubtype);
        // Sets the single on/off field on the bean, which is why this variant is limited to
        // single-way switches.
        publish.setOnOfOff(state);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(601, calBack);
    }

    /**
     * 控制设备,门磁显示开关
     *
     * @param deviceType 设备类型
     * @param deviceName 设备名称
     * @param key        控制项
     * @param value      控制项的值
     */
    public void controlDoorDisplay(String deviceType, String deviceName, String key, String value, IBaseCallback<String> calBack) {
        // Mode is fixed to "app"/"alnonix-zigbee" here instead of being looked up, unlike the other
        // control methods.
        DeviceControl.Publish publish = new DeviceControl.Publish(mUserId, mHostId, deviceType, deviceName,
                "app", "alnonix-zigbee");
        // Same merge as control: the key is added to the serialized bean and replaces any bean
        // field of that name.
        JsonObject json = JsonParser.parseString(MqttManager.getInstance().getGson().toJson(publish)).getAsJsonObject();
        json.add(key, MqttManager.getInstance().getGson().toJsonTree(value));
        publishToHost(mHostId, 1, json, "1010", MqttActionListener.getInstance());
        addCallback(601, calBack);
    }

    /**
     * 创建互控组
     *
     * @param groupId    组ID
     * @param groupName  组名
     * @param createTime 创建时间
     */
    public void createMutualControlGroup(String groupId, String groupName, String createTime, IBaseCallback<String> calBack) {
        // The group id, name and creation time all come from the caller and are set on the bean
        // after construction; the reply is matched under 645.
        DeviceMutualControl.CreateGroupPublish publish = new DeviceMutualControl.CreateGroupPublish(mUserId, mHostId);
        publish.setGroupId(groupId);
        publish.setGroupName(groupName);
        publish.setCreateTime(createTime);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(645, calBack);
    }

    /**
     * 获得WiFi设备授权处理
     */
    public void dealWifiDeviceAuthorization(String deviceMac, String targetUserId, String result, IBaseCallback<String> calBack) {
        // The caller's decision in result is sent to the cloud with code "6005" for the given
        // device and target user; the reply is matched under 121.
        WifiDeviceAuthorizationPublish publish = new WifiDeviceAuthorizationPublish(mUserId, mHostId, deviceMac, targetUserId, result);
        publishToCloud(1, publish, "6005", MqttActionListener.getInstance());
        addCallback(121, calBack);
    }

    /**
     * 删除互控组
     */
    public void deleteMutualControlGroup(String groupId, IBaseCallback<String> calBack) {
        // Only the group id identifies the group to delete; the reply is matched under 644.
        DeviceMutualControl.DeleteGroupPublish publish = new DeviceMutualControl.DeleteGroupPublish(mUserId, mHostId, groupId);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(644, calBack);
    }

    /**
     * 获得设备固件日期码
     *
     * @param deviceName 设备名称
     * @param deviceType 设备真正类型
     * @param type       设备通信协议
     */
    public void getDeviceFirmwareDateCode(String deviceName, String deviceType, String type) {
        DeviceDate.Publish publish = new DeviceDate.Publish(mUserId, mHostId, deviceName, deviceType, type);
        // Publishes with code "2003" and, unlike the other requests here, registers no callback.
        publishToHost(mHostId, 1, publish, "2003", MqttActionListener.getInstance());
    }

    /**
     * 获得设备列表
     */
    public void getDeviceList(IBaseCallback<DeviceList.Recv> calBack) {
        // The request carries only the user and host ids, and the full device list comes back as
        // DeviceList.Recv under 600.
        DeviceList.Publish publish = new DeviceList.Publish(mUserId, mHostId);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(600, calBack);
    }

    /**
     * 获取设备记录
     */
    public void getDeviceRecord(String deviceType, String deviceName, IBaseCallback<DeviceRecord.Recv> calBack) {
        // The bean carries both deviceType and deviceName, while the reply code below depends on
        // deviceType alone.
        DeviceRecord.Publish publish = new DeviceRecord.Publish(mUserId, mHostId, deviceType, deviceName);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        // The reply code is derived from deviceType. For "ab", hashCode is 97*31+98 = 3105, plus
        // 605 plus length 2 gives 3712. The int sum wraps on overflow, and a null deviceType
        // throws NullPointerException here.
        addCallback(deviceType.hashCode() + 605 + deviceType.length(), calBack);
    }

    /**
     * 返回宿主机设备状态信息。
     * 请求设备的状态，并接收返回结果
     */
    public void getDeviceState(String deviceName, String deviceType, IBaseCallback<DeviceState.Recv> calBack) {
        List<DeviceState.State> lists = new ArrayList<>();
        lists.add(new DeviceState.State(deviceName, deviceType));
        String modeType = getModeType(deviceType);
        String modeSubtype = getModeSubtype(deviceType);
        // sceneId is "00000" only when the looked-up subtype is "tesy_company"; otherwise it stays
        // null.
        String sceneId = TextUtils.equals(modeSubtype, "tesy_company") ? "00000" : null;
        // Mode type and subtype are looked up by deviceType here, unlike the control methods,
        // which use deviceName.
        DeviceState.Publish publish = new DeviceState.Publish(mUserId, mHostId, lists, modeType, modeSubtype, sceneId);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(602, calBack);
    }

    /**
     * 批量查询多台设备状态，用于查询多个设备的状态
     */
    public void getDevicesState(List<String> deviceNames, IBaseCallback<DeviceState.Recv> calBack) {
        List<DeviceState.State> stateList = new ArrayList<>();
        // Each State carries only a name, and the Publish constructor used here takes no mode
        // fields. An empty list sends an empty state list, and a null list throws.
        for (String deviceName : deviceNames) {
            stateList.add(new DeviceState.State(deviceName));
        }
        DeviceState.Publish publish = new DeviceState.Publish(mUserId, mHostId, stateList);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        // Shares reply code 602 with getDeviceState, so both handlers receive the same
        // DeviceState.Recv type.
        addCallback(602, calBack);
    }

    /**
     * 获得互控组的设备
     */
    public void getMutualControlGroupsDevices(IBaseCallback<List<DeviceMutualControl.GroupsDevicesRecv.Device>> calBack) {
        // The reply arrives as a list of group devices under 643.
        DeviceMutualControl.GroupsDevicesPublish publish = new DeviceMutualControl.GroupsDevicesPublish(mUserId, mHostId);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(643, calBack);
    }

    /**
     * WiFi设备群管理员查询
     */
    public void getWifiDeviceAdmin(String deviceMac, IBaseCallback<WifiDeviceAdmin.Recv> calBack) {
        // The device is identified by its MAC, and the request goes to the cloud with code "6006";
        // the reply is matched under 119.
        WifiDeviceAdmin.Publish publish = new WifiDeviceAdmin.Publish(mUserId, mHostId, deviceMac);
        publishToCloud(1, publish, "6006", MqttActionListener.getInstance());
        addCallback(119, calBack);
    }

    /**
     * 请求WIFI设备列表
     */
    public void getWifiDeviceList(IBaseCallback<WifiDeviceList.Recv> calBack, int delay) {
        // The literal "all" is passed where other WiFi requests pass mHostId, and the request goes
        // to the cloud with code "6002".
        WifiDeviceList.Publish publish = new WifiDeviceList.Publish(mUserId, "all");
        publishToCloud(1, publish, "6002", MqttActionListener.getInstance());
        // The three-argument addCallback also receives delay; the overload further down, which has
        // no delay, uses the two-argument form with the same code 1152.
        addCallback(1152, calBack, delay);
    }

    /**
     * 请求WiFi设备群管理列表
     */
    public void getWifiDeviceUserList(String deviceMac, IBaseCallback<WifiDeviceUserList.Recv> calBack) {
        // Same shape as getWifiDeviceAdmin, but sent with code "6007" and matched under 120.
        WifiDeviceUserList.Publish publish = new WifiDeviceUserList.Publish(mUserId, mHostId, deviceMac);
        publishToCloud(1, publish, "6007", MqttActionListener.getInstance());
        addCallback(120, calBack);
    }

    /**
     * 重启设备
     */
    public void rebootDevice(String deviceType, String deviceName, IBaseCallback<String> calBack) {
        // The device is identified by type and name; the reply is matched under 658.
        DeviceRebootPublish publish = new DeviceRebootPublish(mUserId, mHostId, deviceType, deviceName);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(658, calBack);
    }

    /**
     * 删除所有设备
     */
    public void removeAllDevices(IBaseCallback<String> calBack) {
        // Only the user and host ids are sent, with no device filter; the reply is matched under
        // 606.
        DeviceRemoveAllPublish publish = new DeviceRemoveAllPublish(mUserId, mHostId);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(606, calBack);
    }

    /**
     * 删除指定设备
     */
    public void removeDevice(String deviceType, IBaseCallback<String> calBack) {
        // Identifies the device by deviceType only, with no mode fields; reply code 604 is shared
        // with the other removal methods.
        DeviceRemovePublish publish = new DeviceRemovePublish(mUserId, mHostId, deviceType);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(604, calBack);
    }

    /**
     * 删除互控组中的设备（可以批量）
     */
    public void removeDevicesFromMutualGroup(List<DeviceMutualControl.GroupRemoveDevicePublish.RemoveDevice> deviceList, IBaseCallback<String> calBack) {
        // Mirror of addDevicesToMutualGroup: the bean holds only the device list, and the reply is
        // matched under 647.
        DeviceMutualControl.GroupRemoveDevicePublish publish = new DeviceMutualControl.GroupRemoveDevicePublish(deviceList);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(647, calBack);
    }

    /**
     * 删除宿主机下的WiFi设备
     */
    public void removeHostsWifiDevice(String deviceType, IBaseCallback<String> calBack) {
        // Reuses DeviceRemovePublish, typed as DataPublish so its setters are visible. The setters
        // run after the constructor, so type, subtype and opCode become "config", "alnonix-config"
        // and "d" whatever the constructor set.
        DataPublish publish = new DeviceRemovePublish(mUserId, mHostId, deviceType);
        publish.setType("config");
        publish.setSubtype("alnonix-config");
        publish.setOpCode("d");
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        // Same reply code 604 as removeDevice, so both removal paths use one callback code.
        addCallback(604, calBack);
    }

    /**
     * 删除WiFi设备
     */
    public void removeWifiDevice(String deviceMac, String deviceSn, IBaseCallback<String> calBack) {
        // The constructor takes deviceSn before deviceMac, the reverse of this method's parameter
        // order; the request goes to the cloud with code "6004" under reply 118.
        WifiDeviceRemovePublish publish = new WifiDeviceRemovePublish(mUserId, mHostId, deviceSn, deviceMac);
        publishToCloud(1, publish, "6004", MqttActionListener.getInstance());
        addCallback(118, calBack);
    }

    /**
     * 设置设备属性
     */
    public void settingDeviceAttribute(String deviceType, String key, Object value, IBaseCallback<String> calBack) {
        // Starts from the name-setting bean without a name, then merges one caller-chosen key and
        // value, which replaces a same-named bean field. Reply code 603 is shared with
        // settingDeviceName.
        DeviceSettingNamePublish publish = new DeviceSettingNamePublish(mUserId, mHostId, deviceType);
        JsonObject attr = JsonParser.parseString(MqttManager.getInstance().getGson().toJson(publish)).getAsJsonObject();
        attr.add(key, MqttManager.getInstance().getGson().toJsonTree(value));
        publishToHost(mHostId, 1, attr, "1010", MqttActionListener.getInstance());
        addCallback(603, calBack);
    }

    /**
     * 调整绑定的控制设备
     */
    public void settingBindDeviceAttribute(String bindDeviceType, String unbindDeviceType, String key, String value, IBaseCallback<String> calBack) {
        // The bind/unbind bean is built from mUserId and the two device types without mHostId. The
        // reply is matched under 307.
        SceneSwitchBindUnbindPublish publish = new SceneSwitchBindUnbindPublish(mUserId, bindDeviceType, unbindDeviceType);
        JsonObject json = JsonParser.parseString(MqttManager.getInstance().getGson().toJson(publish)).getAsJsonObject();
        json.add(key, MqttManager.getInstance().getGson().toJsonTree(value));
        publishToHost(mHostId, 1, json, "1010", MqttActionListener.getInstance());
        addCallback(307, calBack);
    }

    /**
     * 设置设备名称
     */
    public void settingDeviceName(String deviceType, String deviceName, IBaseCallback<String> calBack) {
        // Reply code 603 is the same one settingDeviceAttribute uses.
        DeviceSettingNamePublish publish = new DeviceSettingNamePublish(mUserId, mHostId, deviceType, deviceName);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(603, calBack);
    }

    /**
     * 设置485电表本机地址
     */
    public void settingElectricalAmmeterAddress(String deviceId, String deviceType, String commMode, String addr, IBaseCallback<String> calBack) {
        // Every field except deviceId, deviceType, commMode and addr is fixed here: seq "000",
        // opCmd "10000", opCode "w", subCmd "addr", type "app", and empty subtype and
        // deviceSubtype.
        _485Publish publish = new _485Publish();
        publish.setCommMode(commMode);
        publish.setDeviceId(deviceId);
        publish.setDeviceSubtype("");
        publish.setDeviceType(deviceType);
        publish.setSeq("000");
        publish.setOpCmd("10000");
        publish.setOpCode("w");
        publish.setSubCmd("addr");
        publish.setValue(addr);
        publish.setType("app");
        publish.setSubtype("");
        // The user id is read through getUserId() rather than mUserId.
        publish.setUserId(getUserId());
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        // The reply is matched under 649.
        addCallback(649, calBack);
    }

    /**
     * 设置WiFi设备名称
     */
    public void settingWifiDeviceName(String deviceMac, String deviceName, IBaseCallback<String> calBack) {
        // Sent to the cloud with code "6003"; the overload below differs only in which host id
        // goes into the payload.
        WifiDeviceSettingNamePublish publish = new WifiDeviceSettingNamePublish(mUserId, mHostId, deviceMac, deviceName);
        publishToCloud(1, publish, "6003", MqttActionListener.getInstance());
        addCallback(117, calBack);
    }

    /**
     * 开始添加设备到宿主机
     */
    public void startAddDevice(IBaseCallback<DeviceAdd.Recv> calBack) {
        // Sends operation code "01001" to open the host's adding mode; stopAddDevice sends "01002"
        // and waits on 608 instead of 607.
        DeviceAdd.Publish publish = new DeviceAdd.Publish(mUserId, mHostId, "01001");
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(607, calBack);
    }

    /**
     * 关闭添加设备到宿主机
     */
    public void stopAddDevice(IBaseCallback<DeviceAdd.Recv> calBack) {
        // "01002" closes the adding mode opened by startAddDevice.
        DeviceAdd.Publish publish = new DeviceAdd.Publish(mUserId, mHostId, "01002");
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(608, calBack);
    }

    /**
     * 请求WIFI设备列表
     */
    public void getWifiDeviceList(IBaseCallback<WifiDeviceList.Recv> calBack) {
        // Same request as the delayed overload, but addCallback gets no delay.
        WifiDeviceList.Publish publish = new WifiDeviceList.Publish(mUserId, "all");
        publishToCloud(1, publish, "6002", MqttActionListener.getInstance());
        addCallback(1152, calBack);
    }

    /**
     * 删除指定设备
     */
    public void removeDevice(String deviceType, String deviceName, IBaseCallback<String> calBack) {
        // Unlike the one-argument removeDevice, this adds mode fields, looked up by deviceName.
        String modeType = getModeType(deviceName);
        String modeSubtype = getModeSubtype(deviceName);
        DeviceRemovePublish publish = new DeviceRemovePublish(mUserId, mHostId, deviceType, modeType, modeSubtype);
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(604, calBack);
    }

    /**
     * 设置WiFi设备名称
     */
    public void settingWifiDeviceName(String deviceMac, String deviceName, String hostID, IBaseCallback<String> calBack) {
        // The given hostID replaces mHostId in the payload only; the message still goes to the
        // cloud under code "6003" and reply 117.
        WifiDeviceSettingNamePublish publish = new WifiDeviceSettingNamePublish(mUserId, hostID, deviceMac, deviceName);
        publishToCloud(1, publish, "6003", MqttActionListener.getInstance());
        addCallback(117, calBack);
    }

    /**
     * 开始添加设备到宿主机
     *
     * @param deviceType 设备型号
     * @param passage    通道名
     */
    public void startAddDevice(String deviceType, String passage, IBaseCallback<DeviceAdd.Recv> calBack) {
        // The lookup key joins deviceType and passage; for example, "X" and "2" look up "X2".
        String modeType = getModeType(deviceType + passage);
        String modeSubtype = getModeSubtype(deviceType + passage);
        if (TextUtils.isEmpty(modeType) || TextUtils.isEmpty(modeSubtype)) {
            startAddDevice(calBack);
            return;
        }
        DeviceAdd.Publish publish = new DeviceAdd.Publish(mUserId, mHostId, "01001", modeType, modeSubtype);
        // For air controllers, the bean also carries deviceType and uses passage as its zone id.
        if (DeviceTypeUtils.getInstant().isAirController(deviceType + passage)) {
            publish.setDeviceType(deviceType);
            publish.setZoneId(passage);
        }
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        // Same reply code 607 as the no-argument startAddDevice.
        addCallback(607, calBack);
    }


    /**
     * 控制设备
     *
     * @param deviceType 设备类型名
     * @param deviceName 设备名
     * @param map        控制项，和控制值
     */
    public void control(String deviceType, String deviceName, Map<String, String> map, IBaseCallback<String> calBack) {

        // The mode lookup is keyed by deviceName, as in the single-key control.
        String modeType = getModeType(deviceName);
        String modeSubtype = getModeSubtype(deviceName);
        DeviceControl.Publish publish = new DeviceControl.Publish(mUserId, mHostId, deviceType, deviceName, modeType, modeSubtype);
        JsonObject json = JsonParser.parseString(MqttManager.getInstance().getGson().toJson(publish)).getAsJsonObject();
        // Each entry becomes one JSON member in map iteration order, and a key that matches a bean
        // field replaces it. An empty map sends only the bean's own fields.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            json.add(entry.getKey(), MqttManager.getInstance().getGson().toJsonTree(entry.getValue()));
        }
        publishToHost(mHostId, 1, json, "1010", MqttActionListener.getInstance());
        // Shares reply code 601 with the other control methods.
        addCallback(601, calBack);
    }

}
