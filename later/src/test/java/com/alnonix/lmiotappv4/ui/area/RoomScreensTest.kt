/*
 * Drives the rooms tab, the room settings screen, the room detail screen and the scene list of the
 * running app, and checks each action on the host data held by standIn() or on the messages it
 * received. start() builds a host with a floor, a kitchen on that floor and a lamp in the kitchen,
 * runs any extra setUp, launches the app and waits until the devices are stored. row() lays out a
 * RecyclerView so its rows are bound before they are tapped. choose() picks a row in the list
 * dialog that is showing and confirms it when the dialog asks.
 */
package com.alnonix.lmiotappv4.ui.area

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.alnonix.lmiotappv4.AppTestSupport.await
import com.alnonix.lmiotappv4.AppTestSupport.closeAll
import com.alnonix.lmiotappv4.AppTestSupport.dialog
import com.alnonix.lmiotappv4.AppTestSupport.freshApp
import com.alnonix.lmiotappv4.AppTestSupport.hostOf
import com.alnonix.lmiotappv4.AppTestSupport.idle
import com.alnonix.lmiotappv4.AppTestSupport.launch
import com.alnonix.lmiotappv4.AppTestSupport.nextStarted
import com.alnonix.lmiotappv4.AppTestSupport.show
import com.alnonix.lmiotappv4.AppTestSupport.standIn
import com.alnonix.lmiotappv4.AppTestSupport.tap
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.model.Scene
import com.alnonix.lmiotappv4.ui.main.MainActivity
import com.alnonix.lmiotappv4.ui.main.MainViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import com.alnonix.lmiotappv4.ui.scene.SceneListActivity
import adapter.AreaDetailPagerAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import datastore.PreferencesDataStore
import listadapter.BaseListAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stand_in.host.HostStandIn

/** The rooms (from the rooms tab) and the scene list (from the home page). */
@RunWith(RobolectricTestRunner::class)
class RoomScreensTest {

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    fun tearDown() = closeAll()

    /** A host with a floor, a kitchen on it and a lamp in the kitchen; the app started on it. */
    private fun start(setUp: (HostStandIn.Host) -> Unit = {}): Pair<MainActivity, HostStandIn.Host> {
        val user = freshApp()
        val hostId = hostOf(user)
        // Set before launch, so the app opens on this host.
        PreferencesDataStore.put(PreferencesDataStore.LAST_HOST_ID, hostId)
        val host = standIn().getHost(hostId)
        // Area ids carry the host id as a suffix, which makes them unique to each fresh host. The
        // kitchen is level 1 and points to the floor through parent_id.
        host.areas["f$hostId"] = JsonObject().apply { addProperty("area_id", "f$hostId"); addProperty("area_name", "Ground floor"); addProperty("area_level", "0") }
        host.areas["k$hostId"] = JsonObject().apply {
            addProperty("area_id", "k$hostId"); addProperty("area_name", "Kitchen"); addProperty("area_level", "1"); addProperty("parent_id", "f$hostId")
        }
        standIn().addDevice(hostId, "lamp$hostId", "switch", "Lamp").addProperty("area_two_id", "k$hostId")
        // Runs before launch, so whatever setUp adds is there when the app first syncs.
        setUp(host)
        val main = launch().get() as MainActivity
        val database = ViewModelProvider(main)[MainViewModel::class.java].deviceRepository.database
        await("the host's devices not stored") { runBlocking { database.deviceDao().observeByHostId(hostId).first().isNotEmpty() } }
        return main to host
    }

    private fun laidOut(list: RecyclerView): RecyclerView {
        // The list is measured and laid out at a fixed 1000 by 2000 size, so it binds its rows;
        // without a layout pass there would be no view holders to find.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        return list
    }

    /**
     * Throws when the row at that position is not bound, for example when it falls below the 2000
     * pixel height.
     */
    private fun row(list: RecyclerView, position: Int) = laidOut(list).findViewHolderForAdapterPosition(position)!!.itemView

