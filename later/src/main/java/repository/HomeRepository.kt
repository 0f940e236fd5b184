package repository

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
}
