package com.alnonix.lmiotappv4.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.internal.mlkit_common.d0_2
import com.alnonix.lmiotappv4.BaseApplication
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ActivitySplashUserAgreementBinding
import com.alnonix.lmiotappv4.ui.main.MainActivity
import com.alnonix.lmiotappv4.utils.ThemeManager
import preferences.PreferencesDataStore
import util.t2s
import views.clickAnimation

class UserAgreementActivity : AppCompatActivity() {
    private val binding by d0_2.e(ActivitySplashUserAgreementBinding::inflate, this, true)
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so the views created afterwards use it.
        ThemeManager.currentTheme.res.run(this::setTheme)
        super.onCreate(savedInstanceState)
        binding.apply {
            // The app name fills the placeholder in both the title and the subtitle string.
            getString(R.string.app_name).let {
                titleTv.text = getString(R.string.splash_user_agreement_title, it)
                subtitleTv.text = getString(R.string.splash_user_agreement_subtitle, it)
            }
        }.run {
            userTv.clickAnimation(800L) {
                UserAgreementDetailActivity.Launcher.start(
                    this@UserAgreementActivity,
                    UserAgreementDetailActivity.DEFAULT_FLAG1
                )
            }
            privacyTv.clickAnimation(800L) {
                UserAgreementDetailActivity.Launcher.start(
                    this@UserAgreementActivity,
                    UserAgreementDetailActivity.DEFAULT_FLAG2
                )
            }
            agreeBtn.clickAnimation(800L) {
                // Both boxes must be checked. Otherwise the user sees a hint and stays on this
                // screen.
                when (binding.userCb.isChecked && binding.privacyCb.isChecked) {
                    true -> {
                        // Once this is saved, SplashActivity goes straight to MainActivity on
                        // later launches.
                        PreferencesDataStore.save(PreferencesDataStore.agreementAccepted, true)
                        // Crash reporting, push and speech are started here, right after consent
                        // is saved.
                        BaseApplication.instance().run {
                            startCrashes()
                            initPush()
                            initSpeech()
                        }
                        Intent(this@UserAgreementActivity, MainActivity::class.java)
                            .let(this@UserAgreementActivity::startActivity)
                        finish()
                    }
                    else -> this@UserAgreementActivity.t2s(R.string.splash_user_agreement_agree_above)
                }
            }
            disagreeBtn.clickAnimation(800L) {
                // Declining closes the screen without saving anything, so SplashActivity still
                // reads the agreement as not accepted.
                finish()
            }
        }
    }
}
