/*
 * Checks what the main screen loads after launch: the cloud login and user registration, the host
 * list, and the last host's devices, areas and scenes in the database. It also checks which host
 * gets the host login, the empty-host message, and a LAN host reached through its local broker.
 * Each test arranges host data through standIn() and PreferencesDataStore before launch(). Because
 * loading happens off the test thread, the tests then poll MainViewModel flows or Room DAOs with
 * await. requests() picks recorded messages by command and topic, so tests can check which logins
 * and registrations were sent and in what order.
 */
package com.alnonix.lmiotappv4.ui.main

import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.alnonix.alnonix_mqtt_sdk.MqttManager
import com.alnonix.alnonix_mqtt_sdk.service.UDPGetService
import com.alnonix.alnonix_mqtt_sdk.service.UDPSendService
import com.alnonix.lmiotappv4.AppTestSupport
import com.alnonix.lmiotappv4.AppTestSupport.await
import com.alnonix.lmiotappv4.AppTestSupport.closeAll
import com.alnonix.lmiotappv4.AppTestSupport.freshApp
import com.alnonix.lmiotappv4.AppTestSupport.hostOf
import com.alnonix.lmiotappv4.AppTestSupport.launch
import com.alnonix.lmiotappv4.AppTestSupport.runStartedServices
import com.alnonix.lmiotappv4.AppTestSupport.standIn
import com.alnonix.lmiotappv4.AppTestSupport.wifiConnected
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.model.Area
import com.google.gson.JsonObject
import core.LoginStatus
import datastore.PreferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stand_in.host.HostStandIn

/** The main screen's data: the cloud login, the host list and the host's data, the host on the LAN. */
@RunWith(RobolectricTestRunner::class)
class MainDataTest {

    @After
    fun close() = closeAll()

    /**
     * ViewModelProvider returns the activity's existing MainViewModel, so the test reads the same
     * flows and database the screen uses.
     */
    private fun MainActivity.model() = ViewModelProvider(this)[MainViewModel::class.java]

    /**
     * filter keeps received() order, so indexOf on received() can compare when two requests were
     * sent.
     */
    private fun requests(standIn: HostStandIn, cmd: String, topic: String) =
        standIn.received().filter { it.cmd == cmd && it.topic == topic }

    @Test
    fun connectsToTheCloudAndRegistersAUserItDoesNotKnow() {
        val user = freshApp()
        val model = (launch().get() as MainActivity).model()
        // The cloud login is asynchronous, so the flow is polled until it reaches LOGGED_CLOUD.
        await("not logged in to the cloud") { model.cloudLoginStateFlow.value == LoginStatus.LOGGED_CLOUD }
        // The login (3002) and register (3001) requests on the cloud topic are narrowed to this
        // user's id.
        val login = requests(standIn(), "3002", HostStandIn.CLOUD).filter { it.data.get("id")?.asString == user }
        val register = requests(standIn(), "3001", HostStandIn.CLOUD).filter { it.data.get("id")?.asString == user }
        // The user is registered exactly once.
        assertEquals(1, register.size)
        // The first login must sit earlier in received() than the registration.
        assertTrue("logged in before registering", login.isNotEmpty() && standIn().received().indexOf(login[0]) < standIn().received().indexOf(register[0]))
    }

