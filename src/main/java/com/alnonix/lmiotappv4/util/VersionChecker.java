package com.alnonix.lmiotappv4.util;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

/**
 * Asks a release page (fir.im style, {"version","versionShort","changelog","installUrl",...}) for
 * the latest published version of the app; the answer goes to the callback.
 */
public class VersionChecker {

    public static void checkLatestVersion(Object tag, String url, StringCallback callback) {
        OkGo.<String>get(url)
                .tag(tag)
                .execute(callback);
    }
}
