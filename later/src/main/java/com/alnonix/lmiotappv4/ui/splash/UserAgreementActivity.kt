/*
 * Shows the user agreement consent screen. The title and subtitle are filled with the app name.
 * Two links open the agreement and privacy pages in UserAgreementDetailActivity. Agreeing needs
 * both checkboxes ticked; it stores the acceptance, starts crash reporting, push and speech, and
 * opens the main screen. Disagreeing only closes the screen.
 */
package com.alnonix.lmiotappv4.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alnonix.lmiotappv4.BaseApplication
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ActivitySplashUserAgreementBinding
import com.alnonix.lmiotappv4.ui.main.MainActivity
import com.alnonix.lmiotappv4.utils.ThemeManager
import com.alnonix.lmiotappv4.extensions.viewBinding
import click.onClick
import datastore.PreferencesDataStore
import toast.showToast

class UserAgreementActivity : AppCompatActivity() {
    private val binding by viewBinding(ActivitySplashUserAgreementBinding::inflate)
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies before any view is inflated.
        ThemeManager.currentTheme.res.run(this::setTheme)
        super.onCreate(savedInstanceState)
        binding.apply {
            // The app name is filled into both format strings, so the texts follow whichever app
            // name the build uses.
            getString(R.string.app_name).let {
                titleTv.text = getString(R.string.splash_user_agreement_title, it)
                subtitleTv.text = getString(R.string.splash_user_agreement_subtitle, it)
            }
        }.run {
            userTv.onClick(800L) {
                UserAgreementDetailActivity.Launcher.start(
                    this@UserAgreementActivity,
                    UserAgreementDetailActivity.FLAG_USER_AGREEMENT
                )
            }
            privacyTv.onClick(800L) {
                UserAgreementDetailActivity.Launcher.start(
                    this@UserAgreementActivity,
                    UserAgreementDetailActivity.FLAG_PRIVACY_POLICY
                )
            }
            agreeBtn.onClick(800L) {
                // Both boxes must be ticked; if either is unticked the user gets a hint and
                // nothing is stored.
                when (binding.userCb.isChecked && binding.privacyCb.isChecked) {
                    true -> {
                        // Once this is stored, SplashActivity skips this screen on later launches.
                        PreferencesDataStore.put(PreferencesDataStore.agreementAccepted, true)
                        BaseApplication.instance.run {
                            startCrashes()
                            initPush()
                            initSpeech()
                        }
                        // Goes to MainActivity directly, without the pattern lock check in
                        // SplashActivity.nextScreen.
                        Intent(this@UserAgreementActivity, MainActivity::class.java)
                            .let(this@UserAgreementActivity::startActivity)
                        finish()
                    }
                    else -> this@UserAgreementActivity.showToast(R.string.splash_user_agreement_agree_above)
                }
            }
            disagreeBtn.onClick(800L) {
                // Nothing is stored, so SplashActivity routes here again on the next launch.
                finish()
            }
        }
    }
}
