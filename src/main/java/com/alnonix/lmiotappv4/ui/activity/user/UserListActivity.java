/*
 * Shows the users of the current host, loaded through a host API built from the MQTT server, user
 * id hash and host id, and lets the admin act on them: approve or reject pending users, remove
 * users, copy ids, or hand the host to another user. Every request reports back through a callback
 * that dismisses the wait dialog and usually reloads the list, so the screen always redraws from
 * fresh host data. The int flag passed to start switches the screen into a background-music mode:
 * adding a user then pre-sets the create screen, and each list load shows a picker that sends a
 * host config to a chosen bgmusic user. A host transfer records the keep-host choice in a shared
 * UserSettings object, and onDestroy broadcasts it on RxBus; a transfer without keeping the host
 * also deletes local scene data for it and closes the screen.
 */
package com.alnonix.lmiotappv4.ui.activity.user;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.florent37.inlineactivityresult.Result;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.MqttActionListener;
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.CloudApi;
import com.alnonix.alnonix_mqtt_sdk.api.HostApi;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostAdminDealAuthorization;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostUserList;
import com.alnonix.alnonix_mqtt_sdk.service.UDPSendService;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.HostBackup;
import com.alnonix.lmiotappv4.bean.rx_msg.HostRemove;
import com.alnonix.lmiotappv4.bean.rx_msg.UserSettings;
import com.alnonix.lmiotappv4.bean.user.UserHostConfig;
import com.alnonix.lmiotappv4.bean.user.UserUDPConfig;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.ui.adapter.UserListAdapter;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserListActivity extends BaseActivity {

    /**
     * Read from the "flag" extra in initData and 0 when absent; the value 1 turns on the
     * background-music behaviour in addUser and in the list callback.
     */
    private int flag;
    /**
     * Carries the mode, topic, broadcast ip and port used by the background-music picker to decide
     * between a cloud publish and a LAN UDP send.
     */
    private UserUDPConfig udpConfig;
    private UserListAdapter adapter;
    private HostApi hostApi;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Final so the same instance is filled by transferHost and later posted on RxBus from
     * onDestroy.
     */
    private final UserSettings settings = new UserSettings();

    /**
     * Requests the user list from the host and feeds it to the adapter; it is called on first
     * load, on pull-to-refresh and after every change made on this screen.
     */
    private void subscribeDeviceStates() {
        hostApi.getHostUserList(new ErrorToastCallback<HostUserList.Recv>() {
            @Override
            public void onSuccess(HostUserList.Recv result, int id, String message) {
                // Stops the refresh spinner on both outcomes so a pull-to-refresh never stays
                // spinning.
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                List<HostUserList.Recv.User> userList = result.getUserList();
                // On a null or empty list the adapter is left unchanged, so a stale list remains
                // on screen and the background-music picker is not shown.
                if (result.getUserList() == null || result.getUserList().isEmpty()) {
                    return;
                }
                // Hide the root admin and move the current user to the top
                final HostUserList.Recv.User rootUser = new HostUserList.Recv.User();
                rootUser.setUserType("root");
                rootUser.setUserRights("admin");
                // Removes the first element equal to a new User whose only fields are type root
                // and rights admin, so the result depends on how User defines equality.
                userList.remove(rootUser);
                int size = userList.size();
                for (int i = 0; i < size; i++) {
                    if (TextUtils.equals(userList.get(i).getId(), getUserIdHash())) {
                        // Swapping rather than moving means the former first entry takes the
                        // current user's old slot; for example, with [A, B, C] and C as the
                        // current user the list becomes [C, B, A].
                        Collections.swap(userList, i, 0);
                        break;
                    }
                }
                adapter.setNewData(userList);

                // In background-music mode every load also opens the picker, built from users
                // whose id starts with "bgmusic"; an empty selection makes the picker offer to
                // create one.
                if (flag == 1) {
                    List<HostUserList.Recv.User> temp = new ArrayList<>();
                    for (HostUserList.Recv.User user : userList) {
                        String userId = user.getId();
                        if (userId.startsWith("bgmusic")) {
                            temp.add(user);
                        }
                    }
                    showBgHostConfigDialog(temp);
                }
            }

            @Override
            public void onFailure(int id, String des) {
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                super.onFailure(id, des);
            }
        });
    }

    /**
     * Opens the user-create screen and waits for its result inline; in background-music mode the
     * intent is built by UserCreateActivity.createIntent with 1 and "bgmusic".
     */
    private void addUser() {
        final Intent intent = flag == 1
                ? UserCreateActivity.createIntent(this, 1, "bgmusic")
                : new Intent(this, UserCreateActivity.class);
        com.github.florent37.inlineactivityresult.InlineActivityResult.startForResult(UserListActivity.this, intent,
                new com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener() {
            @Override
            public void onSuccess(Result activityResult) {
                // A successful return from the create screen reloads the list so the new user
                // appears; a failed or cancelled result leaves the list as it is.
                subscribeDeviceStates();
            }

            @Override
            public void onFailed(Result activityResult) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_common_add, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // hostApi is created in initData, so the null check covers destruction before that ran;
        // the settings object is then posted whether or not a transfer happened.
        if (hostApi != null) {
            hostApi.removeAllCallbacks();
        }
        RxBus.getInstance().post(settings);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_list;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_common_add_action_add) {
            addUser();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies a user id as plain text; if the system gives no clipboard manager, a generic error
     * toast is shown instead.
     */
    private void copyToClipboard(String id) {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("copy from demo", id);
        // 将ClipData内容放到系统剪贴板里。
        if (cm == null) {
            showToast(R.string.un_know_error);
        } else {
            cm.setPrimaryClip(mClipData);
            showToast(R.string.user_create_copy_success);
        }
    }

    /**
     * Bottom sheet asking whether the current user keeps access after handing the host to the
     * given user id.
     */
    @SuppressLint("InflateParams")
    private void showKeepHostDialog(final String id) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        LinearLayout root = (LinearLayout) getLayoutInflater().inflate(R.layout.bottom_dialog_user_list, null);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bottom_dialog_user_list_keep_tv:
                        transferHost(id, true);
                        break;
                    case R.id.bottom_dialog_user_list_not_keep_tv:
                        transferHost(id, false);
                        break;
                }
                dialog.dismiss();
            }
        };
        // The click listener is put on each direct TextView child of the sheet layout; a child
        // with another id falls through the switch and only dismisses the sheet.
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = root.getChildAt(i);
            if (childAt instanceof TextView) {
                childAt.setOnClickListener(listener);
            }
        }
        dialog.setContentView(root);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Deletes the scene configs stored for the host on an IO thread, reads back every scene config
     * left, and uploads them as a backup through the cloud API.
     */
    @SuppressLint("CheckResult")
    public void removeHost(final String hostId) {
        showWaitDialog();
        final HostBackup backup = new HostBackup();
        final CloudApi api = new CloudApi(getMqttServer(), getUserIdHash());
        Observable.just(hostId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<String, java.util.List<SceneConfig>>() {
                    @Override
                    public java.util.List<SceneConfig> apply(@NonNull String hostId) {
                        AppDatabase.getInstance().sceneConfigDao()
                                .deleteByHostId(hostId);
                        // The list passed on holds the scenes of every other host, because the
                        // deletion runs first.
                        return AppDatabase.getInstance().sceneConfigDao().getAll();
                    }
                })
                .flatMap(new Function<java.util.List<SceneConfig>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@NonNull java.util.List<SceneConfig> sceneConfigs) {
                        return backup.uploadBackup(api, sceneConfigs);
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        dismissLoading();
                        // Success and failure run the same steps: clear the stored current host
                        // id, announce the removal on RxBus, and close the screen, so a failed
                        // backup upload does not stop the host from being removed locally.
                        PreferenceUtils.putStringAsync("CURRENT_HOST_ID", "");
                        RxBus.getInstance().post(new HostRemove(hostId));
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissLoading();
                        PreferenceUtils.putStringAsync("CURRENT_HOST_ID", "");
                        RxBus.getInstance().post(new HostRemove(hostId));
                        finish();
                    }
                });
    }

    /**
     * Chooses the action behind a row's transfer icon by the user's type string.
     */
    private void handleUserType(String userType, final String id) {
        // These user types only get their id copied; the others can take over the host
        switch (userType) {
            case "tm":
            case "dingdong":
            case "bgmusic":
            case "xiaobai":
                copyToClipboard(id);
                break;
            default:
                showKeepHostDialog(id);
                break;
        }
    }

    /**
     * Entry point; flag and config are read back in initData under the same keys, and config must
     * carry the mode, topic, ip and port used by the background-music picker.
     */
    public static void start(@NonNull Context context, int flag, UserUDPConfig config) {
        Intent starter = new Intent(context, UserListActivity.class);
        starter.putExtra("flag", flag);
        starter.putExtra("config", config);
        context.startActivity(starter);
    }

    /**
     * Passes "0" to transferHost when the current user keeps the host and "1" when not; the same
     * choice is saved in settings as 1 or 2 for onDestroy to post.
     */
    private void transferHost(final String id, final boolean b) {
        showWaitDialog();
        hostApi.transferHost(id, b ? "0" : "1", new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String result, int id, String message) {
                dismissLoading();
                showToast(R.string.user_list_transfer_success);
                settings.setKeepHost(b ? 1 : 2);
                // Without keeping the host, the host's local data is removed next and removeHost
                // closes the screen; when keeping it, the screen just closes.
                if (!b) {
                    removeHost(hostApi.getHostId());
                } else {
                    finish();
                }
            }

            @Override
            public void onFailure(int id, String des) {
                dismissLoading();
                showToast(R.string.user_list_transfer_failure);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        flag = intent.getIntExtra("flag", 0);
        udpConfig = (UserUDPConfig) intent.getSerializableExtra("config");
        // Built before the adapter and the first load; every request on this screen goes through
        // this one instance.
        this.hostApi = new HostApi(getMqttServer(), getUserIdHash(), getHostId());
        setSupportActionBar((Toolbar) findView(R.id.activity_user_list_toolbar));
        enableHomeAsUp();

        refreshLayout = (SwipeRefreshLayout) findView(R.id.activity_user_list_srl);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                subscribeDeviceStates();
            }
        });

        RecyclerView rv = (RecyclerView) findView(R.id.activity_user_list_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new UserListAdapter();
        // Each row routes clicks on its own child views here; a null item means the position no
        // longer maps to data, so the click is ignored.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                HostUserList.Recv.User item = (HostUserList.Recv.User) adapter.getItem(position);
                if (item == null) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.item_rv_user_transfer_iv:
                        handleUserType(item.getUserType(), item.getId());
                        break;
                    case R.id.item_rv_user_remove_iv:
                        // The phoneOs value is what gets inserted into the remove-confirmation
                        // text.
                        showRemoveUserDialog(item.getId(), item.getPhoneOs());
                        break;
                    case R.id.item_rv_user_authorization_agree_tv:
                        dealAuthorization(item.getId(), true);
                        break;
                    case R.id.item_rv_user_authorization_reject_tv:
                        dealAuthorization(item.getId(), false);
                        break;
                }
            }
        });
        rv.setAdapter(adapter);

        // First load of the list once the adapter is attached.
        subscribeDeviceStates();
    }

    /**
     * Confirms before removing; on success the list reloads, on failure the error goes to the
     * inherited callback handler after the wait dialog closes.
     */
    private void showRemoveUserDialog(final String userId, String userName) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.notice);
        builder.content(getString(R.string.user_list_remove_user_notice, userName));
        builder.positiveText(R.string.delete);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                showWaitDialog();
                hostApi.removeUser(userId, new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String result, int id, String message) {
                        dismissLoading();
                        showToast(R.string.delete_success);
                        subscribeDeviceStates();
                    }

                    @Override
                    public void onFailure(int id, String des) {
                        dismissLoading();
                        super.onFailure(id, des);
                    }
                });
            }
        });
        builder.negativeText(R.string.cancel);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Agreeing sends "1" to dealAuthorization, while rejecting removes the pending user outright;
     * both paths reload the list on success.
     */
    private void dealAuthorization(final String id, boolean agree) {
        showWaitDialog();
        if (agree) {
            hostApi.dealAuthorization(id, "1", new ErrorToastCallback<HostAdminDealAuthorization.Recv>() {
                @Override
                public void onSuccess(HostAdminDealAuthorization.Recv result, int id, String message) {
                    dismissLoading();
                    subscribeDeviceStates();
                }

                @Override
                public void onFailure(int id, String des) {
                    dismissLoading();
                    super.onFailure(id, des);
                }
            });
        } else {
            hostApi.removeUser(id, new ErrorToastCallback<String>() {
                @Override
                public void onSuccess(String result, int id, String message) {
                    dismissLoading();
                    subscribeDeviceStates();
                }

                @Override
                public void onFailure(int id, String des) {
                    dismissLoading();
                    super.onFailure(id, des);
                }
            });
        }
    }

    /**
     * With no bgmusic users it only offers to create one; otherwise it lists each as "phoneOs(id)"
     * and also offers a create button.
     */
    private void showBgHostConfigDialog(final List<HostUserList.Recv.User> users) {
        if (users.isEmpty()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.notice);
            builder.content(R.string.user_bg_host_config_none_user);
            builder.positiveText(R.string.ok);
            builder.negativeText(R.string.cancel);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    addUser();
                }
            });
            builder.build().show();
        } else {
            List<String> temp = new ArrayList<>();
            for (HostUserList.Recv.User user : users) {
                // Labels keep the same order as users, so the picked position indexes straight
                // back into that list.
                temp.add(String.format("%s(%s)", user.getPhoneOs(), user.getId()));
            }
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.user_bg_host_config);
            builder.items(temp);
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                    // Builds the config from the current MQTT server, host id, stored HOST_MARK
                    // (empty when unset), the picked user's id as username and this user's id
                    // hash.
                    String serverIp = getMqttServer();
                    String hostId = getHostId();
                    String hostMark = PreferenceUtils.getString("HOST_MARK", "");
                    String userId = users.get(position).getId();
                    UserHostConfig config = new UserHostConfig();
                    config.setServerIp(serverIp);
                    config.setHostId(hostId);
                    config.setHostMark(hostMark);
                    config.setUsername(userId);
                    config.setUserId(getUserIdHash());
                    String msg = hostApi.createMsg("", "2261351", config, "");
                    // Send the config over the cloud when remote, otherwise broadcast it on the LAN
                    if ("wan".equals(udpConfig.getMode())) {
                        String topic = udpConfig.getTopic();
                        MqttManager.getInstance().publish("CLOUD", getMqttServer(), topic, 0, msg, "88480001", new MqttActionListener());
                    } else {
                        Intent sendService = new Intent(UserListActivity.this, UDPSendService.class);
                        sendService.putExtra("content", msg);
                        sendService.putExtra("broadcastIp", udpConfig.getIp());
                        sendService.putExtra("broadcastPort", udpConfig.getPort());
                        startService(sendService);
                    }
                }
            });
            builder.negativeText(R.string.cancel);
            builder.neutralText(R.string.user_bg_host_config_create);
            builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    addUser();
                }
            });
            builder.build().show();
        }
    }
}
