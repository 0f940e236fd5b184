/*
 * Lets the user bind a phone number to their account, or remove the bound one, through UserApi
 * requests. initData wires the buttons and calls subscribeDeviceStates, which creates userApi and
 * fetches user info to show either the bound number with an unbind button or the number form.
 * Binding takes two steps. requestCode validates the number, opens the code form and asks the
 * server for a code, which is stored and starts a 120 second resend countdown. bindPhone then
 * checks the typed code against the stored one before asking the server to bind.
 */
package com.alnonix.lmiotappv4.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.UserApi;
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserBindUnbind;
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserInfo;
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserVerificationCode;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;
import com.alnonix.lmiotappv4.bean.BindPhone;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.KeyboardUtils;
import com.alnonix.lmiotappv4.util.RegexUtils;

public class BindPhoneActivity extends BaseActivity {

    protected LinearLayout numberLayout;
    protected TextInputEditText numberInput;
    protected TextView numberShowText;
    protected ConstraintLayout codeLayout;
    protected TextInputEditText codeInput;
    protected Button resendButton;
    private LinearLayout unbindLayout;
    private TextView unbindText;

    /**
     * Set from the typed number in requestCode or from the server in subscribeDeviceStates; the
     * bind and unbind events report it.
     */
    protected String phoneNumber;
    /**
     * The code returned by the server and compared in bindPhone; it stays null until a request
     * succeeds, so no typed code matches before then.
     */
    protected String verificationCode;
    /**
     * False while the countdown runs and true once it ends, which bindPhone treats as an expired
     * code.
     */
    protected boolean canResend;

    //120秒倒计时
    protected final CountDownTimer resendTimer = new CountDownTimer(120000, 1000) {
        // Shows whole seconds left; for example, 119500 ms gives 119. Resend stays disabled during
        // the count.
        @Override
        public void onTick(long millisUntilFinished) {
            String time = getString(R.string.bind_phone_remainder_time, String.valueOf(millisUntilFinished / 1000));
            resendButton.setText(time);
            resendButton.setEnabled(false);
            canResend = false;
        }

        // Also called directly from the failure callbacks, to re-enable resend without waiting for
        // the timer.
        @Override
        public void onFinish() {
            canResend = true;
            resendButton.setText(R.string.bind_phone_btn_resend);
            resendButton.setEnabled(true);
        }
    };

