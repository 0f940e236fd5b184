package com.alnonix.lmiotappv4.bean.h5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The song or music-scene list handed to the H5 scene/automation editor: errcode "-1" when there
 * is none, else the device's reply code.
 */
public class H5MusicList {
    @SerializedName("errcode")
    private String errorCode;
    @SerializedName("music_list")
    private List<Music> musicList;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public List<Music> getMusicList() {
        return musicList;
    }

    public void setMusicList(List<Music> musicList) {
        this.musicList = musicList;
    }

    public static class Music {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
