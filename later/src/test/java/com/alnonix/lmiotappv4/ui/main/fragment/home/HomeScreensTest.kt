/*
 * Exercises the screens reached from the home and personal tabs against a logged-in host. Most
 * tests call home(), which sets up a user and a host with two switches, launches MainActivity and
 * waits until the host is logged in and both devices are stored. open() then taps an entry, checks
 * which activity it started and shows it. rows() and laidOut() measure and lay out a RecyclerView
 * so its view holders exist to be read and tapped. Results are checked on screen, in the toast, in
 * the Room database reached through the main screen's view model, or at the host under standIn().
 */
package com.alnonix.lmiotappv4.ui.main.fragment.home

import adapters.ShortcutAdapter
import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.LinearLayout
import com.alnonix.lmiotappv4.AppTestSupport.idle
import com.alnonix.lmiotappv4.AppTestSupport.pause
import com.alnonix.lmiotappv4.ui.main.LockActivity
import com.alnonix.lmiotappv4.ui.splash.SplashActivity
import recycler.DeviceRssiAdapter
import com.alnonix.lmiotappv4.ui.permission.PermissionActivity
import com.andrognito.patternlockview.PatternLockView
import com.taltatro.app.oem.zyyzn.ui.main.fragment.personal.ZyyznAboutActivity
import org.robolectric.RuntimeEnvironment
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.list.getRecyclerView
import com.alnonix.lmiotappv4.AppTestSupport.await
import com.alnonix.lmiotappv4.AppTestSupport.closeAll
import com.alnonix.lmiotappv4.AppTestSupport.dialog
import com.alnonix.lmiotappv4.AppTestSupport.freshApp
import com.alnonix.lmiotappv4.AppTestSupport.hostOf
import com.alnonix.lmiotappv4.AppTestSupport.launch
import com.alnonix.lmiotappv4.AppTestSupport.nextStarted
import com.alnonix.lmiotappv4.AppTestSupport.runStartedServices
import com.alnonix.lmiotappv4.service.AlarmService
import com.alnonix.lmiotappv4.AppTestSupport.show
import com.alnonix.lmiotappv4.AppTestSupport.standIn
import com.alnonix.lmiotappv4.AppTestSupport.tap
import com.alnonix.lmiotappv4.AppTestSupport.toast
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.persistence.AppDatabase
import com.alnonix.lmiotappv4.ui.main.MainActivity
import com.alnonix.lmiotappv4.ui.main.MainViewModel
import com.alnonix.lmiotappv4.ui.main.fragment.personal.MessageHistoryActivity
import com.alnonix.lmiotappv4.ui.user.HostUsersActivity
import com.alnonix.lmiotappv4.ui.user.HostUsersCreateActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import touch.ItemTouchCallback
import java.io.File

/**
 * The home tab's screens (the host's home settings and users, the page's import and editor, pending
 * tasks, the RSSI check), the pattern lock, the permission screen and the about page.
 */
@RunWith(RobolectricTestRunner::class)
class HomeScreensTest {

    @After
    fun close() = closeAll()

    /**
     * Set by home() or by the tests that launch directly; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity
    private lateinit var hostId: String
    private lateinit var user: String

    /**
     * Resolved again on every read from the current main, so it works only once main is set.
     */
    private val database: AppDatabase get() = ViewModelProvider(main)[MainViewModel::class.java].deviceRepository.database

