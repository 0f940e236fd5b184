package network.http.request.callback;

import com.lzy.okgo.callback.StringCallback;

/**
 * The callback of a {@link network.http.request.HttpRequestFactory} request: the body as a
 * string, onSuccess/onError on the main thread.
 */
public abstract class ResponseCallback extends StringCallback {
}
