package com.taltatro.mqtt.sdk.api;

import androidx.annotation.NonNull;

import com.taltatro.mqtt.sdk.BaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd2Publish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAttributesChangePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceControl;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceDate;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceList;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceMutualControl;
import com.taltatro.mqtt.sdk.bean.device.DeviceOta;
import com.taltatro.mqtt.sdk.bean.device.DeviceOtaProgress;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceRebootPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceRemoveAllPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceRemovePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceSettingNamePublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostControlAllDevicesPublish;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;
import com.taltatro.mqtt.sdk.internal.MessageParser;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备相关API
 */
public final class DeviceApi extends BaseApi {
    /**
     * 获取设备列表
     *
     * @param sn       主机SN
     * @param callback 结果回调 {@link IBaseCallback<DeviceList.Recv>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long getDeviceList(String sn, IBaseCallback<DeviceList.Recv> callback) {
        // Every request registers its callback against the id that publish returns, under a code
        // that differs per operation (600 here), so replies reach the right caller.
        long id = publish(sn, "1010", new DeviceList.Publish(getUserId(), sn));
        return addCallback(600, id, callback, getCallbackType(DeviceList.Recv.class));
    }

    /**
     * 控制设备
     * 该方法为:
     * {@link DeviceApi#control(String, String, String, String, HashMap, IBaseCallback)}
     * 的便捷方法, 为其单控制点重载方法.
     *
     * @param sn       主机SN
     * @param deviceId 设备ID  来自 {@link DeviceApi#getDeviceList}
     * @param type     设备类型 来自 {@link DeviceApi#getDeviceList}
     * @param modeType 设备类型 来自 {@link DeviceApi#getDeviceList}
     * @param key      控制点 具体意义请参考 设备协议文档
     * @param value    状态   具体意义请参考 设备协议文档
     * @param callback 结果回调 {@link IBaseCallback<String>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long control(@NonNull String sn, @NonNull String deviceId, @NonNull String type, String modeType, @NonNull String key, String value, @NonNull IBaseCallback<String> callback) {
        // The single key is wrapped in a one-entry map, so both overloads share one send path.
        final HashMap<String, String> controlMap = new HashMap<>();
        controlMap.put(key, value);
        return control(sn, deviceId, type, modeType, controlMap, callback);
    }

    /**
     * 控制设备
     * 该方法为{@link DeviceApi#control(String, String, String, String, String, String, IBaseCallback)}的多控制点重载方法
     *
     * @param sn         主机SN
     * @param deviceId   设备ID
     * @param type       设备类型
     * @param modeType   设备类型
     * @param controlMap 控制点
     * @param callback   结果回调 {@link IBaseCallback<String>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long control(@NonNull String sn, @NonNull String deviceId, @NonNull String type, String modeType, @NonNull HashMap<String, String> controlMap, @NonNull IBaseCallback<String> callback) {
        // Mode type and subtype are both derived from the concatenation of type and modeType. A
        // null modeType is concatenated as the text "null".
        String modeTypeValue = getModeType(type + modeType);
        String subtype = getModeSubtype(type + modeType);
        JsonObject jo = JsonParser.parseString(toJson(new DeviceControl.Publish(getUserId(), sn, deviceId, type + modeType, modeTypeValue, subtype))).getAsJsonObject();
        // Each controlMap entry is added to the object built from DeviceControl.Publish, with its
        // value passed through toJsonTree. One message therefore carries every control point.
        for (Map.Entry<String, String> entry : controlMap.entrySet()) {
            jo.add(entry.getKey(), toJsonTree(entry.getValue()));
        }
        long id = publish(sn, "1010", jo);
        return addCallback(601, id, callback, getCallbackType(String.class));
    }

    /**
     * 获取设备状态
     * 一次获取单个设备状态 {@link #getStatus(String, List, IBaseCallback)}
     * 的便捷方法
     *
     * @param sn       主机SN
     * @param deviceId 设备ID
     * @param type     设备类型
     * @param modeType 设备类型
     * @param callback 结果回调 {@link IBaseCallback<DeviceState.Recv>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long getStatus(@NonNull String sn, @NonNull String deviceId, @NonNull String type, String modeType, @NonNull IBaseCallback<DeviceState.Recv> callback) {
        List<DeviceState.Publish.DeviceInfo> deviceInfoList = new ArrayList<>();
        DeviceState.Publish.DeviceInfo deviceInfo = new DeviceState.Publish.DeviceInfo();
        deviceInfo.setId(deviceId);
        deviceInfo.setDeviceType(type);
        // modeType is carried in zoneId, which the list overload reads back to derive the subtype.
        deviceInfo.setZoneId(modeType);
        deviceInfoList.add(deviceInfo);
        return getStatus(sn, deviceInfoList, callback);
    }

    /**
     * 获取设备状态
     * <p>
     * deviceInfoList 必须要有值, 不同的SubType不能放在一个消息中，
     * 所以先根据SubType对设备信息进行分组，每组生成一条消息发布
     *
     * @param sn             主机SN
     * @param deviceInfoList 设备信息列表
     * @param callback       结果回调 {@link IBaseCallback<DeviceState.Recv>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long getStatus(@NonNull String sn, @NonNull List<DeviceState.Publish.DeviceInfo> deviceInfoList, @NonNull IBaseCallback<DeviceState.Recv> callback) {
        // A null or empty list fails at once through the callback with code 602 and "-30004".
        // Nothing is published, and -1 is returned instead of an id.
        if (deviceInfoList == null || deviceInfoList.isEmpty()) {
            callback.onFailure(602, "-30004");
            return -1;
        } else {
            Map<String /* subtype */, List<DeviceState.Publish.DeviceInfo>> subTypeToDeviceInfo = new HashMap<>();
            for (DeviceState.Publish.DeviceInfo deviceInfo : deviceInfoList) {
                // The grouping key is deviceType concatenated with zoneId, the same type+modeType
                // string that control and search use. Entries whose derived subtype matches share
                // one message.
                String subtype = getModeSubtype(deviceInfo.getDeviceType() + deviceInfo.getZoneId());

                List<DeviceState.Publish.DeviceInfo> deviceInfos = subTypeToDeviceInfo.get(subtype);
                if (deviceInfos == null) {
                    deviceInfos = new ArrayList<>();
                    subTypeToDeviceInfo.put(subtype, deviceInfos);
                }
                // This clears deviceType and zoneId on the caller's own DeviceInfo objects after
                // their subtype has been read, so those two fields are not sent. The passed
                // objects come back changed, and passing them again derives the subtype from the
                // cleared fields.
                deviceInfo.setDeviceType(null);
                deviceInfo.setZoneId(null);
                deviceInfos.add(deviceInfo);
            }
            List<DeviceState.Publish> publishList = new ArrayList<>();
            for (Map.Entry<String, List<DeviceState.Publish.DeviceInfo>> entry : subTypeToDeviceInfo.entrySet()) {
                DeviceState.Publish publish = new DeviceState.Publish(getUserId(), sn, entry.getValue());
                publish.setSubtype(entry.getKey());
                publishList.add(publish);
            }
            // All subtype groups go out in one publish as an array. They share this single id and
            // the one callback under code 602. Group order follows HashMap iteration and is not
            // fixed.
            long id = publish(sn, "1010", publishList.toArray());
            return addCallback(602, id, callback, getCallbackType(DeviceState.Recv.class));
        }
    }

    /**
     * 重启设备
     *
     * @param sn       主机SN
     * @param deviceId 设备ID
     * @param type     设备类型
     * @param modeType 设备类型
     * @param callback 结果回调 {@link IBaseCallback<String>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long restart(@NonNull String sn, @NonNull String deviceId, @NonNull String type, String modeType, @NonNull IBaseCallback<String> callback) {
        long id = publish(sn, "1010", new DeviceRebootPublish(getUserId(), sn, deviceId, type + modeType));
        return addCallback(658, id, callback, getCallbackType(String.class));
    }

    /**
     * 开始搜索设备
     * 搜索结果通过全局保存的回调返回, 此处只处理失败
     *
     * @param sn         主机SN
     * @param deviceType 设备类型
     * @param modeType   设备类型
     * @param callback   结果回调 {@link IBaseCallback<DeviceAdd.Recv>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long search(@NonNull String sn, @NonNull String deviceType, String modeType, @NonNull IBaseCallback<DeviceAdd.Recv> callback) {
        String type = getModeType(deviceType + modeType);
        String subtype = getModeSubtype(deviceType + modeType);
        DeviceAdd.Publish publish = new DeviceAdd.Publish(getUserId(), sn, "01001", type, subtype);
        publish.setDeviceType(deviceType);
        publish.setZoneId(modeType);

        long id = publish(sn, "1010", publish);
        MessageParser instance = MessageParser.InstanceHolder.INSTANCE;
        // The id and the caller's callback are stored in MessageParser's searchId and
        // searchCallback. Search results reach the caller through that stored pair, not through
        // addCallback. A second search overwrites the pair left by the first.
        instance.searchId = String.valueOf(id);
        instance.searchCallback = callback;
        // The registered wrapper ignores success and only forwards failures. It then clears them,
        // so no later result reaches a callback whose search already failed.
        return addCallback(607, id, new IBaseCallback<DeviceAdd.Recv>() {
            @Override
            public void onFailure(int ecode, String emsg) {
                callback.onFailure(ecode, emsg);
                MessageParser instance = MessageParser.InstanceHolder.INSTANCE;
                instance.searchId = null;
                instance.searchCallback = null;
            }

            @Override
            public void onSuccess(DeviceAdd.Recv data, int timestamp, String version) {
            }
        }, getCallbackType(DeviceAdd.Recv.class));
    }

    /**
     * 结束搜索设备
     *
     * @param sn       主机SN
     * @param callback 结果回调 {@link IBaseCallback<DeviceAdd.Recv>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long closeSearch(@NonNull String sn, IBaseCallback<DeviceAdd.Recv> callback) {
        long id = publish(sn, "1010", new DeviceAdd.Publish(getUserId(), sn, "01002"));
        MessageParser instance = MessageParser.InstanceHolder.INSTANCE;
        // This follows the same pattern as search but uses closeSearchId and closeSearchCallback, so an open search and
        // its close keep separate slots.
        instance.closeSearchId = String.valueOf(id);
        instance.closeSearchCallback = callback;
        return addCallback(608, id, new IBaseCallback<DeviceAdd.Recv>() {
            @Override
            public void onFailure(int ecode, String emsg) {
                callback.onFailure(ecode, emsg);
                MessageParser instance = MessageParser.InstanceHolder.INSTANCE;
                instance.closeSearchId = null;
                instance.closeSearchCallback = null;
            }

            @Override
            public void onSuccess(DeviceAdd.Recv data, int timestamp, String version) {
            }
        }, getCallbackType(DeviceAdd.Recv.class));

    }

    /**
     * 修改名称
     *
     * @param sn       主机SN
     * @param deviceId 设备ID
     * @param name     名称
     * @param callback 结果回调 {@link IBaseCallback<String>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long editName(@NonNull String sn, @NonNull String deviceId, @NonNull String name, @NonNull IBaseCallback<String> callback) {
        DeviceSettingNamePublish publish = new DeviceSettingNamePublish(getUserId(), sn, deviceId, name);
        long id = publish(sn, "1010", publish);
        return addCallback(603, id, callback, getCallbackType(String.class));
    }

    /**
     * 修改图片
     *
     * @param sn       主机SN
     * @param deviceId 设备ID
     * @param image    图片
     * @param callback 结果回调 {@link IBaseCallback<String>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long editImage(@NonNull String sn, @NonNull String deviceId, @NonNull String image, @NonNull IBaseCallback<String> callback) {
        DeviceSettingNamePublish publish = new DeviceSettingNamePublish(getUserId(), sn, deviceId);
        JsonObject param = JsonParser.parseString(toJson(publish)).getAsJsonObject();
        // This reuses the rename message without a name and adds "device_img" to it. It registers
        // under the same code 603 as editName.
        param.add("device_img", toJsonTree(image));
        long id = publish(sn, "1010", param);
        return addCallback(603, id, callback, getCallbackType(String.class));
    }

    /**
     * 编辑其它信息
     *
     * @param sn       主机SN
     * @param deviceId 设备ID
     * @param type     设备类型
     * @param modeType 设备类型
     * @param key      键
     * @param content  内容
     * @param callback 结果回调 {@link IBaseCallback<String>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long editInfo(@NonNull String sn, @NonNull String deviceId, @NonNull String type, @NonNull String modeType, @NonNull String key, @NonNull String content, @NonNull IBaseCallback<String> callback) {
        String subType = getModeType(type + modeType);
        String modeSubtype = getModeSubtype(type + modeType);
        DeviceAttributesChangePublish publish = new DeviceAttributesChangePublish(getUserId(), sn, deviceId, subType, modeSubtype);
        JsonObject param = JsonParser.parseString(toJson(publish)).getAsJsonObject();
        // key becomes a top-level field beside the base fields. editOfflineMutualControl relies on
        // this with "switch_bind_0".
        param.add(key, toJsonTree(content));
        long id = publish(sn, "1010", param);
        return addCallback(648, id, callback, getCallbackType(String.class));
    }

    /**
     * 修改互联互控离线控制状态
     *
     * @param sn       主机号
     * @param deviceId 设备ID
     * @param type     设备类型
     * @param modeType 设备类型
     * @param backupId 被控设备id
     * @param callback 回调
     * @return 时间戳
     */
    public static long editOfflineMutualControl(@NonNull String sn, @NonNull String deviceId, @NonNull String type, @NonNull String modeType, @NonNull String backupId, @NonNull IBaseCallback<String> callback) {
        return editInfo(sn, deviceId, type, modeType, "switch_bind_0", backupId, callback);
    }

    /**
     * 删除设备
     * <p>
     * firmware 传空字符串
     *
     * @param sn         主机SN
     * @param deviceId   设备ID
     * @param deviceType 设备类型
     * @param modeType   设备模式: 频道
     * @param callback   结果回调 {@link IBaseCallback<String>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long delete(@NonNull String sn, @NonNull String deviceId, @NonNull String deviceType, @NonNull String modeType, IBaseCallback<String> callback) {
        // An empty firmware never equals "zigbee", so this overload always keeps the derived
        // subtype.
        return delete(sn, deviceId, deviceType, modeType, "", callback);
    }

    /**
     * 删除设备
     *
     * @param sn       主机SN
     * @param deviceId 设备ID
     * @param type     设备类型
     * @param modeType 设备模式
     * @param firmware firmware
     * @param callback 结果回调 {@link IBaseCallback<String>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long delete(@NonNull String sn, @NonNull String deviceId, @NonNull String type, @NonNull String modeType, @NonNull String firmware, @NonNull IBaseCallback<String> callback) {
        String subType = getModeType(type + modeType);
        String modeSubtype = getModeSubtype(type + modeType);
        // 这几类设备使用 zigbee 固件时需用 zigbee 子类型删除
        if ("0162".equals(type)
                || "417".equals(type)
                || "416".equals(type)
        ) {
            if ("zigbee".equals(firmware)) {
                modeSubtype = "alnonix-zigbee";
            }
        }
        long id = publish(sn, "1010", new DeviceRemovePublish(getUserId(), sn, deviceId, subType, modeSubtype));
        return addCallback(604, id, callback, getCallbackType(String.class));
    }

    /**
     * "删除其它设备"(互联设备)
     *
     * @param sn         主机SN
     * @param deviceId   设备ID
     * @param deviceType 设备类型
     * @param modeType   设备模式
     * @param callback   结果回调 {@link IBaseCallback<String>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long deleteOtherDevice(@NonNull String sn, @NonNull String deviceId, @NonNull String deviceType, @NonNull String modeType, @NonNull IBaseCallback<String> callback) {
        DeviceRemovePublish deviceRemovePublish = new DeviceRemovePublish(getUserId(), sn, deviceId);
        // The type "config", subtype "alnonix-config" and op code "d" are fixed here. They are not
        // derived from deviceType and modeType as in delete.
        deviceRemovePublish.setType("config");
        deviceRemovePublish.setSubtype("alnonix-config");
        deviceRemovePublish.setOpCode("d");
        long id = publish(sn, "1010", deviceRemovePublish);
        return addCallback(604, id, callback, getCallbackType(String.class));
    }


    /**
     * 删除所有设备
     *
     * @param sn       主机SN
     * @param callback 结果回调 {@link IBaseCallback<String>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long deleteAll(@NonNull String sn, @NonNull IBaseCallback<String> callback) {
        // This sends the same message under the same code 606 as removeAllDevices.
        long id = publish(sn, "1010", new DeviceRemoveAllPublish(getUserId(), sn));
        return addCallback(606, id, callback, getCallbackType(String.class));
    }

    /**
     * 删除所有设备
     *
     * @param sn       主机SN
     * @param callback 结果回调 {@link IBaseCallback<String>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long removeAllDevices(@NonNull String sn, @NonNull IBaseCallback<String> callback) {
        long id = publish(sn, "1010", new DeviceRemoveAllPublish(getUserId(), sn));
        return addCallback(606, id, callback, getCallbackType(String.class));
    }

    /**
     * 一键打开所有设备
     *
     * @param sn       主机SN
     * @param callback 结果回调 {@link IBaseCallback<String>}
     * @return 当前时间搓
     */
    public static long controlOpenAll(@NonNull String sn, @NonNull IBaseCallback<String> callback) {
        publish(sn, "1010", new HostControlAllDevicesPublish(getUserId(), sn, "0100A"));
        // Success is reported right after publishing, with empty data, timestamp 0 and version
        // "0", without waiting for the host. No callback is registered, so a host error never
        // reaches the caller.
        callback.onSuccess("", 0, "0");
        // This is the current time, not a publish id, so it cannot be matched to any registered
        // callback.
        return System.currentTimeMillis();
    }

    /**
     * 一键关闭所有设备
     *
     * @param sn       主机SN
     * @param callback 结果回调 {@link IBaseCallback<String>}
     * @return 当前时间搓
     */
    public static long controlCloseAll(@NonNull String sn, @NonNull IBaseCallback<String> callback) {
        publish(sn, "1010", new HostControlAllDevicesPublish(getUserId(), sn, "0100B"));
        callback.onSuccess("", 0, "0");
        return System.currentTimeMillis();
    }

    /**
     * 更新设备信息
     *
     * @param sn       主机SN
     * @param callback 结果回调 {@link IBaseCallback<String>}
     * @return 当前时间搓
     */
    public static long updateDeviceInfo(@NonNull String sn, @NonNull String deviceId, @NonNull String type, @NonNull String modeType, @NonNull IBaseCallback<String> callback) {
        // This publishes on "2003" rather than "1010", and like controlOpenAll it reports success
        // immediately.
        publish(sn, "2003", new DeviceDate.Publish(getUserId(), sn, deviceId, type, modeType));
        callback.onSuccess("", 0, "0");
        return System.currentTimeMillis();
    }

    /**
     * 设备固件升级
     *
     * @param sn       主机SN
     * @param otaInfo  OTA信息
     * @param callback 结果回调 {@link IBaseCallback<String>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long ota(@NonNull String sn, @NonNull DeviceOta.OtaInfo otaInfo, @NonNull IBaseCallback<String> callback) {
        long id = publish(sn, "1010", new DeviceOta.Publish(getUserId(), sn, otaInfo));
        return addCallback(673, id, callback, getCallbackType(String.class));
    }

    /**
     * 升级进度查询
     *
     * @param sn        主机SN
     * @param deviceId  设备ID
     * @param groupId   设备组
     * @param groupType 设备组类型
     * @param callback  结果回调 {@link IBaseCallback<DeviceOtaProgress.Recv>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long getOtaProgress(@NonNull String sn, @NonNull String deviceId, @NonNull String groupId, @NonNull String groupType, @NonNull IBaseCallback<DeviceOtaProgress.Recv> callback) {
        long id = publish(sn, "1010", new DeviceOtaProgress.Publish(getUserId(), sn, deviceId, groupId, groupType));
        return addCallback(674, id, callback, getCallbackType(DeviceOtaProgress.Recv.class));
    }

    /**
     * 互控---创建互控分组
     *
     * @param sn       主机SN
     * @param groupId  互控分组ID
     * @param groupName 互控分组名称
     * @param callback 结果回调 {@link IBaseCallback<String>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long createMutualControlGroup(@NonNull String sn, @NonNull String groupId, @NonNull String groupName, @NonNull IBaseCallback<String> callback) {
        DeviceMutualControl.CreateGroupPublish createGroupPublish = new DeviceMutualControl.CreateGroupPublish(getUserId(), sn);
        createGroupPublish.setGroupId(groupId);
        createGroupPublish.setGroupName(groupName);
        createGroupPublish.setCreateTime(getCurrentTime());
        long id = publish(sn, "1010", createGroupPublish);
        return addCallback(645, id, callback, getCallbackType(String.class));
    }

    /**
     * 互控---添加组内设备
     *
     * @param sn        主机SN
     * @param groupId   互控分组ID
     * @param deviceIds 设备ID列表
     * @param callback  结果回调 {@link IBaseCallback<String>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long addMutualControlDevices(@NonNull String sn, @NonNull String groupId, @NonNull List<String> deviceIds, @NonNull IBaseCallback<String> callback) {
        List<DeviceMutualControl.GroupAddDevicesPublish.AddDevice> addDevices = new ArrayList<>();
        for (String deviceId : deviceIds) {
            DeviceMutualControl.GroupAddDevicesPublish.AddDevice addDevice = new DeviceMutualControl.GroupAddDevicesPublish.AddDevice();
            addDevice.setDeviceId(deviceId);
            addDevice.setGroupId(groupId);
            // Each entry calls getCurrentTime separately, so times within one batch can differ. An
            // empty deviceIds list still publishes a message with no entries.
            addDevice.setCreateTime(getCurrentTime());
            addDevice.setUserId(getUserId());
            addDevices.add(addDevice);
        }
        DeviceMutualControl.GroupAddDevicesPublish groupAddDevicesPublish = new DeviceMutualControl.GroupAddDevicesPublish(addDevices);
        long id = publish(sn, "1010", groupAddDevicesPublish);
        return addCallback(646, id, callback, getCallbackType(String.class));
    }

    /**
     * 互控---删除组内设备
     *
     * @param sn        主机SN
     * @param groupId   互控分组ID
     * @param deviceIds 设备ID列表
     * @param callback  结果回调 {@link IBaseCallback<String>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long deleteMutualControlDevices(@NonNull String sn, @NonNull String groupId, @NonNull List<String> deviceIds, @NonNull IBaseCallback<String> callback) {
        List<DeviceMutualControl.GroupRemoveDevicePublish.RemoveDevice> removeDevices = new ArrayList<>();
        for (String deviceId : deviceIds) {
            // An empty deviceIds list still publishes a removal message with no entries.
            removeDevices.add(new DeviceMutualControl.GroupRemoveDevicePublish.RemoveDevice(groupId, deviceId));
        }
        DeviceMutualControl.GroupRemoveDevicePublish publish = new DeviceMutualControl.GroupRemoveDevicePublish(removeDevices);
        long id = publish(sn, "1010", publish);
        return addCallback(647, id, callback, getCallbackType(String.class));
    }

    /**
     * 互控---删除指定互控分组
     *
     * @param sn       主机SN
     * @param groupId  互控分组ID
     * @param callback 结果回调 {@link IBaseCallback<String>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long deleteMutualControlGroup(@NonNull String sn, String groupId, @NonNull IBaseCallback<String> callback) {
        DeviceMutualControl.DeleteGroupPublish deleteGroupPublish = new DeviceMutualControl.DeleteGroupPublish(getUserId(), sn, groupId);
        long id = publish(sn, "1010", deleteGroupPublish);
        return addCallback(644, id, callback, getCallbackType(String.class));
    }

    /**
     * 互控---获取互控分组
     *
     * @param sn       主机SN
     * @param callback 结果回调 {@link IBaseCallback<DeviceMutualControl.GroupsRecv>}
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long getMutualControlGroup(@NonNull String sn, @NonNull IBaseCallback<DeviceMutualControl.GroupsRecv> callback) {
        // The program's SDK hands over the reply's config, the devices of every group.
        IBaseCallback<List<DeviceMutualControl.GroupsDevicesRecv.Device>> iBaseCallback = new IBaseCallback<List<DeviceMutualControl.GroupsDevicesRecv.Device>>() {
            @Override
            public void onSuccess(List<DeviceMutualControl.GroupsDevicesRecv.Device> data, int timestamp, String version) {
                if (data != null) {
                    // 按 分组ID-@@@-分组名称 对设备归组
                    Map<String, List<DeviceMutualControl.GroupsDevicesRecv.Device>> groupMaps = new HashMap<>();
                    List<DeviceMutualControl.Group> groups = new ArrayList<>();
                    for (DeviceMutualControl.GroupsDevicesRecv.Device device : data) {
                        // Devices sharing both group ID and group name form one group. The same ID
                        // with two different names gives two separate groups.
                        String key = device.getGroupId() + "-@@@-" + device.getGroupName();
                        List<DeviceMutualControl.GroupsDevicesRecv.Device> oldDevices = groupMaps.get(key);
                        if (oldDevices == null) {
                            oldDevices = new ArrayList<>();
                            groupMaps.put(key, oldDevices);
                        }
                        oldDevices.add(device);
                    }
                    // Group order comes from HashMap iteration and is not fixed.
                    for (Map.Entry<String, List<DeviceMutualControl.GroupsDevicesRecv.Device>> entry : groupMaps.entrySet()) {
                        DeviceMutualControl.Group group = new DeviceMutualControl.Group();
                        // The limit of 2 keeps a group name that itself contains "-@@@-" whole in
                        // index 1. A group ID containing the separator would split at the wrong
                        // place. A null group name arrives here as the text "null", from string
                        // concatenation.
                        String idAndName[] = entry.getKey().split("-@@@-", 2);
                        group.setId(idAndName[0]);
                        group.setName(idAndName[1]);
                        group.setDeviceList(entry.getValue());
                        groups.add(group);
                    }
                    callback.onSuccess(new DeviceMutualControl.GroupsRecv(groups), timestamp, version);
                } else {
                    // A reply without config becomes a failure with "-30002", reported under
                    // the operation code 643.
                    onFailure(643, "-30002");
                }
            }

            @Override
            public void onFailure(int ecode, String emsg) {
                callback.onFailure(ecode, emsg);
            }
        };
        DeviceMutualControl.GroupsDevicesPublish publish = new DeviceMutualControl.GroupsDevicesPublish(getUserId(), sn);
        long id = publish(sn, "1010", publish);
        // The callback is registered with the raw GroupsDevicesRecv type. The caller only ever
        // receives the regrouped GroupsRecv built above.
        return addCallback(643, id, iBaseCallback, getCallbackType(DeviceMutualControl.GroupsDevicesRecv.class));
    }

    /**
     * 添加其它设备(隐藏设备或互联互控设备)<br/>
     * 配置信息参考 {@link DeviceAdd2Publish.Config}
     *
     * @param sn       主机SN
     * @param callback 结果回调
     * @param config   配置信息
     * @return 当前时间搓，用于保存添加的callback并返回给调用者用于结果处理
     */
    public static long addOtherDevice(@NonNull String sn, DeviceAdd2Publish.Config config, @NonNull IBaseCallback<String> callback) {
        DeviceAdd2Publish publish = new DeviceAdd2Publish(getUserId(), sn, toJson(config));
        long id = publish(sn, "1010", publish);
        return addCallback(660, id, callback, getCallbackType(String.class));
    }
}