    /** The main screen, logged in to a host of the user's with a lamp and a fan (and [setUp] done first at the host). */
    private fun home(setUp: () -> Unit = {}) {
        // The returned user is used for the host and for the later checks.
        user = freshApp()
        hostId = hostOf(user)
        // The host is made the last host before launch, so the launch logs in to it.
        PreferencesDataStore.put(PreferencesDataStore.LAST_HOST_ID, hostId)
        standIn().addDevice(hostId, "lamp$hostId", "switch", "Lamp")
        standIn().addDevice(hostId, "fan$hostId", "switch", "Fan")
        // setUp runs after the two devices are added and before launch, so its data is at the host
        // when the app first loads.
        setUp()
        main = launch().get() as MainActivity
        val model = ViewModelProvider(main)[MainViewModel::class.java]
        await("not logged in to the host") { model.hostLoginStateFlow.value.state == LoginStatus.LOGGED_HOST }
        // Both devices must be in the database before a test starts tapping.
        await("the devices are not stored") { runBlocking { database.deviceDao().observeByHostId(hostId).first().size == 2 } }
    }

    /** Taps [view] of [from] and shows the screen it starts. */
    private fun <T : Activity> open(from: Activity, view: View, type: Class<T>): T {
        // The test fails if the tap started another activity; otherwise the started intent, with
        // its extras, is used to show the screen.
        tap(view)
        val intent = nextStarted(from)
        assertEquals(type.name, intent.component!!.className)
        return show(type, intent).get()
    }

    /**
     * Every list screen used here keeps its list under R.id.recycler_view.
     */
    private fun rows(activity: Activity): RecyclerView = activity.findViewById<RecyclerView>(R.id.recycler_view).laidOut()

    private fun RecyclerView.laidOut() = apply {
        // An exact 1000 by 4000 size leaves room for every row these tests read; without a layout
        // pass findViewHolderForAdapterPosition returns null.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 4000)
    }

    @Test
    fun homeSettingsShareTheHostTakeAGalleryBackgroundAndRenameTheHome() {
        home()
        val settings = open(main, main.findViewById(R.id.home_settings_tv), HomeSettingsActivity::class.java)
        // The settings show the host's id.
        assertEquals(hostId, settings.findViewById<TextView>(R.id.host_id_tv).text)

        // share: the host's code as a QR picture
        tap(settings.findViewById(R.id.host_share_label_tv))
        // The share dialog's custom view is the ImageView, and its QR bitmap arrives later, so the
        // drawable is polled.
        val qr = dialog().getCustomView() as ImageView
        await("no QR code") { qr.drawable is BitmapDrawable }
        tap(dialog().getActionButton(WhichButton.POSITIVE))

        // a picture from the gallery becomes the background
        val picture = File(settings.cacheDir, "picked.png")
        // A 40 by 40 red PNG is written to the cache as the picture the gallery returns.
        picture.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        tap(settings.findViewById(R.id.gallery_btn))
        // The gallery button starts ACTION_PICK for a result; receiveResult hands back the file's
        // Uri as the pick.
        val pick = shadowOf(settings).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        await("the background is not shown") { settings.findViewById<ImageView>(R.id.background_iv).drawable != null }

        // a name over 10 characters is refused; a good one is stored with the background
        settings.findViewById<EditText>(R.id.home_name_et).setText("A very long home name")
        settings.onOptionsItemSelected(RoboMenuItem(R.id.menu_complete))
        assertEquals(settings.getString(R.string.name_length_limit), toast())
        // The surrounding spaces must be trimmed: "Cottage" is stored, 7 characters and within the
        // limit.
        settings.findViewById<EditText>(R.id.home_name_et).setText("  Cottage ")
        settings.onOptionsItemSelected(RoboMenuItem(R.id.menu_complete))
        await("the home name is not stored") { runBlocking { database.hostDao().findById(hostId)?.homeName == "Cottage" } }
        await("the settings stay open") { settings.isFinishing }
        // The background must be saved as host_bg/<hostId>.jpg under the app's Downloads files
        // dir, and the file must not be empty.
        assertTrue(File(settings.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "host_bg/$hostId.jpg").length() > 0)
    }

