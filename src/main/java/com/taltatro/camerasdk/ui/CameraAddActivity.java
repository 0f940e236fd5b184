/*
 * Adds a camera by one of three routes, chosen from the launch extras. The first is a LAN search
 * that lists camera IDs. The second has the phone join the camera's own open access point and post
 * the router SSID and password to it over HTTP. The third broadcasts the router credentials by
 * smart connection and sound while a search waits for the camera to appear. Search results reach
 * addCameraCallback, are deduplicated on the main thread and listed, and tapping one returns its
 * ID as the activity result. Wi-Fi switching state lives in fields, so restoreWifiNetworks and
 * onDestroy can undo it.
 */
package com.taltatro.camerasdk.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PatternMatcher;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import network.http.request.HttpRequestFactory;
import network.http.request.callback.ResponseCallback;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.camerasdk.R;
import com.lzy.okgo.model.Response;
import com.mediatek.demo.smartconnection.JniLoader;
import com.taltatro.camerasdk.BridgeService;
import com.taltatro.camerasdk.CameraSdk;
import com.taltatro.camerasdk.bean.CameraInfo;
import com.taltatro.camerasdk.util.CameraLogger;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

import voice.encoder.VoicePlayer;

import vstc2.nativecaller.NativeCaller;

public class CameraAddActivity extends CameraBaseActivity {

    private RecyclerView recyclerView;
    /**
     * Holds discovered camera IDs. onDestroy sets it to null first, so late search callbacks see
     * null and drop their results.
     */
    private BaseQuickAdapter<String, BaseViewHolder> adapter;
    /**
     * Kept so onDestroy can stop the BridgeService that startBridgeService launched; it stays null
     * when no service was started.
     */
    private Intent serviceIntent;

    /**
     * True between startSearch and stopSearch; it drives the menu title.
     */
    private boolean searching = false;

    /**
     * IDs passed in by the caller; a search result matching one of them is not listed.
     */
    private ArrayList<String> cameraList;
    private CameraInfo cameraInfo;

    /**
     * Created with the activity on the main thread, so its tasks (retry polling and delayed
     * dialogs) run on the UI thread.
     */
    private Handler handler = new Handler();

    private WifiManager wifiManager;
    /**
     * SSID the phone was on when the camera hand-off began, in the quoted form getSSID returns.
     */
    private String currentSsid;
    /**
     * Camera access point name. It is quoted (IPC-<id> in double quotes) for WifiConfiguration
     * matching below Android Q, and unquoted as a prefix pattern on Q and above.
     */
    private String cameraSsid;
    private boolean receiverRegistered;
    /**
     * Ticks of wifiCheckTask since the camera network was enabled; reset to 0 before each attempt.
     */
    private int retryCount;
    /**
     * IDs from the configured-network list. restoreWifiNetworks uses them to delete the camera
     * entry and re-enable the phone's own network.
     */
    private int cameraNetworkId;
    private int phoneNetworkId;
    /**
     * Non-null only while a Q-and-above network request is active; releaseCameraNetwork clears it.
     */
    private ConnectivityManager.NetworkCallback cameraNetworkCallback;
    /**
     * Stops showCameraWifiDialog from opening twice; the dialog's dismiss and cancel listeners
     * reset it.
     */
    private boolean dialogShowing;
    /**
     * Starts at -1; detectWifiSecurity overwrites it only when the connected SSID appears in the
     * scan results.
     */
    private byte encryptionType = -1;	//摄像头配置路由模式
    private String connectedSsid;		//移动设备当前连接的路由

    /**
     * Hex text of the last one to three BSSID octets, set by resolveWifiInfo and sent by
     * sendWifiByMacSound.
     */
    private String bssidTail;			//路由的MAC 的后三位
    /**
     * The loader and both players are created on demand, and stopSmartConnection stops them
     * together.
     */
    private JniLoader jniLoader = null;
    private VoicePlayer player = null;
    private voice2.encoder.VoicePlayer dataPlayer = null;
    static {
        // Throwable is caught so that a missing native library (an UnsatisfiedLinkError) is only
        // logged and does not fail class loading.
        try {
            System.loadLibrary("voiceRecog2");
            Log.d("voice_camera_config", "load library success");
        } catch (Throwable E) {
            Log.d("voice_camera_config", "load library failed!!!! ex=" + E);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.camera_menu_add_wifi, menu);
        MenuItem item = menu.findItem(R.id.camera_menu_main_action_status);
        // startSearch and stopSearch call supportInvalidateOptionsMenu, so this title is rebuilt
        // whenever searching changes.
        item.setTitle(searching ? "正在搜索" : "开始搜索");
        return true;
    }

