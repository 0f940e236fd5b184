/*
 * Holds the same ten notice attributes as NoticeDetailData, but with snake_case field names and no
 * annotations. A name-based mapper therefore binds keys such as notice_id straight to the fields.
 * All values are Strings and start null.
 */
package com.jalnelix.sdk.model;

public class NoticeInfo {
    /**
     * The field names are the keys a name-based mapper reads, so renaming one breaks binding for
     * that key.
     */
    private String notice_id;
    private String publisher;
    private String dep_name;
    private String title;
    private String is_urgent;
    private String is_top;
    private String is_system;
    private String add_time;
    private String content;
    private String content_remark;

    public String getNotice_id() {
        return notice_id;
    }

    public void setNotice_id(String notice_id) {
        this.notice_id = notice_id;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getDep_name() {
        return dep_name;
    }

    public void setDep_name(String dep_name) {
        this.dep_name = dep_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIs_urgent() {
        return is_urgent;
    }

    public void setIs_urgent(String is_urgent) {
        this.is_urgent = is_urgent;
    }

    public String getIs_top() {
        return is_top;
    }

    public void setIs_top(String is_top) {
        this.is_top = is_top;
    }

    public String getIs_system() {
        return is_system;
    }

    public void setIs_system(String is_system) {
        this.is_system = is_system;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent_remark() {
        return content_remark;
    }

    /**
     * Unlike the other setters, this one returns this, so calls can chain, e.g.
     * info.setContent_remark(r).getTitle().
     */
    public NoticeInfo setContent_remark(String content_remark) {
        this.content_remark = content_remark;
        return this;
    }
}
