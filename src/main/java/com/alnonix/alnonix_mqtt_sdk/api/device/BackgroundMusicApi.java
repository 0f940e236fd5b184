/*
 * Drives background-music players on the host, for two device kinds keyed by MUSIC_WISE and
 * MUSIC_SBK, plus calls that take the device type from the caller. Most methods build a
 * _485Publish through getMsg and send it through publishMsg. getMsg fills the shared fields (comm
 * mode, fixed op command, the "app"/"music" type pair and user id) and adds the per-call opCode,
 * subCmd and value. Read methods pass "r", set methods "w", and play and step methods "x". The two
 * SBK calls that carry a song build an SBKPublish by hand, because their value is an SBKSong
 * object rather than a string.
 */
package com.alnonix.alnonix_mqtt_sdk.api.device;

import com.alnonix.alnonix_mqtt_sdk.MqttActionListener;
import com.alnonix.alnonix_mqtt_sdk.api.IApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device._485._485Publish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.BackgroundMusicWiseSongList;
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.SBKPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.SBKSong;
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.SBKSongState;
import com.alnonix.alnonix_mqtt_sdk.callback.IBaseCallback;

import java.util.List;

public class BackgroundMusicApi extends IApi {
    /**
     * Fixed op command written into every music message, both by getMsg and by the two hand-built
     * SBK messages.
     */
    private static final String MUSIC_CTRL_OP_CMD = "10000";
    /**
     * Device type codes used by the wise- and sbk-prefixed methods; next, prev, getLoopMode,
     * getVolume, setLoopMode and setVolume take the type from the caller instead.
     */
    private static final String MUSIC_WISE = "B001";
    private static final String MUSIC_SBK = "B002";

    /**
     * Communication mode given at construction and copied into every message this class builds.
     */
    private String mCommMode;

    public BackgroundMusicApi(String userId, String hostId, String token, String commMode) {
        super(userId, hostId, token);
        mCommMode = commMode;
    }

    /**
     * 获取背景音乐消息
     * @param deviceId 设备id
     * @param deviceType 设备类型
     * @param seq 序列号
     * @param opCode 操作
     * @param subCmd 子操作
     * @param value 值
     * @return 消息对象
     */
    private _485Publish getMsg(String deviceId, String deviceType, String seq, String opCode, String subCmd, String value) {
        _485Publish publish = new _485Publish();
        publish.setCommMode(mCommMode);
        publish.setDeviceId(deviceId);
        // Subtype is left empty for all music messages, including the SBK ones built by hand.
        publish.setDeviceSubtype("");
        publish.setDeviceType(deviceType);
        publish.setSeq(seq);
        publish.setOpCmd(MUSIC_CTRL_OP_CMD);

        publish.setOpCode(opCode);
        publish.setSubCmd(subCmd);
        publish.setValue(value);
        publish.setType("app");
        publish.setSubtype("music");
        publish.setUserId(getUserId());
        return publish;
    }

    /**
     * 发送背景音乐控制消息
     * @param publish 背景音乐消息
     * @param requestCode 回调操作码
     * @param cb 回调接口
     */
    private void publishMsg(_485Publish publish, int requestCode, IBaseCallback cb) {
        // Publishes first and only then passes cb to addCallback; each request goes to the host id
        // given at construction, whatever the deviceId.
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(requestCode, cb);
    }



    /**
     * Wise reads differ only in subCmd and callback code (626 to 629), and each sends an empty
     * value.
     */
    public void wiseGetArtist(String deviceId, String seq, IBaseCallback<String> cb) {
        publishMsg(getMsg(deviceId, MUSIC_WISE, seq, "r", "artist", ""), 628, cb);
    }

    public void wiseGetPlayState(String deviceId, String seq, IBaseCallback<String> cb) {
        publishMsg(getMsg(deviceId, MUSIC_WISE, seq, "r", "play_stat", ""), 626, cb);
    }

    public void wiseGetSongList(String deviceId, String seq, IBaseCallback<List<BackgroundMusicWiseSongList.Song>> cb) {
        publishMsg(getMsg(deviceId, MUSIC_WISE, seq, "r", "song_list", ""), 629, cb);
    }

    public void wiseGetSongName(String deviceId, String seq, IBaseCallback<String> cb) {
        publishMsg(getMsg(deviceId, MUSIC_WISE, seq, "r", "song", ""), 627, cb);
    }




    /**
     * Wise actions use codes 622 and 623; play_pos carries the caller's pos string as its value.
     */
    public void wisePlayPause(String deviceId, String seq, IBaseCallback<String> cb) {
        publishMsg(getMsg(deviceId, MUSIC_WISE, seq, "x", "play_pause", ""), 623, cb);
    }

    public void wisePlayPos(String deviceId, String seq, String pos, IBaseCallback<String> cb) {
        publishMsg(getMsg(deviceId, MUSIC_WISE, seq, "x", "play_pos", pos), 622, cb);
    }

