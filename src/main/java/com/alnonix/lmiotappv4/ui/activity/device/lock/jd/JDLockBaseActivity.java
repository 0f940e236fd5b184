/*
 * Runs a lock operation only after three checks pass: location permission is granted, a location
 * provider is on, and Bluetooth is on. The entry point is requestLocationPermission. If the
 * permission is already held, or once it is granted, it calls checkEnvironment. That method
 * creates and initializes the BLE client on first use and then calls the subclass's
 * subscribeDeviceStates. If the permission is denied, a dialog either asks again or finishes the
 * activity. onDestroy releases the client if one exists.
 */
package com.alnonix.lmiotappv4.ui.activity.device.lock.jd;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.alnonix.blejdlock.JDLockBleApi;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

@SuppressLint({"Registered"})
public abstract class JDLockBaseActivity extends BaseActivity {
    protected JDLockBleApi bleClient;
    // Guards the one-time init, so later operations on this screen reuse the same client.
    private boolean sdkInitialized = false;

    protected void checkEnvironment() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either the GPS or the network provider is enough. Only when both are off does the method
        // stop, with a toast, before any client is created.
        if (!gpsEnabled && !networkEnabled) {
            // 未启用位置信息
            showToast(R.string.device_jd_lock_enable_location);
            return;
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth, and that case is handled
        // the same as Bluetooth being switched off.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            // 未启用蓝牙
            showToast(R.string.device_jd_lock_enable_ble);
            return;
        }

        if (!sdkInitialized) {
            // 初始化
            bleClient = new JDLockBleApi();
            bleClient.init(getApplication(), false);
            sdkInitialized = true;
        }

        // 执行当前选择的操作
        subscribeDeviceStates();
    }

    protected void requestLocationPermission() {
        if (!AndPermission.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            AndPermission.with(this).runtime().permission(Manifest.permission.ACCESS_COARSE_LOCATION).onGranted(new
                    Action<List<String>>() {
                @Override
                public void onAction(List<String> list) {
                    checkEnvironment();
                }
            }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> list) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(JDLockBaseActivity.this);
                    alertDialog.setMessage(R.string.request_permission_null);
                    alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Asking again restarts the whole flow. The dialog can only be left by
                            // granting the permission, which runs checkEnvironment, or by
                            // cancelling, which closes the screen.
                            requestLocationPermission();
                        }
                    });
                    alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    alertDialog.show();
                }
            }).start();
        } else {
            checkEnvironment();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        // Subclasses supply their own layout here; JDLockControlActivity returns its control
        // layout.
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bleClient != null) {
            bleClient.release();
        }
    }

    // Called only after every environment check has passed. It should run whatever operation the
    // subclass chose before it called requestLocationPermission.
    protected abstract void subscribeDeviceStates();
}
