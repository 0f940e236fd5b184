/*
 * Presenter base that reads the MQTT server and decrypts the stored user id once in the
 * constructor. It holds the context and a view of type T, and collects Rx subscriptions in
 * disposables. onDestroy disposes them and drops context and view, so presenter code that runs
 * afterwards sees both as null.
 */
package com.alnonix.lmiotappv4.ui.base;

import android.content.Context;

import com.alnonix.lmiotappv4.util.DesCryptoUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BasePresenter<T extends BaseModel> {
    protected String userId;
    protected String mqttServer;
    protected Context context;
    public T view;
    /**
     * Once onDestroy has disposed this container, any disposable added to it later is disposed at
     * once.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    public BasePresenter(Context context, T view) {
        this.context = context;
        this.view = view;
        this.mqttServer = PreferenceUtils
                .getString(this.context,
                        "MQTT_SERVER_IP",
                        "mqtt.example:1883");
        String userId = PreferenceUtils.getString(this.context,
                "USER_ID", "");
        String mark = PreferenceUtils.getString(this.context,
                "HOST_MARK", "");
        // Same key rule as BaseActivity: HOST_MARK followed by its hash code in decimal.
        userId = DesCryptoUtils.decrypt(userId, mark + mark.hashCode());
        this.userId = userId;
    }

    public String getMqttServer() {
        return mqttServer;
    }

    public String getUserId() {
        return userId;
    }

    public void onDestroy() {
        // Cancels every subscription collected so far.
        disposables.dispose();
        disposables.clear();
        this.context = null;
        this.view = null;
    }
}
