package com.taltatro.camerasdk.util;

import com.taltatro.camerasdk.bean.CameraInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON QR code printed on a camera: "ID" is the camera id, "WiFi" its Wi-Fi setup
 * mode ("8": the camera must be set up through its own access point; "18", "19": sound pairing).
 * The id doubles as the name. A code without an ID gives an empty id; text that is not JSON
 * throws JSONException.
 */
public class CameraQRParser {

    public static CameraInfo parse(String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        CameraInfo info = new CameraInfo(json.optString("ID"), json.optString("WiFi"));
        info.setCameraName(info.getCameraId());
        return info;
    }
}
