package dao

import androidx.room.Dao
import androidx.room.Query
import com.alnonix.lmiotappv4.model.Device
import kotlinx.coroutines.flow.Flow

/** Reads of the device table. */
@Dao
interface DeviceDao {

    @Query("SELECT * FROM device WHERE deviceId = :deviceId")
    fun observeById(deviceId: String): Flow<Device?>

    @Query("SELECT * FROM device WHERE hostId = :hostId")
    fun observeByHostId(hostId: String): Flow<List<Device>>

    /** The devices of an area, a primary one or a secondary one. */
    @Query("SELECT * FROM device WHERE hostId = :hostId AND (primaryAreaId = :areaId OR secondaryAreaId = :areaId)")
    fun observeByArea(hostId: String, areaId: String): Flow<List<Device>>

    @Query("SELECT * FROM device WHERE hostId = :hostId AND IFNULL(secondaryAreaId, '') != :areaId")
    suspend fun findNotInArea(hostId: String, areaId: String): List<Device>

    /** The children of a device: their ids match [pattern] (SQL LIKE). */
    @Query("SELECT * FROM device WHERE hostId = :hostId AND deviceId LIKE :pattern")
    fun findChildrenByParent(hostId: String, pattern: String): Flow<List<Device>>

    @Query("SELECT COUNT(*) FROM device WHERE hostId = :hostId")
    fun countByHostId(hostId: String): Flow<Int>

    @Query("SELECT COUNT(*) FROM device WHERE hostId = :hostId AND IFNULL(secondaryAreaId, '') = ''")
    fun countNotSetAreaByHostId(hostId: String): Flow<Int>

    /** Devices of a host whose name holds the keyword (all of them for an empty one). */
    @Query("SELECT * FROM device WHERE hostId = :hostId AND deviceName LIKE '%' || :keyword || '%'")
    fun searchByName(hostId: String, keyword: String): Flow<List<Device>>

    @Query("UPDATE device SET deviceName = :name WHERE deviceId = :deviceId")
    suspend fun updateName(deviceId: String, name: String)

    @Query("UPDATE device SET primaryAreaId = :primaryAreaId, primaryAreaName = :primaryAreaName, secondaryAreaId = :secondaryAreaId, secondaryAreaName = :secondaryAreaName WHERE deviceId = :deviceId")
    suspend fun updateArea(deviceId: String, primaryAreaId: String?, primaryAreaName: String?, secondaryAreaId: String?, secondaryAreaName: String?)

    // a device put in a room
    @Query("UPDATE device SET primaryAreaId = :parentId, secondaryAreaId = :areaId, secondaryAreaName = :areaName WHERE hostId = :hostId AND deviceId = :deviceId")
    suspend fun setArea(hostId: String, deviceId: String, parentId: String, areaId: String, areaName: String)
}
