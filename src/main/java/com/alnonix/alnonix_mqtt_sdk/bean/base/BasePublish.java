/*
 * Holds the outgoing envelope that Gson turns into JSON: Head carries the routing fields and Body
 * carries the attribute and data lists. Every field is a plain string or list set through a
 * setter, so nothing is checked or defaulted here; unset fields stay null, and Gson by default
 * leaves null fields out of the JSON.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.base;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Envelope of every outgoing message: {"head":{...},"body":{"attributes":[status, info],"datas":[...]}}.
 */
public class BasePublish {

    private Head head;
    private Body body;

    public Head getHead() {
        return head;
    }

    public void setHead(Head head) {
        this.head = head;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Head {
        private String cmd;
        @SerializedName("session_id")
        private String sessionId;
        private String version;
        /**
         * Written under the key timestamp; the value is a string, not a number.
         */
        @SerializedName("timestamp")
        private String timeStamp;
        private String uuid;
        private String topic;

        public String getCmd() {
            return cmd;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }
    }

    public static class Body {
        /**
         * Typed as Object so the Status and Info attribute objects, or anything else, can sit in
         * one list, and Gson writes each element by its runtime fields.
         */
        private List<Object> attributes;
        /**
         * Serialized as datas, the key the envelope uses for the payload list.
         */
        @SerializedName("datas")
        private List<Object> data;

        public List<Object> getAttributes() {
            return attributes;
        }

        public void setAttributes(List<Object> attributes) {
            this.attributes = attributes;
        }

        public List<Object> getData() {
            return data;
        }

        public void setData(List<Object> data) {
            this.data = data;
        }
    }
}
