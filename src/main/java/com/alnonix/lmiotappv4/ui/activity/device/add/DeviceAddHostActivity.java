/*
 * Adds a gateway host to the app, either from a scanned QR code or by finding hosts on the local
 * network over UDP. While the screen is resumed, it listens on RxBus for UDP replies and
 * periodically starts UDPSendService with a search message. Each reply feeds a list dialog, and
 * picking a host opens an MQTT connection to its IP, subscribes after a 3-second check, then
 * registers through HostApi. A QR scan skips the connection step and registers against
 * getMqttServer(). foundHostIds and hostIpMap are shared between discovery, the list dialog and
 * the notice dialog, which clear them before a new search.
 */
package com.alnonix.lmiotappv4.ui.activity.device.add;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.florent37.inlineactivityresult.Result;
import com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.MqttActionListener;
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.MqttService;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.HostApi;
import com.alnonix.alnonix_mqtt_sdk.api.IApi;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostRegister;
import com.alnonix.alnonix_mqtt_sdk.bean.udp.UDPFind;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;
import com.alnonix.alnonix_mqtt_sdk.service.UDPSendService;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.alnonix_mqtt_sdk.util.NetworkUtils;
import com.alnonix.lmiotappv4.bean.rx_msg.HostNew;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.AppConfigUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.QrUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.alnonix.lmiotappv4.view.RippleBackground;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttToken;

