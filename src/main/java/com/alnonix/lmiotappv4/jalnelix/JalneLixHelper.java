package com.alnonix.lmiotappv4.jalnelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.jalnelix.sdk.core.IJalnelixAPIManager;
import com.jalnelix.sdk.core.JalnelixSDKManager;
import com.jalnelix.sdk.core.OpenDoorBluetoothService;
import com.jalnelix.sdk.core.exception.CustomerThrowable;
import com.jalnelix.sdk.core.exception.ExceptionHandler;
import com.jalnelix.sdk.model.Room;
import com.jalnelix.sdk.model.SipInfoData;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.List;

/**
 * The app's side of the door intercom: permissions, the in-call flag the call screen and
 * JalneLixPhoneStateReceiver share, the SDK sign-in with the user's mobile number, and opening a
 * room's door: through the cloud, or, when the cloud can't be reached, over Bluetooth LE to a
 * door nearby.
 */
public class JalneLixHelper {

    private static final String NATION_CODE = "86";

    /**
     * How long the phone advertises the open-door message over Bluetooth.
     */
    static final long BLUETOOTH_OPEN_MS = 10000;

    private static volatile boolean inCall = false;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Camera and microphone, which calls and the intercom service need.
     */
    public static void requestPermissions(Activity activity, Action<List<String>> granted, Action<List<String>> denied) {
        AndPermission.with(activity)
                .runtime()
                .permission(Permission.CAMERA, Permission.RECORD_AUDIO)
                .onGranted(granted)
                .onDenied(denied)
                .start();
    }

    public static void setInCall(boolean inCall) {
        JalneLixHelper.inCall = inCall;
    }

    public static boolean isInCall() {
        return inCall;
    }

    /**
     * Sets the SDK up once and signs in with the mobile number; after that the intercom phone
     * service starts and registers the SIP account the cloud gave.
     */
    public static void initSdk(Context context, String mobile, boolean debug) {
        JalnelixSDKManager.setDebug(debug);
        JalnelixSDKManager.initSDK(context.getApplicationContext());
        if (TextUtils.isEmpty(mobile)) {
            Logger.e("JalneLix: no mobile number to sign in with");
            return;
        }
        final IJalnelixAPIManager apiManager = JalnelixSDKManager.getJalnelixAPIManager();
        apiManager.login(mobile, NATION_CODE, new JalneLixCallback<SipInfoData>() {
            @Override
            public void onSuccess(SipInfoData sipInfoData) {
                apiManager.startJalneLixEngine();
            }

            @Override
            public void onFailure(CustomerThrowable customerThrowable) {
                Logger.e(customerThrowable, "JalneLix login");
            }
        });
    }

    /**
     * Asks the cloud to open the room's door. If the cloud can't be reached, the phone
     * advertises the open-door message of the room's community over Bluetooth for a while.
     */
    public static void openDoor(final Context context, final String roomNumberId) {
        final IJalnelixAPIManager apiManager = JalnelixSDKManager.getJalnelixAPIManager();
        apiManager.appOpen(roomNumberId, "", IJalnelixAPIManager.OPEN_TYPE_APP, new JalneLixCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Toast.makeText(context, "开门成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(CustomerThrowable customerThrowable) {
                Logger.e(customerThrowable, "appOpen");
                Room room = apiManager.getRoom(roomNumberId);
                if (isUnreachable(customerThrowable) && room != null && !TextUtils.isEmpty(apiManager.getMobile())) {
                    openDoorByBluetooth(context, apiManager.getMobile(), room);
                } else {
                    Toast.makeText(context, "开门失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The cloud could not be asked at all (no network, no answer), as against a refusal.
     */
    private static boolean isUnreachable(CustomerThrowable throwable) {
        return throwable.getCode() == ExceptionHandler.NETWORK_ERROR || throwable.getCode() == ExceptionHandler.TIMEOUT_ERROR;
    }

    private static void openDoorByBluetooth(Context context, String mobile, Room room) {
        final Context app = context.getApplicationContext();
        int depId;
        try {
            depId = Integer.parseInt(room.getDep_id());
        } catch (NumberFormatException e) {
            Logger.e(e, "dep_id");
            return;
        }
        final Intent intent = new Intent(app, OpenDoorBluetoothService.class);
        intent.putExtra("intent_key_phone", mobile);
        intent.putExtra("intent_key_nationcode", NATION_CODE);
        intent.putExtra("intent_key_depid", depId);
        app.startService(intent);
        Toast.makeText(context, "正在通过蓝牙开门", Toast.LENGTH_SHORT).show();

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                app.stopService(intent);
            }
        }, BLUETOOTH_OPEN_MS);
    }
}
