/*
 * Loads the signed-in user's info when a cloud login or phone binding event arrives, and shows the
 * phone number. When no phone is bound, it starts a repeating reminder on the main thread.
 * observeUserEvents must run first, because it creates the UserApi that loadUserInfo needs.
 */
package com.alnonix.lmiotappv4.ui.fragment.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.UserApi;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudLogin;
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserInfo;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;
import com.alnonix.lmiotappv4.bean.BindPhone;
import com.alnonix.lmiotappv4.ui.base.BasePresenter;
import com.alnonix.lmiotappv4.ui.fragment.PersonalFragment;
import com.alnonix.lmiotappv4.util.AppConfigUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class PersonalPresenter extends BasePresenter<PersonalFragment> {

    /**
     * The single active reminder timer; disposed and possibly replaced on every successful user
     * info reply.
     */
    private Disposable timerDisposable;
    private UserApi userApi;

    public PersonalPresenter(Context context, PersonalFragment view) {
        super(context, view);
    }

    /**
     * Returns without a request until observeUserEvents has created the API.
     */
    private void loadUserInfo() {
        if (userApi == null) {
            return;
        }
        userApi.getUserInfo(new IBaseCallback<UserInfo.Recv>() {

            @Override
            public void onSuccess(UserInfo.Recv recv, int code, String message) {
                String userPhone = recv.getUserPhone();
                if (view != null) {
                    view.setPhoneStatus(userPhone);
                }

                // An empty phone starts the reminder; a bound phone only stops any earlier timer.
                startPhoneCheckTimer(TextUtils.isEmpty(userPhone));
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                if (view != null) {
                    view.showToast(R.string.main_personal_get_user_info_failed);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Callbacks are removed before the base cleanup runs.
        if (userApi != null) {
            userApi.removeAllCallbacks();
        }
        super.onDestroy();
    }

    public void observeUserEvents() {
        // Each call creates a new UserApi and adds a new pair of subscriptions.
        userApi = new UserApi(mqttServer, userId);
        disposables.add(RxBus.getInstance()
            .toObservable(CloudLogin.Recv.class)
            .subscribe(new Consumer<CloudLogin.Recv>() {
                @Override
                public void accept(CloudLogin.Recv recv) {
                    loadUserInfo();
                }
            }));

        disposables.add(RxBus.getInstance()
            .toObservable(BindPhone.class)
            .subscribe(new Consumer<BindPhone>() {
                @Override
                public void accept(BindPhone bindPhone) {
                    loadUserInfo();
                }
            }));
    }

    /**
     * Disposing the old timer first keeps at most one reminder running across reloads. The period
     * is 1 minute when USER_ID_NOT_UNIQUE is true, else 3; interval first emits after one full
     * period, so a 3-minute timer first reminds at 3 minutes.
     */
    private void startPhoneCheckTimer(boolean isShow) {
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        if (isShow) {
            boolean forNumber = PreferenceUtils.getBoolean("USER_ID_NOT_UNIQUE", false);
            int period = forNumber ? 1 : 3;
            timerDisposable =
                Observable.interval(period, TimeUnit.MINUTES).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            AppConfigUtils.showBindPhoneReminder(context);
                        }
                    });
            // Also added to disposables, so it is kept with the presenter's other subscriptions.
            disposables.add(timerDisposable);
        }
    }
}
