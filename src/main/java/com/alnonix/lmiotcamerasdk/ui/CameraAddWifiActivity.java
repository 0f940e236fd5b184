/*
 * Lets the user pick a Wi-Fi camera found on the local network and returns its id to the caller.
 * With flag 2 it starts the native LAN search at once. With flag 1 it first reads the phone's 2.4
 * GHz network and asks for the password. It then sends SSID and password through JniLoader smart
 * connection and as sound carrying a short BSSID suffix, and then searches. Search hits arrive
 * through the BridgeService listener, are filtered against ids the caller already has, and are
 * listed in the RecyclerView. Native calls go to the SDK's native executor, and UI updates are
 * posted to the main thread.
 */
package com.alnonix.lmiotcamerasdk.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.taltatro.camerasdk.CameraSdk;
import com.taltatro.camerasdk.BridgeService;
import com.alnonix.lmiotcamerasdk.R;
import com.taltatro.camerasdk.ui.CameraBaseActivity;
import com.taltatro.camerasdk.util.CameraLogger;
import com.mediatek.demo.smartconnection.JniLoader;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

import vstc2.nativecaller.NativeCaller;

/**
 * <pre>
 * ================================================
 * 添加 WiFi 摄像头.
 * 1. search local ip camera or send the current wifi ssid/password to the camera
 * 2. return the chosen camera id to the caller
 * ================================================
 * </pre>
 **/
public class CameraAddWifiActivity extends CameraBaseActivity {

    private RecyclerView recyclerView;
    /**
     * Holds the discovered device ids. onDestroy sets it to null, and queued search results check
     * for that before touching the list.
     */
    private BaseQuickAdapter<String, BaseViewHolder> adapter;
    /**
     * Drives the menu title; it is set on the main thread in startSearch and
     * cleared in stopSearch.
     */
    private boolean searching = false;
    /**
     * Current network name with surrounding quotes removed; set by loadWifiInfo and sent by
     * startSmartConnection.
     */
    private String ssid;
    /**
     * Hex digits of the last one to three BSSID octets without colons, e.g. "ee01"; chosen by
     * loadWifiInfo and turned into bytes by sendWifiInfoByVoice.
     */
    private String bssidSuffix;
    /**
     * Created on the first sound send and reused afterwards; stopSmartConnection stops it.
     */
    private VoicePlayer voicePlayer;
    private Intent serviceIntent;
    private WifiManager wifiManager;
    /**
     * A new instance is assigned on every startSmartConnection call; it stays null in flag 2 mode.
     */
    private JniLoader smartConnectLoader;
    /**
     * Ids passed in by the caller; search hits matching any of them are not shown. Null if the
     * extra is missing.
     */
    private ArrayList<String> cameraList;

    /**
     * Flag 2 only searches the LAN, while flag 1 first sends the Wi-Fi credentials to the camera;
     * cameraList holds ids to hide. The answer comes back as RESULT_OK with extras cameraId and
     * isPersonal.
     */
    public static Intent newIntent(@NonNull Context context, int flag, @NonNull ArrayList<String> cameraList) {
        Intent intent = new Intent(context, CameraAddWifiActivity.class);
        intent.putExtra("flag", flag);
        intent.putStringArrayListExtra("cameraList", cameraList);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.camera_activity_add_wifi;
    }

