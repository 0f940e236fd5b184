/*
 * Plays one remote recording. initViews starts native playback of the file into a play_back cache
 * folder, starts audio output, and registers BridgeService listeners for playback data and
 * date/time parameters. Playback callbacks post work to the main thread that sends video frames to
 * a GL renderer and other frames, decoded as JPEG, to an ImageView, updating a timestamp and the
 * seek bar. Audio packets go straight into the buffer the audio player reads. The camera's
 * reported time zone picks the zone used to format timestamps. onPause and onResume pause and
 * resume native playback and audio together, guarded by isPlaying and inForeground, and onDestroy
 * stops playback and unregisters the listeners.
 */
package com.taltatro.camerasdk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnonix.camerasdk.R;
import com.taltatro.camerasdk.BridgeService;
import com.taltatro.camerasdk.CameraSdk;
import com.taltatro.camerasdk.util.CameraAudioPlayer;
import com.taltatro.camerasdk.util.CameraCacheUtils;
import com.taltatro.camerasdk.util.CameraDensityUtils;
import com.taltatro.camerasdk.util.CameraUtils;
import com.taltatro.camerasdk.util.CameraVideoRender;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import vstc2.nativecaller.NativeCaller;

/**
 * 远程录像播放
 */
public class CameraRemotePlayActivity extends CameraBaseActivity {

    private String cameraId;
    private ImageView imageView;
    private GLSurfaceView glSurfaceView;
    private TextView timeTextView;
    private SeekBar seekBar;
    private CameraVideoRender videoRender;
    private CameraAudioPlayer.CameraAudioBuffer audioBuffer;
    private CameraAudioPlayer audioPlayer;
    /**
     * Starts true, so the first onPause pauses playback. Decoded frames set it back to true while
     * the activity is in the foreground.
     */
    private boolean isPlaying = true;
    /**
     * True between onResume and onPause. Frame callbacks set isPlaying only while this is true, so
     * a frame arriving after onPause cannot mark playback as running and make onResume skip the
     * resume call.
     */
    private boolean inForeground;
    /**
     * Used for timestamps until the camera reports its zone through the date-time listener.
     */
    private String timeZoneId = "GMT+08:00";

