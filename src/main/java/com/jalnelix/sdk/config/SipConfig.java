/*
 * Immutable settings for starting the SIP engine, copied field by field from SipConfigBuilder in
 * build().
 */
package com.jalnelix.sdk.config;

/**
 * Settings the SIP engine is started with (JalneLixPhoneService.startSipEngine / loadConfig):
 * user agent, engine log, STUN/TURN servers, RTP ports, codecs and the voice processing
 * switches. Built with SipConfigBuilder; the builder's defaults are the SDK's settings.
 */
public class SipConfig {

    public final String userAgent;
    public final boolean logOn;
    public final int logLevel;
    public final String stunServer;
    public final int stunServerPort;
    public final String turnServer;
    public final int turnServerPort;
    public final String turnUsername;
    public final String turnPassword;
    public final int rtpPortStart;
    public final int rtpPortEnd;
    public final String audioCodecs;
    public final String videoCodecs;
    public final int rtpPacketTimeoutMs;
    public final boolean aecEnabled;
    public final boolean aecMobile;
    public final boolean agcEnabled;
    public final boolean nsEnabled;

    /**
     * Each field takes the builder's value unchanged and nothing is validated, so empty STUN or
     * TURN server strings are kept as they are.
     */
    private SipConfig(SipConfigBuilder builder) {
        userAgent = builder.userAgent;
        logOn = builder.logOn;
        logLevel = builder.logLevel;
        stunServer = builder.stunServer;
        stunServerPort = builder.stunServerPort;
        turnServer = builder.turnServer;
        turnServerPort = builder.turnServerPort;
        turnUsername = builder.turnUsername;
        turnPassword = builder.turnPassword;
        rtpPortStart = builder.rtpPortStart;
        rtpPortEnd = builder.rtpPortEnd;
        audioCodecs = builder.audioCodecs;
        videoCodecs = builder.videoCodecs;
        rtpPacketTimeoutMs = builder.rtpPacketTimeoutMs;
        aecEnabled = builder.aecEnabled;
        aecMobile = builder.aecMobile;
        agcEnabled = builder.agcEnabled;
        nsEnabled = builder.nsEnabled;
    }

    /**
     * The builder exposes only build(), so every SipConfig carries the defaults below.
     */
    public static class SipConfigBuilder {
        private String userAgent = "JalnelixSDK Android";
        private boolean logOn = true;
        private int logLevel = 3;
        /**
         * STUN and TURN hosts are empty strings while their ports stay at 3478, and the TURN
         * credentials are empty as well.
         */
        private String stunServer = "";
        private int stunServerPort = 3478;
        private String turnServer = "";
        private int turnServerPort = 3478;
        private String turnUsername = "";
        private String turnPassword = "";
        /**
         * RTP media ports range from 20000 to 30000.
         */
        private int rtpPortStart = 20000;
        private int rtpPortEnd = 30000;
        /**
         * Codec lists are comma-separated names, in the order written.
         */
        private String audioCodecs = "opus,PCMA,PCMU";
        private String videoCodecs = "H264,VP8";
        /**
         * By its name the value is in milliseconds, so 30000 is 30 seconds.
         */
        private int rtpPacketTimeoutMs = 30000;
        /**
         * Echo cancellation, its mobile mode, gain control and noise suppression all start
         * enabled.
         */
        private boolean aecEnabled = true;
        private boolean aecMobile = true;
        private boolean agcEnabled = true;
        private boolean nsEnabled = true;

        public SipConfig build() {
            return new SipConfig(this);
        }
    }
}