public class DeviceAddHostActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only in initData; when true, startLocalUdpSearch returns at once, so neither the
     * listener nor the send timer ever starts on this screen.
     */
    private boolean notWifi;
    private RippleBackground rippleBackground;
    /**
     * Both disposables are disposed by subscribeDeviceStates before new ones are assigned, so a
     * repeated onResume never leaves two listeners or two timers running.
     */
    private Disposable udpFindDisposable;
    private Disposable udpSendDisposable;
    /**
     * Null until registerHost runs; each registration replaces it, and onDestroy removes callbacks
     * only from the last one.
     */
    private HostApi hostApi;
    /**
     * Keeps discovery order and backs the list dialog; hostIpMap holds the IP from the first reply
     * per id, because later replies with a known id are not stored again.
     */
    private ArrayList<String> foundHostIds = new ArrayList<>();
    private HashMap<String, String> hostIpMap = new HashMap<>();
    /**
     * Built lazily on the first reply and then reused; only its items are replaced afterwards.
     */
    private MaterialDialog addHostDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_add_host;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setSupportActionBar((Toolbar) findViewById(R.id.activity_add_devices_host_toolbar));
        enableHomeAsUp();

        rippleBackground = (RippleBackground) findViewById(R.id.activity_add_devices_host_rb);
        findView(R.id.activity_add_devices_host_qr_iv).setOnClickListener(this);

        // Any connection type other than 1 shows the toast and sets notWifi.
        if (NetworkUtils.getConnectedType(DeviceAddHostActivity.this) != 1) {
            showToast(R.string.main_home_host_not_wifi);
            notWifi = true;
        }
    }

    /**
     * Stops the ripple and disposes both subscriptions, skipping any that are null or already
     * disposed, so it can be called from onStop, onDestroy, before a restart and on host selection
     * without checks.
     */
    private void subscribeDeviceStates() {
        rippleBackground.stopRippleAnimation();
        if (udpFindDisposable != null && !udpFindDisposable.isDisposed())
            udpFindDisposable.dispose();
        if (udpSendDisposable != null && !udpSendDisposable.isDisposed())
            udpSendDisposable.dispose();
    }

    private void startLocalUdpSearch() {
        if (notWifi)
            return;
        // Clears the previous listener and timer before new ones are created.
        subscribeDeviceStates();
        rippleBackground.startRippleAnimation();
        //监听本地广播
        udpFindDisposable = RxBus.getInstance()
                .toObservable(UDPFind.Recv.class)
                .subscribe(new Consumer<UDPFind.Recv>() {
                    @Override
                    public void accept(UDPFind.Recv recv) {
                        // Other UDPFind.Recv events on the bus are ignored.
                        if (TextUtils.equals(recv.getCmd(), "0002")) {
                            onHostFound(recv);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "localUDPSearch-UDPFind");
                    }
                });

        //5秒后开始，每10秒查找一次网关
        udpSendDisposable = Observable.interval(5L, 10L, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        // Every tick starts the service anew with the whole message in the intent;
                        // with a first tick at 5 s, sends follow at 15 s, 25 s and so on until the
                        // disposable is disposed.
                        Intent intent = new Intent(DeviceAddHostActivity.this, UDPSendService.class);
                        UDPFind.Publish publish = new UDPFind.Publish(getUserIdHash());
                        // hostApi is assigned only in registerHost; before that a blank IApi builds
                        // the message, which uses no state of the api.
                        IApi api = hostApi == null ? new IApi("") : hostApi;
                        intent.putExtra("content", api.createMsg("", "0002", publish, ""));
                        // A missing broadcast IP preference yields an empty string, and a missing
                        // port yields 5432.
                        intent.putExtra("broadcastIp", PreferenceUtils.getString("UDP_BROADCAST_IP", ""));
                        intent.putExtra("broadcastPort", PreferenceUtils.getInt("UDP_SEND_PORT", 5432));
                        startService(intent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "localUDPSearch-send");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_add_devices_host_qr_iv:
                startQrScan();
                break;
        }
    }

    private void startQrScan() {
        // A failed scan is ignored silently; only a successful result is parsed.
        QrUtils.startQrScan(DeviceAddHostActivity.this, new ActivityResultListener() {
            @Override
            public void onFailed(Result activityResult) { }

            @Override
            public void onSuccess(Result activityResult) {
                Intent data = activityResult.getData();
                // Both a missing intent and unparseable content give the same failure toast.
                if (data == null) {
                    showToast(getString(R.string.device_add_qr_failure));
                    return;
                }
                String qr = data.getStringExtra("EXTRA_ADD_QR_RESULT");
                QrUtils.QrResult qrResult = QrUtils.parseQrContent(qr);
                if (qrResult == null) {
                    showToast(getString(R.string.device_add_qr_failure));
                    return;
                }
                switch (qrResult.type) {
                    case 1:
                        // The QR content is used as the host id; disconnect is false because no
                        // HOST_ADD connection was opened for this path.
                        registerHost(getMqttServer(), qrResult.content, false);
                        break;
                    // Types 2 and 3 are recognised but are not hosts; every other type is reported
                    // as unsupported.
                    case 3:
                    case 2:
                        showToast(R.string.device_add_qr_failure_not_host);
                        break;
                    default:
                        showToast(R.string.device_add_qr_failure_un_support);
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes pending callbacks so a registration reply arriving after the activity ends does
        // not touch its dialogs.
        if (hostApi != null)
            hostApi.removeAllCallbacks();
        subscribeDeviceStates();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Discovery restarts each time the screen comes back to the front and is halted in onStop,
        // so broadcasts run only between those two calls.
        startLocalUdpSearch();
    }

    @Override
    protected void onStop() {
        super.onStop();
        subscribeDeviceStates();
    }

    /**
     * Yes clears the found hosts and searches again; No finishes the activity.
     */
    private void showNoticeDialog(String content) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.notice);
        builder.content(content);
        builder.positiveText(R.string.yes);
        builder.negativeText(R.string.no);
        builder.onPositive( new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (foundHostIds != null)
                    foundHostIds.clear();
                if (hostIpMap != null)
                    hostIpMap.clear();
                startLocalUdpSearch();
            }
        });
        builder.onNegative( new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        });
        builder.build().show();
    }

    private void onHostFound(UDPFind.Recv recv) {
        String hostId = recv.getId();
        // Duplicate ids are skipped, but the dialog is still refreshed and shown again below.
        if (!foundHostIds.contains(hostId)) {
            hostIpMap.put(hostId, recv.getHostIp());
            foundHostIds.add(hostId);
        }
        if (addHostDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(DeviceAddHostActivity.this);
            builder.title(R.string.main_home_host_add_title);
            builder.items(foundHostIds);
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                    // Selecting a host stops discovery before connecting, so no further replies
                    // change the list.
                    subscribeDeviceStates();
                    final String hostId = text.toString();
                    String hostIp = hostIpMap.get(hostId);
                    // An id with no recorded IP cannot be connected to, so it ends with an error
                    // toast.
                    if (TextUtils.isEmpty(hostIp)) {
                        showToast(R.string.un_know_error);
                        return;
                    }
                    connectHost(hostIp, hostId);
                }
            });
            builder.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissal clears both collections, so the next reply rebuilds the list from
                    // that host alone.
                    hostIpMap.clear();
                    foundHostIds.clear();
                }
            });
            builder.negativeText(R.string.cancel);
            addHostDialog = builder.build();
        }
        int size = foundHostIds.size();
        // Replaces the dialog items with a fresh array copy of the current list, then refreshes
        // the view.
        addHostDialog.setItems(foundHostIds.toArray(new String[size]));
        addHostDialog.notifyItemsChanged();
        if (!addHostDialog.isShowing())
            addHostDialog.show();
    }

    private void connectHost(final String ip, final String hostId) {

        showWaitDialog();
        // Opens a connection tagged HOST_ADD; every failure path below closes it with the same
        // tag.
        MqttManager.getInstance().createConnect(this, "HOST_ADD", ip);

        // The state is checked once, 3000 ms after connecting; if the service is not connected by
        // then, the add fails and there is no retry.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MqttManager.getInstance().getService(ip).getStates() == MqttService.MQTT_STATE_CONNECTED){
                    MqttManager.getInstance().subscribe(ip, getUserIdHash(), 1, new MqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            // disconnect is true so the temporary HOST_ADD connection is closed
                            // once registration finishes, whether it succeeds or fails.
                            registerHost(ip, hostId, true);
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            dismissLoading();
                            showToast(R.string.main_home_host_add_failure);
                            MqttManager.getInstance().disconnect("HOST_ADD", ip);
                        }
                    });
                } else {
                    dismissLoading();
                    showToast(R.string.main_home_host_add_failure);
                    MqttManager.getInstance().disconnect("HOST_ADD", ip);
                }
            }
        }, 3000L);
    }

    private void registerHost(final String ip, final String hostId, final boolean disconnect){
        // A new HostApi is built per registration from the IP, the user id hash and the host id,
        // and it becomes the one onDestroy cleans up.
        hostApi = new HostApi(ip, getUserIdHash(), hostId);
        String mark = AppConfigUtils.getHostMarkOrDefault(DeviceAddHostActivity.this);
        hostApi.registerHost("HOST_ADD", ip, mark, new IBaseCallback<HostRegister.Recv>() {
            @Override
            public void onSuccess(HostRegister.Recv recv, int code, String message) {
                dismissLoading();
                String sspen = recv.getSspen();
                // The row is keyed by name, which is the host id; the remaining text fields are
                // set to empty strings.
                final SceneConfig config = new SceneConfig();
                config.setName(hostId);
                config.setScheme("网关_" + hostId);
                config.setIcon("");
                config.setRemark("");
                config.setGroup("yes");
                config.setOwner("");
                config.setPrefix("");
                config.setSuffix("");
                String msg = "";
                // When the message is "10017" or sspen is "0", the has-owner text is shown;
                // otherwise the success text with the host id is shown. Both are wrapped in the
                // add-again prompt of the notice dialog.
                if (TextUtils.equals(message, "10017") || TextUtils.equals(sspen, "0")) {
                    msg += getString(R.string.main_home_host_add_again, getString(R.string.main_home_host_has_owner));
                } else {
                    msg += getString(R.string.main_home_host_add_again, getString(R.string.main_home_host_add_success, hostId));
                }
                showNoticeDialog(msg);

                // Runs off the UI thread: an existing row with the same name keeps its sortIndex
                // and is updated, and otherwise a new row is inserted. If the count is positive
                // but get returns null, nothing is written, yet HostNew is still posted.
                RxUtils.runDb(new Action() {
                    @Override
                    public void run() {
                        if (AppDatabase.getInstance().sceneConfigDao().count(config.getName()) > 0) {
                            SceneConfig sceneConfig = AppDatabase.getInstance().sceneConfigDao().get(config.getName());
                            if (sceneConfig != null) {
                                config.setSortIndex(sceneConfig.getSortIndex());
                                AppDatabase.getInstance().sceneConfigDao().update(config);
                            }
                        } else {
                            AppDatabase.getInstance().sceneConfigDao().insert(config);
                        }
                        // Posted after the write, so subscribers that read the table find the
                        // saved row.
                        RxBus.getInstance().post(new HostNew(hostId));
                    }
                });

                if (disconnect)
                    MqttManager.getInstance().disconnect("HOST_ADD", ip);
            }

            @Override
            public void onFailure(int code, String message) {
                dismissLoading();
                // Message "10026" gets its own toast; any other failure shows the generic
                // add-failure text.
                if (TextUtils.equals(message, "10026"))
                    showToast(R.string.main_home_host_not_same_mark);
                else
                    showToast(R.string.main_home_host_add_failure);
                if (disconnect)
                    MqttManager.getInstance().disconnect("HOST_ADD", ip);
            }
        }, 10);
    }
}
