/*
 * Walks through the app's start. A launch without an accepted agreement shows
 * UserAgreementActivity, whose user link opens the detail in a WebActivity. Accepting needs both
 * check boxes; it stores agreementAccepted and opens MainActivity, and the next launch goes
 * straight there. The last test taps each bottom tab in turn and checks which fragment shown()
 * finds visible.
 */
package com.alnonix.lmiotappv4.ui.main

import android.util.TypedValue
import android.widget.Button
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import com.alnonix.lmiotappv4.AppTestSupport
import com.alnonix.lmiotappv4.AppTestSupport.closeAll
import com.alnonix.lmiotappv4.AppTestSupport.pause
import com.alnonix.lmiotappv4.AppTestSupport.freshApp
import com.alnonix.lmiotappv4.AppTestSupport.launch
import com.alnonix.lmiotappv4.AppTestSupport.nextStarted
import com.alnonix.lmiotappv4.AppTestSupport.show
import com.alnonix.lmiotappv4.AppTestSupport.tap
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.ui.html.WebActivity
import com.alnonix.lmiotappv4.ui.splash.UserAgreementActivity
import com.alnonix.lmiotappv4.ui.splash.UserAgreementDetailActivity
import datastore.PreferencesDataStore
import n9.AreaFragment
import n9.AutoFragment
import n9.HomeFragment
import n9.PersonalFragment
import n9.VoiceFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: ZyyznApplication and the launcher, the user agreement, the main screen and its tabs. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun close() = closeAll()

    @Test
    fun firstLaunchShowsTheAgreementWhoseDetailOpensInTheWebScreen() {
        freshApp(agreed = false)
        val agreement = launch().get()
        assertTrue(agreement is UserAgreementActivity)
        tap(agreement.findViewById(R.id.user_tv))
        val detail = nextStarted(agreement)
        assertEquals(UserAgreementDetailActivity::class.java.name, detail.component!!.className)
        val page = show(UserAgreementDetailActivity::class.java, detail).get()
        // The detail screen is a WebActivity and titles itself with the user agreement string.
        assertTrue(page is WebActivity)
        assertEquals(page.getString(R.string.splash_user_agreement_user), page.title)
    }

    @Test
    fun acceptingOpensTheMainScreenAndTheNextLaunchSkipsTheAgreement() {
        freshApp(agreed = false)
        val agreement = launch().get()
        // both documents must be agreed to
        tap(agreement.findViewById(R.id.agree_btn))
        assertFalse(agreement.isFinishing)
        // The screen is given 800 ms after the refused tap before the boxes are checked and agree
        // is tapped again.
        pause(800)
        agreement.findViewById<CheckBox>(R.id.user_cb).isChecked = true
        agreement.findViewById<CheckBox>(R.id.privacy_cb).isChecked = true
        tap(agreement.findViewById(R.id.agree_btn))
        assertEquals(MainActivity::class.java.name, nextStarted(agreement).component!!.className)
        assertTrue(agreement.isFinishing)
        assertEquals(true, PreferencesDataStore[PreferencesDataStore.agreementAccepted])
        // The first run is closed, so only the stored flag can send the second launch to
        // MainActivity.
        closeAll()
        assertTrue(launch().get() is MainActivity)
    }

    @Test
    fun eachTabOpens() {
        freshApp()
        val main = launch().get() as MainActivity
        assertTrue(shown(main) is HomeFragment)
        assertEquals("Smart Home", main.title)
        // the home tab's text buttons show on the page behind them
        val behind = TypedValue().also { main.theme.resolveAttribute(android.R.attr.colorBackground, it, true) }.data
        assertNotEquals(behind, main.findViewById<Button>(R.id.home_devices_btn).currentTextColor)
        // The loop ends on Home, so going back to the first tab is checked too.
        for ((tab, page) in listOf(
            R.id.navigation_area to AreaFragment::class.java, R.id.navigation_voice to VoiceFragment::class.java,
            R.id.navigation_automation to AutoFragment::class.java, R.id.navigation_personal to PersonalFragment::class.java,
            R.id.navigation_home to HomeFragment::class.java
        )) {
            tap(main.findViewById(tab))
            assertTrue(page.isInstance(shown(main)))
        }
    }

    /**
     * Several fragments can be attached at once; this returns the first one that is added, not
     * hidden and has a view, or null if none is.
     */
    private fun shown(main: MainActivity): Fragment? =
        main.supportFragmentManager.fragments.firstOrNull { it.isAdded && !it.isHidden && it.view != null }
}
