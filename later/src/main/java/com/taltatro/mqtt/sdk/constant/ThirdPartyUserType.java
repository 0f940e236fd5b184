package com.taltatro.mqtt.sdk.constant;

/**
 * The kinds of non-phone users a host can have. A host user of a kind is registered as
 * "&lt;prefix&gt;_&lt;id&gt;" with the kind's type (HostRegister.Publish).
 */
public enum ThirdPartyUserType {
    TM("tm"),
    DINGDONG("dingdong"),
    XIAOBAI("xiaobai"),
    BGMUSIC("bgmusic"),
    MZ("mz"),
    XIAODU("xiaodu");

    private final String type;

    ThirdPartyUserType(String type) {
        this.type = type;
    }

    /** The type a host keeps for the user. */
    public String getType() {
        return type;
    }

    /** The prefix of the user's id. */
    public String getPrefix() {
        return type;
    }
}
