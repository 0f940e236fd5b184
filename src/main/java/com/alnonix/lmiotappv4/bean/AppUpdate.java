/*
 * Gson model of an update-check response: an error code and message plus a list of release
 * entries, each mapped from capitalized JSON keys onto differently named fields. Every Data value
 * is kept as a String, VersionCode included, so any numeric comparison needs parsing by the
 * caller. Absent keys leave fields at their defaults: errorCode 0, strings null and data null.
 */
package com.alnonix.lmiotappv4.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppUpdate {

    /**
     * Primitive int, so a missing errcode reads as 0, the same as an explicit 0.
     */
    @SerializedName("errcode")
    private int errorCode;
    @SerializedName("errmsg")
    private String errorMsg;

    /**
     * Null rather than empty when the list key is missing.
     */
    @SerializedName("list")
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public static class Data {
        @SerializedName("Application")
        private String application;
        @SerializedName("UpDate")
        private String updateDate;
        /**
         * Filled from the Remark key.
         */
        @SerializedName("Remark")
        private String updateMsg;
        @SerializedName("VersionCode")
        private String versionCode;
        /**
         * Filled from the ServerAddr key.
         */
        @SerializedName("ServerAddr")
        private String downloadUrl;
        @SerializedName("ServerType")
        private String serverType;

        public String getApplication() {
            return application;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getServerType() {
            return serverType;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public String getUpdateMsg() {
            return updateMsg;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public void setApplication(String application) {
            this.application = application;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public void setServerType(String serverType) {
            this.serverType = serverType;
        }

        public void setUpdateDate(String updateDate) {
            this.updateDate = updateDate;
        }

        public void setUpdateMsg(String updateMsg) {
            this.updateMsg = updateMsg;
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }
    }
}
