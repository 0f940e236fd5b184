package com.taltatro.mqtt.sdk.bean.device.backgroundmusic;

import com.google.gson.JsonElement;

/**
 * A background-music player's state as its host pushes it (the 485 bus, 10000/10002): one of
 * play state, volume or loop mode changed, the other two stay null.
 */
public class BackgroundMusicReport {

    /** The players' device types: Wise (B001) and SBK (B002). */
    public static boolean isBackgroundMusic(String deviceType) {
        return "B001".equals(deviceType) || "B002".equals(deviceType);
    }

    private String hostId;
    private String deviceId;
    private String playState;
    private String volume;
    private String loopModel;

    /** From a push: subcmd "play_stat", "volume" or "loop_mode" and its value. */
    public static BackgroundMusicReport of(String hostId, String deviceId, String subCmd, JsonElement value) {
        BackgroundMusicReport report = new BackgroundMusicReport();
        report.hostId = hostId;
        report.deviceId = deviceId;
        String text = value == null || !value.isJsonPrimitive() ? null : value.getAsString();
        switch (subCmd) {
            case "play_stat": report.playState = text; break;
            case "volume": report.volume = text; break;
            case "loop_mode": report.loopModel = text; break;
            default: break;
        }
        return report;
    }

    public String getHostId() {
        return hostId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPlayState() {
        return playState;
    }

    public String getVolume() {
        return volume;
    }

    public String getLoopModel() {
        return loopModel;
    }
}
