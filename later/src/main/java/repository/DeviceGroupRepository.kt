package repository

import com.taltatro.mqtt.sdk.api.DeviceGroupApi
import com.taltatro.mqtt.sdk.bean.device.group.GroupGet
import datastore.PreferencesDataStore
import result.ApiResult
import javax.inject.Inject
import javax.inject.Singleton

/** The device groups of the hosts (config 10061): their list, their devices, switching one. */
@Singleton
class DeviceGroupRepository @Inject constructor() {

    /** The host's groups, one entry per group and device. */
    suspend fun getGroups(hostId: String): ApiResult<List<GroupGet.Group>> = apiResult {
        awaitKeptAnswer<GroupGet.Recv> { DeviceGroupApi.getGroupList(hostId, it) }.config.orEmpty()
    }

    /** Puts the devices into the group (made by the host on first use) of the host ([hostId], by default the last one logged in to). */
    suspend fun save(
        pictureUrl: String?,
        groupId: String,
        groupName: String,
        deviceGroupList: List<String>?,
        hostId: String = PreferencesDataStore[PreferencesDataStore.LAST_HOST_ID].orEmpty(),
    ): ApiResult<Unit> = unit { DeviceGroupApi.addDeviceToGroup(hostId, groupId, groupName, deviceGroupList.orEmpty(), it) }

    suspend fun removeDevice(hostId: String, groupId: String, deviceId: String): ApiResult<Unit> =
        unit { DeviceGroupApi.removeDeviceToGroup(hostId, groupId, deviceId, it) }

    suspend fun deleteGroup(hostId: String, groupId: String, zigbeeMac: String): ApiResult<Unit> =
        unit { DeviceGroupApi.deleteGroup(hostId, groupId, zigbeeMac, it) }

    suspend fun deleteAllGroups(hostId: String): ApiResult<Unit> = unit { DeviceGroupApi.deleteAllGroup(hostId, it) }

    /** Switches the group's devices ([onoff] "on" or "off"). */
    suspend fun executeGroup(hostId: String, groupId: String, zigbeeMac: String, onoff: String): ApiResult<Unit> =
        unit { DeviceGroupApi.executeGroup(hostId, groupId, zigbeeMac, onoff, it) }

    private suspend fun unit(send: (com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback<String>) -> Long): ApiResult<Unit> = apiResult {
        awaitKeptAnswer(send)
        Unit
    }
}
