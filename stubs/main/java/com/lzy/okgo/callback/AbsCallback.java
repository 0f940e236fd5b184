/*
 * Replacement for OkGo (com.lzy.okgo, not served by any registry): AbsCallback, a Callback
 * whose error and progress handlers do nothing unless overridden.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> implements Callback<T> {

    @Override
    public void onError(Response<T> response) {
    }

    @Override
    public void downloadProgress(Progress progress) {
    }
}
