/*
 * Groups the messages for a backup service: listing backups, saving one, fetching one back and
 * deleting one. Each Publish class extends DataPublish, and its constructor sets only opcode and
 * opcmd, so user_id, host_id, type, subtype and config stay null unless a caller sets them. Each
 * Recv class extends DataRecv and adds the payload of its reply. Backups are addressed by back_id:
 * UploadRecv carries one id, CheckRecv lists ids with their metadata, and DeletePublish and
 * DownloadPublish each take an id to act on.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.cloud;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

public class CloudBackup {

    /**
     * Reply carrying a list of backup entries under the key given in the annotation; the list is
     * null when that key is missing.
     */
    public static class CheckRecv extends DataRecv {
        @SerializedName("bakc_list")
        private List<BackupItem> backupList;

        public List<BackupItem> getBackupList() {
            return backupList;
        }

        public void setBackupList(List<BackupItem> backupList) {
            this.backupList = backupList;
        }

        /**
         * One backup entry. The date and time stay a string exactly as sent, with no parsing here.
         */
        public static class BackupItem {
            @SerializedName("back_id")
            private String backupId;

            @SerializedName("back_datetime")
            private String backupDateTime;

            @SerializedName("back_type")
            private String backupType;

            @SerializedName("back_filename")
            private String backupFileName;

            public String getBackupDateTime() {
                return backupDateTime;
            }

            public String getBackupFileName() {
                return backupFileName;
            }

            public String getBackupId() {
                return backupId;
            }

            public String getBackupType() {
                return backupType;
            }

            public void setBackupDateTime(String backupDateTime) {
                this.backupDateTime = backupDateTime;
            }

            public void setBackupFileName(String backupFileName) {
                this.backupFileName = backupFileName;
            }

            public void setBackupId(String backupId) {
                this.backupId = backupId;
            }

            public void setBackupType(String backupType) {
                this.backupType = backupType;
            }
        }

    }

    /**
     * Sends an account id and a back_type with opcode back_list and opcmd 01. The account goes in
     * account_id, separate from the inherited user_id, which stays null here.
     */
    public static class CheckPublish extends DataPublish {

        @SerializedName("account_id")
        private String accountId;

        @SerializedName("back_type")
        private String backupType;

        public CheckPublish(String accountId, String type) {
            this.accountId = accountId;
            this.backupType = type;
            this.setOpCode("back_list");
            this.setOpCmd("01");
        }

        public String getAccountId() {
            return accountId;
        }

        public String getBackupType() {
            return backupType;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public void setBackupType(String backupType) {
            this.backupType = backupType;
        }
    }

    /**
     * Uses the same back_id key as BackupItem and UploadRecv, so an id read from either can be
     * passed in unchanged.
     */
    public static class DeletePublish extends DataPublish {

        @SerializedName("back_id")
        private String backupId;

        public DeletePublish(String id) {
            this.backupId = id;
            this.setOpCode("back_del");
            this.setOpCmd("01");
        }

        public String getBackupId() {
            return backupId;
        }

        public void setBackupId(String backupId) {
            this.backupId = backupId;
        }
    }

    /**
     * Same shape as DeletePublish but with opcode back_load; only the opcode tells the two
     * requests apart.
     */
    public static class DownloadPublish extends DataPublish {

        @SerializedName("back_id")
        private String backupId;

        public DownloadPublish(String id) {
            this.backupId = id;
            this.setOpCode("back_load");
            this.setOpCmd("01");
        }

        public String getBackupId() {
            return backupId;
        }

        public void setBackupId(String backupId) {
            this.backupId = backupId;
        }
    }

    /**
     * Reply holding one backup's content as a single string, along with its back_type; any
     * decoding of the content is left to the caller.
     */
    public static class DownloadRecv extends DataRecv {
        @SerializedName("back_type")
        private String backupType;
        private String content;

        public String getBackupType() {
            return backupType;
        }

        public String getContent() {
            return content;
        }

        public void setBackupType(String backupType) {
            this.backupType = backupType;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * Reply that adds a single back_id to the common header.
     */
    public static class UploadRecv extends DataRecv {
        @SerializedName("back_id")
        private String backupId;

        public String getBackupId() {
            return backupId;
        }

        public void setBackupId(String backupId) {
            this.backupId = backupId;
        }
    }

    public static class UploadPublish extends DataPublish {

        @SerializedName("back_type")
        private String backupType;

        @SerializedName("back_filename")
        private String backupFileName;

        @SerializedName("account_id")
        private String accountId;

        private String content;

        /**
         * Sets all four payload fields at once and uses opcode back_save. Content is stored as
         * given, so any encoding has to be applied before calling.
         */
        public UploadPublish(String accountId, String type, String fileName, String content) {
            this.accountId = accountId;
            this.backupType = type;
            this.backupFileName = fileName;
            this.content = content;
            this.setOpCode("back_save");
            this.setOpCmd("01");
        }

        public String getAccountId() {
            return accountId;
        }

        public String getBackupFileName() {
            return backupFileName;
        }

        public String getBackupType() {
            return backupType;
        }

        public String getContent() {
            return content;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public void setBackupFileName(String backupFileName) {
            this.backupFileName = backupFileName;
        }

        public void setBackupType(String backupType) {
            this.backupType = backupType;
        }

        /**
         * The parameter name differs from the field, but the setter writes content, the same field
         * the constructor fills.
         */
        public void setContent(String backupContent) {
            this.content = backupContent;
        }
    }
}
