/*
 * Feeds text to QrScanActivity through scan, as if the camera had read it, and checks what each
 * kind of code leads to. A host code registers the user at that host, a camera code names the
 * camera and adds it on yes, and other text is refused with a dialog. Each test opens the screen
 * for the host from signedInHost, passed as the hostId extra, and reads the dialog's text through
 * message().
 */
package com.alnonix.lmiotappv4.ui.qr

import android.content.Intent
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.alnonix.lmiotappv4.AppTestSupport.await
import com.alnonix.lmiotappv4.AppTestSupport.closeAll
import com.alnonix.lmiotappv4.AppTestSupport.newId
import com.alnonix.lmiotappv4.AppTestSupport.show
import com.alnonix.lmiotappv4.AppTestSupport.showingDialog
import com.alnonix.lmiotappv4.AppTestSupport.standIn
import com.alnonix.lmiotappv4.AppTestSupport.tap
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.ui.WebTestSupport.scan
import com.alnonix.lmiotappv4.ui.WebTestSupport.signedInHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The QR scan screen: a host's code (the text handed in at the camera boundary) registers the user there. */
@RunWith(RobolectricTestRunner::class)
class QrScanTest {

    @After
    fun tearDown() = closeAll()

    @Test
    fun aHostCodeRegistersTheUserAtTheHost() {
        val hostId = signedInHost().first
        val owner = show(QrScanActivity::class.java, Intent(RuntimeEnvironment.getApplication(), QrScanActivity::class.java).putExtra("hostId", hostId)).get()
        // A new host id, made known to standIn() before the scan, so the registration has a host
        // to reach.
        val newHost = newId("h")
        standIn().addHost(newHost)

        scan(owner, "#Host#$newHost")
        await("the host did not take the user") { standIn().getHost(newHost).users.isNotEmpty() }
        // The host ends up with exactly one user, entered as admin.
        assertEquals("admin", standIn().getHost(newHost).users.values.single())
        await("not told") { message() == owner.getString(R.string.host_add_host_success) }
    }

    @Test
    fun aCameraCodeNamesTheCameraAndYesAddsIt() {
        val hostId = signedInHost().first
        val screen = show(QrScanActivity::class.java, Intent(RuntimeEnvironment.getApplication(), QrScanActivity::class.java).putExtra("hostId", hostId)).get()
        val camera = newId("VSTC")
        scan(screen, camera)
        // The dialog names the camera twice, once per placeholder of qr_camera_online.
        await("the camera not named") { message() == screen.getString(R.string.qr_camera_online, camera, camera) }
        tap(showingDialog()!!.getActionButton(WhichButton.POSITIVE))
        await("the camera not added") { standIn().wifiDevices().containsKey(camera) && screen.isFinishing }
    }

    /**
     * Text of the showing dialog's message view, or null when no dialog shows or it has no message
     * view.
     */
    private fun message(): String? = showingDialog()?.view?.findViewById<android.widget.TextView>(R.id.md_text_message)?.text?.toString()

    @Test
    fun codesTheAppCannotUseAreRefused() {
        val hostId = signedInHost().first
        val screen = show(QrScanActivity::class.java, Intent(RuntimeEnvironment.getApplication(), QrScanActivity::class.java).putExtra("hostId", hostId)).get()
        scan(screen, "hello")
        // Checked without await: the refusal dialog is already up when scan returns.
        assertEquals(screen.getString(R.string.qr_parse_cant_handle, "hello"), message())
        // Dismissed so the next message() reads the next code's dialog, not this one.
        showingDialog()!!.dismiss()
        // a device code without its types
        scan(screen, "#Zha#00158D0001A2B3C4")
        assertEquals(screen.getString(R.string.qr_parse_error), message())
        // The host still holds a single device: the faulty code added none.
        assertEquals(1, standIn().getHost(hostId).devices.size)
        showingDialog()!!.dismiss()
        // braced like a JSON code, but not JSON
        scan(screen, "{ID:}")
        assertEquals(screen.getString(R.string.qr_parse_cant_handle, "{ID:}"), message())
    }
}
