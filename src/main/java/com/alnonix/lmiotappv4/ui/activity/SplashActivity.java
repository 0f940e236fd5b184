/*
 * A launch screen that decides where the app starts, then finishes itself. For three company_type
 * values it sends a user who has not yet agreed to the agreement screen. Otherwise it asks for
 * READ_PHONE_STATE on Android 9 and lower and skips the request on later versions. When the
 * permission is refused or not asked for, USER_ID_NOT_UNIQUE is set to true before
 * navigateToNextPage opens the pattern lock or the main screen.
 */
package com.alnonix.lmiotappv4.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.activity.agreement.UserAgreementActivity;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class SplashActivity extends AppCompatActivity {

    private void requestPhonePermission() {
        // Both outcomes go on to navigateToNextPage; only a denial sets USER_ID_NOT_UNIQUE.
        AndPermission.with(this)
                .runtime()
                .permission("android.permission.READ_PHONE_STATE")
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        navigateToNextPage();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        PreferenceUtils.putBoolean("USER_ID_NOT_UNIQUE", true);
                        navigateToNextPage();
                    }
                }).start();
    }

    private void navigateToNextPage() {
        // A non-empty PERSONAL_PATTERN leads to PatternLockActivity and an empty one to
        // MainActivity. finish keeps the splash off the back stack either way.
        if (TextUtils.isEmpty(PreferenceUtils.getString("PERSONAL_PATTERN", ""))) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, PatternLockActivity.class));
        }
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean agree = PreferenceUtils.getBoolean("AGREE_EVERY_THINGS", false);
        String company = getString(R.string.company_type);
        // Builds with any other company_type skip the agreement check entirely.
        if (!agree && (TextUtils.equals(company, "alnonix") || TextUtils.equals(company, "taltatro") || TextUtils.equals(company, "zzyzn"))) {
            // 尚未同意, 跳转到同意界面
            UserAgreementActivity.start(this);
            finish();
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // Above API 28 the permission is not requested, and the flag is set straight away.
            PreferenceUtils.putBoolean("USER_ID_NOT_UNIQUE", true);
            navigateToNextPage();
        } else {
            requestPhonePermission();
        }
    }
}
