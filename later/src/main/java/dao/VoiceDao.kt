/*
 * Room access to the voice table: a live Flow of one host's commands, a lookup by entityId, and
 * single-row insert, update and delete, the last two matching rows by the entity's primary key.
 */
package dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Update
import androidx.room.Query
import com.alnonix.lmiotappv4.model.Voice
import kotlinx.coroutines.flow.Flow

/** The custom voice commands of the hosts. */
@Dao
interface VoiceDao {

    @Query("SELECT * FROM voice WHERE hostId = :hostId")
    fun getVoicesByHostId(hostId: String): Flow<List<Voice>>

    @Query("SELECT * FROM voice WHERE entityId = :entityId")
    suspend fun findById(entityId: Int): Voice?

    @Insert
    suspend fun insert(voice: Voice)

    @Update
    suspend fun update(voice: Voice)

    @Delete
    suspend fun delete(voice: Voice)
}