    public static void start(@NonNull Context context, @NonNull String cameraId, @NonNull String fileName, int fileSize) {
        Intent intent = new Intent(context, CameraRemotePlayActivity.class);
        intent.putExtra("cameraId", cameraId);
        intent.putExtra("fileName", fileName);
        intent.putExtra("fileSize", fileSize);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        // On API 21 and later the content is laid out behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.camera_activity_remote_play;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        cameraId = intent.getStringExtra("cameraId");
        String fileName = intent.getStringExtra("fileName");
        // Defaults to 0 when the extra is missing, and is passed to StartPlayBack as the file
        // size.
        int fileSize = intent.getIntExtra("fileSize", 0);
        setTitle(fileName);

        imageView = (ImageView) findView(R.id.camera_remote_play_iv);
        glSurfaceView = (GLSurfaceView) findView(R.id.camera_remote_play_sf);
        timeTextView = (TextView) findView(R.id.camera_remote_play_time_tv);
        seekBar = (SeekBar) findView(R.id.camera_remote_play_sb);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.i("SeekBar", "onStopTrackingTouch:progress = " + seekBar.getProgress());
                // Seeking is ignored while playback is paused.
                if (isPlaying) {
                    // Maps progress to a fraction and clamps it to the range 0 to 1. For example,
                    // progress 37 gives 0.37, and anything above 100 is capped at 1.0.
                    float p = seekBar.getProgress() / 100.0f;
                    if (p > 1.0f) {
                        p = 1.0f;
                    } else if (p < 0.0f) {
                        p = 0.0f;
                    }
                    // The native call turns the fraction into a position, which is then applied as
                    // the new playback position.
                    long size = NativeCaller.PlayBackMovePos(cameraId, p);
                    NativeCaller.SetPlayBackPos(cameraId, size);
                }
            }
        });

        videoRender = new CameraVideoRender(glSurfaceView);
        // Video frames reach the screen through this renderer by way of writeSample in the
        // playback callback.
        glSurfaceView.setRenderer(videoRender);
        audioBuffer = new CameraAudioPlayer.CameraAudioBuffer();
        // The player is built on the same buffer that the audio branch of the playback callback
        // fills.
        audioPlayer = new CameraAudioPlayer(audioBuffer);

        //设置监听
        BridgeService.setPlayBackInterface(playBackListener);
        // Both listeners are registered before the native requests below are issued.
        BridgeService.setDateTimeInterface(dateTimeListener);
        //获取时区
        NativeCaller.PPPPGetSystemParams(cameraId, 4);
        //开始播放
        String root = CameraCacheUtils.getDiskFileCacheDir(this, Environment.DIRECTORY_MOVIES);
        String _path = root + "/vst_camera/play_back";
        File _file = new File(_path);
        // The output directory is created if needed before its path is passed to StartPlayBack.
        if (!_file.exists()) {
            _file.mkdirs();
        }
        // Starts at offset 0 with the given file size, the play_back folder and device values
        // taken from CameraUtils.
        NativeCaller.StartPlayBack(cameraId, fileName, 0, fileSize,
                _file.getAbsolutePath(), CameraUtils.getSDKIntForPlayBack(),
                CameraUtils.getPhoneMemoryForPlayBack(this));
        startAudio();
    }

    @Override
    protected void onDestroy() {
        // Native playback is stopped before the audio player and the listeners are torn down.
        NativeCaller.StopPlayBack(cameraId);
        stopAudio();
        BridgeService.setPlayBackInterface(null);
        BridgeService.setDateTimeInterface(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        inForeground = false;
        // Pauses only if playback is running, so repeated onPause calls send a single pause. The
        // argument 1 pauses, and 0 in onResume resumes.
        if (isPlaying) {
            stopAudio();
            NativeCaller.PausePlayBack(cameraId, 1);
            isPlaying = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
        // Resumes only what onPause paused, and audio restarts after the native side does.
        if (!isPlaying) {
            NativeCaller.PausePlayBack(cameraId, 0);
            startAudio();
            isPlaying = true;
        }
    }

    private final BridgeService.PlayBackListener playBackListener = new BridgeService.PlayBackListener() {

        @Override
        public void onPlayBackData(final byte[] data, int dataType, final int length,
                                   final int videoWidth, final int videoHeight, final int time,
                                   int methodType, int extra, final float currentTime,
                                   final float totalTime) {
            // dataType 1 is video. Every other type takes the image path below, and type 0 is also
            // handled as audio further down.
            if (dataType == 1) {
                Log.i("mPlayBackInterface", "callBackPlaybackVideoData:pos = " + currentTime);
                //视频数据
                CameraSdk.getInstance().getAppExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Each video frame shows the GL view and hides the image view, in case
                        // image frames were shown earlier.
                        imageView.setVisibility(View.GONE);
                        glSurfaceView.setVisibility(View.VISIBLE);
                        videoRender.writeSample(data, videoWidth, videoHeight);
                        //设置状态
                        if (inForeground) {
                            isPlaying = true;
                        }
                        // 显示播放时间
                        if (0 != time) {
                            // A zero time leaves the last shown timestamp in place.
                            timeTextView.setText(formatTime(time, timeZoneId));
                        }

                        // 移动进度条
                        if (0 != currentTime) {
                            // Progress is currentTime times 100, so 0.25 gives 25. The update is
                            // skipped while currentTime is 0, which keeps the bar from jumping
                            // back to the start.
                            seekBar.setProgress((int) (currentTime * 100));
                            seekBar.setSecondaryProgress((int) (totalTime * 100));
                        }
                    }
                });
            } else {
                //其他类型数据都用JPEG格式
                CameraSdk.getInstance().getAppExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Every non-video packet, audio included, is posted here. Bytes that do
                        // not decode as an image give null, and the runnable returns without
                        // changing anything.
                        Bitmap jpegBitmap = BitmapFactory.decodeByteArray(data, 0,
                                length);
                        if (null == jpegBitmap) {
                            return;
                        }

                        // 缩放图片
                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(jpegBitmap,
                                CameraDensityUtils.getScreenWidth(),
                                CameraDensityUtils.getScreenHeight(), true);
                        // The frame, already stretched to the full screen size regardless of its
                        // aspect ratio, replaces the GL view.
                        glSurfaceView.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(resizedBitmap);
                        if (inForeground) {
                            isPlaying = true;
                        }
                        if (0 != time) {
                            timeTextView.setText(formatTime(time, timeZoneId));
                        }
                        // Unlike the video path, progress is set here even when currentTime is 0.
                        seekBar.setProgress((int) (currentTime * 100));
                        seekBar.setSecondaryProgress((int) (totalTime * 100));
                    }
                });
            }

            // Audio is queued directly on the callback thread, not posted to the main thread.
            if ((0 == dataType)) { // 音频数据
                // Only audio packets with methodType 0x06 are queued; other audio packets are
                // dropped.
                if ((0x06 == methodType)) {
                    // 再做一次判断，防止音频已经关闭，还在写入
                    if (!audioPlayer.isAudioPlaying()) {
                        return;
                    }

                    CameraAudioPlayer.CameraAudioBufferData.CustomBufferHead audioHead =
                            new CameraAudioPlayer.CameraAudioBufferData.CustomBufferHead();
                    CameraAudioPlayer.CameraAudioBufferData audioData =
                            new CameraAudioPlayer.CameraAudioBufferData();
                    // The head records the byte count and a fixed start code, and the received
                    // array itself is queued.
                    audioHead.length = length;
                    audioHead.startCode = 0x00ff00ff;
                    audioData.head = audioHead;
                    audioData.data = data;
                    audioBuffer.addData(audioData);
                }
            }
        }
    };

    private final BridgeService.DateTimeListener dateTimeListener = new BridgeService.DateTimeListener() {
        @Override
        public void onDateTimeParams(String did, int methodType, int carriedString1,
                                     int carriedString2, final String value) {
            // Only carriedString1 is used, as the zone value; the other arguments and the string
            // value are ignored.
            CameraRemotePlayActivity.this.applyTimeZone(carriedString1);
        }

        @Override
        public void onDateTimeSetResult(String did, final int controlType, int carriedString1) {

        }
    };

    /**
     * Each case pairs a value with a GMT label of the same size in seconds and the opposite sign.
     * For example, -28800 is 8 hours and gives "GMT+08:00", and 12600 is 3.5 hours and gives
     * "GMT-03:30". Values that are not listed leave the current zone unchanged.
     */
    private void applyTimeZone(int timeZone) {
        switch (timeZone) {
            case -43200:
                timeZoneId = "GMT+12:00";
                break;

            case -39600:
                timeZoneId = "GMT+11:00";
                break;

            case -36000:
                timeZoneId = "GMT+10:00";
                break;

            case -34200:
                timeZoneId = "GMT+09:30";
                break;

            case -32400:
                timeZoneId = "GMT+09:00";
                break;

            case -28800:
                timeZoneId = "GMT+08:00";
                break;

            case -25200:
                timeZoneId = "GMT+07:00";
                break;

            case -21600:
                timeZoneId = "GMT+06:00";
                break;

            case -19800:
                timeZoneId = "GMT+05:30";
                break;

            case -18000:
                timeZoneId = "GMT+05:00";
                break;

            case -16200:
                timeZoneId = "GMT+04:30";
                break;

            case -14400:
                timeZoneId = "GMT+04:00";
                break;

            case -12600:
                timeZoneId = "GMT+03:30";
                break;

            case -10800:
                timeZoneId = "GMT+03:00";
                break;

            case -7200:
                timeZoneId = "GMT+02:00";
                break;

            case -3600:
                timeZoneId = "GMT+01:00";
                break;

            case 0:
                timeZoneId = "GMT";
                break;

            case 3600:
                timeZoneId = "GMT-01:00";
                break;

            case 7200:
                timeZoneId = "GMT-02:00";
                break;

            case 10800:
                timeZoneId = "GMT-03:00";
                break;

            case 12600:
                timeZoneId = "GMT-03:30";
                break;

            case 14400:
                timeZoneId = "GMT-04:00";
                break;

            case 18000:
                timeZoneId = "GMT-05:00";
                break;

            case 21600:
                timeZoneId = "GMT-06:00";
                break;

            case 25200:
                timeZoneId = "GMT-07:00";
                break;

            case 28800:
                timeZoneId = "GMT-08:00";
                break;

            case 32400:
                timeZoneId = "GMT-09:00";
                break;

            case 36000:
                timeZoneId = "GMT-10:00";
                break;

            case 39600:
                timeZoneId = "GMT-11:00";
                break;
        }
    }

    /**
     * Queued samples are cleared first, so a restart does not play audio left over from before the
     * pause. The lock on the activity keeps start and stop from interleaving.
     */
    private void startAudio() {
        synchronized (this) {
            audioBuffer.clearAll();
            audioPlayer.audioPlayStart();
        }
    }

    /**
     * Uses the same lock and order as startAudio, emptying the buffer as output stops.
     */
    private void stopAudio() {
        synchronized (this) {
            audioBuffer.clearAll();
            audioPlayer.audioPlayStop();
        }
    }

    /**
     * 格式化时间
     *
     * @param ddwCurPlayTime 时间
     * @return 返回格式化后时间
     */
    private String formatTime(long ddwCurPlayTime, String timeZoneId) {
        // A new formatter is built for each call and given the zone passed in, which may have
        // changed since the last frame.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        // The time is in seconds and is multiplied as a long into milliseconds. For example, 86400
        // becomes 86,400,000 ms, one day after the epoch, and is then shown in the chosen zone.
        Date nowDate = new Date((ddwCurPlayTime) * 1000);
        return formatter.format(nowDate);
    }
}
