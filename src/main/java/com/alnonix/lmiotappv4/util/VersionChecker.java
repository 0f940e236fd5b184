package com.alnonix.lmiotappv4.util;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

/**
 * Asks a release server for its latest version (the JSON FirAppVersion reads); the answer goes
 * to the callback. Requests carry the tag, so they can be cancelled with it.
 */
public class VersionChecker {

    public static void checkLatestVersion(Object tag, String url, StringCallback callback) {
        OkGo.<String>get(url).tag(tag).execute(callback);
    }
}
