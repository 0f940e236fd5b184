package com.alnonix.lmiotappv4.util.rx;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;

import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.m;
import io.reactivex.p;
import io.reactivex.q;
import io.reactivex.s;
import io.reactivex.t;
import io.reactivex.v;
import io.reactivex.w;
import io.reactivex.z.f;

public class RxUtils {

    @SuppressLint("CheckResult")
    public static void runUiWithLifecycle(@NonNull RxAppCompatActivity activity,
                                          @NonNull io.reactivex.z.a_2 action) {
        RxUtils.runUiWithLifecycle(activity.bindToLifecycle(), action);
    }

    @SuppressLint("CheckResult")
    public static void runUiWithLifecycle(@NonNull LifecycleTransformer<ActivityEvent> transformer,
                                          @NonNull io.reactivex.z.a_2 action) {
        io.reactivex.a_2.a(action)
                .a(transformer)
                .a(io.reactivex.x.c.a_2.a())
                .a(new io.reactivex.z.a_2() {
                    @Override
                    public void run() throws Exception {
                        Logger.d("ui operate success");
                    }
                }, new f<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(throwable, "ui operate failed");
                    }
                });
    }

    @SuppressLint("CheckResult")
    public static void runDbWithLifecycle(@NonNull RxAppCompatActivity activity,
                                          @NonNull io.reactivex.z.a_2 action) {
        RxUtils.runDbWithLifecycle(activity.bindToLifecycle(), action);
    }

    @SuppressLint("CheckResult")
    public static void runDbWithLifecycle(@NonNull LifecycleTransformer<ActivityEvent> transformer,
                                          @NonNull io.reactivex.z.a_2 action) {
        io.reactivex.a_2.a(action)
                .a(transformer)
                .a(executorScheduler())
                .a(new io.reactivex.z.a_2() {
                    @Override
                    public void run() throws Exception {
                        Logger.d("database operate success");
                    }
                }, new f<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(throwable, "database operate failed");
                    }
                });
    }

    public static io.reactivex.disposables.b_2 runUi(@NonNull io.reactivex.z.a_2 action) {
        return io.reactivex.a_2.a(action)
                .a(io.reactivex.x.c.a_2.a())
                .a(new io.reactivex.z.a_2() {
                    @Override
                    public void run() throws Exception {
                        Logger.d("ui operate success");
                    }
                }, new f<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(throwable, "ui operate failed");
                    }
                });
    }

    public static io.reactivex.disposables.b_2 runDb(@NonNull io.reactivex.z.a_2 action) {
        return io.reactivex.a_2.a(action)
                .a(executorScheduler())
                .a(new io.reactivex.z.a_2() {
                    @Override
                    public void run() throws Exception {
                        Logger.d("database operate success");
                    }
                }, new f<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(throwable, "database operate failed");
                    }
                });
    }

    private static s executorScheduler() {
        return io.reactivex.d0.b_2.a(SingleExecutor.getInstance().getExecutor());
    }

    public static <T> q<T, T> executorTransformer() {
        return new q<T, T>() {
            @Override
            public p<T> apply(m<T> upstream) {
                return upstream.b(RxUtils.executorScheduler())
                        .a(RxUtils.executorScheduler());
            }
        };
    }

    public static <T> q<T, T> ioMainTransformer() {
        return new q<T, T>() {
            @Override
            public p<T> apply(m<T> upstream) {
                return upstream.b(RxUtils.executorScheduler())
                        .a(io.reactivex.x.c.a_2.a());
            }
        };
    }

    public static <T> w<T, T> ioMainSingleTransformer() {
        return new w<T, T>() {
            @Override
            public v<T> apply(t<T> upstream) {
                return upstream.b(RxUtils.executorScheduler())
                        .a(io.reactivex.x.c.a_2.a());
            }
        };
    }

    public static void dispose(io.reactivex.disposables.b_2 disposable) {
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }
}
