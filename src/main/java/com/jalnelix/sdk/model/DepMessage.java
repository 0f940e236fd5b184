/*
 * Represents one message with its status, text, tag, author id, attached photo names and a list of
 * ReplyInfo replies, all filled by Gson from JSON. status and content carry no annotation and bind
 * by field name; the other fields use their @SerializedName keys.
 */
package com.jalnelix.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DepMessage {

    private String status;
    private String content;
    @SerializedName("tag_type")
    private String tagType;
    @SerializedName("create_time")
    private String createTime;
    /**
     * tagType and tagTypeInfo pair a code with its label text, and nothing here keeps the two in
     * step.
     */
    @SerializedName("tag_type_info")
    private String tagTypeInfo;
    @SerializedName("user_id")
    private String userId;
    /**
     * Both lists stay null, not empty, when their keys are absent from the JSON, because no field
     * initialiser gives them a default. Check them before iterating.
     */
    @SerializedName("photos_name")
    private List<String> photosName;
    @SerializedName("reply_list")
    private List<ReplyInfo> replyList;

    /**
     * 留言处理状态
     */
    public String getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public String getTagType() {
        return tagType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getTagTypeInfo() {
        return tagTypeInfo;
    }

    public String getUserId() {
        return userId;
    }


    public List<String> getPhotosName() {
        return photosName;
    }

    /**
     * 回复集合
     */
    public List<ReplyInfo> getReplyList() {
        return replyList;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setTagTypeInfo(String tagTypeInfo) {
        this.tagTypeInfo = tagTypeInfo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPhotosName(List<String> photosName) {
        this.photosName = photosName;
    }

    public void setReplyList(List<ReplyInfo> replyList) {
        this.replyList = replyList;
    }
}