    @Test
    fun fetchesTheHostsAndFillsTheDatabaseWithTheLastHostsDevicesAreasAndScenes() {
        val user = freshApp()
        // Two hosts for the user; Home becomes the last host, while Office must be stored but not
        // logged in to.
        val other = hostOf(user, "Office")
        val hostId = hostOf(user, "Home")
        PreferencesDataStore.put(PreferencesDataStore.LAST_HOST_ID, hostId)
        // Device ids embed the host id, keeping them distinct per host.
        standIn().addDevice(hostId, "lamp$hostId", "switch", "Lamp")
        standIn().addDevice(hostId, "curtain$hostId", "curtain", "Curtain")
        val host = standIn().getHost(hostId)
        // Level 0 with no parent_id is the top area; the level 1 Kitchen below names it as
        // parent_id.
        host.areas["f$hostId"] = JsonObject().apply {
            addProperty("area_id", "f$hostId"); addProperty("area_name", "Ground floor"); addProperty("area_level", "0")
        }
        host.areas["k$hostId"] = JsonObject().apply {
            addProperty("area_id", "k$hostId"); addProperty("area_name", "Kitchen"); addProperty("area_level", "1")
            addProperty("parent_id", "f$hostId")
        }
        host.scenes["s$hostId"] = JsonObject().apply { addProperty("scene_id", "s$hostId"); addProperty("scene_name", "Evening") }

        val main = launch().get() as MainActivity
        val database = main.model().deviceRepository.database
        // The wait covers the two devices and at least one scene; hosts and areas are read
        // afterwards without their own wait.
        await("the host's data is not stored") {
            runBlocking { database.deviceDao().observeByHostId(hostId).first().size == 2 && database.sceneDao().searchByName(hostId, "").first().isNotEmpty() }
        }
        runBlocking {
            assertEquals(setOf(hostId, other), database.hostDao().getHosts().map { it.id }.toSet())
            assertEquals(setOf("Lamp", "Curtain"), database.deviceDao().observeByHostId(hostId).first().map { it.deviceName }.toSet())
            val areas = database.areaDao().observeByHost(hostId).first().associateBy { it.id }
            // The top area, sent with no parent_id, is stored with Area.PRIMARY_AREA_PARENT_ID as
            // its parent.
            assertEquals(Area.PRIMARY_AREA_PARENT_ID, areas.getValue("f$hostId").parentId)
            assertEquals("f$hostId", areas.getValue("k$hostId").parentId)
            assertEquals(listOf("Evening"), database.sceneDao().searchByName(hostId, "").first().map { it.name })
        }
        // the last host was logged in to (the other was not), and the home page shows it
        assertTrue(requests(standIn(), "1002", hostId).isNotEmpty())
        assertTrue(requests(standIn(), "1002", other).isEmpty())
        await("the home page doesn't show the host") { main.findViewById<TextView>(R.id.home_host_name_tv).text == "Home" }
    }

    @Test
    fun withoutTheLastHostInTheListTheFirstHostIsLoggedIn() {
        val user = freshApp()
        hostOf(user, "First")
        hostOf(user, "Second")
        // The stored last host id is not in the cloud's list, so the app must choose another host.
        PreferencesDataStore.put(PreferencesDataStore.LAST_HOST_ID, "a host the user left")
        val model = (launch().get() as MainActivity).model()
        await("not logged in to a host") { model.hostLoginStateFlow.value.state == LoginStatus.LOGGED_HOST }
        // the first of the cloud's list, as stored
        val first = runBlocking { model.deviceRepository.database.hostDao().getHosts() }.first().id
        assertEquals(first, model.hostLoginStateFlow.value.hostId)
        assertEquals(first, PreferencesDataStore[PreferencesDataStore.LAST_HOST_ID])
    }

    @Test
    fun aUserWithoutHostsIsToldSo() {
        freshApp()
        val main = launch().get() as MainActivity
        // With no hosts the state becomes EMPTY_HOST, and the home page shows main_home_no_host
        // where the host name would be.
        await("no empty host list") { main.model().hostLoginStateFlow.value.state == LoginStatus.EMPTY_HOST }
        assertEquals(main.getString(R.string.main_home_no_host), main.findViewById<TextView>(R.id.home_host_name_tv).text)
    }

    @Test
    fun aHostFoundOnTheLanIsConnectedThroughItsLocalBroker() {
        val user = freshApp()
        val hostId = hostOf(user)
        PreferencesDataStore.put(PreferencesDataStore.LAST_HOST_ID, hostId)
        // LanHost supplies a discovery side whose searches are read, and a broker with its own
        // standIn on lan.port; it is stopped in finally even if an assertion fails.
        val lan = AppTestSupport.LanHost(hostId, user)
        try {
            val model = (launch().get() as MainActivity).model()
            await("not logged in to the host") { model.hostLoginStateFlow.value.state == LoginStatus.LOGGED_HOST }
            // The host is reached through the cloud first; Wi-Fi is reported connected only
            // afterwards, and that starts exactly one UDPGetService.
            wifiConnected()
            assertEquals(1, runStartedServices(UDPGetService::class.java))
            // the app searches every few seconds; each search is one UDPSendService start
            await("no search sent") { runStartedServices(UDPSendService::class.java) > 0 && lan.discovery.searches().isNotEmpty() }
            // The host login must now arrive at the LAN host's standIn instead of the cloud's.
            await("no login through the host's local broker") { requests(lan.standIn, "1002", hostId).isNotEmpty() }
            assertEquals("127.0.0.1:" + lan.port, MqttManager.getInstance().getMqttServerIp("HOST"))
        } finally {
            // closeAll() is called here, ahead of lan.stop(), as well as in @After.
            closeAll()
            lan.stop()
        }
    }
}
