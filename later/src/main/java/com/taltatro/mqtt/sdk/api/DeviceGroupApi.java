package com.taltatro.mqtt.sdk.api;

import androidx.annotation.NonNull;

import com.taltatro.mqtt.sdk.BaseApi;
import com.taltatro.mqtt.sdk.bean.device.group.GroupAddDevicePublish;
import com.taltatro.mqtt.sdk.bean.device.group.GroupDeletePublish;
import com.taltatro.mqtt.sdk.bean.device.group.GroupExecutePublish;
import com.taltatro.mqtt.sdk.bean.device.group.GroupGet;
import com.taltatro.mqtt.sdk.bean.device.group.GroupRemoveDevicePublish;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;

import java.util.List;

/**
 * 设备组
 */
public final class DeviceGroupApi extends BaseApi {
    /**
     * 获取设备组列表
     *
     * @param sn       主机号
     * @param callback 回调
     * @return 时间戳
     */
    public static long getGroupList(@NonNull String sn, @NonNull IBaseCallback<GroupGet.Recv> callback) {
        // Every group request publishes on "1010" and registers its callback against the id that
        // publish returns. Each operation uses its own code, from 676 to 681, so replies of
        // different kinds are not mixed.
        long id = publish(sn, "1010", new GroupGet.Publish(getUserId(), sn));
        return addCallback(676, id, callback, getCallbackType(GroupGet.Recv.class));
    }

    /**
     * 添加设备到群组
     *
     * @param sn         主机号
     * @param groupId    群组ID
     * @param groupName  群组名称
     * @param deviceIds  设备列表
     * @param callback   回调
     * @return 时间戳
     */
    public static long addDeviceToGroup(@NonNull String sn, @NonNull String groupId, @NonNull String groupName, @NonNull List<String> deviceIds, @NonNull IBaseCallback<String> callback) {
        long id = publish(sn, "1010", new GroupAddDevicePublish(getUserId(), sn, groupId, groupName, deviceIds));
        return addCallback(677, id, callback, getCallbackType(String.class));
    }

    /**
     * 移除群组设备
     *
     * @param sn        主机号
     * @param group_id  群组ID
     * @param device_id 成员ID
     * @param callback  回调
     * @return 时间戳
     */
    public static long removeDeviceToGroup(@NonNull String sn, @NonNull String group_id, @NonNull String device_id, @NonNull IBaseCallback<String> callback) {
        long id = publish(sn, "1010", new GroupRemoveDevicePublish(getUserId(), sn, group_id, device_id));
        return addCallback(678, id, callback, getCallbackType(String.class));
    }

    /**
     * 删除群组
     *
     * @param sn         主机号
     * @param groupId    群组ID
     * @param zigbeeMac  Zigbee MAC
     * @param callback   回调
     * @return 时间戳
     */
    public static long deleteGroup(@NonNull String sn, @NonNull String groupId, @NonNull String zigbeeMac, @NonNull IBaseCallback<String> callback) {
        // Both the group ID and the Zigbee MAC are sent; unlike deleteAllGroup, this keeps the message's own op code.
        long id = publish(sn, "1010", new GroupDeletePublish(getUserId(), sn, groupId, zigbeeMac));
        return addCallback(679, id, callback, getCallbackType(String.class));
    }

    /**
     * 删除所有群组
     *
     * @param sn       主机号
     * @param callback 回调
     * @return 时间戳
     */
    public static long deleteAllGroup(@NonNull String sn, @NonNull IBaseCallback<String> callback) {
        // Delete-all reuses the single-delete message with a null group ID and MAC and switches its op
        // code to "da". Its callback is registered under 681, not the 679 used by deleteGroup.
        GroupDeletePublish publish = new GroupDeletePublish(getUserId(), sn, null, null);
        publish.setOpCode("da");
        long id = publish(sn, "1010", publish);
        return addCallback(681, id, callback, getCallbackType(String.class));
    }

    /**
     * 执行群组
     *
     * @param sn         主机号
     * @param groupId    群组ID
     * @param zigbeeMac  Zigbee MAC
     * @param action     动作
     * @param callback   回调
     * @return 时间戳
     */
    public static long executeGroup(@NonNull String sn, @NonNull String groupId, @NonNull String zigbeeMac, @NonNull String action, @NonNull IBaseCallback<String> callback) {
        long id = publish(sn, "1010", new GroupExecutePublish(getUserId(), sn, groupId, zigbeeMac, action));
        return addCallback(680, id, callback, getCallbackType(String.class));
    }
}
