/*
 * Replacement for OkGo (com.lzy.okgo, not served by any registry): StringCallback, the body
 * read as a string (charset from the Content-Type, UTF-8 otherwise).
 */
package com.lzy.okgo.callback;

import okhttp3.ResponseBody;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) return null;
        try {
            return body.string();
        } finally {
            response.close();
        }
    }
}
