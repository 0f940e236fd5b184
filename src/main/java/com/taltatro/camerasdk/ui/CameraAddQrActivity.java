/*
 * Scans a camera's QR code, from the live preview or from a gallery image, and returns the camera
 * ID to the caller. Before returning, it can optionally give the camera the phone's Wi-Fi
 * credentials. Decoded text goes to handleQrResult, which either offers the add dialog directly
 * or, for JSON codes whose WiFi value is "8", offers Wi-Fi setup first. Setup checks location
 * permission and services, joins the camera's open access point, waits for a CONNECTED broadcast
 * under a polling timeout, asks for the password, sends it over HTTP, then rejoins the earlier
 * network. The captureHelper is paused while dialogs are up and resumed on cancel and failure
 * paths that keep the screen open.
 */
package com.taltatro.camerasdk.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;

import network.http.request.HttpRequestFactory;
import network.http.request.callback.ResponseCallback;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;
import com.alnonix.camerasdk.R;
import com.lzy.okgo.model.Response;
import com.taltatro.camerasdk.CameraSdk;
import com.taltatro.camerasdk.util.CameraLogger;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraAddQrActivity extends CameraBaseActivity implements OnCaptureCallback {

    /**
     * Obtained in configureCameraWifi and used afterwards by the receiver and by
     * restoreWifiConfig.
     */
    private WifiManager wifiManager;
    /**
     * SSID of the camera's access point in quoted form, for example "\"IPC-123456\"", matching how
     * WifiConfiguration.SSID and WifiInfo.getSSID() quote names.
     */
    private String cameraSsid;
    /**
     * Quoted SSID the phone was on before setup; with quotes stripped it becomes the network name
     * sent to the camera.
     */
    private String connectedSsid;
    /**
     * Network ID of the temporary camera configuration, removed again by restoreWifiConfig.
     */
    private int cameraNetworkId;
    /**
     * Network ID of the phone's previous network, re-enabled by restoreWifiConfig; stays at its
     * prior value if no saved configuration matched connectedSsid.
     */
    private int connectedNetworkId;
    /**
     * Guards unregisterWifiReceiver, because Android throws IllegalArgumentException when a
     * receiver that is not registered is unregistered.
     */
    private boolean receiverRegistered;
    private CaptureHelper captureHelper;
    /**
     * Set while the password dialog is open so that repeated CONNECTED broadcasts do not open a
     * second one.
     */
    private boolean dialogShowing;
    /**
     * Value of the "WiFi" key from the last JSON code, returned as the "wifi" extra; prefix-style
     * codes do not change it, so it stays null unless a JSON code was scanned earlier.
     */
    private String wifiMode;
    /**
     * Remembered so the delayed success step of sendWifiSetupRequest can offer the add dialog for
     * the same camera.
     */
    private String cameraId;

    /**
     * Runs the timeout poll and the delayed dialog steps on the main thread; onDestroy clears it.
     */
    private Handler handler = new Handler();
    /**
     * Number of one-second ticks timeoutRunnable has counted since the current setup attempt
     * started.
     */
    private int retryCount;

    /**
     * The scan screen; it answers RESULT_OK with "cameraId", "wifi" and "isPersonal".
     */
    public static Intent newIntent(@NonNull Context context) {
        return new Intent(context, CameraAddQrActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.camera_activity_add_qr;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the gallery pick started by pickImageFromGallery.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data == null) return;
            // The returned content Uri is turned into a file path, because decoding works from a
            // file.
            decodeQrFromImage(getPathFromUri(this, data.getData()));
        } else if (requestCode == 1) {
            // Scanning was paused before the settings screen opened, so the user is asked to scan
            // again rather than the setup resuming.
            showToast("请重新扫描摄像头二维码");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.camera_menu_add_qr, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Drops any pending timeout ticks and delayed dialog steps so they cannot run after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (wifiManager != null) wifiManager = null;
        unregisterWifiReceiver();
        captureHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.camera_menu_add_qr_pic) {
            pickImageFromGallery();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureHelper.onPause();
    }

    @Override
    public boolean onResultCallback(String barcodeResult) {
        // An empty scan result shows toast 02 and never reaches handleQrResult.
        if (TextUtils.isEmpty(barcodeResult)) {
            showToast("请检查二维码是否正确 02");
            return true;
        }
        handleQrResult(barcodeResult);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureHelper.onResume();
    }

    private void decodeQrFromImage(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) return;
        // Decoding runs on the SDK's worker thread; only the final handling is posted back to the
        // main thread, because it shows dialogs.
        CameraSdk.getInstance().getAppExecutors().workerThread().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    // Large photos are shrunk first; a null bitmap, for example from an unreadable
                    // file, skips to toast 06.
                    bitmap = scaleBitmap(bitmap);
                    if (bitmap != null) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int[] data = new int[width * height];
                        bitmap.getPixels(data, 0, width, 0, 0, width, height);
                        RGBLuminanceSource source = new RGBLuminanceSource(width, height, data);
                        BinaryBitmap bBitmap = new BinaryBitmap(new HybridBinarizer(source));
                        QRCodeReader reader = new QRCodeReader();
                        // ZXing's decode throws NotFoundException when it finds no code, so a
                        // missing QR code ends in the catch block and toast 07 rather than the
                        // null check.
                        Result result = reader.decode(bBitmap);
                        if (result == null) {
                            showToast("请检查二维码是否正确 04");
                            return;
                        }
                        String text = result.getText();
                        if (TextUtils.isEmpty(text)) {
                            showToast("请检查二维码是否正确 05");
                            return;
                        }
                        CameraSdk.getInstance().getAppExecutors().mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                handleQrResult(text);
                            }
                        });
                    } else {
                        showToast("请检查二维码是否正确 06");
                    }
                } catch (Exception e) {
                    showToast("请检查二维码是否正确 07");
                    CameraLogger.e(e, "onActivityResult-decode-qr-image");
                }
            }
        });
    }

    private void handleQrResult(String qrResult) {
        // A lower-cased copy is used only for the case-insensitive prefix test; the original text
        // is what gets passed on.
        String filtered = qrResult.toLowerCase();
        // Text starting with "{" or "[" is parsed as a JSON object that needs both "ID" and "WiFi"
        // keys; any parse failure or missing key ends in toast 03.
        if (qrResult.startsWith("{") || qrResult.startsWith("[")) {
            try {
                JSONObject json = new JSONObject(qrResult);
                String id = json.getString("ID");
                wifiMode = json.getString("WiFi");
                // WiFi value "8" marks a camera that needs Wi-Fi configured before it can be
                // added.
                if (TextUtils.equals(wifiMode, "8")) {
                    showWifiNotConfiguredDialog(id);
                } else {
                    showAddCameraDialog(id);
                }
            } catch (JSONException e) {
                showToast("请检查二维码是否正确 03");
                CameraLogger.e(e, "barcodeResult");
            }
        } else if (filtered.startsWith("vsta") || filtered.startsWith("vstd") || filtered.startsWith("vste") ||
                filtered.startsWith("vstf") || filtered.startsWith("vstg") || filtered.startsWith("vstb") ||
                filtered.startsWith("vstc")) {
            // A recognised prefix such as "VSTC…" (matched case-insensitively) is treated as the
            // camera ID itself, with no Wi-Fi step.
            showAddCameraDialog(qrResult);
        } else {
            showToast("请检查二维码是否正确 08");
        }
    }

    private void sendWifiSetupRequest(String url) {
        HttpRequestFactory.create(url).execute(new ResponseCallback() {
            @Override
            public void onError(Response<String> response) {
                // On any failure the phone is switched back to its earlier network and scanning
                // restarts.
                dismissProgress();
                restoreWifiConfig();
                showToast("设置摄像头 Wifi 失败, 请重试");
                captureHelper.onResume();
            }

            @Override
            public void onSuccess(Response<String> response) {
                // A delivered but unsuccessful response is routed to onError, so both failure
                // kinds share one recovery path.
                if (response.isSuccessful()) {
                    showWaitingDialog();
                    // After 1.5 seconds the progress is closed, the add dialog is offered for the
                    // stored cameraId, the previous network is restored and the receiver is
                    // removed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            showAddCameraDialog(cameraId);
                            restoreWifiConfig();
                            showToast("设置摄像头 Wifi 成功, 请等待摄像头连接 Wifi 成功");
                            unregisterWifiReceiver();
                        }
                    }, 1500);
                } else {
                    onError(response);
                }
            }
        });
    }

    private void showAddCameraDialog(final String cameraId) {
        // Scanning pauses while the dialog is up; only the cancel button resumes it, because
        // confirming ends the activity.
        captureHelper.onPause();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("是否添加该摄像头");
        builder.content("当前摄像头: " + cameraId + "\n\n可以选择添加至个人, 既所有网关下可见.\n否则只有当前网关时才可见");
        builder.positiveText("确定");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                Intent intent = new Intent();
                intent.putExtra("cameraId", cameraId);
                intent.putExtra("wifi", wifiMode);
                // The "add to personal" checkbox state becomes the isPersonal extra.
                intent.putExtra("isPersonal", dialog.isPromptCheckBoxChecked());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        builder.negativeText("取消");
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                captureHelper.onResume();
            }
        });
        builder.checkBoxPrompt("添加至个人", false, null);
        builder.build().show();
    }

    /**
     * Offers three choices for a camera that needs Wi-Fi first: add it as already connected, start
     * Wi-Fi setup through the location-permission check, or cancel and resume scanning.
     */
    private void showWifiNotConfiguredDialog(final String cameraId) {
        captureHelper.onPause();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("注意");
        builder.content("当前的摄像头类型需要预先配置 Wifi 的, 当前摄像头是否已连接网络?");
        builder.positiveText("已连接, 直接添加");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                showAddCameraDialog(cameraId);
            }
        });
        builder.negativeText("未连接, 配置Wifi");
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                checkLocationPermission(cameraId);
            }
        });
        builder.neutralText("取消");
        builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                captureHelper.onResume();
            }
        });
        builder.build().show();
    }

    /**
     * Asks for storage read permission and, if granted, opens an image picker with request code 0
     * whose result goes to onActivityResult; it does nothing if no app can handle the pick.
     */
    public void pickImageFromGallery() {
        AndPermission
                .with(this)
                .runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(intent, 0);
                        }
                    }
                }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                showToast("未获取到相关的权限");
            }
        }).start();
    }

    /**
     * Wi-Fi setup needs a location provider switched on here. With both GPS and network providers
     * off, the user can open location settings (request code 1) or leave the screen; otherwise
     * setup starts directly.
     */
    final void checkLocationAndConfigure(String cameraId) {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsProvider && !networkProvider) {
            captureHelper.onPause();
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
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
        } else {
            configureCameraWifi(cameraId);
        }
    }

    /**
     * Switches the phone onto the camera's open access point and starts waiting for the
     * connection. Any early exit (Wi-Fi off, no current SSID, 5 GHz network) closes the progress
     * dialog before returning.
     */
    private void configureCameraWifi(String cameraId) {
        captureHelper.onPause();
        showWaitingDialog();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            dismissProgress();
            showToast("请打开 Wifi 并连接 Wifi");
            finish();
            return;
        }
        this.cameraId = cameraId;
        this.connectedSsid = wifiManager.getConnectionInfo().getSSID();
        if (TextUtils.isEmpty(connectedSsid)) {
            dismissProgress();
            showToast("请打开 Wifi 并连接 Wifi");
            finish();
            return;
        }

        // 当前网络是否是 5G 的
        if (is5GHzNetwork(wifiManager)) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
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

        String cameraWifiId = "";
        // The camera's AP suffix is the second dash-separated part, for example "ABC-XYZ-1" gives
        // "XYZ". Otherwise it is characters 4 to 9 of the ID, for example "VSTC123456ABCDE" gives
        // "123456" and the SSID "\"IPC-123456\"".
        if (cameraId.contains("-")) {
            try {
                cameraWifiId = cameraId.split("-")[1];
            } catch (Exception e) {
                CameraLogger.e(e, "cameraNeedToSetWifi-get-camera-wifi-ssid");
            }
        } else {
            cameraWifiId = cameraId.substring(4, 10);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("\"IPC-").append(cameraWifiId).append("\"");
        String wifiSsid = sb.toString();
        this.cameraSsid = wifiSsid;
        boolean exists = false;
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        // One pass records both the network ID of any saved camera configuration and the ID of the
        // phone's current network, for the later restore.
        for (WifiConfiguration config : configuredNetworks) {
            if (TextUtils.equals(config.SSID, wifiSsid)) {
                cameraNetworkId = config.networkId;
                exists = true;
            }
            if (TextUtils.equals(config.SSID, connectedSsid)) {
                connectedNetworkId = config.networkId;
            }
        }
        // A stale saved camera configuration is removed so the fresh open one added below is the
        // one used.
        if (exists) {
            wifiManager.removeNetwork(cameraNetworkId);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = wifiSsid;
        // KeyMgmt.NONE makes this an open network with no password.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        int netId = wifiManager.addNetwork(config);
        cameraNetworkId = netId;
        // Passing true disables the other configured networks, which pushes the phone onto the
        // camera's access point.
        wifiManager.enableNetwork(netId, true);

        // 注册网络变化广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered only after the camera network is enabled, so it reacts to
        // this switch; the flag lets each cleanup path unregister it once.
        registerReceiver(wifiStateReceiver, filter);
        receiverRegistered = true;
        retryCount = 0;
        // Starts the timeout poll immediately with a fresh count.
        handler.post(timeoutRunnable);
    }

    private void checkLocationPermission(String cameraId) {
        // 8.0 以上的手机申请位置权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            boolean hasPermission = AndPermission
                    .hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            if (!hasPermission) {
                showLocationPermissionDialog(cameraId);
            } else {
                checkLocationAndConfigure(cameraId);
            }
        } else {
            configureCameraWifi(cameraId);
        }
    }

    /**
     * Re-enables the phone's earlier network, then removes the camera configuration by its stored
     * ID and again by searching for its SSID, so that a copy saved under another ID is also
     * dropped.
     */
    private void restoreWifiConfig() {
        wifiManager.enableNetwork(connectedNetworkId, true);
        wifiManager.removeNetwork(cameraNetworkId);
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration config : configuredNetworks) {
            if (TextUtils.equals(config.SSID, cameraSsid)) {
                cameraNetworkId = config.networkId;
                wifiManager.removeNetwork(cameraNetworkId);
                break;
            }
        }
    }

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Of the three registered actions, only NETWORK_STATE_CHANGED_ACTION is acted on; the
            // other two are ignored.
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            if (TextUtils.equals(action, WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info == null) return;
                if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    // 连接摄像头的网络
                    if (TextUtils.equals(connectionInfo.getSSID(), cameraSsid)) {
                        dismissProgress();
                        handler.removeCallbacks(timeoutRunnable);
                        // Stops the timeout, then opens the password dialog 300 ms later.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showPasswordInputDialog();
                            }
                        }, 300);
                    }
                }
            }
        }
    };

    private void showLocationPermissionDialog(String cameraId) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("注意");
        builder.content("由于安卓系统的限制，在系统版本在 8.0 以上的手机需要定位权限并且开启定位功能，才能完成 wifi 配置");
        builder.positiveText("授予权限");
        builder.negativeText("取消");
        // The positive button requests the location permissions through
        // LocationPermissionListener, which carries the camera ID.
        builder.onPositive(new LocationPermissionListener(this, cameraId));
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        });
        builder.build().show();
    }

    // Gives up when the camera's access point is not joined within about 10 seconds
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The first run happens at once, and each later run re-posts itself after 1000 ms and
            // adds one to the count. The run that sees a count of 10 happens about 10 s after the
            // start; it then gives up, resumes scanning, removes the receiver and restores the
            // earlier network.
            if (retryCount >= 10) {
                captureHelper.onResume();
                showToast("配置 Wifi 失败, 请重试");
                dismissProgress();
                handler.removeCallbacks(timeoutRunnable);
                unregisterWifiReceiver();
                restoreWifiConfig();
                return;
            }
            handler.postDelayed(timeoutRunnable, 1000);
            retryCount++;
        }
    };

    private void showPasswordInputDialog() {
        // Repeated CONNECTED broadcasts can arrive within 300 ms of each other; this flag keeps a
        // second dialog from opening.
        if (dialogShowing) return;
        dismissProgress();
        // Quotes are stripped from the SSID so the bare network name is shown and sent to the
        // camera.
        final String ssid = connectedSsid.replace("\"", "");
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("请输入无线网络的密码");
        builder.content("该摄像头需要预先配置 Wifi\n无线网络名称: " + ssid);
        // Input must be 4 to 63 characters, and an empty entry is not accepted.
        builder.inputRange(4, 63);
        builder.input(null, null, false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                String password = input.toString().trim();
                StringBuilder sb = new StringBuilder();
                // The entered password is URL-encoded into both the key1 and wpa_psk parameters,
                // and the network name into ssid; the request goes to the camera while the phone
                // is on its access point.
                sb.append("http://192.168.168.1:81/set_wifi.cgi?")
                        .append("enable=1&ssid=")
                        .append(Uri.encode(ssid))
                        .append("&encrypt=0&defkey=0&key1=")
                        .append(Uri.encode(password))
                        .append("&key2=&key3=&key4=&authtype=1&keyformat=0")
                        .append("&key1_bits=0&key2_bits=0&key3_bits=0&key4_bits=0")
                        .append("&channel=0&mode=0&wpa_psk=")
                        .append(Uri.encode(password))
                        .append("&loginuse=admin&loginpas=888888&next_url=");
                sendWifiSetupRequest(sb.toString());
                dialog.dismiss();
            }
        });
        builder.positiveText("确定");
        builder.negativeText("取消");
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                restoreWifiConfig();
                dialog.dismiss();
                captureHelper.onResume();
            }
        });
        // Closing the dialog in any way clears the guard flag and removes the receiver, so no
        // further broadcasts reopen it.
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
        // With autoDismiss off, each button callback closes the dialog itself; turning off
        // cancelable and outside touch forces a choice through the buttons.
        builder.autoDismiss(false);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        builder.build().show();
        dialogShowing = true;
    }

    /**
     * This can be reached from several paths (dialog dismiss, timeout, success, onDestroy); the
     * flag makes every call after the first a no-op.
     */
    private void unregisterWifiReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(wifiStateReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findView(R.id.camera_add_qr_toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();
        SurfaceView surfaceView = (SurfaceView) findView(R.id.camera_add_qr_surface_view);
        ViewfinderView viewfinderView = (ViewfinderView) findView(R.id.camera_add_qr_view_finder_view);
        // The helper owns the camera preview and is driven by this activity's lifecycle methods
        // and dialog steps through onResume and onPause.
        captureHelper = new CaptureHelper(this, surfaceView, viewfinderView);
        captureHelper.onCreate();
        // QR codes only, with continuousScan off so scanning stops after each result until the
        // helper is resumed.
        captureHelper
                .decodeFormats(Collections.singletonList(BarcodeFormat.QR_CODE))
                .vibrate(true)
                .fullScreenScan(true)
                .supportZoom(true)
                .supportAutoZoom(true)
                .continuousScan(false)
                .setOnCaptureCallback(this);
    }

    private String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String uriFromString = uri.toString();
        if (uriFromString.contains("file://")) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(context, uri, projection, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(columnIndex);
            cursor.close();
            return path;
        }
        return null;
    }

    // Shrinks large images to roughly 400 x 400 pixels of area before decoding
    private Bitmap scaleBitmap(Bitmap mBitmap) {
        if (mBitmap != null) {
            double factor = 400 * 400;
            // The pixel count is divided by 160000 and truncated. For example, 1600x1200 gives
            // 1920000 / 160000 = 12, so the scale is 1/sqrt(12) ≈ 0.289, which yields about
            // 462x346. An image of 500x500 gives 1.56, which truncates to 1, so it is returned
            // unscaled.
            int size = mBitmap.getWidth() * mBitmap.getHeight();
            int ratio = (int) (size / factor);
            if (ratio <= 1) {
                return mBitmap;
            }
            float ratioC = (float) (1 / Math.sqrt(ratio));
            Matrix matrix = new Matrix();
            matrix.postScale(ratioC, ratioC);
            return Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        }
        return null;
    }

    public boolean is5GHzNetwork(WifiManager wifiManager) {
        WifiInfo myWifiInfo = wifiManager.getConnectionInfo();

        int frequency = 0;
        // Above Lollipop the frequency comes from WifiInfo. Earlier versions strip the quotes from
        // the SSID and take the frequency of the first scan result with the same name, leaving 0
        // if none matches.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            frequency = myWifiInfo.getFrequency();
        else {
            String currentSSID = myWifiInfo.getSSID();
            if (currentSSID != null && currentSSID.length() > 2) {
                currentSSID = currentSSID.substring(1, currentSSID.length() - 1);
                List<ScanResult> sList = wifiManager.getScanResults();

                for (ScanResult scanResult : sList) {
                    if (scanResult.SSID.equals(currentSSID)) {
                        frequency = scanResult.frequency;
                        break;
                    }
                }
            }
        }

        // Frequencies strictly between 4900 and 5900 MHz count as 5 GHz; for example 5180 returns
        // true, while 2437 or an unknown 0 returns false.
        if (frequency > 4900 && frequency < 5900) {
            // It is a 5G network
            return true;
        }

        return false;
    }
}