    @Override
    protected void onDestroy() {

        // Clearing adapter first makes addCameraCallback drop any result that arrives during
        // teardown. It checks for null both before and after moving to the main thread.
        adapter = null;
        recyclerView.setAdapter(null);
        if (recyclerView.getHandler() != null) {
            recyclerView.getHandler().removeCallbacksAndMessages(null);
        }
        // Removes every pending post on the decor view, including searchTimeoutTask and
        // stopSendingTask.
        getWindow().getDecorView().getHandler().removeCallbacksAndMessages(null);

        // Detaches the search callback so the bridge service no longer refers to this activity.
        BridgeService.setAddCameraInterface(null);

        if (serviceIntent != null) {
            stopService(serviceIntent);
        }

        // Teardown stops the search, the sound output, the retry timer, the receiver and any bound
        // camera network before the native layer is freed.
        stopSearch();
        stopSmartConnection();
        handler.removeCallbacks(wifiCheckTask);
        unregisterWifiReceiver();
        releaseCameraNetwork();
        // NativeCaller.Free is queued to the native executor, the same executor that StartSearch
        // and StopSearch use, not run on the UI thread.
        CameraSdk.getInstance().getAppExecutors().nativeExecutor().execute(new Runnable() {
            @Override
            public void run() {
                NativeCaller.Free();
            }
        });
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.camera_menu_main_action_status) {
            // Toggles the search. A running search is stopped; otherwise startSearch runs and
            // schedules its own 15-second timeout.
            if (searching) {
                stopSearch();
            } else {
                if (getWindow().getDecorView().getHandler() != null) {
                    getWindow().getDecorView().getHandler().removeCallbacksAndMessages(searchTimeoutTask);
                }
                startSearch();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void ensurePermissionAndConnect(final String ssid) {
        // From Android 8.1 (O_MR1) up, location permission and an enabled location provider are
        // required before Wi-Fi is touched. Older versions connect straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            boolean hasLocationPermission = AndPermission.hasPermissions(this
                    , Manifest.permission.ACCESS_COARSE_LOCATION
                    , Manifest.permission.ACCESS_FINE_LOCATION);
            if (!hasLocationPermission) {
                showLocationPermissionDialog(ssid);
            } else {
                checkLocationAndConnect(ssid);
            }
        } else {
            connectWifiForCamera(ssid);
        }
    }