    //userApi 接口实现类
    protected UserApi userApi;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Toolbar toolbar = findView(R.id.activity_bind_phone_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        numberLayout = findView(R.id.activity_bind_phone_number_ll);
        codeLayout = findView(R.id.activity_bind_phone_code_ll);
        unbindLayout = findView(R.id.activity_bind_phone_unbind_ll);

        numberInput = findView(R.id.activity_bind_phone_number_et);
        Button requestCode = findView(R.id.activity_bind_phone_number_btn);
        numberShowText = findView(R.id.activity_bind_phone_number_show_tv);

        codeInput = findView(R.id.activity_bind_phone_code_et);
        resendButton = findView(R.id.activity_bind_phone_code_resend_btn);
        // Stays disabled until a countdown ends or a request fails; the number form's button sends
        // the first request.
        resendButton.setEnabled(false);
        Button completeBind = findView(R.id.activity_bind_phone_code_btn);

        unbindText = findView(R.id.activity_bind_phone_unbind_tv);
        Button unbind = findView(R.id.activity_bind_phone_unbind_btn);

        requestCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode(v);
            }
        });
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode(v);
            }
        });
        completeBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone(v);
            }
        });
        unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindPhone();
            }
        });
        // Creates userApi, so it runs here before any click handler can use it.
        subscribeDeviceStates();
    }

    /**
     * Shared by the send and resend buttons. Null, blank or badly formatted input shows a toast
     * and stops. Otherwise the number is shown read-only and the code form opens before the server
     * replies; the countdown starts only on success.
     */
    protected void requestCode(View v) {
        Editable editable = numberInput.getText();
        if (editable == null) {
            showToast(R.string.bind_phone_hint_input_number);
            return;
        }
        phoneNumber = editable.toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast(R.string.bind_phone_hint_input_number);
            return;
        }
        if (!RegexUtils.isPhoneNumber(phoneNumber)) {
            showToast(R.string.bind_phone_hint_input_number_format);
            return;
        }
        numberLayout.setVisibility(View.GONE);
        numberShowText.setText(phoneNumber);
        codeLayout.setVisibility(View.VISIBLE);
        KeyboardUtils.hideKeyboard(v);
        userApi.getVerificationCode(phoneNumber, new IBaseCallback<UserVerificationCode.Recv>() {
            @Override
            public void onSuccess(UserVerificationCode.Recv recv, int code, String message) {
                resendTimer.start();
                verificationCode = recv.getCode();
            }

            @Override
            public void onFailure(int code, String message) {
                showToast(R.string.bind_phone_get_code_failed);
                // Enables resend so the user can try again.
                resendTimer.onFinish();
            }
        });
    }

    /**
     * Shows a wait dialog until the user info reply. A non-empty phone shows the unbind panel, and
     * otherwise the number form appears; on failure neither panel is made visible here.
     */
    private void subscribeDeviceStates() {
        showWaitDialog();
        userApi = new UserApi(getMqttServer(), getUserIdHash());
        userApi.getUserInfo(new IBaseCallback<UserInfo.Recv>() {
            @Override
            public void onSuccess(UserInfo.Recv recv, int i, String s) {
                dismissLoading();
                String phone = recv.getUserPhone();
                if (!TextUtils.isEmpty(phone)) {
                    phoneNumber = phone;
                    unbindText.setText(getString(R.string.bind_phone_bound, phone));
                    unbindLayout.setVisibility(View.VISIBLE);
                } else {
                    numberLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                dismissLoading();
                showToast(R.string.bind_phone_get_message_failed);
            }
        });
    }

    /**
     * Refuses when canResend is true (the countdown is over), when the code is empty, or when it
     * differs from the stored one; only then does it send the bind request.
     */
    private void bindPhone(final View v) {
        if (canResend) {
            showToast(R.string.bind_phone_get_code_timeout);
            return;
        }
        Editable editable = codeInput.getText();
        if (editable == null) {
            showToast(R.string.bind_phone_code_input);
            return;
        }
        String code = editable.toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast(R.string.bind_phone_code_input);
            return;
        }
        if (!TextUtils.equals(code, verificationCode)) {
            showToast(R.string.bind_phone_code_input_format);
            return;
        }
        showWaitDialog();
        userApi.bindUserPhone(phoneNumber, new IBaseCallback<UserBindUnbind.Recv>() {
            @Override
            public void onSuccess(UserBindUnbind.Recv recv, int i, String s) {
                dismissLoading();
                showToast(R.string.bind_phone_btn_complete);
                // Other screens learn of the new number through this RxBus event, and setResult
                // marks the change for a caller that started this screen for a result.
                RxBus.getInstance().post(new BindPhone(getUserIdHash(), phoneNumber));
                setResult(Activity.RESULT_OK);
                // Stops the countdown so its ticks no longer change the now hidden resend button.
                resendTimer.cancel();
                codeLayout.setVisibility(View.GONE);
                unbindText.setText(getString(R.string.bind_phone_bound, phoneNumber));
                unbindLayout.setVisibility(View.VISIBLE);
                KeyboardUtils.hideKeyboard(v);
            }

            @Override
            public void onFailure(int i, String s) {
                dismissLoading();
                showToast(R.string.bind_phone_bind_failed);
                resendTimer.onFinish();
            }
        });
    }

    /**
     * Sends the unbind request for the current user. On success it posts a BindPhone event with
     * isUnbind set and returns to the number form.
     */
    private void unbindPhone() {
        showWaitDialog();
        userApi.unbindUserPhone(new IBaseCallback<UserBindUnbind.Recv>() {
            @Override
            public void onSuccess(UserBindUnbind.Recv recv, int i, String s) {
                dismissLoading();
                showToast(R.string.bind_phone_btn_unbind);
                BindPhone bindPhone = new BindPhone(getUserIdHash(), phoneNumber);
                bindPhone.isUnbind = true;
                RxBus.getInstance().post(bindPhone);
                setResult(Activity.RESULT_OK);
                unbindLayout.setVisibility(View.GONE);
                numberLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int i, String s) {
                dismissLoading();
                showToast(R.string.bind_phone_unbind_failed);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer so no tick runs after destruction, and drops userApi callbacks so
        // replies do not reach this destroyed screen.
        resendTimer.cancel();
        if (userApi != null) userApi.removeAllCallbacks();
        super.onDestroy();
    }

}
