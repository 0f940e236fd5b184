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
     * @param group_name 群组名称
     * @param tags       标签
     * @param members    设备列表
     * @param callback   回调
     * @return 时间戳
     */
    public static long addDeviceToGroup(@NonNull String sn, @NonNull String group_name, @NonNull String tags, @NonNull List<String> members, @NonNull IBaseCallback<String> callback) {
        long id = publish(sn, "1010", new GroupAddDevicePublish(getUserId(), sn, group_name, tags, members));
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
     * @param group_name 群组名称
     * @param group_id   群组ID
     * @param callback   回调
     * @return 时间戳
     */
    public static long deleteGroup(@NonNull String sn, @NonNull String group_name, @NonNull String group_id, @NonNull IBaseCallback<String> callback) {
        // Both name and ID are sent; unlike deleteAllGroup, this keeps the message's own op code.
        long id = publish(sn, "1010", new GroupDeletePublish(getUserId(), sn, group_name, group_id));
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
        // Delete-all reuses the single-delete message with a null name and ID and switches its op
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
     * @param group_name 群组名称
     * @param group_id   群组ID
     * @param action     动作
     * @param callback   回调
     * @return 时间戳
     */
    public static long executeGroup(@NonNull String sn, @NonNull String group_name, @NonNull String group_id, @NonNull String action, @NonNull IBaseCallback<String> callback) {
        long id = publish(sn, "1010", new GroupExecutePublish(getUserId(), sn, group_name, group_id, action));
        return addCallback(680, id, callback, getCallbackType(String.class));
    }
}
