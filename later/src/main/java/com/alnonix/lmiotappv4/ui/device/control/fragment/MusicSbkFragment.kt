/*
 * Music page for a player whose state arrives through two flows on a view model shared with the
 * activity. The current song and the scene list are collected while the view is started. load and
 * refresh only start the view model's fetches, and the results come back through those flows.
 */
package com.alnonix.lmiotappv4.ui.device.control.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.ui.device.control.vm.DeviceControlMusicSbkViewModel
import result.ApiResult
import toast.showToast

/** An SBK background-music player: its song, and its scene music. */
class MusicSbkFragment : MusicFragment() {

    override val musicViewModel by activityViewModels<DeviceControlMusicSbkViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        collect {
            // A state of "1" shows as playing; any other or missing state shows as paused. A
            // failure shows a toast instead.
            musicViewModel.currentSongResults.collect { result ->
                if (result is ApiResult.Success) showSong(result.data?.state == "1", result.data?.name) else showToast(result.errorMessage())
            }
        }
        // A failed scene load is ignored, leaving the list text as it was.
        collect {
            musicViewModel.sceneResults.collect { result ->
                if (result is ApiResult.Success) listTv.text = result.data.joinToString("\n") { it.name.orEmpty() }
            }
        }
    }

    override fun load(device: Device) {
        musicViewModel.loadScene(device.hostId, device.deviceId, combineType, device.zoneId)
        musicViewModel.loadLocalMusicList(device.hostId, device.deviceId, combineType, device.zoneId)
    }

    override fun refresh(device: Device) = musicViewModel.loadCurrentSong(device.hostId, device.deviceId, combineType, device.zoneId)
}
