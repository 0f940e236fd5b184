package com.taltatro.mqtt.sdk.internal;

import android.os.Handler;
import android.os.Looper;

import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceAdd;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltatro.mqtt.sdk.api.ReportMsgApi;
import com.taltatro.mqtt.sdk.bean.device.DeviceOta;
import com.taltatro.mqtt.sdk.bean.device.DeviceOtaProgress;
import com.taltatro.mqtt.sdk.bean.device.backgroundmusic.BackgroundMusicReport;
import com.taltatro.mqtt.sdk.bean.device.group.GroupGet;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads what the program's SDK (whose handler gets the same messages from each connection) does
 * not: the replies to device groups (config 10061) and OTA (10055), the pushes of a device search
 * in progress, of OTA progress and of background music, and a host's refusal of an expired
 * session. Replies go to the callbacks waiting under their mark in MqttManager (codes 673/674,
 * 676-681), pushes to ReportMsgApi's listeners.
 */
public final class MessageParser {

    /** Messages are parsed one at a time, in arrival order, off the thread that delivers them. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** The device search in progress (DeviceApi.search): its request id and callback. */
    public volatile String searchId;
    public volatile IBaseCallback<DeviceAdd.Recv> searchCallback;
    /** The request that closes it (DeviceApi.closeSearch). */
    public volatile String closeSearchId;
    public volatile IBaseCallback<DeviceAdd.Recv> closeSearchCallback;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Gson gson() {
        return MqttManager.getInstance().getGson();
    }

    void parse(String ip, String topic, String message) {
        JsonObject msg;
        try {
            msg = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String cmd = string(msg.getAsJsonObject("head"), "cmd");
        JsonObject body = msg.getAsJsonObject("body");
        if (body == null) return;
        String errcode = "";
        JsonArray attributes = body.getAsJsonArray("attributes");
        if (attributes != null && attributes.size() > 0 && attributes.get(0).isJsonObject()) {
            errcode = string(attributes.get(0).getAsJsonObject().getAsJsonObject("status"), "errcode");
        }
        JsonArray datas = body.getAsJsonArray("datas");
        JsonObject data = datas != null && datas.size() > 0 && datas.get(0).isJsonObject() ? datas.get(0).getAsJsonObject() : new JsonObject();
        boolean ok = "0".equals(errcode) || "00000".equals(errcode);
        String opcmd = string(data, "opcmd"), opcode = string(data, "opcode");

        if ("10001".equals(errcode) && !string(data, "host_id").isEmpty()) {
            ReportMsgApi.sessionOverdue(string(data, "host_id"));
        }
        if ("2003".equals(cmd)) {
            if ("10061".equals(opcmd) || "01041".equals(opcmd)) { // 01041: a group switched (GroupExecutePublish)
                int code = groupCode(opcode);
                if (code == 0) return;
                if (!ok) {
                    MqttManager.getInstance().notifyFailure(code, errcode);
                } else if (code == 676) {
                    MqttManager.getInstance().notifySuccess(code, gson().fromJson(data, GroupGet.Recv.class), errcode);
                } else {
                    MqttManager.getInstance().notifySuccess(code, string(data, "host_id"), errcode);
                }
            } else if (DeviceOta.OPCMD.equals(opcmd)) {
                int code = "r".equals(opcode) ? 674 : 673;
                if (!ok) {
                    MqttManager.getInstance().notifyFailure(code, errcode);
                } else if (code == 674) {
                    MqttManager.getInstance().notifySuccess(code, gson().fromJson(data, DeviceOtaProgress.Recv.class), errcode);
                } else {
                    MqttManager.getInstance().notifySuccess(code, string(data, "host_id"), errcode);
                }
            }
        } else if ("2004".equals(cmd) && ok) {
            if ("01001".equals(opcmd) || "01002".equals(opcmd)) {
                // a search's finds come while it is open; the close ends it
                final IBaseCallback<DeviceAdd.Recv> callback = "01001".equals(opcmd) ? searchCallback : closeSearchCallback;
                if ("01002".equals(opcmd)) {
                    searchId = null;
                    searchCallback = null;
                    closeSearchId = null;
                    closeSearchCallback = null;
                }
                if (callback == null) return;
                final DeviceAdd.Recv recv = gson().fromJson(data, DeviceAdd.Recv.class);
                final String code = errcode;
                mMainHandler.post(() -> callback.onSuccess(recv, 0, code));
            } else if (DeviceOta.OPCMD.equals(opcmd)) {
                ReportMsgApi.ota(gson().fromJson(data, DeviceOta.Report.class));
            } else if (("10000".equals(opcmd) || "10002".equals(opcmd)) && BackgroundMusicReport.isBackgroundMusic(string(data, "device_type"))) {
                ReportMsgApi.backgroundMusic(BackgroundMusicReport.of(string(data, "host_id"), string(data, "device_id"),
                        string(data, "subcmd"), data.get("value")));
            }
        }
    }

    /** 10061's operations: read, write (add devices), remove a device, delete a group, execute, delete all. */
    private static int groupCode(String opcode) {
        switch (opcode) {
            case "r": return 676;
            case "w": return 677;
            case "dd": return 678;
            case "dg": return 679;
            case "x": return 680;
            case "da": return 681;
            default: return 0;
        }
    }

    static String string(JsonObject o, String key) {
        if (o == null) return "";
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    public static final class InstanceHolder {
        public static final MessageParser INSTANCE = new MessageParser();
    }
}
