/*
 * Gson model of a scene detail reply with three parts: an error code, a device list read from
 * devList that reuses H5SendData.H5Device, and a SceneInfo. SceneInfo extends
 * SceneList.Recv.Scene, so the list-level scene fields and a config list of SceneDetail.Recv.Scene
 * entries all come from one JSON object.
 */
package com.alnonix.lmiotappv4.bean.h5;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneDetail;
import com.alnonix.alnonix_mqtt_sdk.bean.scene.SceneList;

import java.util.List;

public class H5SceneDetail {
    /**
     * The key here is devList, while H5SendData uses device_list for the same element type, so
     * JSON for one does not fill the other's list.
     */
    @SerializedName("devList")
    private List<H5SendData.H5Device> deviceList;
    private String errorCode;
    private SceneInfo sceneInfo;

    public List<H5SendData.H5Device> getDeviceList() {
        return deviceList;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public SceneInfo getSceneInfo() {
        return sceneInfo;
    }

    public void setDeviceList(List<H5SendData.H5Device> deviceList) {
        this.deviceList = deviceList;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setSceneInfo(SceneInfo sceneInfo) {
        this.sceneInfo = sceneInfo;
    }

    public static class SceneInfo extends SceneList.Recv.Scene {
        private List<SceneDetail.Recv.Scene> config;

        public List<SceneDetail.Recv.Scene> getConfig() {
            return config;
        }

        public void setConfig(List<SceneDetail.Recv.Scene> config) {
            this.config = config;
        }
    }
}
