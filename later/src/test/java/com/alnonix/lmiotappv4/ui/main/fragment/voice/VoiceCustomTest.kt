/*
 * Tests the custom voice commands reached from the voice tab, from an empty list to one command
 * and back. A scene set on the host before launch is what a command points to; the test waits for
 * it in the local database, adds a command through AddVoiceCommandActivity, sees it in
 * VoiceCustomActivity's list and in the voice table, and removes it by long press and
 * confirmation. The list and the database are both checked after adding and after removing.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.voice

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.alnonix.lmiotappv4.AppTestSupport.await
import com.alnonix.lmiotappv4.AppTestSupport.closeAll
import com.alnonix.lmiotappv4.AppTestSupport.dialog
import com.alnonix.lmiotappv4.AppTestSupport.freshApp
import com.alnonix.lmiotappv4.AppTestSupport.hostOf
import com.alnonix.lmiotappv4.AppTestSupport.launch
import com.alnonix.lmiotappv4.AppTestSupport.nextStarted
import com.alnonix.lmiotappv4.AppTestSupport.show
import com.alnonix.lmiotappv4.AppTestSupport.standIn
import com.alnonix.lmiotappv4.AppTestSupport.tap
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.ui.main.MainActivity
import com.alnonix.lmiotappv4.ui.main.MainViewModel
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The host's custom voice commands, from the voice tab: listed, added and removed. */
@RunWith(RobolectricTestRunner::class)
class VoiceCustomTest {

    @After
    fun tearDown() = closeAll()

    /**
     * Lays the list out by hand so each position gets a view holder, then returns every row's
     * view; a row beyond the 2000-pixel height would have no holder, and the !! would throw.
     */
    private fun RecyclerView.rows(): List<View> {
        measure(0, 0)
        layout(0, 0, 1000, 2000)
        return (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView }
    }

    @Test
    fun commandAddedForASceneIsListedAndRemoved() {
        val user = freshApp()
        val hostId = hostOf(user)
        standIn().getHost(hostId).scenes["sc1"] = JsonObject().apply { addProperty("scene_id", "sc1"); addProperty("scene_name", "Evening") }
        val main = launch().get() as MainActivity
        val database = ViewModelProvider(main)[MainViewModel::class.java].deviceRepository.database
        // The add screen can only offer scenes already stored, so the test waits until
        // searchByName returns the host's scene from the local database.
        await("the host's scenes are not stored") { runBlocking { database.sceneDao().searchByName(hostId, "").first().isNotEmpty() } }
        tap(main.findViewById(R.id.navigation_voice))
        tap(main.findViewById(R.id.voice_custom_btn))
        val list = show(VoiceCustomActivity::class.java, nextStarted(main)).get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        // With no commands yet, the empty-list text is shown.
        assertEquals(View.VISIBLE, list.findViewById<TextView>(R.id.nullVoice_textView).visibility)

        shadowOf(list).clickMenuItem(R.id.menu_add)
        val add = show(AddVoiceCommandActivity::class.java, nextStarted(list)).get()
        val scenes = add.findViewById<RadioGroup>(R.id.radioGroup)
        // One radio button per stored scene; only sc1 exists.
        await("no scene to choose") { scenes.childCount == 1 }
        (scenes.getChildAt(0) as RadioButton).isChecked = true
        add.findViewById<TextView>(R.id.editText).text = "晚上好"
        shadowOf(add).clickMenuItem(R.id.menu_complete)
        // The add screen finishing marks the save; the list screen beneath then refreshes.
        await("not saved") { add.isFinishing }

        await("not listed") { rows.adapter!!.itemCount == 1 }
        // Exactly one command is stored for the host, and it points at the chosen scene's id.
        val voice = runBlocking { database.voiceDao().getVoicesByHostId(hostId).first() }.single()
        assertEquals("sc1", voice.sceneId)
        val row = rows.rows().single()
        assertEquals("晚上好", row.findViewById<TextView>(R.id.item_voice_custom_command_tv).text.toString())

        // A long press opens the removal dialog; its positive button deletes the command from list
        // and table.
        assertTrue(row.performLongClick())
        tap(dialog().getActionButton(WhichButton.POSITIVE))
        await("not removed") { rows.adapter!!.itemCount == 0 }
        assertTrue(runBlocking { database.voiceDao().getVoicesByHostId(hostId).first() }.isEmpty())
    }
}
