package com.alnonix.lmiotappv4.ui.fragment.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.MqttActionListener;
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.CloudApi;
import com.alnonix.alnonix_mqtt_sdk.api.HostApi;
import com.alnonix.alnonix_mqtt_sdk.api.IApi;
import com.alnonix.alnonix_mqtt_sdk.api.MsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudLogin;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudRegister;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAddByQrPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostDetail;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostLogin;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostRegister;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSecurity;
import com.alnonix.alnonix_mqtt_sdk.bean.msg.MsgUnDealCount;
import com.alnonix.alnonix_mqtt_sdk.bean.udp.UDPFind;
import com.alnonix.alnonix_mqtt_sdk.service.UDPGetService;
import com.alnonix.alnonix_mqtt_sdk.service.UDPSendService;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.alnonix_mqtt_sdk.util.NetworkUtils;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.HostBackup;
import com.alnonix.lmiotappv4.bean.home.HomeHeaderImage;
import com.alnonix.lmiotappv4.bean.rx_msg.GetDevicesComplete;
import com.alnonix.lmiotappv4.bean.rx_msg.GetScenesComplete;
import com.alnonix.lmiotappv4.bean.rx_msg.HomeNewName;
import com.alnonix.lmiotappv4.bean.rx_msg.HostNew;
import com.alnonix.lmiotappv4.bean.rx_msg.HostRemove;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.SceneRepository;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.service.HostBackupService;
import com.alnonix.lmiotappv4.service.UploadPhoneInfoService;
import com.alnonix.lmiotappv4.ui.base.BasePresenter;
import com.alnonix.lmiotappv4.ui.fragment.HomeFragment;
import com.alnonix.lmiotappv4.util.DateUtils;
import com.alnonix.lmiotappv4.util.AppConfigUtils;
import com.alnonix.lmiotappv4.util.PushAliasUtils;
import com.alnonix.lmiotappv4.util.QrUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * The context, view, userId, mqttServer and disposables members used throughout come from
 * BasePresenter.
 */
public class HomePresenter extends BasePresenter<HomeFragment> {

    /**
     * Cloud client bound to serverIp and userId; it stays null until subscribeEvents creates it,
     * and it is used for cloud registration, login and host-list backups.
     */
    private CloudApi cloudApi;

    /**
     * Single host client created lazily by getHostApi and retargeted with setHostId on every
     * switch; methods that talk to the current gateway return early while it is null, and
     * scheduleUdpBroadcast borrows it to build discovery messages.
     */
    private HostApi hostApi;

    /**
     * Created on the first QR device add and reused afterwards, with its host id updated on each
     * call.
     */
    private DeviceBaseApi deviceApi;

    /**
     * Fetches device lists; its completion stream, wired in subscribeEvents, triggers a count
     * refresh, and onDestroy releases it.
     */
    private final DeviceSyncManager deviceCache;

    /**
     * Syncs scenes for a host; its completion stream also triggers a count refresh, and onDestroy
     * cancels its requests.
     */
    private final SceneRepository sceneCache;
    /**
     * Count shown by the view; loadHostData resets all four counts to zero, and loadUnDealMsgCount
     * or updateHostCounts fill them again.
     */
    private int unDealMsgCount;
    private int deviceCount;
    private int sceneCount;
    private int groupCount;

    // 网关添加
    private String pendingHostId;
    /**
     * Address of the gateway found by UDP during a local add, stored as "ip:port" by
     * checkLocalHost and cleared by resetHostAddState.
     */
    private String pendingHostIp;
    /**
     * True from a Wi-Fi addHost until resetHostAddState runs; checkLocalHost treats a UDP reply as
     * a local registration only while this is set.
     */
    private boolean localAddPending;
    /**
     * Handle of the running periodic broadcast, kept so the next scheduleUdpBroadcast can stop it
     * before starting another.
     */
    private Disposable udpTimer;
    /**
     * Set by the five-second timer in addHost; once true, checkLocalHost stops claiming UDP
     * replies for the pending add.
     */
    private boolean localTimeout;
    /**
     * Set by checkLocalHost when a reply matches the pending host, so the addHost timer does not
     * also start a cloud add.
     */
    private boolean localRegisterDone;

    /**
     * Progress of the cloud login; LOGIN_FAIL makes showHostMessage prefix "*" and makes a
     * successful host login retry loginCloud.
     */
    private int loginState;
    private static final int LOGIN_NONE = 16;
    private static final int LOGIN_ING = 17;
    private static final int LOGIN_SUCCESS = 18;
    private static final int LOGIN_FAIL = 19;

    /**
     * Progress of the current host login; loginCloud reads it to decide whether a host list
     * restored from backup should auto-connect.
     */
    private int hostState;
    private static final int HOST_CONNECTING = 0;
    private static final int HOST_LOGIN_ING = 1;
    private static final int HOST_LOGIN_SUCCESS = 2;
    private static final int HOST_LOGIN_FAIL = 3;

    /**
     * In-memory copy of the host table, replaced wholesale by database reads on background threads
     * and read on the main thread; getHostList hands out this same reference.
     */
    private List<SceneConfig> hostList;
    /**
     * Mutated in place by switchHost and replaced with an empty SceneConfig when a host is
     * removed; getHostId turns a null name into "".
     */
    private SceneConfig currentHost;
    /**
     * Set after a non-empty device config body has been passed to updateConfig, which makes
     * loadDeviceConfig run its request only until one fetch succeeds.
     */
    private boolean configLoaded;

    /**
     * Uploads and downloads the host list as a cloud backup through cloudApi.
     */
    final HostBackup hostBackup;

    /**
     * Cloud broker address copied from mqttServer once, then used for the cloud MQTT connection,
     * API clients and the started services.
     */
    private final String serverIp;

    /**
     * Starts both state machines at their initial values with an empty list and an empty current
     * host, so getHostId returns "" before any switch; no network work happens here.
     */
    public HomePresenter(Context context, HomeFragment view) {
        super(context, view);
        deviceCache = new DeviceSyncManager();
        sceneCache = new SceneRepository();

        loginState = LOGIN_NONE;
        hostState = HOST_CONNECTING;
        hostList = new ArrayList<>();
        currentHost = new SceneConfig();
        configLoaded = false;

        hostBackup = new HostBackup();
        serverIp = mqttServer;
    }

