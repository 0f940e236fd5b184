package com.alnonix.lmiotappv4.jalnelix;

import com.jalnelix.sdk.core.JalnelixAPICallBack;

/**
 * The app's form of the intercom SDK's callback: the answer comes to onSuccess.
 */
public abstract class JalneLixCallback<T> implements JalnelixAPICallBack<T> {

    @Override
    public void onResponse(T response) {
        onSuccess(response);
    }

    public abstract void onSuccess(T t);
}
