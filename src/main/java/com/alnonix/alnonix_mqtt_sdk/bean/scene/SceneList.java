/*
 * Describes the scene-list exchange as two Gson-mapped beans. Publish fills the inherited request
 * fields with a user id, a host id and fixed command values. Recv holds the reply, whose config
 * field is a list of Scene records. A caller builds Publish with the two ids only, while Recv and
 * Scene are filled through their setters or by Gson. Gson matches each annotated field to its
 * snake_case JSON key and every other field to its own name. All Scene fields are strings, so
 * dates, ids and status stay as text and are not parsed here.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.scene;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.io.Serializable;
import java.util.List;

/**
 * 场景列表
 */

public class SceneList {

    /**
     * Request for the scene list; every value except the two ids is fixed, so instances differ
     * only in userId and hostId.
     */
    public static class Publish extends DataPublish {
        public Publish(String userId, String hostId) {
            setUserId(userId);
            setHostId(hostId);
            // Config is set to an empty string rather than left unset; on the request it is a
            // plain string, while Recv types its own config as a list of Scene.
            setConfig("");
            // The type and subtype pair is the same one SceneSwitchBind uses with "10021", and the
            // unbind request uses it with "10013" and "u", so the op command and op code are what
            // tell these requests apart.
            setOpCmd("10014");
            setOpCode("r");
            setSubtype("alnonix-config");
            setType("config");
        }
    }

    /**
     * Reply bean: config stays null until it is set or filled by Gson, so a caller must tell a
     * missing key (null) apart from an empty list.
     */
    public static class Recv extends DataRecv {

        private List<Scene> config;

        public List<Scene> getConfig() {
            return config;
        }

        public void setConfig(List<Scene> config) {
            this.config = config;
        }

        /**
         * One scene record; it implements Serializable so it can also go through Java object
         * serialization, with its version id pinned below.
         */
        public static class Scene implements Serializable {

            /**
             * Keeping this value fixed lets previously serialized Scene objects still deserialize
             * after compatible field changes; changing it makes those older forms fail with
             * InvalidClassException.
             */
            private static final long serialVersionUID = -2938635821823029601L;

            @SerializedName("create_date")
            private String createDate;
            /**
             * editHomePage, remark and status carry no annotation, so Gson matches them to JSON
             * keys spelled exactly like the field names, and renaming one of them changes the key
             * that is read.
             */
            private String editHomePage;
            @SerializedName("exec_type")
            private String execType;
            /**
             * The scene_id key lands in a field named id, so code searching by JSON key must go by
             * the annotation string, not by the getter name.
             */
            @SerializedName("scene_id")
            private String id;
            @SerializedName("scene_img")
            private String img;
            @SerializedName("scene_name")
            private String name;
            /**
             * The area_one and area_two keys each map to an id and a name field; renaming the Java
             * field is harmless, but editing the annotation string changes which JSON key fills
             * it.
             */
            @SerializedName("area_one_id")
            private String primaryAreaId;
            @SerializedName("area_one_name")
            private String primaryAreaName;
            private String remark;
            @SerializedName("area_two_id")
            private String secondaryAreaId;
            @SerializedName("area_two_name")
            private String secondaryAreaName;
            private String status;
            @SerializedName("scene_type")
            private String type;
            @SerializedName("scene_type_id")
            private String typeId;
            @SerializedName("update_date")
            private String updateDate;
            @SerializedName("scene_user_id")
            private String userId;

            public String getCreateDate() {
                return createDate;
            }

            public String getEditHomePage() {
                return editHomePage;
            }

            public String getExecType() {
                return execType;
            }

            public String getId() {
                return id;
            }

            public String getImg() {
                return img;
            }

            public String getName() {
                return name;
            }

            public String getPrimaryAreaId() {
                return primaryAreaId;
            }

            public String getPrimaryAreaName() {
                return primaryAreaName;
            }

            public String getRemark() {
                return remark;
            }

            public String getSecondaryAreaId() {
                return secondaryAreaId;
            }

            public String getSecondaryAreaName() {
                return secondaryAreaName;
            }

            public String getStatus() {
                return status;
            }

            public String getType() {
                return type;
            }

            public String getTypeId() {
                return typeId;
            }

            public String getUpdateDate() {
                return updateDate;
            }

            public String getUserId() {
                return userId;
            }

            public void setCreateDate(String createDate) {
                this.createDate = createDate;
            }

            public void setEditHomePage(String editHomePage) {
                this.editHomePage = editHomePage;
            }

            public void setExecType(String execType) {
                this.execType = execType;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPrimaryAreaId(String primaryAreaId) {
                this.primaryAreaId = primaryAreaId;
            }

            public void setPrimaryAreaName(String primaryAreaName) {
                this.primaryAreaName = primaryAreaName;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public void setSecondaryAreaId(String secondaryAreaId) {
                this.secondaryAreaId = secondaryAreaId;
            }

            public void setSecondaryAreaName(String secondaryAreaName) {
                this.secondaryAreaName = secondaryAreaName;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setTypeId(String typeId) {
                this.typeId = typeId;
            }

            public void setUpdateDate(String updateDate) {
                this.updateDate = updateDate;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }
        }
    }
}
