/*
 * Fixes the 485 reply payload to a list of SBKSong, which Gson reads from a JSON array.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.device.background_music;

import com.alnonix.alnonix_mqtt_sdk.bean.device._485._485Recv;

import java.util.List;

public class BackgroundMusicSBKSongList {
    public static class Recv extends _485Recv<List<SBKSong>> {
    }
}
