/*
 * Wraps an RxJava FlowableSubscriber so that subclasses get errors already converted by
 * ExceptionHandler into a CustomerThrowable. onSubscribe stores the subscription, requests every
 * item, resets NetworkAuthErrorRx.errorState and then calls onStart. The final onError logs the
 * error, passes the converted error to the abstract overload and then calls onComplete, so
 * errorState is reset on both the error and the completion path.
 */
package com.jalnelix.sdk.core;

import com.jalnelix.sdk.core.exception.CustomerThrowable;
import com.jalnelix.sdk.core.exception.ExceptionHandler;
import com.jalnelix.sdk.core.network.rx.NetworkAuthErrorRx;

import logging.core.util.AppLog;

/**
 * 包装好Subscriber 消除异常
 */
public abstract class CommonFlowableSubscriber<T> implements
        io.reactivex.FlowableSubscriber<T> {

    private static final String TAG = "CommonFlowableSubscriber";

    private org.reactivestreams.Subscription mSubscription;

    public CommonFlowableSubscriber() {
    }

    /**
     * 取消事件订阅
     */
    public void cancel() {
        // mSubscription stays null until onSubscribe runs, so cancel does nothing before then.
        if (null != mSubscription) {
            mSubscription.cancel();
        }
    }

    public org.reactivestreams.Subscription getSubscription() {
        return mSubscription;
    }

    public abstract void onStart();

    /**
     * Throwable 经 ExceptionHandler 转换后， 可以在 onError(CustomerThrowable e)重载里拿到
     * CustomerThrowable
     *
     */
    @Override
    public final void onError(Throwable e) {
        if (null != e && null != e.getMessage()) {
            AppLog.error(TAG, e.getMessage());
        } else {
            AppLog.error(TAG, "Throwable  || Message == Null");
        }
        String message = "";
        if (null != e.getCause()) {
            message = e.getCause().getMessage();
        }
        AppLog.info(TAG, "--> " + message);
        onError(ExceptionHandler.handleException(e));
        // Called after the overload, so any onComplete override in a subclass also runs once for
        // every error.
        onComplete();
    }

    public abstract void onError(CustomerThrowable e);

    @Override
    public void onComplete() {
        NetworkAuthErrorRx.errorState = 0;
    }

    @Override
    public void onSubscribe(org.reactivestreams.Subscription s) {
        mSubscription = s;
        // Requesting Long.MAX_VALUE turns off backpressure, so upstream may emit everything
        // without further request calls.
        mSubscription.request(Long.MAX_VALUE);
        // 上一次是否进入过Error状态的状态值重置
        NetworkAuthErrorRx.errorState = 0;

        onStart();
    }
}
