/*
 * Wraps the status attribute so Gson writes one status key around an errcode string.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.base;

/**
 * The status attribute of a message body: {"status":{"errcode":"..."}}.
 */
public class Status {

    private StatusBean status;

    public StatusBean getStatus() {
        return status;
    }

    public void setStatus(StatusBean status) {
        this.status = status;
    }

    public static class StatusBean {
        /**
         * The error code is a string, not a number.
         */
        private String errcode;

        public String getErrcode() {
            return errcode;
        }

        public void setErrcode(String errcode) {
            this.errcode = errcode;
        }
    }
}
