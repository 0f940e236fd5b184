package music

import androidx.lifecycle.ViewModel
import repository.BackgroundMusicRepository
import result.ApiResult

/** What both background-music players do: play, pause and change song. */
open class BackgroundMusicViewModel(private val repository: BackgroundMusicRepository) : ViewModel() {

    /** Plays ([isPlay]) or pauses the player ([deviceType] its combined type). */
    suspend fun playCommand(hostId: String, deviceId: String, deviceType: String, zoneId: String, isPlay: Boolean): ApiResult<Unit> =
        repository.playPause(hostId, deviceId, deviceType, isPlay)

    /** The next ([next]) or previous song. */
    suspend fun skipCommand(hostId: String, deviceId: String, deviceType: String, zoneId: String, next: Boolean): ApiResult<Unit> =
        repository.skip(hostId, deviceId, deviceType, next)

    /** Whether a Wise player plays, and its song's name. */
    suspend fun wiseState(hostId: String, deviceId: String): ApiResult<Pair<Boolean, String>> = repository.getWiseState(hostId, deviceId)
}
