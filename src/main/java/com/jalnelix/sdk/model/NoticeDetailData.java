/*
 * Holds one notice's details as Gson binds them. @SerializedName maps snake_case keys such as
 * add_time and notice_id onto camelCase fields, while content, publisher and title match their
 * keys by field name. Every value, including the is_ flags and the id, is kept as a String, so
 * callers compare text rather than booleans or numbers.
 */
package com.jalnelix.sdk.model;

import com.google.gson.annotations.SerializedName;

public class NoticeDetailData {
    @SerializedName("add_time")
    private String addTime;
    /**
     * Has no annotation, so Gson uses the field name; renaming this field changes the key it
     * reads.
     */
    private String content;
    @SerializedName("content_remark")
    private String contentRemark;
    @SerializedName("dep_name")
    private String depName;
    /**
     * The three is_ flags arrive as strings and nothing here parses them, so a missing key leaves
     * null rather than false.
     */
    @SerializedName("is_system")
    private String isSystem;
    @SerializedName("is_top")
    private String isTop;
    @SerializedName("is_urgent")
    private String isUrgent;
    @SerializedName("notice_id")
    private String noticeId;
    private String publisher;
    private String title;

    public String getAddTime() {
        return addTime;
    }

    public String getContent() {
        return content;
    }

    public String getContentRemark() {
        return contentRemark;
    }

    public String getDepName() {
        return depName;
    }

    public String getIsSystem() {
        return isSystem;
    }

    public String getIsTop() {
        return isTop;
    }

    public String getIsUrgent() {
        return isUrgent;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getTitle() {
        return title;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentRemark(String contentRemark) {
        this.contentRemark = contentRemark;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }

    public void setIsSystem(String isSystem) {
        this.isSystem = isSystem;
    }

    public void setIsTop(String isTop) {
        this.isTop = isTop;
    }

    public void setIsUrgent(String isUrgent) {
        this.isUrgent = isUrgent;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