    /** Picks the row of the list dialog showing (which acts at once, or once confirmed). */
    private fun choose(index: Int) {
        val list = dialog()
        tap(row(list.getRecyclerView(), index))
        // Dialogs that act as soon as a row is tapped close at once, so the positive button is
        // tapped only when the dialog is still showing and the button is visible.
        list.getActionButton(WhichButton.POSITIVE).takeIf { list.isShowing && it.visibility == View.VISIBLE }?.let(::tap)
    }

    private fun complete(screen: AreaSettingsActivity) {
        // Clicks the screen's menu item whose id is R.string.complete, then idles so the save it
        // starts can run.
        shadowOf(screen).clickMenuItem(R.string.complete)
        idle()
    }

    @Test
    fun roomsAreSwitchedMadeRenamedGivenAnIconAndDeleted() {
        // An offline fan is added to the kitchen next to the lamp, so the kitchen's row shows 1 of
        // 2 devices online.
        val (main, host) = start { standIn().addDevice(it.id, "fan${it.id}", "switch", "Fan").apply { addProperty("area_two_id", "k${it.id}"); addProperty("onoffline", "offline") } }
        tap(main.findViewById(R.id.navigation_area))
        val rooms = main.findViewById<RecyclerView>(R.id.area_rv)
        // Two rows are expected: the floor's row and the kitchen's row, which is row 1.
        await("rooms not listed") { rooms.adapter!!.itemCount == 2 }
        assertEquals("1 of 2 online", row(rooms, 1).findViewById<TextView>(R.id.item_rv_area_second_count_tv).text)
        tap(row(rooms, 1).findViewById(R.id.item_rv_area_second_all_on))
        await("the room's lamp not on") { host.devices.values.first()["onoff"].asString == "on" }

        tap(main.findViewById(R.id.area_add_btn))
        val add = show(AreaSettingsActivity::class.java, nextStarted(main)).get()
        add.findViewById<EditText>(R.id.name_et).setText("Study")
        // choose(0) picks the first floor in the list, which is the only floor the host has.
        tap(add.findViewById(R.id.floor_tv))
        choose(0)
        complete(add)
        await("room not made") { host.areas.values.any { it["area_name"]?.asString == "Study" && it["parent_id"].asString == "f${host.id}" } }

        row(rooms, 1).performLongClick()
        // Row 0 of the long-press menu is the action that opens the room settings screen for the
        // kitchen.
        choose(0)
        val edit = show(AreaSettingsActivity::class.java, nextStarted(main)).get()
        edit.findViewById<EditText>(R.id.name_et).setText("Pantry")
        tap(edit.findViewById(R.id.icon_iv))
        val icons = (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<RecyclerView>(R.id.recycler_view)!!
        // Picks icon row 5, which the host must then store as area_img "5".
        tap(row(icons, 5))
        complete(edit)
        await("room not renamed") { host.areas["k${host.id}"]!!["area_name"].asString == "Pantry" }
        assertEquals("5", host.areas["k${host.id}"]!!["area_img"].asString)

        // The title lookup is nullable because not every row has a title view.
        await("renamed room not listed") { (0 until rooms.adapter!!.itemCount).any { (row(rooms, it).findViewById<TextView?>(R.id.item_rv_area_second_title_tv))?.text == "Pantry" } }
        val pantry = (0 until rooms.adapter!!.itemCount).first { row(rooms, it).findViewById<TextView?>(R.id.item_rv_area_second_title_tv)?.text == "Pantry" }
        row(rooms, pantry).performLongClick()
        // Row 1 of the long-press menu is delete, and it is confirmed in the next dialog.
        choose(1)
        tap(dialog().getActionButton(WhichButton.POSITIVE))
        await("room not deleted") { host.areas["k${host.id}"] == null }
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun scenesAreRunRenamedAndDeleted() {
        val (main, host) = start()
        val lamp = host.devices.keys.first()
        // The scene is added after launch, so the scene list has to fetch it from the host.
        host.scenes["s${host.id}"] = JsonObject().apply {
            addProperty("scene_id", "s${host.id}"); addProperty("scene_name", "Evening")
            addProperty("config", "{\"action_list\":[{\"device_id\":\"$lamp\",\"attr_value\":\"1\"}]}")
        }
        tap(main.findViewById(R.id.home_scenes_btn))
        val screen = show(SceneListActivity::class.java, nextStarted(main)).get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        fun names() = (list.adapter as BaseListAdapter<Scene>).data.map { it.name }
        await("scene not listed") { names() == listOf("Evening") }
        tap(row(list, 0))
        // Running the scene sets the lamp's onoff to the scene's attr_value of "1".
        await("scene not run") { host.devices[lamp]!!["onoff"].asString == "1" }

        row(list, 0).performLongClick()
        // Row 0 of the scene menu is rename; the new name is typed into the input dialog.
        choose(0)
        val rename = dialog()
        rename.findViewById<EditText>(R.id.md_input_message).setText("Night")
        tap(rename.getActionButton(WhichButton.POSITIVE))
        await("scene not renamed") { names() == listOf("Night") }
        assertEquals("Night", host.scenes["s${host.id}"]!!["scene_name"].asString)

        row(list, 0).performLongClick()
        choose(1)
        tap(dialog().getActionButton(WhichButton.POSITIVE))
        await("scene not deleted") { names().isEmpty() }
        assertNull(host.scenes["s${host.id}"])
    }

    @Test
    fun aRoomShowsItsDevicesAndScenesAndSwitchesAndRunsThem() {
        // The scene's area_two_id puts it in the kitchen, so the kitchen's scene page must list
        // it.
        val (main, host) = start { host ->
            // a scene of the kitchen, there before the app starts
            host.scenes["s${host.id}"] = JsonObject().apply {
                addProperty("scene_id", "s${host.id}"); addProperty("scene_name", "Cooking"); addProperty("area_two_id", "k${host.id}")
                addProperty("config", "{\"action_list\":[{\"device_id\":\"lamp${host.id}\",\"attr_value\":\"1\"}]}")
            }
        }
        val lamp = host.devices.keys.first()
        tap(main.findViewById(R.id.navigation_area))
        val rooms = main.findViewById<RecyclerView>(R.id.area_rv)
        await("rooms not listed") { rooms.adapter!!.itemCount == 2 }
        tap(row(rooms, 1))
        val room = show(AreaDetailActivity::class.java, nextStarted(main)).get()
        val pager = room.findViewById<ViewPager2>(R.id.view_pager)
        val pages = pager.adapter as AreaDetailPagerAdapter
        fun page(position: Int): RecyclerView {
            pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            pager.layout(0, 0, 1000, 2000)
            // Child 0 of the pager is its inner RecyclerView, and each page is itself a
            // RecyclerView; both are laid out so the page's rows are bound.
            return laidOut(laidOut(pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView as RecyclerView)
        }
        await("the room's devices not shown") { page(0).adapter!!.itemCount == 1 }
        assertEquals("Lamp", row(page(0), 0).findViewById<TextView>(R.id.item_area_detail_name_tv).text)
        tap(row(page(0), 0).findViewById(R.id.item_area_detail_action_btn))
        // The switch must reach the host as a message on the host's topic, with opcmd "01005" and
        // the lamp's id.
        await("the lamp not switched") { standIn().received().any { it.topic == host.id && it.opcmd() == "01005" && it.data["id"]?.asString == lamp } }

        // The scene page's adapter is read directly, so the scenes are known to be loaded before
        // page 1 is tapped.
        await("the room's scenes not shown") { pages.scenePage!!.items.size == 1 }
        tap(row(page(1), 0).findViewById(R.id.item_area_detail_action_btn))
        await("the scene not run") { standIn().received().any { it.topic == host.id && it.opcmd() == "20000" } }
    }
}
