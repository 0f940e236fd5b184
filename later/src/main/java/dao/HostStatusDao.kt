package dao

import androidx.room.Dao
import androidx.room.Query

/** Whether a host is online, as the cloud's host list said. */
@Dao
interface HostStatusDao {

    @Query("SELECT EXISTS(SELECT 1 FROM host WHERE id = :hostId AND online = '1')")
    suspend fun getHostStatus(hostId: String): Boolean
}
