/*
 * Shows a host's automation list. A SceneConfig event selects the host and calls loadAutoList,
 * which fetches the list over MQTT through a lazily created AutoApi and hands it to the view.
 * Nothing is cached: each reply replaces what the view shows. Enable, rename and remove pass the
 * caller's callback straight to the API.
 */
package com.alnonix.lmiotappv4.ui.fragment.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.AutoApi;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoList;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.ui.base.BasePresenter;
import com.alnonix.lmiotappv4.ui.fragment.AutoFragment;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class AutoPresenter extends BasePresenter<AutoFragment> {

    /**
     * True after a host change and cleared by each load that passes its checks, so that load skips
     * the throttle.
     */
    private boolean hostReady = false;
    /**
     * Time of the last load attempt; the initial 0 lets the first call through.
     */
    private long lastLoadTime = 0;

    private AutoApi autoApi;
    private String hostId;

    public AutoPresenter(Context context, AutoFragment view) {
        super(context, view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the API without removing its callbacks; the next load creates a new one.
        autoApi = null;
    }

    public void observeHostChange() {
        if (view != null) {
            view.updateEmptyView(false, false);
        }
        disposables.add(RxBus.getInstance()
            .toObservable(SceneConfig.class)
            .subscribe(new Consumer<SceneConfig>() {
                @Override
                public void accept(SceneConfig config) {
                    // The old host's automations are cleared before the new state is known.
                    view.setAutoList(new ArrayList<>());
                    if (TextUtils.isEmpty(config.getName())) {
                        view.updateEmptyView(false, false);
                        hostReady = false;
                        // An empty host name releases the API so the next host gets a fresh one.
                        autoApi = null;
                    } else {
                        view.updateEmptyView(true, false);
                        hostReady = true;
                        hostId = config.getName();
                        if (autoApi != null) {
                            autoApi.setHostId(hostId);
                        }
                        loadAutoList(false);
                    }
                }
            })
        );
    }

    /**
     * Skipped when no host change happened and the last attempt is under 60 seconds old; force
     * resets the timer, so a forced call 10 s after a load is still sent.
     */
    public void loadAutoList(boolean force) {
        if (force) {
            lastLoadTime = 0;
        }
        if (!hostReady && System.currentTimeMillis() - lastLoadTime < 60 * 1000) {
            return;
        }
        if (TextUtils.isEmpty(hostId)) {
            return;
        }
        if (autoApi == null) {
            autoApi = new AutoApi(mqttServer, userId, hostId);
        }
        autoApi.getAutoList(new ErrorToastCallback<AutoList.Recv>() {

            @Override
            public void onSuccess(AutoList.Recv recv, int code, String message) {
                // A null or empty config shows the empty view with an empty list instead of
                // leaving the old list shown.
                if (recv.getConfig() == null || recv.getConfig().isEmpty()) {
                    if (view != null) {
                        view.updateEmptyView(true, false);
                        view.setAutoList(new ArrayList<>());
                    }
                    return;
                }

                if (view != null) {
                    view.updateEmptyView(true, true);
                    view.setAutoList(recv.getConfig());
                }
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                super.onFailure(errorCode, errMsg);
                if (view != null) {
                    view.stopRefreshing();
                }
            }
        });
        // Cleared after sending so only the first load per host change skips the throttle.
        hostReady = false;
        lastLoadTime = System.currentTimeMillis();
    }

    /**
     * This and the two methods below do nothing while autoApi is null, which holds until a load
     * runs with a host; the callback is then never called.
     */
    public void enableAuto(String autoId, boolean enable, ErrorToastCallback<String> callback) {
        if (autoApi == null) {
            return;
        }
        autoApi.enableAuto(autoId, enable, callback);
    }

    public void renameAuto(String autoId, String newName, ErrorToastCallback<String> callback) {
        if (autoApi == null) {
            return;
        }
        autoApi.settingAutoName(autoId, newName, callback);
    }

    public void removeAuto(String autoId, ErrorToastCallback<String> callback) {
        if (autoApi == null) {
            return;
        }
        autoApi.removeAuto(autoId, callback);
    }
}
