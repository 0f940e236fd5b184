package com.jalnelix.sdk.core.network.rx;

import com.jalnelix.sdk.core.exception.CustomerThrowable;
import com.jalnelix.sdk.core.exception.ExceptionHandler;

import org.reactivestreams.Publisher;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

/**
 * retryWhen handler of the cloud calls: a call the cloud refuses for its token (AUTH_ERROR) is
 * tried once more after the token is fetched again; errorState counts the refusals since the
 * last call went through (CommonFlowableSubscriber resets it).
 */
public class NetworkAuthErrorRx implements Function<Flowable<Throwable>, Publisher<?>> {

    public static int errorState = 0;

    private final Flowable<?> refreshToken;

    public NetworkAuthErrorRx(Flowable<?> refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public Publisher<?> apply(Flowable<Throwable> errors) {
        return errors.flatMap(new Function<Throwable, Publisher<?>>() {
            @Override
            public Publisher<?> apply(Throwable throwable) {
                CustomerThrowable error = ExceptionHandler.handleException(throwable);
                if (error.getCode() == ExceptionHandler.AUTH_ERROR) {
                    synchronized (NetworkAuthErrorRx.class) {
                        if (errorState == 0) {
                            errorState++;
                            return refreshToken;
                        }
                    }
                }
                return Flowable.error(error);
            }
        });
    }
}
