/*
 * Binds the 485 reply payload to SBKSongState so Gson deserializes it typed.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.background_music;

import com.alnonix.alnonix_mqtt_sdk.bean.device._485._485Recv;

public class BackgroundMusicSBKCurSongInfo {
    public static class Recv extends _485Recv<SBKSongState> {
    }
}
