/*
 * Shows one host's details and runs its maintenance actions: rename, firmware update, time sync,
 * arming, reboot, host type, sub-gateway mode and removal. initData reads the host id and login
 * flag from the intent and builds a HostApi. subscribeDeviceStates then loads the stored host row,
 * which sets the rights and name and starts the version, time, security and type queries; the type
 * reply in turn starts the detail query. Replies arrive on ErrorToastCallback instances and fill
 * shared fields such as currentVersion, latestVersion, hostSubMode and securityArmed, which later
 * click handling reads. Removal chains optional cloud unbinding, user removal on the host, a local
 * delete and a backup upload, then finishes with a result.
 */
package com.alnonix.lmiotappv4.ui.activity.device.host;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.CloudApi;
import com.alnonix.alnonix_mqtt_sdk.api.HostApi;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostDetail;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSecurity;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostTime;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostType;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostUserList;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostVersion;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.HostBackup;
import com.alnonix.lmiotappv4.bean.rx_msg.HostRemove;
import com.alnonix.lmiotappv4.constant.CompanyMark;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.ui.activity.device.DeviceListActivity;
import com.alnonix.lmiotappv4.ui.activity.device.DeviceRSSICheckActivity;
import com.alnonix.lmiotappv4.ui.activity.message.MessageHistoryActivity;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.DateUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.alnonix.lmiotappv4.view.DrawableTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;

/**
 * One OnClickListener serves every clickable view; onClick dispatches on the view id, and ids it
 * does not list do nothing.
 */
