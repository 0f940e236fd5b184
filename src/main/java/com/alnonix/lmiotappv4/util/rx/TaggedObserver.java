/*
 * Observer base that passes each item to the abstract onValue and logs errors with its tag through
 * Logger. It does nothing on subscribe or completion, so subclasses only implement onValue.
 */
package com.alnonix.lmiotappv4.util.rx;

import com.alnonix.alnonix_mqtt_sdk.util.Logger;

import io.reactivex.Observer;

public abstract class TaggedObserver<T> implements Observer<T> {
    /**
     * Stays null when the no-argument constructor is used, so errors are then logged with a null
     * message.
     */
    private String tag;

    public TaggedObserver() {
    }

    protected TaggedObserver(String tag) {
        this.tag = tag;
    }

    @Override
    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

    }

    @Override
    public void onNext(T t) {
        onValue(t);
    }

    @Override
    public void onError(Throwable e) {
        Logger.e(e, tag);
    }

    @Override
    public void onComplete() {

    }

    public abstract void onValue(T value);
}
