/*
 * Wraps the info attribute so Gson writes it as an object with one info key holding the os and
 * type strings.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.base;

/**
 * The info attribute of a message body: {"info":{"os":"...","type":"..."}}.
 */
public class Info {

    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    /**
     * Both fields are free strings; nothing here restricts their values.
     */
    public static class InfoBean {
        private String os;
        private String type;

        public String getOs() {
            return os;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
