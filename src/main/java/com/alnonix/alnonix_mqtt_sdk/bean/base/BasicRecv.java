package com.alnonix.alnonix_mqtt_sdk.bean.base;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The part of every incoming message that routing reads: head.cmd and the status attribute's
 * errcode. The datas are read later as JSON by the handlers.
 */
public class BasicRecv {

    private Head head;
    private Body body;

    public Head getHead() {
        return head;
    }

    public Body getBody() {
        return body;
    }

    public static class Head {
        private String cmd;
        @SerializedName("session_id")
        private String sessionId;

        public String getCmd() {
            return cmd;
        }

        public String getSessionId() {
            return sessionId;
        }
    }

    public static class Body {
        private List<Attributes> attributes;

        public List<Attributes> getAttributes() {
            return attributes;
        }

        public static class Attributes {
            private Status status;

            public Status getStatus() {
                return status;
            }

            public static class Status {
                @SerializedName("errcode")
                private String errorCode;

                public String getErrorCode() {
                    return errorCode;
                }
            }
        }
    }
}