    /**
     * Acts only for the "HOST_ADD" mark used by local registration; a "CLOUD" registration leaves
     * the add state untouched.
     */
    private void resetHostAddState(String mark) {
        if (TextUtils.equals(mark, "HOST_ADD")) {
            pendingHostId = "";
            pendingHostIp = "";
            localAddPending = false;

            String hostIp = MqttManager.getInstance().getMqttServerIp("HOST_ADD");
            if (!TextUtils.isEmpty(hostIp)) {
                // Closes the temporary HOST_ADD connection opened by checkLocalHost, if one was
                // recorded.
                MqttManager.getInstance().disconnect("HOST_ADD", hostIp);
            }

            // Drops the broadcast back to the discovery cadence, first packet after 3 seconds and
            // then every 10, after addHost had raised it to once a second.
            scheduleUdpBroadcast(3, 10);
        }
    }

    private void syncDevices(final String hostId) {
        deviceCache.fetchDevices(serverIp, userId, hostId);
    }

    // 设置推送别名
    private void showToast(String errorCode) {
        // Registers the given value as this app's push alias; switchHost calls it with the current
        // host name after a successful login.
        String hostId = errorCode;
        PushAliasUtils.setPushAlias(context.getApplicationContext(), hostId);
    }

    /**
     * Passes serverIp and userId to the backup service; started whenever the host list may have
     * changed, such as a new host, a registration or a cloud login.
     */
    private void startHostBackupService() {
        Intent intent = new Intent(context, HostBackupService.class);
        intent.putExtra("serverIp", serverIp);
        intent.putExtra("userId", userId);
        context.startService(intent);
    }

    private void loadDeviceConfig() {
        if (configLoaded) {
            return;
        }

        // The URL comes from the DEVICE_CONFIG_URL preference, or a built-in default, with "?v="
        // plus the current milliseconds appended so each request has a distinct query and is not
        // served from an HTTP cache.
        String url = PreferenceUtils.getString("DEVICE_CONFIG_URL", "http://smartrent.vendor.example/AppDevConfig/vendor/app_ui_config.json") + "?v=" + System.currentTimeMillis();
        // The tag lets onDestroy cancel this request; only the success path is handled, so a
        // failed fetch leaves configLoaded false and the next cloud login tries again.
        OkGo.<String>get(url).tag("OK_GO_TAG_REQUEST_DEVICE_CONFIG")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response == null) {
                            return;
                        }

                        String body = response.body();
                        if (TextUtils.isEmpty(body)) {
                            return;
                        }

