/*
 * Hosts a local HTML page where the user picks what kind of device to add, and routes that choice
 * to native add flows. The page calls jsAddDevice through the JavaScript bridge, and
 * onAddTypeSelected dispatches on the redirect type to the host, LAN-scan, lock, QR-scan or camera
 * flows. The camera flow first loads this host's devices from the database into devices, then
 * offers scan, list or manual entry, and ends in addCamera, which sends the add request over MQTT
 * and, on success, saveCamera, which stores the device locally. The devices list is shared state:
 * it feeds the duplicate check and the ID list given to the camera add screen. If MQTT is not
 * connected when a camera result arrives, the camera is parked in the pending fields until a state
 * listener sees the connection.
 */
package com.alnonix.lmiotappv4.ui.activity.device.add;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.florent37.inlineactivityresult.Result;
import com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.MqttService;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd2Publish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceAdd;
import com.alnonix.alnonix_mqtt_sdk.callback.OnStateChangedListener;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.device.DeviceAddTypes;
import com.alnonix.lmiotappv4.bean.h5.H5DeviceAddMsg;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.lock.NbLockAddActivity;
import com.alnonix.lmiotappv4.ui.activity.device.lock.jd.JDLockListActivity;
import com.alnonix.lmiotappv4.ui.base.BaseHtmlActivity;
import com.alnonix.lmiotappv4.util.AppConfigUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.QrUtils;
import com.alnonix.lmiotappv4.util.StorageUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.taltatro.camerasdk.bean.CameraInfo;
import com.taltatro.camerasdk.ui.CameraAddActivity;
import com.taltatro.camerasdk.util.CameraQRParser;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DeviceAddActivity extends BaseHtmlActivity {

    /**
     * Created lazily by addCamera from the MQTT server, user hash and host ID at that first call,
     * then reused for every later add.
     */
    private DeviceBaseApi deviceApi;
    /**
     * The file URL that loadUrl last chose; onNewIntent reloads it.
     */
    private String pageUrl;
    /**
     * Devices visible under the current host, filled by waitForUnzip and extended by saveCamera;
     * stays null until the camera flow has loaded it.
     */
    private List<DeviceDetail> devices;

    /**
     * Reads all devices on an IO thread, keeps those belonging to the current host or to no host,
     * and only then opens the camera add-way dialog, so the later duplicate checks have data.
     */
    @SuppressLint("CheckResult")
    private void waitForUnzip() {
        Observable
                .create((ObservableOnSubscribe<List<DeviceDetail>>) emitter -> {
                    List<DeviceDetail> d = AppDatabase.getDatabase().getDeviceDao().getAll();
                    // A null or empty result from the DAO becomes an empty list, so map always
                    // receives a list.
                    if (d != null && !d.isEmpty()) {
                        emitter.onNext(d);
                    } else {
                        emitter.onNext(new ArrayList<>());
                    }
                    emitter.onComplete();
                })
                .compose(bindToLifecycle())
                .map(deviceDetails -> {
                    List<DeviceDetail> cTempList = new ArrayList<>();
                    String h = getHostId();
                    for (DeviceDetail itemData : deviceDetails) {
                        // A device is kept when its host ID equals the current one or is empty.
                        // With current host "A", devices with hostId "A" and "" are kept and "B"
                        // is dropped. Empty host IDs are what saveCamera writes for personal
                        // cameras.
                        if (!TextUtils.equals(h, itemData.getHostId()) && !TextUtils.isEmpty(itemData.getHostId())) {
                            continue;
                        }
                        cTempList.add(itemData);
                    }
                    return cTempList;
                })
                .compose(RxUtils.ioMainTransformer())
                .subscribe(deviceDetails -> {
                    devices = deviceDetails;
                    if (devices == null) {
                        devices = new ArrayList<>();
                    }

                    showCameraAddWayDialog();
                }, throwable -> Logger.e(throwable, "getData"));
    }

    /**
     * Opens the QR scanner and branches on the parsed type: 1 only shows the content in a toast, 3
     * opens the NB lock add screen, 7 is a camera, and any other type is reported as unsupported.
     * A cancelled or failed scan (onFailed) does nothing.
     */
    private void scanQrCode() {
        QrUtils.startQrScan(this, new ActivityResultListener() {
            @Override
            public void onSuccess(Result activityResult) {
                Intent data = activityResult.getData();
                if (data == null) {
                    showToast(getString(R.string.device_add_qr_failure));
                    return;
                }
                String s = data.getStringExtra("EXTRA_ADD_QR_RESULT");
                QrUtils.QrResult result = QrUtils.parseQrContent(s);
                if (result == null) {
                    showToast(getString(R.string.device_add_qr_failure));
                    return;
                }
                if (result.type == 1) {
                    showToast("网关: " + result.content);
                } else if (result.type == 3) {
                    NbLockAddActivity.start(DeviceAddActivity.this, result.content);
                } else if (result.type == 7) {
                    // Content wrapped in braces is parsed as camera JSON; anything else is taken
                    // as a bare camera ID, used as both ID and name with an empty Wi-Fi value.
                    if (result.content.startsWith("{") && result.content.endsWith("}")) {
                        try {
                            CameraInfo info = CameraQRParser.parse(result.content);
                            confirmCameraAdd(info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast(R.string.device_add_qr_failure_un_support);
                        }
                    } else {
                        CameraInfo info = new CameraInfo();
                        info.setCameraId(result.content);
                        info.setWifi("");
                        info.setCameraName(result.content);
                        confirmCameraAdd(info);
                    }
                } else {
                    showToast(R.string.device_add_qr_failure_un_support);
                }
            }

            @Override
            public void onFailed(Result activityResult) {
            }
        });
    }

    /**
     * Item positions map to actions: 0 scans a QR code, 1 opens the camera add screen without
     * preset info, and 2 opens manual entry.
     */
    private void showCameraAddWayDialog() {
        MaterialDialog.Builder b = new MaterialDialog.Builder(this);
        b.title(R.string.device_camera_add_way_notice);
        b.items(new CharSequence[]{
                getString(R.string.device_camera_add_way_0),
                getString(R.string.device_camera_add_way_1),
                getString(R.string.device_camera_add_way_3)
        });
        b.itemsCallback((dialog, view, which, text) -> {
            switch (which) {
                case 0: {
                    scanQrCode();
                    break;
                }
                case 1: {
                    openCameraAdd(false, null);
                    break;
                }
                case 2: {
                    showManualCameraDialog();
                    break;
                }
            }
        });
        b.show();
    }

    /**
     * Manual entry needs name, ID and password, each non-empty after trimming; otherwise a toast
     * is shown and nothing is added.
     */
    private void showManualCameraDialog() {
        MaterialDialog.Builder b = new MaterialDialog.Builder(this);
        b.title(R.string.device_camera_add_way_3_notice);
        b.customView(R.layout.dialog_device_camera_add, true);
        b.positiveText(R.string.ok);
        b.onPositive((dialog, which) -> {
            EditText nameEt = (EditText) dialog.findViewById(R.id.dialog_device_camera_add_name_et);
            EditText idEt = (EditText) dialog.findViewById(R.id.dialog_device_camera_add_id_et);
            EditText pwdEt = (EditText) dialog.findViewById(R.id.dialog_device_camera_add_pwd_et);
            CheckBox personalCb = (CheckBox) dialog.findViewById(R.id.dialog_device_camera_add_personal_cb);
            String n = nameEt.getText().toString().trim();
            String id = idEt.getText().toString().trim();
            String pwd = pwdEt.getText().toString().trim();
            if (TextUtils.isEmpty(n) || TextUtils.isEmpty(id) || TextUtils.isEmpty(pwd)) {
                showToast(R.string.device_camera_add_way_3_empty);
                return;
            }
            // The password is stored under the ID with dashes removed and upper-cased, so
            // "ab-12-cd" is stored under "AB12CD". This matches the device ID form that addCamera
            // derives.
            PreferenceUtils.putString(id.replace("-", "").toUpperCase(), pwd);
            addCamera(n, id, personalCb.isChecked());
            dialog.dismiss();
        });
        b.negativeText(R.string.cancel);
        b.onNegative((dialog, which) -> dialog.dismiss());
        b.build().show();
    }

    /**
     * Camera ID and personal flag held while waiting for MQTT to connect; read only by
     * stateListener.
     */
    private String pendingCameraId;
    private boolean pendingPersonal;
    /**
     * Waits for the connected state, then adds the pending camera after a 2000 ms delay posted on
     * the web view. It uses the ID as the camera name. It unregisters itself at that point so it
     * fires once; if webView is null, the listener is still removed but no add happens.
     */
    private final OnStateChangedListener stateListener = new OnStateChangedListener() {
        @Override
        public void onStateChanged(String serverURI, String clientId, int state, int oldState, Throwable throwable) {
            if (state == MqttService.MQTT_STATE_CONNECTED) {
                if (webView != null) {
                    webView.postDelayed(() -> {
                        dismissLoading();
                        addCamera(pendingCameraId, pendingCameraId, pendingPersonal);
                    }, 2000);
                }
                MqttManager.getInstance().removeOnMqttServiceStateChangedListener(getMqttServer(), this);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 1 is the one openCameraAdd uses for the camera add screen.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data == null) return;
                String cameraId = data.getStringExtra("cameraId");
                boolean isPersonal = data.getBooleanExtra("isPersonal", false);
                boolean isAdd = false;
                if (this.devices != null) {
                    for (DeviceDetail itemData : this.devices) {
                        // The returned ID is normalised the same way addCamera builds device IDs,
                        // so "ab-cd" matches a stored "ABCD". The loop stops at the first match.
                        isAdd = TextUtils.equals(itemData.getDeviceId(), cameraId.replace("-", "").toUpperCase());
                        if (isAdd) {
                            break;
                        }
                    }
                }
                if (!isAdd) {
                    MqttService service = MqttManager.getInstance().getService(getMqttServer());
                    // With no service or no connection, the add is deferred to stateListener
                    // behind a wait dialog instead of being sent now.
                    if (service == null || service.getStates() != MqttService.MQTT_STATE_CONNECTED) {
                        pendingCameraId = cameraId;
                        pendingPersonal = isPersonal;
                        showWaitDialog();
                        MqttManager.getInstance().addOnMqttServiceStateChangedListener(getMqttServer(), stateListener);
                    } else {
                        // The camera ID also serves as its display name on this path.
                        addCamera(cameraId, cameraId, isPersonal);
                    }
                } else {
                    showToast(R.string.device_camera_has_add);
                }
            }
        }
        // Called for every request code so that other result handlers still receive their results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs the page's Return(0) script after the default back handling.
        evaluateJavascript("Return(0)");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the connect-failure-out flag to true on every MQTT server when this screen is
        // destroyed.
        MqttManager.getInstance().setAllMqttServerEnableConnectFailureOut(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloading on a new intent also flags the web history for clearing, so back navigation
        // starts from the fresh page.
        needClearHistory = true;
        if (webView != null) {
            webView.loadUrl(pageUrl);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData(Bundle bundle) {
        Toolbar toolbar = (Toolbar) findView(R.id.activity_add_devices_list_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();
        // The toolbar's home item goes through onBackPressed so the page also gets its Return(0)
        // call.
        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == android.R.id.home) {
                onBackPressed();
            }
            return true;
        });
        // Web view setup is posted to the decor view so it runs after the window's layout is
        // attached.
        getWindow().getDecorView().post(() -> {
            webView = (WebView) findView(R.id.activity_add_devices_list_wv);
            configureWebView();
            addJsBridge(new JsInterface(this));

            String hostMark = AppConfigUtils.getHostMarkOrDefault(DeviceAddActivity.this);
            // These two host marks share the default page package. The file name becomes e.g.
            // h5AddDev_alnonix.json, appended to the preference prefix or its default.
            if (TextUtils.equals(hostMark, "taltatro_elife") || TextUtils.equals(hostMark, "tianqin")) {
                hostMark = "alnonix";
            }
            String html = PreferenceUtils.getString("DEVICE_ADD_HTML_URL_PREFIX", "https://appadmin.example/download/") + "h5AddDev_" + hostMark + ".json";
            setDownloadUrl(html);
            setZipFileName("AddDeviceHtml.zip");
            setHtmlSubDir("/add_device");
            setVersionPrefKey("DEVICE_ADD_HTML_VERSION");
            // The local copy is shown right away; checkHtmlUpdate then looks for a newer package.
            loadUrl("", false);
            checkHtmlUpdate();
        });
    }

    /**
     * Ignores both arguments. It loads the downloaded Index.html under the storage path, e.g.
     * <storage>/web/add_device/Index.html with htmlSubDir "/add_device", and falls back to the
     * copy bundled in assets when that file is absent.
     */
    @Override
    protected void loadUrl(String url, boolean hasParams) {
        String p = StorageUtils.getStoragePath(this) + "/web" + htmlSubDir + "/Index.html";
        File f = new File(p);
        if (f.exists()) {
            pageUrl = "file://" + p;
            webView.loadUrl(pageUrl);
        } else {
            pageUrl = "file:///android_asset/add_device/Index.html";
            webView.loadUrl(pageUrl);
        }
    }

    /**
     * Bridge object exposed to the page. It reaches the activity only through activityRef and
     * returns quietly once that yields null.
     */
    static class JsInterface extends JsBridge {

        JsInterface(BaseHtmlActivity activity) {
            super(activity);
        }

        /**
         * Parses the page's JSON message and turns each detail entry into a DeviceAddTypes,
         * replacing a null device type or zone ID with an empty string. It then passes the
         * redirect type and list to onAddTypeSelected.
         */
        @JavascriptInterface
        public void jsAddDevice(String msg) {
            H5DeviceAddMsg message = GsonUtil.newGson().fromJson(msg, H5DeviceAddMsg.class);
            List<H5DeviceAddMsg.DetailsDeviceType> types = message.getDetailsDeviceType();
            ArrayList<DeviceAddTypes> addTypes = new ArrayList<>();
            if (types != null && !types.isEmpty()) {
                for (H5DeviceAddMsg.DetailsDeviceType info : types) {
                    String dt = info.getDeviceType();
                    String zId = info.getZoneId();
                    if (dt == null) dt = "";
                    if (zId == null) zId = "";
                    addTypes.add(new DeviceAddTypes(dt, zId));
                }
            }
            DeviceAddActivity activity = (DeviceAddActivity) activityRef.get();
            if (activity == null) return;
            String type = message.getRedirectType();
            activity.onAddTypeSelected(type, addTypes);
        }

        @Override
        @JavascriptInterface
        public void jsReturn() {
            DeviceAddActivity activity = (DeviceAddActivity) activityRef.get();
            if (activity == null) return;
            activity.finish();
        }
    }

    /**
     * Unknown types are ignored. "LANScan" and "JDLock" need a current host ID and only show a
     * toast without one; the types list is used only by those two. "Camera" goes through the
     * device load first, while "Scan" opens the scanner directly.
     */
    private void onAddTypeSelected(String type, ArrayList<DeviceAddTypes> types) {
        if (TextUtils.equals(type, "Host")) {
            startActivity(new Intent(this, DeviceAddHostActivity.class));
        } else if (TextUtils.equals(type, "Camera")) {
            waitForUnzip();
        } else if (TextUtils.equals(type, "Scan")) {
            scanQrCode();
        } else if (TextUtils.equals(type, "LANScan")) {
            if (TextUtils.isEmpty(getHostId())) {
                showToast(R.string.device_add_no_host);
                return;
            }
            DeviceAddNormalActivity.start(this, types);
        } else if (TextUtils.equals(type, "JDLock")) {
            if (TextUtils.isEmpty(getHostId())) {
                showToast(R.string.device_add_no_host);
                return;
            }
            JDLockListActivity.start(this, types);
        }
    }

    /**
     * Asks whether the scanned camera is already online. Yes goes to the personal-or-host choice
     * in unzipFile; no opens the camera add screen preset with this info to configure it.
     */
    private void confirmCameraAdd(CameraInfo info) {
        final String name = info.getCameraName();
        final String id = info.getCameraId();
        String messagesz = String.format("摄像头名称：%s\n摄像头ID：%s\n\n摄像头是否已经联网?", name, id);
        MaterialDialog.Builder b = new MaterialDialog.Builder(this);
        b.title(R.string.notice);
        b.content(messagesz);
        b.positiveText(R.string.yes);
        b.onPositive((dialog, which) -> unzipFile(name, id));
        b.negativeText(R.string.no);
        b.onNegative((dialog, which) -> openCameraAdd(true, info));
        b.show();
    }

    /**
     * The current device IDs are handed to the camera add screen, and its result comes back to
     * onActivityResult under request code 1.
     */
    private void openCameraAdd(boolean withInfo, CameraInfo info) {
        ArrayList<String> deviceTitles = new ArrayList<>();
        // the list is only loaded on the "Camera" path, the "Scan" path can get here before it
        if (devices != null) {
            for (DeviceDetail itemData : devices) {
                deviceTitles.add(itemData.getDeviceId());
            }
        }
        Intent intent = withInfo ? CameraAddActivity.createIntentForCamera(this, deviceTitles, info) : CameraAddActivity.createIntentForList(this, deviceTitles);
        startActivityForResult(intent, 1);
    }

    /**
     * Shows the camera details with an unchecked "add to personal" checkbox; confirming passes the
     * checkbox state to addCamera.
     */
    private void unzipFile(String name, String id) {
        String message = String.format("摄像头名称：%s\n摄像头ID：%s\n\n" +
                "可以选择添加至个人, 既所有网关下可见.\n否则只有当前网关时才可见", name, id);

        MaterialDialog.Builder b = new MaterialDialog.Builder(this);
        b.title(R.string.notice);
        b.content(message);
        b.positiveText(R.string.ok);
        b.onPositive((dialog, which) -> {
            boolean isPersonal = ((MaterialDialog) dialog).isPromptCheckBoxChecked();
            addCamera(name, id, isPersonal);
        });
        b.negativeText(R.string.cancel);
        b.checkBoxPrompt("添加至个人", false, null);
        b.build().show();
    }

    /**
     * Personal cameras are registered as Wi-Fi devices and saved with an empty host ID; other
     * cameras are added to the current host and saved with its ID. The wait dialog shown here is
     * dismissed by saveCamera on success or by onFailure.
     */
    private void addCamera(String name, String cameraId, boolean isPersonal) {
        if (deviceApi == null) {
            deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
        }
        showWaitDialog();
        // Dashes are removed, then the value is trimmed and upper-cased, so " ab-12-cd" becomes
        // "AB12CD". The MAC doubles as device ID on both paths.
        final String mac = cameraId.replace("-", "").trim().toUpperCase();
        if (isPersonal) {
            deviceApi.addWifiDevice("", mac, cameraId, "camera", new ErrorToastCallback<WifiDeviceAdd.Recv>() {
                @Override
                public void onSuccess(WifiDeviceAdd.Recv recv, int code, String msg) {
                    saveCamera(mac, name, "");
                }

                @Override
                public void onFailure(int code, String msg) {
                    dismissLoading();
                    // Runs the base callback's failure handling before the generic add-failure
                    // toast.
                    super.onFailure(code, msg);
                    showToast(R.string.add_failure);
                }
            });
        } else {
            DeviceAdd2Publish.Config config = new DeviceAdd2Publish.Config();
            config.setMac(mac);
            config.setDeviceType("camera");
            config.setDeviceName(name);
            config.setDeviceId(mac);
            deviceApi.addDeviceToHost(config, new ErrorToastCallback<String>() {
                @Override
                public void onSuccess(String s, int code, String msg) {
                    saveCamera(mac, name, getHostId());
                }

                @Override
                public void onFailure(int code, String msg) {
                    dismissLoading();
                    super.onFailure(code, msg);
                    showToast(R.string.add_failure);
                }
            });
        }
    }

    /**
     * Records the new camera as a wifi_cloud device through DeviceSyncManager. It also appends it
     * to devices, when loaded, so a repeat add in this session is caught as a duplicate.
     */
    private void saveCamera(String mac, String name, String hostId) {
        dismissLoading();
        DeviceDetail detail = new DeviceDetail();
        detail.setDeviceId(mac);
        detail.setDeviceName(name);
        detail.setDeviceType("camera");
        detail.setZoneId("");
        detail.setCommunicationMode("wifi_cloud");
        detail.setContent("");
        detail.setHostId(hostId);
        DeviceSyncManager.insertDevice(detail);
        if (devices != null) {
            devices.add(detail);
        }
        showToast(R.string.add_success);
    }

    /**
     * Layout providing the toolbar and web view looked up in initData.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_add;
    }
}
