/*
 * Immutable SIP account settings built with Builder from a username and password; the domain, the
 * transport and the RTCP feedback switch are optional.
 */
package com.jalnelix.sdk.config;

/**
 * The SIP account to register (JalneLixPhoneService.registerSipAccount), built from the account
 * the cloud gave: number, password, domain, the transport and RTCP feedback switch.
 */
public class SipAccountConfig {

    public final String username;
    public final String password;
    public final String domain;
    public final String proxy;
    public final String authName;
    public final String displayName;
    public final int transType;
    public final int registerExpire;
    public final boolean webrtcMode;
    public final boolean sendRegister;
    public final boolean rtcpFb;

    private SipAccountConfig(Builder builder) {
        username = builder.username;
        password = builder.password;
        domain = builder.domain;
        proxy = builder.proxy;
        // The username also serves as the authentication name and the display name, and no builder
        // option sets them apart.
        authName = builder.username;
        displayName = builder.username;
        transType = builder.transType;
        registerExpire = builder.registerExpire;
        // WebRTC mode is off and REGISTER sending is on for every account.
        webrtcMode = false;
        sendRegister = true;
        rtcpFb = builder.rtcpFb;
    }

    public static class Builder {
        private final String username;
        private final String password;
        private String domain;
        /**
         * Defaults are no proxy, UDP transport, a register expiry of 1800 and RTCP feedback on;
         * domain stays null unless setDomain is called.
         */
        private String proxy = "";
        private int transType = com.jalnelix.sdk.SipSettings.TRANSPORT_UDP;
        private int registerExpire = 1800;
        private boolean rtcpFb = true;

        public Builder(String username, String password) {
            this.username = username;
            this.password = password;
        }

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder enableRtcpFb(boolean rtcpFb) {
            this.rtcpFb = rtcpFb;
            return this;
        }

        /**
         * Takes a SipSettings transport constant and stores it without checking.
         */
        public Builder setTransportType(int transType) {
            this.transType = transType;
            return this;
        }

        public SipAccountConfig build() {
            return new SipAccountConfig(this);
        }
    }
}
