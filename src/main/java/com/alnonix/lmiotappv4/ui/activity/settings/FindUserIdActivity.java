/*
 * Recovers a user ID from a phone number by reusing the bind-phone screen: the user enters a
 * number, requests a code and types it back. findUserId checks the code against the one held by
 * the parent class, then asks the server for the ID bound to that number. A found ID is shown in a
 * result panel. Accepting two dialogs in a row stores the ID encrypted in preferences, empties the
 * local host, home item, device, area and scene tables, and restarts MainActivity with an exit
 * flag. The number, code and result layouts are swapped by visibility as the flow moves forward.
 */
package com.alnonix.lmiotappv4.ui.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.UserApi;
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserGetIdByPhoneNumber;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.ui.activity.BindPhoneActivity;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.util.DesCryptoUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.functions.Action;

public class FindUserIdActivity extends BindPhoneActivity {

    /**
     * Result panel; its handler also runs the delayed restart, which onDestroy clears.
     */
    private LinearLayout findResultLayout;
    private TextView boundPhoneView, deviceIdView;

    /**
     * Counts confirmations in one dialog sequence: 0 shows the first warning and any higher value
     * shows the final one; the find button resets it to 0.
     */
    private int confirmStep;
    /**
     * ID from the last successful lookup; empty when the number is unbound, and the value saved
     * when the final dialog is accepted.
     */
    private String userId;

    public static void launch(@NonNull Context context) {
        context.startActivity(new Intent(context, FindUserIdActivity.class));
    }

