package network.http.request;

import android.app.Application;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

/**
 * The app's one HTTP facade over OkGo: MyApp sets it up once, screens make requests through it
 * and cancel them by tag.
 */
public class HttpRequestFactory {

    private static final HttpRequestFactory INSTANCE = new HttpRequestFactory();

    private HttpRequestFactory() {
    }

    public static HttpRequestFactory getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        OkGo.getInstance().init(app);
    }

    public void setRetryCount(int retryCount) {
        OkGo.getInstance().setRetryCount(retryCount);
    }

    public void setCacheMode(CacheMode cacheMode) {
        OkGo.getInstance().setCacheMode(cacheMode);
    }

    public void setOkHttpClient(OkHttpClient client) {
        OkGo.getInstance().setOkHttpClient(client);
    }

    /** Cancels every request made with this tag; their callbacks are not called. */
    public void cancel(Object tag) {
        OkGo.getInstance().cancelTag(tag);
    }

    /** A GET request for the url, its body read as a string. */
    public static GetRequest<String> get(String url) {
        return OkGo.get(url);
    }

    /** The same as {@link #get(String)}. */
    public static GetRequest<String> create(String url) {
        return get(url);
    }

    /** The same as {@link #get(String)}. */
    public static GetRequest<String> newRequest(String url) {
        return get(url);
    }
}
