/*
 * Lists the scenes of an "sbk" background music device and shows a player bar with the current
 * song. initData sets up the list, adapter and refresh gesture, then loads the device record. Only
 * when that record arrives are the name, type, zone and comm mode known, the API built, the bar's
 * click listeners attached and the scene list fetched. onResume polls the current song every two
 * seconds until pause, skipping ticks until musicApi exists. Tapping a scene sends it to the
 * device, the appended "-1" row opens the song list screen, and tapping the bar opens
 * BackgroundMusicPlayActivity.
 */
package com.alnonix.lmiotappv4.ui.activity.device.background_music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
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
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.SBKSong;
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.SBKSongState;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SBKMusicSceneActivity extends BaseDeviceActivity implements View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private TextView songText;
    private TextView artistText;
    private ImageView playIv;

    private BaseQuickAdapter<SBKSong, BaseViewHolder> songAdapter;

    private BackgroundMusicApi musicApi;
    /**
     * zoneId and commMode are filled from the device record and passed on to the player screen
     * when the bar is tapped.
     */
    private String zoneId;
    private String commMode;
    /**
     * Last reported state; "1" is treated as playing, and null until the first song-info reply.
     */
    private String playState;

    /**
     * A null payload is skipped, so the bar keeps its previous text and icon.
     */
    private void loadSongInfo() {
        musicApi.sbkGetCurPlaySongInfo(deviceId, musicApi.getRandomSeq(), new ErrorToastCallback<SBKSongState>() {
            @Override
            public void onSuccess(SBKSongState data, int resultCode, String resultMessage) {
                if (data == null) {
                    return;
                }
                showSongInfo(data.getState(), data.getName(), data.getArtist());
            }
        });
    }

    /**
     * Both success and failure stop the refresh spinner, so a failed pull-to-refresh never leaves
     * it spinning. A null list leaves the adapter unchanged. The current song is reloaded as well,
     * so a refresh also updates the bar.
     */
    private void loadScene() {
        musicApi.sbkGetScene(deviceId, musicApi.getRandomSeq(), new ErrorToastCallback<List<SBKSong>>() {
            @Override
            public void onSuccess(List<SBKSong> data, int resultCode, String resultMessage) {
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (data != null && songAdapter != null) {
                    songAdapter.setNewData(data);
                }
            }

            @Override
            public void onFailure(int resultCode, String resultMessage) {
                super.onFailure(resultCode, resultMessage);
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        loadSongInfo();
    }

    /**
     * "1" shows the pause icon; any other value, including null before the first reply, shows the
     * play icon.
     */
    private void updatePlayIcon() {
        playIv.setImageResource(TextUtils.equals(playState, "1") ? R.drawable.ic_device_background_music_play_pause : R.drawable.ic_device_background_music_play_play);
    }

    @SuppressLint("CheckResult")
    protected void schedulePollSongInfo() {
        // musicApi is built only in the loadDevice callback, so ticks that come before the record
        // is loaded are skipped rather than calling a null API. The subscription ends at the pause
        // event and onResume starts a new one.
        Observable.interval(2, TimeUnit.SECONDS)
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .compose(RxUtils.applySchedulers())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        if (musicApi != null) {
                            loadSongInfo();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable.toString());
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.layout_device_background_player_bar_container:
                // The player screen gets the values loaded from the device record, which are set
                // before this listener is attached.
                BackgroundMusicPlayActivity.start(this, deviceId, deviceName, deviceType, zoneId, commMode);
                break;
            case R.id.layout_device_background_player_bar_play_iv:
                // Sends the opposite of the last polled state, e.g. "1" sends "0". On success the
                // song info is fetched again, so the icon changes before the next poll tick.
                String cmd = TextUtils.equals(playState, "1") ? "0" : "1";
                musicApi.sbkPlayPause(deviceId, musicApi.getRandomSeq(), cmd, new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String data, int resultCode, String resultMessage) {
                        loadSongInfo();
                    }
                });
                break;
        }
    }



    @Override
    protected void onDestroy() {
        // musicApi stays null if the device record never arrived, hence the check before
        // removeAllCallbacks.
        if (musicApi != null) {
            musicApi.removeAllCallbacks();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        schedulePollSongInfo();
    }

    private void showSongInfo(String state, String songName, String singer) {
        songText.setText(songName);
        artistText.setText(singer);
        playState = state;
        updatePlayIcon();
    }

    /**
     * Only the id and type are passed; name, zone and comm mode are loaded from the device record
     * in initData.
     */
    public static void start(@NonNull Context context, @NonNull String deviceId,@NonNull String deviceType) {
        Intent starter = new Intent(context, SBKMusicSceneActivity.class);
        starter.putExtra("deviceId", deviceId);
        starter.putExtra("deviceType", deviceType);
        context.startActivity(starter);
    }

    @Override
    protected void initData(Bundle bundle) {
        Toolbar toolbar = findView(R.id.activity_device_background_music_sort_list_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        refreshLayout = findView(R.id.activity_device_background_music_sort_list_refresh_layout);
        RecyclerView sceneSongListRv = findView(R.id.activity_device_background_music_sort_list_rv);

        songText = findView(R.id.layout_device_background_player_bar_song_tv);
        artistText = findView(R.id.layout_device_background_player_bar_singer_tv);
        playIv = findView(R.id.layout_device_background_player_bar_play_iv);
        ConstraintLayout opLv = findView(R.id.layout_device_background_player_bar_container);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull before the device record has loaded would have no API, so the spinner is
                // stopped at once instead.
                if (musicApi == null) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                loadScene();
            }
        });

        sceneSongListRv.setLayoutManager(new LinearLayoutManager(this));
        sceneSongListRv.setItemAnimator(new DefaultItemAnimator());
        sceneSongListRv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        songAdapter = new BaseQuickAdapter<SBKSong, BaseViewHolder>(R.layout.item_rv_device_background_music_sort) {
            @Override
            protected void convert(BaseViewHolder helper, SBKSong item) {
                helper.setText(R.id.item_background_music_name_tv, item.getName());
            }

            // Appends a "-1" entry for local songs to the given list object itself before display.
            // Each load passes a new list, so exactly one such row appears at the end; null passes
            // through unchanged.
            @Override
            public void setNewData(@Nullable List<SBKSong> data) {
                if (data != null) {
                    data.add(new SBKSong("-1", getString(R.string.device_background_music_local)));
                }
                super.setNewData(data);
            }
        };
        songAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SBKSong song = songAdapter.getItem(position);
                if (song == null) {
                    return;
                }
                // The "-1" id marks only the row appended in setNewData; every other row is a
                // device scene, sent with its id and name.
                if(TextUtils.equals(song.getId(), "-1")) {
                    //播放歌单列表
                    BackgroundMusicListActivity.start(SBKMusicSceneActivity.this, deviceId, deviceType);
                } else {
                    musicApi.sbkSetScene(deviceId, musicApi.getRandomSeq(), song.getId(), song.getName(), new ErrorToastCallback<>());
                }
            }
        });
        sceneSongListRv.setAdapter(songAdapter);

        subscribeDeviceStates();
        // Click listeners on the play icon and the bar are attached only in this callback, after
        // musicApi exists, so no click can reach a null API.
        loadDevice(deviceId, new Consumer<DeviceDetail>() {
            @Override
            public void accept(DeviceDetail data) {
                // Name, type, zone id and comm mode are read from the DeviceDetail fields of the
                // same names.
                deviceName = data.getDeviceName();
                deviceType = data.getDeviceType();
                zoneId = data.getZoneId();
                commMode = data.getCommunicationMode();

                musicApi = new BackgroundMusicApi(getMqttServer(), getUserIdHash(), getHostId(), commMode);

                setTitle(deviceName);

                playIv.setOnClickListener(SBKMusicSceneActivity.this);
                opLv.setOnClickListener(SBKMusicSceneActivity.this);

                // The first scene load happens only here, once the API exists; it also loads the
                // current song for the bar.
                loadScene();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_background_music_sort_list;
    }
}