    /**
     * Granting goes through WifiPermissionClickListener and ends in checkLocationAndConnect;
     * cancelling closes the activity.
     */
    private void showLocationPermissionDialog(String ssid) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(CameraAddActivity.this);
        builder.title("注意");
        builder.content("由于安卓系统的限制，在系统版本在 8.0 以上的手机需要定位权限并且开启定位功能，才能完成 wifi 配置");
        builder.positiveText("授予权限");
        builder.negativeText("取消");
        builder.onPositive(new WifiPermissionClickListener(CameraAddActivity.this, ssid));
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        });
        builder.build().show();
    }

    /**
     * Timeout counter for the pre-Q hand-off. It only reschedules itself every second, and
     * wifiStateReceiver cancels it once the camera network connects. With retryCount reset to 0,
     * the eleventh run finds 10 and gives up about ten seconds after the attempt began, restoring
     * the phone's networks.
     */
    private Runnable wifiCheckTask = new Runnable() {
        @Override
        public void run() {
            if (retryCount >= 10) {
                showToast("配置 Wifi 失败, 请重试");
                dismissProgress();
                handler.removeCallbacks(wifiCheckTask);
                unregisterWifiReceiver();
                restoreWifiNetworks();
                return;
            }

            handler.postDelayed(wifiCheckTask, 1000);
            retryCount++;
        }
    };

    /**
     * Sends the prepared set_wifi request to the camera. On an HTTP success the waiting dialog
     * stays for 1.5 seconds before networks are restored; on an error they are restored at once.
     * Restoring also unbinds the process from the camera network, so it has to follow the
     * response.
     */
    private void sendCameraWifiConfig(String url) {
        HttpRequestFactory.newRequest(url).execute(new ResponseCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.isSuccessful()) {
                    showWaitingDialog();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            restoreWifiNetworks();
                            showToast("设置摄像头 Wifi 成功, 请等待摄像头连接 Wifi 成功");
                            unregisterWifiReceiver();
                        }
                    }, 1500);
                } else {
                    dismissProgress();
                    restoreWifiNetworks();
                    showToast("设置摄像头 Wifi 失败, 请重试");
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgress();
                restoreWifiNetworks();
                showToast("设置摄像头 Wifi 失败, 请重试");
            }
        });
    }

    @SuppressLint("MissingPermission")
    private void restoreWifiNetworks() {
        // Releases the Q-and-above request, reconnects the phone's original network and deletes
        // the camera entry by its saved ID.
        releaseCameraNetwork();
        wifiManager.enableNetwork(phoneNetworkId, true);
        wifiManager.removeNetwork(cameraNetworkId);

        // Then removes the first configured network that still carries cameraSsid, also storing
        // its ID in cameraNetworkId.
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration configuredNetwork : configuredNetworks) {
            if (TextUtils.equals(configuredNetwork.SSID, cameraSsid)) {
                cameraNetworkId = configuredNetwork.networkId;
                wifiManager.removeNetwork(cameraNetworkId);
                break;
            }
        }
    }

    /**
     * 连接摄像头发出的 Wifi
     *
     * @param ssid 摄像头 ID
     */
    private void connectCameraWifi(final String ssid) {
        // Entry point for the access-point route. ssid is the camera ID, from which
        // connectWifiForCamera derives the access point name.
        ensurePermissionAndConnect(ssid);
    }

    /**
     * Package-private so PermissionGrantedCallback can resume here. If neither GPS nor network
     * location is on, the user is sent to location settings (request code 1) or the activity
     * closes, and this call attempts no connection.
     */
    final void checkLocationAndConnect(String ssid) {
        LocationManager locMgr = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gpsEnable = locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnable = locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!gpsEnable && !networkEnable) {
            //定位功能没有打开
            MaterialDialog.Builder builder = new MaterialDialog.Builder(CameraAddActivity.this);
            builder.title("注意");
            builder.content("请打开定位功能, 完成 wifi 配置即可关闭");
            builder.positiveText("前往打开");
            builder.negativeText("取消");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 1);
                }
            });
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finish();
                }
            });
            builder.build().show();
            return;
        }

        connectWifiForCamera(ssid);
    }

    // 输入wifi密码，更新获取wifi信息
    private void promptWifiPassword() {
        //获取热点网络的名称、bssid
        boolean found = resolveWifiInfo();
        //如果获取不到wifi的bssid(mac地址),或者是wifi是sid是5G信号的,列出提示
        if (!found) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(CameraAddActivity.this);
            builder.title("注意");
            builder.content("当前摄像头不支持 5G 信号的无线网络, 请切换手机的无线网络为 2.4G 信号");
            builder.positiveText("确定");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finish();
                }
            });
            builder.show();
            return;
        }

        // 检测WIFI的信息，主要是为了获得EncryType
        detectWifiSecurity();

        //判断是否连上wifi信号，连上才能去添加设备
        if (TextUtils.isEmpty(connectedSsid) || encryptionType == 0) {
            // Stops here when no SSID was resolved or detectWifiSecurity set 0 (WEP, or no
            // recognised PSK or EAP marker). The initial -1 does not stop it.
            showToast("请将手机连接至你需要的无线网络");
            return;
        }
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(CameraAddActivity.this);
        builder.title("请输入无线网络的密码");
        builder.content("当前无线网络: " + connectedSsid);
        // Empty input is not accepted (third argument false). The trimmed password is then sent by
        // sound or by smart connection.
        builder.input(null, null, false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                String pwd = input.toString().trim();
                // Camera Wi-Fi codes "18" and "19" use the data sonic with the full BSSID. Every
                // other code uses smart connection together with the MAC-tail sonic.
                if (cameraInfo != null && cameraInfo.getWifi().equals("18")|cameraInfo.getWifi().equals("19")) {
                    sendVoiceConfig(pwd);
                }else{
                    startSmartConnection(pwd);
                }

            }
        });
        builder.positiveText("确定");
        builder.negativeText("取消");
        builder.build().show();
    }

    /**
     * 连接到摄像头发出的 Wifi 成功
     */
    private void showCameraWifiDialog() {
        if (dialogShowing) {
            // 两个回调可能都会来, 只处理一个
            return;
        }
        dismissProgress();

        // currentSsid is the phone's router name, quoted as getSSID returns it; the quotes are
        // stripped before it is shown and sent.
        final String ssid = this.currentSsid.replace("\"", "");
        MaterialDialog.Builder builder = new MaterialDialog.Builder(CameraAddActivity.this);
        builder.title("请输入无线网络的密码");
        builder.content("该摄像头需要预先配置 Wifi\n无线网络名称: " + ssid);
        // The password field accepts 4 to 63 characters.
        builder.inputRange(4, 63);
        builder.input(null, null, false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                String pwd = input.toString().trim();
                // Both values are percent-encoded because they go into a query string; the same
                // password fills both key1 and wpa_psk.
                String encodedSsid = Uri.encode(ssid);
                String encodedPwd = Uri.encode(pwd);
                //此处把账号信息进行分类，固定格式进行传输
                // 注意参数之间使用 英文状态下 的 & 进行链接
                String url = "http://192.168.168.1:81/set_wifi.cgi?enable=1&ssid=" + encodedSsid + "&encrypt=0&defkey=0" +
                        "&key1=" + encodedPwd +
                        "&key2=&key3=&key4=" +
                        "&authtype=1&keyformat=0&key1_bits=0&key2_bits=0&key3_bits=0&key4_bits=0" +
                        "&channel=0&mode=0" +
                        "&wpa_psk=" + encodedPwd + "&loginuse=admin&loginpas=888888&next_url=";

                // The URL targets the camera's own address. It is reachable while the phone is on
                // the camera access point, which on Q and above is through bindProcessToNetwork.
                sendCameraWifiConfig(url);
                dialog.dismiss();
            }
        });
        builder.positiveText("确定");
        builder.negativeText("取消");
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                restoreWifiNetworks();
                dialog.dismiss();
            }
        });
        builder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
                unregisterWifiReceiver();
            }
        });
        builder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogShowing = false;
                unregisterWifiReceiver();
            }
        });
        // With autoDismiss off, the buttons only run their callbacks, and the dialog closes where
        // dismiss is called explicitly. Back presses and outside taps cannot cancel it either.
        builder.autoDismiss(false);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        builder.build().show();
        // Set after show, so a second connection callback returns early until a listener clears
        // the flag.
        dialogShowing = true;
    }

    /**
     * 监听 Wifi 的动态
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            // Only this action is acted on, although the receiver is registered for connectivity
            // and Wi-Fi state changes as well.
            if (TextUtils.equals(action, WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo == null) {
                    return;
                }
                if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    // getSSID returns the quoted name. That matches the quoted cameraSsid set
                    // below Android Q, the only path that registers this receiver.
                    if (TextUtils.equals(wifiManager.getConnectionInfo().getSSID(), cameraSsid)) {
                        // 当前连接的即摄像头自己发出的Wifi
                        dismissProgress();
                        handler.removeCallbacks(wifiCheckTask);
                        // Waits 300 ms before the password dialog, the same delay the Q-and-above
                        // path uses.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showCameraWifiDialog();
                            }
                        }, 300);
                    }
                }
            }
        }
    };

    private void startSearch() {
        // Dismissing the progress dialog stops the search, whether the user dismisses it or
        // searchTimeoutTask does.
        showProgress("正在搜索摄像头");
        getProgressDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopSearch();
            }
        });

        CameraSdk sdk = CameraSdk.getInstance();
        // Native calls go to the native executor. Results come back through the interface
        // registered with BridgeService.
        sdk.getAppExecutors().nativeExecutor().execute(new Runnable() {
            @Override
            public void run() {
                NativeCaller.StartSearch();
            }
        });

        searching = true;
        supportInvalidateOptionsMenu();
        // The search ends on its own after 15 seconds (15000 ms) through searchTimeoutTask.
        getWindow().getDecorView().postDelayed(searchTimeoutTask, 1000 * 15);
    }

    /**
     * Queues StopSearch on the native executor, resets the menu title, and cancels the pending
     * timeout when the decor view has a handler.
     */
    private void stopSearch() {
        CameraSdk sdk = CameraSdk.getInstance();
        sdk.getAppExecutors().nativeExecutor().execute(new Runnable() {
            @Override
            public void run() {
                NativeCaller.StopSearch();
            }
        });

        searching = false;
        supportInvalidateOptionsMenu();
        if (getWindow().getDecorView().getHandler() != null) {
            getWindow().getDecorView().getHandler().removeCallbacks(searchTimeoutTask);
        }
    }

    /**
     * Each sender is stopped only if it was created, so this can be called before any sending
     * began, and more than once.
     */
    private void stopSmartConnection() {
        if (jniLoader != null) {
            jniLoader.StopSmartConnection();
        }
        if (player != null) {
            player.stop();
        }
        if (dataPlayer != null) {
            dataPlayer.stop();
        }
    }

    private final Runnable searchTimeoutTask = new Runnable() {
        @Override
        public void run() {
            stopSearch();
            dismissProgress();
        }
    };

    /**
     * Posted 10 seconds after sending starts. It stops the sonic and smart connection output while
     * the search keeps running.
     */
    private final Runnable stopSendingTask = new Runnable() {
        @Override
        public void run() {
            stopSmartConnection();
        }
    };

    private BridgeService.AddCameraInterface addCameraCallback = new BridgeService.AddCameraInterface() {
        @Override
        public void onSearchResult(int type, String name, String address, final String did, String serverString, int nResult) {
            if (adapter == null) {
                return;
            }
            CameraSdk sdk = CameraSdk.getInstance();
            sdk.getAppExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (adapter == null) {
                        return;
                    }
                    // A DID is listed once. It is skipped if the caller already has it in
                    // cameraList or the adapter already shows it.
                    boolean exist = false;
                    if (cameraList != null) {
                        for (String s : cameraList) {
                            exist = TextUtils.equals(s, did);
                            if (exist) {
                                break;
                            }
                        }
                    }

                    if (!exist) {
                        List<String> data = adapter.getData();
                        for (String s : data) {
                            exist = TextUtils.equals(s, did);
                            if (exist) {
                                break;
                            }
                        }
                    }

                    if (!exist && adapter != null) {
                        adapter.addData(did);
                    }
                }
            });
        }
    };

    /**
     * Maps the connected network's scan capabilities to a camera encryption code: WEP 0,
     * WPA+WPA2-PSK 9, WPA2-PSK 7, WPA-PSK 4, WPA+WPA2-EAP 8, WPA2-EAP 6, WPA-EAP 3, otherwise 0.
     * WEP wins over everything, and PSK wins over EAP. For example, [WPA2-PSK-CCMP][ESS] gives 7,
     * since "WPA-PSK" is not a substring of "WPA2-PSK".
     */
    private void detectWifiSecurity() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            return;
        }
        String ssid = wifiManager.getConnectionInfo().getSSID();

        int len = ssid.length();
        // getSSID wraps the name in quotes and ScanResult.SSID does not, so the quotes are removed
        // before comparing.
        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, len - 1);
        }
        List<ScanResult> scanList = wifiManager.getScanResults();
        int lenList = scanList.size();
        for (int i = 0; i < lenList; ++i) {
            ScanResult sr = scanList.get(i);
            if (sr.SSID.equals(ssid)) {
                boolean hasWPA = sr.capabilities.contains("WPA-PSK");
                boolean hasWPA2 = sr.capabilities.contains("WPA2-PSK");
                boolean hasWPAE = sr.capabilities.contains("WPA-EAP");
                boolean hasWPA2E = sr.capabilities.contains("WPA2-EAP");
                boolean hasWEP = sr.capabilities.contains("WEP");
                if (hasWEP) {
                    encryptionType = 0;
                    return;
                }
                if (hasWPA && hasWPA2) {
                    encryptionType = 9;
                    return;
                }
                if (hasWPA2) {
                    encryptionType = 7;
                    return;
                }
                if (hasWPA) {
                    encryptionType = 4;
                    return;
                }

                if (hasWPAE && hasWPA2E) {
                    encryptionType = 8;//WPA-EAP
                    return;
                }
                if (hasWPA2E) {
                    encryptionType = 6;//WPA2-EAP
                    return;
                }
                if (hasWPAE) {
                    encryptionType = 3;//WPA-EAP
                    return;
                }
                // This fallback does not return, so a later scan entry with the same SSID can
                // still set a code.
                encryptionType = 0;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.camera_activity_add_wifi;
    }

    private void startBridgeService(Bundle savedInstanceState) {
        // The service is started first. The search callback is registered only after native
        // initialisation and the data path, inside the same native-executor task.
        serviceIntent = new Intent(CameraAddActivity.this, BridgeService.class);
        startService(serviceIntent);

        CameraSdk sdk = CameraSdk.getInstance();
        sdk.getAppExecutors().nativeExecutor().execute(new Runnable() {
            @Override
            public void run() {
                NativeCaller.PPPPInitialOther("ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL");
                NativeCaller.SetAPPDataPath(CameraAddActivity.this.getFilesDir().getAbsolutePath());
                BridgeService.setAddCameraInterface(addCameraCallback);
            }
        });
    }

    //发送声波配置相关的信息：mac + userid + pwd
    private void sendVoiceConfig(String pwd) {
        //发送声波
        String mac = wifiManager.getConnectionInfo().getBSSID().replace(":", "");
        Log.d("voice_camera_config", "2 send sound：mac=" + mac + ", userid=10000");
        // Builds 19 frequencies from 6500 to 9200 in steps of 150.
        int[] freq = new int[19];
        for (int i = 0; i < freq.length; i++) {
            freq[i] = 6500 + i * 150;
        }
        try {
            // dataPlayer is created at the end of initViews, before this path can run.
            dataPlayer.setFreqs(freq);
            //mac + userid , userid=10000
            String sendStr = mac.replace(":", "") + "10000";
            Log.d("voice_camera_config", "2 send sound：sendStr=" + sendStr);
            // Searching starts alongside the sound, so the camera can be listed once it joins the
            // network.
            startSearch();
            dataPlayer.play(voice2.encoder.DataEncoder.encodeSSIDWiFi(sendStr, pwd), 60, 1000);
            getWindow().getDecorView().postDelayed(stopSendingTask, 10000);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("voice_camera_config", "2 send sound：e=" + e);
        }
    }

    private void startSmartConnection(final String pwd) {

        // A new JniLoader is created for each attempt; stopSmartConnection stops whichever one is
        // current.
        jniLoader = new JniLoader();
        jniLoader.InitSmartConnection(
            "",
            "0xff 0xff 0xff 0xff 0xff 0xff",
            1,
            1,
            1);
        jniLoader.SetSendInterval(0.0f, 0.0f);
        // connectedSsid was unquoted by resolveWifiInfo. Smart connection and the MAC-tail sound
        // run together, then the search starts and stopSendingTask ends both after 10 seconds.
        jniLoader.StartSmartConnection(connectedSsid, pwd, "");
        sendWifiByMacSound(bssidTail, pwd);
        startSearch();
        getWindow().getDecorView().postDelayed(stopSendingTask, 10000);
    }

    /**
     * Reads the link frequency directly on API 22 and up. Otherwise it looks up the connected SSID
     * in the scan results. A value strictly between 4900 and 5900 counts as 5 GHz: 5180 returns
     * true, 2437 false, and 0 (not found) false.
     */
    public boolean is5GWifi(WifiManager wifiManager) {
        WifiInfo info = wifiManager.getConnectionInfo();
        int frequency = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            frequency = info.getFrequency();
        } else {
            String ssid = info.getSSID();
            if (ssid != null && ssid.length() > 2) {
                String substring = ssid.substring(1, ssid.length() - 1);
                List<ScanResult> scanResults = wifiManager.getScanResults();
                for (ScanResult scanResult : scanResults)
                    if (scanResult.SSID.equals(substring)) {
                        frequency = scanResult.frequency;
                        break;
                    }
            }

        }

        if (frequency > 4900 && frequency < 5900) {
            return true;
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    private void connectWifiForCamera(final String ssid) {
        // Checks Wi-Fi and 2.4 GHz first, then derives the camera access point name and clears any
        // old camera entry. It then joins the camera network by network request on Q and above, or
        // by adding an open configuration below Q.
        showWaitingDialog();

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            dismissProgress();
            showToast("请打开 Wifi 并连接 Wifi");
            finish();
            return;
        }

        // Saved quoted. It is used to find phoneNetworkId and, unquoted, as the router name sent
        // to the camera.
        this.currentSsid = wifiManager.getConnectionInfo().getSSID();
        if (TextUtils.isEmpty(currentSsid)) {
            dismissProgress();
            showToast("请打开 Wifi 并连接 Wifi");
            finish();
            return;
        }

        boolean is5G = is5GWifi(wifiManager);
        if (is5G) {
            //5G 信号的无线网络，不支持
            MaterialDialog.Builder builder = new MaterialDialog.Builder(CameraAddActivity.this);
            builder.title("注意");
            builder.content("当前摄像头不支持 5G 信号的无线网络, 请切换手机的无线网络为 2.4G 信号");
            builder.positiveText("确定");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finish();
                }
            });
            builder.show();
            dismissProgress();
            return;
        }

        String did = "";
        // The camera ID is the text after the first hyphen, so "XYZ-ABC123" gives "ABC123".
        // Without a hyphen, characters 4 to 9 are used, so "ABCD123456" gives "123456". A failed
        // index is logged and leaves did empty.
        if (ssid.contains("-")) {
            try {
                did = ssid.split("-")[1];
            } catch (Exception e) {
                CameraLogger.e(e, "cameraNeedToSetWifi-get-camera-wifi-ssid");
            }
        } else {
            did = ssid.substring(4, 10);
        }
        // WifiConfiguration.SSID stores names in double quotes, so the quoted form is used for
        // matching and adding below Q.
        this.cameraSsid = "\"IPC-" + did + "\"";

        boolean existCameraNetworkId = false;
        List<WifiConfiguration> netWorkList = wifiManager.getConfiguredNetworks();
        // Scans every entry, and the last match for each SSID wins.
        for (WifiConfiguration configuration : netWorkList) {
            if (TextUtils.equals(configuration.SSID, cameraSsid)) {
                cameraNetworkId = configuration.networkId;
                existCameraNetworkId = true;
            }

            if (TextUtils.equals(configuration.SSID, currentSsid)) {
                phoneNetworkId = configuration.networkId;
            }
        }

        // The old camera entry is removed before a fresh configuration is requested or added.
        if (existCameraNetworkId) {
            wifiManager.removeNetwork(cameraNetworkId);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dismissProgress();
            // On Q and above the unquoted name is a prefix pattern, so any access point whose SSID
            // starts with IPC-<id> matches.
            cameraSsid = "IPC-" + did;
            WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                    .setSsidPattern(new PatternMatcher(cameraSsid, PatternMatcher.PATTERN_PREFIX))
                    .build();
            // The request drops NET_CAPABILITY_INTERNET, so a network without internet access can
            // satisfy it.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier)
                    .build();
            final ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            cameraNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    // Binding routes this process's traffic, including the set_wifi request,
                    // through the camera network until releaseCameraNetwork unbinds it.
                    manager.bindProcessToNetwork(network);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showCameraWifiDialog();
                        }
                    }, 300);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                }
            };
            manager.requestNetwork(request, cameraNetworkCallback);
        } else {
            // Below Q, an open (KeyMgmt.NONE) configuration is added and enabled.
            // wifiStateReceiver detects success, and the wifiCheckTask counter detects failure.
            WifiConfiguration wifiCong = new WifiConfiguration();
            wifiCong.allowedAuthAlgorithms.clear();
            wifiCong.allowedGroupCiphers.clear();
            wifiCong.allowedKeyManagement.clear();
            wifiCong.allowedPairwiseCiphers.clear();
            wifiCong.allowedProtocols.clear();
            wifiCong.SSID = cameraSsid;
            wifiCong.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            int supId = wifiManager.addNetwork(wifiCong);
            cameraNetworkId = supId;

            wifiManager.enableNetwork(supId, true);

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            registerReceiver(wifiStateReceiver, filter);
            // Recorded so that unregisterWifiReceiver, which is reached from several places,
            // unregisters at most once.
            receiverRegistered = true;
            retryCount = 0;
            handler.post(wifiCheckTask);
        }
    }

    private void unregisterWifiReceiver() {
        // The flag avoids the IllegalArgumentException that unregisterReceiver throws for a
        // receiver that is not registered.
        if (receiverRegistered) {
            unregisterReceiver(wifiStateReceiver);
            receiverRegistered = false;
        }
    }

    private void releaseCameraNetwork() {
        // The callback is only set on the Q-and-above path; nulling it makes repeat calls do
        // nothing.
        if (cameraNetworkCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            manager.bindProcessToNetwork(null);
            manager.unregisterNetworkCallback(cameraNetworkCallback);
            cameraNetworkCallback = null;
        }
    }

    /**
     * Flag 1 tells initViews to set up this camera's Wi-Fi according to cameraInfo. cameraList
     * holds IDs already known, so the search does not show them.
     */
    public static Intent createIntentForCamera(@NonNull Context context, @NonNull ArrayList<String> cameraList, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, CameraAddActivity.class);
        intent.putExtra("flag", 1);
        intent.putStringArrayListExtra("cameraList", cameraList);
        intent.putExtra("cameraInfo", cameraInfo);
        return intent;
    }

    /**
     * Flag 2 starts a plain LAN search; it is also the default initViews uses when no flag is
     * present.
     */
    public static Intent createIntentForList(@NonNull Context context, @NonNull ArrayList<String> cameraList) {
        Intent intent = new Intent(context, CameraAddActivity.class);
        intent.putExtra("flag", 2);
        intent.putStringArrayListExtra("cameraList", cameraList);
        return intent;
    }

    private void showAddCameraDialog(final String cameraId) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(CameraAddActivity.this);
        builder.title("是否添加该摄像头");
        builder.content("当前摄像头: " + cameraId + "\n\n可以选择添加至个人, 既所有网关下可见.\n否则只有当前网关时才可见");
        builder.positiveText("确定");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                Intent data = new Intent();
                data.putExtra("cameraId", cameraId);
                // isPersonal reports the checkbox added below; the caller receives both values
                // through its activity result.
                data.putExtra("isPersonal", dialog.isPromptCheckBoxChecked());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        builder.negativeText("取消");
        builder.checkBoxPrompt("添加至个人", false, null);
        builder.build().show();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A missing flag defaults to 2, the LAN search.
        int flag = intent.getIntExtra("flag", 2);
        if (flag == 1) {
            cameraInfo = (CameraInfo) intent.getSerializableExtra("cameraInfo");
        }
        cameraList = intent.getStringArrayListExtra("cameraList");

        Toolbar toolbar = (Toolbar) findView(R.id.camera_add_toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();

        recyclerView = (RecyclerView) findViewById(R.id.camera_add_rv);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(CameraAddActivity.this, DividerItemDecoration.VERTICAL));

        adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.camera_item_rv_add_wifi) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.camera_item_rv_add_wifi_tv, item);

                helper.getView(R.id.camera_item_rv_add_wifi_add_iv);
                helper.addOnClickListener(R.id.camera_item_rv_add_wifi_add_iv);
            }
        };

        // Only the add icon reacts. The ID is read from this activity's adapter field at the
        // tapped position.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.camera_item_rv_add_wifi_add_iv) {
                    String cameraId = CameraAddActivity.this.adapter.getItem(position);
                    if (!TextUtils.isEmpty(cameraId)) {
                        showAddCameraDialog(cameraId);
                    }
                }
            }
        });

        // Starts with an empty list; addCameraCallback appends search results to it.
        adapter.setNewData(new ArrayList<String>());
        recyclerView.setAdapter(adapter);

        if (flag == 2) {
            showToast("请确认手机与摄像头在同一个局域网中");
            startBridgeService(savedInstanceState);
            startSearch();
        } else if (flag == 1) {
            // Wi-Fi code "8" selects joining the camera's own access point using the camera ID.
            // Any other code sends credentials from the phone after location permission is
            // granted, with a 500 ms delay before the password prompt.
            if (cameraInfo.getWifi().equals("8")) {
                connectCameraWifi(cameraInfo.getCameraId());
            } else {
                JniLoader.LoadLib();
                startBridgeService(savedInstanceState);
                AndPermission.with(this)
                        .runtime()
                        .permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                recyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        promptWifiPassword();
                                    }
                                }, 500);

                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                showToast("未获取到相关的权限");
                            }
                        })
                        .start();
            }
        }

        // Created here synchronously, so it already exists when the delayed promptWifiPassword
        // reaches sendVoiceConfig.
        dataPlayer = new voice2.encoder.VoicePlayer();
    }

    /*
     * mac地址声波发送的账号
     */
    private void sendWifiByMacSound(String sSSID, String pwd) {
        // sSSID carries the bssidTail hex text; for example, "eeff" becomes {0xEE, 0xFF}. Non-hex
        // text makes the conversion throw, which is logged and leaves macBytes null.
        byte[] macBytes = null;
        try {
            macBytes = hexStringToBytes(sSSID);
        } catch (Exception e) {
            CameraLogger.e(e, "sendWifiInfoSonic");
        }
        if (macBytes == null) {
            showToast("不支持该无线网络");
            return;
        }
        if (macBytes.length > 6) {
            showToast("不支持该无线网络");
            return;
        }

        // Copies 1 to 6 bytes into a new array. An empty result, from a bssidTail of 0 or 1
        // characters, leaves bSsidMac null and is rejected below.
        byte[] bSsidMac = null;
        if (macBytes.length == 2) {
            bSsidMac = new byte[]{macBytes[0], macBytes[1]};
        } else if (macBytes.length == 3) {
            bSsidMac = new byte[]{macBytes[0], macBytes[1], macBytes[2]};
        } else if (macBytes.length == 4) {
            bSsidMac = new byte[]{macBytes[0], macBytes[1], macBytes[2], macBytes[3]};
        } else if (macBytes.length == 5) {
            bSsidMac = new byte[]{macBytes[0], macBytes[1], macBytes[2], macBytes[3], macBytes[4]};
        } else if (macBytes.length == 6) {
            bSsidMac = new byte[]{macBytes[0], macBytes[1], macBytes[2], macBytes[3], macBytes[4], macBytes[5]};
        } else if (macBytes.length == 1) {
            bSsidMac = new byte[]{macBytes[0]};
        }

        // Builds 19 frequencies from 6500 in steps of 200, ending at 10100; sendVoiceConfig uses
        // steps of 150 instead.
        int[] freq = new int[19];
        freq[0] = 6500;
        for (int i = 0; i < 18; i++) {
            freq[i + 1] = freq[i] + 200;
        }
        if (bSsidMac == null) {
            showToast("不支持该无线网络");
            return;
        }

        // The player is created once and reused; stopSmartConnection stops it.
        if (player == null) {
            player = new VoicePlayer();
        }
        player.setFreqs(freq);
        byte[] macDatas = voice.encoder.DataEncoder.encodeMacWiFi(bSsidMac, pwd.trim());
        player.play(macDatas, 5, 1000);
    }

    //将从AP获取的路由的BSSID 获取后三位
    private boolean resolveWifiInfo() {
        // Returns false for 5 GHz, for an unusable BSSID, or when an exception occurs.
        // connectedSsid is set only when the supplicant state is COMPLETED, then unquoted.
        try {
            if (wifiManager == null) {
                wifiManager = (WifiManager) CameraAddActivity.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            }
            boolean has5GWifi = this.is5GWifi(wifiManager);
            if (has5GWifi) {
                return false;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                connectedSsid = wifiInfo.getSSID();
            }

            if (connectedSsid.length() > 2
                    && connectedSsid.charAt(0) == '"'
                    && connectedSsid.charAt(connectedSsid.length() - 1) == '"') {
                connectedSsid = connectedSsid.substring(1, connectedSsid.length() - 1);
            }

            List<ScanResult> ScanResultList = wifiManager.getScanResults();
            List<String> BSSIDList = new ArrayList<>();
            BSSIDList.clear();
            for (int i = 0; i < ScanResultList.size(); i++) {
                String BSSID = ScanResultList.get(i).BSSID;
                BSSIDList.add(BSSID);
            }

            // When getBSSID gives nothing usable, the first scan result with the same SSID
            // supplies the BSSID.
            String bssid = wifiInfo.getBSSID();
            if (TextUtils.isEmpty(bssid)) {
                for (int i = 0; i < ScanResultList.size(); i++) {
                    if (ScanResultList.get(i).SSID.equals(connectedSsid)) {
                        bssid = ScanResultList.get(i).BSSID;
                        break;
                    }
                }
            } else if (bssid.equals("00:00:00:00:00:00")
                    || bssid.equals("")) {       //避免一些不是标准android的手机多这一步获取BSSID
                for (int i = 0; i < ScanResultList.size(); i++) {
                    if (ScanResultList.get(i).SSID.equals(connectedSsid)) {
                        bssid = ScanResultList.get(i).BSSID;
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(bssid)) {
                showToast("不支持该无线网络");
                return false;
            }
            // Finds the shortest tail that tells this BSSID apart from nearby ones. Working back
            // from the last octet, other BSSIDs that differ at that octet are dropped, and once at
            // most one remains the tail is taken. Example: own aa:bb:cc:dd:ee:ff with neighbours
            // aa:bb:cc:dd:ee:01 and 11:22:33:44:55:ff. Octet 5 drops the first neighbour and octet
            // 4 drops the second, giving "eeff". Stopping at octet 3 or earlier still yields three
            // octets.
            String[] macList = bssid.split(":");
            int count = bssid.split(":").length;
            for (int i = count - 1; i > -1; i--) {
                for (int j = BSSIDList.size() - 1; j > -1; j--) {
                    if (!bssid.equals(BSSIDList.get(j))) {
                        String[] othMacList = BSSIDList.get(j).split(":");
                        if (!macList[i].equals(othMacList[i])) {
                            BSSIDList.remove(j);
                        }
                    }
                }
                if (BSSIDList.size() == 1 || BSSIDList.size() == 0) {
                    if (i == 5) {
                        bssidTail = macList[i];
                    } else if (i == 4) {
                        bssidTail = macList[i] + macList[i + 1];
                    } else {
                        bssidTail = macList[3] + macList[4] + macList[5];
                    }
                    return true;
                }
            }

        } catch (Exception e) {
            CameraLogger.e(e, "getWifiInfo");
            showToast("不支持该无线网络");
            return false;
        }
        return true;
    }

    /**
     * Parses two characters per byte. An odd trailing character is ignored, so "abc" gives the
     * single byte 0xAB.
     */
    private byte[] hexStringToBytes(String hexString) {
        int length = hexString.length() / 2;
        byte[] bytes = new byte[length];
        byte[] hexChars = hexString.getBytes();
        for (int i = 0; i < hexString.length() / 2; i++) {
            int pos = i * 2;                                         // 两个字符对应一个byte
            bytes[i] = combineHexDigits(hexChars[pos], hexChars[pos + 1]);
        }
        return bytes;
    }

    /**
     * Each character is decoded as one hex digit (0 to 15). The first digit is shifted into the
     * upper nibble, and XOR joins the two because their bits do not overlap. For 'd' and 'e': 13
     * shifted left by 4 is 0xD0, and XOR with 0x0E gives 0xDE.
     */
    private byte combineHexDigits(byte a, byte b) {
        byte byteA = Byte.decode("0x" + new String(new byte[]{a})).byteValue();
        byteA = (byte) (byteA << 4);
        byte byteB = Byte.decode("0x" + new String(new byte[]{b})).byteValue();

        return (byte) (byteA ^ byteB);
    }
}
