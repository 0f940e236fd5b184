/*
 * Shows the home screen for the current host: a status line, a summary of pending tasks and unread
 * messages, a header image and the host's device list, with bottom sheets for adding items,
 * managing the host and picking another host. HomePresenter is created first in initView and does
 * the loading and host work, while the public methods here (updateHostUi, setUserRole,
 * onHostBindResult, setSecurityState, updateUnreadCounts and others) push results back onto the
 * views. Events from other screens arrive as RxBus subscriptions bound to the fragment's lifetime,
 * and MQTT connection changes arrive through a listener added to MainActivity. Change flags and
 * cached counts are fields shared between those handlers and loadDevices, which uses the flags to
 * decide whether to replace the adapter data and then clears them.
 */
package com.alnonix.lmiotappv4.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.florent37.inlineactivityresult.Result;
import com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.MqttActionListener;
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostGetAuthorizationRecv;
import com.alnonix.alnonix_mqtt_sdk.callback.OnStateChangedListener;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.bean.rx_msg.DeviceIconChange;
import com.alnonix.lmiotappv4.bean.rx_msg.DeviceRemove;
import com.alnonix.lmiotappv4.bean.rx_msg.DeviceRename;
import com.alnonix.lmiotappv4.bean.rx_msg.HomeImport;
import com.alnonix.lmiotappv4.bean.rx_msg.HomeListSettings;
import com.alnonix.lmiotappv4.bean.rx_msg.HomeSettings;
import com.alnonix.lmiotappv4.bean.rx_msg.HostRemove;
import com.alnonix.lmiotappv4.bean.rx_msg.HostSessionExpired;
import com.alnonix.lmiotappv4.bean.rx_msg.MessageReadAll;
import com.alnonix.lmiotappv4.bean.rx_msg.NbAuthorization;
import com.alnonix.lmiotappv4.bean.rx_msg.TaskDeal;
import com.alnonix.lmiotappv4.bean.rx_msg.UserSettings;
import com.alnonix.lmiotappv4.bean.user.ServerChange;
import com.alnonix.lmiotappv4.bean.user.UserUDPConfig;
import com.alnonix.lmiotappv4.db.HomeItemLoader;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.ui.activity.HomeSortActivity;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.ui.activity.PendingTaskActivity;
import com.alnonix.lmiotappv4.ui.activity.device.add.DeviceAddActivity;
import com.alnonix.lmiotappv4.ui.activity.device.lock.NbLockAddActivity;
import com.alnonix.lmiotappv4.ui.activity.device.lock.NbLockUserListActivity;
import com.alnonix.lmiotappv4.ui.activity.home.HomeImportActivity;
import com.alnonix.lmiotappv4.ui.activity.home.HomeListActivity;
import com.alnonix.lmiotappv4.ui.activity.home.HomeSettingsActivity;
import com.alnonix.lmiotappv4.ui.activity.message.MessageHistoryActivity;
import com.alnonix.lmiotappv4.ui.activity.scene.SceneAddActivity;
import com.alnonix.lmiotappv4.ui.activity.user.UserListActivity;
import com.alnonix.lmiotappv4.ui.adapter.MainHomeAdapter;
import com.alnonix.lmiotappv4.ui.adapter.MainHomeHostListAdapter;
import com.alnonix.lmiotappv4.ui.base.BaseFragment;
import com.alnonix.lmiotappv4.ui.base.BaseModel;
import com.alnonix.lmiotappv4.ui.fragment.presenter.HomePresenter;
import com.alnonix.lmiotappv4.util.AppConfigUtils;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.QrUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.alnonix.lmiotappv4.util.rx.TaggedObserver;
import com.alnonix.lmiotappv4.view.DrawableTextView;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Implements View.OnClickListener so the toolbar, the message text, the menu button, the host
 * icon, the add-devices button and the host list dialog's home manager entry all go through one
 * onClick switch.
 */
public class HomeFragment extends BaseFragment implements BaseModel, View.OnClickListener {
    protected CoordinatorLayout containerLayout;
    protected Toolbar toolbar;
    protected TextView titleTv;
    protected TextView hostStateTv;
    protected TextView messageTv;
    protected ImageView bgImageView;
    protected NestedScrollView emptyScrollView;

    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView devicesRecyclerView;
    private TextView securityTitleTv;
    protected TextView messageCountTv;
    /**
     * 添加设备的底部栏
     */
    protected BottomSheetDialog addDevicesDialog;
    /**
     * 管理主机的底部栏
     */
    protected BottomSheetDialog hostControlDialog;
    /**
     * Built the first time showHostListDialog runs and reused after that; each time it is shown,
     * its list is refilled from the presenter's current host list.
     */
    protected BottomSheetDialog hostListDialog;


