/*
 * Replacement for OkGo (com.lzy.okgo, not served by any registry): the base of a request.
 * Collects url, tag and parameters, sends the OkHttp call asynchronously, retries it on a
 * network failure, converts the body on the network thread and delivers the result on the main
 * thread, unless the request was cancelled by its tag.
 */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;
    protected final LinkedHashMap<String, List<String>> params = new LinkedHashMap<>();
    protected CacheMode cacheMode;
    protected int retryCount;
    private volatile boolean canceled;
    private volatile Call call;

    protected Request(String url) {
        this.url = url;
        OkGo okGo = OkGo.getInstance();
        this.cacheMode = okGo.getCacheMode();
        this.retryCount = okGo.getRetryCount();
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public Object getTag() {
        return tag;
    }

    public R params(String key, String value) {
        if (key != null && value != null) {
            List<String> values = params.get(key);
            if (values == null) params.put(key, values = new ArrayList<>());
            values.add(value);
        }
        return (R) this;
    }

    /** The OkHttp request with this request's method, url and parameters. */
    protected abstract okhttp3.Request.Builder generateRequest();

    protected static void forEachParam(Map<String, List<String>> params, ParamVisitor visitor) {
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            for (String v : e.getValue()) visitor.visit(e.getKey(), v);
        }
    }

    protected interface ParamVisitor {
        void visit(String key, String value);
    }

    /** Cancels this request: the call stops and no callback follows. */
    public void cancel() {
        canceled = true;
        Call c = call;
        if (c != null) c.cancel();
    }

    /**
     * Only onSuccess or onError follows in this stub, whereas OkGo also calls onStart before
     * sending and onFinish afterwards.
     */
    public void execute(final Callback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        final okhttp3.Request request;
        try {
            okhttp3.Request.Builder builder = generateRequest().tag(tag);
            if (cacheMode == CacheMode.NO_CACHE) builder.cacheControl(CacheControl.FORCE_NETWORK);
            request = builder.build();
        } catch (final RuntimeException e) {
            deliver(callback, Response.<T>error(e));
            return;
        }
        okGo.track(this, true);
        send(okGo.getOkHttpClient(), request, callback, 0);
    }

    private void send(final OkHttpClient client, final okhttp3.Request request, final Callback<T> callback,
                      final int attempt) {
        if (canceled) return;
        Call c = client.newCall(request);
        call = c;
        c.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (canceled || c.isCanceled()) return;
                // Every network failure is retried here, while OkGo retries only a socket timeout.
                if (attempt < retryCount) {
                    send(client, request, callback, attempt + 1);
                } else {
                    deliver(callback, Response.<T>error(e));
                }
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                if (canceled) {
                    raw.close();
                    return;
                }
                // Any non-2xx status becomes an error here without convertResponse, while OkGo
                // sends only 404 and 5xx to onError and converts the other codes.
                if (!raw.isSuccessful()) {
                    raw.close();
                    deliver(callback, Response.<T>error(new IOException("HTTP " + raw.code() + " " + raw.message())));
                    return;
                }
                try {
                    T body = callback.convertResponse(raw);
                    deliver(callback, Response.success(body));
                } catch (Throwable t) {
                    raw.close();
                    deliver(callback, Response.<T>error(t));
                }
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                OkGo.getInstance().track(Request.this, false);
                if (canceled) return;
                if (response.isSuccessful()) callback.onSuccess(response);
                else callback.onError(response);
            }
        });
    }
}
