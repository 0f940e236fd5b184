/*
 * Room access to the host table: several queries return every row, either as a Flow that emits
 * again after each table change or as a one-time suspend list, and replaceAll swaps the table's
 * whole contents in one transaction.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.alnonix.lmiotappv4.model.Host
import kotlinx.coroutines.flow.Flow

/** The hosts the user may use, as the cloud lists them. */
@Dao
interface HostDao {

    @Query("SELECT * FROM host")
    fun getAllHosts(): Flow<List<Host>>

    @Query("SELECT * FROM host")
    fun getHostList(): Flow<List<Host>>

    @Query("SELECT * FROM host")
    fun observeHosts(): Flow<List<Host>>

    @Query("SELECT * FROM host")
    suspend fun getHosts(): List<Host>

    @Query("SELECT * FROM host WHERE id = :hostId")
    fun getById(hostId: String): Flow<Host?>

    @Query("SELECT * FROM host WHERE id = :hostId")
    suspend fun findById(hostId: String): Host?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(hosts: List<Host>)

    @Query("DELETE FROM host")
    suspend fun deleteAll()

    @Query("DELETE FROM host WHERE id = :hostId")
    suspend fun deleteById(hostId: String)

    /** The host table becomes [hosts]. */
    @Transaction
    suspend fun replaceAll(hosts: List<Host>) {
        // Deleting first drops hosts missing from the new list, since insert with REPLACE alone
        // would keep them.
        deleteAll()
        insert(hosts)
    }
}
