/*
 * Plays one remote SD-card recording full screen. setupView registers playback and date-time
 * callbacks, asks the camera for its time settings, and starts native playback with a play_back
 * cache folder. Frames come back through BridgeService. Type 1 samples go to the OpenGL renderer,
 * any other type is decoded as an image for the ImageView, and type 0 packets with total 6 are
 * also queued as audio. The playing and paused flags tie the activity lifecycle to the native
 * stream: onPause pauses it and stops audio, onResume resumes it and restarts audio, and the seek
 * bar only seeks while playing. Timestamps are formatted in a zone string set from the camera's
 * time-zone reply.
 */
package com.alnonix.lmiotcamerasdk.ui;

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
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnonix.lmiotcamerasdk.BridgeService;
import com.alnonix.lmiotcamerasdk.R;
import com.alnonix.lmiotcamerasdk.AppExecutors;
import com.alnonix.lmiotcamerasdk.util.CameraAudioPlayer;
import com.alnonix.lmiotcamerasdk.util.CameraCacheUtils;
import com.alnonix.lmiotcamerasdk.util.CameraDensityUtils;
import com.alnonix.lmiotcamerasdk.util.CameraLogger;
import com.alnonix.lmiotcamerasdk.util.CameraVideoRender;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import vstc2.nativecaller.NativeCaller;

public class CameraRemotePlayActivity extends CameraBaseActivity {

    private ImageView imageView;
    private GLSurfaceView glSurfaceView;
    private TextView timeText;
    private SeekBar seekBar;

    private CameraAudioPlayer.CameraAudioBuffer audioBuffer;
    private CameraAudioPlayer audioPlayer;
    private CameraVideoRender videoRender;

    private String cameraId;
    /**
     * Memory size in GB; 0 means it has not been read yet.
     */
    private float cachedTotalMemory;
    /**
     * Last scale reported with a frame, used to turn a seek-bar position back into a playback
     * fraction.
     */
    private float progressScale;
    /**
     * True while the native stream is taken to be running; it starts true because setupView starts
     * playback.
     */
    private boolean playing = true;
    /**
     * True between onPause and onResume, so late frames cannot mark playback as running.
     */
    private boolean paused;
    /**
     * Zone used to format timestamps until the camera reports its own.
     */
    private String timeZone = "GMT+08:00";

