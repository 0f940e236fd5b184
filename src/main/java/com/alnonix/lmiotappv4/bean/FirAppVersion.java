/*
 * Gson model of an app-version response. Fields without annotations are matched to JSON keys of
 * exactly the same name, while direct_install_url, update_url and updated_at use snake_case keys
 * mapped by annotation; the nested binary object contributes only its fsize value. Missing keys
 * leave strings null, ints 0 and binary null.
 */
package com.alnonix.lmiotappv4.bean;

import com.google.gson.annotations.SerializedName;

public class FirAppVersion {

    private String name;
    private String version;
    private String changelog;
    private String build;
    private String installUrl;
    @SerializedName("direct_install_url")
    private String directInstallUrl;
    @SerializedName("update_url")
    private String updateUrl;
    /**
     * Null when the response has no binary object, in which case getBinary().getFileSize() throws
     * a NullPointerException.
     */
    private Binary binary;
    @SerializedName("updated_at")
    private int updatedAt;
    private String versionShort;

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getChangelog() {
        return changelog;
    }

    public String getBuild() {
        return build;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public String getDirectInstallUrl() {
        return directInstallUrl;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public Binary getBinary() {
        return binary;
    }

    public int getUpdatedAt() {
        return updatedAt;
    }

    public String getVersionShort() {
        return versionShort;
    }

    public void setBinary(Binary binary) {
        this.binary = binary;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }

    public void setDirectInstallUrl(String directInstallUrl) {
        this.directInstallUrl = directInstallUrl;
    }

    public void setInstallUrl(String installUrl) {
        this.installUrl = installUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionShort(String versionShort) {
        this.versionShort = versionShort;
    }

    public static class Binary {
        @SerializedName("fsize")
        private int fileSize;

        public int getFileSize() {
            return fileSize;
        }

        public void setFileSize(int fileSize) {
            this.fileSize = fileSize;
        }
    }
}
