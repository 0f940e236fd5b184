package repository

import com.alnonix.alnonix_mqtt_sdk.api.device.BackgroundMusicApi
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.BackgroundMusicSBKCurSongInfo
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.BackgroundMusicSBKSongList
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.BackgroundMusicWiseSongList
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.SBKSong
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.SBKSongState
import com.alnonix.lmiotappv4.persistence.AppDatabase
import com.taltatro.mqtt.sdk.DeviceTypeUtils
import com.taltatro.mqtt.sdk.TaltatroMqtt
import kotlinx.coroutines.flow.first
import result.ApiResult
import javax.inject.Inject
import javax.inject.Singleton

/** The background-music players (Wise and SBK) on a host's 485 bus. */
@Singleton
class BackgroundMusicRepository @Inject constructor(val database: AppDatabase) {

    /** The player's API, over the device's stored way of communicating. */
    private suspend fun api(hostId: String, deviceId: String): BackgroundMusicApi {
        val commMode = database.deviceDao().observeById(deviceId).first()?.communicationMode.orEmpty()
        return BackgroundMusicApi(mainServer(), TaltatroMqtt.getInstance().userId, hostId, commMode)
    }

    /** Whether the player of this type (its combined type) is an SBK player. */
    private fun isSbk(deviceType: String) = DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceType) == "sbk"

    /** The SBK player's scene music. */
    suspend fun getSbkSceneList(hostId: String, deviceId: String, deviceType: String, zoneId: String): ApiResult<BackgroundMusicSBKSongList.Recv> = apiResult {
        val api = api(hostId, deviceId)
        val songs = awaitAnswer<List<SBKSong>>(api::removeAllCallbacks) { api.sbkGetScene(deviceId, api.randomSeq, it) }
        BackgroundMusicSBKSongList.Recv().apply { value = songs }
    }

    /** The song the SBK player plays now, and whether it plays. */
    suspend fun getSbkCurrentSong(hostId: String, deviceId: String, deviceType: String, zoneId: String): ApiResult<BackgroundMusicSBKCurSongInfo.Recv> = apiResult {
        val api = api(hostId, deviceId)
        val song = awaitAnswer<SBKSongState>(api::removeAllCallbacks) { api.sbkGetCurPlaySongInfo(deviceId, api.randomSeq, it) }
        BackgroundMusicSBKCurSongInfo.Recv().apply { value = song }
    }

    /** The songs on the SBK player. */
    suspend fun getSbkLocalMusicList(hostId: String, deviceId: String, deviceType: String, zoneId: String): ApiResult<BackgroundMusicSBKSongList.Recv> = apiResult {
        val api = api(hostId, deviceId)
        val songs = awaitAnswer<List<SBKSong>>(api::removeAllCallbacks) { api.sbkGetSongList(deviceId, api.randomSeq, it) }
        BackgroundMusicSBKSongList.Recv().apply { value = songs }
    }

    /** The songs on the Wise player. */
    suspend fun getWiseSongList(hostId: String, deviceId: String, deviceType: String, zoneId: String): ApiResult<BackgroundMusicWiseSongList.Recv> = apiResult {
        val api = api(hostId, deviceId)
        val songs = awaitAnswer<List<BackgroundMusicWiseSongList.Song>>(api::removeAllCallbacks) { api.wiseGetSongList(deviceId, api.randomSeq, it) }
        BackgroundMusicWiseSongList.Recv().apply { value = songs }
    }

    /** Whether the Wise player plays, and its song's name. */
    suspend fun getWiseState(hostId: String, deviceId: String): ApiResult<Pair<Boolean, String>> = apiResult {
        val api = api(hostId, deviceId)
        val state = awaitAnswer<String>(api::removeAllCallbacks) { api.wiseGetPlayState(deviceId, api.randomSeq, it) }
        val name = awaitAnswer<String>(api::removeAllCallbacks) { api.wiseGetSongName(deviceId, api.randomSeq, it) }
        Pair(state == "play", name)
    }

    /** Plays or pauses: an SBK player is told which, a Wise player's toggle is pressed when it is not so already. */
    suspend fun playPause(hostId: String, deviceId: String, deviceType: String, play: Boolean): ApiResult<Unit> = apiResult {
        val api = api(hostId, deviceId)
        if (isSbk(deviceType)) {
            awaitAnswer<String>(api::removeAllCallbacks) { api.sbkPlayPause(deviceId, api.randomSeq, if (play) "1" else "0", it) }
        } else {
            val state = awaitAnswer<String>(api::removeAllCallbacks) { api.wiseGetPlayState(deviceId, api.randomSeq, it) }
            if ((state == "play") != play) awaitAnswer<String>(api::removeAllCallbacks) { api.wisePlayPause(deviceId, api.randomSeq, it) }
        }
        Unit
    }

    /** The next ([next]) or previous song. */
    suspend fun skip(hostId: String, deviceId: String, deviceType: String, next: Boolean): ApiResult<Unit> = apiResult {
        val api = api(hostId, deviceId)
        val type = database.deviceDao().observeById(deviceId).first()?.deviceType.orEmpty()
        awaitAnswer<String>(api::removeAllCallbacks) {
            if (next) api.next(deviceId, type, api.randomSeq, it) else api.prev(deviceId, type, api.randomSeq, it)
        }
        Unit
    }
}