    /**
     * Created by loadDevices the first time the device RecyclerView has no adapter. Header slot 0
     * holds the message row and slot 1 may hold the security row.
     */
    protected MainHomeAdapter adapter;
    /**
     * Holds only the unregistered-host dialog, so showUnregisterDialog can refuse to open a second
     * one while this one is still showing.
     */
    private MaterialDialog dialog;
    //data
    protected HomePresenter presenter;
    /**
     * Compared with "admin" to allow the user list, the user config QR code and web login. Set
     * through setUserRole and passed on to the settings and home list screens.
     */
    protected String userRole;
    /**
     * Set to true by setUserRole and set back to false once a host switch or a host MQTT
     * subscription completes. While it is true, loadDevices also asks the presenter for security
     * settings.
     */
    protected boolean hostConnectPending;
    /**
     * Kept so getStateListener can return the same instance that registerMqttStateListener added
     * to MainActivity.
     */
    private OnStateChangedListener stateListener;
    /**
     * Make the next loadDevices result replace the adapter data even when areHomeItemsEqual finds
     * the lists equal. All three are reset after every load result.
     */
    protected boolean taskChanged, deviceRemoved, iconChanged;
    /**
     * Cached by updateUnreadCounts. TaskDeal events lower the two unset counts locally, and
     * onClick reads them to choose between the pending task screen and the message history.
     */
    protected int totalDeviceCount = 0, unsetRoomDeviceCount = 0, unsetRoomSceneCount = 0;
    protected int unreadMsgCount = 0;
    /**
     * Each holds a one-shot RxBus subscription for the result event of a screen that was just
     * opened. It is disposed before a new subscription is made, and again on the first event or on
     * an error.
     */
    protected Disposable homeSettingsDisposable;
    protected Disposable userListDisposable;
    protected Disposable homeListDisposable;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }


    /**
     * The result subscription is made before the settings screen starts, so the HomeSettings event
     * posted by that screen cannot arrive before anything listens for it. Without a current host,
     * nothing happens.
     */
    protected void openHomeSettings() {
        String hostId = presenter.getHostId();
        if (TextUtils.isEmpty(hostId))
            return;
        // Removing any earlier subscription keeps a single listener, so opening the screen twice
        // does not apply the same result twice.
        RxUtils.dispose(homeSettingsDisposable);
        // 注册主机设置完成事件
        homeSettingsDisposable = RxBus.getInstance().toObservable(HomeSettings.class)
                .subscribe(new Consumer<HomeSettings>() {
                    @Override
                    public void accept(HomeSettings homeSettings) {
                        // Disposing on the first event makes the subscription fire once. Later
                        // HomeSettings posts are ignored until the screen is opened again.
                        RxUtils.dispose(homeSettingsDisposable);
                        String homeName = homeSettings.getHomeName();
                        int authChanged = homeSettings.getHostAdminChanged();
                        int action = homeSettings.getKeepHost();
                        // hostId is the id taken when the screen was opened, so the result goes to
                        // that host even if the current host has changed since then.
                        applyHostInfo(hostId, homeName, authChanged, action);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "jump2HomeSettings");
                        RxUtils.dispose(homeSettingsDisposable);
                    }
                });
        // hostConnectPending is passed so the settings screen knows whether the host connection is
        // still being set up.
        HomeSettingsActivity.start(context, hostId, userRole, hostConnectPending);
    }


    /**
     * Works like openHomeSettings, but listens for HomeListSettings and opens the home list
     * screen. The result goes through the same applyHostInfo step.
     */
    private void jumpToHomeList() {
        String hostId = presenter.getHostId();
        if (TextUtils.isEmpty(hostId))
            return;
        RxUtils.dispose(homeListDisposable);
        homeListDisposable = RxBus.getInstance().toObservable(HomeListSettings.class)
                .subscribe(new Consumer<HomeListSettings>() {
                    @Override
                    public void accept(HomeListSettings homeSettings) {
                        RxUtils.dispose(homeListDisposable);
                        String homeName = homeSettings.getHomeName();
                        int authChanged = homeSettings.getHostAdminChanged();
                        int action = homeSettings.getKeepHost();
                        //处理设置结果
                        applyHostInfo(hostId, homeName, authChanged, action);
                        Logger.d("%s %s %s", hostId, authChanged, action);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        RxUtils.dispose(homeListDisposable);
                        Logger.e(throwable, "jump2HomeList");
                    }
                });
        // The subscription above is already active before this screen starts, so its result event
        // is caught.
        HomeListActivity.start(context, hostId, userRole, hostConnectPending);
    }

    /// 跳转到用户列表界面

    protected void openUserList() {
        // Returns without a message when there is no current host. A user who is not an admin gets
        // a permission toast instead of the user list.
        if (TextUtils.isEmpty(presenter.getHostId()))
            return;
        if (!TextUtils.equals(userRole, "admin")) {
            showToast(R.string.host_detail_permission);
            return;
        }

        RxUtils.dispose(userListDisposable);
        userListDisposable = RxBus.getInstance().toObservable(UserSettings.class)
                .subscribe(new Consumer<UserSettings>() {
                    @Override
                    public void accept(UserSettings userSettings) {
                        RxUtils.dispose(userListDisposable);
                        // keepHost -1 is ignored, 2 posts a HostRemove for the current host, and 1
                        // reconnects the current host. Any other value does nothing.
                        int action = userSettings.getKeepHost();
                        if (action == -1)
                            return;
                        if (action == 2)
                            postHostRemove();
                        if (action == 1)
                            reloadHostData();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "jump2UserList");
                        RxUtils.dispose(userListDisposable);
                    }
                });
        startActivity(new Intent(context, UserListActivity.class));
    }
    // 重新加载设备
    public void reloadHostData() {
        // The null check lets MQTT and RxBus callbacks call this even before initView has created
        // the presenter.
        if (presenter != null)
            presenter.connectCurrentHost();
    }

    // 发送移除主机事件
    protected void postHostRemove() {
        // The HostRemove posted here is handled by the subscription in registerEvents. That
        // handler clears the counts, drops the host from the list, unsubscribes its topics and
        // reconnects.
        String hostId = presenter.getHostId();
        if (!TextUtils.isEmpty(hostId)) {
            RxBus.getInstance().post(new HostRemove(hostId));
        }
    }

    /**
     * Every subscription here lasts until the fragment's DESTROY event. initView calls this once;
     * calling it again would register each handler twice.
     */
    @SuppressLint("CheckResult")
    protected void registerEvents() {

        // 移除主机
        RxBus.getInstance().toObservable(HostRemove.class)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new TaggedObserver<HostRemove>("registerSomeEvent-HostRemove") {
                    @Override
                    public void onValue(final HostRemove hostRemove) {
                        // Setting all counts to zero resets the message text to "no message" and
                        // hides the badge while the host is being removed.
                        updateUnreadCounts(0, 0, 0, 0);
                        RxBus.getInstance().post(new SceneConfig());
                        // Removal relies on SceneConfig.equals matching a config built only from
                        // the host id. The same check is used with contains and remove elsewhere
                        // in this class.
                        SceneConfig sceneConfig = new SceneConfig(hostRemove.hostId);
                        if (presenter.getHostList() != null) {
                            presenter.getHostList().remove(sceneConfig);
                        }
                        // Only the onSuccess callback is overridden. After a successful
                        // unsubscribe it clears the stored current host, disconnects any local
                        // host broker and reloads.
                        unsubscribeHostTopics(hostRemove.hostId, new MqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken iMqttToken) {
                                PreferenceUtils.putStringAsync("CURRENT_HOST_ID", "");
                                String hostServer = MqttManager.getInstance().getMqttServerIp("HOST");
                                if (!TextUtils.isEmpty(hostServer))
                                    MqttManager.getInstance().disconnect("HOST", hostServer);
                                reloadHostData();
                            }
                        });
                    }
                });

        // 主机授权消息
        new HostReportMsgApi().onHostAuthorization()
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new TaggedObserver<HostGetAuthorizationRecv>("registerSomeEvent-onHostAuthorization") {
                    @Override
                    public void onValue(HostGetAuthorizationRecv recv) {
                        // The whole decision about which dialog to show, and any host list or host
                        // changes, happens in handleAuthorizationRecv.
                        handleAuthorizationRecv(recv);
                    }
                });

        // 导入设备
        RxBus.getInstance().toObservable(HomeImport.class)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new TaggedObserver<HomeImport>("registerSomeEvent-HomeImport") {
                    @Override
                    public void onValue(HomeImport homeImport) {
                        // Reloads the host named in the event, which may not be the current host.
                        // loadDevices also points the adapter at that host id.
                        loadDevices(homeImport.hostId);
                    }
                });
        // NB授权
        RxBus.getInstance().toObservable(NbAuthorization.class)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new TaggedObserver<NbAuthorization>("registerSomeEvent-NbAuthorization") {
                    @Override
                    public void onValue(NbAuthorization nbAuthorization) {
                        // Only a dialog is shown here. Any action waits until the user chooses to
                        // handle the request.
                        showNbAuthorizationDialog(nbAuthorization.deviceId);
                    }
                });
        // 消息中心全部已读
        RxBus.getInstance().toObservable(MessageReadAll.class)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new TaggedObserver<MessageReadAll>("registerSomeEvent-MessageReadAll") {
                    @Override
                    public void onValue(MessageReadAll messageReadAll) {
                        // The unread count is reloaded only when a presenter and a current host
                        // both exist. Otherwise the event is dropped.
                        if (presenter == null)
                            return;
                        if (TextUtils.isEmpty(presenter.getHostId()))
                            return;
                        presenter.loadUnDealMsgCount(presenter.getHostId());
                    }
                });
        // 设备图标更改
        RxBus.getInstance().toObservable(DeviceIconChange.class)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new TaggedObserver<DeviceIconChange>("registerSomeEvent-DeviceIconChange") {
                    @Override
                    public void onValue(DeviceIconChange deviceIconChange) {
                        // The flag makes the adapter rebind even when the reloaded items compare
                        // equal to the items already shown.
                        iconChanged = true;
                        loadDevices(presenter.getHostId());
                    }
                });
        // 待办任务处理完
        RxBus.getInstance().toObservable(TaskDeal.class)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new TaggedObserver<TaskDeal>("registerSomeEvent-TaskDeal") {
                    @Override
                    public void onValue(TaskDeal taskDeal) {
                        // Each TaskDeal lowers the matching counter by one and never below zero.
                        // For example, 3 unset devices and a "device" task leave 2. Any other type
                        // keeps the counts but still refreshes the text.
                        switch (taskDeal.type) {
                            case "device":
                                if (unsetRoomDeviceCount > 0)
                                    unsetRoomDeviceCount = unsetRoomDeviceCount - 1;
                                break;
                            case "scene":
                                if (unsetRoomSceneCount > 0)
                                    unsetRoomSceneCount = unsetRoomSceneCount - 1;
                                break;
                        }
                        updateUnreadCounts(totalDeviceCount, unsetRoomDeviceCount, unsetRoomSceneCount, unreadMsgCount);
                        // Set after the text refresh so the next loadDevices replaces the list
                        // even if it looks unchanged.
                        taskChanged = true;
                    }
                });
        // 删除设备
        RxBus.getInstance().toObservable(DeviceRemove.class)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new TaggedObserver<DeviceRemove>("registerSomeEvent-DeviceRemove") {
                    @Override
                    public void onValue(DeviceRemove deviceRemove) {
                        // Same forcing rule as for icon changes, so a removed device disappears
                        // even if the comparison would not catch it.
                        deviceRemoved = true;
                        loadDevices(presenter.getHostId());
                    }
                });
        // 设备名称更改
        RxBus.getInstance().toObservable(DeviceRename.class)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<DeviceRename>() {
                    @Override
                    public void accept(DeviceRename deviceRename) {
                        // A rename is treated like an icon change: the flag is set so the reload
                        // rebinds every row.
                        iconChanged = true;
                        loadDevices(presenter.getHostId());
                    }
                });

        // 会话过期
        RxBus.getInstance().toObservable(HostSessionExpired.class)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new TaggedObserver<HostSessionExpired>() {
                    @Override
                    public void onValue(HostSessionExpired hostSessionExpired) {
                        // An expired session is handled with a full reconnect of the current host,
                        // not with a token refresh here.
                        reloadHostData();
                    }
                });
    }

    /**
     * Starts the QR scanner and acts on the scanned content by its parsed type. An empty result or
     * content that cannot be parsed shows the failure toast.
     */
    protected void scanQrCode() {
        QrUtils.startQrScan(this, new ActivityResultListener() {
            @Override
            public void onSuccess(Result activityResult) {
                final Intent intent = activityResult.getData();
                if (intent == null) {
                    showToast(getString(R.string.device_add_qr_failure));
                    return;
                }
                // The scanner returns its text under the "EXTRA_ADD_QR_RESULT" key.
                // QrUtils.parseQrContent turns it into a type and a content string.
                final String result = intent.getStringExtra("EXTRA_ADD_QR_RESULT");
                final QrUtils.QrResult qrResult = QrUtils.parseQrContent(result);
                if (qrResult == null) {
                    showToast(getString(R.string.device_add_qr_failure));
                    return;
                }
                int type = qrResult.type;
                // By type: 1 adds a host, 2 adds a device, 3 opens the NB lock add screen, 5 opens
                // the user list with a JSON user config (admin only), 4 opens web login (admin
                // only), 6 asks to change the server. Any other type shows the unsupported toast.
                if (type == 1) {
                    if (presenter != null)
                        presenter.addHost(qrResult.content);
                } else if (type == 2) {
                    if (presenter != null)
                        presenter.addDeviceByQr(qrResult.content);
                } else if (type == 3) {
                    NbLockAddActivity.start(context, qrResult.content);
                } else if (type == 5) {
                    if (TextUtils.equals(userRole, "admin")) {
                        // The type 5 content is read as JSON into UserUDPConfig and passed to the
                        // user list screen, which is opened in mode 1.
                        UserUDPConfig udpConfig = GsonUtil.newGson().fromJson(qrResult.content, UserUDPConfig.class);
                        UserListActivity.start(context, 1,
                                udpConfig);
                    } else {
                        showToast(R.string.host_detail_permission);
                    }
                } else if (type == 4) {
                    if (TextUtils.equals(userRole, "admin")) {
                        if (presenter != null)
                            presenter.openWebLogin();
                    } else {
                        showToast(R.string.host_detail_permission);
                    }
                } else if (type == 6) {
                    showServerChangeDialog(qrResult.content);
                } else {
                    showToast(R.string.device_add_qr_failure_un_support);
                }
            }

            // A cancelled scan is ignored on purpose, so backing out of the scanner shows no
            // message.
            @Override
            public void onFailed(Result activityResult) {
                // 不需要处理
            }
        });
    }

    /**
     * 打开 手动添加设备/添加情景/扫描二维码/ 对话框
     */
    @SuppressLint("InflateParams")
    protected void showAddDevicesDialog() {
        // The sheet is inflated and wired once and reused on later calls, so the listener is
        // attached only on the first call.
        if (addDevicesDialog == null) {
            addDevicesDialog = new BottomSheetDialog(context);
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.bottom_dialog_home_add_devices, null);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.bottom_dialog_home_add_device_tv:
                            startActivity(new Intent(context, DeviceAddActivity.class));
                            break;
                        case R.id.bottom_dialog_home_add_scenes_tv:
                            // Creating a scene needs a current host. Without one, a toast is shown
                            // and the scene screen is not opened.
                            String hostId = getHostId();
                            if (TextUtils.isEmpty(hostId))
                                showToast(R.string.no_host);
                            else {
                                startActivity(SceneAddActivity.createIntent(context, 1, null));
                            }
                            break;
                        case R.id.bottom_dialog_home_add_qr_tv:
                            scanQrCode();
                            break;
                        default:
                            break;
                    }
                    // The sheet is dismissed after every click, including ids the switch does not
                    // handle.
                    addDevicesDialog.dismiss();
                }
            };
            // Only direct DrawableTextView children get the listener. A view nested deeper in the
            // layout would need its own wiring.
            int count = layout.getChildCount();
            View child;
            for (int i = 0; i < count; i++) {
                child = layout.getChildAt(i);
                if (child instanceof DrawableTextView) {
                    child.setOnClickListener(listener);
                }
            }
            addDevicesDialog.setContentView(layout);
        }
        // Checking isShowing keeps repeated taps from calling show on a sheet that is already
        // open.
        if (!addDevicesDialog.isShowing())
            addDevicesDialog.show();
    }

    /**
     * 打开管理主机的对话框
     */
    @SuppressLint("InflateParams")
    protected void showHostControlDialog() {
        // Built once, like the add sheet. The title and message below are refreshed on every call,
        // so they show the current host and the latest totalDeviceCount.
        if (hostControlDialog == null) {
            hostControlDialog = new BottomSheetDialog(context);
            ConstraintLayout layout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.bottom_dialog_home_host_control,
                    null);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.bottom_dialog_home_host_control_on_tv:
                            if (presenter != null)
                                presenter.controlAllDevices(true);
                            break;
                        case R.id.bottom_dialog_home_host_control_off_tv:
                            if (presenter != null)
                                presenter.controlAllDevices(false);
                            break;
                        case R.id.bottom_dialog_home_host_control_update_tv:
                            reloadHostData();
                            break;
                        case R.id.bottom_dialog_home_host_control_share_tv:
                            showShareQrDialog();
                            break;
                        case R.id.bottom_dialog_home_host_control_users_tv:
                            openUserList();
                            break;
                        case R.id.bottom_dialog_home_host_control_web_tv:
                            presenter.openHostWeb(presenter.getHostId());
                            break;
                        // The detail button, rename and background entries all open the same
                        // settings screen.
                        case R.id.bottom_dialog_home_host_control_detail_btn:
                        case R.id.bottom_dialog_home_host_control_rename_tv:
                        case R.id.bottom_dialog_home_host_control_bg_tv:
                            openHomeSettings();
                            break;
                    }
                    hostControlDialog.dismiss();
                }
            };
            // Only DrawableTextView children get the listener in this loop. The detail button is a
            // different view type, so it is wired on the next line.
            int count = layout.getChildCount();
            View child;
            for (int i = 0; i < count; i++) {
                child = layout.getChildAt(i);
                if (child instanceof DrawableTextView) {
                    child.setOnClickListener(listener);
                }
            }
            // Without this line, the detail button would not react to taps.
            layout.findViewById(R.id.bottom_dialog_home_host_control_detail_btn).setOnClickListener(listener);
            hostControlDialog.setContentView(layout);
        }
        TextView nameTv = hostControlDialog.findViewById(R.id.bottom_dialog_home_host_control_title_tv);
        if (nameTv != null) {
            // The title comes from the current host's scheme, while the message uses its name
            // together with totalDeviceCount.
            nameTv.setText(presenter.getCurrentHost().getScheme());
        }
        TextView msgTv = hostControlDialog.findViewById(R.id.bottom_dialog_home_host_control_msg_tv);
        if (msgTv != null) {
            msgTv.setText(getString(R.string.main_home_bottom_title_msg,
                    presenter.getCurrentHost().getName(),
                    totalDeviceCount));
        }
        if (!hostControlDialog.isShowing())
            hostControlDialog.show();
    }

    /**
     * 打开选择主机的对话框
     */
    @SuppressLint("InflateParams")
    protected void showHostListDialog() {
        // A null or empty host list stops here with a toast, so the sheet never shows an empty
        // list.
        if (presenter.getHostList() == null || presenter.getHostList().isEmpty()) {
            showToast(R.string.main_no_host);
            return;
        }
        if (hostListDialog == null) {
            hostListDialog = new BottomSheetDialog(context);
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.bottom_dialog_home_host_list, null);
            RecyclerView recyclerView = layout.findViewById(R.id.bottom_dialog_home_host_list_rv);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setHasFixedSize(true);
            layout.findViewById(R.id.bottom_dialog_home_host_list_home_manager_tv).setOnClickListener(this);

            hostListDialog.setContentView(layout);
        }
        // The adapter is created on the first show. Later shows pass the presenter's current list
        // to setNewData, so hosts added or removed in the meantime appear.
        RecyclerView recyclerView = hostListDialog.findViewById(R.id.bottom_dialog_home_host_list_rv);
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                BaseQuickAdapter<SceneConfig, BaseViewHolder> hostAdapter =
                        new MainHomeHostListAdapter(presenter.getHostList());
                hostAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        SceneConfig config = (SceneConfig) adapter.getItem(position);
                        if (config == null)
                            return;
                        // Picking a host switches to it with disconnectLocalServer set to true,
                        // which drops any local host broker connection before connecting.
                        switchHost(config.getName(), true);
                        hostListDialog.dismiss();
                    }
                });
                recyclerView.setAdapter(hostAdapter);
            } else {
                ((MainHomeHostListAdapter) recyclerView.getAdapter()).setNewData(presenter.getHostList());
            }
        }
        hostListDialog.show();
    }

    /**
     * 显示分享主机二维码的对话框
     */
    @SuppressLint({"InflateParams", "CheckResult"})
    protected void showShareQrDialog() {
        // The view is inflated before the host check, so with no current host it is simply
        // discarded and no dialog opens.
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.dialog_share_qr, null);
        final ImageView imageView = view.findViewById(R.id.dialog_share_qr_iv);
        String hostId = presenter.getHostId();
        if (TextUtils.isEmpty(hostId))
            return;
        // The QR text is "#Host#" followed by the host id. The bitmap is built asynchronously and
        // loaded through Glide when ready, so the dialog may open before the code appears.
        QrUtils.createDefaultQrBitmap("#Host#" + hostId)
                .compose(this.<Bitmap>bindToLifecycle())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        Glide.with(context)
                                .load(bitmap)
                                .into(imageView);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "createQr");
                    }
                });

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.home_user_share_title);
        builder.customView(view, false);
        builder.negativeText(R.string.cancel);
        builder.build().show();
    }

    /**
     * 主机绑定结果
     *
     * @param hostName          主机名
     * @param hostRegisterState 主机是否已有用户绑定
     */
    public void onHostBindResult(final String hostName, boolean hostRegisterState) {
        // When the host already has an owner, a toast is shown and then a switch may follow. When
        // it does not, a host already in the list gets a toast; otherwise a dialog asks before
        // switching.
        if (hostRegisterState) {
            showToast(R.string.main_home_host_has_owner);
            List<SceneConfig> list = presenter.getHostList();
            // With a non-empty list that is not exactly this one host, the app switches only if
            // this host is already current. For example, with list [A, B], host B and current host
            // A, it stays on A. With list [A] and host A, the else branch below switches.
            if (list != null && !list.isEmpty() && (list.size() != 1 || !list.contains(new SceneConfig(hostName)))) {
                String currentHostId = presenter.getHostId();
                if (TextUtils.equals(currentHostId, hostName)) {
                    switchHost(hostName, true);
                }
            } else {
                switchHost(hostName, true);
            }
        } else {
            // Relies on SceneConfig equality by name to tell whether the host is already in the
            // user's list.
            SceneConfig config = new SceneConfig(hostName);
            List<SceneConfig> list = presenter.getHostList();
            if (list != null && list.contains(config)) {
                showToast(getString(R.string.main_home_bind_host_success_0, hostName));
                return;
            }
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title(R.string.notice);
            builder.content(getString(R.string.main_home_bind_host_success, hostName));
            builder.positiveText(R.string.ok);
            builder.negativeText(R.string.cancel);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    switchHost(hostName, true);
                }
            });
            builder.build().show();
        }
    }

    /**
     * Called when the user's role for the host is known. It marks the host connection as pending,
     * and loads security settings if the security row is turned on in preferences.
     */
    public void setUserRole(String userRole) {
        this.userRole = userRole;
        hostConnectPending = true;
        //显示安防时获取安防配置
        if (PreferenceUtils.getBoolean("HOST_SHOW_SECURITY", false))
            presenter.loadSecuritySettings();
    }

    /**
     * 主机未注册时，提示注册或删除该主机
     *
     * @param hostId 主机ID
     */
    public void showUnregisterDialog(String hostId) {
        // Does nothing while an earlier unregistered-host dialog is still showing. This keeps
        // repeated reports from stacking dialogs.
        if (dialog != null && dialog.isShowing())
            return;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.notice);
        builder.content(getString(R.string.main_home_un_register_to_register, hostId));
        builder.positiveText(R.string.ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The host is removed from the local list before it is registered with the cloud
                // again.
                SceneConfig config = new SceneConfig(hostId);
                if (presenter.getHostList() != null) {
                    presenter.getHostList().remove(config);
                }
                presenter.addHostToCloud(hostId);
                dialog.dismiss();
            }
        });
        builder.negativeText(R.string.main_home_un_register_to_delete);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // 主动删除该未注册成功的主机
                if (presenter != null)
                    presenter.removeHost(hostId);
                dialog.dismiss();
            }
        });
        // Back presses and outside taps are ignored, and the dialog closes only through the
        // dismiss calls in the two button callbacks.
        builder.autoDismiss(false);
        builder.cancelable(false);
        dialog = builder.build();
        dialog.show();
    }

    @Override
    protected void initView() {
        // The presenter must exist before anything below, because the listeners, loadDevices and
        // the presenter calls at the end all use it.
        presenter = new HomePresenter(context, this);
        containerLayout = findView(R.id.fragment_home_container); //主页面布局

        toolbar = findView(R.id.fragment_home_toolbar);//顶栏
        toolbar.inflateMenu(R.menu.main_home_add);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    // 点击修改设备顺序的按钮事件
                    case R.id.main_home_add_action_sort:
                        // Passing false opens the sort screen rather than the import screen. Both
                        // are blocked when there are no hosts.
                        openHomeSortOrImport(false);
                        break;
                    case R.id.main_home_add_action_add:
                        // 点击添加设备的事件
                        showAddDevicesDialog();
                        break;
                    default:
                        break;
                }
                // Returning true marks every menu click as handled, including ids the switch
                // ignores.
                return true;
            }
        });
        ImageView mHostListIv = findView(R.id.fragment_home_toolbar_logo_ib); //顶部栏主机图标
        ImageButton menuIb = findView(R.id.fragment_home_menu_ib); //管理主机
        hostStateTv = findView(R.id.fragment_home_host_state_tv);//顶部栏中间主机状态
        messageTv = findView(R.id.fragment_home_message_tv);//顶部栏消息
        bgImageView = findView(R.id.fragment_home_bg_iv);//顶部栏背景
        emptyScrollView = findView(R.id.fragment_home_empty_sv);//空页面
        //注册下拉刷新监听
        refreshLayout = findView(R.id.fragment_home_devices_srl);//下拉刷新布局
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no current host there is nothing to load, so the spinner is stopped here.
                // Otherwise loadDevices stops it.
                if (TextUtils.isEmpty(presenter.getHostId())) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                loadDevices(presenter.getCurrentHost().getName());
            }
        });
        // 设备布局
        devicesRecyclerView = findView(R.id.fragment_home_devices_rv);
        devicesRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        // A custom drawable replaces the default divider of DividerItemDecoration.
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.shape_home_adapter_divider));//垂直分割线

        devicesRecyclerView.addItemDecoration(divider);

        messageTv.setText(R.string.main_home_no_message);
        // Shows the header background before the presenter has loaded anything; an empty host id
        // gives the app's default image.
        loadHeaderBackground(getHostId());
        toolbar.setOnClickListener(this);
        messageTv.setOnClickListener(this);
        menuIb.setOnClickListener(this);
        mHostListIv.setOnClickListener(this);
        findView(R.id.fragment_home_add_devices_btn).setOnClickListener(this);
        // Order: presenter subscriptions first, then the MQTT listener and RxBus handlers, then
        // local host discovery and the header image load. This way the handlers exist before any
        // results can arrive.
        presenter.subscribeEvents();
        registerMqttStateListener();
        registerEvents();
        presenter.startLocalHostDiscovery();//搜索本地主机
        presenter.loadHeaderImage();//加载背景
    }

    /**
     * 更新顶部栏背景
     */
    public void loadHeaderBackground(String hostId) {
        // Picks the image source in this order: the app's default resource when there is no host,
        // then a file path saved for this host, then the global "HOME_HEADER_IMAGE" path. Every
        // branch falls back to the default resource on error.
        int defResId = AppConfigUtils.getHomeBgResId(context);
        if (TextUtils.isEmpty(hostId)) {
            Glide.with(this)
                    .load(defResId)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(defResId))
                    .into(bgImageView);
            return;
        }

        // The saved path is stored per host, under a key made from a fixed prefix plus the host
        // id, so each host can have its own background.
        String bgSaveKey = "HOST_HEADER_BG_FILE_PATH_PREFIX_" + hostId;
        String fileName = PreferenceUtils.getString(bgSaveKey, "");
        if (!TextUtils.isEmpty(fileName)) {
            Glide.with(this)
                    .load(fileName)
                    .apply(new RequestOptions()
                            .placeholder(bgImageView.getDrawable())
                            .centerCrop()
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(defResId))
                    .into(bgImageView);
        } else {
            // This branch sets no disk cache strategy, so Glide's default caching applies to the
            // global header image.
            String path = PreferenceUtils.getString("HOME_HEADER_IMAGE", "");
            Glide.with(this)
                    .load(path)
                    .apply(new RequestOptions()
                            .placeholder(bgImageView.getDrawable())
                            .centerCrop()
                            .skipMemoryCache(false)
                            .error(defResId))
                    .into(bgImageView);
        }
    }

    //获取顶栏状态文字
    public String getHostStateText() {
        // Returns an empty string before initView has bound hostStateTv.
        if (hostStateTv != null)
            return hostStateTv.getText().toString();
        return "";
    }

    //获取顶栏状态文字颜色
    public int getHostStateColor() {
        // Falls back to white, the same colour setHostState uses for normal states.
        if (hostStateTv != null)
            return hostStateTv.getCurrentTextColor();
        return Color.WHITE;
    }

    /**
     * 注册MQTT状态监听
     */
    protected void registerMqttStateListener() {
        // Requires the host activity to be MainActivity, because the listener is added through a
        // cast to it. The "who" value is "CLOUD" or "HOST" depending on which broker changed
        // state.
        stateListener = new OnStateChangedListener() {
            @Override
            public void onStateChanged(String who, String info, int what, int state, Throwable cause) {
                // A callback can arrive after the fragment is detached. getString would then
                // throw, so the update is skipped.
                if (getContext() == null)
                    return;
                boolean isCloud = TextUtils.equals(who, "CLOUD");
                boolean isHost = TextUtils.equals(who, "HOST");
                String hostServer = MqttManager.getInstance().getMqttServerIp("HOST");
                String str;
                switch (what) {
                    case 20001:
                        // Cloud states are shown only while no host broker address is known; host
                        // states are always shown. So a cloud reconnect does not overwrite the
                        // text while a host broker address is set.
                        if (TextUtils.isEmpty(hostServer) && isCloud) {
                            str = getString(R.string.main_home_mqtt_state_init);
                            setHostState(str, Color.WHITE);
                        } else if (isHost) {
                            str = getString(R.string.main_home_mqtt_state_init);
                            setHostState(str, Color.WHITE);
                        }
                        break;
                    case 20002:
                        if (TextUtils.isEmpty(hostServer) && isCloud) {
                            str = getString(R.string.main_home_mqtt_state_connecting);
                            setHostState(str, Color.WHITE);
                        } else if (isHost) {
                            str = getString(R.string.main_home_mqtt_state_connecting);
                            setHostState(str, Color.WHITE);
                        }
                        break;
                    // 20003 shows the connected text for either broker. A cloud connection reloads
                    // the current host; a host broker connection first subscribes to the user id
                    // hash topic at QoS 1.
                    case 20003:
                        str = getString(R.string.main_home_mqtt_state_connected);
                        setHostState(str, Color.WHITE);
                        if (isCloud) {
                            reloadHostData();
                        } else if (isHost) {
                            final String server = MqttManager.getInstance().getMqttServerIp("HOST");
                            if (TextUtils.isEmpty(server))
                                break;
                            // After a successful subscribe on the host broker, the host's topics
                            // are removed from the cloud broker so the same messages are not
                            // received twice.
                            MqttManager.getInstance().subscribe(server, getUserIdHash(), 1, new MqttActionListener() {
                                @Override
                                public void onSuccess(IMqttToken iMqttToken) {
                                    String cloudServer = MqttManager.getInstance().getMqttServerIp("CLOUD");
                                    if (!TextUtils.isEmpty(cloudServer)) {
                                        //解订阅主机主题
                                        String hostConfigTopic = getHostId() + "mqtt";
                                        MqttManager.getInstance().unsubscribe(cloudServer, hostConfigTopic, new MqttActionListener());
                                        //解订阅主机SessionId主题
                                        String sessionId = MqttManager.getInstance().getHostSessionId(getMqttServer());
                                        MqttManager.getInstance().unsubscribe(cloudServer, sessionId, new MqttActionListener());

                                    }
                                    // Switching with true completes the move to the local broker,
                                    // and hostConnectPending is cleared once that is done.
                                    presenter.switchHost(getHostId(), true);
                                    hostConnectPending = false;
                                }
                            });
                        }
                        break;
                    case 20004:
                        if (TextUtils.isEmpty(hostServer) && isCloud) {
                            str = getString(R.string.main_home_mqtt_state_connect_failure);
                            // Connection failure and connection loss both show red text, using the
                            // same cloud-or-host rule as the init and connecting states.
                            setHostState(str, Color.RED);
                        } else if (isHost) {
                            str = getString(R.string.main_home_mqtt_state_connect_failure);
                            setHostState(str, Color.RED);
                        }
                        break;
                    case 20005:
                        if (TextUtils.isEmpty(hostServer) && isCloud) {
                            str = getString(R.string.main_home_mqtt_state_connect_lost);
                            setHostState(str, Color.RED);
                        } else if (isHost) {
                            str = getString(R.string.main_home_mqtt_state_connect_lost);
                            setHostState(str, Color.RED);
                        }
                        break;
                }
            }
        };
        ((MainActivity) context).addMqttStateChangedListener(stateListener);
    }

    /**
     * Returns null until registerMqttStateListener has run in initView.
     */
    public OnStateChangedListener getStateListener() {
        return stateListener;
    }

    //更新服务器
    private void showServerChangeDialog(String content) {
        // The content is JSON for ServerChange. If parsing gives null, nothing happens.
        ServerChange change = GsonUtil.newGson().fromJson(content, ServerChange.class);
        if (change == null)
            return;
        // The address is stored as "ip:port", built from the two fields.
        final String mqtt = change.getIp() + ":" + change.getPort();
        final String user = change.getAccount();
        final String pwd = change.getPassword();
        final String mark = change.getCompany();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.notice);
        builder.content(String.format("请确认服务器配置信息，点击确定后将重启应用。\n\n" +
                "服务器地址: %s\n用户名: %s\n密码: %s\n网关标识: %s", mqtt, user, pwd, mark));
        builder.positiveText(R.string.ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Confirming clears the cloud registration flag and marks the server as
                // user-defined. User, password and mark are written only when they are non-empty;
                // the address is always written.
                PreferenceUtils.putBooleanAsync("MQTT_SERVER_CLOUD_REGISTERED", false);
                PreferenceUtils.putBooleanAsync("MQTT_SERVER_USER_CUSTOM", true);
                PreferenceUtils.putStringAsync("MQTT_SERVER_IP", mqtt);
                if (!TextUtils.isEmpty(user)) {
                    PreferenceUtils.putStringAsync("MQTT_SERVER_USER_ID", user);
                }
                if (!TextUtils.isEmpty(pwd)) {
                    PreferenceUtils.putStringAsync("MQTT_SERVER_USER_PWD", pwd);
                }
                if (!TextUtils.isEmpty(mark)) {
                    PreferenceUtils.putStringAsync("HOST_MARK", mark);
                }
                // The restart runs 500 ms after the asynchronous preference writes have been
                // issued, using containerLayout's handler.
                containerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = context.getPackageManager()
                                .getLaunchIntentForPackage(context.getPackageName());
                        if (intent != null) {
                            // Clearing the task and then exiting the process makes the app restart
                            // from its launch activity with the new server settings. If there is
                            // no launch intent, nothing happens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            Runtime.getRuntime().exit(0);
                        }
                    }
                }, 500);
            }
        });
        builder.negativeText(R.string.cancel);
        builder.build().show();
    }

    //设置顶栏状态
    public void setHostState(String message, int color) {
        // Empty messages are ignored, so the previous state text and colour stay on screen.
        if (TextUtils.isEmpty(message))
            return;
        hostStateTv.setText(message);
        hostStateTv.setTextColor(color);
    }

    //显示web网页
    public void showWebUrlDialog(final String url) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.main_home_bottom_title_web);
        builder.content(url);
        builder.positiveText(R.string.main_home_web_to_browser);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                String urlStr = "http://" + url;
                Uri uri = Uri.parse(urlStr);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        builder.negativeText(R.string.cancel);
        builder.build().show();
    }

    //nb授权对话框
    protected void showNbAuthorizationDialog(final String deviceId) {
        // Only a handle button is offered. Dismissing the dialog leaves the NB authorization
        // request unanswered.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.device_lock_nb_authorization);
        builder.content(getString(R.string.device_lock_nb_authorization_apply));
        builder.positiveText(R.string.user_list_authorization_deal);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {//对话框对应点击事件
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // 打开NB用户授权界面
                Intent intent = NbLockUserListActivity.newIntent(context, deviceId);
                startActivity(intent);
            }
        });
        builder.build().show();
    }

    //更新未读消息数
    protected void updateMessageBadge(int count) {
        // Counts above 99 are shown as 99; for example, 150 unread messages show "99". Zero or a
        // negative count hides the badge. Nothing happens until loadDevices has created the
        // header.
        if (messageCountTv == null)
            return;
        if (count > 0) {
            if (count > 99)
                count = 99;
            messageCountTv.setText(String.valueOf(count));
            messageCountTv.setVisibility(View.VISIBLE);
        } else {
            messageCountTv.setVisibility(View.GONE);
        }
    }

    /**
     * 根据情况刷新UI
     *
     * @param isBind 是否加入主机
     */
    public void updateHostUi(boolean isBind, int status) {
        // Without a host, the empty page is shown and the counts are cleared. With a host, the
        // list is shown, the status text is set from the status code, the devices are reloaded and
        // the toolbar title is updated.
        if (!isBind) {// 暂无主机
            setHostState(getString(R.string.main_home_unbind_host), Color.WHITE);
            emptyScrollView.setVisibility(View.VISIBLE);
            devicesRecyclerView.setVisibility(View.GONE);
            updateUnreadCounts(0, 0, 0, 0);
            if (refreshLayout != null)
                refreshLayout.setVisibility(View.GONE);
        } else {// 已加入主机
            //显示刷新布局
            emptyScrollView.setVisibility(View.GONE);
            devicesRecyclerView.setVisibility(View.VISIBLE);
            if (refreshLayout != null)
                refreshLayout.setVisibility(View.VISIBLE);
            SceneConfig config = presenter.getCurrentHost();
            String hostName = config.getScheme();
            // Status 1 shows the waiting-for-admin text, 2 and 3 show the unregistered text, and
            // any other value shows the connecting text. Each uses the host's scheme.
            switch (status) {
                case 1:
                    setHostState(getString(R.string.main_home_wait_admin, hostName), Color.WHITE);
                    break;
                case 2:
                case 3:
                    setHostState(getString(R.string.main_home_un_register, hostName), Color.WHITE);
                    break;
                default:
                    setHostState(getString(R.string.main_home_connect_host, hostName), Color.WHITE);
                    break;
            }
            //刷新设备列表
            loadDevices(config.getName());
            //烟感
            DeviceUtils.requestOverlayPermissionForSmoke(this, containerLayout, config.getName());
            //主机别名更改
            String suffix = config.getSuffix();//获得主机别名
            // The host's suffix becomes the toolbar title; an empty suffix falls back to the
            // default home name.
            toolbar.setTitle(TextUtils.isEmpty(suffix) ? getString(R.string.main_home_default_home_name) : suffix);//设置别名
        }
    }

    /**
     * The fields are stored first, so the counts stay current even when the text update below
     * returns early.
     */
    public void updateUnreadCounts(int totalDevice, int unsetDevice, int unsetScene, int unreadCount) {
        unsetRoomDeviceCount = unsetDevice;
        unsetRoomSceneCount = unsetScene;
        totalDeviceCount = totalDevice;
        unreadMsgCount = unreadCount;

        // Builds one line per non-zero count. For example, 2 unset devices, 0 scenes and 5 unread
        // messages give "2" plus the device text, a newline, "5" plus the message text, and a
        // newline, before the final newline is added.
        StringBuilder unsetDeviceStringBuilder = new StringBuilder();
        if (unsetDevice != 0) {
            unsetDeviceStringBuilder.append(unsetDevice)
                    .append(getString(R.string.main_home_host_device_unset_room_count))
                    .append("\n");
        }
        if (unsetScene != 0) {
            unsetDeviceStringBuilder.append(unsetScene)
                    .append(getString(R.string.main_home_host_scene_unset_room_count))
                    .append("\n");
        }
        if (unreadCount != 0) {
            unsetDeviceStringBuilder.append(unreadCount)
                    .append(getString(R.string.main_home_host_unread_msg_count))
                    .append("\n");
        }
        // When all counts are zero, the fixed "no message" text is shown and the badge is updated
        // to hidden.
        if (TextUtils.isEmpty(unsetDeviceStringBuilder.toString())) {
            messageTv.setText(R.string.main_home_no_message);
        } else {
            unsetDeviceStringBuilder.append("\n");
            // When the new text equals the current text, the method returns here, which also
            // leaves the badge as it is.
            if (TextUtils.equals(messageTv.getText().toString(), unsetDeviceStringBuilder.toString())) {
                return;
            }
            messageTv.setText(unsetDeviceStringBuilder.toString());
        }
        updateMessageBadge(unreadCount);
    }

    /**
     * 加载设备列表
     */
    @SuppressLint({"InflateParams", "CheckResult"})
    protected void loadDevices(String hostId) {
        // An empty host id loads nothing, and it also skips stopping the refresh spinner at the
        // end.
        if (TextUtils.isEmpty(hostId))
            return;

        //初始化adapter
        if (devicesRecyclerView.getAdapter() == null) {
            // The adapter is built once, with the broker account, the user id hash and the host id
            // taken from MainActivity. Later calls only update the host id and the header rows.
            adapter = new MainHomeAdapter(context, new ArrayList<HomeItem>(), true);
            adapter.setAccount(((MainActivity) context).getMqttServer());
            adapter.setAccessToken(((MainActivity) context).getUserIdHash());
            adapter.setHostId(hostId);
            // 头部未处理消息提示View
            FrameLayout headerLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.item_rv_home_header_msg, null);
            // Tag 0 marks the message header and tag 1 marks the security header. The slot 1 check
            // below relies on these tags.
            headerLayout.setTag(0);
            headerLayout
                    .findViewById(R.id.item_rv_header_msg_layout)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //直接隐藏数字，但是不把消息设为已读状态
                            updateMessageBadge(0);
                            startActivity(new Intent(context, MessageHistoryActivity.class));
                        }
                    });
            messageCountTv = headerLayout.findViewById(R.id.item_rv_header_msg_count_iv);
            updateMessageBadge(unreadMsgCount);
            adapter.addHeaderView(headerLayout, 0);

            // 底部导入按钮
            FrameLayout footerLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.item_rv_home_header_import, null);
            footerLayout.findViewById(R.id.item_rv_home_header_import_tv)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openHomeSortOrImport(true);
                        }
                    });

            // The footer holds the import button, which opens the import screen for result and
            // reloads when it returns.
            adapter.setFooterView(footerLayout);
            //动画
            if (devicesRecyclerView.getItemAnimator() != null)
                ((SimpleItemAnimator) devicesRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            // Turning off change animations stops rows from flashing when setNewData replaces
            // items that are mostly unchanged.
            adapter.bindToRecyclerView(devicesRecyclerView);
        }

        //显示了安防模块但未添加
        adapter.setHostId(hostId);
        boolean showSecurity = PreferenceUtils.getBoolean("HOST_SHOW_SECURITY", false);
        boolean exist = false;
        // The security row, if present, is the header child at index 1, and it is recognised by
        // its tag being 1.
        if (adapter.getHeaderLayout().getChildCount() > 1) {
            View headerView = adapter.getHeaderLayout().getChildAt(1);
            if (headerView != null) {
                Object tag = headerView.getTag();
                exist = tag.equals(1);
            }
        }
        // Adds the security row when the preference is on and the row is missing, and removes it
        // when the preference is off and the row is there. Otherwise the headers are left as they
        // are.
        if (showSecurity && !exist) {
            FrameLayout headerLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.item_rv_home_header_msg, null);
            headerLayout.setTag(1);
            ((ImageView) headerLayout
                    .findViewById(R.id.item_rv_header_msg_icon_iv))
                    .setImageResource(R.drawable.ic_device_logo_security);
            headerLayout
                    .findViewById(R.id.item_rv_header_msg_count_iv)
                    .setVisibility(View.GONE);
            securityTitleTv = headerLayout.findViewById(R.id.item_rv_header_msg_title_tv);
            securityTitleTv.setText(R.string.host_detail_security);
            // The tag holds the armed state, starting as false. setSecurityState keeps it current,
            // and a tap asks the presenter for the opposite mode.
            securityTitleTv.setTag(false);

            headerLayout.findViewById(R.id.item_rv_header_msg_layout)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap with no armed state known yet does nothing.
                            if (securityTitleTv.getTag() == null)
                                return;
                            boolean arm = (boolean) securityTitleTv.getTag();
                            presenter.setSecurityMode(!arm);
                        }
                    });
            headerLayout.findViewById(R.id.item_rv_header_msg_layout)
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // A long press removes the row and turns the preference off, so later
                            // loads do not add it back.
                            adapter.removeHeaderView(adapter.getHeaderLayout().getChildAt(1));
                            PreferenceUtils.putBooleanAsync("HOST_SHOW_SECURITY", false);
                            return true;
                        }
                    });
            adapter.addHeaderView(headerLayout, 1);
        } else if (!showSecurity && exist) {
            adapter.removeHeaderView(adapter.getHeaderLayout().getChildAt(1));
        }

        // Security settings are loaded on every call while the host connection is still pending.
        if (showSecurity && hostConnectPending)
            presenter.loadSecuritySettings();

        // HomeItemLoader.loadHomeItems runs inside the map step. The chain is bound to the
        // fragment lifecycle and passes through RxUtils.ioMainTransformer before the result
        // reaches the adapter.
        Observable.just(hostId)
                .map(new Function<String, List<HomeItem>>() {
                    @Override
                    public List<HomeItem> apply(@NonNull String hostId) {
                        return HomeItemLoader.loadHomeItems(hostId);
                    }
                })
                .compose(bindToLifecycle())
                .compose(RxUtils.ioMainTransformer())
                .subscribe(new Consumer<List<HomeItem>>() {
                    @Override
                    public void accept(List<HomeItem> homeItems) {
                        // Data is replaced only when a change flag is set or the lists differ. The
                        // flags are cleared after every result, whether or not anything was
                        // replaced.
                        boolean equal = areHomeItemsEqual(adapter.getData(), homeItems);
                        if (iconChanged || taskChanged || deviceRemoved || !equal)
                            adapter.setNewData(homeItems);
                        iconChanged = false;
                        taskChanged = false;
                        deviceRemoved = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "initAdapter-get");
                    }
                });
        // The spinner stops as soon as the load is started, not when its result arrives.
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    /**
     * Does nothing until loadDevices has added the security row. A non-empty info text takes
     * priority over the armed or disarmed label.
     */
    public void setSecurityState(boolean isArmed, String info) {
        if (securityTitleTv == null)
            return;
        securityTitleTv.setTag(isArmed);
        if (!TextUtils.isEmpty(info)) {
            securityTitleTv.setText(info);
        } else {
            securityTitleTv.setText(isArmed ? R.string.host_detail_security_states_arming :
                    R.string.host_detail_security_states_disarm);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_home_add_devices_btn:
                startActivity(new Intent(context, DeviceAddActivity.class));
                break;
            case R.id.fragment_home_toolbar:
                openHomeSettings();
                break;
            case R.id.fragment_home_menu_ib:// 管理主机
                showHostControlDialog();
                break;
            case R.id.fragment_home_toolbar_logo_ib:
                showHostListDialog();
                break;
            case R.id.fragment_home_message_tv://process message
                // With no unset devices or scenes, message history opens; otherwise the pending
                // task screen opens with the unread count.
                if (unsetRoomDeviceCount == 0 && unsetRoomSceneCount == 0) {//无待分配消息
                    startActivity(new Intent(context, MessageHistoryActivity.class));
                } else {
                    PendingTaskActivity.startPendingTask(context, unreadMsgCount);
                }
                break;
            // The home manager entry of the host list sheet opens the home list screen and then
            // closes the sheet.
            case R.id.bottom_dialog_home_host_list_home_manager_tv:
                jumpToHomeList();
                if (hostListDialog != null && hostListDialog.isShowing())
                    hostListDialog.dismiss();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the adapter before the presenter is destroyed releases the list's views along
        // with the fragment's view.
        if (devicesRecyclerView != null) {
            devicesRecyclerView.setAdapter(null);
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroyView();
    }

    /**
     * Loads the new host's devices first. If there is no current host, it stores and switches at
     * once; otherwise it unsubscribes the old host's topics and then connects, and it does so on
     * both success and failure.
     */
    protected void switchHost(final String hostId, final boolean disconnectLocalServer) {

        loadDevices(hostId);
        String id = presenter.getCurrentHost().getName();
        if (TextUtils.isEmpty(id)) {
            PreferenceUtils.putStringAsync("CURRENT_HOST_ID", hostId);
            // The presenter gets the inverse of disconnectLocalServer for this case, when no
            // earlier host exists.
            presenter.switchHost(hostId, !disconnectLocalServer);
            hostConnectPending = false;
            loadHeaderBackground(hostId);
            return;
        }
        unsubscribeHostTopics(id, new MqttActionListener() {
            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                String current = MqttManager.getInstance().getMqttServerIp("HOST");
                if (!TextUtils.isEmpty(current) && disconnectLocalServer)
                    MqttManager.getInstance().disconnect("HOST", current);
                PreferenceUtils.putStringAsync("CURRENT_HOST_ID", hostId);
                presenter.connectHost(hostId);
                hostConnectPending = false;
                loadHeaderBackground(hostId);
            }

            @Override
            public void onSuccess(IMqttToken iMqttToken) {
                String current = MqttManager.getInstance().getMqttServerIp("HOST");
                if (!TextUtils.isEmpty(current) && disconnectLocalServer)
                    MqttManager.getInstance().disconnect("HOST", current);
                PreferenceUtils.putStringAsync("CURRENT_HOST_ID", hostId);
                presenter.connectHost(hostId);
                hostConnectPending = false;
                loadHeaderBackground(hostId);
            }
        });
    }

    /**
     * 退出一个主机的订阅主题
     */
    protected void unsubscribeHostTopics(String hostName, MqttActionListener actionListener) {
        // Unsubscribes the host's "mqtt" topic and, if there is one, its session id topic, on the
        // host broker or the cloud broker. Without a client service for that account, the
        // listener's onSuccess is called at once with a null token.
        String account = MqttManager.getInstance().getMqttServerIpOrCloud("HOST");
        String mqttTopic = hostName + "mqtt";
        List<String> unTopicList = new ArrayList<>();
        if (!TextUtils.isEmpty(mqttTopic))
            unTopicList.add(mqttTopic);
        String sessionId = MqttManager.getInstance().getHostSessionId(account);
        if (!TextUtils.isEmpty(sessionId))
            unTopicList.add(sessionId);

        // Callers' onSuccess must accept a null token, because both direct-success paths below
        // pass null.
        int size = unTopicList.size();
        if (size == 0)
            actionListener.onSuccess(null);
        else {
            if (MqttManager.getInstance().getService(account) != null) {
                MqttManager.getInstance().unsubscribe(account,
                        unTopicList.toArray(new String[size]),
                        actionListener);
            } else {
                actionListener.onSuccess(null);
            }
        }
    }

    /**
     * The title and header are refreshed every time. Host changes are applied only when
     * authChanged is not 2, -1 or 0: then action 2 removes the host and action 1 reconnects it.
     */
    private void applyHostInfo(String hostId, String homeName, int authChanged, int action) {
        if (!TextUtils.isEmpty(homeName)) {
            // When titleTv is bound, the name goes there; otherwise it becomes the toolbar title.
            if (titleTv != null)
                titleTv.setText(homeName);
            else
                toolbar.setTitle(homeName);
        }
        loadHeaderBackground(hostId);
        // 不需要处理
        if (authChanged == 2 || authChanged == -1 || authChanged == 0)
            return;
        if (action == -1)
            return;
        if (action == 2)
            postHostRemove();
        if (action == 1)
            reloadHostData();
    }

    /**
     * Returns at once when the bind user id contains "_". Otherwise it builds the dialog text for
     * apply, agree, reject and delete, while pt_admin shows its own notice. Empty text means no
     * dialog.
     */
    protected void handleAuthorizationRecv(HostGetAuthorizationRecv recv) {
        if(recv.getBindUserId().contains("_")) return;
        final String hostId = recv.getHostId();//主机ID
        final String action = recv.getAction();//动作
        String content = "";
        String leftBttText = "";
        if (TextUtils.equals(action, "apply")) {//申请加入主机
            String deviceInfo = String.format("%s", recv.getPhoneOs());//申请设备
            content = getString(R.string.user_list_authorization_apply, deviceInfo, hostId);//对话框提示语
            leftBttText = getString(R.string.user_list_authorization_deal);
        } else if (TextUtils.equals(action, "agree")) {//接受加入
            content = getString(R.string.user_list_authorization_agree, hostId);//对话框提示语
            leftBttText = getString(R.string.user_list_authorization_check);
            // Agreement marks the matching host entry's remark as "True" in place, so the host
            // list shows the new state without a reload.
            List<SceneConfig> configs = presenter.getHostList();//主机列表
            if (configs != null) {
                for (SceneConfig config : configs) {
                    if (TextUtils.equals(config.getName(), hostId)) {
                        config.setRemark("True");
                    }
                }
            }
        } else if (TextUtils.equals(action, "reject")) {//拒绝加入
            // A rejection aimed at this user's own hash shows no dialog. Only rejections for
            // another bind id produce text.
            String matchHash = ((MainActivity) context).getUserIdHash();
            String recurHash = recv.getBindUserId();
            if (!TextUtils.equals(recurHash, matchHash)) {
                content = getString(R.string.user_list_authorization_reject, hostId);
            }
        } else if (TextUtils.equals(action, "delete")) {//主机被删除
            content = getString(R.string.user_list_authorization_delete, hostId);
            // A deleted host is removed through the presenter at once, and the dialog that follows
            // only tells the user.
            if (presenter != null) {
                presenter.removeHost(hostId);
            }
        } else if (TextUtils.equals(action, "pt_admin")) {//成为管理员
            // pt_admin leaves the content empty, so after its own notice and a possible reload the
            // shared dialog below is not shown.
            if (!TextUtils.isEmpty(hostId)) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                builder.title(R.string.notice);
                builder.content(getString(R.string.user_list_transfer_to_you, hostId));
                builder.positiveText(R.string.ok);
                builder.build().show();
            }
            if (TextUtils.equals(hostId, presenter.getHostId())) {
                reloadHostData();
            }
        }
        if (TextUtils.isEmpty(content))
            return;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.user_list_authorization);
        builder.content(content);
        builder.neutralText(leftBttText);
        builder.positiveText(R.string.ok);
        builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The neutral button opens the user list for apply and the host list for agree.
                // For reject it leaves the current host, but only if the rejected host is the
                // current one.
                if (TextUtils.equals(action, "apply")) {
                    //跳转到用户列表
                    openUserList();
                } else if (TextUtils.equals(action, "agree")) {
                    //显示主机列表
                    showHostListDialog();
                } else if (TextUtils.equals(action, "reject")) {
                    //被拒绝了
                    if (TextUtils.isEmpty(presenter.getHostId()))
                        return;
                    // After leaving, the stored current host is cleared and reloadHostData asks
                    // the presenter to connect to whatever host is left.
                    if (TextUtils.equals(hostId, presenter.getHostId())) {
                        unsubscribeHostTopics(hostId, new MqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken iMqttToken) {
                                PreferenceUtils.putStringAsync("CURRENT_HOST_ID", "");
                                reloadHostData();
                            }
                        });
                    }
                }
            }
        });
        builder.build().show();
    }

    /**
     * Opens the import screen when isImport is true, or the sort screen when it is false. When a
     * result comes back with data, the devices for the returned "hostId" are reloaded.
     */
    protected void openHomeSortOrImport(boolean isImport) {
        if (presenter.getHostList() == null || presenter.getHostList().isEmpty()) {
            showToast(R.string.main_no_host);
            return;
        }

        Intent intent = isImport ? HomeImportActivity.createIntent(context, 1, null) :
                new Intent(context, HomeSortActivity.class);
        com.github.florent37.inlineactivityresult.InlineActivityResult.startForResult(
                this,
                intent,
                new ActivityResultListener() {
                    @Override
                    public void onSuccess(Result activityResult) {
                        Intent data = activityResult.getData();
                        if (data == null)
                            return;
                        // The returned host id can differ from the current host, and loadDevices
                        // then points the adapter at it.
                        String hostId = data.getStringExtra("hostId");
                        //主机排序或者导入设备后重新加载设备
                        loadDevices(hostId);
                    }

                    @Override
                    public void onFailed(Result activityResult) {
                        // 不需要处理
                    }
                }
        );
    }

    /**
     * The comparison depends on order: both lists must have the same size and equal items at each
     * index. For example, [x, y] and [y, x] differ, so loadDevices replaces the data.
     */
    protected boolean areHomeItemsEqual(@NonNull List<HomeItem> a, @NonNull List<HomeItem> b) {
        int a_size = a.size();
        if (a_size != b.size())
            return false;
        for (int i = 0; i < a_size; i++) {
            HomeItem a_hi = a.get(i);
            HomeItem b_hi = b.get(i);
            if (!a_hi.equals(b_hi))
                return false;
        }
        return true;
    }
}
