/*
 * Finds the user id tied to a phone number and, once the user confirms, stores it as the app's
 * user id. requestVerificationCode checks the number, asks the view model for a code and starts a
 * 120-second countdown. The code that comes back through verificationCodeResult is kept here and
 * compared with what the user types. A match that has not expired calls verifyCode, and
 * userIdResult then either shows the id or reports that none was found. Each result switches the
 * screen so that only one of the phone, code and user-info groups is visible.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.personal

import android.content.Intent
import android.os.CountDownTimer
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import click.onClick
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivitySettingsFindUserIdBinding
import com.alnonix.lmiotappv4.extensions.gone
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.extensions.visible
import com.alnonix.lmiotappv4.ui.main.MainActivity
import com.alnonix.lmiotappv4.ui.main.fragment.personal.vm.BindPhoneViewModel
import dagger.hilt.android.AndroidEntryPoint
import datastore.PreferencesDataStore
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast
import java.util.regex.Pattern

@AndroidEntryPoint(BaseActivity::class)
class FindUserIdActivity : Hilt_FindUserIdActivity() {

    private val binding by viewBinding(ActivitySettingsFindUserIdBinding::inflate)
    private val viewModel: BindPhoneViewModel by viewModels()

    /**
     * Created once for the activity and cancelled in onDestroy, so its callbacks stop touching the
     * binding after the view is gone.
     */
    private val countDownTimer = CodeCountdownTimer()

    /**
     * Set by requestVerificationCode. The code button only reads it after a code has arrived, and
     * a code can only arrive after a request, so the code button never reaches this field unset.
     */
    lateinit var mPhoneNumber: String
    /**
     * Stays null until the server returns a code, so any non-empty input fails the match check
     * before that.
     */
    var verificationCode: String? = null
    /**
     * Cleared on every countdown tick and set when the countdown finishes or a code request fails.
     */
    var codeExpired = false
    /**
     * Only assigned when a non-empty id comes back; while it is null, the user-info button does
     * nothing.
     */
    private var foundUserId: String? = null

    override fun initData() {
        binding.apply {
            setContentView(root)
            setSupportActionBar(toolbar.toolbar)
            setupActionBar()
            setSystemBarSizeMarginAndPadding(toolbar, statusPaddingTop = true)
            setSystemBarSizeMarginAndPadding(root, navMarginBottom = true)
        }

        binding.apply {

            // The first request and the resend both go through the same number check and reset.
            phoneBtn.onClick(800L) {
                requestVerificationCode(this@FindUserIdActivity)
            }
            codeResendBtn.onClick(800L) {
                requestVerificationCode(this@FindUserIdActivity)
            }

            codeBtn.onClick(800L) {
                // The checks run in a fixed order: empty, then mismatch, then expiry. A correct
                // code typed after the 120 seconds have run out passes the first two checks and
                // then shows the timeout toast.
                val code = binding.codeInputEt.text?.toString() ?: ""
                if (code.isEmpty()) {
                    showToast(R.string.bind_phone_code_input)
                } else if (code != verificationCode) {
                    showToast(R.string.bind_phone_code_input_format)
                } else if (codeExpired) {
                    showToast(R.string.bind_phone_get_code_timeout)
                } else {
                    showLoadingDialog("")
                    val phone = mPhoneNumber
                    // The number is copied before launching, so the request uses the value held at
                    // tap time. The loading dialog is closed by the userIdResult collector.
                    viewModel.viewModelScope.launch { viewModel.verifyCode(phone) }
                }
            }

            userInfoBtn.onClick(800L) {
                if (foundUserId != null) {
                    val dialog = MaterialDialog(this@FindUserIdActivity, ModalDialog)
                    dialog.title(R.string.notice)
                    dialog.message(R.string.main_personal_settings_item_find_user_id_confirm)
                    // The phone takes the id found, and the app starts again at the main screen.
                    dialog.positiveButton(R.string.ok) {
                        // foundUserId was checked for null when the dialog was built, and no shown
                        // code sets it back to null.
                        PreferencesDataStore.put(PreferencesDataStore.USER_ID, foundUserId!!)
                        // CLEAR_TOP with SINGLE_TOP removes any activities above an existing
                        // MainActivity and hands the intent to that instance instead of creating a
                        // new one.
                        startActivity(Intent(this@FindUserIdActivity, MainActivity::class.java)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        finish()
                    }
                    // Cancel button
                    dialog.negativeButton(R.string.cancel)
                    dialog.show()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer.cancel()
    }

    override fun initView() {

        lifecycleScope.launch {
            // Collecting while at least CREATED keeps results flowing until onDestroy, even while
            // the screen is stopped.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.verificationCodeResult.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            showToast(R.string.bind_phone_get_code_failed)
                            // The timer is cancelled and then onFinish is called directly, so the
                            // old code counts as expired and resend is enabled at once.
                            countDownTimer.cancel()
                            countDownTimer.onFinish()
                        }

                        is ApiResult.Success -> {
                            verificationCode = it.data.code
                        }
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.userIdResult.collect {
                    when (it) {
                        is ApiResult.Failure -> showToast(R.string.main_personal_settings_item_find_user_id_failure)

                        is ApiResult.Success -> {
                            val userId = it.data.id
                            // A null or empty id shows a notice and returns the user to phone
                            // entry.
                            if (userId.isNullOrEmpty()) {
                                val dialog = MaterialDialog(this@FindUserIdActivity, ModalDialog)
                                dialog.message(R.string.main_personal_settings_item_find_user_id_empty)
                                dialog.positiveButton(R.string.ok)
                                dialog.show()
                                binding.apply {
                                    phoneInputGroup.visible()
                                    codeInputGroup.gone()
                                    userInfoGroup.gone()
                                }
                            } else {
                                binding.apply {
                                    phoneInputGroup.gone()
                                    codeInputGroup.gone()
                                    userInfoGroup.visible()
                                    userInfoTv.text = getString(
                                        R.string.main_personal_settings_item_find_user_id_user_info, mPhoneNumber,
                                        userId
                                    )
                                }
                                foundUserId = userId
                            }
                        }
                    }

                    // Runs after both success and failure, closing the dialog opened by the code
                    // button.
                    dismissLoadingDialog()
                }
            }
        }
    }

    companion object {

        fun requestVerificationCode(activity: FindUserIdActivity) {
            activity.apply {
                // The field is overwritten before validation, so even an invalid entry replaces
                // the previous number.
                mPhoneNumber = binding.phoneEt.text?.toString() ?: ""
                if (mPhoneNumber.isEmpty()) {
                    showToast(R.string.bind_phone_hint_input_number)
                } else if (!Pattern.matches("^[1]\\d{10}$", mPhoneNumber)) {
                    showToast(R.string.bind_phone_hint_input_number_format)
                } else {
                    binding.apply {
                        codePhoneShowTv.text = mPhoneNumber
                        phoneInputGroup.gone()
                        codeInputGroup.visible()
                        userInfoGroup.gone()
                    }
                    // The countdown starts when the request is sent, not when the code arrives.
                    countDownTimer.start()
                    val phone = mPhoneNumber
                    viewModel.viewModelScope.launch { viewModel.getCode(phone) }
                }
            }
        }
    }

    /**
     * Runs for 120 s with one tick per second. A tick at 119500 ms left shows 119, because the
     * division truncates.
     */
    inner class CodeCountdownTimer : CountDownTimer(120 * 1000L, 1000) {

        override fun onFinish() {
            // Marks the code as expired and enables the resend button.
            codeExpired = true
            binding.codeResendBtn.apply {
                setText(R.string.bind_phone_btn_resend)
                isEnabled = true
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            val remainderTime =
                getString(R.string.bind_phone_remainder_time, (millisUntilFinished / 1000).toString())
            binding.codeResendBtn.apply {
                text = remainderTime
                isEnabled = false
            }

            // Resetting this on each tick clears any earlier expiry once a new countdown has
            // started.
            codeExpired = false
        }
    }
}
