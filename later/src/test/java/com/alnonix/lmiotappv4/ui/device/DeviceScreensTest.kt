package com.alnonix.lmiotappv4.ui.device

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.checkAllItems
import com.afollestad.materialdialogs.list.checkItems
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
import com.alnonix.lmiotappv4.model.Device
import com.alnonix.lmiotappv4.ui.device.group.DeviceGroupActivity
import com.alnonix.lmiotappv4.ui.device.list.DeviceListActivity
import com.alnonix.lmiotappv4.ui.main.MainActivity
import com.alnonix.lmiotappv4.ui.main.MainViewModel
import androidx.lifecycle.ViewModelProvider
import datastore.PreferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import listadapter.BaseListAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stand_in.host.GroupsOtaStandIn

/** The device screens, from the home page: the device list, the device groups and the firmware updates. */
@RunWith(RobolectricTestRunner::class)
class DeviceScreensTest {

    @After
    fun tearDown() = closeAll()

    /** The app started on a host with these devices (id to name), once it has stored them; the home page. */
    private fun homeWith(vararg devices: Pair<String, String>): Pair<MainActivity, String> {
        val user = freshApp()
        val hostId = hostOf(user)
        PreferencesDataStore.put(PreferencesDataStore.LAST_HOST_ID, hostId)
        devices.forEach { standIn().addDevice(hostId, it.first + hostId, "switch", it.second) }
        val main = launch().get() as MainActivity
        val database = ViewModelProvider(main)[MainViewModel::class.java].deviceRepository.database
        await("devices not stored") { runBlocking { database.deviceDao().observeByHostId(hostId).first().size == devices.size } }
        return main to hostId
    }

    private fun <T : Activity> open(from: Activity, button: Int, type: Class<T>): T {
        tap(from.findViewById(button))
        return show(type, nextStarted(from)).get()
    }

    private fun rows(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        return list
    }

    /** Picks the row of the popup menu showing. */
    private fun popupItem(position: Int) {
        idle()
        fun find(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)!!.performItemClick(null, position, 0)
        idle()
    }

    @Suppress("UNCHECKED_CAST")
    private fun names(list: RecyclerView) = (list.adapter as BaseListAdapter<Device>).data.map { it.deviceName }

    @Test
    fun deviceListSearchesAndSortsByPinyin() {
        val (main, _) = homeWith("a" to "客厅灯", "b" to "空调", "c" to "窗帘")
        val screen = open(main, R.id.home_devices_btn, DeviceListActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        await("devices not listed") { names(list) == listOf("客厅灯", "空调", "窗帘") }
        shadowOf(screen).clickMenuItem(R.id.menu_device_sort)
        popupItem(1) // by name: the pinyin order, not the characters' codes
        assertEquals(listOf("窗帘", "客厅灯", "空调"), names(list))
        screen.findViewById<EditText>(R.id.search_et).setText("空")
        await("not searched") { names(list) == listOf("空调") }
    }

    @Test
    fun groupsAreMadeChangedSwitchedAndDeletedAtTheHost() {
        val (main, hostId) = homeWith("a" to "Lamp", "b" to "Fan")
        val screen = open(main, R.id.home_groups_btn, DeviceGroupActivity::class.java)
        val host = standIn().getHost(hostId)
        shadowOf(screen).clickMenuItem(0)
        val input = dialog()
        val positive = input.getActionButton(WhichButton.POSITIVE)
        input.findViewById<EditText>(R.id.md_input_message).setText("Living room 1") // 13: too long
        assertFalse(positive.isEnabled)
        input.findViewById<EditText>(R.id.md_input_message).setText("Lights")
        tap(positive)
        dialog().also { it.checkAllItems() }.getActionButton(WhichButton.POSITIVE).let(::tap)
        val groups = GroupsOtaStandIn.on(standIn())
        await("group not made") { standIn().received().any { it.opcmd() == "10061" && it.opcode() == "w" } }
        val groupId = standIn().received().last { it.opcmd() == "10061" && it.opcode() == "w" }.data["groupid"].asString
        assertEquals(setOf("a$hostId", "b$hostId"), groups.members(hostId, groupId)!!.toSet())
        val list = screen.findViewById<RecyclerView>(R.id.rv)
        await("group not listed") { list.adapter!!.itemCount == 1 }

        fun menu(position: Int) {
            tap(rows(list).findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.item_group_menu_btn))
            popupItem(position)
            println("DEBUG toast=" + com.alnonix.lmiotappv4.AppTestSupport.toast() + " dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog())
        }
        menu(1) // remove the first device
        dialog().also { it.checkItems(intArrayOf(0)) }.getActionButton(WhichButton.POSITIVE).let(::tap)
        await("device not removed") { groups.members(hostId, groupId)!!.size == 1 }
        menu(0) // and put it back
        dialog().also { it.checkAllItems() }.getActionButton(WhichButton.POSITIVE).let(::tap)
        await("device not added") { groups.members(hostId, groupId)!!.size == 2 }

        tap(rows(list).findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.item_group_switch))
        await("group not switched on") { host.devices.values.all { it["onoff"].asString == "1" } }

        menu(2)
        await("group not deleted") { groups.members(hostId, groupId) == null }
        await("deleted group still listed") { list.adapter!!.itemCount == 0 }
    }
}
