/*
 * Shows and controls playback on a background music device through BackgroundMusicApi. initData
 * reads the launch intent, builds the API, wires the views and looks up the device subtype.
 * onResume then picks a polling path by subtype. For "wise", five separate queries run every two
 * seconds; for "sbk", one combined song-state query plus the loop mode runs every two seconds.
 * Polling stops at the pause event and starts again on the next resume. Button clicks send
 * commands, and the "sbk" play toggle depends on playState, which only the song-info poll sets.
 */
package com.alnonix.lmiotappv4.ui.activity.device.background_music;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.device.BackgroundMusicApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.background_music.SBKSongState;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class BackgroundMusicPlayActivity extends BaseDeviceActivity implements View.OnClickListener {

    private TextView songTv;
    private TextView singerTv;
    private SeekBar volumeSb;
    private ImageView playIv;
    private ImageView modeIv;

    private ObjectAnimator rotateAnimator;

    private BackgroundMusicApi musicApi;
    private String commMode;
    /**
     * Looked up from deviceType+zoneId at the end of initData; only "wise" and "sbk" get polling
     * and a working play button, so any other value leaves both inactive.
     */
    private String subtype;
    /**
     * Last state from the "sbk" song query; the code treats "1" as playing (pause icon shown,
     * toggle sends "0"), and it stays null until the first reply arrives.
     */
    private String playState;



    /**
     * The reply string goes straight to updateLoopIcon, which ignores empty or unrecognised
     * values.
     */
    private void loadLoopMode() {
        musicApi.getLoopMode(deviceId, deviceType, musicApi.getRandomSeq(), new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int resultCode, String resultMessage) {
                updateLoopIcon(data);
            }
        });
    }

    /**
     * Combined query used for "sbk" devices; a null payload is skipped so the previous text and
     * icons stay. The loop mode is requested afterwards with its own sequence number, so each poll
     * tick sends two requests.
     */
    private void loadSongInfo() {
        musicApi.sbkGetCurPlaySongInfo(deviceId, musicApi.getRandomSeq(), new ErrorToastCallback<SBKSongState>() {
            @Override
            public void onSuccess(SBKSongState data, int resultCode, String resultMessage) {
                if (data == null) {
                    return;
                }
                showSongInfo(data.getState(), data.getName(), data.getArtist(), data.getVolume());
            }
        });
        loadLoopMode();
    }

    private void loadVolume() {
        musicApi.getVolume(deviceId, deviceType, musicApi.getRandomSeq(), new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int resultCode, String resultMessage) {
                // The volume arrives as a string; a non-numeric reply, or null (Integer.valueOf
                // throws NumberFormatException for it too), is logged and the seek bar keeps its
                // position.
                try {
                    int vol = Integer.valueOf(data);
                    volumeSb.setProgress(vol);
                } catch (NumberFormatException e) {
                    Logger.e(e.toString());
                }
            }
        });
    }

    /**
     * For "wise" devices, each field comes from its own request, so one tick sends five requests
     * (state, name, artist, loop mode, volume), and each reply updates only its own view.
     */
    private void loadPlayerState() {
        musicApi.wiseGetPlayState(deviceId, musicApi.getRandomSeq(), new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int resultCode, String resultMessage) {
                // Only the exact reply "play" shows the pause icon; any other reply, including
                // null, shows the play icon.
                playIv.setImageResource(TextUtils.equals(data, "play") ? R.drawable.ic_device_background_music_play_pause : R.drawable.ic_device_background_music_play_play);
            }
        });

        musicApi.wiseGetSongName(deviceId, musicApi.getRandomSeq(), new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int resultCode, String resultMessage) {
                songTv.setText(data);
            }
        });
        musicApi.wiseGetArtist(deviceId, musicApi.getRandomSeq(), new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int resultCode, String resultMessage) {
                singerTv.setText(data);
            }
        });
        loadLoopMode();
        loadVolume();
    }

    @SuppressLint("CheckResult")
    private void schedulePollSongInfo() {
        // interval emits its first tick after two seconds, which is why onResume calls
        // loadSongInfo once directly. bindUntilEvent(PAUSE) disposes the subscription on pause, so
        // resuming again does not stack a second poller.
        Observable.interval(2, TimeUnit.SECONDS)
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .compose(RxUtils.applySchedulers())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        loadSongInfo();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable.toString());
                    }
                });
    }

    private void schedulePollPlayerState() {
        // Same two-second cycle for "wise" devices, but nothing loads immediately, so the views
        // stay empty for the first two seconds after resume.
        Observable.interval(2, TimeUnit.SECONDS)
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .compose(RxUtils.applySchedulers())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        loadPlayerState();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable.toString());
                    }
                });
    }

    private void pauseAnimator() {
        if (rotateAnimator != null) {
            rotateAnimator.pause();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.activity_device_background_music_play_mode_iv:
                // No mode value is passed here; the icon is updated from the mode string in the
                // reply, not predicted locally.
                musicApi.setLoopMode(deviceId, deviceType, musicApi.getRandomSeq(), new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String data, int resultCode, String resultMessage) {
                        updateLoopIcon(data);
                    }
                });
                break;
            case R.id.activity_device_background_music_play_next_iv:
                musicApi.next(deviceId, deviceType, musicApi.getRandomSeq(), new ErrorToastCallback<>());
                break;
            case R.id.activity_device_background_music_play_play_iv:
                // For "wise" a plain toggle is sent. For "sbk" the opposite of the last polled
                // state is sent, e.g. playState "1" sends "0", while "0" or null sends "1". Any
                // other subtype does nothing.
                if (TextUtils.equals(subtype, "wise")) {
                    musicApi.wisePlayPause(deviceId, musicApi.getRandomSeq(), new ErrorToastCallback<>());
                } else if (TextUtils.equals(subtype, "sbk")) {
                    String cmd = TextUtils.equals(playState, "1") ? "0" : "1";
                    musicApi.sbkPlayPause(deviceId, musicApi.getRandomSeq(), cmd, new ErrorToastCallback<>());
                }
                break;
            case R.id.activity_device_background_music_play_pre_iv:
                musicApi.prev(deviceId, deviceType, musicApi.getRandomSeq(), new ErrorToastCallback<>());
                break;

        }
    }

    @Override
    protected void onDestroy() {
        pauseAnimator();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, because the pause event ended the previous poll; "sbk" loads once
        // at once so the screen is filled before the first tick.
        if (TextUtils.equals(subtype, "wise")) {
            schedulePollPlayerState();
        } else if (TextUtils.equals(subtype, "sbk")) {
            loadSongInfo();
            schedulePollSongInfo();
        }
    }

    /**
     * Besides filling the views, this stores state in playState, which the play button reads to
     * choose its command; the volume string is parsed like the reply in loadVolume.
     */
    private void showSongInfo(String state, String song, String singer, String vol) {
        songTv.setText(song);
        singerTv.setText(singer);
        playState = state;
        playIv.setImageResource(TextUtils.equals(state, "1") ? R.drawable.ic_device_background_music_play_pause : R.drawable.ic_device_background_music_play_play);

        try {
            int volInt = Integer.valueOf(vol);
            volumeSb.setProgress(volInt);
        } catch (NumberFormatException e) {
            Logger.e(e.toString());
        }
    }

    /**
     * Maps the device string to a code (in_order 0, repeat_all 1, shuffle 2, repeat_one 3) and the
     * code to an icon. For example, "repeat_one" gives 3 and then the loop_one icon. An unknown
     * string leaves -1, which matches no case, so the icon stays unchanged.
     */
    private void updateLoopIcon(String state) {
        if (TextUtils.isEmpty(state)) {
            return;
        }
        int loopMode = -1;
        switch (state) {
            case "shuffle":
                loopMode = 2;
                break;
            case "repeat_one":
                loopMode = 3;
                break;
            case "in_order":
                loopMode = 0;
                break;
            case "repeat_all":
                loopMode = 1;
                break;
            default:
                break;
        }

        switch (loopMode) {
            case 0:
                modeIv.setImageResource(R.drawable.ic_device_background_music_loop_list);//顺序播放
                break;
            case 1:
                modeIv.setImageResource(R.drawable.ic_device_background_music_loop_loop);//列表循环
                break;
            case 3:
                modeIv.setImageResource(R.drawable.ic_device_background_music_loop_one);//单曲循环
                break;
            case 2:
                modeIv.setImageResource(R.drawable.ic_device_background_music_loop_random);//随机播放
                break;
        }
    }

    /**
     * The extra keys must match what is read back: initData reads "zoneId" and "commMode" from the
     * intent under these names.
     */
    public static void start(@NonNull Context context,  @NonNull String deviceId, @NonNull String deviceName,@NonNull String deviceType, @NonNull String zoneId, @NonNull String commMode) {
        Intent starter = new Intent(context, BackgroundMusicPlayActivity.class);
        starter.putExtra("deviceId", deviceId);
        starter.putExtra("deviceName", deviceName);
        starter.putExtra("deviceType", deviceType);
        starter.putExtra("zoneId", zoneId);
        starter.putExtra("commMode", commMode);
        context.startActivity(starter);
    }

    @Override
    protected void initData(Bundle bundle) {
        // The returned intent supplies zoneId and commMode. musicApi must be built here because
        // polling and clicks use it without a null check.
        Intent intent = subscribeDeviceStates();
        String zoneId = intent.getStringExtra("zoneId");
        commMode = intent.getStringExtra("commMode");
        musicApi = new BackgroundMusicApi(getMqttServer(), getUserIdHash(), getHostId(), commMode);

        Toolbar toolbar = findView(R.id.activity_device_background_music_play_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();
        setTitle(deviceName);

        songTv = findView(R.id.activity_device_background_music_play_song_tv);
        singerTv = findView(R.id.activity_device_background_music_play_singer_tv);
        volumeSb = findView(R.id.activity_device_background_music_play_volume_sb);
        playIv = findView(R.id.activity_device_background_music_play_play_iv);
        ImageView preIv = findView(R.id.activity_device_background_music_play_pre_iv);
        ImageView nextIv = findView(R.id.activity_device_background_music_play_next_iv);
        modeIv = findView(R.id.activity_device_background_music_play_mode_iv);
        ImageView coverIv = findView(R.id.activity_device_background_music_play_cover_iv);

        // The device volume is set straight into progress, so both use the 0 to 100 range.
        volumeSb.setMax(100);
        volumeSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The volume is sent only when the user releases the thumb, so a drag sends one
            // command. Polling calls setProgress, which reaches only the empty onProgressChanged,
            // so polled values are never sent back to the device.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                String namme = String.valueOf(seekBar.getProgress());
                musicApi.setVolume(deviceId, deviceType, musicApi.getRandomSeq(), namme, new ErrorToastCallback<>());
            }
        });

        playIv.setOnClickListener(this);
        preIv.setOnClickListener(this);
        nextIv.setOnClickListener(this);
        modeIv.setOnClickListener(this);

        // The key joins type and zone id with no separator, e.g. type "T" and zone "5" look up
        // "T5".
        subtype = DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceType+zoneId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_background_music_play;
    }
}
