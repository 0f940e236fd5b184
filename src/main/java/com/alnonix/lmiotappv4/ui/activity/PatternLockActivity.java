/*
 * Guards entry to MainActivity with a drawn pattern. Each completed pattern is turned into a
 * string and compared with the string stored under "PERSONAL_PATTERN". A match opens MainActivity
 * and finishes this screen. A mismatch shows a notice and the error display for 1.5 seconds, then
 * resets the view for another try.
 */
package com.alnonix.lmiotappv4.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.ThemeUtils;

import java.util.List;

public class PatternLockActivity extends AppCompatActivity {

    private PatternLockView patternLockView;
    private PatternLockViewListener patternListener;
    private TextView noticeText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so that the inflated layout uses it.
        setTheme(ThemeUtils.getTheme(this));
        setContentView(R.layout.activity_pattern_lock);
        ImageView logoImageView = findViewById(R.id.pattern_lock_logo_iv);
        noticeText = findViewById(R.id.pattern_lock_notice_tv);
        patternLockView = findViewById(R.id.pattern_lock_view);
        patternListener = new PatternLockViewListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                verifyPattern(pattern);
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> pattern) {
            }

            @Override
            public void onCleared() {
            }
        };
        patternLockView.addPatternLockListener(patternListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so the view no longer holds the callback object once this activity
        // is gone.
        patternLockView.removePatternLockListener(patternListener);
    }

    private void verifyPattern(List<PatternLockView.Dot> pattern) {
        String patternPwd = PreferenceUtils.getString(this, "PERSONAL_PATTERN", "");
        String pwd = PatternLockUtils.patternToString(patternLockView, pattern);
        if (TextUtils.equals(pwd, patternPwd)) {
            // Input is disabled before leaving, so a second pattern cannot start MainActivity
            // again while this screen finishes.
            patternLockView.setInputEnabled(false);
            startActivity(new Intent(PatternLockActivity.this, MainActivity.class));
            finish();
        } else {
            noticeText.setVisibility(View.VISIBLE);
            // 2: wrong-pattern display mode
            patternLockView.setViewMode(2);
            // Input stays off during the 1500 ms error display, so a new attempt cannot overlap
            // the reset below.
            patternLockView.setInputEnabled(false);
            patternLockView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    noticeText.setVisibility(View.INVISIBLE);
                    patternLockView.clearPattern();
                    // 0: normal display mode
                    patternLockView.setViewMode(0);
                    patternLockView.setInputEnabled(true);
                }
            }, 1500);
        }
    }
}
