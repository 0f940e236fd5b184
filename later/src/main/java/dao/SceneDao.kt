/*
 * Room queries on the scene table, keyed by host: area lookups, name search, a count of unassigned
 * scenes, bulk writes and area assignment.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.alnonix.lmiotappv4.model.Scene
import kotlinx.coroutines.flow.Flow

/** The scenes of the hosts. */
@Dao
interface SceneDao {

    /**
     * A scene matches on either area id; since setArea stores a room's parent as primaryAreaId, a
     * primary area's id also returns the scenes placed in its rooms.
     */
    @Query("SELECT * FROM scene WHERE hostId = :hostId AND (primaryAreaId = :areaId OR secondaryAreaId = :areaId)")
    fun observeByArea(hostId: String, areaId: String): Flow<List<Scene>>

    /**
     * IFNULL turns a null secondary area into '', so scenes without a room are included unless
     * areaId itself is empty.
     */
    @Query("SELECT * FROM scene WHERE hostId = :hostId AND IFNULL(secondaryAreaId, '') != :areaId")
    suspend fun findNotInArea(hostId: String, areaId: String): List<Scene>

    /**
     * Null and empty secondary areas both count as not set.
     */
    @Query("SELECT COUNT(*) FROM scene WHERE hostId = :hostId AND IFNULL(secondaryAreaId, '') = ''")
    fun countNotSetAreaByHostId(hostId: String): Flow<Int>

    /** Scenes of a host whose name holds the keyword (all of them for an empty one). */
    @Query("SELECT * FROM scene WHERE hostId = :hostId AND name LIKE '%' || :keyword || '%'")
    fun searchByName(hostId: String, keyword: String): Flow<List<Scene>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(scenes: List<Scene>)

    @Query("DELETE FROM scene WHERE id = :sceneId")
    suspend fun deleteById(sceneId: String)

    @Query("DELETE FROM scene WHERE hostId = :hostId")
    suspend fun deleteByHostId(hostId: String)

    /** The host's scenes become [scenes]. */
    @Transaction
    suspend fun replaceAll(hostId: String, scenes: List<Scene>) {
        // Clearing the host's rows first removes scenes no longer reported; insert alone would
        // only add or replace.
        deleteByHostId(hostId)
        insert(scenes)
    }

    // a scene put in a room
    @Query("UPDATE scene SET primaryAreaId = :parentId, secondaryAreaId = :areaId, secondaryAreaName = :areaName WHERE hostId = :hostId AND id = :sceneId")
    suspend fun setArea(hostId: String, sceneId: String, parentId: String, areaId: String, areaName: String)
}
