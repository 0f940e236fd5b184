/*
 * Asks for consent to the user agreement and privacy policy before the app is used. It shows a
 * welcome screen with the app name and icon, two underlined titles that open each document in a
 * web page, two checkboxes, and agree and disagree buttons. Agreeing only counts when both boxes
 * are ticked. It then stores the consent flag and either marks the device identifier as not unique
 * or asks for the phone-state permission, depending on the API level. Every agree path ends in
 * navigateNext, which opens the pattern-lock screen or the main screen and closes this one.
 */
package com.alnonix.lmiotappv4.ui.activity.agreement;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.MyApp;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.ui.activity.PatternLockActivity;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class UserAgreementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Launches this screen with no extras, so callers need only a Context.
     */
    public static void start(@NonNull Context context) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        context.startActivity(intent);
    }

    /**
     * Kept as fields because onClick reads their checked state long after initData has run.
     */
    private CheckBox userCheckBox;
    private CheckBox privacyCheckBox;

    /**
     * Base-class hook that finds every view, styles and wires the two titles and both buttons to
     * this listener, and fills in the app name and icon.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        TextView tvUserTitle = (TextView) findView(R.id.activity_user_agreement_user_tv);
        TextView tvPrivacyTitle = (TextView) findView(R.id.activity_user_agreement_privacy_tv);
        userCheckBox = (CheckBox) findView(R.id.activity_user_agreement_user_cb);
        privacyCheckBox = (CheckBox) findView(R.id.activity_user_agreement_privacy_cb);
        Button agreeBtn = (Button) findView(R.id.activity_user_agreement_agree_btn);
        Button disagreeBtn = (Button) findView(R.id.activity_user_agreement_disagree_btn);
        ImageView iconIv = (ImageView) findView(R.id.activity_user_agreement_icon_iv);
        TextView titleTv = (TextView) findView(R.id.activity_user_agreement_title_tv);
        TextView subtitleTv = (TextView) findView(R.id.activity_user_agreement_subtitle_tv);
        TextView descTv = (TextView) findView(R.id.activity_user_agreement_desc_tv);
        setupLinkStyle(tvUserTitle);
        setupLinkStyle(tvPrivacyTitle);
        tvUserTitle.setOnClickListener(this);
        tvPrivacyTitle.setOnClickListener(this);
        agreeBtn.setOnClickListener(this);
        disagreeBtn.setOnClickListener(this);
        // The flavor's app name is formatted into the title, subtitle and description strings.
        String strAppName = getString(R.string.flavor_app_name);
        Drawable dAppIcon = ContextCompat.getDrawable(this, R.drawable.ic_app_icon);
        titleTv.setText(getString(R.string.user_agreement_welcome, strAppName));
        subtitleTv.setText(getString(R.string.user_agreement_welcome_subtitle, strAppName));
        // The description resource holds HTML markup, so it is rendered with Html.fromHtml rather
        // than shown as raw text.
        descTv.setText(Html.fromHtml(getString(R.string.user_agreement_desc, strAppName)));
        Glide.with(this).load(dAppIcon).into(iconIv);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_user_agreement_privacy_tv:
                // Flag 2 makes UserAgreementWebActivity show the privacy policy; any other value,
                // here 1, shows the user agreement.
                UserAgreementWebActivity.start(this, 2);
                break;
            case R.id.activity_user_agreement_user_tv:
                UserAgreementWebActivity.start(this, 1);
                break;
            case R.id.activity_user_agreement_agree_btn:
                // If either box is unchecked, only a toast is shown and no consent is stored.
                if (!userCheckBox.isChecked() || !privacyCheckBox.isChecked()) {
                    showToast(R.string.user_agreement_disagree_above);
                } else {
                    // Written asynchronously, so the flag may not be on disk yet when the next
                    // screen starts.
                    PreferenceUtils.putBooleanAsync("AGREE_EVERY_THINGS", true);
                    //Android 9 以上不申请电话权限, 直接标记设备标识不唯一
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                        PreferenceUtils.putBooleanAsync("USER_ID_NOT_UNIQUE",true);
                        navigateNext();
                    }else {
                        requestPhonePermission();
                    }
                    // finish() inside navigateNext does not end this method, so these two init
                    // calls still run after navigation on the newer-API path, as they do on the
                    // older one.
                    MyApp.getInstance().initJPush();
                    MyApp.getInstance().initCrashReport();
                }
                break;
            case R.id.activity_user_agreement_disagree_btn:
                // Disagreeing closes the screen and stores nothing.
                finish();
                break;
        }
    }

    private void setupLinkStyle(TextView tvTitle) {
        // setFlags replaces every paint flag with the underline flag alone, which is why
        // anti-aliasing is switched back on in the next line.
        tvTitle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvTitle.getPaint().setAntiAlias(true);//抗锯齿
        tvTitle.setTextColor(Color.BLACK);
    }

    /**
     * Both outcomes lead to navigateNext, so a denial never blocks the user; it only adds the
     * not-unique marker first.
     */
    private void requestPhonePermission() {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.READ_PHONE_STATE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        navigateNext();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        PreferenceUtils.putBooleanAsync("USER_ID_NOT_UNIQUE", true);
                        navigateNext();
                    }
                })
                .start();
    }

    /**
     * A missing or empty stored pattern opens MainActivity; any non-empty pattern opens
     * PatternLockActivity first. finish() takes this screen off the back stack.
     */
    private void navigateNext() {
        String pattern = PreferenceUtils.getString("PERSONAL_PATTERN", "");
        if (TextUtils.isEmpty(pattern)) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, PatternLockActivity.class));
        }
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_agreement;
    }

}
