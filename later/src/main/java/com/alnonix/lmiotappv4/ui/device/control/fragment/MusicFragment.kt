/*
 * Base page for background-music players. It finds the header, song, list and play views by id in
 * one shared layout and wires play, previous and next to the subclass's musicViewModel. Fetching
 * is left to load and refresh. Each button runs its command in the view's lifecycle scope and
 * calls refresh on success, so the song line is redrawn from the player's answer. onDevice runs
 * load and refresh only on its first call. showSong is how subclasses report state back, and the
 * playing flag it stores decides what the play button sends next.
 */
package com.alnonix.lmiotappv4.ui.device.control.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import click.onClick
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseDeviceFragment
import com.alnonix.lmiotappv4.databinding.ViewDeviceControlHeader2Binding
import com.alnonix.lmiotappv4.extensions.errorMessage
import com.alnonix.lmiotappv4.model.Device
import kotlinx.coroutines.launch
import music.BackgroundMusicViewModel
import result.ApiResult
import toast.showToast

/** A background-music player's page: the song it plays, play/pause, previous and next; [load] shows what the player holds. */
abstract class MusicFragment : BaseDeviceFragment() {

    /**
     * Supplied by subclasses; the buttons call playCommand and skipCommand on it with the device's
     * ids and combineType.
     */
    protected abstract val musicViewModel: BackgroundMusicViewModel
    private lateinit var header: ViewDeviceControlHeader2Binding
    protected lateinit var songTv: TextView
    protected lateinit var listTv: TextView
    private lateinit var playBtn: Button
    /**
     * Last state passed to showSong. The play button sends its negation, so it toggles from what
     * the player last reported.
     */
    private var playing = false
    /**
     * Set on the first onDevice call, so later calls only redraw the header and fetch nothing
     * again.
     */
    private var loaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_device_control_music, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        header = ViewDeviceControlHeader2Binding.bind(view.findViewById(R.id.header))
        songTv = view.findViewById(R.id.music_song_tv)
        listTv = view.findViewById(R.id.music_list_tv)
        playBtn = view.findViewById(R.id.music_play_btn)
        // !playing asks to pause when the player was last shown playing, and to play otherwise.
        playBtn.onClick { send { musicViewModel.playCommand(it.hostId, it.deviceId, combineType, it.zoneId, !playing) } }
        view.findViewById<View>(R.id.music_prev_btn).onClick { send { musicViewModel.skipCommand(it.hostId, it.deviceId, combineType, it.zoneId, false) } }
        view.findViewById<View>(R.id.music_next_btn).onClick { send { musicViewModel.skipCommand(it.hostId, it.deviceId, combineType, it.zoneId, true) } }
    }

    /** Sends a command to the player, then shows its state again. */
    private fun send(command: suspend (Device) -> ApiResult<Unit>) {
        // Without a device there are no ids to address, so the tap does nothing.
        val d = device ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            val result = command(d)
            // On success the state is fetched again through refresh. On failure only a toast shows
            // and the screen keeps its old state.
            if (result is ApiResult.Success) refresh(d) else showToast(result.errorMessage())
        }
    }

    protected fun collect(block: suspend () -> Unit) {
        // repeatOnLifecycle restarts block each time the view reaches STARTED and cancels it when
        // the view falls below, so collectors run only while the view is visible.
        viewLifecycleOwner.lifecycleScope.launch { viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { block() } }
    }

    /** Shows whether the player plays and its song. */
    protected fun showSong(playing: Boolean, name: String?) {
        this.playing = playing
        // A null song name shows as empty text.
        songTv.text = getString(R.string.device_control_music_song, name.orEmpty(),
            getString(if (playing) R.string.device_control_music_playing else R.string.device_control_music_paused))
        playBtn.setText(if (playing) R.string.device_control_music_pause else R.string.device_control_music_play)
    }

    /** Asks the player for what it holds (its songs or scenes). */
    protected abstract fun load(device: Device)

    /** Asks the player whether it plays and what. */
    protected abstract fun refresh(device: Device)

    override fun onDevice(device: Device) {
        showHeader(header, device)
        if (!loaded) {
            loaded = true
            load(device)
            refresh(device)
        }
    }

    /**
     * This page takes the player's state from its view model, so device reports are ignored.
     */
    override fun onDeviceState(state: DeviceStateRecv) {}
}