public class HostDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Package-private because RenameResultCallback writes the new name into it after a successful
     * rename.
     */
    DrawableTextView hostNameText;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_host_detail_name_tv:
                showRenameDialog();
                break;
            case R.id.activity_host_detail_devices_layout:
                startActivity(new Intent(this, DeviceListActivity.class));
                break;
            case R.id.activity_host_detail_firmware_layout:
                // Rights are checked before the version text, so a user without admin rights
                // cannot even trigger a version reload from this row.
                if (lacksPermission()) {
                    showToast(R.string.host_detail_permission);
                    return;
                }
                String firmware = firmwareText.getText().toString();
                // Empty text or no latest version means no version reply has arrived yet, so the
                // tap retries the query instead of opening the update screen.
                if (TextUtils.isEmpty(firmware) || TextUtils.isEmpty(latestVersion)) {
                    loadFirmwareVersion();
                    return;
                }
                // Equal strings mean nothing newer is offered, so the tap does nothing.
                if (TextUtils.equals(currentVersion, latestVersion)) {
                    return;
                }
                HostUpdateActivity.launch(this, currentVersion, latestVersion, upgradeDescription);
                break;
            case R.id.activity_host_detail_time_layout:
                String time = timeText.getText().toString();
                // An empty time means no time reply has arrived yet, so the tap reloads it; only a
                // shown time leads to the sync prompt, and only that path needs admin rights.
                if (TextUtils.isEmpty(time)) {
                    loadHostTime();
                } else {
                    if (lacksPermission()) {
                        showToast(R.string.host_detail_permission);
                        return;
                    }
                    syncHostTime();
                }
                break;
            case R.id.activity_host_detail_manufacturers_tv:
                // Hidden entry: the seventh tap opens the host type selection
                if (manufacturerText.getTag() == null) {
                    manufacturerText.setTag(1);
                }
                int count = (int) manufacturerText.getTag();
                if (count >= 7) {
                    showHostTypeDialog();
                    manufacturerText.setTag(1);
                } else {
                    manufacturerText.setTag(++count);
                }
                break;
            case R.id.activity_host_detail_message_tv:
                startActivity(new Intent(this, MessageHistoryActivity.class));
                break;
            case R.id.activity_host_detail_reboot_btn:
                // Reboot needs both a host login and admin rights; login is checked first, so an
                // offline user gets that message rather than the rights one.
                if (!loggedIn) {
                    showToast(R.string.host_detail_un_login);
                    return;
                }
                if (lacksPermission()) {
                    showToast(R.string.host_detail_permission);
                    return;
                }
                showWaitDialog();
                hostApi.rebootHost(new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String s, int msgId, String msg) {
                        dismissLoading();
                        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(HostDetailActivity.this);
                        dialogBuilder.title(R.string.notice);
                        dialogBuilder.content(R.string.host_detail_reboot_success);
                        dialogBuilder.positiveText(R.string.ok);
                        dialogBuilder.show();
                        // The button stays disabled for the rest of this screen's life, so a
                        // second reboot cannot be sent from here.
                        rebootButton.setEnabled(false);
                    }

                    @Override
                    public void onFailure(int msgId, String msg) {
                        dismissLoading();
                        super.onFailure(msgId, msg);
                    }
                });
                break;
            case R.id.activity_host_detail_remove_btn:
                showRemoveDialog();
                break;
            case R.id.activity_host_detail_device_rssi_tv:
                Intent intent = new Intent(this, DeviceRSSICheckActivity.class);
                startActivity(intent);
                // 设备信号强度测试
                break;
            case R.id.activity_host_security_layout:
                showSecurityDialog();
                break;
            case R.id.activity_host_detail_slave_host:
                showSlaveHostDialog();
                break;
            case R.id.activity_host_detail_communication_layout:
                // Hidden entry: the seventh tap opens the read timeout settings
                int tagValue = (int) v.getTag();
                if (tagValue == 6) {
                    startActivity(new Intent(this, HostReadAttrTimeoutSettingsActivity.class));
                    v.setTag(0);
                } else {
                    v.setTag(tagValue + 1);
                }
                break;
        }
    }

    private void showSlaveHostDialog() {
        // hostSubMode stays null until a detail reply arrives, and it is cleared again after a
        // mode change, so a tap in that window only shows a toast.
        if (TextUtils.isEmpty(hostSubMode)) {
            showToast("正在获取网关数据");
            return;
        }
        // Only the exact value "slave" offers to set the type back to "none"; "master", "none" or
        // any other value opens HostSlaveActivity.
        if (TextUtils.equals(hostSubMode, "slave")) {
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
            dialogBuilder.title(R.string.notice);
            dialogBuilder.content("当前网关为子网关, 是否恢复为普通网关?");
            dialogBuilder.positiveText(R.string.ok);
            dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    showWaitDialog();
                    hostApi.settingSlaveHostType("none", new ErrorToastCallback<String>() {
                        @Override
                        public void onSuccess(String s, int msgId, String msg) {
                            dismissLoading();
                            // Clearing the mode before reloading makes the next tap wait for fresh
                            // data instead of acting on the old "slave" value.
                            hostSubMode = null;
                            loadHostDetail();
                        }

                        @Override
                        public void onFailure(int msgId, String msg) {
                            dismissLoading();
                            super.onFailure(msgId, msg);
                        }
                    });
                }
            });
            dialogBuilder.negativeText(R.string.cancel);
            dialogBuilder.show();
        } else {
            HostSlaveActivity.start(this);
        }
    }

    private void syncHostTime() {
        if (!loggedIn) {
            showToast(R.string.host_detail_un_login);
            return;
        }
        // The dialog is built once and kept in timeUpdateDialog; only its content is refreshed,
        // with the phone's current time, each time it is shown.
        if (timeUpdateDialog == null) {
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
            dialogBuilder.title(R.string.notice);
            dialogBuilder.positiveText(R.string.ok);
            dialogBuilder.negativeText(R.string.cancel);
            dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // The time is read again at confirm time, so the value sent can be later than
                    // the one printed in the prompt.
                    hostApi.settingHostTime(DateUtils.getDateTime(), new ErrorToastCallback<String>() {
                        @Override
                        public void onSuccess(String s, int msgId, String msg) {
                            showToast(R.string.setting_success);
                        }
                    });
                }
            });
            timeUpdateDialog = dialogBuilder.build();
        }
        // Skipping show while the dialog is visible keeps repeated taps from reopening it.
        if (!timeUpdateDialog.isShowing()) {
            timeUpdateDialog.setContent(getString(R.string.host_detail_system_time_update, DateUtils.getDateTime()));
            timeUpdateDialog.show();
        }
    }

    private MaterialDialog timeUpdateDialog;

    @Override
    protected void onDestroy() {
        // Callbacks are dropped on both APIs before destruction; cloudApi exists only after
        // unbindHost has run, hence its null check.
        if (hostApi != null) {
            hostApi.removeAllCallbacks();
        }
        if (cloudApi != null) {
            cloudApi.removeAllCallbacks();
        }
        super.onDestroy();
    }

    @SuppressLint("CheckResult")
    private void subscribeDeviceStates() {
        // The stored row is the only source of userRights, so lacksPermission returns true until
        // this subscriber has run.
        Observable.just(hostId)
                .map(new Function<String, SceneConfig>() {
                    @Override
                    public SceneConfig apply(@NonNull String hostId) {
                        return AppDatabase.getDatabase().getHostDao().get(hostId);
                    }
                })
                .compose(bindToLifecycle())
                .compose(RxUtils.ioMainTransformer())
                .subscribe(new Consumer<SceneConfig>() {
                    @Override
                    public void accept(SceneConfig item) {
                        // The row's fields are reused here: suffix holds the home id, icon the
                        // user rights, name the host id, scheme the display name and owner the IP.
                        homeId = item.getSuffix();
                        userRights = item.getIcon();
                        String name = item.getName();
                        hostIdText.setText(name);
                        hostName = item.getScheme();
                        hostNameText.setText(hostName);
                        // The host queries start only after userRights and hostName are known;
                        // loadHostType later chains the detail query, whose MAC and IP can replace
                        // the values set here.
                        loadFirmwareVersion();
                        loadHostTime();
                        // Show the host id as a colon separated MAC address
                        String tempId = name.toUpperCase();
                        StringBuilder stringBuilder = new StringBuilder();
                        int size = tempId.length();
                        // Example: "a1b2c3" becomes "A1:B2:C3"; a colon follows every second
                        // character except the last, so an odd length such as "abc" gives "AB:C".
                        for (int i = 1; i <= size; i++) {
                            stringBuilder.append(tempId.charAt(i - 1));
                            if (i != size && i % 2 == 0) {
                                stringBuilder.append(":");
                            }
                        }
                        macText.setText(stringBuilder.toString());
                        ipText.setText(item.getOwner());
                        loadSecurityState();
                        loadHostType();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "getDbData");
                    }
                });
        // A second query counts the devices stored for this host to fill the device row.
        Observable.just(hostId)
                .map(new Function<String, Integer>() {
                    @Override
                    public Integer apply(@NonNull String hostId) {
                        return AppDatabase.getDatabase().getDeviceDao().countByHostId(hostId);
                    }
                })
                .compose(bindToLifecycle())
                .compose(RxUtils.ioMainTransformer())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer deviceCount) {
                        deviceCountText.setText(String.valueOf(deviceCount));
                    }
                });
    }

    private void loadHostDetail() {
        // Without a host login no query is sent, and the fields keep their database values.
        if (!loggedIn) {
            return;
        }
        hostApi.getHostDetail(new ErrorToastCallback<HostDetail.Recv>() {
            @Override
            public void onSuccess(HostDetail.Recv recv, int msgId, String msg) {
                // Only the first config entry is used; an empty or missing list leaves the screen
                // unchanged.
                if (recv.getConfig() == null || recv.getConfig().isEmpty()) {
                    return;
                }
                HostDetail.Recv.Config config = recv.getConfig().get(0);
                String channel = String.format("Zigbee Channel: %s\nZigbee Mac: %s",
                        config.getZigbeeChannel(), config.getZigbeeMac());
                channelText.setText(channel);
                ipText.setText(config.getIpAddr());
                String mac = config.getMac();
                // The reply's MAC replaces the one built from the host id only when it is
                // non-empty.
                if (!TextUtils.isEmpty(mac)) macText.setText(mac);
                hostSubMode = config.getHostSub();
                // "master" and "none" both get the setup label; any other value, including null,
                // gets the revert label, matching the branches in showSlaveHostDialog.
                if (TextUtils.equals(hostSubMode, "master") || TextUtils.equals(hostSubMode, "none")) {
                    slaveHostText.setText("子网关设置");
                } else {
                    slaveHostText.setText("恢复为普通网关");
                }
                // The row stays hidden from initData until this first detail reply sets its label.
                slaveHostText.setVisibility(View.VISIBLE);
                currentVersion = config.getSoftwareVersion();
                // latestVersion comes from the version reply; if that has not arrived it is still
                // "", and the latest line is printed empty.
                String firmware = String.format("%s\n%s",
                        getString(R.string.host_detail_firmware_version_cur, currentVersion),
                        getString(R.string.host_detail_firmware_version_last, latestVersion));
                firmwareText.setText(firmware);
            }
        });
    }

    private void loadFirmwareVersion() {
        if (!loggedIn) {
            return;
        }
        hostApi.getHostVersion(new ErrorToastCallback<HostVersion.Recv>() {
            @Override
            public void onSuccess(HostVersion.Recv recv, int msgId, String msg) {
                currentVersion = recv.getCurrentVersion();
                // A missing new version is stored as "", so the firmware tap treats it as not
                // loaded and queries again instead of opening the update screen.
                latestVersion = recv.getNewVersion() == null ? "" : recv.getNewVersion();
                upgradeDescription = recv.getUpgradeDescribe();
                String firmware = String.format("%s\n%s",
                        getString(R.string.host_detail_firmware_version_cur, currentVersion),
                        getString(R.string.host_detail_firmware_version_last, latestVersion));
                firmwareText.setText(firmware);
            }
        });
    }

    private void loadSecurityState() {
        hostApi.getSecuritySettings(new ErrorToastCallback<HostSecurity.Recv>() {
            @Override
            public void onSuccess(HostSecurity.Recv recv, int msgId, String msg) {
                if (recv.getConfig() == null || recv.getConfig().isEmpty()) {
                    // An empty config shows the no-setting text and leaves securityArmed as it
                    // was.
                    securityStateText.setText(R.string.host_detail_security_states_none);
                } else {
                    HostSecurity.Recv.Config item = recv.getConfig().get(0);
                    // The flag is kept so the security dialog can offer the opposite action.
                    securityArmed = item.isMode();
                    securityStateText.setText(securityArmed ?
                            R.string.host_detail_security_states_arming :
                            R.string.host_detail_security_states_disarm);
                }
            }

            @Override
            public void onFailure(int msgId, String msg) {
                super.onFailure(msgId, msg);
            }
        });
    }

    private void loadHostType() {
        // The manufacturer text is reset with empty model fields first, even offline, so type info
        // from an earlier reply is not left shown.
        showHostInfo("", "");
        if (!loggedIn) {
            return;
        }
        hostApi.getHostType(new ErrorToastCallback<HostType.Recv>() {
            @Override
            public void onSuccess(HostType.Recv recv, int msgId, String msg) {
                if (recv == null) {
                    return;
                }
                showHostInfo(recv.getTypeName(), recv.getTypeDesc());
                // hostTypeList is replaced only by a non-empty list, so an empty reply keeps the
                // previous choices.
                if (recv.getConfig() != null && !recv.getConfig().isEmpty()) {
                    hostTypeList = recv.getConfig();
                }
                // The detail query is chained after the type reply rather than started alongside
                // the other queries.
                loadHostDetail();
            }
        });
    }

    private void checkUsersBeforeRemove() {
        // A user without admin rights skips the user check and unbinds straight away.
        if (lacksPermission()) {
            unbindHost();
            return;
        }
        showLoading(getString(R.string.host_detail_remove_check_user));
        hostApi.getHostUserList(new ErrorToastCallback<HostUserList.Recv>() {
            @Override
            public void onSuccess(HostUserList.Recv item, int msgId, String msg) {
                dismissLoading();
                List<HostUserList.Recv.User> userList = item.getUserList();
                // A null or empty list aborts with an unknown-error toast, and nothing is removed.
                if (userList == null || userList.isEmpty()) {
                    showToast(R.string.un_know_error);
                } else {
                    // Admins are removed from the list in place, and any user left blocks removal.
                    // Example: [admin, member] leaves [member], so the notice dialog is shown;
                    // [admin] leaves [] and unbinding goes ahead.
                    for (Iterator<HostUserList.Recv.User> iterator = userList.iterator(); iterator.hasNext(); ) {
                        HostUserList.Recv.User user = iterator.next();
                        if (TextUtils.equals(user.getUserRights(), "admin")) {
                            iterator.remove();
                        }
                    }
                    if (userList.size() == 0) {
                        unbindHost();
                    } else {
                        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(HostDetailActivity.this);
                        dialogBuilder.title(R.string.notice);
                        dialogBuilder.content(R.string.host_detail_remove_has_other_user);
                        dialogBuilder.positiveText(R.string.ok);
                        dialogBuilder.show();
                    }
                }
            }

            @Override
            public void onFailure(int msgId, String msg) {
                dismissLoading();
                super.onFailure(msgId, msg);
            }
        });
    }

    private void loadHostTime() {
        if (!loggedIn) {
            return;
        }
        hostApi.getHostTime(new ErrorToastCallback<HostTime.Recv>() {
            @Override
            public void onSuccess(HostTime.Recv recv, int msgId, String msg) {
                String time = recv.getTime();
                // The time is shown as received; an empty value keeps the time tap in reload mode.
                timeText.setText(time);
            }
        });
    }

    private boolean lacksPermission() {
        // Only "admin" and "rental_admin" pass; a null userRights, as before the database row
        // loads, counts as lacking.
        return !TextUtils.equals(userRights, "admin") && !TextUtils.equals(userRights, "rental_admin");
    }

    private void unbindHost() {
        // The wait dialog stays up through the whole chain; each failure path dismisses it, while
        // success hands over to removeHost, which shows its own.
        showWaitDialog();
        String cloudSessionId = MqttManager.getInstance().getCloudSessionId(getMqttServer());
        // Without a cloud session the cloud unbinding is skipped; the host-side user removal still
        // runs when logged in, and offline only the local record is removed.
        if (TextUtils.isEmpty(cloudSessionId)) {
            if (!loggedIn) {
                removeHostAfterUnbind();
            } else {
                hostApi.removeUser(getUserIdHash(), new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String data, int msgId, String msg) {
                        removeHostAfterUnbind();
                    }

                    @Override
                    public void onFailure(int msgId, String msg) {
                        dismissLoading();
                        super.onFailure(msgId, msg);
                    }
                });
            }
            return;
        }
        // Kept in a field so onDestroy can drop its callbacks.
        cloudApi = new CloudApi(getMqttServer(), getUserIdHash());
        cloudApi.removeHost(hostId, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int msgId, String msg) {
                // After the cloud unbinding, the same offline and online split applies as in the
                // no-session branch.
                if (!loggedIn) {
                    removeHostAfterUnbind();
                } else {
                    hostApi.removeUser(getUserIdHash(), new ErrorToastCallback<String>() {
                        @Override
                        public void onSuccess(String data, int msgId, String msg) {
                            removeHostAfterUnbind();
                        }

                        @Override
                        public void onFailure(int msgId, String msg) {
                            dismissLoading();
                            super.onFailure(msgId, msg);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int msgId, String msg) {
                dismissLoading();
                super.onFailure(msgId, msg);
            }
        });
    }

    private void removeHostAfterUnbind() {
        removeHost(hostId);
    }

    private DrawableTextView deviceCountText;
    private TextView firmwareText;
    private DrawableTextView timeText;
    private DrawableTextView macText;
    private DrawableTextView ipText;
    private TextView securityStateText;
    private TextView manufacturerText;
    private TextView channelText;
    private Button rebootButton;
    private DrawableTextView slaveHostText;

    /**
     * hostApi, hostId, homeId and hostName are package-private because the rename classes reach
     * them through the activity.
     */
    HostApi hostApi;
    private CloudApi cloudApi;
    String hostId;
    String homeId;
    String hostName;
    /**
     * Copied from the stored row's icon field; null until that row is read.
     */
    private String userRights;
    /**
     * currentVersion and latestVersion start as "" so the firmware tap treats them as not loaded;
     * upgradeDescription is passed on to the update screen.
     */
    private String currentVersion = "";
    private String latestVersion = "";
    private String upgradeDescription = "";
    /**
     * Built once on first use, like timeUpdateDialog.
     */
    private MaterialDialog hostTypeDialog;
    /**
     * Type choices from the last non-empty type reply; while null, the type dialog does not open.
     */
    private List<HostType.Recv.HostTypeListItem> hostTypeList;
    /**
     * Sub-gateway mode from the detail reply; null means not yet known.
     */
    private String hostSubMode;

    private void showHostTypeDialog() {
        // Missing rights and an empty choice list return silently; only the logged-out case shows
        // a toast.
        if (lacksPermission()) {
            return;
        }
        if (!loggedIn) {
            showToast(R.string.host_detail_un_login);
            return;
        }
        if (hostTypeList == null || hostTypeList.isEmpty()) {
            return;
        }
        // Names and codes are copied into arrays only when the dialog is first built; later type
        // replies do not change an existing dialog.
        if (hostTypeDialog == null) {
            int size = hostTypeList.size();
            final String[] strings = new String[size];
            final String[] types = new String[size];
            for (int i = 0; i < size; i++) {
                strings[i] = hostTypeList.get(i).getTypeName();
                types[i] = hostTypeList.get(i).getHostType();
            }
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
            dialogBuilder.title(R.string.host_type_select);
            dialogBuilder.items(strings);
            // No item is preselected (-1); the chosen index picks the matching code in types.
            dialogBuilder.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    hostApi.settingHostType(types[which], new ErrorToastCallback<String>() {
                        @Override
                        public void onSuccess(String s, int msgId, String msg) {
                            showToast(R.string.setting_success);
                            // Reloading the type refreshes the shown model and then chains the
                            // detail query again.
                            loadHostType();
                        }
                    });
                    return true;
                }
            });
            dialogBuilder.negativeText(R.string.cancel);
            hostTypeDialog = dialogBuilder.build();
        }
        if (!hostTypeDialog.isShowing()) hostTypeDialog.show();
    }

    private void showRemoveDialog() {
        // Offline, the prompt is prefixed with the not-logged-in text.
        String msg = getString(R.string.host_detail_remove_notice, hostName);
        if (!loggedIn) {
            msg = getString(R.string.host_detail_un_login) + ", " + msg;
        }
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.title(R.string.notice);
        dialogBuilder.content(msg);
        dialogBuilder.positiveText(R.string.ok);
        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Offline, the user check is skipped and unbinding starts at once.
                if (!loggedIn) {
                    unbindHost();
                } else {
                    checkUsersBeforeRemove();
                }
            }
        });
        dialogBuilder.negativeText(R.string.cancel);
        dialogBuilder.show();
    }

    private void showRenameDialog() {
        if (!loggedIn) {
            showToast(R.string.host_detail_un_login);
            return;
        }
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.title(R.string.rename);
        // The field is prefilled with the current name and may not be empty; RenameInputCallback
        // sends the new name to the host.
        dialogBuilder.input(getString(R.string.input_name), hostName, false, new RenameInputCallback(this));
        dialogBuilder.negativeText(R.string.cancel);
        dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.build().show();
    }

    /**
     * Last known arming state; false until a security reply says otherwise.
     */
    private boolean securityArmed;

    private void showSecurityDialog() {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.title(R.string.notice);
        // The prompt offers the opposite of the current state: disarm when armed, arm when not.
        dialogBuilder.content(securityArmed ?
                R.string.host_detail_security_settings_disarm :
                R.string.host_detail_security_settings_arming);
        dialogBuilder.positiveText(R.string.ok);
        dialogBuilder.negativeText(R.string.cancel);
        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The requested state is the inverse of the local flag and is sent with the
                // current time; the flag flips only after the host confirms.
                hostApi.settingSecurity(!securityArmed, DateUtils.getDateTime(), new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String s, int msgId, String msg) {
                        securityArmed = !securityArmed;
                        securityStateText.setText(securityArmed ?
                                R.string.host_detail_security_states_arming :
                                R.string.host_detail_security_states_disarm);
                    }
                });
            }
        });
        dialogBuilder.build().show();
    }

    @SuppressLint("CheckResult")
    public void removeHost(final String removedHostId) {
        showWaitDialog();
        // The local row is deleted first, then the remaining hosts are read and uploaded as a
        // backup through a new CloudApi.
        final HostBackup backup = new HostBackup();
        final CloudApi api = new CloudApi(getMqttServer(), getUserIdHash());
        Observable.just(removedHostId)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, List<SceneConfig>>() {
                    @Override
                    public List<SceneConfig> apply(@NonNull String s) {
                        AppDatabase.getDatabase().getHostDao().deleteById(removedHostId);
                        return AppDatabase.getDatabase().getHostDao().getAll();
                    }
                })
                .flatMap(new Function<List<SceneConfig>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@NonNull List<SceneConfig> sceneConfigs) {
                        return backup.uploadBackup(api, sceneConfigs);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        showToast(R.string.host_detail_remove_success);
                        dismissLoading();
                        // The stored current host id is cleared, a HostRemove event is posted on
                        // RxBus, and the result carries isRemoveHost=true for the caller.
                        PreferenceUtils.putString("CURRENT_HOST_ID", "");
                        RxBus.getInstance().post(new HostRemove(removedHostId));
                        Intent intent = new Intent();
                        intent.putExtra("isRemoveHost", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        showToast(R.string.host_detail_remove_success);
                        dismissLoading();
                        PreferenceUtils.putString("CURRENT_HOST_ID", "");
                        RxBus.getInstance().post(new HostRemove(removedHostId));
                        Intent intent = new Intent();
                        intent.putExtra("isRemoveHost", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
    }

    /**
     * Read from the isHostLogged extra. When false, every loader except loadSecurityState sends
     * nothing.
     */
    private boolean loggedIn;

    /**
     * Builds the intent that initData reads back; the extra keys must match the ones read there.
     */
    public static Intent createIntent(@NonNull Context context, @NonNull String hostId, boolean loggedIn) {
        Intent intent = new Intent(context, HostDetailActivity.class);
        intent.putExtra("hostId", hostId);
        intent.putExtra("isHostLogged", loggedIn);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_host_detail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        hostId = intent.getStringExtra("hostId");
        // A missing isHostLogged extra defaults to offline.
        loggedIn = intent.getBooleanExtra("isHostLogged", false);
        // hostApi is bound to this host id and must exist before any query runs or any click is
        // handled.
        hostApi = new HostApi(getMqttServer(), getUserIdHash(), hostId);
        setSupportActionBar((Toolbar) findView(R.id.activity_host_detail_toolbar));
        enableHomeAsUp();
        hostIdText = (TextView) findView(R.id.activity_host_detail_id_tv);
        hostNameText = (DrawableTextView) findView(R.id.activity_host_detail_name_tv);
        deviceCountText = (DrawableTextView) findView(R.id.activity_host_detail_devices_tv);
        firmwareText = (TextView) findView(R.id.activity_host_detail_firmware_tv);
        timeText = (DrawableTextView) findView(R.id.activity_host_detail_time_tv);
        macText = (DrawableTextView) findView(R.id.activity_host_detail_mac_tv);
        ipText = (DrawableTextView) findView(R.id.activity_host_detail_ip_tv);
        securityStateText = (TextView) findView(R.id.activity_host_security_tv);
        manufacturerText = (TextView) findView(R.id.activity_host_detail_manufacturers_tv);
        channelText = (TextView) findView(R.id.activity_host_detail_channel_tv);
        rebootButton = (Button) findView(R.id.activity_host_detail_reboot_btn);
        slaveHostText = (DrawableTextView) findView(R.id.activity_host_detail_slave_host);
        slaveHostText.setVisibility(View.INVISIBLE);
        hostNameText.setOnClickListener(this);
        manufacturerText.setOnClickListener(this);
        rebootButton.setOnClickListener(this);
        findView(R.id.activity_host_detail_devices_layout).setOnClickListener(this);
        findView(R.id.activity_host_detail_firmware_layout).setOnClickListener(this);
        findView(R.id.activity_host_detail_time_layout).setOnClickListener(this);
        findView(R.id.activity_host_detail_message_tv).setOnClickListener(this);
        findView(R.id.activity_host_detail_remove_btn).setOnClickListener(this);
        findView(R.id.activity_host_detail_device_rssi_tv).setOnClickListener(this);
        findView(R.id.activity_host_security_layout).setOnClickListener(this);
        LinearLayout communication = (LinearLayout) findView(R.id.activity_host_detail_communication_layout);
        // The counter for the hidden timeout entry must start at 0 here, because onClick unboxes
        // this tag without a null check.
        communication.setTag(0);
        communication.setOnClickListener(this);
        slaveHostText.setOnClickListener(this);
        // Loading starts last, after every view it writes to has been found.
        subscribeDeviceStates();
    }

    private TextView hostIdText;

    private void showHostInfo(String type, String info) {
        // The manufacturer line appears only when the mark from preferences maps to a non-empty
        // manufacturer; the model and description lines always follow, empty while unknown.
        String mark = PreferenceUtils.getString("HOST_MARK", "");
        String manufacturer = CompanyMark.valueOf(mark).manufacturer;
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(manufacturer)) {
            sb.append("制造商: ").append(manufacturer).append("\n");
        }
        sb.append("型号: ").append(type).append("\n")
                .append("功能简述: ").append(info);
        manufacturerText.setText(sb.toString());
    }
}
