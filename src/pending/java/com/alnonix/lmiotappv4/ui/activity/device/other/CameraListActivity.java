/*
 * Lists the user's cameras and adds new ones to the cloud platform. Cameras are read from the
 * local database on load, and only those owned by the current user or with no owner are kept.
 * Tapping a camera opens playback with its saved password, or first asks for one. The add menu
 * offers two Wi-Fi flows, a QR scan and manual entry. The Wi-Fi and QR screens report back through
 * onActivityResult with request code 1. Every path ends in addCamera, which registers the camera
 * remotely and, on success, saves it locally and appends it to the list.
 */
package com.alnonix.lmiotappv4.ui.activity.device.other;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceAdd;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ApiCallback;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.DeviceRepository;
import com.alnonix.lmiotappv4.db.entity.CameraDevice;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.DevicePrefs;
import com.alnonix.lmiotappv4.util.rx.AppSchedulers;
import com.alnonix.lmiotcamerasdk.ui.CameraAddQrActivity;
import com.alnonix.lmiotcamerasdk.ui.CameraAddWifiActivity;
import com.alnonix.lmiotcamerasdk.ui.CameraPlayActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class CameraListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private BaseQuickAdapter<CameraDevice, BaseViewHolder> adapter;
    /**
     * The add-method chooser is built on first use and then reused for every later tap on the add
     * action.
     */
    private MaterialDialog dialog;
    /**
     * Created lazily in addCamera and reused for every later add; onDestroy removes its callbacks.
     */
    private DeviceBaseApi deviceApi;

    @Override
    protected void setupView(Bundle savedInstanceState) {
        setSupportActionBar((Toolbar) findView(R.id.activity_camera_list_toolbar));
        initToolbar();

        recyclerView = (RecyclerView) findView(R.id.activity_camera_list_rv);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        adapter = new BaseQuickAdapter<CameraDevice, BaseViewHolder>(R.layout.item_rv_device_camera_list) {
            @Override
            protected void convert(BaseViewHolder helper, CameraDevice item) {
                helper.setText(R.id.item_rv_device_camera_list_tv, item.getName());
            }
        };
        // Playback needs the camera's password, which is looked up locally before anything is
        // started.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final CameraDevice device = (CameraDevice) adapter.getItem(position);
                if (null == device) return;
                // Saved passwords are keyed by the normalized uid, so "ab12-cd34" becomes
                // "AB12CD34" before the lookup.
                final String uid = device.getUid().replace("-", "").toUpperCase();
                String password = DevicePrefs.getCameraPassword(CameraListActivity.this,
                        uid, "");
                // An empty result, including the "" default when nothing is stored, sends the user
                // to the password prompt instead of playback.
                if (TextUtils.isEmpty(password)) {
                    showPasswordDialog(device.getUid());
                } else {
                    CameraPlayActivity.start(CameraListActivity.this,
                            uid, password, "");
                }
            }
        });
        recyclerView.setAdapter(adapter);

        loadCameras();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_camera_list;
    }

    @SuppressLint("CheckResult")
    private void loadCameras() {
        Observable
                .create((ObservableOnSubscribe<List<CameraDevice>>) emitter -> {
                    final List<CameraDevice> list = AppDatabase.getInstance()
                            .cameraDao()
                            .getAll();
                    if (null == list || list.isEmpty()) {
                        emitter.onError(new NullPointerException("No Camera devices"));
                    } else {
                        emitter.onNext(list);
                    }
                })
                .a(bindLifecycle())
                .map(input -> {
                    // Filter example: with userId "u1", owners "u1", "" and "u2" keep the first
                    // two cameras and drop the third.
                    List<CameraDevice> list = new ArrayList<>();
                    String userId = getUserId();
                    for (CameraDevice device : input) {
                        if (TextUtils.equals(userId, device.getOwnerId())
                                || TextUtils.isEmpty(device.getOwnerId())) {
                            list.add(device);
                        }
                    }
                    return list;
                })
                .a(AppSchedulers.ioScheduler())
                .subscribe(
                        cameraDevices -> adapter.setNewData(cameraDevices),
                        throwable -> Logger.e(throwable, "getData")
                );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_camera_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.device_camera_list_action_add) {
            showAddMethodDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAddMethodDialog() {
        // Because the dialog is cached, the item callback below is registered only once.
        if (null == dialog) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.f(R.string.device_camera_add_way_notice);
            builder.items(getString(R.string.device_camera_add_way_0),
                    getString(R.string.device_camera_add_way_1),
                    getString(R.string.device_camera_add_way_2),
                    getString(R.string.device_camera_add_way_3));
            builder.itemsCallback((dialog, view, which, text) -> {
                // Index 0 starts Wi-Fi add type 1, index 1 starts type 2, index 2 starts the QR
                // scan and index 3 opens manual entry. These indexes follow the order of the four
                // strings above.
                switch (which) {
                    case 0: {
                        startWifiAdd(1);
                        break;
                    }
                    case 1: {
                        startWifiAdd(2);
                        break;
                    }
                    case 2: {
                        startQrScan();
                        break;
                    }
                    case 3: {
                        showManualAddDialog();
                        break;
                    }
                }
            });
            dialog = builder.build();
        }
        dialog.show();
    }

    /**
     * The QR screen is opened only after storage and camera permissions are granted. If they are
     * refused, a toast is shown and nothing is started.
     */
    private void startQrScan() {
        AndPermission.with(this)
                .c()
                .a("android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.CAMERA")
                .b(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        startActivityForResult(CameraAddQrActivity.newIntent(
                                CameraListActivity.this), 1);
                    }
                })
                .a(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        showToast(R.string.request_permission_notice);
                    }
                })
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        // Both the QR scan and the Wi-Fi flows use request code 1, so their results all arrive
        // here.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (null == data) return;
                final String uid = data.getStringExtra("cameraId");
                boolean isPersonal = data.getBooleanExtra("isPersonal", false);
                boolean hasAdd = false;
                if (null != adapter) {
                    for (CameraDevice device : adapter.getData()) {
                        // Stored uids are normalized, so the returned id is normalized the same
                        // way before the duplicate check, e.g. "ab-12" matches a stored "AB12".
                        if (TextUtils.equals(device.getUid(), uid.replace("-", "").toUpperCase())) {
                            hasAdd = true;
                            break;
                        }
                    }
                    if (!hasAdd) {
                        // The returned id is used both as the display name and as the id, because
                        // this result carries no separate name.
                        addCamera(uid, uid, isPersonal);
                    } else {
                        showToast(R.string.device_camera_has_add);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 手动输入方式添加摄像头
     */
    private void showManualAddDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.f(R.string.device_camera_add_way_3_notice);
        builder.customView(R.layout.dialog_device_camera_add, true);
        builder.e(R.string.ok);
        builder.c(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                EditText nameEt = (EditText) dialog.findViewById(R.id.dialog_device_camera_add_name_et);
                EditText idEt = (EditText) dialog.findViewById(R.id.dialog_device_camera_add_id_et);
                EditText pwdEt = (EditText) dialog.findViewById(R.id.dialog_device_camera_add_pwd_et);
                CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.dialog_device_camera_add_personal_cb);
                String name = nameEt.getText().toString().trim();
                String id = idEt.getText().toString().trim();
                String pwd = pwdEt.getText().toString().trim();
                // All three fields must be non-empty after trimming. If any is blank, only a toast
                // is shown and addCamera is not called.
                if (!TextUtils.isEmpty(name) &&
                        !TextUtils.isEmpty(id) &&
                        !TextUtils.isEmpty(pwd)) {
                    // The personal checkbox decides ownership. When checked, addCamera registers
                    // the camera with an empty owner.
                    addCamera(name, id, checkBox.isChecked());
                    dialog.dismiss();
                } else {
                    showToast(R.string.device_camera_add_way_3_empty);
                }
            }
        });
        builder.c(R.string.cancel);
        builder.a(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.build().show();
    }

    /**
     * Passes the uids of every camera currently listed to the Wi-Fi add screen. The type argument
     * is 1 or 2, depending on the menu item chosen.
     */
    private void startWifiAdd(int type) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (CameraDevice device : adapter.getData()) {
            arrayList.add(device.getUid());
        }
        startActivityForResult(CameraAddWifiActivity.newIntent(this, type, arrayList), 1);
    }

    /**
     * 添加摄像头到自己的云平台服务器
     *
     * @param name       昵称
     * @param id         UID
     * @param isPersonal 是否为个人
     */
    private void addCamera(String name, String id, boolean isPersonal) {
        // The server IP, access token and user id are read when the api is first created. Later
        // calls in this activity reuse those values.
        if (null == deviceApi) {
            deviceApi = new DeviceBaseApi(getServerIp(), getAccessToken(), getUserId());
        }
        showWaitingDialog();
        // Normalizes the id the same way as the item click and duplicate check, e.g. " ab-12 "
        // becomes "AB12".
        final String uid = id.replace("-", "").trim().toUpperCase();
        // A personal camera is registered with an empty user id and stored with an empty owner.
        // loadCameras still keeps cameras with an empty owner, so it stays visible.
        final String userId = isPersonal ? "" : getUserId();
        deviceApi
                .addWifiDevice(userId, uid, id, "camera",
                        new ApiCallback<WifiDeviceAdd.Recv>() {

                            @Override
                            public void onSuccess(WifiDeviceAdd.Recv content, int code, String message) {
                                dismissWaitingDialog();
                                // The local record is built only after the server accepts the
                                // camera. It has an empty password and the "wifi_cloud" connect
                                // type, so the first tap will ask for a password.
                                CameraDevice cameraDevice = new CameraDevice();
                                cameraDevice.setUid(uid);
                                cameraDevice.setName(name);
                                cameraDevice.setType("camera");
                                cameraDevice.setPassword("");
                                cameraDevice.setConnectType("wifi_cloud");
                                cameraDevice.setExtra("");
                                cameraDevice.setOwnerId(userId);
                                // Saving to the repository keeps the camera for the next
                                // loadCameras. addData shows it at once without reloading.
                                DeviceRepository.saveDevice(cameraDevice);

                                adapter.addData(cameraDevice);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                dismissWaitingDialog();
                                // Runs the shared ApiCallback failure handling before this
                                // screen's own toast. No local record is written on failure.
                                super.onFailure(code, message);
                                showToast(R.string.add_failure);
                            }
                        });
    }

    /**
     * 弹出摄像头密码输入框
     */
    private void showPasswordDialog(String cameraId) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.f(R.string.device_camera_input_pwd_notice);
        //noinspection ConstantConditions
        builder.input(null, null, false, new MaterialDialog.InputCallback() {

            // The prompt is built with empty input not allowed. The trimmed password goes straight
            // to playback and is not saved here, so the next tap asks again unless it was stored
            // elsewhere.
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                String password = input.toString().trim();
                CameraPlayActivity.start(CameraListActivity.this, cameraId, password, "");
            }
        });
        builder.e(R.string.ok);
        builder.c(R.string.cancel);
        builder.build().show();
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter from the list. Dropping the api callbacks stops a late add response
        // from touching the waiting dialog or the adapter after destroy.
        recyclerView.setAdapter(null);
        if (null != deviceApi) {
            deviceApi.removeAllCallbacks();
        }
        super.onDestroy();
    }

}
