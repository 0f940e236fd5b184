package repository

import kotlinx.coroutines.flow.flatMapLatest
import datastore.PreferencesDataStore
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.model.HomeItem
import com.alnonix.lmiotappv4.persistence.AppDatabase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import com.alnonix.lmiotappv4.model.mapper.toHomeItem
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

    // a device on or off the home page

    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    fun observeHomes(): Flow<List<HomeItem>> =
        PreferencesDataStore.observe(PreferencesDataStore.LAST_HOST_ID).flatMapLatest { getHomeItems(it.orEmpty()) }

    /** Puts the device last on its host's home page, or takes it off. */
    suspend fun setDeviceOnHome(device: Device, show: Boolean) {
        val dao = database.homeItemDao()
        if (show) dao.insert(HomeItem(device.hostId, HomeItem.DEVICE, dao.countByHostId(device.hostId), device.deviceId, device.deviceImg.orEmpty(), device.deviceName))
        else dao.deleteDevice(device.hostId, device.deviceId)
    }

    // the home page's editor and imports

    /** The host's home page entries, as [getHomeItems] gives them. */
    fun queryShortcut(hostId: String): Flow<List<HomeItem>> = getHomeItems(hostId)

    /**
     * The host's devices and scenes that are not on its home page yet, as home page entries,
     * again after each change.
     */
    fun homeItemsFlow(hostId: String): Flow<List<HomeItem>> = combine(
        database.homeItemDao().observeByHostId(hostId),
        database.deviceDao().observeByHostId(hostId),
        database.sceneDao().searchByName(hostId, "")
    ) { items, devices, scenes ->
        val onHome = items.map { it.itemType to it.id }.toSet()
        devices.map { it.toHomeItem() }.filter { (HomeItem.DEVICE to it.id) !in onHome } +
            scenes.map { it.toHomeItem() }.filter { (HomeItem.SCENE to it.id) !in onHome }
    }

    /** The host's home page becomes [items], in their order. */
    suspend fun saveShortcuts(hostId: String, items: List<HomeItem>) =
        database.homeItemDao().replaceAll(hostId, items.mapIndexed { index, item -> item.copy(hostId = hostId, order = index) })

    /** Puts [items] at the end of the host's home page. */
    suspend fun addToHome(hostId: String, items: List<HomeItem>) {
        val count = database.homeItemDao().observeByHostId(hostId).first().size
        database.homeItemDao().insert(items.mapIndexed { index, item -> item.copy(hostId = hostId, order = count + index) })
    }
}
