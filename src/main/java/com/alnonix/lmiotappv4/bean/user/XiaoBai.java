/*
 * Builds a payload of a network ssid and psw plus a nested Data block with host id, server, user
 * name, password and sersion. For Gson, each field name serves as its JSON key, except
 * Data.hostId, which is written under a different key.
 */
package com.alnonix.lmiotappv4.bean.user;

import com.google.gson.annotations.SerializedName;

public class XiaoBai {

    /**
     * Defaults to "alnonix", the same string as CompanyMark.alnonix.hostMark. The constructor never
     * sets it.
     */
    private String company = "alnonix";
    private String ssid;
    private String psw;
    private XiaoBai.Data data;

    /**
     * Stores ssid, psw and data exactly as given, with no null checks.
     */
    public XiaoBai(String ssid, String psw, XiaoBai.Data data) {
        this.ssid = ssid;
        this.psw = psw;
        this.data = data;
    }

    public String getCompany() {
        return company;
    }

    public Data getData() {
        return data;
    }

    public String getPsw() {
        return psw;
    }

    public String getSsid() {
        return ssid;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Has only the implicit no-argument constructor, so callers fill it through setters. password
     * and sersion start with the defaults declared below, and the other three fields start null.
     */
    public static class Data {
        /**
         * Gson reads and writes this field under the key hostID, which differs from the field name
         * only in the case of the final letter.
         */
        @SerializedName("hostID")
        private String hostId;
        private String server;
        private String userName;
        /**
         * A default applied to every new Data, which setPassword replaces.
         */
        private String password = "123456";
        /**
         * Also a declared default, kept unless setSersion changes it.
         */
        private String sersion = "4.0";

        public String getHostId() {
            return hostId;
        }

        public String getPassword() {
            return password;
        }

        public String getSersion() {
            return sersion;
        }

        public String getServer() {
            return server;
        }

        public String getUserName() {
            return userName;
        }

        public void setHostId(String hostId) {
            this.hostId = hostId;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setSersion(String sersion) {
            this.sersion = sersion;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
