package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.alnonix.lmiotappv4.model.Area
import kotlinx.coroutines.flow.Flow

/** The areas of the hosts: primary areas (parentId "-99") and their secondary areas. */
@Dao
interface AreaDao {

    @Query("SELECT * FROM area WHERE hostId = :hostId")
    fun observeByHost(hostId: String): Flow<List<Area>>

    /** Areas of a host whose name holds the keyword, with the primary areas they belong to. */
    @Query("SELECT * FROM area WHERE hostId = :hostId AND (name LIKE '%' || :keyword || '%' OR id IN (SELECT parentId FROM area WHERE hostId = :hostId AND name LIKE '%' || :keyword || '%'))")
    fun searchByName(hostId: String, keyword: String): Flow<List<Area>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(areas: List<Area>)

    @Query("DELETE FROM area WHERE hostId = :hostId")
    suspend fun deleteByHostId(hostId: String)

    /** The host's areas become [areas]. */
    @Transaction
    suspend fun replaceAll(hostId: String, areas: List<Area>) {
        deleteByHostId(hostId)
        insert(areas)
    }
}
