/*
 * Lets the user move a camera onto a different wireless network. Once the views are built, the
 * screen registers a BridgeService.WifiCallback and asks the camera through NativeCaller for its
 * current settings and for a scan list. The callback builds WifiCurrent and WifiScan objects and
 * posts the view updates to the main thread. Tapping a scanned network opens a password dialog;
 * setWifi checks the input and sends it with PPPPWifiSetting, and the result either reboots the
 * camera or reports failure. The callback is unregistered in onDestroy.
 */
package com.taltatro.camerasdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.camerasdk.R;
import com.taltatro.camerasdk.BridgeService;
import com.taltatro.camerasdk.CameraSdk;
import com.taltatro.camerasdk.bean.WifiCurrent;
import com.taltatro.camerasdk.bean.WifiScan;
import com.taltatro.camerasdk.util.CameraLogger;

import java.util.ArrayList;

import vstc2.nativecaller.NativeCaller;

public class CameraWifiSettingsActivity extends CameraBaseActivity {

    /**
     * Camera id taken from the launching intent's "cameraId" extra and passed to every
     * NativeCaller request.
     */
    private String cameraId;

    private TextView statusText;

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private BaseQuickAdapter<WifiScan, BaseViewHolder> adapter;

    /**
     * Last configuration reported by the camera; it is rebuilt on every onWifiCurrent call and
     * read only by the status text update.
     */
    private WifiCurrent currentWifi;

    /**
     * SSID the camera last reported as current; setWifi compares against it to skip settings that
     * would change nothing. It stays null until the first report arrives.
     */
    private String selectedSsid;

