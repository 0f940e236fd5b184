/*
 * Hides the soft keyboard for the window holding the given view, throwing on a null view and
 * returning quietly when no input method service is available.
 */
package com.alnonix.lmiotappv4.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(View view) {
        if (view == null) {
            throw new NullPointerException("the view is null");
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