    @Test
    fun theAdminSeesTheHostsUsersAndCreatesAHostUser() {
        home()
        val settings = open(main, main.findViewById(R.id.home_settings_tv), HomeSettingsActivity::class.java)
        val users = open(settings, settings.findViewById(R.id.user_list_label_tv), HostUsersActivity::class.java)
        // Only the signed-in user is listed, and its row's text starts with the user id.
        await("the user is not listed") { rows(users).adapter!!.itemCount == 1 }
        assertTrue((rows(users).findViewHolderForAdapterPosition(0)!!.itemView as TextView).text.startsWith(user))

        // The items are selected with R.string.add here and R.string.complete below as ids, unlike
        // the R.id.menu_complete used elsewhere.
        users.onOptionsItemSelected(RoboMenuItem(R.string.add))
        val create = show(HostUsersCreateActivity::class.java, nextStarted(users)).get()
        create.findViewById<EditText>(R.id.user_name_et).setText("Speaker")
        create.onOptionsItemSelected(RoboMenuItem(R.string.complete))
        await("the user is not created") { create.isFinishing }
        assertEquals(create.getString(R.string.operation_success), toast())
        // Host users created here have ids starting tm_, and exactly one is expected.
        val created = standIn().getHost(hostId).users.keys.filter { it.startsWith("tm_") }
        assertEquals(1, created.size)
    }

    @Test
    fun aHostUserWithAnEmptyNameIsNotCreated() {
        home()
        val create = show(HostUsersCreateActivity::class.java, Intent(main, HostUsersCreateActivity::class.java).putExtra("hostId", hostId)).get()
        // Completing with the name field left empty gives the host_users_create_hint toast and no
        // tm_ user.
        create.onOptionsItemSelected(RoboMenuItem(R.string.complete))
        assertEquals(create.getString(R.string.host_users_create_hint), toast())
        assertTrue(standIn().getHost(hostId).users.keys.none { it.startsWith("tm_") })
    }

    @Test
    fun devicesImportedToTheHomePageAreReorderedAndRemovedInItsEditor() {
        home()
        val import = open(main, main.findViewById(R.id.home_import_tv), ImportActivity::class.java)
        // the "default" row, the devices' title, the two devices
        await("the devices are not offered") { rows(import).adapter!!.itemCount == 4 }
        // a check box's tap checks it
        rows(import).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // Rows 2 and 3 are the two devices; rows 0 and 1 are the default row and the title.
        rows(import).findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        import.onOptionsItemSelected(RoboMenuItem(R.id.menu_complete))
        await("the import did not end") { import.isFinishing }
        val imported = runBlocking { database.homeItemDao().observeByHostId(hostId).first() }.map { it.name }
        assertEquals(2, imported.size)

        // the home page lists them, then its own entry, which opens the editor
        val page = main.findViewById<RecyclerView>(R.id.home_rv)
        // Three rows: the two imported devices, then the page's own edit entry at position 2.
        await("the home page doesn't show them") { page.adapter!!.itemCount == 3 }
        page.laidOut()
        val editor = open(main, page.findViewHolderForAdapterPosition(2)!!.itemView, EditShortcutActivity::class.java)
        await("the editor is empty") { rows(editor).adapter!!.itemCount == 2 }
        // ItemTouchCallback is driven directly instead of by a drag; onMove swaps rows 0 and 1, so
        // a list [A, B] becomes [B, A].
        val adapter = rows(editor).adapter as ShortcutAdapter
        val callback = ItemTouchCallback(adapter)
        callback.onMove(rows(editor), rows(editor).findViewHolderForAdapterPosition(0)!!, rows(editor).findViewHolderForAdapterPosition(1)!!)
        assertEquals(imported.reversed(), adapter.items.map { it.name })
        // After the swap, row 1 holds imported[0], so swiping it leaves only imported[1]; the
        // direction passed is 0.
        callback.onSwiped(rows(editor).findViewHolderForAdapterPosition(1)!!, 0)
        editor.onOptionsItemSelected(RoboMenuItem(R.id.menu_complete))
        await("not saved") { toast() == editor.getString(R.string.edit_shortcut_save_completed) }
        // After the save, the stored home items hold only imported[1].
        assertEquals(listOf(imported[1]), runBlocking { database.homeItemDao().observeByHostId(hostId).first() }.map { it.name })
    }

