/*
 * A process-wide event bus built from one serialized PublishRelay held by a lazily created
 * singleton. post forwards an object only while at least one observer is subscribed, so events
 * posted with no subscribers are dropped, not queued. Both toObservable variants deliver on the
 * Android main thread, and the typed one passes on only instances of the requested class.
 */
package com.alnonix.alnonix_mqtt_sdk;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class RxBus {
    /**
     * 总线
     */
    private final Relay<Object> mBus;

    public static RxBus getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class is initialised on first access to getInstance, which gives lazy,
     * thread-safe creation without locking.
     */
    private static class SingletonHolder {
        static RxBus instance = new RxBus();
    }

    private RxBus() {
        // toSerialized makes accept safe to call from several threads at once.
        mBus = PublishRelay.create().toSerialized();
    }

    /**
     * 是否有观察者
     *
     * @return boolean
     */
    private boolean hasObserve() {
        return mBus.hasObservers();
    }

    /**
     * 提供事件发送接口
     *
     * @param object object
     */
    public void post(Object object) {
        // With no observers the event is discarded; a PublishRelay never replays past events to
        // later subscribers.
        if (hasObserve()) {
            mBus.accept(object);
        }
    }

    /**
     * 提供事件订阅接口
     *
     * @return Observable<Object>
     */
    public Observable<Object> toObservable() {
        return mBus.observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 只接受一个特定的订阅事件
     *
     * @param cls cls
     * @param <T> 传输类型
     * @return Observable<T>
     */
    public <T> Observable<T> toObservable(Class<T> cls) {
        return mBus.ofType(cls).observeOn(AndroidSchedulers.mainThread());
    }
}
