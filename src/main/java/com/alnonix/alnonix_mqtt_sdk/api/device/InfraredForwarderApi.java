/*
 * Sends infrared-forwarder requests over MQTT: each public method builds one payload from its
 * arguments plus the inherited mUserId and mHostId, publishes it, then registers the caller's
 * callback under a numeric code. Most requests go to the host through publishToHost with the
 * "1010" string, while getFit and getInfraredCode go to the cloud with "8011" and "8010". No
 * method returns a value; results reach the caller only through the registered callback. The class
 * adds no fields of its own, so its only shared state is the inherited user and host identifiers.
 */
package com.alnonix.alnonix_mqtt_sdk.api.device;

import com.alnonix.alnonix_mqtt_sdk.MqttActionListener;
import com.alnonix.alnonix_mqtt_sdk.api.IApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredDevice;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderAddDevicePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderCode;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderControlDevicePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderDeviceList;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderFit;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearing;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearnRemoveKeyPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearnSettingKeyNamePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearnedKeys;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderRemoveDevicePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderSettingDeviceNamePublish;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;

import java.util.List;

/**
 * intro: 红外转发器接口
 */
public class InfraredForwarderApi extends IApi {

    /**
     * The second argument is handed to the superclass as appCode; this class never assigns mUserId
     * or mHostId, so every request depends on how the superclass sets them.
     */
    public InfraredForwarderApi(String appId, String appCode, String hostId) {
        super(appId, appCode, hostId);
    }

    /**
     * 添加设备
     *
     * @param deviceId 设备id
     * @param typeId   设备类型id，可见红外转发器码库文档）
     * @param typeName 设备类型名称（可见红外转发器码库文档）
     * @param dateTime 日期时间
     */
    public void addDevice(String deviceId, String typeId, String typeName, String dateTime,
                          IBaseCallback<String> callback) {
        // The nested device record carries the same user and host ids that are also passed to the
        // publish wrapper, so the payload states them both on the envelope and inside the device.
        InfraredDevice device = new InfraredDevice();
        device.setDeviceId(deviceId);
        device.setTypeId(typeId);
        device.setTypeName(typeName);
        device.setUserId(mUserId);
        device.setHostId(mHostId);
        device.setDateTime(dateTime);
        InfraredForwarderAddDevicePublish addDevicePublish = new InfraredForwarderAddDevicePublish(mUserId, mHostId,
                deviceId, device);
        // Routed to the host rather than the cloud. Each request type registers under its own
        // code, except that the two control overloads share 619 and the two key-renaming methods
        // share 6181.
        publishToHost(mHostId, 1, addDevicePublish, "1010",
                MqttActionListener.getInstance());
        addCallback(613, callback);
    }

    /**
     * 红外转发设备控制
     *
     * @param deviceId 设备id
     * @param keyId    按键ID
     */

    public void control(String deviceId, String keyId, String onOrOff,
                        IBaseCallback<String> callback) {
        // The key id and on/off value go straight into the constructor, unlike the overload below,
        // which leaves the key empty.
        InfraredForwarderControlDevicePublish controlPublish = new InfraredForwarderControlDevicePublish(mUserId,
                mHostId, deviceId, keyId, onOrOff);
        publishToHost(mHostId, 1, controlPublish, "1010", MqttActionListener.getInstance());
        addCallback(619, callback);
    }

    // 开关控制，不带按键
    public void control(String deviceId, String onOrOff,
                        IBaseCallback<String> callback) {
        // Empty key id and on/off value are passed to the constructor and onOrOff is set
        // afterwards, so the message carries no key, only the switch state; it registers under the
        // same 619 as the keyed overload.
        InfraredForwarderControlDevicePublish controlPublish = new InfraredForwarderControlDevicePublish(mUserId,
                mHostId, deviceId, "", "");
        controlPublish.setOnOrOff(onOrOff);
        publishToHost(mHostId, 1, controlPublish, "1010", MqttActionListener.getInstance());
        addCallback(619, callback);
    }


