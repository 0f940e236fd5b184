/*
 * Replacement for PatternLockView (com.andrognito.patternlockview, not served by any registry):
 * PatternLockUtils, turning a drawn pattern into the string the app stores and compares.
 */
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public final class PatternLockUtils {

    private PatternLockUtils() {
    }

    /** One digit per dot, in drawing order: the dot's index row * dotCount + column. */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        if (pattern == null) return "";
        int dotCount = view.getDotCount();
        StringBuilder sb = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            sb.append(dot.getRow() * dotCount + dot.getColumn());
        }
        return sb.toString();
    }
}
