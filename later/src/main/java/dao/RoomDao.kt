package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.alnonix.lmiotappv4.model.Device

/** Writes of the device table: a host's devices as the host reports them. */
@Dao
interface RoomDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(devices: List<Device>)

    @Query("SELECT * FROM device WHERE deviceId = :deviceId")
    suspend fun findById(deviceId: String): Device?

    @Query("DELETE FROM device WHERE deviceId = :deviceId")
    suspend fun deleteById(deviceId: String)

    @Query("DELETE FROM device WHERE hostId = :hostId")
    suspend fun deleteByHostId(hostId: String)

    /** The host's devices become [devices]. */
    @Transaction
    suspend fun replaceAll(hostId: String, devices: List<Device>) {
        deleteByHostId(hostId)
        insert(devices)
    }
}
