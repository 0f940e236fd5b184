package dao

import androidx.room.Dao
import androidx.room.Query
import com.alnonix.lmiotappv4.model.Voice
import kotlinx.coroutines.flow.Flow

/** The custom voice commands of the hosts. */
@Dao
interface VoiceDao {

    @Query("SELECT * FROM voice WHERE hostId = :hostId")
    fun getVoicesByHostId(hostId: String): Flow<List<Voice>>
}
