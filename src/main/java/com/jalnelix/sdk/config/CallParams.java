/*
 * Carries the settings an outgoing call is placed with. CallParamsBuilder fixes the target, the
 * headers and the video switch at build time. The labels and the secure flag are set afterwards
 * through plain setters, so the instance stays mutable apart from target and headers. toString
 * prints every field for logs.
 */
package com.jalnelix.sdk.config;

import java.util.HashMap;

/**
 * What an outgoing call is placed with: the SIP target, extension headers (X-room-id,
 * X-room-no), the media switches, and the call's labels kept in JalneLixPhoneCallInfo.
 */
public class CallParams {

    private final String target;
    /**
     * This is the builder's own map, not a copy, so headers added on the builder after build()
     * also show up here.
     */
    private final HashMap<String, String> headers;
    private boolean secure = false;
    /**
     * Audio is on and secure is off for every new instance; the builder sets neither, and only
     * secure has a setter.
     */
    private boolean audioEnabled = true;
    private boolean videoEnabled;
    private String jalnelixName;
    private String direction;
    private TerminalType terminalType = TerminalType.UNKNOWN;
    private TerminalType deviceType = TerminalType.UNKNOWN;
    private String roomId;
    private String doorId;
    private String title;

    /**
     * Only target, headers and videoEnabled come from the builder; the labels start as null and
     * both terminal types as UNKNOWN.
     */
    private CallParams(CallParamsBuilder builder) {
        target = builder.target;
        headers = builder.headers;
        videoEnabled = builder.videoEnabled;
    }

    public String getTarget() {
        return target;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public void setJalnelixName(String jalnelixName) {
        this.jalnelixName = jalnelixName;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setTerminalType(TerminalType terminalType) {
        this.terminalType = terminalType;
    }

    public void setDeviceType(TerminalType deviceType) {
        this.deviceType = deviceType;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setDoorId(String doorId) {
        this.doorId = doorId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "CallParams{" +
                "target='" + target + '\'' +
                ", headers=" + headers +
                ", secure=" + secure +
                ", audioEnabled=" + audioEnabled +
                ", videoEnabled=" + videoEnabled +
                ", jalnelixName='" + jalnelixName + '\'' +
                ", direction='" + direction + '\'' +
                ", terminalType=" + terminalType +
                ", deviceType=" + deviceType +
                ", roomId='" + roomId + '\'' +
                ", doorId='" + doorId + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    public static class CallParamsBuilder {
        private final String target;
        private final HashMap<String, String> headers = new HashMap<>();
        /**
         * Video is on unless the builder turns it off, so CallParams' own false default for the
         * field is always overwritten.
         */
        private boolean videoEnabled = true;

        public CallParamsBuilder(String target) {
            this.target = target;
        }

        /**
         * A repeated header name replaces the earlier value, as HashMap.put does.
         */
        public CallParamsBuilder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public CallParamsBuilder setVideoEnabled(boolean videoEnabled) {
            this.videoEnabled = videoEnabled;
            return this;
        }

        public CallParams build() {
            return new CallParams(this);
        }
    }
}
