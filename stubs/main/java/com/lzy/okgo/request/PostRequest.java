/*
 * Replacement for OkGo (com.lzy.okgo, not served by any registry): a POST request, its
 * parameters sent as a form body.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.FormBody;
import okhttp3.HttpUrl;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder generateRequest() {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) throw new IllegalArgumentException("bad url: " + url);
        final FormBody.Builder form = new FormBody.Builder();
        forEachParam(params, new ParamVisitor() {
            @Override
            public void visit(String key, String value) {
                form.add(key, value);
            }
        });
        return new okhttp3.Request.Builder().url(parsed).post(form.build());
    }
}
