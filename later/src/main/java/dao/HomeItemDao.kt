package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.alnonix.lmiotappv4.model.HomeItem
import kotlinx.coroutines.flow.Flow

/** What the user put on a host's home page, in its order. */
@Dao
interface HomeItemDao {

    @Query("SELECT * FROM home_item WHERE hostId = :hostId ORDER BY `order`")
    fun observeByHostId(hostId: String): Flow<List<HomeItem>>

    @Insert
    suspend fun insert(item: HomeItem)

    @Query("SELECT COUNT(*) FROM home_item WHERE hostId = :hostId")
    suspend fun countByHostId(hostId: String): Int

    @Query("DELETE FROM home_item WHERE hostId = :hostId AND itemType = 1 AND id = :deviceId")
    suspend fun deleteDevice(hostId: String, deviceId: String)

    // the home page's editor and imports

    @androidx.room.Insert
    suspend fun insert(items: List<HomeItem>)

    @Query("DELETE FROM home_item WHERE hostId = :hostId")
    suspend fun deleteByHostId(hostId: String)

    /** The host's home page becomes [items], in their order. */
    @androidx.room.Transaction
    suspend fun replaceAll(hostId: String, items: List<HomeItem>) {
        deleteByHostId(hostId)
        insert(items)
    }
}
