/*
 * Routes the app's first screen and closes itself. If the OEM config asks for a user agreement
 * that has not been accepted, the agreement screen opens. Otherwise the app goes to the pattern
 * lock when one is stored, or straight to the main screen.
 */
package com.alnonix.lmiotappv4.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alnonix.lmiotappv4.ui.main.LockActivity
import com.alnonix.lmiotappv4.ui.main.MainActivity
import oem.OemManager
import datastore.PreferencesDataStore

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when (OemManager.mOEM.config().showUserAgreement) {
            true -> {
                // A value that was never stored counts as not accepted.
                when (PreferencesDataStore.get(PreferencesDataStore.agreementAccepted) ?: false) {
                    true -> {
                        Intent(this, nextScreen())
                            .let {
                                startActivity(it)
                                // Finishing here keeps the splash screen out of the back stack.
                                finish()
                            }
                    }
                    else -> {
                        Intent(this, UserAgreementActivity::class.java)
                            .let {
                                startActivity(it)
                                finish()
                            }
                    }
                }
            }
            else -> {
                Intent(this, nextScreen())
                    .let {
                        startActivity(it)
                        finish()
                    }
            }
        }
    }

    /** With a pattern lock set, the lock is asked first; it opens the main screen. */
    private fun nextScreen(): Class<*> =
        if (PreferencesDataStore[PreferencesDataStore.patternKey].isNullOrEmpty()) MainActivity::class.java else LockActivity::class.java
}
