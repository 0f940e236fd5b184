/*
 * Lets the user see, bind or unbind the account's phone number across four panels of one layout,
 * of which the code keeps one visible at a time. initView starts four collectors on view-model
 * results (user info, unbind, verification code, bind) and then requests user info, whose answer
 * picks the bound or unbound panel. The click handlers set in initData validate input and call the
 * view model. A verification code that arrives is kept in memory and starts CountdownHandler,
 * which ticks on the main thread and drives the resend button and the canResend flag. Bind and
 * unbind outcomes are returned to the caller through setResult.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.personal

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import click.onClick
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.base.BaseActivity
import com.alnonix.lmiotappv4.databinding.ActivityBindPhoneBinding
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.unsafeLazy
import com.alnonix.lmiotappv4.extensions.viewBinding
import com.alnonix.lmiotappv4.ui.main.fragment.personal.vm.BindPhoneViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.lang.ref.WeakReference
import java.util.regex.Pattern
import kotlinx.coroutines.launch
import result.ApiResult
import toast.showToast

@AndroidEntryPoint(BaseActivity::class)
class BindPhoneActivity : Hilt_BindPhoneActivity() {
    private val binding by viewBinding(ActivityBindPhoneBinding::inflate)
    private val viewModel by viewModels<BindPhoneViewModel>()
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and may touch views.
     * Created lazily on first use, which is the first code result or a bind success.
     */
    private val countdownHandler by unsafeLazy { CountdownHandler(this, Looper.getMainLooper()) }

    /**
     * Set by the next button and cleared to "" after unbind. The resend and bind paths read it,
     * which relies on the code panel only being shown after the next button set it.
     */
    private lateinit var phoneNumber : String
    private lateinit var verificationCode : String
    /**
     * Becomes true when the countdown reaches zero and false when a code is requested. While true,
     * the complete button rejects input as timed out.
     */
    private var canResend: Boolean = false

    companion object {
        private const val DEFAULT_CODE = 0
    }

    private class CountdownHandler(activity: BindPhoneActivity, looper: Looper) : Handler(looper) {
        private val activityRef: WeakReference<BindPhoneActivity>
        /**
         * Shared by every countdown of this handler and reset to 60 only in the end branch, not
         * when a new code arrives.
         */
        private var remainingSeconds = 60

        init {
            activityRef = WeakReference(activity)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                // Trace: the first tick at t=0 turns 60 into 59 and shows 59, and the tick near
                // t=59 s shows 0 and enables resend. One more tick takes it to -1, which enables
                // again, and the next tick resets to 60 and stops.
                if (remainingSeconds >= 0) {
                    remainingSeconds--
                    val activity: BindPhoneActivity? = activityRef.get()
                    // The weak reference lets a finished activity be collected. A tick with no
                    // activity still reschedules until onDestroy removes messages.
                    if (activity != null) {
                        activity.updateResendButton(remainingSeconds)
                    }
                    sendEmptyMessageDelayed(1, 1000)
                } else {
                    // 倒计时结束
                    remainingSeconds = 60
                    val activity: BindPhoneActivity? = activityRef.get()
                    if (activity != null) {
                        activity.updateResendButton(0)
                    }
                    // Drops any tick still queued so the ended countdown does not keep running.
                    removeMessages(1)
                }
            }
        }
    }

    /**
     * Values of zero or below take the else branch, which is how the countdown's last ticks, 0 and
     * then -1, end up enabling resend.
     */
    private fun updateResendButton(remainingSeconds: Int) {
        if (remainingSeconds > 0) {
            binding.resendBtn.text = this.getString(R.string.bind_phone_remainder_time, remainingSeconds.toString())
            binding.resendBtn.isEnabled = false
        } else {
            canResend = true
            binding.resendBtn.text = this.getString(R.string.bind_phone_btn_resend)
            binding.resendBtn.isEnabled = true
        }
    }

    override fun initData() {
        with(binding) {
            setSystemBarSizeMarginAndPadding(this.appbarLayout, statusPaddingTop = true)
            setSystemBarSizeMarginAndPadding(this.root, navMarginBottom = true)
            // 设置工具栏。
            this@BindPhoneActivity.setSupportActionBar(toolbar)
            this@BindPhoneActivity.setupActionBar()

            this.unbindBtn.onClick(800L) {
                viewModel.unbindPhone()
            }

            this.nextBtn.onClick(800L) {
                // Spaces are stripped before checking, so input typed in groups such as "123 4567
                // 8901" becomes "12345678901".
                phoneNumber = this.phoneNumberEt.text.toString().replace(" ", "")
                if (phoneNumber.isEmpty()) {
                    this@BindPhoneActivity.showToast(R.string.bind_phone_hint_input_number)
                    return@onClick
                }
                // Requires exactly 11 digits starting with 1: "12345678901" passes, while
                // "2345678901" or a 12-digit number fails.
                if (!Pattern.matches("^[1]\\d{10}$", phoneNumber)) {
                    this@BindPhoneActivity.showToast(R.string.bind_phone_hint_input_number_format)
                    return@onClick
                }
                // The code panel is shown before the request's outcome is known. A failed request
                // only shows a toast and leaves this panel up.
                this.unbindLinearLayout.visibility = View.GONE
                this.bindLinearLayout.visibility = View.GONE
                this.bindPhoneFindLinearLayout.visibility = View.GONE
                this.bindPhoneCodeLinearLayout.visibility = View.VISIBLE
                viewModel.sendVerificationCode(phoneNumber)
                canResend = false
                this.phoneNumberShowTv.text = phoneNumber
            }

            this.completeBtn.onClick(800L) {
                // A finished countdown is treated as an expired code, even if the entered digits
                // would match.
                if (canResend) {
                    this@BindPhoneActivity.showToast(R.string.bind_phone_get_code_timeout)
                    return@onClick
                }
                val code = this.phoneCodeEt.text.toString().trim()
                if (code.isEmpty()) {
                    this@BindPhoneActivity.showToast(R.string.bind_phone_code_input)
                    return@onClick
                }
                // The code may not have arrived yet
                if (!this@BindPhoneActivity::verificationCode.isInitialized || code != verificationCode) {
                    this@BindPhoneActivity.showToast(R.string.bind_phone_code_input_format)
                    return@onClick
                }
                // Dismissed by the bind collector after success or failure.
                this@BindPhoneActivity.showLoadingDialog("正在绑定..")
                viewModel.bindPhone(phoneNumber)
            }

            this.resendBtn.onClick(800L) {
                viewModel.sendVerificationCode(phoneNumber)
                canResend = false
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this, a pending tick would keep rescheduling itself after the activity is gone.
        countdownHandler.removeMessages(1)
    }

    override fun initView() {
        // Dismissed by the user-info collector below once either result arrives.
        this@BindPhoneActivity.showLoadingDialog("正在获取用户信息..")
        lifecycle.coroutineScope.launch {
            // Collecting while at least CREATED keeps results flowing when the activity is
            // stopped, until it is destroyed.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.userInfoResult.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            this@BindPhoneActivity.showToast(R.string.bind_phone_get_message_failed)
                        }

                        is ApiResult.Success -> {
                            val userInfo = it.data
                            // A null or empty phone means none is bound, which leads to the bind
                            // panel. Otherwise the stored number is shown.
                            if (userInfo!!.userPhone.isNullOrEmpty()) {
                                this@BindPhoneActivity.showBindPhone()
                            } else {
                                this@BindPhoneActivity.showBoundPhone(userInfo.userPhone!!)
                            }
                        }
                    }
                    this@BindPhoneActivity.dismissLoadingDialog()
                }
            }
        }
        // Requested only after the collector above has been launched.
        viewModel.fetchUserInfo()

        lifecycle.coroutineScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.unbindResult.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            this@BindPhoneActivity.showToast(R.string.bind_phone_get_message_failed)
                        }

                        is ApiResult.Success -> {
                            this@BindPhoneActivity.showBindPhone()
                            // Cleared before returnPhoneResult, so the caller receives "" to
                            // signal that no number is bound.
                            this@BindPhoneActivity.phoneNumber = ""
                            this@BindPhoneActivity.returnPhoneResult()
                        }
                    }
                }
            }
        }

        lifecycle.coroutineScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.verificationCodeResult.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            this@BindPhoneActivity.showToast(R.string.bind_phone_get_code_failed)
                        }

                        is ApiResult.Success -> {
                            val vcr = it.data
                            verificationCode = vcr!!.code
                            // The first tick runs at once, so the button shows 59 immediately
                            // rather than after a second.
                            countdownHandler.sendEmptyMessage(1)
                        }
                    }
                }
            }
        }

        lifecycle.coroutineScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.bindResult.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            this@BindPhoneActivity.showToast(R.string.bind_phone_bind_failed)
                        }

                        is ApiResult.Success -> {
                            // Stops the countdown so a late tick cannot re-enable resend or set
                            // canResend over the bound panel.
                            countdownHandler.removeMessages(1)
                            this@BindPhoneActivity.returnPhoneResult()
                            this@BindPhoneActivity.showBoundPhone(phoneNumber)
                        }
                    }
                    this@BindPhoneActivity.dismissLoadingDialog()
                }
            }
        }
    }

    /**
     * Only records the result under the "phoneNumber" key. The caller receives it when this
     * activity finishes, and a later call replaces an earlier one.
     */
    private fun returnPhoneResult() {
        val returnIntent: Intent = Intent().apply {
            putExtra("phoneNumber", phoneNumber)
        }
        this.setResult(RESULT_OK, returnIntent)
    }

    /**
     * Shows only the panel for entering a new number.
     */
    private fun showBindPhone() {
        this.binding.unbindLinearLayout
            .visibility = View.GONE
        this.binding.bindLinearLayout
            .visibility = View.VISIBLE
        this.binding.bindPhoneFindLinearLayout
            .visibility = View.GONE
        this.binding.bindPhoneCodeLinearLayout
            .visibility = View.GONE
    }

    /**
     * Shows only the unbind panel, labelled with the given number.
     */
    private fun showBoundPhone(number: String) {
        this.binding.unbindLinearLayout
            .visibility = View.VISIBLE
        this.binding.bindPhoneFindLinearLayout
            .visibility = View.GONE
        this.binding.bindPhoneCodeLinearLayout
            .visibility = View.GONE
        this.binding.bindLinearLayout
            .visibility = View.GONE
        this.binding.phoneUnbindTv.text = String.format("已绑定：%s", number)
    }
}
