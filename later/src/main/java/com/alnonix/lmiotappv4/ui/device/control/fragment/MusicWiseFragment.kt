/*
 * Music page for a player whose state is fetched on demand. refresh awaits wiseState in the view's
 * lifecycle scope and passes its playing flag and song name to showSong.
 */
package com.alnonix.lmiotappv4.ui.device.control.fragment

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.ui.device.control.vm.DeviceControlMusicWiseViewModel
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast

/** A Wise background-music player. */
class MusicWiseFragment : MusicFragment() {

    override val musicViewModel by activityViewModels<DeviceControlMusicWiseViewModel>()

    override fun load(device: Device) = musicViewModel.loadSongList(device.hostId, device.deviceId, combineType, device.zoneId)

    override fun refresh(device: Device) {
        viewLifecycleOwner.lifecycleScope.launch {
            // data.first is whether the player plays and data.second is the song name, in the
            // order showSong takes them.
            when (val state = musicViewModel.wiseState(device.hostId, device.deviceId)) {
                is ApiResult.Success -> showSong(state.data.first, state.data.second)
                else -> showToast(state.errorMessage())
            }
            // Reads whatever song list the view model holds at this moment. When songList is null
            // the text is cleared.
            listTv.text = musicViewModel.songList?.joinToString("\n") { it.name }.orEmpty()
        }
    }
}
