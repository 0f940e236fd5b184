/*
 * Holds five directory strings, one per named category: contact_management, apk_packages,
 * head_portrait, visitor_images and id_cards. OssTokenData carries it as remote_directory.
 */
package com.jalnelix.sdk.model;

public class RemoteDirector {
    /**
     * The field names carry the snake_case keys directly with no annotations, so renaming a field
     * changes which key fills it. Any value left out stays null.
     */
    private String contact_management;
    private String apk_packages;
    private String head_portrait;
    private String visitor_images;
    private String id_cards;

    public String getApk_packages() {
        return apk_packages;
    }

    public String getContact_management() {
        return contact_management;
    }

    public String getHead_portrait() {
        return head_portrait;
    }

    public String getId_cards() {
        return id_cards;
    }

    public String getVisitor_images() {
        return visitor_images;
    }

    public void setApk_packages(String apk_packages) {
        this.apk_packages = apk_packages;
    }

    public void setContact_management(String contact_management) {
        this.contact_management = contact_management;
    }

    public void setHead_portrait(String head_portrait) {
        this.head_portrait = head_portrait;
    }

    public void setId_cards(String id_cards) {
        this.id_cards = id_cards;
    }

    public void setVisitor_images(String visitor_images) {
        this.visitor_images = visitor_images;
    }
}