    /**
     * Shows one dialog per call and calls itself again from the first dialog's positive button, so
     * the user must accept twice before anything is saved; cancelling at either step changes
     * nothing.
     */
    private void showConfirmDialog() {
        String ss;
        MaterialDialog.SingleButtonCallback l;
        if (confirmStep == 0) {
            ss = getString(R.string.main_personal_item_settings_find_user_id_confirm_1);
            l = new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog,
                                    @NonNull DialogAction which) {
                    confirmStep++;
                    showConfirmDialog();
                }
            };
        } else {
            ss = getString(R.string.main_personal_item_settings_find_user_id_confirm_2);
            l = new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog,
                                    @NonNull DialogAction which) {
                    // 保存找回的 ID，清空本地数据后回到主界面
                    final String mark = PreferenceUtils.getString("HOST_MARK", "");
                    // The encryption key is the host mark followed by its hash code, e.g. mark
                    // "abc" hashes to 96354 and gives the key "abc96354".
                    final String encryptMark = mark + mark.hashCode();
                    PreferenceUtils.putStringAsync("USER_ID", DesCryptoUtils.encrypt(userId,
                            encryptMark));
                    // Clears the non-unique flag now that a recovered ID has been stored.
                    PreferenceUtils.putBooleanAsync("USER_ID_NOT_UNIQUE",
                            false);
                    // The five deletes run in order inside one runDb action, and the restart is
                    // queued from within it, so it starts only after every table has been emptied.
                    RxUtils.runDb(new Action() {
                        @Override
                        public void run() {
                            final AppDatabase database = AppDatabase.getDatabase();
                            database.getHostDao().deleteAll();
                            database.getHomeItemDao().deleteAll();
                            database.getDeviceDao().deleteAll();
                            database.getAreaDao().deleteAll();
                            database.getSceneDao().deleteAll();
                            RxUtils.runUi(new Action() {
                                @Override
                                public void run() {
                                    // The 300 ms restart is posted on the result layout's handler,
                                    // so onDestroy can cancel it if the activity goes away first.
                                    findResultLayout.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            final Intent intent = new Intent
                                                    (FindUserIdActivity.this,
                                                    MainActivity.class);
                                            // CLEAR_TOP with SINGLE_TOP reuses an existing
                                            // MainActivity and drops the activities above it in
                                            // the task.
                                            intent.setFlags
                                                    (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                                                            .FLAG_ACTIVITY_SINGLE_TOP);
                                            intent.putExtra("exit", true);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }, 300);

                                }
                            });
                        }
                    });
                }
            };
        }
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.notice);
        builder.content(ss);
        builder.negativeText(R.string.cancel);
        builder.positiveText(R.string.ok);
        builder.onPositive(l);
        builder.show();
    }

    /**
     * Binds the shared bind-phone layout's views into the parent's fields, relabels the code
     * button as a find button, wires the buttons, and starts at the number step with resend
     * disabled.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        // 顶部工具栏
        final Toolbar toolbar = findView(R.id.activity_bind_phone_toolbar);
        setSupportActionBar(toolbar);
        // 使 Toolbar 支持返回事件
        enableHomeAsUp();
        toolbar.setTitle(getString(R.string
                .main_personal_item_settings_find_user_id));
        // 初始化布局
        numberLayout = findView(R.id.activity_bind_phone_number_ll);
        codeLayout = findView(R.id.activity_bind_phone_code_ll);
        findResultLayout = findView(R.id.activity_bind_phone_find_ll);
        // 号码输入视图
        numberInput = findView(R.id.activity_bind_phone_number_et);
        final Button numberButton = findView(R.id.activity_bind_phone_number_btn);
        numberShowText = findView(R.id.activity_bind_phone_number_show_tv);
        // 验证码输入视图
        codeInput = findView(R.id.activity_bind_phone_code_et);
        resendButton = findView(R.id.activity_bind_phone_code_resend_btn);
        resendButton.setEnabled(false);
        final Button codeButton = findView(R.id.activity_bind_phone_code_btn);
        codeButton.setText(R.string.main_personal_item_settings_find_user_id_find);
        // 找回ID结果显示视图
        boundPhoneView = findView(R.id.activity_bind_phone_find_number_tv);
        deviceIdView = findView(R.id.activity_bind_phone_find_id_tv);
        final Button findButton = findView(R.id.activity_bind_phone_find_btn);

        // 填写手机号码
        numberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode(v);
            }
        });
        // 重新发送验证码
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode(v);
            }
        });
        // 验证码按钮
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findUserId();
            }
        });
        // 找回ID按钮
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press restarts the confirmation sequence at the first warning.
                confirmStep = 0;
                showConfirmDialog();
            }
        });

        numberLayout.setVisibility(View.VISIBLE);
        codeLayout.setVisibility(View.GONE);

        // findUserId uses this client for the lookup, built from the current MQTT server and user
        // ID hash.
        userApi = new UserApi(getMqttServer(), getUserIdHash());
    }

    /**
     * Sends a request only after local checks pass: not while canResend is true, not with an empty
     * trimmed code, and not when the code differs from verificationCode; each refusal shows a
     * toast.
     */
    private void findUserId() {
        if (canResend) {
            showToast(R.string.bind_phone_get_code_timeout);
            return;
        }
        final Editable codeText = codeInput.getText();
        if (codeText == null) {
            showToast(R.string.bind_phone_code_input);
            return;
        }
        final String code = codeText.toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast(R.string.bind_phone_code_input);
            return;
        }
        // The code is compared on the device with the one the parent stored, e.g. input " 1234 "
        // trims to "1234" and passes when verificationCode is "1234".
        if (!TextUtils.equals(code, verificationCode)) {
            showToast(R.string.bind_phone_code_input_format);
            return;
        }

        showWaitDialog();
        userApi.getUserIdByPhoneNumber(phoneNumber, new ErrorToastCallback<UserGetIdByPhoneNumber
                .Recv>() {
            @Override
            public void onSuccess(UserGetIdByPhoneNumber.Recv data, int code, String msg) {
                dismissLoading();
                userId = data.getId();
                // An empty ID means no account is bound to the number, so the screen returns to
                // the number step.
                if (TextUtils.isEmpty(userId)) {
                    showToast(R.string.main_personal_item_settings_find_user_id_unbind);
                    numberLayout.setVisibility(View.VISIBLE);
                    codeLayout.setVisibility(View.GONE);
                    findResultLayout.setVisibility(View.GONE);
                } else {
                    boundPhoneView.setText(String.format("已绑定: %s", phoneNumber));
                    deviceIdView.setText(String.format("设备ID: %s", userId));
                    numberLayout.setVisibility(View.GONE);
                    codeLayout.setVisibility(View.GONE);
                    findResultLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissLoading();
                // Closes the loading dialog first, then lets the base callback report the error.
                super.onFailure(code, msg);
            }
        });
    }

    /**
     * Removes every pending callback and message on the result layout's handler, cancelling a
     * restart that is still waiting out its 300 ms.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (findResultLayout != null && findResultLayout.getHandler() != null) {
            findResultLayout.getHandler().removeCallbacksAndMessages(null);
        }
    }
}
