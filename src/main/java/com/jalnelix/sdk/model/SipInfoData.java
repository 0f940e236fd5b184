/*
 * Holds the SIP account credentials and domain, the ICE, RTCP feedback and transport port
 * settings, the MQTT host and port, and the user and app identity along with an ID card API key
 * and secret. The constructor sets only the three account fields, and later setters fill in the
 * rest. Five of those setters return this so that calls can be chained. Two comparison methods
 * each check a separate group of fields, so a caller can see whether two snapshots differ in the
 * account group or in the transport group.
 */
package com.jalnelix.sdk.model;

import java.io.Serializable;

/**
 * Sip 认证信息 包括ice ,turn服务信息
 *
 */
public class SipInfoData implements Serializable {
    /**
     * The SIP fields are public, so code such as SipRegisterReceiver reads sip_no, sip_password,
     * sip_domain and rtcp_fb directly instead of through getters.
     */
    public String sip_no;  //sip呼叫的sip分机号码
    public String sip_password; //sip 分机认证密码
    public String sip_domain;  //sip服务域名

    public String ice;
    /**
     * Kept as a string. SipRegisterReceiver treats only "0" as off, so null or any other value
     * turns RTCP feedback on.
     */
    public String rtcp_fb;
    /**
     * Ports are stored as strings with no parsing or range check, so any text is accepted.
     */
    public String tls_port;
    public String tcp_port;
    public String udp_port;

    public String mqtt_host;
    public String mqtt_port;

    public String user_id;
    private String app_name;
    private String open_id;

    private String id_card_api_key;
    private String id_card_api_secret;

    public String getApp_name() {
        return app_name;
    }

    public String getId_card_api_key() {
        return id_card_api_key;
    }

    public String getId_card_api_secret() {
        return id_card_api_secret;
    }

    public String getMqtt_host() {
        return mqtt_host;
    }

    public String getMqtt_port() {
        return mqtt_port;
    }

    public String getOpen_id() {
        return open_id;
    }

    public String getUser_id() {
        return user_id;
    }

    /**
     * Only the three account fields are set here. Every other field stays null until its setter
     * runs.
     */
    public SipInfoData(String sipno, String sipPassword, String sipDomain) {
        this.sip_password = sipPassword;
        this.sip_no = sipno;
        this.sip_domain = sipDomain;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    /**
     * Returns this so that calls can be chained, for example new SipInfoData(a, b,
     * c).setIce(x).setUdpPort(y).
     */
    public SipInfoData setIce(String ice) {
        this.ice = ice;
        return this;
    }

    public void setId_card_api_key(String id_card_api_key) {
        this.id_card_api_key = id_card_api_key;
    }

    public void setId_card_api_secret(String id_card_api_secret) {
        this.id_card_api_secret = id_card_api_secret;
    }

    public void setMqtt_host(String mqtt_host) {
        this.mqtt_host = mqtt_host;
    }

    public void setMqtt_port(String mqtt_port) {
        this.mqtt_port = mqtt_port;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public SipInfoData setRtcpFb(String rtcpFb) {
        this.rtcp_fb = rtcpFb;
        return this;
    }

    public SipInfoData setTcpPort(String tcpPort) {
        this.tcp_port = tcpPort;
        return this;
    }

    public SipInfoData setTlsPort(String tlsPort) {
        this.tls_port = tlsPort;
        return this;
    }

    public SipInfoData setUdpPort(String udpPort) {
        this.udp_port = udpPort;
        return this;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Returns true for the same instance. It also returns true when res is exactly SipInfoData,
     * not a subclass, and sip_no, sip_password, sip_domain and rtcp_fb all match, with two nulls
     * counting as equal. ICE, the ports, MQTT and identity fields are ignored, so two objects that
     * differ only in tls_port still return true.
     */
    public boolean isNoReRegister(SipInfoData res) {
        if (this == res) return true;
        if (res == null || SipInfoData.class != res.getClass())
            return false;

        // Null-safe comparison: if this side is null, the field matches only when the other side
        // is also null.
        if (this.sip_no != null ? !this.sip_no.equals(res.sip_no) : res.sip_no != null)
            return false;

        if (this.sip_password != null ? !this.sip_password.equals(res.sip_password) : res.sip_password != null)
            return false;

        if (this.sip_domain != null ? !this.sip_domain.equals(res.sip_domain) : res.sip_domain != null)
            return false;
        if (this.rtcp_fb != null ? !this.rtcp_fb.equals(res.rtcp_fb) : res.rtcp_fb != null)
            return false;
        return true;
    }

    /**
     * Uses the same rules but compares only ice and the three ports. Two objects with different
     * sip_password values can still return true here.
     */
    public boolean isNoReStart(SipInfoData res) {
        if (this == res) return true;
        if (res == null || SipInfoData.class != res.getClass())
            return false;

        if (this.ice != null ? !this.ice.equals(res.ice) : res.ice != null)
            return false;
        if (this.tls_port != null ? !this.tls_port.equals(res.tls_port) : res.tls_port != null)
            return false;
        if (this.tcp_port != null ? !this.tcp_port.equals(res.tcp_port) : res.tcp_port != null)
            return false;

        if (this.udp_port != null ? !this.udp_port.equals(res.udp_port) : res.udp_port != null)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Prints every field but writes "***" for a non-null sip_password or id_card_api_secret,
        // and null when they are unset.
        return "SipInfoData{" +
                ", sip_no='" + sip_no + '\'' +
                ", sip_password='" + (sip_password == null ? null : "***") + '\'' +
                ", sip_domain='" + sip_domain + '\'' +
                ", ice='" + ice + '\'' +
                ", rtcp_fb='" + rtcp_fb + '\'' +
                ", tls_port='" + tls_port + '\'' +
                ", tcp_port='" + tcp_port + '\'' +
                ", udp_port='" + udp_port + '\'' +
                ", mqtt_host='" + mqtt_host + '\'' +
                ", mqtt_port='" + mqtt_port + '\'' +
                ", user_id='" + user_id + '\'' +
                ", app_name='" + app_name + '\'' +
                ", open_id='" + open_id + '\'' +
                ", id_card_api_key='" + id_card_api_key + '\'' +
                ", id_card_api_secret='" + (id_card_api_secret == null ? null : "***") + '\'' +
                '}';
    }
}
