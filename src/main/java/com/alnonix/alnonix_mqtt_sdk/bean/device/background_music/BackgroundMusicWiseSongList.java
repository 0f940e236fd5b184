package com.alnonix.alnonix_mqtt_sdk.bean.device.background_music;

import com.alnonix.alnonix_mqtt_sdk.bean.device._485._485Recv;

import java.util.List;

/**
 * Song list of a Wise background-music player: value is a list of songs.
 */
public class BackgroundMusicWiseSongList {

    public static class Recv extends _485Recv<List<Song>> {
    }

    public static class Song {
        private String id;
        private String name;
        private String artist;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getArtist() {
            return artist;
        }
    }
}