    @Test
    fun aPendingDeviceIsPutInARoomAndTheWaitingMessagesOpen() {
        // The areas are added in setUp so they are at the host before launch; Kitchen's parent is
        // the ground floor.
        home {
            val host = standIn().getHost(hostId)
            host.areas["f$hostId"] = JsonObject().apply { addProperty("area_id", "f$hostId"); addProperty("area_name", "Ground floor"); addProperty("area_level", "0") }
            host.areas["k$hostId"] = JsonObject().apply {
                addProperty("area_id", "k$hostId"); addProperty("area_name", "Kitchen"); addProperty("area_level", "1"); addProperty("parent_id", "f$hostId")
            }
        }
        // An alarm message for the lamp, read back at the end of the test.
        standIn().addMessage(user, "alarm", "lamp$hostId", "Lamp", "smoke")
        await("the rooms are not stored") { runBlocking { database.areaDao().observeByHost(hostId).first().size == 2 } }
        val pending = open(main, main.findViewById(R.id.home_message_tv), PendingTaskActivity::class.java)
        // the messages' entry, the devices' title and the two devices
        await("the pending tasks are not listed") { rows(pending).adapter!!.itemCount == 4 }
        // Row 2 is a device, but which one is not fixed, so its name is read from the row.
        val device = rows(pending).findViewHolderForAdapterPosition(2)!!.itemView as TextView
        val name = device.text
        tap(device)
        // The first row of the room dialog is chosen; since the device must then be in k$hostId,
        // that row is the Kitchen.
        val rooms = dialog()
        rooms.getRecyclerView().laidOut()
        tap(rooms.getRecyclerView().findViewHolderForAdapterPosition(0)!!.itemView)
        tap(rooms.getActionButton(WhichButton.POSITIVE))
        await("the device is not put in the room") { toast() == pending.getString(R.string.pending_task_setting_successed) }
        val moved = runBlocking { database.deviceDao().observeByHostId(hostId).first() }.single { it.deviceName == name }
        assertEquals("k$hostId", moved.secondaryAreaId)
        // The placed device leaves the list, so three rows remain.
        await("the device still waits") { rows(pending).adapter!!.itemCount == 3 }

        // Row 0 is the messages entry.
        val messages = open(pending, rows(pending).findViewHolderForAdapterPosition(0)!!.itemView, MessageHistoryActivity::class.java)
        await("the message is not listed") { rows(messages).adapter!!.itemCount == 1 }
        assertTrue((rows(messages).findViewHolderForAdapterPosition(0)!!.itemView as TextView).text.contains("Lamp: smoke"))
    }

    @Test
    fun theSignalCheckListsTheDevicesAndShowsAReportedRssi() {
        home()
        runStartedServices(AlarmService::class.java) // the main screen's alarm service hears the host
        val check = open(main, main.findViewById(R.id.home_rssi_tv), DeviceRSSICheckActivity::class.java)
        await("the devices are not listed") { rows(check).adapter!!.itemCount == 2 }
        // The RSSI is pushed only after the list is shown, so the adapter's existing entry must be
        // updated.
        standIn().pushDeviceState(hostId, "lamp$hostId", "rssi", "-67")
        // devices is read once, and the await keeps polling that same list for the lamp's rssi.
        val devices = (rows(check).adapter as DeviceRssiAdapter).devices
        await("the lamp's RSSI is not shown") { devices.single { it.deviceName == "Lamp" }.rssi == "-67" }
    }

