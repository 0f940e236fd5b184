/*
 * Receives push broadcasts, logs selected bundle entries and routes the payload under the EXTRA
 * key to a handler chosen by message type. The payload is decoded in two steps: the outer JSON
 * container carries a msgType string that is itself JSON for the message with type, host id,
 * object id and operation code. Alarm and lock messages go to SensorAlarmManager. NB lock messages
 * can also post authorization events on RxBus or add and remove devices through DeviceSyncManager.
 * Device messages delete a row from the local device table.
 */
package com.alnonix.lmiotappv4.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.util.GsonUtil;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.bean.PushMsg;
import com.alnonix.lmiotappv4.bean.rx_msg.NbAuthorization;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.alnonix.lmiotappv4.util.SensorAlarmManager;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.functions.Action;

public class JPushReceiver extends BroadcastReceiver {
    /**
     * Created on first use in handleExtra and reused for later payloads handled by the same
     * receiver instance.
     */
    private Gson gson;

    private void handleExtra(@NonNull Context context, @NonNull String extra) {
        if (TextUtils.isEmpty(extra)) return;
        if (gson == null) {
            gson = GsonUtil.newGson();
        }
        // First decode gives the outer container; a null result or a blank msgType ends handling
        // silently.
        PushMsg.MsgContainer msgContainer = gson.fromJson(extra, PushMsg.MsgContainer.class);
        if (msgContainer == null) return;
        String msgType = msgContainer.getMsgType();
        if (TextUtils.isEmpty(msgType)) return;
        // Second decode parses the container's msgType string again as JSON into the actual
        // message.
        PushMsg.Msg msg = gson.fromJson(msgType, PushMsg.Msg.class);
        if (msg == null) return;
        String msgTypeStr = msg.getMsgType();
        String hostId = msg.getHostId();
        String objId = msg.getObjId();
        String operCode = msg.getOperCode();
        // Types are compared with TextUtils.equals, so a null or unknown type matches no branch
        // and the message is dropped.
        if (TextUtils.equals(msgTypeStr, "alarm")) {
            SensorAlarmManager.getInstance().handleSensorAlarm(context, hostId, objId, msgTypeStr, true);
        } else if (TextUtils.equals(msgTypeStr, "nb_lock_msg")) {
            handleNbLockMessage(context, msg);
        } else if (TextUtils.equals(msgTypeStr, "lock")) {
            // For this lock type only operation code 001 acts, passing the message's own host id;
            // other codes are ignored.
            if (TextUtils.equals(operCode, "001")) {
                SensorAlarmManager.getInstance().launchZigbeeLock(context, objId, hostId);
            }
        } else if (TextUtils.equals(msgTypeStr, "device")) {
            handleDeviceMessage(msg);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Notification-opened broadcasts return before the extras are read, so their payload is
        // not dispatched.
        if (TextUtils.equals(intent.getAction(), "cn.jpush.android.intent.NOTIFICATION_OPENED"))
            return;
        Bundle bundle = intent.getExtras();
        if (bundle == null) return;
        StringBuilder sb = new StringBuilder();
        // Only the three keys below are read and others are skipped; the log text gets one line
        // per recognised key and is written once after the loop.
        for (String key : bundle.keySet()) {
            switch (key) {
                case "cn.jpush.android.NOTIFICATION_ID":
                    sb.append("\nkey: ").append(key).append(", value01: ").append(bundle.getInt(key));
                    break;
                case "cn.jpush.android.CONNECTION_CHANGE":
                    sb.append("\nkey: ").append(key).append(", value02: ").append(bundle.getBoolean(key));
                    break;
                case "cn.jpush.android.EXTRA":
                    String extra = bundle.getString("cn.jpush.android.EXTRA");
                    if (extra == null || TextUtils.isEmpty(extra)) {
                        Logger.d("This message has no Extra data");
                        break;
                    }
                    sb.append("\nextra: ").append(extra);
                    // A non-empty payload is both logged and dispatched.
                    handleExtra(context, extra);
                    break;
            }
        }
        Logger.d(sb.toString());
    }

    /**
     * Uses the host id saved in preferences under CURRENT_HOST_ID, or an empty string if unset,
     * instead of the message's host id. A blank object id or a null operation code ends handling.
     */
    private void handleNbLockMessage(Context context, PushMsg.Msg msg) {
        String objId = msg.getObjId();
        if (TextUtils.isEmpty(objId)) return;
        String currentHostId = PreferenceUtils.getString(context, "CURRENT_HOST_ID", "");
        if (msg.getOperCode() == null) return;
        // 001 launches the NB lock, 003 posts an NbAuthorization for the lock id, 004 stores a new
        // device and 007 removes the device matching the lock id and current host; other codes are
        // ignored.
        switch (msg.getOperCode()) {
            case "001":
                SensorAlarmManager.getInstance().launchNbLock(context, objId, currentHostId);
                break;
            case "003":
                RxBus.getInstance().post(new NbAuthorization(objId));
                break;
            case "004":
                // Register the lock as a new device of the current host
                DeviceDetail detail = new DeviceDetail();
                detail.setDeviceId(objId);
                // The name is a string resource formatted with the lock id.
                detail.setDeviceName(context.getString(R.string.device_lock_nb_name_prefix, objId));
                detail.setDeviceType(msg.getObjType());
                detail.setStatus("unlock");
                detail.setCommunicationMode("wifi_cloud");
                detail.setZoneId("");
                detail.setHostId(currentHostId);
                DeviceSyncManager.insertDevice(detail);
                break;
            case "007":
                DeviceDetail device = new DeviceDetail();
                device.setDeviceId(objId);
                device.setHostId(currentHostId);
                DeviceSyncManager.removeDevice(device);
                break;
            default:
        }
    }

    /**
     * Only operation code 003 acts: the device row whose id equals the object id is deleted inside
     * an action given to RxUtils.runDb, and a blank object id skips the delete.
     */
    private void handleDeviceMessage(PushMsg.Msg msg) {
        if (msg == null) return;
        if (TextUtils.equals(msg.getOperCode(), "003")) {
            RxUtils.runDb(new Action() {
                @Override
                public void run() {
                    String objId = msg.getObjId();
                    if (TextUtils.isEmpty(objId)) return;
                    AppDatabase.getDatabase().getDeviceDao().deleteById(objId);
                }
            });
        }
    }

}
