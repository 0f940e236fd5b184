/*
 * Replacement for PatternLockView (com.andrognito.patternlockview, not served by any registry):
 * the listener PatternLockView tells when a pattern is started, grows, is completed or cleared.
 */
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {

    void onStarted();

    void onProgress(List<PatternLockView.Dot> progressPattern);

    void onComplete(List<PatternLockView.Dot> pattern);

    void onCleared();
}
