/*
 * A Serializable holder for a camera's id, name and Wi-Fi string. It is filled by setters or by
 * the two-argument constructor, which leaves the name null.
 */
package com.taltatro.camerasdk.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the ID is computed from the class shape. Changing the fields
 * makes streams written earlier fail to deserialize.
 */
public class CameraInfo  implements Serializable {
    private String mCameraId;
    private String mCameraName;
    private String mWifi;

    public CameraInfo() {
    }

    public String getCameraId() {
        return mCameraId;
    }

    public String getCameraName() {
        return mCameraName;
    }

    public String getWifi() {
        return mWifi;
    }

    public void setCameraId(String mCameraId) {
        this.mCameraId = mCameraId;
    }

    public void setCameraName(String mCameraName) {
        this.mCameraName = mCameraName;
    }

    public void setWifi(String mWifi) {
        this.mWifi = mWifi;
    }

    public CameraInfo(String mCameraId, String mWifi) {
        this.mCameraId = mCameraId;
        this.mWifi = mWifi;
    }
}
