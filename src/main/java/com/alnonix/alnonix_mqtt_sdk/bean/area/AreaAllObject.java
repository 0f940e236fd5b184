/*
 * Defines a read request for the objects linked to an area, together with the shape of its reply.
 * Publish fills the envelope it inherits from DataPublish with fixed values (op command 10011, op
 * code r, type config, subtype alnonix-config) and adds the area ID and object type. Recv is the
 * object Gson fills from the reply. It holds a list of entries, and each entry splits the area's
 * objects into a device list and a scene list of the same record type.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.area;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

public class AreaAllObject {

    public static class Recv extends DataRecv {

        /**
         * This field is named config, like the envelope field, but is typed as a list of entries.
         * It is null when the reply has no config key and an empty list when the reply has an
         * empty array.
         */
        private List<Objects> config;

        public List<Objects> getConfig() {
            return config;
        }

        public void setConfig(List<Objects> config) {
            this.config = config;
        }

        /**
         * Inside this class and its nested type, the bare name Object means the nested class
         * below, not java.lang.Object. So both List<Object> fields hold records of that class, and
         * any use of the platform type here must be written fully qualified.
         */
        public static class Objects {
            private List<Object> device;
            private List<Object> scene;

            public List<Object> getDevice() {
                return device;
            }

            public List<Object> getScene() {
                return scene;
            }

            public void setDevice(List<Object> device) {
                this.device = device;
            }

            public void setScene(List<Object> scene) {
                this.scene = scene;
            }

            /**
             * Holds one linked object, used for both devices and scenes. Gson maps obj_id and
             * obj_name onto id and name, and any key absent from the reply leaves its field null.
             */
            public static class Object {

                @SerializedName("area_id")
                private String areaId;
                @SerializedName("create_date")
                private String createDate;
                @SerializedName("obj_id")
                private String id;
                @SerializedName("obj_name")
                private String name;
                private String remark;
                private String status;

                public String getAreaId() {
                    return areaId;
                }

                public String getCreateDate() {
                    return createDate;
                }

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getRemark() {
                    return remark;
                }

                public String getStatus() {
                    return status;
                }

                public void setAreaId(String areaId) {
                    this.areaId = areaId;
                }

                public void setCreateDate(String createDate) {
                    this.createDate = createDate;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setRemark(String remark) {
                    this.remark = remark;
                }

                public void setStatus(String status) {
                    this.status = status;
                }
            }
        }
    }

    public static class Publish extends DataPublish {

        @SerializedName("area_id")
        private String areaId;//区域ID
        @SerializedName("obj_type")
        private String objType;//对象类型

        /**
         * Sets the request-specific fields first, then the shared envelope: an empty config, op
         * command 10011 with op code r, and type config with subtype alnonix-config. The same op
         * command appears with op code w in AreaImportObjectPublish and with op code d in
         * AreaRemoveObjectPublish.
         */
        public Publish(String userId, String hostId, String areaId, String objType) {
            this.areaId = areaId;
            this.objType = objType;

            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("10011");
            setOpCode("r");
            setSubtype("alnonix-config");
            setType("config");
        }

        public String getAreaId() {
            return areaId;
        }

        public String getObjType() {
            return objType;
        }

        public void setAreaId(String areaId) {
            this.areaId = areaId;
        }

        public void setObjType(String objType) {
            this.objType = objType;
        }
    }
}