    /** The personal tab's row titled [title]. */
    private fun personalRow(title: Int): View {
        // Switches to the personal tab, then picks the one row of personal_container whose
        // title_tv matches; single() fails if no row or several rows match.
        tap(main.findViewById(R.id.navigation_personal))
        val rows = main.findViewById<LinearLayout>(R.id.personal_container)
        return (0 until rows.childCount).map { rows.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.title_tv)?.text == main.getString(title) }
    }

    /** Draws the dots (0 to 8, row by row) on [view] with a finger. */
    private fun draw(view: PatternLockView, vararg dots: Int) {
        // A 300 by 300 view gives 100 px cells, and dot d is touched at its cell centre, x = d % 3
        // * 100 + 50 and y = d / 3 * 100 + 50; dot 5 is at (250, 150).
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 300, 300)
        // A single timestamp serves every event of the stroke.
        val t = SystemClock.uptimeMillis()
        dots.forEachIndexed { i, dot ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, dot % 3 * 100 + 50f, dot / 3 * 100 + 50f, 0))
        }
        // ACTION_UP at (0, 0) ends the stroke, and idle() then runs the view's reaction.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0f, 0f, 0))
        idle()
    }

    @Test
    fun aPatternLockSetInThePersonalTabIsAskedAtTheNextStart() {
        freshApp()
        main = launch().get() as MainActivity
        tap(personalRow(R.string.main_personal_item_lock))
        val pattern = dialog().getCustomView() as PatternLockView
        // Two dots are fewer than the four needed.
        draw(pattern, 0, 1)
        assertEquals(main.getString(R.string.main_personal_pattern_less_4), toast())
        // A four-dot pattern is asked for again; repeating it stores the dot indices joined,
        // "0125".
        draw(pattern, 0, 1, 2, 5)
        assertEquals(main.getString(R.string.main_personal_pattern_confirm), toast())
        draw(pattern, 0, 1, 2, 5)
        assertEquals(main.getString(R.string.main_personal_pattern_setting_success), toast())
        assertEquals("0125", PreferencesDataStore[PreferencesDataStore.patternKey])
        // The run is closed, so the next launch must open LockActivity because a pattern is
        // stored.
        closeAll()

        val lock = launch().get()
        assertTrue(lock is LockActivity)
        val view = lock.findViewById<PatternLockView>(R.id.pattern_lock_view)
        // A wrong pattern shows personal_pattern_incorrect in the label.
        draw(view, 0, 3, 6, 7)
        assertEquals(lock.getString(R.string.personal_pattern_incorrect), lock.findViewById<TextView>(R.id.lock_label_tv).text)
        // The screen is given 1.1 s after each pattern before the next step.
        pause(1100)
        draw(view, 0, 1, 2, 5)
        pause(1100)
        assertEquals(MainActivity::class.java.name, nextStarted(lock).component!!.className)
        assertTrue(lock.isFinishing)
    }

    @Test
    fun notificationsTurnedOffAreAskedForOnThePermissionScreen() {
        freshApp()
        val app = RuntimeEnvironment.getApplication()
        // Notifications are turned off through the NotificationManager shadow before the start.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // the start: the splash, the main screen, then the permission screen the main screen opens
        val splash = show(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!).get()
        main = show(MainActivity::class.java, nextStarted(splash)).get()
        val screen = show(PermissionActivity::class.java, nextStarted(main)).get()
        val request = shadowOf(screen).lastRequestedPermission
        // Only POST_NOTIFICATIONS is requested.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // Answering with granted finishes the permission screen.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theAboutRowOpensTheBrandsAboutPageInItsLanguage() {
        freshApp()
        main = launch().get() as MainActivity
        // The language is stored after launch but before the about page opens, and the page's URL
        // must end in AboutUs_en.html.
        PreferencesDataStore.put(PreferencesDataStore.LANGUAGE, "en")
        val about = open(main, personalRow(R.string.main_personal_item_about), ZyyznAboutActivity::class.java)
        assertEquals("https://apphelp.example:9011/AboutUs_en.html", shadowOf(about.webView!!).lastLoadedUrl)
    }
}
