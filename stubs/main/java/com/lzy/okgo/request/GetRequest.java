/*
 * Replacement for OkGo (com.lzy.okgo, not served by any registry): a GET request, its
 * parameters sent in the query string.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder generateRequest() {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) throw new IllegalArgumentException("bad url: " + url);
        final HttpUrl.Builder urlBuilder = parsed.newBuilder();
        forEachParam(params, new ParamVisitor() {
            @Override
            public void visit(String key, String value) {
                urlBuilder.addQueryParameter(key, value);
            }
        });
        return new okhttp3.Request.Builder().url(urlBuilder.build()).get();
    }
}
