package com.alnonix.lmiotappv4.ui.splash

import android.content.Intent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.ui.html.WebActivity
import com.alnonix.lmiotappv4.widget.AlnonixToolbar
import oem.OemManager

class UserAgreementDetailActivity : WebActivity() {
    override fun initData() {
        val toolbar = AlnonixToolbar(this)
        // The toolbar is inserted as the first child, with MATCH_PARENT width and
        // WRAP_CONTENT height.
        viewBinding.root.addView(toolbar, 0, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT))
        setSystemBarSizeMarginAndPadding(toolbar, statusPaddingTop = true)
        setSupportActionBar(toolbar.toolbar)
        setupActionBar()
        // Any flag other than FLAG_PRIVACY_POLICY, including a missing extra, shows the user agreement.
        val flag = intent.getIntExtra("flag", FLAG_USER_AGREEMENT)
        super.initData()
        val uuid = OemManager.mOEM.config().identification
        val toUrl: String = when (flag) {
            FLAG_PRIVACY_POLICY -> {
                title = getString(R.string.splash_user_agreement_privacy)
                "http://test.public.example/agreement/privacyPolicy.html"
            }
            else -> {
                title = getString(R.string.splash_user_agreement_user)
                "http://test.public.example/agreement/userAgreement.html"
            }
        }
        // The OEM identification is sent as the "identification" query parameter.
        loadUrl(toUrl + "?identification=$uuid")
    }

    companion object Launcher {
        const val FLAG_USER_AGREEMENT = 1
        const val FLAG_PRIVACY_POLICY = 2

        /**
         * flag selects the page: FLAG_PRIVACY_POLICY opens the privacy policy, and any other value opens
         * the user agreement.
         */
        fun start(activity: FragmentActivity, flag: Int) {
            activity.startActivity(
                Intent(activity, UserAgreementDetailActivity::class.java)
                    .putExtra("flag", flag)
            )
        }
    }
}
