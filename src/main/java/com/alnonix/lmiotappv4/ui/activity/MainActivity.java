/*
 * Runs the app's main screen: five tab fragments share one container and are switched by hiding
 * and showing them from a bottom navigation bar, and a floating button opens the voice tab once
 * microphone permission is granted. initData builds or restores the fragments, wires the bar,
 * opens the cloud MQTT connection and starts the alarm service. It then schedules an update check,
 * refreshes the stored broker address and may prompt about battery optimization. A double back
 * press sends an "exit" intent back to this activity, which finishes it; onDestroy disconnects
 * MQTT, stops the service and then ends the process.
 */
package com.alnonix.lmiotappv4.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.lzy.okgo.callback.StringCallback;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.bean.mqtt.ConnectOption;
import com.alnonix.alnonix_mqtt_sdk.callback.OnStateChangedListener;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.bean.AppUpdate;
import com.alnonix.lmiotappv4.bean.rx_msg.ThemeChange;
import com.alnonix.lmiotappv4.service.AlarmService1;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.ui.fragment.AreaFragment;
import com.alnonix.lmiotappv4.ui.fragment.AreaTaltatroFragment;
import com.alnonix.lmiotappv4.ui.fragment.AutoFragment;
import com.alnonix.lmiotappv4.ui.fragment.HomeFragment;
import com.alnonix.lmiotappv4.ui.fragment.HomeTaltatroFragment;
import com.alnonix.lmiotappv4.ui.fragment.PersonalFragment;
import com.alnonix.lmiotappv4.ui.fragment.VoiceFragment;
import com.alnonix.lmiotappv4.util.AppConfigUtils;
import com.alnonix.lmiotappv4.util.AppUpdateChecker;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.ThemeUtils;
import com.alnonix.lmiotappv4.util.rx.TaggedObserver;
import com.lzy.okgo.model.Response;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * The five tab fragments. showFragment calls isVisible on all of them without null checks, so
     * it may only run after initData has assigned them.
     */
    private HomeFragment homeFragment;
    private AreaFragment areaFragment;
    private VoiceFragment voiceFragment;
    private AutoFragment autoFragment;
    private PersonalFragment personalFragment;
    /**
     * Set in initData. requestRecordAudioPermission relies on it being set, which holds because
     * the floating button listener is registered after the assignment.
     */
    private BottomNavigationViewEx navigationView;

    /**
     * Broker address handed to MqttManager. It stays empty until connectMqtt or
     * addMqttStateChangedListener loads it from preferences, and it is not reloaded afterwards, so
     * an address stored later by fetchMqttServerAddress is only used by a later instance.
     */
    private String mqttServerIp;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show the toast.
     */
    private long lastBackPressTime = 0;

    /**
     * Set from the "exit" extra in onNewIntent; when true, onDestroy ends the process with
     * System.exit(0).
     */
    private boolean exitApp = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Schedules an app update check 5 seconds later on the navigation bar's handler. It returns
     * when the bar is null because the delay needs that view. onDestroy clears the handler's
     * pending callbacks, so a check that has not started yet is dropped.
     */
    private void subscribeDeviceStates() {
        if (null == navigationView) {
            return;
        }
        navigationView.postDelayed(new Runnable() {
            @Override
            public void run() {
                //check update now
                final String host = AppConfigUtils.getUpdateMark(MainActivity.this);
                final AppUpdateChecker updateChecker = new AppUpdateChecker(MainActivity.this);
                // No update host configured means no check is made.
                if (TextUtils.isEmpty(host)) {
                    return;
                }
                if (!TextUtils.isEmpty(host)) {
                    updateChecker.checkAppUpdate(host, false);
                }
            }
        }, 5 * 1000);
    }

    /**
     * Sets the client identity (device model, type "app") and a message queue size of 18 on the
     * shared MqttManager before createConnect, so the connection is created with them. The
     * connection is registered under the name "CLOUD" with credentials from preferences, which are
     * empty strings when unset.
     */
    private void connectMqtt() {
        MqttManager.getInstance().setOs(Build.MODEL);
        MqttManager.getInstance().setType("app");
        MqttManager.getInstance().setMqttMessageQueueSize(18);
        // Fallback order: the address already in the field, then the stored "MQTT_SERVER_IP", then
        // the built-in default.
        if (TextUtils.isEmpty(mqttServerIp)) {
            mqttServerIp = PreferenceUtils.getString(
                    "MQTT_SERVER_IP",
                    "broker.example:1883");
        }
        final ConnectOption connectOption = new ConnectOption();
        connectOption.setUserName(PreferenceUtils.getString("MQTT_SERVER_USER_ID", ""));
        connectOption.setPassword(PreferenceUtils.getString("MQTT_SERVER_USER_PWD", ""));
        MqttManager.getInstance().createConnect(
                getApplicationContext(),
                "CLOUD",
                mqttServerIp,
                connectOption
        );

        //开启报警服务
        startService(new Intent(this, AlarmService1.class));
    }

    /**
     * Shows the exemption dialog only when every check passes: the reminder preference is still on
     * (default true), the API level is at least 23, the app is not already exempt, and some
     * activity can handle the request. OK opens the system screen, "no longer remind" stores false
     * so later launches return at the first check, and cancel only closes the dialog.
     */
    private void requestIgnoreBatteryOptimization() {
        if (!PreferenceUtils.getBoolean("IGNORE_BATTERY_OPTIMIZATIONS_FOR_APP", true))
            return;
        // The exemption query and the request action exist only from API 23, so older devices
        // return here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            if (powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                return;
            }
        } else {
            return;
        }

        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        // Without this check, startActivity on a device with no handler would throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        new MaterialDialog.Builder(this)
                .title(R.string.notice)
                .content(R.string.remind_user_ignore_battery_optimizations)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        startActivity(intent);
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        PreferenceUtils
                                .putBooleanAsync("IGNORE_BATTERY_OPTIMIZATIONS_FOR_APP", false);
                    }
                })
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .neutralText(R.string.no_longer_remind)
                .show();
    }

    /**
     * With RECORD_AUDIO granted, selects bar item 2, or tells the voice fragment to resume
     * listening if that item is already current. Without the permission it asks at runtime. A
     * grant re-enters this method and takes the granted path. A denial shows a dialog whose OK
     * asks again, so the user loops until they grant or cancel.
     */
    private void requestRecordAudioPermission() {
        if (AndPermission.hasPermissions(this, "android.permission.RECORD_AUDIO")) {
            if (navigationView.getCurrentItem() != 2) {
                // Changing the bar selection goes through the selection listener set in initData,
                // which performs the fragment switch.
                navigationView.setCurrentItem(2);
            } else {
                if (voiceFragment != null) {
                    voiceFragment.resumeListening();
                }
            }
        } else {
            AndPermission.with(MainActivity.this)
                    .runtime()
                    .permission("android.permission.RECORD_AUDIO")
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            requestRecordAudioPermission();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            new AlertDialog.Builder(MainActivity.this)
                                    .setMessage(R.string.request_permission_notice)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestRecordAudioPermission();
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    })
                    .start();
        }
    }

    private void fetchMqttServerAddress() {
        if (PreferenceUtils.getBoolean("MQTT_SERVER_USER_CUSTOM", false))
            return;
        StringCallback callback = new StringCallback() {
            @Override
            public void onSuccess(final Response<String> response) {
                String result = response.body();
                if (TextUtils.isEmpty(result)) return;
                // Malformed JSON, a null data list (the for-each throws) or a null URL all end in
                // the catch and are only logged.
                try {
                    Gson gson = GsonUtil.newGson();
                    AppUpdate appUpdate = gson.fromJson(result, AppUpdate.class);
                    List<AppUpdate.Data> dataList = appUpdate.getData();

                    for (AppUpdate.Data data : dataList) {
                        if (!TextUtils.equals(data.getServerType(), "MqttServerUrl")) {
                            continue;
                        }
                        PreferenceUtils.putStringAsync(
                                "MQTT_SERVER_IP",
                                data.getDownloadUrl().replace("http://", "")
                        );
                    }
                } catch (Exception e) {
                    Logger.e(e, "setMqttServerAddress");
                }
            }
        };

        AppConfigUtils.fetchServerList(this, callback);
    }

    /**
     * Loads the address the same way connectMqtt does, so a listener is registered under the same
     * address key that the connection was created with in this instance.
     */
    public void addMqttStateChangedListener(OnStateChangedListener listener) {
        if (TextUtils.isEmpty(mqttServerIp)) {
            mqttServerIp = PreferenceUtils.getString(
                    "MQTT_SERVER_IP",
                    "broker.example:1883");
        }
        MqttManager.getInstance().addOnMqttServiceStateChangedListener(
                mqttServerIp,
                listener);
    }

    /**
     * Indices 0 to 4 are home, area, voice, auto and personal. One transaction hides the other
     * four and shows the chosen fragment. If the target is already visible, the method returns
     * before committing; any other index commits an empty transaction.
     */
    public void showFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (index) {
            case 0:
                if (homeFragment.isVisible()) return;
                transaction
                        .hide(areaFragment)
                        .hide(voiceFragment)
                        .hide(autoFragment)
                        .hide(personalFragment)
                        .show(homeFragment);
                break;
            case 1:
                if (areaFragment.isVisible()) return;
                transaction
                        .hide(homeFragment)
                        .hide(voiceFragment)
                        .hide(autoFragment)
                        .hide(personalFragment)
                        .show(areaFragment);
                break;
            case 2:
                if (voiceFragment.isVisible()) return;
                transaction
                        .hide(homeFragment)
                        .hide(areaFragment)
                        .hide(autoFragment)
                        .hide(personalFragment)
                        .show(voiceFragment);
                break;
            case 3:
                if (autoFragment.isVisible()) return;
                transaction
                        .hide(homeFragment)
                        .hide(areaFragment)
                        .hide(voiceFragment)
                        .hide(personalFragment)
                        .show(autoFragment);
                break;
            case 4:
                if (personalFragment.isVisible()) return;
                transaction
                        .hide(homeFragment)
                        .hide(areaFragment)
                        .hide(voiceFragment)
                        .hide(autoFragment)
                        .show(personalFragment);
                break;
        }
        // commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws
        // after onSaveInstanceState. The cost is that the switch may be lost if the activity is
        // later restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Clears pending delayed work first, so the update check cannot fire on a destroyed
        // activity. Then all MQTT connections are closed and the alarm service is stopped.
        if (null != navigationView && null != navigationView.getHandler()) {
            navigationView.getHandler().removeCallbacksAndMessages(null);
        }
        MqttManager.getInstance().disconnectAll();
        stopService(new Intent(this, AlarmService1.class));
        super.onDestroy();
        // The exit runs only after super.onDestroy, so the activity's own teardown has completed
        // first.
        if (exitApp) {
            System.exit(0);
        }
    }

    /**
     * The first back press within any 2-second window shows a toast; a second press inside the
     * window exits. For example, a press at 10000 ms shows the toast, and a press at 11500 ms
     * (1500 ≤ 2000) exits. Returning true consumes the key, so the default back behaviour never
     * finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
                showToast(R.string.exit_app);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                Intent mIntent = new Intent(this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP clears activities above this one and delivers the
                // intent to this instance through onNewIntent instead of creating a new one.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mIntent.putExtra("exit", true);
                startActivity(mIntent);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Any new intent resets the flag; only one that carries the exit extra as true
            // finishes the activity.
            exitApp = intent.getBooleanExtra("exit", false);
            if (exitApp) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ThemeChange handler sets this flag before recreating, so the recreated screen opens
        // the personal tab. Clearing the flag keeps later resumes on whatever tab is current.
        if (ThemeUtils.isThemeSettingComplete(this)) {
            showFragment(4);
            ThemeUtils.setThemeSettingComplete(this, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys are the class names that initData reads back. A HomeTaltatroFragment or
        // AreaTaltatroFragment is stored under its base class key.
        if (null != homeFragment && homeFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, HomeFragment.class.getName(), homeFragment);
        }
        if (null != areaFragment && areaFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, AreaFragment.class.getName(), areaFragment);
        }
        if (null != voiceFragment && voiceFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, VoiceFragment.class.getName(), voiceFragment);
        }
        if (null != autoFragment && autoFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, AutoFragment.class.getName(), autoFragment);
        }
        if (null != personalFragment && personalFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, PersonalFragment.class.getName(), personalFragment);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        AppConfigUtils.updateCloudTopic(this);
        AppConfigUtils.initDefaultConfig(this);
        AppConfigUtils.getUserId(this);

        if (savedInstanceState != null) {
            // On restore, the FragmentManager has already re-attached the old fragments, so taking
            // them by their saved keys avoids stacking duplicates in the container.
            homeFragment = (HomeFragment) getSupportFragmentManager().getFragment(savedInstanceState, HomeFragment.class.getName());
            areaFragment = (AreaFragment) getSupportFragmentManager().getFragment(savedInstanceState, AreaFragment.class.getName());
            voiceFragment = (VoiceFragment) getSupportFragmentManager().getFragment(savedInstanceState, VoiceFragment.class.getName());
            autoFragment = (AutoFragment) getSupportFragmentManager().getFragment(savedInstanceState, AutoFragment.class.getName());
            personalFragment = (PersonalFragment) getSupportFragmentManager().getFragment(savedInstanceState, PersonalFragment.class.getName());
        } else {
            // On a fresh start the container is empty, so these lookups return null and new
            // fragments are created.
            homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
            if (null == homeFragment) {
                // Style 2 selects the Taltatro variants; any other stored value, or none, keeps the
                // default fragments.
                if (PreferenceUtils.getInt("HOME_SHOW_STYLE", 1) == 2) {
                    homeFragment = new HomeTaltatroFragment();
                } else {
                    homeFragment = new HomeFragment();
                }
            }
            areaFragment = (AreaFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
            if (null == areaFragment) {
                if (PreferenceUtils.getInt("HOME_SHOW_STYLE", 1) == 2) {
                    areaFragment = new AreaTaltatroFragment();
                } else {
                    areaFragment = new AreaFragment();
                }
            }
            voiceFragment = (VoiceFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
            if (null == voiceFragment) {
                voiceFragment = new VoiceFragment();
            }
            autoFragment = (AutoFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
            if (null == autoFragment) {
                autoFragment = new AutoFragment();
            }
            personalFragment = (PersonalFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
            if (null == personalFragment) {
                personalFragment = new PersonalFragment();
            }
        }

        // Each fragment is added in its own transaction with its class name as the tag. These
        // commits are queued before the showFragment(0) transaction below, so its hides apply to
        // fragments that are already added.
        if (null != homeFragment && !homeFragment.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.main_container, homeFragment, HomeFragment.class.getName())
                    .commit();
        }
        if (null != areaFragment && !areaFragment.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.main_container, areaFragment, AreaFragment.class.getName())
                    .commit();
        }
        if (null != voiceFragment && !voiceFragment.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.main_container, voiceFragment, VoiceFragment.class.getName())
                    .commit();
        }
        if (null != autoFragment && !autoFragment.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.main_container, autoFragment, AutoFragment.class.getName())
                    .commit();
        }
        if (null != personalFragment && !personalFragment.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.main_container, personalFragment, PersonalFragment.class.getName())
                    .commit();
        }
        navigationView = findViewById(R.id.main_bottom_nav);
        // 1: labels always shown
        navigationView.setLabelVisibilityMode(1);
        navigationView.setItemHorizontalTranslationEnabled(false);
        navigationView.enableAnimation(true);
        // Each menu id maps to one showFragment index; returning true marks the tapped item as
        // selected.
        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        showFragment(0);
                        break;
                    case R.id.navigation_area:
                        showFragment(1);
                        break;
                    case R.id.navigation_voice:
                        showFragment(2);
                        break;
                    case R.id.navigation_auto:
                        showFragment(3);
                        break;
                    case R.id.navigation_me:
                        showFragment(4);
                        break;
                }
                return true;
            }
        });
        findViewById(R.id.main_bottom_fab)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestRecordAudioPermission();
                    }
                });
        showFragment(0);
        connectMqtt();
        // bindToLifecycle ends the subscription with the activity. A ThemeChange with flag 0
        // records the pending tab switch for onResume, posts flag 1 and recreates the activity.
        // This handler ignores flag 1, so its own post does not loop back.
        RxBus.getInstance()
                .toObservable(ThemeChange.class)
                .compose(bindToLifecycle())
                .subscribe(new TaggedObserver<ThemeChange>() {
                    @Override
                    public void onValue(ThemeChange themeChange) {
                        if (themeChange.flag == 0) {
                            ThemeUtils.setThemeSettingComplete(MainActivity.this, true);
                            RxBus.getInstance().post(new ThemeChange(1));
                            MainActivity.this.recreate();
                        }
                    }
                });
        // This handler ignores flag 1, so the startup post does not trigger a recreate here.
        RxBus.getInstance().post(new ThemeChange(1));
        subscribeDeviceStates();
        fetchMqttServerAddress();
        requestIgnoreBatteryOptimization();
    }

}
