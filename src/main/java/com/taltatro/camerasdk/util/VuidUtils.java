package com.taltatro.camerasdk.util;

import android.text.TextUtils;

/**
 * Tells the two camera id forms apart. A P2P id is a letter prefix, a number and a check code,
 * as in "VSTC123456ABCDE" or "VSTC-123456-ABCDE". A VUID is the newer form without that number
 * block: letters and digits only, the digits not all in one run of six or more after the prefix.
 */
public class VuidUtils {

    public static boolean isVuid(String id) {
        if (TextUtils.isEmpty(id)) return false;
        String s = id.replace("-", "").toUpperCase();
        if (!s.matches("[A-Z0-9]+")) return false;
        // P2P ids: 3 to 4 prefix letters, at least six digits, then the check letters
        return !s.matches("[A-Z]{3,4}[0-9]{6,}[A-Z]{1,6}");
    }
}
