/*
 * Extends the shared background-music view model with calls for one player type's scene list,
 * current song and local music list. Each load method launches on viewModelScope, waits for a
 * repository call and converts its ApiResult. A failure is rebuilt with a null first argument and
 * the original throwable. A success is cast to the expected receive type and its value is
 * unwrapped. Scene and current-song results go to shared flows the UI collects. The local music
 * list is written to a mutable property instead, so readers see it only after that coroutine
 * completes.
 */
package com.alnonix.lmiotappv4.ui.device.control.vm

import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.BackgroundMusicSBKCurSongInfo.Recv as BackgroundMusicSBKCurrentSongInfoRecv
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.BackgroundMusicSBKSongList.Recv as BackgroundMusicSBKSongListRecv
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.SBKSong
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.SBKSongState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import music.BackgroundMusicViewModel
import repository.BackgroundMusicRepository
import result.ApiResult

@HiltViewModel
class DeviceControlMusicSbkViewModel @Inject constructor(private val repository: BackgroundMusicRepository) : BackgroundMusicViewModel(repository) {
    /**
     * Each private flow is written by a load method here, and the public flow beside it is what
     * the UI collects.
     */
    private val sceneRequestFlow = MutableSharedFlow<ApiResult<List<SBKSong>>>()
    val sceneResults = sceneRequestFlow.asRepositoryResultSharedFlow()
    private val playRequestFlow = MutableSharedFlow<ApiResult<Unit>>()
    val playRequestResults = playRequestFlow.asRepositoryResultSharedFlow()
    private val currentSongRequestFlow = MutableSharedFlow<ApiResult<SBKSongState>>()
    val currentSongResults = currentSongRequestFlow.asRepositoryResultSharedFlow()
    private val stopRequestFlow = MutableSharedFlow<ApiResult<Unit>>()
    val stopRequestResults = stopRequestFlow.asRepositoryResultSharedFlow()
    /**
     * Replaced wholesale on each successful loadLocalMusicList call. It stays an empty list until
     * then and is not cleared on failure.
     */
    var localMusicList = listOf<SBKSong>()


    /**
     * Emits exactly one result to sceneRequestFlow per call.
     */
    fun loadScene(hostId: String, deviceId: String, deviceType: String, zoneId: String) {
        viewModelScope.launch {
            val result = repository.getSbkSceneList(hostId, deviceId, deviceType, zoneId)
            when (result) {
                is ApiResult.Failure -> {
                    // Only the throwable is carried over; the first argument is always null.
                    sceneRequestFlow.emit(ApiResult.Failure(null, result.throwable))
                }

                is ApiResult.Success<*> -> {
                    // The cast expects a song-list receive object. A null value becomes an empty
                    // list, so collectors never get Success(null).
                    sceneRequestFlow.emit(ApiResult.Success((result.data as BackgroundMusicSBKSongListRecv).value
                        ?: listOf()))
                }
            }
        }
    }



    fun loadCurrentSong(hostId: String, deviceId: String, deviceType: String, zoneId: String) {
        viewModelScope.launch {
            val result = repository.getSbkCurrentSong(hostId, deviceId, deviceType, zoneId)
            when (result) {
                is ApiResult.Failure -> {
                    currentSongRequestFlow.emit(ApiResult.Failure(null, result.throwable))
                }

                is ApiResult.Success<*> -> {
                    // Unlike the scene list, the value is passed on as is, with no empty default.
                    currentSongRequestFlow.emit(ApiResult.Success((result.data as BackgroundMusicSBKCurrentSongInfoRecv).value))
                }
            }
        }
    }
    /**
     * Emits no flow result; the outcome shows only in localMusicList.
     */
    fun loadLocalMusicList(hostId: String, deviceId: String, deviceType: String, zoneId: String) {
        viewModelScope.launch {
            val result = repository.getSbkLocalMusicList(hostId, deviceId, deviceType, zoneId)
            // A failure emits nothing and leaves the previous list in place.
            when (result) {
                is ApiResult.Failure -> {
                }
                is ApiResult.Success<*> -> {
                    // Uses the same song-list receive type as loadScene, with the same empty-list
                    // default for a null value.
                    localMusicList = (result.data as BackgroundMusicSBKSongListRecv).value?: listOf()
                }
            }
        }
    }

}
