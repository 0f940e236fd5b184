package com.jalnelix.sdk.core;

import com.jalnelix.sdk.core.exception.CustomerThrowable;

/**
 * The answer of one intercom cloud call, delivered on the main thread.
 */
public interface JalnelixAPICallBack<T> {

    void onResponse(T response);

    void onFailure(CustomerThrowable throwable);
}
