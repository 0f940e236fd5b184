/*
 * Backs an import screen: it builds lists of devices or scenes to pick, then writes the picked
 * ones to a host's home page or to an area. Callers set `hostIdFlow`, `flagFlow` and `areaIdFlow`.
 * Each list flow stays silent until all of its inputs are non-null, and `flatMapLatest` restarts
 * it whenever any input changes. `notInHomeItemsFlow` follows the home repository's item stream.
 * `notInAreaObjectsFlow` runs one DAO query for each combination of inputs. Every write reports
 * through `importResult`, which the screen reads as `importResultFlow`.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.home.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.lmiotappv4.model.mapper.toHomeImportItem
import com.alnonix.lmiotappv4.model.mapper.toHomeItem
import item.HomeImportItem
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import repository.AreaRepository
import repository.HomeRepository
import com.alnonix.lmiotappv4.model.Area
import com.alnonix.lmiotappv4.model.HomeItem
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaAllObject
import dagger.hilt.android.lifecycle.HiltViewModel
import datastore.PreferencesDataStore
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import result.ApiResult

@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class ImportViewModel @Inject constructor(
    application: Application,
    val homeRepository: HomeRepository,
    val areaRepository: AreaRepository,
) : AndroidViewModel(application) {

    val hostIdFlow = MutableStateFlow<String?>(null)
    val flagFlow = MutableStateFlow<Int?>(null)

    val notInHomeItemsFlow = flagFlow.filterNotNull().flatMapLatest { flag ->
        hostIdFlow.filterNotNull().flatMapLatest { hostId ->
            homeRepository.homeItemsFlow(hostId).map { homeItems ->
                val items = homeItems.map { it.toHomeImportItem() }
                // Flag 3 gives the scene title, and any other flag, including 4, gives the device
                // title. The header row goes first and carries the item count, so 5 home items
                // become a list of 6 rows.
                val title = appContext.getString(if (flag == 3) R.string.scene else R.string.device)
                (listOf(HomeImportItem.Header(title, items.size, null, 2)) + items).toMutableList()
            }
        }
    }

    val areaIdFlow = MutableStateFlow<String?>(null)

    val notInAreaObjectsFlow = areaIdFlow.filterNotNull().flatMapLatest { areaId ->
        flagFlow.filterNotNull().flatMapLatest { flag ->
            hostIdFlow.filterNotNull().flatMapLatest { hostId ->
                flow {
                    // A flag other than 3 or 4 leaves this list empty, and the empty list is still
                    // emitted.
                    val list = arrayListOf<HomeImportItem.Header>()
                    // 3: scenes, 4: devices
                    if (flag == 3) {
                        list.addAll(findSceneItems(hostId, areaId))
                    } else if (flag == 4) {
                        list.addAll(findDeviceItems(hostId, areaId))
                    }
                    emit(list)
                }
            }
        }
    }

    /**
     * This flow has no replay. A result emitted while nothing collects is dropped.
     */
    private val importResult = MutableSharedFlow<ApiResult<Unit>>()
    val importResultFlow = importResult.asRepositoryResultSharedFlow()

    /**
     * Runs one DAO query for the gateway and area and puts a counted header before the rows. For
     * example, 2 devices give a list of 3: the header with count 2, then the two items.
     */
    private suspend fun findDeviceItems(
        gatewayId: String,
        areaIdItem: String,
    ): List<HomeImportItem.Header> {
        return arrayListOf<HomeImportItem.Header>().apply {
            val deviceItems = areaRepository.database.deviceDao().findNotInArea(gatewayId, areaIdItem).map { it.toHomeItem() }
            add(HomeImportItem.Header(appContext.getString(R.string.device), deviceItems.size, null, 2))
            addAll(deviceItems.map { it.toHomeImportItem() })
        }
    }

    /**
     * Mirrors `findDeviceItems` but queries the scene DAO and uses the scene title.
     */
    private suspend fun findSceneItems(
        gatewayId: String,
        areaIdItem: String,
    ): List<HomeImportItem.Header> {
        return arrayListOf<HomeImportItem.Header>().apply {
            val sceneItems = areaRepository.database.sceneDao().findNotInArea(gatewayId, areaIdItem).map { it.toHomeItem() }
            add(HomeImportItem.Header(appContext.getString(R.string.scene), sceneItems.size, null, 2))
            addAll(sceneItems.map { it.toHomeImportItem() })
        }
    }

    /**
     * Header titles use this Application to resolve their string resources.
     */
    val appContext: Application
        get() = getApplication()

    // What the import screen's done action runs

    /** Puts [items] at the end of the host's home page; the screen closes on the result. */
    suspend fun saveItems(hostId: String, items: List<HomeItem>) {
        homeRepository.addToHome(hostId, items)
        importResult.emit(ApiResult.Success(Unit))
    }

    /** The "default" row: the host's areas go on its home page, once. */
    suspend fun importDefault(hostId: String) {
        // `first()` takes the current snapshot of the host's areas instead of keeping the
        // observation open. Each area is mapped to a home item.
        homeRepository.addToHome(hostId, areaRepository.database.areaDao().observeByHost(hostId).first().map { it.toHomeItem() })
        // The flag is written only after `addToHome` returns. This method emits nothing on
        // `importResult`.
        PreferencesDataStore.put(PreferencesDataStore.defaultImportedKey, true)
    }

    /**
     * Puts the checked devices (flag 4) or scenes (flag 3) in [area] at the host (1016), one by one,
     * and in the stored ones; the first refusal stops it.
     */
    suspend fun importToArea(flag: Int, hostId: String, area: Area, items: List<HomeItem>) {
        // Any flag other than 3 is sent as a device.
        val objType = if (flag == 3) "scene" else "device"
        for (item in items) {
            val obj = AreaAllObject.Recv.Objects.Object().apply {
                areaId = area.id
                id = item.id
                name = item.name
                status = "0"
                remark = ""
            }
            // The area's own id and its `parentId` both go to the repository, together with the
            // per-item object built above.
            val result = areaRepository.importObjectToArea(hostId, area.id, area.parentId, objType, obj)
            // On a failure the error is rewrapped and the loop ends. Items accepted earlier stay
            // imported, both at the host and in their stored rows, and later items are never sent.
            if (result is ApiResult.Failure) {
                importResult.emit(ApiResult.Failure(null, result.error))
                return
            }
            // A stored row changes only after the host has accepted that item.
            if (flag == 3) areaRepository.database.sceneDao().setArea(hostId, item.id, area.parentId, area.id, area.name)
            else areaRepository.database.deviceDao().setArea(hostId, item.id, area.parentId, area.id, area.name)
        }
        // Success is emitted only when every item passed. An empty list reaches this line at once.
        importResult.emit(ApiResult.Success(Unit))
    }
}