    /**
     * Receives camera replies from BridgeService; each handler builds its data where it is called
     * and posts any view work to the main-thread executor.
     */
    private BridgeService.WifiCallback
            wifiCallback = new BridgeService.WifiCallback() {

        @Override
        public void onWifiCurrent(String cameraId, int enable, String ssid, int channel, int mode, int authType, int encrypt, int keyFormat, int defKey,
                                  String key1, String key2, String key3, String key4, int key1Bits, int key2Bits, int key3Bits, int key4Bits, String wpaPsk) {

            // Only ssid, channel, authType, key1 and wpaPsk come from the camera; enable is forced
            // to 1 and the other fields to 0 or empty.
            currentWifi = new WifiCurrent();
            selectedSsid = ssid;
            currentWifi.setCameraId(cameraId);
            currentWifi.setEnable(1);
            currentWifi.setSsid(ssid);
            currentWifi.setChannel(channel);
            currentWifi.setMode(0);
            currentWifi.setAuthType(authType);
            currentWifi.setEncrypt(0);
            currentWifi.setKeyFormat(0);
            currentWifi.setDefKey(0);
            currentWifi.setKey1(key1);
            currentWifi.setKey2("");
            currentWifi.setKey3("");
            currentWifi.setKey4("");
            currentWifi.setKey1Bits(0);
            currentWifi.setKey2Bits(0);
            currentWifi.setKey3Bits(0);
            currentWifi.setKey4Bits(0);
            currentWifi.setWpaPsk(wpaPsk);

            // Views may only be changed on the main thread, so the status text update is posted
            // there.
            CameraSdk.getInstance().getExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (currentWifi.getEnable() == 1) {
                        String authName = getAuthName(currentWifi.getAuthType());
                        // Example: an authType of 4 shows the network name followed by
                        // WPA2_PSK(AES).
                        statusText.setText(String.format("当前无线网络: %s (%s)\n已连接", currentWifi.getSsid(), authName));
                    } else {
                        statusText.setText("无\n未连接");
                    }
                }
            });

        }

        @Override
        public void onWifiScanResult(String cameraId, String ssid, String mac, int security, int dbm0, int dbm1, int mode, final int channel, int flag) {
            // Entries whose flag equals 1 are dropped; every other entry becomes one list row.
            if (flag != 1) {

                final WifiScan scan = new WifiScan();
                scan.setCameraId(cameraId);
                scan.setSsid(ssid);
                scan.setMac(mac);
                scan.setSecurity(security);
                scan.setDbm0(dbm0);
                scan.setDbm1(dbm1);
                scan.setMode(mode);
                scan.setChannel(channel);

                CameraSdk.getInstance().getExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The first row to arrive ends the pull-to-refresh spinner; if no row
                        // arrives, the spinner keeps running.
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (adapter != null) {
                            adapter.addData(scan);
                        }
                    }
                });
            }
        }

        @Override
        public void onWifiSettingResult(String cameraId, int status, final int result) {
            CameraSdk.getInstance().getExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    // Closes the waiting dialog opened by setWifi whatever the result; only 1 and
                    // 0 show a message, and any other value just closes it.
                    dismissProgress();
                    if (result == 1) {
                        // The reboot uses the activity's cameraId field, not the id passed to this
                        // callback.
                        NativeCaller.PPPPRebootDevice(CameraWifiSettingsActivity.this.cameraId);
                        showToast("无线网络设置成功, 摄像机正在重启");
                    } else if (result == 0) {
                        showToast("无线网络设置失败");
                    }
                }
            });
        }

        @Override
        public void onWifiStatus(String did, int currentStatus, int processStatus) {
        }
    };

    /**
     * Launch helper; the id travels in the "cameraId" extra that initViews reads back.
     */
    public static void start(final @NonNull Context context,
                             final @NonNull String cameraId) {
        Intent intent = new Intent(context, CameraWifiSettingsActivity.class);
        intent.putExtra("cameraId", cameraId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.camera_activity_wifi_setting;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        cameraId = getIntent().getStringExtra("cameraId");

        Toolbar toolbar = findView(R.id.camera_wifi_toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();

        statusText = findView(R.id.camera_wifi_cur_tv);

        refreshLayout = findView(R.id.camera_wifi_srl);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Empties the list before asking for a new scan, so rows from the new replies are
                // not mixed with old ones.
                adapter.setNewData(new ArrayList<WifiScan>());
                NativeCaller.PPPPGetSystemParams(cameraId, 0x14);
            }
        });

        recyclerView = findView(R.id.camera_wifi_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Each row shows the SSID and the label getAuthName gives for the entry's security value.
        adapter = new BaseQuickAdapter<WifiScan, BaseViewHolder>(R.layout.camera_item_rv_wifi) {
            @Override
            protected void convert(BaseViewHolder helper, WifiScan item) {

                String authName = getAuthName(item.getSecurity());

                helper.setText(R.id.camera_item_rv_wifi_name_tv, item.getSsid());
                helper.setText(R.id.camera_item_rv_wifi_auth_tv, authName);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads from the activity's adapter field rather than the listener's parameter; a
                // null item is ignored.
                final WifiScan wifiScan = CameraWifiSettingsActivity.this.adapter.getItem(position);
                if (wifiScan == null) {
                    return;
                }

                // Builds a fresh request from the scan entry; keys and PSK start empty so setWifi
                // fills only the one that matches the security type.
                final WifiCurrent current = new WifiCurrent();
                current.setCameraId(cameraId);
                current.setEnable(1);
                current.setMode(0);
                current.setEncrypt(0);
                current.setKeyFormat(0);
                current.setDefKey(0);
                current.setKey1("");
                current.setKey2("");
                current.setKey3("");
                current.setKey4("");
                current.setKey1Bits(0);
                current.setKey2Bits(0);
                current.setKey3Bits(0);
                current.setKey4Bits(0);

                current.setSsid(wifiScan.getSsid());
                current.setAuthType(wifiScan.getSecurity());
                current.setChannel(wifiScan.getChannel());
                current.setDbm0(wifiScan.getDbm0());
                current.setWpaPsk("");

                showPasswordDialog(current);
            }
        });
        recyclerView.setAdapter(adapter);

        // Posting defers these calls until initViews has returned; the callback is registered
        // before the two requests so no reply is missed.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                BridgeService.setWifiInterface(wifiCallback);
                NativeCaller.PPPPGetSystemParams(cameraId, 0x04);
                // 0x14 requests the wifi scan list
                NativeCaller.PPPPGetSystemParams(cameraId, 0x14);
            }
        });
    }

    /**
     * Collects the password. The input callback fires on the positive button, inputRange keeps the
     * text between 4 and 63 characters, and empty input is refused.
     */
    private void showPasswordDialog(final WifiCurrent current) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        builder.title("请输入无线网络的密码");
        builder.content("无线网络名称: " + current.getSsid());

        builder.inputRange(4, 63);

        builder.input(null, null, false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                // Surrounding spaces are removed here, after the dialog's length check, so setWifi
                // can receive a shorter value than the dialog allowed.
                String password = input.toString().trim();
                setWifi(current, password);
            }
        });

        builder.positiveText("确定");
        builder.negativeText("取消");

        builder.build().show();
    }

    private void setWifi(WifiCurrent current, String password) {
        // Choosing the network the camera already uses stops here with a toast. Before the first
        // onWifiCurrent report, selectedSsid is null, so this matches only a null SSID.
        if (TextUtils.equals(this.selectedSsid, current.getSsid())) {
            showToast("无线网络没有更改, 不需要设置");
            return;
        }
        // Example: security 1 puts the password in key1, security 3 puts it in wpaPsk, and
        // security 0 sends both empty and ignores the password.
        int authType = current.getAuthType();
        if (authType == 0) {// None
            current.setWpaPsk("");
            current.setKey1("");
        } else {// WEP, WPA
            if (TextUtils.isEmpty(password)) {
                showToast("密码不能为空");
                return;
            }
            if (authType == 1) {// WEP
                current.setKey1(password);
            } else {// WPA
                current.setWpaPsk(password);
            }
        }
        try {
            // Sends all eighteen fields in this fixed order; the reply arrives later through
            // onWifiSettingResult.
            NativeCaller.PPPPWifiSetting(
                    current.getCameraId(), current.getEnable(), current.getSsid(), current.getChannel(),
                    current.getMode(), current.getAuthType(), current.getEncrypt(), current.getKeyFormat(),
                    current.getDefKey(), current.getKey1(), current.getKey2(), current.getKey3(),
                    current.getKey4(), current.getKey1Bits(), current.getKey2Bits(), current.getKey3Bits(),
                    current.getKey4Bits(), current.getWpaPsk()
            );
            // The waiting dialog appears only after the call returns, and onWifiSettingResult
            // dismisses it.
            showWaitingDialog();
        } catch (Exception e) {
            // A failed call shows a toast and logs the exception; no dialog is left open.
            showToast("无线网络扫描失败");
            CameraLogger.e(e, "setWifi");
        }
    }

    /**
     * Turns a camera security code into a display label; codes outside 0 to 5 give "unknown".
     */
    private String getAuthName(int authType) {
        String authName = "unknown";
        switch (authType) {
            case 0:
                authName = "无";
                break;
            case 1:
                authName = "WEP";
                break;
            case 2:
                authName = "WPA_PSK(AES)";
                break;
            case 3:
                authName = "WPA_PSK(TKIP)";
                break;
            case 4:
                authName = "WPA2_PSK(AES)";
                break;
            case 5:
                authName = "WPA2_PSK(TKIP)";
                break;
            default:
                break;
        }
        return authName;
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter and unregistering the callback before super.onDestroy stops later
        // camera replies from reaching this screen's views.
        recyclerView.setAdapter(null);
        BridgeService.setWifiInterface(null);
        super.onDestroy();
    }
}