                        DeviceTypeUtils.getInstant()
                                .updateConfig(body);
                        configLoaded = true;
                    }
                });
    }

    /**
     * Prefers the stored CURRENT_HOST_ID and falls back to the first cached host only when that is
     * empty; for example, "" with a list [A, B] gives "A", while "" with an empty list gives "".
     */
    private String getCurrentHostId() {
        String hostId = PreferenceUtils.getString("CURRENT_HOST_ID", "");
        if (hostList != null && !hostList.isEmpty()) {
            if (TextUtils.isEmpty(hostId)) {
                hostId = hostList.get(0).getName();
            }
        }
        return hostId;
    }

    /**
     * 添加网关，WiFi下优先尝试本地注册
     */
    public void addHost(@NonNull final String hostId) {
        // On Wi-Fi, marks a pending local add and raises the broadcast rate, then gives the local
        // path five seconds before falling back to the cloud; on other networks it goes straight
        // to the cloud.
        int connectedType = NetworkUtils.getConnectedType(context);
        if (connectedType == ConnectivityManager.TYPE_WIFI) {
            pendingHostId = hostId;
            localAddPending = true;
            // First broadcast after 1 second and then every second, so the gateway's UDP reply
            // reaches checkLocalHost quickly.
            scheduleUdpBroadcast(1, 1);
            localTimeout = false;
            localRegisterDone = false;

            // 5秒内本地未注册则转云端添加
            disposables.add(Observable.just(1L).delay(5L, TimeUnit.SECONDS)
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            // Set before the check, so from this point on checkLocalHost ignores
                            // replies for this add even if the local path never started.
                            localTimeout = true;
                            if (!localRegisterDone) {
                                // For example, with no matching reply by the five-second mark,
                                // localRegisterDone is still false and the cloud registration
                                // starts; a match at two seconds would have set it and ended the
                                // timer here.
                                addHostToCloud(hostId);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            Logger.e(throwable, "registerAddHostLocal-Timeout");
                        }
                    }));
        } else {
            addHostToCloud(hostId);
        }
        // The wait dialog is shown on both paths; the cloud path also shows it through
        // addHostToCloud.
        view.showWaitDialog();
    }

    public void subscribeEvents() {
        // Creates the cloud client that loginCloud, registerCloud, removeHost and
        // loadHostsFromBackup depend on.
        cloudApi = new CloudApi(serverIp, userId);

        // 加载网关列表
        disposables.add(RxUtils.runDb(new Action() {
            @Override
            public void run() {
                // Runs in the background, so callers reading hostList right after subscribeEvents
                // may still see the constructor's empty list.
                hostList = AppDatabase.getDatabase().getHostDao().getAll();
            }
        }));

        // 设备或场景同步完成后刷新数量
        disposables.add(deviceCache.observeDevicesComplete().subscribe(new Consumer<GetDevicesComplete>() {
            @Override
            public void accept(GetDevicesComplete getDevicesComplete) {
                // Refreshes the counts for the host whose device sync just finished.
                updateHostCounts(getDevicesComplete.hostId);
            }
        }));
        disposables.add(sceneCache.observeScenesComplete().subscribe(new Consumer<GetScenesComplete>() {
            @Override
            public void accept(GetScenesComplete getScenesComplete) {
                updateHostCounts(getScenesComplete.hostId);
            }
        }));

        // 新增网关
        disposables.add(RxBus.getInstance().toObservable(HostNew.class).subscribe(new Consumer<HostNew>() {
            @Override
            public void accept(HostNew hostNew) {
                disposables.add(RxUtils.runDb(new Action() {
                    @Override
                    public void run() {
                        // Captured before the reload, so connectCurrentHost runs only when the
                        // first host is added to a list that was empty.
                        final boolean isEmpty = hostList.isEmpty();
                        hostList = AppDatabase.getDatabase().getHostDao().getAll();

                        disposables.add(RxUtils.runUi(new Action() {
                            @Override
                            public void run() {
                                if (isEmpty) {
                                    // With no stored current id, getCurrentHostId then falls back
                                    // to this newly added host, which is the first entry of the
                                    // reloaded list.
                                    connectCurrentHost();
                                }
                                startHostBackupService();
                            }
                        }));
                    }
                }));
            }
        }));

        // A home rename only needs the cached list reloaded so that later reads see the new name.
        disposables.add(RxBus.getInstance().toObservable(HomeNewName.class).subscribe(new Consumer<HomeNewName>() {
            @Override
            public void accept(HomeNewName homeNewName) {
                disposables.add(RxUtils.runDb(new Action() {
                    @Override
                    public void run() {
                        hostList = AppDatabase.getDatabase().getHostDao().getAll();
                    }
                }));
            }
        }));

        // 当前网关
        final String currentId = getCurrentHostId();
        if (!TextUtils.isEmpty(currentId)) {
            disposables.add(RxUtils.runDb(new Action() {
                @Override
                public void run() {
                    // Replaces currentHost with the stored row and then updates the host area of
                    // the view on the main thread.
                    currentHost = AppDatabase.getDatabase().getHostDao().get(currentId);
                    disposables.add(RxUtils.runUi(new Action() {
                        @Override
                        public void run() {
                            view.updateHostUi(true, 1);
                        }
                    }));
                }
            }));
        }
    }

    /**
     * Resets both states and branches on the cloud service state: any state other than 20003 goes
     * straight to the host and marks the cloud login failed, while 20003 subscribes to the user's
     * topic, reloads the host list, connects the host and then registers with or logs into the
     * cloud.
     */
    public void connectCurrentHost() {
        loginState = LOGIN_NONE;
        hostState = HOST_CONNECTING;

        int states = MqttManager.getInstance().getService(serverIp).getStates();
        if (states != 20003) {
            String currentId = getCurrentHostId();
            if (!TextUtils.isEmpty(currentId)) {
                connectHost(currentId);
            } else {
                view.updateHostUi(false, -1);
            }
            // Setting LOGIN_FAIL here is what lets a later successful host login in switchHost
            // call loginCloud as a retry.
            showLoginError();
        } else {
            MqttManager.getInstance()
                    .subscribe(serverIp, userId, 1, new MqttActionListener() {

                        @Override
                        public void onSuccess(IMqttToken rspToken) {
                            disposables.add(RxUtils.runDb(new Action() {
                                @Override
                                public void run() {
                                    // Reloaded first so that getCurrentHostId on the main thread
                                    // can fall back to the first stored host.
                                    hostList = AppDatabase.getDatabase().getHostDao().getAll();
                                    disposables.add(RxUtils.runUi(new Action() {
                                        @Override
                                        public void run() {
                                            String currentId = getCurrentHostId();
                                            if (!TextUtils.isEmpty(currentId)) {
                                                connectHost(currentId);
                                            }

                                            // The flag is written by registerCloud's success path,
                                            // so the first run registers, which then logs in, and
                                            // later runs log in directly.
                                            if (PreferenceUtils.getBoolean("MQTT_SERVER_CLOUD_REGISTERED", false)) {
                                                loginCloud();
                                            } else {
                                                registerCloud();
                                            }
                                        }
                                    }));
                                }
                            }));
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            showLoginError();
                        }
                    });
        }
    }

    @NonNull
    public String getHostId() {
        return currentHost.getName() == null ? "" : currentHost.getName();
    }

    @Nullable
    public List<SceneConfig> getHostList() {
        return hostList;
    }

    /**
     * 开启Web登录
     */
    public void openWebLogin() {
        // Does nothing until a switchHost has created hostApi.
        if (hostApi == null) {
            return;
        }

        hostApi.webLoginHost(new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String s, int code, String message) {
                if (view == null) {
                    return;
                }
                view.showToast(R.string.host_web_login);
            }
        });
    }

    /**
     * 扫描本地Host
     */
    public void startLocalHostDiscovery() {
        int connectedType = NetworkUtils.getConnectedType(context);
        if (connectedType == ConnectivityManager.TYPE_WIFI) {
            Intent intent = new Intent(context, UDPGetService.class);
            intent.putExtra("broadcastIp", PreferenceUtils.getString("UDP_BROADCAST_IP", ""));
            intent.putExtra("broadcastPort", PreferenceUtils.getInt("UDP_LISTEN_PORT", 5432));
            context.startService(intent);

            disposables.add(RxBus.getInstance().toObservable(UDPFind.Recv.class)
                    .subscribe(new Consumer<UDPFind.Recv>() {
                        @Override
                        public void accept(UDPFind.Recv recv) {
                            String hostId = recv.getId();
                            // Builds the address as the reply's IP, a colon and HOST_MQTT_PORT
                            // (default 1883), for example "<ip>:1883".
                            String hostIp = recv.getHostIp() + ":" + PreferenceUtils.getString("HOST_MQTT_PORT", "1883");
                            // A reply consumed by a pending local add is not used for normal
                            // connection handling.
                            if (checkLocalHost(hostId, hostIp)) {
                                return;
                            }

                            String currentId = PreferenceUtils.getString("CURRENT_HOST_ID", "");
                            String currentHostIp = MqttManager.getInstance().getMqttServerIp("HOST");
                            // Requires the reply to come from the stored current host while no
                            // HOST server address is known yet, so an existing local connection is
                            // not re-created for every later reply.
                            boolean isLocalConnectHost = !TextUtils.isEmpty(currentId)
                                    && TextUtils.equals(currentId, hostId)
                                    && TextUtils.isEmpty(currentHostIp);
                            if (isLocalConnectHost) {
                                MqttManager.getInstance().createConnect(context, "HOST", hostIp);
                                // Hooks the view's state listener to the new local connection so
                                // that it can track its state.
                                MqttManager.getInstance().addOnMqttServiceStateChangedListener(hostIp, view.getStateListener());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            Logger.e(throwable, "startCheckHostLocalService-UDPFind");
                        }
                    }));

            scheduleUdpBroadcast(3, 10);
        }
    }

    @NonNull
    public SceneConfig getCurrentHost() {
        // Returns the same object that switchHost mutates, so callers see later changes.
        return currentHost;
    }

    /**
     * 连接网关
     * 使用HostApi
     */
    public void connectHost(String hostId) {
        // A plain connect is a switch without the host time sync.
        switchHost(hostId, false);
    }

    /**
     * 添加网关
     */
    public void addHostToCloud(@NonNull final String hostId) {
        // Registers through the cloud broker with the "CLOUD" mark; it is also the fallback for a
        // failed or timed-out local add.
        registerHost("CLOUD", getMqttServer(), hostId);
        view.showWaitDialog();
    }

    /**
     * 删除网关列表
     */
    public void removeHost(final String hostId) {
        if (view != null) {
            view.showWaitDialog();
        }

        disposables.add(Observable.just(hostId)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, List<SceneConfig>>() {

                    @Override
                    public List<SceneConfig> apply(@NonNull String s) {
                        AppDatabase.getDatabase().getHostDao().deleteById(hostId);
                        return AppDatabase.getDatabase().getHostDao().getAll();
                    }
                })
                .flatMap(new Function<List<SceneConfig>, ObservableSource<String>>() {

                    @Override
                    public ObservableSource<String> apply(@NonNull List<SceneConfig> sceneList) {
                        // Uploads the list read after the delete, so the cloud backup no longer
                        // contains the removed host.
                        return hostBackup.uploadBackup(cloudApi, sceneList);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (view != null) {
                            view.dismissLoading();
                        }

                        PreferenceUtils.putStringAsync("CURRENT_HOST_ID", "");
                        currentHost = new SceneConfig();
                        RxBus.getInstance().post(new HostRemove(hostId));
                    }
                }, new Consumer<Throwable>() {
                    // The error path repeats the same cleanup, so the stored current host is
                    // cleared and HostRemove is posted even when the delete or the upload failed.
                    @Override
                    public void accept(Throwable throwable) {
                        if (view != null) {
                            view.dismissLoading();
                        }

                        PreferenceUtils.putStringAsync("CURRENT_HOST_ID", "");
                        RxBus.getInstance().post(new HostRemove(hostId));
                        currentHost = new SceneConfig();
                    }
                }));
    }

    @Override
    public void onDestroy() {
        if (cloudApi != null) {
            cloudApi.removeAllCallbacks();
        }
        if (hostApi != null) {
            hostApi.removeAllCallbacks();
        }

        if (deviceApi != null) {
            deviceApi.removeAllCallbacks();
        }

        // 释放缓存
        deviceCache.release();
        sceneCache.cancelRequests();

        OkGo.getInstance().cancelTag("HOME_HEADER_IMAGE");
        OkGo.getInstance().cancelTag("OK_GO_TAG_REQUEST_DEVICE_CONFIG");
        super.onDestroy();
    }

    /**
     * 加载未读消息数
     */
    public void loadUnDealMsgCount(final String hostId) {
        // A new MsgApi scoped to hostId is created on each call, rather than reusing a shared
        // client.
        MsgApi msgApi = new MsgApi(serverIp, userId, hostId);
        msgApi.getUnDealMsgCount(new ErrorToastCallback<MsgUnDealCount.Recv>() {
            @Override
            public void onSuccess(MsgUnDealCount.Recv recv, int code, String message) {
                try {
                    // For example, "7" becomes 7, while "abc" or a null count throws
                    // NumberFormatException and is stored as 0.
                    unDealMsgCount = Integer.parseInt(recv.getCount());
                } catch (NumberFormatException e) {
                    Logger.e(e.toString());
                    unDealMsgCount = 0;
                }

                // Pushes the new unread count together with database counts for the same host.
                updateHostCounts(hostId);
            }
        });
    }

    /**
     * 更新View
     */
    private void updateHostCounts(final String hostId) {
        // With a null host it pushes the current field values at once, which are the zeros that
        // loadHostData has just set.
        if (hostId == null) {
            view.updateUnreadCounts(deviceCount, sceneCount, groupCount, unDealMsgCount);
            return;
        }

        disposables.add(RxUtils.runDb(new Action() {
            @Override
            public void run() {
                deviceCount = AppDatabase.getDatabase().getDeviceDao().countDevices(hostId);
                // sceneCount is filled from countOnlineDevices and groupCount from the scene
                // table's countByHostId, and the view receives them in that order.
                sceneCount = AppDatabase.getDatabase().getDeviceDao().countOnlineDevices(hostId);
                groupCount = AppDatabase.getDatabase().getSceneDao().countByHostId(hostId);

                disposables.add(RxUtils.runUi(new Action() {
                    @Override
                    public void run() {
                        view.updateUnreadCounts(deviceCount, sceneCount, groupCount, unDealMsgCount);
                    }
                }));
            }
        }));
    }

    /**
     * 加载主页图片
     */
    public void loadHeaderImage() {
        // The URL is the HOME_HEADER_IMAGE_URL_PREFIX preference, or a built-in default, followed
        // by the app's update mark and "/config.json".
        final String imagePrefix = PreferenceUtils.getString("HOME_HEADER_IMAGE_URL_PREFIX", "http://appadmin.vendor.example/download/appConfig/");
        final String imageUrl = imagePrefix + AppConfigUtils.getUpdateMark(context) + "/config.json";
        // The tag lets onDestroy cancel the request; a null response, empty body, failed parse or
        // empty home URL each end the callback silently.
        OkGo.<String>get(imageUrl).tag("HOME_HEADER_IMAGE")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response == null) {
                            return;
                        }

                        String body = response.body();
                        if (TextUtils.isEmpty(body)) {
                            return;
                        }

                        HomeHeaderImage headerImage = GsonUtil.newGson().fromJson(body, HomeHeaderImage.class);
                        if (headerImage == null) {
                            return;
                        }

                        String url = headerImage.getHome();
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }

                        // Stores the image URL and then asks the view to redraw its header for the
                        // current host id.
                        PreferenceUtils.putStringAsync("HOME_HEADER_IMAGE", url);
                        if (view != null) {
                            view.loadHeaderBackground(getHostId());
                        }
                    }
                });
    }

    /**
     * Upserts each cached host by name, using countById to choose between update and insert, and
     * then reloads the list; rows absent from the cached list stay in the table.
     */
    private void saveHostList() {
        disposables.add(RxUtils.runDb(new Action() {
            @Override
            public void run() {
                // Iterates the list reference read at run time on the database thread.
                for (SceneConfig host : hostList) {
                    int count = AppDatabase.getDatabase().getHostDao().countById(host.getName());
                    if (count > 0) {
                        AppDatabase.getDatabase().getHostDao().update(host);
                    } else {
                        AppDatabase.getDatabase().getHostDao().insert(host);
                    }
                }

                hostList = AppDatabase.getDatabase().getHostDao().getAll();
            }
        }));
    }

    /**
     * 同步网关时间
     */
    private void syncHostTime() {
        if (hostApi == null) {
            return;
        }
        // Sends the phone's current date-time; onFailure is overridden with an empty body, which
        // replaces the base callback's failure handling.
        hostApi.settingHostTime(DateUtils.getDateTime(), new ErrorToastCallback<String>() {
            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * 上传手机信息
     */
    private void uploadPhoneInfo() {
        // Skipped when the UPLOAD_PHONE_INFO preference is already true.
        if (PreferenceUtils.getBoolean("UPLOAD_PHONE_INFO", false)) {
            return;
        }
        final Intent intent = new Intent(context, UploadPhoneInfoService.class);
        intent.putExtra("serverIp", serverIp);
        intent.putExtra("userId", userId);
        context.startService(intent);
    }

    /**
     * An empty remote list only informs the view, and only when auto-connecting; a non-empty one
     * replaces the cache, persists it and connects the current host when autoConnect is set.
     */
    private void handleHostList(List<SceneConfig> remoteList, boolean autoConnect) {
        if (remoteList.isEmpty()) {
            if (autoConnect) {
                view.updateHostUi(false, -1);
            }
        } else {
            hostList = remoteList;
            saveHostList();

            if (autoConnect) {
                // hostList was assigned just above, so with no stored id the fallback picks the
                // first remote host even before saveHostList finishes; for example, a backup of
                // [A] with no stored id connects A.
                String currentId = getCurrentHostId();
                if (!TextUtils.isEmpty(currentId)) {
                    connectHost(currentId);
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private void loadHostsFromBackup(final boolean autoConnect) {
        // Lists the backup ids and downloads only the first; no ids yields an empty list, which
        // handleHostList treats as no hosts.
        disposables.add(hostBackup.checkBackups(cloudApi)
                .flatMap(new Function<List<String>, ObservableSource<List<SceneConfig>>>() {
                    @Override
                    public ObservableSource<List<SceneConfig>> apply(@NonNull List<String> backupIds) {
                        if (backupIds.isEmpty()) {
                            return Observable.just(Collections.<SceneConfig>emptyList());
                        }

                        return hostBackup.downloadBackup(cloudApi, backupIds.get(0));
                    }
                })
                .subscribe(new Consumer<List<SceneConfig>>() {
                    @Override
                    public void accept(List<SceneConfig> sceneList) {
                        handleHostList(sceneList, autoConnect);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (autoConnect) {
                            // The red failure text is shown only when the list was meant to
                            // auto-connect, so a background restore fails quietly.
                            view.setHostState(view.getString(R.string.main_home_get_host_list_failed), Color.RED);
                        }
                    }
                }));
    }

    /**
     * 布撤防
     */
    public void setSecurityMode(final boolean on) {
        // Arms or disarms with the current timestamp; the view's switch changes only after the
        // gateway confirms.
        if (hostApi == null) {
            return;
        }
        hostApi.settingSecurity(on, DateUtils.getDateTime(), new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String s, int code, String message) {
                if (view != null) {
                    view.setSecurityState(on, null);
                }
            }
        });
    }

    /**
     * 加载安防模式
     */
    public void loadSecuritySettings() {
        if (hostApi == null) {
            return;
        }
        hostApi.getSecuritySettings(new ErrorToastCallback<HostSecurity.Recv>() {
            @Override
            public void onSuccess(HostSecurity.Recv recv, int code, String message) {
                if (view == null) {
                    return;
                }

                List<HostSecurity.Recv.Config> configList = recv.getConfig();
                // A missing or empty config list is shown as "off" with the none label, and
                // otherwise only the first config's mode is used.
                if (configList == null || configList.isEmpty()) {
                    view.setSecurityState(false, view.getString(R.string.host_detail_security_states_none));
                    return;
                }

                HostSecurity.Recv.Config config = configList.get(0);
                boolean state = config.isMode();
                view.setSecurityState(state, null);
            }
        });
    }

    /**
     * 获取网关IP并打开网关网页
     */
    public void openHostWeb(final String hostId) {
        // Needs a non-empty id and an existing hostApi; the detail request goes to whatever host
        // hostApi currently targets.
        if (TextUtils.isEmpty(hostId)) {
            return;
        }
        if (hostApi == null) {
            return;
        }
        hostApi.getHostDetail(new ErrorToastCallback<HostDetail.Recv>() {
            @Override
            public void onSuccess(HostDetail.Recv recv, int code, String message) {
                if (recv.getConfig() == null || recv.getConfig().isEmpty()) {
                    return;
                }

                // Uses the IP of the first config entry; an empty IP shows an error toast, while a
                // valid one opens the URL dialog and is stored for hostId in the background.
                final String ipAddr = ((HostDetail.Recv.Config) recv.getConfig().get(0)).getIpAddr();
                if (TextUtils.isEmpty(ipAddr)) {
                    view.showToast(R.string.main_home_web_error);
                    return;
                }

                view.showWebUrlDialog(ipAddr);
                disposables.add(RxUtils.runDb(new Action() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(ipAddr)) {
                            return;
                        }
                        AppDatabase.getDatabase().getHostDao().updateIpAddress(hostId, ipAddr);
                    }
                }));
            }
        });
    }

    /**
     * MQTT登录云平台
     */
    private void loginCloud() {
        // Flow: mark in progress, log in, store the session id for serverIp and subscribe to the
        // session topic; only after that subscription succeeds is the login treated as complete.
        loginState = LOGIN_ING;

        cloudApi.loginCloud(new ErrorToastCallback<CloudLogin.Recv>() {
            @Override
            public void onSuccess(final CloudLogin.Recv recv, int code, String message) {
                final String sessionId = recv.getSessionId();
                MqttManager.getInstance().putCloudSessionId(serverIp, sessionId);
                MqttManager.getInstance().subscribe(serverIp, sessionId, 1,
                        new MqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken rspToken) {
                                loginState = LOGIN_SUCCESS;

                                if (hostList == null || hostList.isEmpty()) {
                                    // Auto-connect is used only when no host login is running or
                                    // succeeded; during HOST_LOGIN_ING or after HOST_LOGIN_SUCCESS
                                    // the restored list is saved without switching.
                                    loadHostsFromBackup(hostState == HOST_CONNECTING || hostState == HOST_LOGIN_FAIL);
                                }

                                // Re-posts the login response on the RxBus for any other
                                // subscribers.
                                RxBus.getInstance().post(recv);

                                // A one-shot per presenter because of configLoaded; later logins
                                // skip the request once it has succeeded.
                                loadDeviceConfig();

                                uploadPhoneInfo();

                                startHostBackupService();
                            }

                            @Override
                            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                showLoginError();
                            }
                        });
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                showLoginError();
            }
        });
    }

    private void showLoginError() {
        // Sets LOGIN_FAIL before any view check, so the state is recorded even when no view is
        // attached.
        loginState = LOGIN_FAIL;
        if (view == null) {
            return;
        }
        String text = view.getHostStateText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The contains check prevents stacking marks; for example, "Bound X" becomes "*Bound X",
        // and calling again leaves it unchanged, while an empty text is left alone.
        if (!text.contains("*")) {
            text = "*" + text;
        }

        view.setHostState(text, view.getHostStateColor());
    }

    private void registerCloud() {
        loginState = LOGIN_ING;
        // On success the registered flag is saved asynchronously and the login follows at once;
        // any failure ends in LOGIN_FAIL.
        cloudApi.registerCloud(new ErrorToastCallback<CloudRegister.Recv>() {
            @Override
            public void onSuccess(CloudRegister.Recv recv, int code, String message) {
                PreferenceUtils.putBooleanAsync("MQTT_SERVER_CLOUD_REGISTERED", true);
                loginCloud();
            }
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                showLoginError();
            }
        });
    }

    @NonNull
    private HostApi getHostApi(String hostId) {
        if (hostApi == null) {
            hostApi = new HostApi(serverIp, userId, hostId);
        } else {
            hostApi.setHostId(hostId);
        }
        return hostApi;
    }

    /**
     * 切换网关
     *
     * @param hostId 网关 id
     */
    public void switchHost(final String hostId, final boolean initTime) {
        // Flow: mark in progress, persist the id, zero the counts, reset currentHost to a
        // placeholder and log in; the response then branches on its message code, and only the
        // final branch subscribes to the host's session topic and loads its data.
        hostState = HOST_LOGIN_ING;
        PreferenceUtils.putStringAsync("CURRENT_HOST_ID", hostId);

        // Zeros and pushes the counts so that the previous host's numbers are not shown during the
        // login.
        loadHostData(true, "");
        view.setHostState(view.getString(R.string.main_home_login_host, hostId), -1);


        // currentHost is changed in place rather than replaced, so any holder of the reference
        // from getCurrentHost, including a list entry added in the 10025 branch, sees the new
        // values.
        currentHost.setName(hostId);
        currentHost.setScheme("网关_" + hostId);
        currentHost.setIcon("");
        currentHost.setRemark("");
        currentHost.setGroup("");
        currentHost.setOwner("");
        currentHost.setPrefix("");
        currentHost.setSuffix("");

        hostApi = getHostApi(hostId);
        hostApi.removeCallback(201);
        hostApi.loginHost(new ErrorToastCallback<HostLogin.Recv>() {
            @Override
            public void onSuccess(final HostLogin.Recv recv, int code, final String message) {
                hostState = HOST_LOGIN_SUCCESS;

                // This branch saves the placeholder host and appends it to the cached list if
                // absent, without subscribing to any session topic or loading data.
                if (TextUtils.equals(message, "10025")) {
                    // 已被他人绑定
                    view.showToast(R.string.main_home_host_has_owner);
                    view.updateHostUi(true, 1);

                    loadHostData(true, "");

                    disposables.add(RxUtils.runDb(new Action() {
                        @Override
                        public void run() {
                            int count = AppDatabase.getDatabase().getHostDao().countById(currentHost.getName());
                            if (count > 0) {
                                AppDatabase.getDatabase().getHostDao().update(currentHost);
                            } else {
                                AppDatabase.getDatabase().getHostDao().insert(currentHost);
                            }
                            disposables.add(RxUtils.runUi(new Action() {
                                @Override
                                public void run() {
                                    // The append runs on the main thread after the database upsert
                                    // has finished.
                                    if (!hostList.contains(currentHost)) {
                                        hostList.add(currentHost);
                                    }
                                }
                            }));
                        }
                    }));
                } else if (TextUtils.equals(message, "10002") || TextUtils.equals(message, "10001")) {
                    // 当前没有管理员, 需要申请注册网关
                    view.updateHostUi(true, 3);
                    // Nothing is persisted here; the view offers registration for this host id.
                    view.showUnregisterDialog(hostId);
                } else {
                    // 从本地网关列表复制网关信息
                    for (SceneConfig host : hostList) {
                        if (!TextUtils.equals(host.getName(), hostId)) {
                            continue;
                        }
                        currentHost.setName(hostId);
                        currentHost.setScheme(host.getScheme());
                        currentHost.setIcon(host.getIcon());
                        currentHost.setRemark(host.getRemark());
                        currentHost.setGroup(host.getGroup());
                        currentHost.setOwner(host.getOwner());
                        currentHost.setPrefix(host.getPrefix());
                        currentHost.setSuffix(host.getSuffix());
                        break;
                    }

                    disposables.add(RxUtils.runDb(new Action() {
                        @Override
                        public void run() {
                            int count = AppDatabase.getDatabase().getHostDao().countById(currentHost.getName());
                            if (count > 0) {
                                AppDatabase.getDatabase().getHostDao().update(currentHost);
                            } else {
                                AppDatabase.getDatabase().getHostDao().insert(currentHost);
                            }
                        }
                    }));

                    view.updateHostUi(true, -2);
                    // 当前网关链接服务器
                    final String sessionId = recv.getSessionId();
                    // 本地链接成功后，需根据当前网关ID判断需要连接本地或云服务
                    String hostServerIp = MqttManager.getInstance().getMqttServerIpOrCloud("HOST");
                    if (TextUtils.isEmpty(hostServerIp)) {
                        hostServerIp = serverIp;
                    }
                    MqttManager.getInstance().putHostSessionId(hostServerIp, sessionId);
                    MqttManager.getInstance().subscribe(hostServerIp, sessionId, 1,
                            new MqttActionListener() {
                                @Override
                                public void onSuccess(IMqttToken rspToken) {
                                    // Reads the id back from the shared client rather than the
                                    // captured hostId, so a newer switch that retargeted hostApi
                                    // wins.
                                    final String hostId = hostApi.getHostId();
                                    PreferenceUtils.putStringAsync("CURRENT_HOST_ID", hostId);

                                    // Starts the staggered loading of messages, scenes and devices
                                    // for this host.
                                    loadHostData(false, hostId);

                                    String userRights = recv.getUserRights();
                                    view.setUserRole(userRights);

                                    // 绑定网关
                                    RxBus.getInstance().post(currentHost);
                                    // showHostMessage prefixes "*" while the cloud login is in the
                                    // failed state.
                                    showHostMessage(view.getString(R.string.main_home_bind, currentHost.getScheme()), -1);

                                    if (initTime) {
                                        syncHostTime();
                                    }
                                }
                            });

                    // 同步网关信息
                    String hostMqttTopic = recv.getHostId() + "mqtt";
                    MqttManager.getInstance().subscribe(hostServerIp, hostMqttTopic, 1, new MqttActionListener());

                    disposables.add(RxUtils.runDb(new Action() {
                        @Override
                        public void run() {
                            // 同步网关信息
                            AppDatabase.getDatabase().getHostDao().updateStatus(currentHost.getName(), "True", "yes");
                            AppDatabase.getDatabase().getHostDao().updateUserRights(currentHost.getName(), recv.getUserRights());
                            hostList = AppDatabase.getDatabase().getHostDao().getAll();

                            showToast(currentHost.getName());
                        }
                    }));

                    // A working host login is the trigger for retrying a cloud login that failed
                    // earlier, including the failure recorded by connectCurrentHost.
                    if (loginState == LOGIN_FAIL) {
                        loginCloud();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Known error codes get their own message; any other failure shows the generic add
                // failure and a red login-failed status naming the host.
                hostState = HOST_LOGIN_FAIL;
                if (TextUtils.equals(errorMsg, "10026")) {
                    view.showToast(R.string.main_home_host_not_same_mark);
                    showHostMessage(view.getString(R.string.main_home_host_not_same_mark), Color.RED);
                } else if (TextUtils.equals(errorMsg, "10033")) {
                    view.showToast("网关所属房间已出租，不能进行任何操作");
                    showHostMessage("网关所属房间已出租，不能进行任何操作", -1);
                } else {
                    view.showToast(R.string.main_home_host_add_failure);
                    showHostMessage(view.getString(R.string.main_home_login_host_failed, hostId), Color.RED);
                }
            }
        });
    }

    /**
     * 绑定网关
     *
     * @param hostId 网关ID
     */
    private void registerHost(@NonNull final String mark, @NonNull String cloudAddress, @NonNull final String hostId) {
        // A fresh client per registration, separate from the shared hostApi; the value 10 held in
        // tries is passed as the last argument.
        HostApi hostApi = new HostApi(serverIp, userId, hostId);

        String hostMark = AppConfigUtils.getHostMarkOrDefault(context);
        int tries = 10;
        hostApi.registerHost(mark, cloudAddress, hostMark, new ErrorToastCallback<HostRegister.Recv>() {
            @Override
            public void onSuccess(HostRegister.Recv recv, int code, String message) {
                // Runs first on both outcomes, so for a local add the pending flags are cleared,
                // the HOST_ADD connection is closed and the broadcast slows down before the result
                // is handled.
                resetHostAddState(mark);

                // 同步网关信息
                final String sspen = recv.getSspen();
                final SceneConfig host = new SceneConfig();
                host.setName(hostId);
                host.setScheme("网关_" + hostId);
                host.setIcon("");
                host.setRemark("");
                host.setGroup("yes");
                host.setOwner("");
                host.setPrefix("");
                host.setSuffix("");
                // The remark becomes "wait" when the message is 10017 or sspen is "0", and "True"
                // otherwise; the view is told which of the two cases applied.
                if (TextUtils.equals(message, "10017") || TextUtils.equals(sspen, "0")) {
                    // 后台需要审核管理员
                    view.onHostBindResult(hostId, true);
                    host.setRemark("wait");
                } else {
                    // 绑定网关成功
                    view.onHostBindResult(hostId, false);
                    host.setRemark("True");
                }

                // Upserts the new host, reloads the cached list and then starts the backup service
                // on the main thread.
                disposables.add(RxUtils.runDb(new Action() {
                    @Override
                    public void run() {
                        int count = AppDatabase.getDatabase().getHostDao().countById(host.getName());
                        if (count > 0) {
                            AppDatabase.getDatabase().getHostDao().update(host);
                        } else {
                            AppDatabase.getDatabase().getHostDao().insert(host);
                        }

                        hostList = AppDatabase.getDatabase().getHostDao().getAll();

                        disposables.add(RxUtils.runUi(new Action() {
                            @Override
                            public void run() {
                                startHostBackupService();
                            }
                        }));
                    }
                }));

                view.dismissLoading();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Error 10026 shows only the mark toast; any other error shows the generic toast,
                // and a failed local attempt is retried through the cloud, while a failed cloud
                // attempt is not retried here.
                resetHostAddState(mark);

                // 绑定失败
                if (TextUtils.equals(errorMsg, "10026")) {
                    view.showToast(R.string.main_home_host_not_same_mark);
                } else {
                    view.showToast(R.string.main_home_host_add_failure);

                    // 注册错误后，重新添加
                    if (TextUtils.equals(mark, "HOST_ADD")) {
                        addHostToCloud(hostId);
                    }
                }

                view.dismissLoading();
            }
        }, tries);
    }

    /**
     * Unlike showLoginError there is no contains check, because callers pass freshly built text.
     */
    private void showHostMessage(String message, int color) {
        if (view == null) {
            return;
        }

        if (loginState == LOGIN_FAIL) {
            message = "*" + message;
        }
        view.setHostState(message, color);
    }

    /**
     * 加载网关数据
     */
    private void loadHostData(boolean clearData, final String hostId) {
        // All four counts are zeroed on every call, whether the view is then cleared or reloaded.
        unDealMsgCount = 0;
        deviceCount = 0;
        sceneCount = 0;
        groupCount = 0;

        if (clearData) {
            updateHostCounts(null);
            return;
        }

        // 每隔1秒依次请求消息、场景、设备
        disposables.add(Observable.interval(1L, TimeUnit.SECONDS).take(3L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        // Tick 0 loads the unread messages, tick 1 syncs scenes and tick 2 fetches
                        // devices.
                        if (aLong == 0) {
                            loadUnDealMsgCount(hostId);
                        } else if (aLong == 1) {
                            sceneCache.syncScenes(serverIp, userId, hostId);
                        } else if (aLong == 2) {
                            syncDevices(hostId);
                        }
                    }
                }));
    }

    /**
     * 扫描添加设备
     *
     * @param content 二维码信息
     */
    public void addDeviceByQr(String content) {
        // Requires a current host, since the QR payload and the device client are both scoped to
        // it.
        final String hostId = getHostId();
        if (TextUtils.isEmpty(hostId)) {
            return;
        }

        DeviceAddByQrPublish publish = QrUtils.parseDeviceAddQr(getUserId(), hostId, content);
        // A QR code that parseDeviceAddQr cannot turn into a request shows the unsupported toast
        // without any network call.
        if (publish == null) {
            view.showToast(R.string.device_add_qr_failure_un_support);
            return;
        }

        if (deviceApi == null) {
            deviceApi = new DeviceBaseApi(getMqttServer(), getUserId(), hostId);
        } else {
            deviceApi.setHostId(hostId);
        }

        view.showWaitDialog();
        deviceApi.addDevicesByQr(publish, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String s, int code, String message) {
                view.dismissLoading();
                view.showToast(R.string.add_success);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                view.dismissLoading();
                // Dismisses the dialog first, then keeps the base callback's failure handling.
                super.onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * 一键控制所有设备
     *
     * @param on 开启还是关闭
     */
    public void controlAllDevices(boolean on) {
        // Nothing happens before the first host login; the success toast is shown right after the
        // command is sent, since the call takes no callback.
        if (hostApi != null) {
            hostApi.controlAllDevicesInHost(on);
            if (view != null) {
                view.showToast(R.string.control_success);
            }
        }
    }

    /**
     * Returns true only when a reply names the pending host inside the local window; it then
     * connects to that gateway's broker, waits three seconds, and registers locally or falls back
     * to the cloud.
     */
    private boolean checkLocalHost(String localId, final String hostIp) {
        // 连接网关超过5秒后，转网关注册
        if (localTimeout) {
            // After the five-second timeout the reply is handed back to normal discovery handling.
            return false;
        }
        boolean isLocalRegisterHost = localAddPending
                && !TextUtils.isEmpty(pendingHostId)
                && TextUtils.equals(localId, pendingHostId);
        if (isLocalRegisterHost) {
            // Set at once so that the addHost timer, firing later, sees it and skips the cloud
            // add.
            localRegisterDone = true;
            pendingHostIp = hostIp;

            MqttManager.getInstance().createConnect(context, "HOST_ADD", pendingHostIp);
            disposables.add(Observable.just(1L).delay(3L, TimeUnit.SECONDS)
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            // Checks the connection once after a fixed three-second wait; a state
                            // other than 20003 counts as a failed local connection.
                            boolean isConnected = MqttManager.getInstance().getService(pendingHostIp).getStates() == 20003;
                            if (isConnected) {
                                MqttManager.getInstance().subscribe(pendingHostIp, getUserId(), 1,
                                        new MqttActionListener() {
                                            @Override
                                            public void onSuccess(IMqttToken rspToken) {
                                                // Registers with the "HOST_ADD" mark, passing the
                                                // local broker address where the cloud path passes
                                                // the cloud server.
                                                registerHost("HOST_ADD", pendingHostIp, pendingHostId);
                                            }

                                            @Override
                                            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                                // 本地订阅网关失败
                                                MqttManager.getInstance().disconnect("HOST_ADD", pendingHostIp);
                                                // On a failed subscription the HOST_ADD connection
                                                // is closed and the same host is added through the
                                                // cloud.
                                                addHostToCloud(pendingHostId);
                                            }
                                        });
                            } else {
                                // 本地连接网关失败
                                MqttManager.getInstance().disconnect("HOST_ADD", pendingHostIp);
                                addHostToCloud(pendingHostId);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            Logger.e(throwable, "startCheckHostLocalService-IsLocalRegisterHost");
                        }
                    }));
            return true;
        }
        return false;
    }

    /**
     * Works only on Wi-Fi and stops any running broadcast first, so only one timer sends; the
     * arguments are seconds, as in (1, 1) during an add or (3, 10) for discovery.
     */
    private void scheduleUdpBroadcast(long initialDelay, long interval) {
        int connectedType = NetworkUtils.getConnectedType(context);
        if (connectedType != ConnectivityManager.TYPE_WIFI) {
            return;
        }
        if (udpTimer != null && !udpTimer.isDisposed()) {
            udpTimer.dispose();
        }

        udpTimer = Observable.interval(initialDelay, interval, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {

                    @Override
                    public void accept(Long aLong) {
                        Intent intent = new Intent(context, UDPSendService.class);
                        UDPFind.Publish publish = new UDPFind.Publish(getUserId());
                        // Before any host login there is no hostApi, so a fresh IApi("") builds
                        // the "0002" discovery message for the user.
                        IApi api = hostApi == null ? new IApi("") : hostApi;
                        intent.putExtra("content", api.createMsg("", "0002", publish, ""));
                        intent.putExtra("broadcastIp", PreferenceUtils.getString("UDP_BROADCAST_IP", ""));
                        // Sends to the UDP_BROADCAST_IP preference on UDP_SEND_PORT, default 5432,
                        // through a new service start on each tick.
                        intent.putExtra("broadcastPort", PreferenceUtils.getInt("UDP_SEND_PORT", 5432));
                        context.startService(intent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "startCheckHostLocalService-send");
                    }
                });
        // Also added to disposables; earlier timers disposed above stay in that collection in
        // their disposed state.
        disposables.add(udpTimer);
    }
}
