/*
 * Pairs the request that reads the automation list with its reply. Publish sends readtype, passed
 * through unchanged, under command 10018 with op code "r" and an empty config. Recv reads a config
 * array of Auto entries, one per automation. Their keys match the ones AutoCreatePublish writes,
 * plus user_id. Auto is Serializable, so a received entry can be carried through Java
 * serialization as a whole.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.auto;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("ALL")
public class AutoList {

    public static class Publish extends DataPublish {
        /**
         * The value is stored and sent as given; no set of allowed values is enforced here.
         */
        @SerializedName("readtype")
        private String readType;

        public Publish(String userId, String hostId, String readType) {
            this.readType = readType;

            setUserId(userId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("10018");
            setOpCode("r");
            setSubtype("alnonix-config");
            setType("config");
        }

        public String getReadType() {
            return readType;
        }

        public void setReadType(String readType) {
            this.readType = readType;
        }
    }

    public static class Recv extends DataRecv {
        /**
         * Gson reads this from the key config. If the reply lacks it, the field stays null, so an
         * empty list and a missing list are distinct cases for callers.
         */
        private List<Auto> config;

        public List<Auto> getConfig() {
            return config;
        }

        public void setConfig(List<Auto> config) {
            this.config = config;
        }

        /**
         * Implementing Serializable is what sets this apart from the other reply beans. Every
         * field is a String, which is itself serializable, so an instance can be written whole.
         */
        public static class Auto implements Serializable {

            /**
             * Pinned explicitly, so adding or removing fields does not change the stream id.
             * Changing the number itself makes previously serialized instances fail to load with
             * an InvalidClassException.
             */
            private static final long serialVersionUID = -2428175134067875840L;
            @SerializedName("link_id")
            private String id;
            /**
             * This key is absent from AutoCreatePublish's own fields, where the user id goes
             * through the inherited setUserId instead.
             */
            @SerializedName("user_id")
            private String userId;
            @SerializedName("link_name")
            private String name;
            @SerializedName("link_img")
            private String img;
            @SerializedName("link_type")
            private String type;
            @SerializedName("auto_push_msg")
            private String autoPushMsg;
            @SerializedName("exec_status")
            private String execStatus;
            @SerializedName("exec_type")
            private String execType;
            @SerializedName("create_date")
            private String createDate;
            private String xor;
            private String status;
            private String remark;

            public String getAutoPushMsg() {
                return autoPushMsg;
            }

            public String getCreateDate() {
                return createDate;
            }

            public String getExecStatus() {
                return execStatus;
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

            public String getRemark() {
                return remark;
            }

            public String getStatus() {
                return status;
            }

            public String getType() {
                return type;
            }

            public String getUserId() {
                return userId;
            }

            public String getXor() {
                return xor;
            }

             public void setAutoPushMsg(String autoPushMsg) {
                this.autoPushMsg = autoPushMsg;
            }

            public void setCreateDate(String createDate) {
                this.createDate = createDate;
            }

            public void setExecStatus(String execStatus) {
                this.execStatus = execStatus;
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

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public void setXor(String xor) {
                this.xor = xor;
            }
        }
    }
}