    /**
     * 获取设备列表
     */
    public void getDevice(String typeId, IBaseCallback<InfraredForwarderDeviceList.Recv> callback) {
        // The type id is the only filter argument; the list arrives as
        // InfraredForwarderDeviceList.Recv through code 612.
        InfraredForwarderDeviceList.Publish publish = new InfraredForwarderDeviceList.Publish(mUserId, mHostId,typeId);
        publishToHost(mHostId, 1, publish, "1010",
                MqttActionListener.getInstance());
        addCallback(612, callback);
    }


    /**
     * 获得家电指令
     *
     * @param brandId  品牌id
     * @param remoteId 遥控器id
     */

    public void getFit(String typeId, String brandId, String remoteId,
                       IBaseCallback<InfraredForwarderFit.Recv> callback) {
        // Goes to the cloud with "8011" rather than to the host; no device id is involved, only
        // the type, brand and remote ids.
        InfraredForwarderFit.Publish publish = new InfraredForwarderFit.Publish(mUserId, mHostId,
                typeId, brandId, remoteId);
        publishToCloud(1, publish, "8011", MqttActionListener.getInstance());
        addCallback(659, callback);
    }

    /**
     * 获取红外码
     *
     * @param typeId   设备类型id，可见红外转发器码库文档）
     * @param keyId    按键id
     * @param brandId  品牌id
     * @param remoteId 遥控器id
     */
    public void getInfraredCode(String typeId, String keyId, String brandId, String remoteId,
                                IBaseCallback<InfraredForwarderCode.Recv> callback) {
        // Built with only the user and host ids, then filled through setters; none of the four ids
        // is checked here before publishing.
        InfraredForwarderCode.Publish publish = new InfraredForwarderCode.Publish(mUserId, mHostId);
        publish.setTypeId(typeId);
        publish.setKeyId(keyId);
        publish.setBrandId(brandId);
        publish.setRemoteId(remoteId);
        publishToCloud(1, publish, "8010", MqttActionListener.getInstance());
        // Registers with an extra argument of 20, which the two-argument form used by most methods
        // in this class omits; openOrCloseLearning passes 30 instead.
        addCallback(6183, callback, 20);
    }

    /**
     * 获取学习按键
     *
     * @param deviceId 设备id
     * @param typeId   设备类型id，可见红外转发器码库文档）
     */
    public void getLearnedKeys(String deviceId, String typeId,
                               IBaseCallback<InfraredForwarderLearnedKeys.Recv> callback) {
        InfraredForwarderLearnedKeys.Publish publish =
                new InfraredForwarderLearnedKeys.Publish(mUserId, mHostId, deviceId, typeId);
        publishToHost(mHostId, 1, publish, "1010",
                MqttActionListener.getInstance());
        addCallback(617, callback);
    }

    /**
     * 打开/关闭 学习功能
     *
     * @param deviceId 设备id
     * @param typeId   设备类型id
     * @param keyId    按键id
     * @param keyName  按键名称
     * @param isOpen   true 开启 false 关闭
     */
    public void openOrCloseLearning(String deviceId, String typeId, String keyId, String keyName,
                                    boolean isOpen, IBaseCallback<InfraredForwarderLearing.Recv> callback) {
        InfraredForwarderLearing.Publish publish = new InfraredForwarderLearing.Publish(mUserId, mHostId);
        publish.setDeviceId(deviceId);
        publish.setTypeId(typeId);
        publish.setKeyId(keyId);
        publish.setKeyName(keyName);
        // The boolean maps to the state strings "open_study" or "close_study", so this one method
        // both starts and stops learning.
        publish.setState(isOpen ? "open_study" : "close_study");
        publishToHost(mHostId, 1, publish, "1010",
                MqttActionListener.getInstance());
        // Uses 30 for the extra addCallback argument, the largest value passed in this class.
        addCallback(616, callback, 30);
    }

    /**
     * 删除设备
     *
     * @param deviceId 设备id
     * @param typeId   设备类型id，可见红外转发器码库文档）
     */
    public void removeDevice(String deviceId, String typeId, IBaseCallback<String> callback) {
        // Removal is keyed by both device id and type id, and the reply callback is registered
        // under 614.
        InfraredForwarderRemoveDevicePublish removeDevicePublish = new
                InfraredForwarderRemoveDevicePublish(mUserId, mHostId, deviceId, typeId);
        publishToHost(mHostId, 1, removeDevicePublish,
                "1010", MqttActionListener.getInstance());
        addCallback(614, callback);
    }

