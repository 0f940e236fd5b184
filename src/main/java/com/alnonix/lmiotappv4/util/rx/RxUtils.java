/*
 * Runs actions and streams on either the Android main thread or the single worker thread owned by
 * SingleExecutor, optionally tied to an RxAppCompatActivity's lifecycle. The run* methods wrap an
 * Action in a Completable and log success or failure through Logger, so exceptions from the action
 * are logged rather than thrown to the caller. The lifecycle forms discard the Disposable and let
 * the LifecycleTransformer end the work. runUi and runDb return it so callers can pass it to
 * dispose(). The transformer factories subscribe on the worker thread and deliver either on the
 * main thread or back on the worker.
 */
package com.alnonix.lmiotappv4.util.rx;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;

import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.functions.Consumer;

public class RxUtils {

    @SuppressLint("CheckResult")
    public static void runUiWithLifecycle(@NonNull RxAppCompatActivity activity,
                                          @NonNull io.reactivex.functions.Action action) {
        // bindToLifecycle gives a transformer that ends the Completable at the activity event that
        // matches the one current when it subscribes, so an action still queued then is dropped.
        RxUtils.runUiWithLifecycle(activity.bindToLifecycle(), action);
    }

    @SuppressLint("CheckResult")
    public static void runUiWithLifecycle(@NonNull LifecycleTransformer<ActivityEvent> transformer,
                                          @NonNull io.reactivex.functions.Action action) {
        // subscribeOn the main-thread scheduler posts the action, so it runs later on the main
        // thread even when called from the main thread.
        io.reactivex.Completable.fromAction(action)
                .compose(transformer)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.d("ui operate success");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(throwable, "ui operate failed");
                    }
                });
    }

    @SuppressLint("CheckResult")
    public static void runDbWithLifecycle(@NonNull RxAppCompatActivity activity,
                                          @NonNull io.reactivex.functions.Action action) {
        RxUtils.runDbWithLifecycle(activity.bindToLifecycle(), action);
    }

    @SuppressLint("CheckResult")
    public static void runDbWithLifecycle(@NonNull LifecycleTransformer<ActivityEvent> transformer,
                                          @NonNull io.reactivex.functions.Action action) {
        // Every database action from any caller runs on the same single thread, one at a time, in
        // the order it was queued.
        io.reactivex.Completable.fromAction(action)
                .compose(transformer)
                .subscribeOn(executorScheduler())
                .subscribe(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.d("database operate success");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(throwable, "database operate failed");
                    }
                });
    }

    /**
     * Not tied to any lifecycle; the caller must keep the returned Disposable to cancel the
     * action.
     */
    public static io.reactivex.disposables.Disposable runUi(@NonNull io.reactivex.functions.Action action) {
        return io.reactivex.Completable.fromAction(action)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.d("ui operate success");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(throwable, "ui operate failed");
                    }
                });
    }

    public static io.reactivex.disposables.Disposable runDb(@NonNull io.reactivex.functions.Action action) {
        return io.reactivex.Completable.fromAction(action)
                .subscribeOn(executorScheduler())
                .subscribe(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.d("database operate success");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(throwable, "database operate failed");
                    }
                });
    }

    /**
     * A new Scheduler wrapper is built on each call, but every wrapper uses the same executor, so
     * all work here shares one thread and its queue.
     */
    private static Scheduler executorScheduler() {
        return io.reactivex.schedulers.Schedulers.from(SingleExecutor.getInstance().getExecutor());
    }

    /**
     * Both subscription and downstream delivery happen on the worker thread, so onNext handlers
     * run there too.
     */
    public static <T> ObservableTransformer<T, T> executorTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(RxUtils.executorScheduler())
                        .observeOn(RxUtils.executorScheduler());
            }
        };
    }

    public static <T> ObservableTransformer<T, T> ioMainTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(RxUtils.executorScheduler())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Single counterpart of ioMainTransformer, with the same threads.
     */
    public static <T> SingleTransformer<T, T> ioMainSingleTransformer() {
        return new SingleTransformer<T, T>() {
            @Override
            public SingleSource<T> apply(Single<T> upstream) {
                return upstream.subscribeOn(RxUtils.executorScheduler())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Skips null and already-disposed handles, so repeated calls are harmless.
     */
    public static void dispose(io.reactivex.disposables.Disposable disposable) {
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }
    // Names other callers use for the same work: a background (database) action, a main-thread
    // action, both bound to the activity's lifecycle, and the background-to-main transformer.
    public static void doInBackground(@NonNull RxAppCompatActivity activity, @NonNull io.reactivex.functions.Action action) {
        runDbWithLifecycle(activity, action);
    }

    public static void runAsync(@NonNull RxAppCompatActivity activity, @NonNull io.reactivex.functions.Action action) {
        runDbWithLifecycle(activity, action);
    }

    public static void runInBackground(@NonNull RxAppCompatActivity activity, @NonNull io.reactivex.functions.Action action) {
        runDbWithLifecycle(activity, action);
    }

    public static void doOnMainThread(@NonNull RxAppCompatActivity activity, @NonNull io.reactivex.functions.Action action) {
        runUiWithLifecycle(activity, action);
    }

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return ioMainTransformer();
    }

    public static <T> ObservableTransformer<T, T> ioToMain() {
        return ioMainTransformer();
    }

    public static <T> ObservableTransformer<T, T> schedulersTransformer() {
        return ioMainTransformer();
    }
}