    /**
     * Also runs when the activity is recreated from saved state, because the previous instance
     * stopped the service, freed the native layer and cleared the listener in onDestroy.
     */
    private void initServices(Bundle savedInstanceState) {
        // serviceIntent is kept so onDestroy can stop the same service.
        serviceIntent = new Intent(CameraAddWifiActivity.this, BridgeService.class);
        startService(serviceIntent);
        // Queued on the native executor before startSearch queues StartSearch, so the init string,
        // data path and search listener are submitted first.
        CameraSdk.getInstance().getAppExecutors().nativeExecutor().execute(new Runnable() {
            @Override
            public void run() {
                NativeCaller.PPPPInitialOther("ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL");
                NativeCaller.SetAPPDataPath(getFilesDir().getAbsolutePath());
                BridgeService.setAddCameraInterface(cameraSearchListener);
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A missing flag extra counts as 2, a LAN search. Any value other than 1 or 2 starts
        // nothing and leaves the list empty.
        int flag = intent.getIntExtra("flag", 2);
        cameraList = intent.getStringArrayListExtra("cameraList");
        setSupportActionBar(findView(R.id.camera_add_toolbar));
        setupActionBar();

        recyclerView = findViewById(R.id.camera_add_rv);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(CameraAddWifiActivity.this, DividerItemDecoration.VERTICAL));

        // Each row shows one device id, and only its add icon is registered for clicks, which
        // reach the child listener below.
        adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.camera_item_rv_add_wifi) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.camera_item_rv_add_wifi_tv, item);

                // set the click listener of each item
                helper.addOnClickListener(R.id.camera_item_rv_add_wifi_add_iv);
            }
        };
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the id from the adapter field rather than the callback parameter. An empty
                // id is ignored; otherwise the confirm dialog decides whether to return it.
                if (view.getId() == R.id.camera_item_rv_add_wifi_add_iv) {
                    String cameraId = CameraAddWifiActivity.this.adapter.getItem(position);
                    if (TextUtils.isEmpty(cameraId)) {
                        return;
                    }
                    showAddCameraDialog(cameraId);
                }

            }
        });
        // Starts with an empty mutable list so addData can append search hits.
        adapter.setNewData(new ArrayList<String>());
        recyclerView.setAdapter(adapter);

        // flag -> 2: search cameras in the LAN, 1: send the wifi info to the camera and then search
        if (flag == 2) {
            showToast("请确认手机与摄像头在同一个局域网中");
            // Native setup is queued before the search, so both reach the native executor in that
            // order.
            initServices(savedInstanceState);
            startSearch();
        } else if (flag == 1) {
            // Loads the native smart-connection library before startSmartConnection creates any
            // JniLoader instance.
            JniLoader.LoadLib();
            initServices(savedInstanceState);
            // Location permission comes first because checkWifi reads Wi-Fi scan results, which
            // Android gates behind it. Denial only shows a toast; no search is started.
            AndPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            // checkWifi runs 500 ms later on the main thread, posted through the
                            // RecyclerView.
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkWifi();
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

    /**
     * Registered with BridgeService in initServices and cleared in onDestroy.
     */
    private BridgeService.AddCameraInterface cameraSearchListener = new BridgeService.AddCameraInterface() {
        @Override
        public void onSearchResult(int cameraType, String name, String ip, final String deviceId, String mac, int port) {
            // Returns without posting once onDestroy has nulled the adapter.
            if (adapter == null) {
                return;
            }

            CameraSdk.getInstance().getAppExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    // Checked again because onDestroy may run between posting and running this
                    // task.
                    if (adapter == null) {
                        return;
                    }
                    // A hit is dropped if its id is already in the caller's cameraList or already
                    // listed, so repeated replies add each device once. Example: cameraList [A]
                    // and hits A, B, B leave the list as [B].
                    boolean cameraExist = false;
                    if (null != cameraList) {
                        for (String cameraIdNative : cameraList) {
                            cameraExist = TextUtils.equals(cameraIdNative, deviceId);
                            if (cameraExist) {
                                break;
                            }
                        }
                    }

                    boolean exist = false;
                    for (String cameraIdAdapter : adapter.getData()) {
                        exist = TextUtils.equals(cameraIdAdapter, deviceId);
                        if (exist) {
                            break;
                        }
                    }

                    if (!cameraExist && !exist && adapter != null) {
                        adapter.addData(deviceId);
                    }
                }
            });
        }
    };

    /**
     * Shows the progress dialog, starts the native search and schedules stopSearchTask 15 s later.
     * The dismiss listener ties the search to the dialog: however the dialog closes, stopSearch
     * runs.
     */
    private void startSearch() {
        showProgress("正在搜索摄像头");
        getProgressDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopSearch();
            }
        });
        // Set before supportInvalidateOptionsMenu so onCreateOptionsMenu picks the searching
        // title.
        searching = true;
        CameraSdk.getInstance().getAppExecutors().nativeExecutor().execute(new Runnable() {
            @Override
            public void run() {
                NativeCaller.StartSearch();
            }
        });

        supportInvalidateOptionsMenu();
        // This is the 15 s limit: stopSearchTask stops the search and dismisses the progress
        // dialog, unless stopSearch removes it earlier.
        getWindow().getDecorView().postDelayed(stopSearchTask, 15 * 1000);
    }

    private final Runnable stopSearchTask = new Runnable() {
        @Override
        public void run() {
            stopSearch();
            dismissProgress();
        }
    };
    /**
     * Posted by startSmartConnection to end both credential broadcasts after 10 s; the search
     * keeps running to its own 15 s limit.
     */
    private final Runnable smartConnectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            stopSmartConnection();
        }
    };

    /**
     * Runs from the menu, the timeout, dialog dismissal and onDestroy, and each call queues
     * another StopSearch on the native executor.
     */
    private void stopSearch() {
        CameraSdk.getInstance().getAppExecutors().nativeExecutor().execute(new Runnable() {
            @Override
            public void run() {
                NativeCaller.StopSearch();
            }
        });
        searching = false;
        supportInvalidateOptionsMenu();
        // A detached decor view has no handler, so removal is skipped then. Removing the pending
        // timeout keeps an older 15 s timer from ending a later search early.
        Handler decorHandler = getWindow().getDecorView().getHandler();
        if (null != decorHandler) {
            decorHandler.removeCallbacks(stopSearchTask);
        }
    }

    /**
     * Either channel is null if flag 1 never reached startSmartConnection, and is then skipped.
     */
    private void stopSmartConnection() {
        if (null != smartConnectLoader) {
            smartConnectLoader.StopSmartConnection();
        }
        if (null != voicePlayer) {
            voicePlayer.stop();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.camera_menu_add_wifi, menu);

        MenuItem item = menu.findItem(R.id.camera_menu_main_action_status);
        // The title follows searching, so every start and stop invalidates the menu to refresh it.
        item.setTitle(searching ? "正在搜索" : "开始搜索");

        return true;
    }

    @Override
    protected void onDestroy() {
        // Nulling the adapter first makes listener callbacks already in flight return without
        // touching the list.
        adapter = null;
        recyclerView.setAdapter(null);
        // Drops pending posted work such as the delayed checkWifi, stopSearchTask and
        // smartConnectTimeoutTask.
        recyclerView.getHandler().removeCallbacksAndMessages(null);
        getWindow().getDecorView().getHandler().removeCallbacksAndMessages(null);

        // The listener is cleared and the service stopped before the native layer is freed below.
        BridgeService.setAddCameraInterface(null);
        if (null != serviceIntent) {
            stopService(serviceIntent);
        }
        stopSearch();
        stopSmartConnection();
        // Free is queued on the native executor after the StopSearch task that stopSearch just
        // submitted.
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
        int id = item.getItemId();

        // The status item toggles the search: it stops a running search, otherwise it starts a
        // fresh 15 s search.
        if (id == R.id.camera_menu_main_action_status) {
            if (searching) {
                stopSearch();
            } else {
                getWindow().getDecorView().getHandler().removeCallbacksAndMessages(stopSearchTask);
                startSearch();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns each pair of hex digits into one byte: "ee01" gives {0xEE, 0x01}. A trailing odd digit
     * is ignored. A non-hex character makes Byte.decode throw NumberFormatException, which
     * sendWifiInfoByVoice catches.
     */
    private byte[] hexToBytes(String s) {
        byte[] result = new byte[s.length() / 2];
        byte[] hexChars = s.getBytes();

        for (int i = 0; i < s.length() / 2; i++) {
            int pos = i * 2;
            result[i] = combineHexDigits(hexChars[pos], hexChars[pos + 1]);
        }
        return result;
    }

    /**
     * Decodes each digit as 0 to 15, shifts the high one four bits and XORs in the low one; the
     * shifted value has a zero low nibble, so XOR acts as OR. For 'a','1': 10 << 4 = 160, cast to
     * byte 0xA0 (-96), then ^ 1 gives 0xA1 (-95).
     */
    private byte combineHexDigits(byte a, byte b) {
        byte byteA = Byte.decode("0x" + new String(new byte[]{a}));
        byteA = (byte) (byteA << 4);
        byte byteB = Byte.decode("0x" + new String(new byte[]{b}));
        byteA = (byte) (byteA ^ byteB);
        return byteA;
    }

    /**
     * Confirm returns the id, plus the checkbox state as isPersonal, with RESULT_OK and finishes.
     * Cancel only closes the dialog and keeps the activity open.
     */
    private void showAddCameraDialog(final String cameraId) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(CameraAddWifiActivity.this);
        builder.title("是否添加该摄像头");
        builder.content("当前摄像头: " + cameraId +
                        "\n\n可以选择添加至个人, 既所有网关下可见.\n否则只有当前网关时才可见"
        );
        builder.positiveText("确定");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                final boolean isPersonal = dialog.isPromptCheckBoxChecked();
                Intent result = new Intent();
                result.putExtra("cameraId", cameraId);
                result.putExtra("isPersonal", isPersonal);
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
        builder.negativeText("取消");
        // Unchecked by default, so isPersonal is false unless the user ticks it.
        builder.checkBoxPrompt("添加至个人", false, null);

        builder.build().show();
    }


    /**
     * Sends the SSID and password through the native smart connection and, alongside, plays the
     * BSSID suffix and password as sound. It then starts the LAN search, and
     * smartConnectTimeoutTask ends both broadcasts after 10 s.
     */
    private void startSmartConnection(String pass) {
        smartConnectLoader = new JniLoader();
        String extraData = "";
        String bssid = "0xff 0xff 0xff 0xff 0xff 0xff";
        smartConnectLoader.InitSmartConnection(extraData, bssid, 1, 1, 1);
        smartConnectLoader.SetSendInterval(0, 0);
        smartConnectLoader.StartSmartConnection(ssid, pass, extraData);

        // bssidSuffix comes from the loadWifiInfo call made by checkWifi just before.
        sendWifiInfoByVoice(bssidSuffix, pass);
        startSearch();
        getWindow().getDecorView().postDelayed(smartConnectTimeoutTask, 10 * 1000);
    }

    /**
     * Any false from loadWifiInfo leads to this dialog, including cases where loadWifiInfo has
     * already shown its own toast for a missing BSSID or an exception. The dialog's confirm button
     * finishes the activity.
     */
    private void checkWifi() {
        if (!loadWifiInfo()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(CameraAddWifiActivity.this);
            builder.title("注意");
            builder.content("当前摄像头不支持 5G 信号的无线网络, 请切换手机的无线网络为 2.4G 信号");
            builder.positiveText("确定");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                    finish();
                }
            });
            builder.show();
            return;
        }

        // securityType keeps its earlier value when Wi-Fi is off or no scan entry matches the
        // SSID. Its start value -1 is not 0, so the password is asked for in that case too.
        updateSecurityType();
        // ask for the password only for a secured network
        if (!TextUtils.isEmpty(ssid) && securityType != 0) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(CameraAddWifiActivity.this);
            builder.title("请输入无线网络的密码");
            builder.content("当前无线网络: " + ssid);
            builder.input(null, null, false, new MaterialDialog.InputCallback() {
                @Override
                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                    // The password is trimmed before use. Empty input cannot be confirmed because
                    // allowEmptyInput is false.
                    String pas = input.toString().trim();
                    startSmartConnection(pas);
                }
            });
            builder.positiveText("确定");
            builder.negativeText("取消");

            builder.build().show();
            return;
        }

        // Reached for an empty SSID or for type 0, an open or WEP network; no credentials are
        // sent.
        showToast("请将手机连接至你需要的无线网络");
    }

    /**
     * Fills ssid and bssidSuffix for the connected network. Returns false for a 5 GHz network, a
     * BSSID that cannot be found, or any exception.
     */
    private boolean loadWifiInfo() {
        try {
            // The manager is cached here; updateSecurityType later reassigns the same field.
            if (null == wifiManager) {
                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            }
            if (is5GHz(wifiManager)) {
                return false;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
            // Android reports SSIDs wrapped in double quotes; the quoted form of Home becomes
            // Home. Names of two characters or fewer are kept as read.
            if (ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
                ssid = ssid.substring(1, ssid.length() - 1);
            }

            // Every scanned BSSID, the connected one included if listed, forms the candidate set
            // for the suffix search below.
            List<ScanResult> results = wifiManager.getScanResults();
            List<String> bssids = new ArrayList<>();
            bssids.clear();
            for (int i = 0; i < results.size(); i++) {
                bssids.add(results.get(i).BSSID);
            }

            // When the connection reports no BSSID or 00:00:00:00:00:00, the first scan entry with
            // the same SSID supplies it.
            String bssid = wifiInfo.getBSSID();
            if (TextUtils.isEmpty(bssid)) {
                for (int i = 0; i < results.size(); i++) {
                    if (results.get(i).SSID.equals(ssid)) {
                        bssid = results.get(i).BSSID;
                        break;
                    }
                }
            } else if (bssid.equals("00:00:00:00:00:00") || bssid.equals("")) {
                for (int i = 0; i < results.size(); i++) {
                    if (results.get(i).SSID.equals(ssid)) {
                        bssid = results.get(i).BSSID;
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(bssid)) {
                showToast("不支持该无线网络");
                return false;
            }

            // keep the shortest tail of the BSSID that tells it apart from the other scanned networks
            String[] bssidCharArray = bssid.split(":");
            String[] tmpCharArray;
            // Walks the octets from last to first, and at each index drops every other BSSID whose
            // octet there differs from ours. Once one entry or none is left, the octets from that
            // index onward are used, capped at three. Example: ours aa:bb:cc:dd:ee:01 with
            // aa:bb:cc:dd:ee:02 and aa:bb:cc:dd:ff:01. At index 5 the first is dropped and two
            // remain; at 4 the second is dropped, giving "ee01".
            for (int i = bssid.split(":").length - 1; i > -1; i--) {
                for (int j = bssids.size() - 1; j > -1; j--) {
                    if (bssid.equals(bssids.get(j))) {
                        continue;
                    }
                    tmpCharArray = bssids.get(j).split(":");
                    if (!bssidCharArray[i].equals(tmpCharArray[i])) {
                        bssids.remove(j);
                    }
                }
                if (bssids.size() != 1 && bssids.size() != 0) {
                    continue;
                }
                if (i == 5) {
                    bssidSuffix = bssidCharArray[i];
                    return true;
                }
                if (i == 4) {
                    bssidSuffix = bssidCharArray[i] + bssidCharArray[i + 1];
                    return true;
                }
                // For index 3 or lower the suffix is still only the last three octets.
                bssidSuffix = bssidCharArray[3] + bssidCharArray[4] + bssidCharArray[5];
                return true;
            }
            // Reached only if two or more entries survive every index, e.g. when the same BSSID is
            // listed twice; bssidSuffix then keeps its previous value.
            return true;
        } catch (Exception e) {
            CameraLogger.e(e, "getWifiInfo");
            showToast("不支持该无线网络");
            return false;
        }
    }

    /**
     * Reads the connected frequency in MHz: directly on API 22 and later, otherwise from the first
     * scan entry with the same SSID. Values strictly between 4900 and 5900 count as 5 GHz, so 5180
     * is true and 2437 false. A frequency left at 0 because nothing matched counts as not 5 GHz.
     */
    public boolean is5GHz(WifiManager mWifiManager) {
        boolean is5G = false;
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        int frequency = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            frequency = wifiInfo.getFrequency();
        } else {
            String currentSSID = wifiInfo.getSSID();
            if (null != currentSSID && currentSSID.length() > 2) {
                currentSSID = currentSSID.substring(1, currentSSID.length() - 1);

                List<ScanResult> scanResults = mWifiManager.getScanResults();
                for (ScanResult result : scanResults) {
                    if (result.SSID.equals(currentSSID)) {
                        frequency = result.frequency;
                        break;
                    }
                }
            }
        }


        if (frequency > 4900 && frequency < 5900) {
            is5G = true;
        }
        return is5G;
    }

    /**
     * Converts the hex suffix to bytes, builds the tone frequency table and plays the encoded
     * suffix and password. A null, malformed or empty suffix, or one longer than six bytes, only
     * shows a toast.
     */
    private void sendWifiInfoByVoice(String bssidCharArray, String ssidPass) {
        byte[] bssids = null;
        try {
            bssids = hexToBytes(bssidCharArray);
        } catch (Exception e) {
            CameraLogger.e(e, "sendWifiInfoSonic");
        }

        if (bssids == null) {
            showToast("不支持该无线网络");
            return;
        }

        byte[] macs;
        byte[] bssid = bssids;
        // Lengths 1 to 6 are copied unchanged into macs; length 0 leaves macs null.
        if (bssid.length > 6) {
            showToast("不支持该无线网络");
            return;
        } else if (bssid.length == 2) {
            macs = new byte[]{bssid[0], bssid[1]};
        } else if (bssid.length == 3) {
            macs = new byte[]{bssid[0], bssid[1], bssid[2]};
        } else if (bssid.length == 4) {
            macs = new byte[]{bssid[0], bssid[1], bssid[2], bssid[3]};
        } else if (bssid.length == 5) {
            macs = new byte[]{bssid[0], bssid[1], bssid[2], bssid[3], bssid[4]};
        } else if (bssid.length == 6) {
            macs = new byte[]{bssid[0], bssid[1], bssid[2], bssid[3], bssid[4], bssid[5]};
        } else if (bssid.length == 1) {
            macs = new byte[]{bssid[0]};
        } else {
            macs = null;
        }

        // 19 frequencies starting at 6500 and rising by 200 each: 6500, 6700, up to 6500 + 18 ×
        // 200 = 10100.
        int[] des = new int[19];
        des[0] = 6500;
        for (int j = 0; j < des.length - 1; j++) {
            des[j + 1] = des[j] + 200;
        }

        if (macs == null) {
            showToast("不支持该无线网络");
            return;
        }

        if (null == voicePlayer) {
            voicePlayer = new VoicePlayer();
        }
        voicePlayer.setFreqs(des);
        // The password is trimmed again here and encoded together with the suffix bytes.
        byte[] data = DataEncoder.encodeMacWiFi(macs, ssidPass.trim());
        voicePlayer.play(data, 5, 1000);
    }

    /**
     * Code from the last updateSecurityType call; it stays -1 until a matching scan entry is seen.
     * 0 means open or WEP and skips the password prompt.
     */
    private byte securityType = -1;

    /**
     * Maps the first scan entry with the connected SSID that carries a known token to a code. WEP
     * wins over all, then PSK over EAP: [WPA-PSK-CCMP][WPA2-PSK-CCMP] gives 9 and [WPA2-EAP-CCMP]
     * gives 6. An entry with none of them sets 0 but scanning continues, so a later entry with the
     * same SSID can override it.
     */
    private void updateSecurityType() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, securityType is left unchanged.
        if (!wifiManager.isWifiEnabled()) {
            return;
        }
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        String ssidNative = connectionInfo.getSSID();

        int ssidLen = ssidNative.length();
        if (ssidNative.startsWith("\"") && ssidNative.endsWith("\"")) {
            ssidNative = ssidNative.substring(1, ssidLen - 1);
        }

        List<ScanResult> scanResultList = wifiManager.getScanResults();
        int len = scanResultList.size();
        for (int i = 0; i < len; i++) {
            ScanResult scanResult = scanResultList.get(i);
            if (scanResult.SSID.equals(ssidNative)) {
                boolean wpa = scanResult.capabilities.contains("WPA-PSK");
                boolean wpa2 = scanResult.capabilities.contains("WPA2-PSK");
                boolean wpaEnterprise = scanResult.capabilities.contains("WPA-EAP");
                boolean wpa2Enterprise = scanResult.capabilities.contains("WPA2-EAP");

                if (scanResult.capabilities.contains("WEP")) {
                    securityType = 0;
                    return;
                } else if (wpa && wpa2) {
                    securityType = 9;
                    return;
                } else if (wpa2) {
                    securityType = 7;
                    return;
                } else if (wpa) {
                    securityType = 4;
                    return;
                } else if (wpaEnterprise && wpa2Enterprise) {
                    securityType = 8;
                    return;
                } else if (wpa2Enterprise) {
                    securityType = 6;
                    return;
                } else if (wpaEnterprise) {
                    securityType = 3;
                    return;
                } else {
                    securityType = 0;
                }
            }
        }
    }
}