    /**
     * These six take deviceType from the caller, so one instance can drive either player kind;
     * they use codes 624, 625 and 630 to 633.
     */
    public void next(String deviceId, String deviceType, String seq, IBaseCallback<String> cb) {
        publishMsg(getMsg(deviceId, deviceType, seq, "x", "play_next", ""), 625, cb);
    }

    public void prev(String deviceId, String deviceType, String seq, IBaseCallback<String> cb) {
        publishMsg(getMsg(deviceId, deviceType, seq, "x", "play_prev", ""), 624, cb);
    }

    public void getLoopMode(String deviceId, String deviceType, String seq, IBaseCallback<String> cb) {
        publishMsg(getMsg(deviceId, deviceType, seq, "r", "loop_mode", ""), 631, cb);
    }

    public void getVolume(String deviceId, String deviceType, String seq, IBaseCallback<String> cb) {
        publishMsg(getMsg(deviceId, deviceType, seq, "r", "volume", ""), 633, cb);
    }

    public void setLoopMode(String deviceId, String deviceType, String seq, IBaseCallback<String> cb) {
        publishMsg(getMsg(deviceId, deviceType, seq, "w", "loop_mode", ""), 630, cb);
    }

    public void setVolume(String deviceId, String deviceType, String seq, String value, IBaseCallback<String> cb) {
        // Registers under 632, next to the 633 code getVolume uses.
        publishMsg(getMsg(deviceId, deviceType, seq, "w", "volume", value), 632, cb);
    }

    /**
     * SBK reads use codes 636, 637 and 641; the scene and song-list replies are typed as lists of
     * SBKSong.
     */
    public void sbkGetCurPlaySongInfo(String deviceId, String seq, IBaseCallback<SBKSongState> cb) {
        publishMsg(getMsg(deviceId, MUSIC_SBK, seq, "r", "song_info", ""), 636, cb);
    }

    public void sbkGetScene(String deviceId, String seq, IBaseCallback<List<SBKSong>> cb) {
        publishMsg(getMsg(deviceId, MUSIC_SBK, seq, "r", "scene_music", ""), 641, cb);
    }

    public void sbkGetSongList(String deviceId, String seq, IBaseCallback<List<SBKSong>> cb) {
        publishMsg(getMsg(deviceId, MUSIC_SBK, seq, "r", "song_list", ""), 637, cb);
    }

    /**
     * play_list sends an empty value under 642, while sbkPlayPause passes the caller's value under
     * 635.
     */
    public void sbkPlayList(String deviceId, String seq, IBaseCallback<String> cb) {
        publishMsg(getMsg(deviceId, MUSIC_SBK, seq, "x", "play_list", ""), 642, cb);
    }

    /**
     * Repeats getMsg's field setup on an SBKPublish so the value can be an SBKSong built from
     * songId and songName. Any change to the shared fields in getMsg must be mirrored here and in
     * sbkSetScene.
     */
    public void sbkPlayOnlyOne(String deviceId, String seq, String songId, String songName, IBaseCallback<String> cb) {
        SBKSong song = new SBKSong(songId, songName);

        SBKPublish publish = new SBKPublish();
        publish.setCommMode(mCommMode);
        publish.setDeviceId(deviceId);
        publish.setDeviceSubtype("");
        publish.setDeviceType(MUSIC_SBK);
        publish.setSeq(seq);
        publish.setOpCmd(MUSIC_CTRL_OP_CMD);

        publish.setOpCode("x");
        publish.setSubCmd("play_one");
        publish.setValue(song);
        publish.setType("app");
        publish.setSubtype("music");
        publish.setUserId(getUserId());

        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(634, cb);
    }

    public void sbkPlayPause(String deviceId, String seq, String value, IBaseCallback<String> cb) {
        publishMsg(getMsg(deviceId, MUSIC_SBK, seq, "x", "play_pause", value), 635, cb);
    }

    /**
     * Writes the scene song with "w" and the same scene_music subCmd that sbkGetScene reads with
     * "r"; the callback goes under 640.
     */
    public void sbkSetScene(String deviceId, String seq, String songId, String songName, IBaseCallback<String> cb) {
        SBKSong song = new SBKSong(songId, songName);
        SBKPublish publish = new SBKPublish();
        publish.setCommMode(mCommMode);
        publish.setDeviceId(deviceId);
        publish.setDeviceSubtype("");
        publish.setDeviceType(MUSIC_SBK);
        publish.setSeq(seq);
        publish.setOpCmd(MUSIC_CTRL_OP_CMD);
        publish.setOpCode("w");
        publish.setSubCmd("scene_music");
        publish.setValue(song);
        publish.setType("app");
        publish.setSubtype("music");
        publish.setUserId(getUserId());
        publishToHost(mHostId, 1, publish, "1010", MqttActionListener.getInstance());
        addCallback(640, cb);
    }
}
