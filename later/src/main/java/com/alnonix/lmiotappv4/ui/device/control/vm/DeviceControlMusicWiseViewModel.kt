/*
 * Adds Wise-specific requests on top of the shared background music model. Each request type has a
 * private MutableSharedFlow that is exposed only through asRepositoryResultSharedFlow.
 * loadSongList fetches the Wise song list and keeps it in songList rather than emitting it.
 * sendPlayCommand passes the device's identifiers on to the inherited playCommand.
 */
package com.alnonix.lmiotappv4.ui.device.control.vm

import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.BackgroundMusicWiseSongList.Recv as BackgroundMusicWiseSongListRecv
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.BackgroundMusicWiseSongList.Song as WiseSong
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import music.BackgroundMusicViewModel
import repository.BackgroundMusicRepository
import result.ApiResult

@HiltViewModel
class DeviceControlMusicWiseViewModel @Inject constructor(private val repository: BackgroundMusicRepository) : BackgroundMusicViewModel(repository) {
    /**
     * Typed as String results, so this stream does not carry the songs themselves; the loaded
     * songs are held in songList.
     */
    private val songListRequestFlow = MutableSharedFlow<ApiResult<String>>()
    val songListResults = songListRequestFlow.asRepositoryResultSharedFlow()
    private val playRequestFlow = MutableSharedFlow<ApiResult<Unit>>()
    val playRequestResults = playRequestFlow.asRepositoryResultSharedFlow()
    private val stopRequestFlow = MutableSharedFlow<ApiResult<Unit>>()
    val stopRequestResults = stopRequestFlow.asRepositoryResultSharedFlow()
    /**
     * Unlike the play and stop streams, the name and mode streams allow a null String as their
     * success payload.
     */
    private val nameRequestFlow = MutableSharedFlow<ApiResult<String?>>()
    val nameRequestResults = nameRequestFlow.asRepositoryResultSharedFlow()
    private val modeRequestFlow = MutableSharedFlow<ApiResult<String?>>()
    val modeRequestResults = modeRequestFlow.asRepositoryResultSharedFlow()
    /**
     * Null until the first successful load; after that it is never null.
     */
    var songList: List<WiseSong>? = null


    fun loadSongList(hostId: String, deviceId: String, deviceType: String, zoneId: String) {
        // The load runs in viewModelScope, so songList is set later, not by the time this call
        // returns, and the load is cancelled when the view model is cleared.
        viewModelScope.launch {
            //请求返回
            val result = repository.getWiseSongList(hostId, deviceId, deviceType, zoneId)
            // Success data is cast to BackgroundMusicWiseSongListRecv; any other type throws
            // inside the coroutine.
            when (result) {
                is ApiResult.Failure -> {
                    throw NotImplementedError()
                }

                is ApiResult.Success<*> -> {
                    // A null value becomes an empty list, so a loaded but empty result can be told
                    // apart from "not loaded yet".
                    songList =
                        (result.data as BackgroundMusicWiseSongListRecv).value ?: listOf()
                }
            }
        }
    }

    /**
     * Only ever starts playback: isPlay is fixed to true. The result of playCommand is not emitted
     * on playRequestResults here.
     */
    fun sendPlayCommand(hostId: String, deviceId: String, deviceType: String, zoneId: String) {
        viewModelScope.launch {
            // playCommand is inherited from BackgroundMusicViewModel, and all its arguments are
            // passed by name.
            playCommand(
                hostId = hostId,
                deviceId = deviceId,
                deviceType = deviceType,
                zoneId = zoneId,
                isPlay = true
            )
        }
    }

}
