/*
 * Gson bean holding three version strings: download, version, and lastAppVersion read from
 * last_app_version. Nothing here compares or parses them, so any ordering of versions is left to
 * the caller.
 */
package com.alnonix.lmiotappv4.bean.h5;

import com.google.gson.annotations.SerializedName;

public class H5Version {
    private String download;
    @SerializedName("last_app_version")
    private String lastAppVersion;
    private String version;

    public String getDownload() {
        return download;
    }

    public String getLastAppVersion() {
        return lastAppVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public void setLastAppVersion(String lastAppVersion) {
        this.lastAppVersion = lastAppVersion;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
