/*
 * A foreground service that broadcasts a non-connectable BLE advertisement carrying door-opening
 * data. onCreate posts the required notification and calls initBle, which stops the service if
 * Bluetooth is off or multi-advertisement is unsupported, and otherwise builds the settings,
 * callback and advertiser. Each onStartCommand whose intent has extras reads a phone number,
 * nation code and department id, rebuilds the manufacturer data from an OpenDoorPacket and
 * restarts advertising with it. The advertising flag is set only by the callback, and onDestroy
 * stops advertising with the same callback object and drops the GATT state.
 */
package com.jalnelix.sdk.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import java.util.UUID;

import logging.core.util.AppLog;

/**
 * 通过 BLE 广播开门数据的前台服务
 */
public class OpenDoorBluetoothService extends Service {
    public static final UUID SERVICE_UUID = UUID.fromString("00002fa0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("00002fa0-0000-1000-8000-00805f9b34fb");
    public static final byte[] manufacturerPrefix = new byte[]{0x0C, 0x0C};

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGattServer gattServer;
    private AdvertiseSettings advertiseSettings;
    private AdvertiseData advertiseData;
    private AdvertiseCallback advertiseCallback;
    private BluetoothLeAdvertiser advertiser;
    private BluetoothDevice connectedDevice;
    private boolean advertising = false;

    @TargetApi(21)
    private void buildAdvertising() {
        // Build advertise settings and callback
        AppLog.info("OpenDoorBluetoothService", "buildAdvertising");
        // A timeout of 0 lets the advertisement run until stopAdvertising is called, and with
        // connectable false, scanners can read the data but cannot connect.
        advertiseSettings = new AdvertiseSettings.Builder()
                .setConnectable(false)
                .setTimeout(0)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH).build();

        // Advertising results arrive asynchronously, so the advertising flag reflects the last
        // success or failure rather than the moment startAdvertising returns; i is the platform's
        // failure code.
        advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartFailure(int i) {
                AppLog.info("OpenDoorBluetoothService", "启动蓝牙广播失败" + i);
                advertising = false;
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                AppLog.info("OpenDoorBluetoothService", "广播成功");
                advertising = true;
            }
        };

        // A null advertiser is only logged, and onStartCommand and onDestroy both check for null,
        // so the service keeps running without advertising.
        advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        if (null == advertiser) {
            AppLog.info("OpenDoorBluetoothService", "启动ble失败");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Notification notification;
        // From Android O a foreground notification needs a channel, so one is created first; older
        // versions accept a bare Notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("open_door_bluetooth",
                    "OpenDoorBluetoothService", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            notification = new Notification.Builder(this, "open_door_bluetooth")
                    .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth).build();
        } else {
            notification = new Notification();
        }
        startForeground(1, notification);

        // initBle may call stopSelf, in which case advertiser and the settings stay null and later
        // commands skip advertising.
        initBle();
    }

    @TargetApi(21)
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        AppLog.debug("OpenDoorBluetoothService", "Bluetooth service destroy");

        if (null != advertiser) {
            if (null != advertiser && null != connectedDevice) {
                gattServer.cancelConnection(connectedDevice);
            }
            // stopAdvertising needs the same callback instance that started the advertisement,
            // which is why advertiseCallback is nulled only after this call.
            advertiser.stopAdvertising(advertiseCallback);
            advertising = false;
        }
        if (null != gattServer) {
            gattServer.clearServices();
        }
        gattServer = null;
        advertiseCallback = null;
    }

    @TargetApi(21)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.debug("OpenDoorBluetoothService", "onStartCommand Bluetooth");
        // A null intent, or one without extras, returns at once and leaves any current
        // advertisement unchanged.
        Bundle bundle = null == intent ? null : intent.getExtras();
        if (null == bundle) {
            return super.onStartCommand(intent, flags, startId);
        }
        String phone = bundle.getString("intent_key_phone");
        String nationCode = bundle.getString("intent_key_nationcode");
        // getInt returns 0 when the key is missing, so a missing department id is sent as 0.
        int depId = bundle.getInt("intent_key_depid");
        // Runs before the advertiser check, so advertiseData is rebuilt even when advertising
        // cannot start.
        createAdvertiseData(phone, nationCode, depId);

        if (null != gattServer && null != connectedDevice) {
            gattServer.cancelConnection(connectedDevice);
        }
        if (null != advertiser) {
            // Stopping first replaces a running advertisement with the new data, because starting
            // again with an already active callback fails with an already-started error.
            advertiser.stopAdvertising(advertiseCallback);
            advertiser.startAdvertising(advertiseSettings, advertiseData, advertiseCallback);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 初始化蓝牙，不可用或不支持多广播时停止服务
     */
    @SuppressLint("MissingPermission")
    @TargetApi(21)
    public void initBle() {
        AppLog.info("OpenDoorBluetoothService", "init ble");
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (null == bluetoothAdapter || !bluetoothAdapter.isEnabled()) {
            stopSelf();
            return;
        }
        if (!bluetoothAdapter.isMultipleAdvertisementSupported()) {
            AppLog.info("OpenDoorBluetoothService", " 设备不支持ble ");
            stopSelf();
            return;
        }
        // Changes the device-wide Bluetooth name, which setIncludeDeviceName(true) then puts into
        // every advertisement.
        bluetoothAdapter.setName("APP");
        buildAdvertising();
    }

    /**
     * 根据手机号、国家码和部门 id 生成广播的 ManufacturerData
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void createAdvertiseData(String phone, String nationCode, int depId) {
        OpenDoorPacket value = new OpenDoorPacket(phone, nationCode, depId);
        byte[] adData = new byte[18];
        // Skips the first two bytes of the packet and takes the next 18; for example, a 20-byte
        // packet yields its bytes 2 to 19. A packet shorter than 20 bytes makes arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(value.toBytes(), 2, adData, 0, adData.length);
        AppLog.info("OpenDoorBluetoothService", "createAdvertiseDate: " + depId);
        advertiseData = new AdvertiseData.Builder()
                .setIncludeDeviceName(true)
                .setIncludeTxPowerLevel(false)
                .addManufacturerData(0x38a1, adData)
                .build();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only through start
        // commands.
        return null;
    }
}
