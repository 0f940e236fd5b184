package repository

import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.model.HomeItem
import com.alnonix.lmiotappv4.persistence.AppDatabase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import javax.inject.Inject
import javax.inject.Singleton

/** What the user put on a host's home page. */
@Singleton
class HomeRepository @Inject constructor(val database: AppDatabase) {

    /**
     * The host's home page entries in their order, each with the device, scene or area it shows
     * (as stored now; null when that is gone), again after each change.
     */
    fun getHomeItems(hostId: String): Flow<List<HomeItem>> = combine(
        database.homeItemDao().observeByHostId(hostId),
        database.deviceDao().observeByHostId(hostId),
        database.sceneDao().searchByName(hostId, ""),
        database.areaDao().observeByHost(hostId)
    ) { items, devices, scenes, areas ->
        items.onEach { item ->
            when (item.itemType) {
                HomeItem.DEVICE -> item.device = devices.find { it.deviceId == item.id }
                HomeItem.SCENE -> item.scene = scenes.find { it.id == item.id }
                HomeItem.AREA -> item.area = areas.find { it.id == item.id }
            }
        }
    }

    /** Puts the device on its host's home page (last) or takes it off. */
    suspend fun setOnHomePage(device: Device, show: Boolean) {
        val dao = database.homeItemDao()
        dao.delete(device.hostId, HomeItem.DEVICE, device.deviceId)
        if (show) dao.insert(HomeItem(device.hostId, HomeItem.DEVICE, dao.countByHostId(device.hostId), device.deviceId, device.deviceImg.orEmpty(), device.deviceName))
    }
}
