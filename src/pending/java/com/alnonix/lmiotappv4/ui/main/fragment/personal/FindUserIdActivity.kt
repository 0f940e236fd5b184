package com.alnonix.lmiotappv4.ui.main.fragment.personal

import android.os.CountDownTimer
import androidx.activity.result.d_2
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import click.throttleClick
import com.google.android.gms.internal.mlkit_common.d0_2
import com.alnonix.lmiotappv4.R
import com.alnonix.lmiotappv4.databinding.ActivitySettingsFindUserIdBinding
import com.alnonix.lmiotappv4.extensions.gone
import com.alnonix.lmiotappv4.extensions.setSystemBarSizeMarginAndPadding
import com.alnonix.lmiotappv4.extensions.visible
import com.alnonix.lmiotappv4.ui.main.fragment.personal.vm.BindPhoneViewModel
import dagger.hilt.android.AndroidEntryPoint
import dialog.MessageDialog
import dialog.ModalBehavior
import kotlinx.coroutines.launch
import listener.UserIdConfirmListener
import message.toast
import result.ApiResult
import java.util.regex.Pattern

@AndroidEntryPoint
class FindUserIdActivity : BaseActivity() {

    private val binding by d0_2.e(ActivitySettingsFindUserIdBinding::inflate, this, true)
    private val viewModel: BindPhoneViewModel by viewModels()

    private val countDownTimer = CodeCountdownTimer()

    lateinit var mPhoneNumber: String
    var verificationCode: String? = null
    var codeExpired = false
    private var foundUserId: String? = null

    override fun initData() {
        binding.apply {
            setContentView(root)
            setSupportActionBar(toolbar.toolbar)
            setupActionBar()
            arrayOf(toolbar).setSystemBarSizeMarginAndPadding(isTop = true)
            arrayOf(root).setSystemBarSizeMarginAndPadding(isBottom = true)
        }

        binding.apply {

            phoneBtn.throttleClick(800L) {
                requestVerificationCode(this@FindUserIdActivity)
            }
            codeResendBtn.throttleClick(800L) {
                requestVerificationCode(this@FindUserIdActivity)
            }

            codeBtn.throttleClick(800L) {
                val code = binding.codeInputEt.text?.toString() ?: ""
                if (code.isEmpty()) {
                    toast(R.string.bind_phone_code_input)
                } else if (code != verificationCode) {
                    toast(R.string.bind_phone_code_input_format)
                } else if (codeExpired) {
                    toast(R.string.bind_phone_get_code_timeout)
                } else {
                    showLoadingDialog("")
                    val phone = mPhoneNumber
                    viewModel.viewModelScope.launch { viewModel.verifyCode(phone) }
                }
            }

            userInfoBtn.throttleClick(800L) {
                if (foundUserId != null) {
                    val dialog = MessageDialog(this@FindUserIdActivity, ModalBehavior)
                    dialog.title(R.string.notice)
                    dialog.message(R.string.main_personal_settings_item_find_user_id_confirm)
                    dialog.positiveButton(R.string.ok, null, UserIdConfirmListener(this@FindUserIdActivity))
                    // Cancel button
                    d_2.j(R.string.cancel, dialog, null, null, 6)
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
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.verificationCodeResult.collect {
                    when (it) {
                        is ApiResult.Failure -> {
                            toast(R.string.bind_phone_get_code_failed)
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
                        is ApiResult.Failure -> toast(R.string.main_personal_settings_item_find_user_id_failure)

                        is ApiResult.Success -> {
                            val userId = it.data.id
                            if (userId.isNullOrEmpty()) {
                                val dialog = MessageDialog(this@FindUserIdActivity, ModalBehavior)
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

                    dismissLoadingDialog()
                }
            }
        }
    }

    companion object {

        fun requestVerificationCode(activity: FindUserIdActivity) {
            activity.apply {
                mPhoneNumber = binding.phoneEt.text?.toString() ?: ""
                if (mPhoneNumber.isEmpty()) {
                    toast(R.string.bind_phone_hint_input_number)
                } else if (!Pattern.matches("^[1]\\d{10}$", mPhoneNumber)) {
                    toast(R.string.bind_phone_hint_input_number_format)
                } else {
                    binding.apply {
                        codePhoneShowTv.text = mPhoneNumber
                        phoneInputGroup.gone()
                        codeInputGroup.visible()
                        userInfoGroup.gone()
                    }
                    countDownTimer.start()
                    val phone = mPhoneNumber
                    viewModel.viewModelScope.launch { viewModel.getCode(phone) }
                }
            }
        }
    }

    inner class CodeCountdownTimer : CountDownTimer(120 * 1000L, 1000) {

        override fun onFinish() {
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

            codeExpired = false
        }
    }
}
