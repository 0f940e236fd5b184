/*
 * Shows a background-music device's song list and a player bar for two device subtypes, "wise" and
 * "sbk", each with its own adapter and API calls. initData picks the subtype from the device type
 * and builds the matching adapter and swipe-refresh listener. It then loads the device details
 * asynchronously, and only inside that callback is the BackgroundMusicApi created and the first
 * list request sent. onResume starts a two-second poll of the current song and play state, bound
 * to the pause event, so each resume starts a fresh poll. Tapping the play icon sends a play/pause
 * request, and tapping the player bar opens the play screen with the device fields gathered here.
 */
package com.alnonix.lmiotappv4.ui.activity.device.background_music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.device.BackgroundMusicApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.BackgroundMusicWiseSongList;
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.SBKSong;
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.SBKSongState;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.alnonix.lmiotappv4.view.DrawableTextView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BackgroundMusicListActivity extends BaseDeviceActivity implements View.OnClickListener {

    /**
     * deviceKey and deviceSecret are filled from the device detail's zone id and communication
     * mode and handed to the play screen; playState keeps the last sbk state string, where "1"
     * means playing.
     */
    private String deviceKey, deviceSecret, deviceSubtype, playState;
    /**
     * Only the adapter for the detected subtype is created and the other stays null, which is why
     * the load callbacks check the adapter before using it.
     */
    private BaseQuickAdapter<SBKSong, BaseViewHolder> sbkAdapter;
    private BaseQuickAdapter<BackgroundMusicWiseSongList.Song, BaseViewHolder>
            wiseAdapter;

    /**
     * Stays null until the loadDevice callback runs; the refresh listeners, the polling ticks and
     * the play-icon click check for null before using it.
     */
    private BackgroundMusicApi backgroundMusicApi;
    private SwipeRefreshLayout refreshLayout;
    private TextView songText, artistText;
    private ImageView playIcon;

    /**
     * Requests the wise song list; success and failure both stop the refresh spinner, and a
     * non-null result replaces the whole adapter data set rather than appending to it.
     */
    private void loadWiseSongs() {
        backgroundMusicApi.wiseGetSongList(deviceId, backgroundMusicApi.getRandomSeq(),
                new ErrorToastCallback<List<BackgroundMusicWiseSongList.Song>>() {
                    @Override
                    public void onSuccess(List<BackgroundMusicWiseSongList.Song> result,
                                          int code, String msg) {
                        if (refreshLayout != null && refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                        if (result != null && wiseAdapter != null) {
                            wiseAdapter.setNewData(result);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // The base callback's failure handling runs first, then the spinner is
                        // stopped so a failed swipe does not spin forever.
                        super.onFailure(code, msg);
                        if (refreshLayout != null && refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Same flow as loadWiseSongs, but for the sbk song list and its adapter.
     */
    private void loadSbkSongs() {
        backgroundMusicApi.sbkGetSongList(deviceId, backgroundMusicApi.getRandomSeq(),
                new ErrorToastCallback<List<SBKSong>>() {
                    @Override
                    public void onSuccess(List<SBKSong> result, int code, String msg) {
                        if (refreshLayout != null && refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                        if (result != null && sbkAdapter != null) {
                            sbkAdapter.setNewData(result);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        if (refreshLayout != null && refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Fetches the sbk device's current song state; a null result leaves the player bar exactly as
     * it was.
     */
    private void loadSbkCurrentSong() {
        backgroundMusicApi.sbkGetCurPlaySongInfo(deviceId,
                backgroundMusicApi.getRandomSeq(),
                new ErrorToastCallback<SBKSongState>() {
                    @Override
                    public void onSuccess(SBKSongState result, int code, String msg) {
                        if (result == null) return;
                        updatePlayerBar(result.getState(), result.getName(),
                                result.getArtist());
                    }
                });
    }

    /**
     * A wise device reports play state, song name and artist through three separate requests, each
     * with its own sequence number; answers may arrive in any order and each one updates only its
     * own view.
     */
    private void refreshPlayerInfo() {
        backgroundMusicApi.wiseGetPlayState(deviceId, backgroundMusicApi.getRandomSeq(),
                new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String result, int code, String msg) {
                        // "play" means the device is playing, so the pause icon is shown; any
                        // other value, including null, shows the play icon.
                        playIcon.setImageResource(
                                TextUtils.equals(result, "play") ?
                                        R.drawable.ic_device_background_music_play_pause :
                                        R.drawable.ic_device_background_music_play_play);

                    }
                });
        backgroundMusicApi.wiseGetSongName(deviceId, backgroundMusicApi.getRandomSeq(),
                new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String result, int code, String msg) {
                        songText.setText(result);
                    }
                });
        backgroundMusicApi.wiseGetArtist(deviceId, backgroundMusicApi.getRandomSeq(),
                new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String result, int code, String msg) {
                        artistText.setText(result);
                    }
                });
    }

    /**
     * Ticks every 2 seconds, the first one 2 seconds after subscribing; bindUntilEvent(PAUSE)
     * disposes it when the activity pauses, and errors are only logged.
     */
    @SuppressLint("CheckResult")
    private void startSbkPolling() {
        Observable.interval(2, TimeUnit.SECONDS)
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .compose(RxUtils.applySchedulers())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        // Ticks that arrive before loadDevice has created the api are skipped
                        // rather than failing.
                        if (backgroundMusicApi != null) loadSbkCurrentSong();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable.toString());
                    }
                });
    }

    /**
     * Same lifecycle as the sbk poll, with ticks delivered on the Android main thread before the
     * three wise requests are sent.
     */
    private void startWisePolling() {
        Observable.interval(2, TimeUnit.SECONDS)
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        if (backgroundMusicApi != null) refreshPlayerInfo();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable.toString());
                    }
                });
    }

    /**
     * The device id and type travel as string extras under the keys "deviceId" and "deviceType".
     */
    public static void start(@NonNull Context context, @NonNull String deviceId, @NonNull String deviceType) {
        Intent intent = new Intent(context, BackgroundMusicListActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_background_music_list;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setSupportActionBar((Toolbar) findView(R.id.activity_device_background_music_list_toolbar));
        enableHomeAsUp();

        // The play-all view is cast to DrawableTextView but only used as a TextView here.
        TextView playAllTv = (DrawableTextView) findView(R.id.activity_device_background_music_list_play_all_tv);
        RecyclerView musicListRv = (RecyclerView) findView(R.id.music_list_rv);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.activity_device_background_music_list_refresh_layout);
        songText = (TextView) findView(R.id.layout_device_background_player_bar_song_tv);
        artistText = (TextView) findView(R.id.layout_device_background_player_bar_singer_tv);
        playIcon = (ImageView) findView(R.id.layout_device_background_player_bar_play_iv);
        ConstraintLayout playerBar = (ConstraintLayout) findView(R.id.layout_device_background_player_bar_container);

        musicListRv.setLayoutManager(new LinearLayoutManager(this));
        musicListRv.setItemAnimator(new DefaultItemAnimator());
        playIcon.setOnClickListener(this);
        playerBar.setOnClickListener(this);

        subscribeDeviceStates();
        // Only "wise" and "sbk" are handled; any other subtype leaves the list without an adapter
        // or refresh listener, and onResume starts no polling for it.
        deviceSubtype =
                DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceType);

        if (TextUtils.equals(deviceSubtype, "wise")) {

            // Both subtypes hide the play-all entry.
            playAllTv.setVisibility(View.GONE);

            refreshLayout
                    .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // A swipe made before the device has loaded just ends the spinner,
                            // since no request can be sent yet.
                            if (backgroundMusicApi == null) {
                                refreshLayout.setRefreshing(false);
                                return;
                            }
                            loadWiseSongs();
                        }
                    });
            wiseAdapter = new BaseQuickAdapter<BackgroundMusicWiseSongList.Song
                    , BaseViewHolder>(R.layout.item_rv_device_boackground_music) {
                @Override
                protected void convert(BaseViewHolder helper,
                                       BackgroundMusicWiseSongList.Song item) {
                    // Row numbers are 1-based from the adapter position, so the first row shows
                    // "1" and the tenth shows "10".
                    helper.setText(R.id.item_device_background_music_no_tv,
                            String.valueOf(helper.getAdapterPosition() + 1));
                    helper.setText(R.id.item_device_background_music_song_tv,
                            item.getName());
                    helper.setText(R.id.item_device_background_music_singer_tv,
                            item.getArtist());
                }
            };
            wiseAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    BackgroundMusicWiseSongList.Song item =
                            (BackgroundMusicWiseSongList.Song) adapter.getItem(position);
                    // Taps are ignored if the item is missing or the api has not been created yet.
                    if (item == null || backgroundMusicApi == null) return;
                    backgroundMusicApi.wisePlayPos(deviceId,
                            backgroundMusicApi.getRandomSeq(),
                            item.getId(), new ErrorToastCallback<>());
                }
            });
            musicListRv.setAdapter(wiseAdapter);


            // The device fields are filled before the api is built because the api needs
            // deviceSecret, and the first song list request is sent only once the api exists.
            loadDevice(deviceId, new Consumer<DeviceDetail>() {
                @Override
                public void accept(DeviceDetail deviceDetail) {
                    deviceName = deviceDetail.getDeviceName();
                    deviceType = deviceDetail.getDeviceType();
                    // The zone id is stored as deviceKey and the communication mode as
                    // deviceSecret; both are later passed to the play screen in that order.
                    deviceKey = deviceDetail.getZoneId();
                    deviceSecret = deviceDetail.getCommunicationMode();
                    backgroundMusicApi =
                            new BackgroundMusicApi(getMqttServer(), getUserIdHash(),
                                    getHostId(), deviceSecret);
                    setTitle(deviceName);
                    backgroundMusicApi = new BackgroundMusicApi(getMqttServer(),
                            getUserIdHash(), getHostId(), deviceSecret);
                    loadWiseSongs();
                }
            });

        } else if (TextUtils.equals(deviceSubtype, "sbk")) {
            playAllTv.setVisibility(View.GONE);

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (backgroundMusicApi == null) {
                        refreshLayout.setRefreshing(false);
                        return;
                    }
                    loadSbkSongs();
                }
            });

            sbkAdapter = new BaseQuickAdapter<SBKSong, BaseViewHolder>
                    (R.layout.item_rv_device_boackground_music) {
                @Override
                protected void convert(BaseViewHolder helper, SBKSong item) {
                    helper.setText(R.id.item_device_background_music_no_tv,
                            String.valueOf(helper.getAdapterPosition() + 1));
                    helper.setText(R.id.item_device_background_music_song_tv,
                            item.getName());
                    // sbk rows show no artist, so the singer view is hidden instead of being left
                    // with stale text from a recycled row.
                    helper.setVisible(R.id.item_device_background_music_singer_tv, false);
                }
            };
            sbkAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter,
                                        View view, int position) {
                    SBKSong item =
                            (SBKSong) sbkAdapter.getItem(position);
                    if (item == null) return;
                    // sbk playback needs both the song id and its name.
                    backgroundMusicApi.sbkPlayOnlyOne(deviceId,
                            backgroundMusicApi.getRandomSeq(),
                            item.getId(),
                            item.getName(),
                            new ErrorToastCallback<>());
                }
            });
            musicListRv.setAdapter(sbkAdapter);


            loadDevice(deviceId, new Consumer<DeviceDetail>() {
                @Override
                public void accept(DeviceDetail deviceDetail) {
                    deviceName = deviceDetail.getDeviceName();
                    deviceType = deviceDetail.getDeviceType();
                    deviceKey = deviceDetail.getZoneId();
                    deviceSecret = deviceDetail.getCommunicationMode();
                    backgroundMusicApi =
                            new BackgroundMusicApi(getMqttServer(),
                                    getUserIdHash(),
                                    getHostId(),
                                    deviceSecret);

                    setTitle(deviceName);
                    // The current song is requested right away so the player bar is filled before
                    // the first poll tick, 2 seconds after resume.
                    loadSbkCurrentSong();
                    loadSbkSongs();
                }
            });
        }

    }

    /**
     * A state of "1" means playing and shows the pause icon; anything else shows the play icon.
     * The state is kept so the next tap on the play icon can request the opposite state.
     */
    private void updatePlayerBar(String state, String name, String artist) {
        songText.setText(name);
        artistText.setText(artist);
        playState = state;
        playIcon.setImageResource(
                TextUtils.equals(state, "1") ?
                        R.drawable.ic_device_background_music_play_pause :
                        R.drawable.ic_device_background_music_play_play);
    }

    @Override
    protected void onDestroy() {
        // The api may still be null if the device never loaded; when it exists, its callbacks are
        // removed before the activity is torn down.
        if (backgroundMusicApi != null) backgroundMusicApi.removeAllCallbacks();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The poll is restarted on every resume because the previous subscription was disposed at
        // pause.
        if (TextUtils.equals(deviceSubtype, "wise")) {
            startWisePolling();
        } else if (TextUtils.equals(deviceSubtype, "sbk")) {
            startSbkPolling();
        }

    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id, so these cases must match the ids of the views this activity
        // listens to.
        switch (v.getId()) {
            case R.id.activity_device_background_music_list_play_all_tv:
                backgroundMusicApi.sbkPlayList(deviceId,
                        backgroundMusicApi.getRandomSeq(), new ErrorToastCallback<>());
                break;
            case R.id.layout_device_background_player_bar_play_iv:
                if (backgroundMusicApi == null) break;
                // A wise device toggles with a single call, while an sbk device must be sent the
                // target state taken from the last polled playState.
                if (TextUtils.equals(deviceSubtype, "wise")) {
                    backgroundMusicApi.wisePlayPause(deviceId,
                            backgroundMusicApi.getRandomSeq(), new ErrorToastCallback<>());

                } else if (TextUtils.equals(deviceSubtype, "sbk")) {
                    // "1" means playing, so send the opposite state to toggle
                    String x = TextUtils.equals(playState, "1") ? "0" : "1";
                    backgroundMusicApi.sbkPlayPause(deviceId,
                            backgroundMusicApi.getRandomSeq(),
                            x,
                            new ErrorToastCallback<>());
                }
                break;
            case R.id.layout_device_background_player_bar_container:
                // Passes the fields filled by the loadDevice callback; before that callback runs,
                // deviceKey and deviceSecret are still null.
                BackgroundMusicPlayActivity.start(this, deviceId, deviceName,
                        deviceType, deviceKey, deviceSecret);
                break;
        }
    }
}