    private BridgeService.PlayBackInterface playBackListener = new BridgeService.PlayBackInterface() {
        @Override
        public void onPlayBackData(final byte[] data, final int type, final int length, final int offset, final int size, final int time, int total, int channel, final float progress, final float progressScale) {
            if (type == 1) {
                AppExecutors.getInstance().getExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setVisibility(View.GONE);
                        glSurfaceView.setVisibility(View.VISIBLE);
                        videoRender.writeSample(data, offset, size);
                        // Frames arriving after onPause leave playing false, so onResume still
                        // sends the resume command.
                        if (!paused) playing = true;
                        timeText.setText(formatTime(time, timeZone));
                        seekBar.setProgress((int) (progress * 100f));
                        CameraRemotePlayActivity.this.progressScale = progressScale;
                    }
                });
            } else {
                AppExecutors.getInstance().getExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Any type other than 1 is decoded as an encoded image; if decoding yields
                        // null, the frame is dropped.
                        Bitmap src = BitmapFactory.decodeByteArray(data, 0, length);
                        if (src == null) return;

                        // The image is stretched to the full screen width and height.
                        Bitmap dest = Bitmap.createScaledBitmap(src, CameraDensityUtils.getScreenWidth(), CameraDensityUtils.getScreenHeight(), true);

                        glSurfaceView.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(dest);
                        if (!paused) playing = true;
                        timeText.setText(formatTime(time, timeZone));
                        seekBar.setProgress((int) (progress * 100f));
                        CameraRemotePlayActivity.this.progressScale = progressScale;
                    }
                });
            }

            // Packets with type 0 and total 6 are queued for audio, but only while the player is
            // running; the head records their byte length.
            if (type == 0 && total == 6) {
                if (!audioPlayer.isAudioPlaying()) return;

                CameraAudioPlayer.CameraAudioBufferData.CustomBufferHead customBufferHead = new CameraAudioPlayer.CameraAudioBufferData.CustomBufferHead();
                CameraAudioPlayer.CameraAudioBufferData audioBufferData = new CameraAudioPlayer.CameraAudioBufferData();
                customBufferHead.length = length;
                customBufferHead.startCode = 0xff00ff;
                audioBufferData.head = customBufferHead;
                audioBufferData.data = data;
                audioBuffer.addData(audioBufferData);
            }
        }
    };
    private BridgeService.DateTimeInterface dateTimeListener = new BridgeService.DateTimeInterface() {
        @Override
        public void onDateTimeParams(String did, int time, int timeZone, int option, String text) {
            // The camera's offset in seconds becomes the zone string used for later timestamps.
            setTimeZone(timeZone);
        }

        @Override
        public void onSetSystemParamsResult(String did, int paramType, int result) {
            CameraLogger.tag("Temoa").d("callBackSetSystemParamsResult() called with: did = [" + did + "], paramType = [" + paramType + "], result = [" + result + "]");
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.camera_activity_remote_play;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout draw behind a transparent status bar; the flags are set before
            // super.onCreate runs.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        cameraId = intent.getStringExtra("cameraId");
        String fileName = intent.getStringExtra("fileName");
        int fileSize = intent.getIntExtra("fileSize", 0);

        setTitle(fileName);
        imageView = (ImageView) findView(R.id.camera_remote_play_iv);
        glSurfaceView = (GLSurfaceView) findView(R.id.camera_remote_play_sf);
        timeText = (TextView) findView(R.id.camera_remote_play_time_tv);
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
                if (playing) {
                    // Undoes the scale reported with frames and clamps the result to 0–1: position
                    // 50 with scale 0.5 gives 1.0, while scale 2 gives 0.25.
                    float value = seekBar.getProgress() / 100f / progressScale;
                    value = value > 1f ? 1f : value < 0f ? 0f : value;
                    // The native side turns the fraction into a playback time, and that time
                    // becomes the new position.
                    long time = NativeCaller.PlayBackMovePos(cameraId, value);
                    NativeCaller.SetPlayBackPos(cameraId, time);
                }
            }
        });

        videoRender = new CameraVideoRender(glSurfaceView);
        glSurfaceView.setRenderer(videoRender);

        audioBuffer = new CameraAudioPlayer.CameraAudioBuffer();
        // The player takes its audio from audioBuffer, which the playback callback fills.
        audioPlayer = new CameraAudioPlayer(audioBuffer);

        BridgeService.setPlayBackInterface(playBackListener);
        BridgeService.setDateTimeInterface(dateTimeListener);
        // The reply comes back through dateTimeListener and sets timeZone before timestamps are
        // formatted with it.
        NativeCaller.PPPPGetSystemParams(cameraId, 4);

        String cacheDir = CameraCacheUtils.getDiskFileCacheDir(this, Environment.DIRECTORY_MOVIES) + "/vst_camera/play_back";
        File f = new File(cacheDir);
        // Creates the cache folder before its path is handed to native playback.
        if (!f.exists()) f.mkdirs();

        // Starts native playback of the named file, passing the cache path, the reported SDK level
        // and the render mode chosen below.
        NativeCaller.StartPlayBack(cameraId, fileName, 0, fileSize, f.getAbsolutePath(), getSdkLevel(), getRenderMode());
    }

    @Override
    protected void onDestroy() {
        // The native stream is stopped before audio and before the callbacks are cleared.
        NativeCaller.StopPlayBack(cameraId);
        stopAudio();
        BridgeService.setPlayBackInterface(null);
        BridgeService.setDateTimeInterface(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // paused is set before the check, so frames still posted after this point cannot set
        // playing back to true.
        paused = true;
        if (playing) {
            stopAudio();
            NativeCaller.PausePlayBack(cameraId, 1);
            playing = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Resumes the native stream only if onPause actually paused it; audio restarts in either
        // case.
        if (!playing) {
            NativeCaller.PausePlayBack(cameraId, 0);
            playing = true;
        }
        startAudio();
    }

    private void startAudio() {
        // Clearing the buffer and starting the player happen under the activity lock, so they do
        // not interleave with stopAudio; leftover packets are dropped first.
        synchronized (this) {
            audioBuffer.clearAll();
            audioPlayer.audioPlayStart();
        }
    }

    private void stopAudio() {
        synchronized (this) {
            // Drops queued audio together with stopping the player, under the same lock as
            // startAudio.
            audioBuffer.clearAll();
            audioPlayer.audioPlayStop();
        }
    }

    public int getRenderMode() {
        float phoneMem = getTotalMemoryGb();
        // Mode 1 needs at least 2.8 GB of memory and API 23 or later; otherwise mode 0 is used.
        return phoneMem >= 2.8D && Build.VERSION.SDK_INT >= 23 ? 1 : 0;
    }

    // Reads MemTotal from /proc/meminfo (kB) and caches it in GB.
    public float getTotalMemoryGb() {
        // After a failed read the value stays 0, so the next call reads the file again.
        if (cachedTotalMemory != 0) return cachedTotalMemory;

        try {
            FileReader e = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(e, 8192);
            // The first line of /proc/meminfo is MemTotal in kB; "MemTotal: 3900000 kB" splits to
            // 3900000, which divided by 1000 twice gives 3.9.
            int total = Integer.valueOf(br.readLine().split("\\s+")[1]);
            double total1 = total / 1000.0D / 1000.0D;
            cachedTotalMemory = (float) total1;
            br.close();
        } catch (IOException e) {
            CameraLogger.e(e, "getPhoneTotalMemory");
        }
        return cachedTotalMemory;
    }

    public int getSdkLevel() {
        int SDK_INT;
        // Devices whose brand matches this check report level 24 whatever their real version; all
        // others report Build.VERSION.SDK_INT.
        if (Build.BRAND.toLowerCase().contains("xiaomi")) {
            SDK_INT = 24;
        } else {
            SDK_INT = Build.VERSION.SDK_INT;
        }
        return SDK_INT;
    }

    private String formatTime(long time, String timeZone) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        // time is in seconds and is multiplied by 1000 for Date's milliseconds.
        return simpleDateFormat.format(new Date(time * 1000));
    }

    private void setTimeZone(int time) {
        // Offsets are seconds with the opposite sign to the zone name: -28800 is minus 8 hours and
        // maps to GMT+08:00. Values not listed keep the previous zone.
        switch (time) {
            case 0:
                timeZone = "GMT";
                break;
            case -43200:
                timeZone = "GMT+12:00";
                break;
            case -39600:
                timeZone = "GMT+11:00";
                break;
            case -36000:
                timeZone = "GMT+10:00";
                break;
            case -34200:
                timeZone = "GMT+09:30";
                break;
            case -32400:
                timeZone = "GMT+09:00";
                break;
            case -28800:
                timeZone = "GMT+08:00";
                break;
            case -25200:
                timeZone = "GMT+07:00";
                break;
            case -21600:
                timeZone = "GMT+06:00";
                break;
            case -19800:
                timeZone = "GMT+05:30";
                break;
            case -18000:
                timeZone = "GMT+05:00";
                break;
            case -16200:
                timeZone = "GMT+04:30";
                break;
            case -14400:
                timeZone = "GMT+04:00";
                break;
            case -12600:
                timeZone = "GMT+03:30";
                break;
            case -10800:
                timeZone = "GMT+03:00";
                break;
            case -7200:
                timeZone = "GMT+02:00";
                break;
            case -3600:
                timeZone = "GMT+01:00";
                break;
            case 3600:
                timeZone = "GMT-01:00";
                break;
            case 7200:
                timeZone = "GMT-02:00";
                break;
            case 10800:
                timeZone = "GMT-03:00";
                break;
            case 12600:
                timeZone = "GMT-03:30";
                break;
            case 14400:
                timeZone = "GMT-04:00";
                break;
            case 18000:
                timeZone = "GMT-05:00";
                break;
            case 21600:
                timeZone = "GMT-06:00";
                break;
            case 25200:
                timeZone = "GMT-07:00";
                break;
            case 28800:
                timeZone = "GMT-08:00";
                break;
            case 32400:
                timeZone = "GMT-09:00";
                break;
            case 36000:
                timeZone = "GMT-10:00";
                break;
            case 39600:
                timeZone = "GMT-11:00";
                break;
        }
    }

    public static void start(@NonNull Context context, @NonNull String cameraId, @NonNull String fileName, int fileSize) {
        // Packs the camera id, file name and size that setupView reads back to start playback.
        Intent intent = new Intent(context, CameraRemotePlayActivity.class);
        intent.putExtra("cameraId", cameraId);
        intent.putExtra("fileName", fileName);
        intent.putExtra("fileSize", fileSize);
        context.startActivity(intent);
    }
}