    /**
     * 移除已学习按键
     *
     * @param deviceId 设备id
     * @param typeId   设备类型id，可见红外转发器码库文档）
     * @param keyId    按键id
     */
    public void removeLearnedKey(String deviceId, String typeId, String keyId,
                                 IBaseCallback<String> callback) {
        // Identifies the single learned key to remove by device, type and key ids together.
        InfraredForwarderLearnRemoveKeyPublish removeKeyPublish =
                new InfraredForwarderLearnRemoveKeyPublish(mUserId, mHostId, deviceId, typeId, keyId);
        publishToHost(mHostId, 1, removeKeyPublish, "1010",
                MqttActionListener.getInstance());
        addCallback(6182, callback);
    }

    /**
     * 设置自定义设备名称
     *
     * @param deviceId   设备id
     * @param typeId     设备类型id，可见红外转发器码库文档）
     * @param deviceName 设备自定义名称
     */
    public void settingDeviceName(String deviceId, String typeId, String deviceName,
                                  IBaseCallback<String> callback) {
        InfraredForwarderSettingDeviceNamePublish deviceNamePublish =
                new InfraredForwarderSettingDeviceNamePublish(mUserId, mHostId,
                        deviceId, typeId, deviceName);
        publishToHost(mHostId, 1, deviceNamePublish, "1010",
                MqttActionListener.getInstance());
        addCallback(615, callback);
    }


    /**
     * 设置已学习按键自定义名称
     *
     * @param deviceId 设备id
     * @param typeId   设备类型id，可见红外转发器码库文档）
     * @param keyId    按键id
     * @param keyName  按键名称
     */
    public void settingLearnedKeyName(String deviceId, String typeId, String keyId, String keyName,
                                      IBaseCallback<String> callback) {
        // Same payload type that setKeysAttribute sends in bulk; here it is built with user and
        // host ids only and the rest is filled by setters.
        InfraredForwarderLearnSettingKeyNamePublish keyNamePublish =
                new InfraredForwarderLearnSettingKeyNamePublish(mUserId, mHostId);
        keyNamePublish.setDeviceId(deviceId);
        keyNamePublish.setTypeId(typeId);
        keyNamePublish.setKeyId(keyId);
        keyNamePublish.setKeyName(keyName);
        publishToHost(mHostId, 1, keyNamePublish, "1010",
                MqttActionListener.getInstance());
        // Shares code 6181 with setKeysAttribute.
        addCallback(6181, callback);
    }

    /**
     * 批量设置已学习按键自定义名称
     *
     * @param list     数组  InfraredForwarderLearnSettingKeyNamePublish
     */
    public void setKeysAttribute(List<InfraredForwarderLearnSettingKeyNamePublish> list,
                                 IBaseCallback<String> callback) {
        // A null list fails at once through the callback with 6181 and "-30003" and publishes
        // nothing; an empty list is not rejected and publishes a zero-length array.
        if (list == null) {
            callback.onFailure(6181, "-30003");
            return;
        }
        InfraredForwarderLearnSettingKeyNamePublish[] publishes =
                new InfraredForwarderLearnSettingKeyNamePublish[list.size()];
        // Stamps the current user and host ids onto each caller-supplied element in place, so the
        // caller's objects are changed and any ids they held are overwritten; order is kept when
        // copying into the array.
        for (int i = 0; i < list.size(); i++) {
            InfraredForwarderLearnSettingKeyNamePublish publish = list.get(i);
            publish.setUserId(mUserId);
            publish.setHostId(mHostId);
            publishes[i] = publish;
        }
        // All elements go out in one publish as a single array, and one callback covers the whole
        // batch.
        publishToHost(mHostId, 1, publishes, "1010",
                MqttActionListener.getInstance());
        addCallback(6181, callback);
    }

}
