/*
 * Shows live video from one network camera and lets the user control it. Launch extras supply the
 * camera ID and password; the activity starts BridgeService, initializes NativeCaller, connects by
 * ID, and draws YUV frames on a GLSurfaceView through CameraVideoRender. Native events reach it
 * through playListener, ipcamClientListener and resultCallback. Frame, status and flip updates are
 * passed to the main thread through the SDK's app executors, while PTZ moves, stream start and
 * stop, and teardown are queued on the network executor. Shared flags such as isConnected,
 * isPaused, readyForFrame and isTakingPicture link button presses to those callbacks. Button
 * clicks do nothing until the status callback reports a successful connection, and onDestroy
 * unregisters the callbacks before it queues the disconnect.
 */
package com.taltatro.camerasdk.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.camerasdk.R;
import com.taltatro.camerasdk.BridgeService;
import com.taltatro.camerasdk.CameraSdk;
import com.taltatro.camerasdk.bean.ResultPbuf;
import com.taltatro.camerasdk.util.CameraAudioPlayer;
import com.taltatro.camerasdk.util.CameraAudioRecorder;
import com.taltatro.camerasdk.util.CameraCacheUtils;
import com.taltatro.camerasdk.util.CameraLogger;
import com.taltatro.camerasdk.util.CameraUtils;
import com.taltatro.camerasdk.util.CameraVideoRender;
import com.taltatro.camerasdk.util.VuidUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vstc2.nativecaller.NativeCaller;

public class CameraPlayActivity extends CameraBaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Login name passed to StartPPPP and StartPPPPExt; the CGI strings built in onStatusChanged
     * write their own fixed "admin" and do not read this field.
     */
    private String userName = "admin";
    /**
     * 是否需要初始化 BridgeService 与 PPPP
     */
    private boolean needInitBridge = true;
    /**
     * 首帧到达时是否需要请求系统参数
     */
    private boolean needSystemParams = true;

    /**
     * 是否全屏
     */
    private boolean isFullScreen = false;
    /**
     * 全屏小屏按钮
     */
    private ImageView fullScreenButton, smallScreenButton;
    /**
     * 夜视, IRCUT
     */
    private ImageView nightVisionButton;
    /**
     * 镜像, 左右, 上下按钮
     */
    private ImageView mirrorLeftRightButton, mirrorUpDownButton;
    /**
     * 对讲, 监听, 拍照, 录像按钮
     */
    private ImageView talkButton, monitorButton, takePictureButton, recordButton;
    /**
     * 录像时显示的提示文本
     */
    private TextView recordNoticeText;
    /**
     * 音频录制
     */
    private CameraAudioRecorder audioRecorder = null;
    /**
     * 正在对讲?
     */
    private boolean isTalking = false;
    /**
     * 音频播放
     */
    private CameraAudioPlayer.CameraAudioBuffer audioBuffer = null;
    /**
     * Created lazily in startMonitoring around audioBuffer, so it stays null until monitoring
     * first starts. onAudioData, stopMonitoring and onDestroy all read this same instance.
     */
    private CameraAudioPlayer audioPlayer = null;
    /**
     * 摄像机是否连接
     */
    private boolean isConnected = false;
    /**
     * 是否已经暂停播放
     */
    private boolean isPaused = false;
    /**
     * 可以接收新的帧时为 true
     */
    private boolean readyForFrame = true;
    /**
     * 当前帧数据, YUV 或 JPEG
     */
    private byte[] frameData = null;
    /**
     * Number of valid bytes in frameData; the JPEG decode in onFrameAvailable reads exactly this
     * many bytes from offset 0.
     */
    private int frameLength;

    /**
     * 正在监听?
     */
    private boolean isMonitoring = false;
    /**
     * 是否录制
     */
    private boolean isRecording = false;
    /**
     * 是否正在拍照
     */
    private boolean isTakingPicture = false;

    /**
     * Size of the current frame. onVideoData copies it from the callback for YUV frames, and
     * onFrameAvailable takes it from the decoded bitmap for JPEG frames. The renderer and the
     * RGB565 snapshot conversion both use it.
     */
    private int frameWidth,frameHeight;
    private boolean hasYuvFrame;
    /**
     * 镜像左右/上下
     */
    private boolean mirrorLeftRight, mirrorUpDown;

    private boolean frameReceived;
    private boolean hasJpegFrame;
    private boolean nightVisionOn;
    private String cameraPassword;
    /**
     * Both values come from the launch Intent in initViews. The ID is lowercased only to pick a
     * prefix in connectCamera, and the native calls receive it unchanged.
     */
    private String cameraId;
    /**
     * 绘制的 SurfaceView
     */
    private GLSurfaceView surfaceView;
    /**
     * Built in connectCamera and attached to surfaceView; onFrameAvailable feeds it YUV frames
     * only.
     */
    private CameraVideoRender videoRender;

    // 源数据信息, 尺寸宽/高, qualityIndex 码流
    private int sourceWidth, sourceHeight, qualityIndex;

    /**
     * Keyed by camera ID. Each value is an inner map holding exactly one quality name mapped to
     * true, because rememberQuality replaces the whole entry on every call.
     */
    private Map<String, Map<Object, Object>> resolutionCache = new HashMap();
    /**
     * Indexed by qualityIndex when a YUV frame arrives; for example index 3 selects "p720".
     * Indices outside 0..5 are rejected in rememberMainQuality.
     */
    private String[] mainQualities = new String[]{"max", "high", "middle", "p720", "vga1", "qvga1"};
    /**
     * Indexed by qualityIndex when a JPEG frame arrives: 0 is "vga" and 1 is "qvga". Larger
     * indices are ignored.
     */
    private String[] subQualities = new String[]{"vga", "qvga"};
    private MaterialDialog warningDialog;
    /**
     * Kept so onDestroy can stop the same service that initBridgeService started. It stays null
     * when bridge initialization is skipped.
     */
    private Intent serviceIntent;
    private boolean hasVideoInfo;
    /**
     * Surface size captured by enterFullScreen so that exitFullScreen can restore the portrait
     * layout with exact pixel values.
     */
    private int savedWidth, savedHeight;
    /**
     * Position in this array equals the status code handled in onStatusChanged. For example, code
     * 2 shows "连接成功" and code 8 shows "密码错误". Index 0 is shown directly by connectCamera, and
     * onStatusChanged only toasts codes 1 to 9.
     */
    private final String[] statusMessages = new String[]{
            "正在连接", "已连接, 正在初始化", "连接成功", "连接失败",
            "断线", "ID 号无效", "摄像机不在线", "连接超时",
            "密码错误", "未知状态"
    };

    @Override
    protected int getLayoutId() {
        return R.layout.camera_activity_play;
    }

    /**
     * 显示默认密码的提醒信息
     */
    private void showDefaultPasswordWarning() {
        // Runs only after a successful connection (status 2), and warns only when the password
        // equals one of two fixed default values.
        if (TextUtils.equals(cameraPassword, "123456")
                || TextUtils.equals(cameraPassword, "888888")) {
            // 如果密码是初始密码, 提示更改密码
            if (warningDialog != null && warningDialog.isShowing()) return;
            // The dialog is built once and then reused. The return just above prevents a second
            // copy from stacking while the first is still visible.
            if (warningDialog == null) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title("注意");
                builder.content("当前正在使用初始密码，请及时前往设置界面修改");
                builder.positiveText("好的");
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
                warningDialog = builder.show();
            } else {
                warningDialog.show();
            }
        }
    }

    /**
     * 启动 BridgeService, 在后台线程初始化 PPPP
     * 在 onDestroy() 中停止服务
     */
    private void initBridgeService() {
        // The needInitBridge flag is cleared only inside the background task, so a second call
        // made before that task finishes would start the service again.
        if (!needInitBridge) return;
        {
            isConnected = false;
            serviceIntent = new Intent(CameraPlayActivity.this, BridgeService.class);
            startService(serviceIntent);
        }

        // Native initialization runs off the main thread. It uses a fixed init string and the
        // app's private files directory as the native data path.
        CameraSdk.getInstance().getAppExecutors().getNetworkIO().execute(new Runnable() {
            @Override
            public void run() {
                NativeCaller.PPPPInitialOther("ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL");
                NativeCaller.SetAPPDataPath(getFilesDir().getAbsolutePath());
                needInitBridge = false;
            }
        });
    }

    /**
     * 第一步: 创建渲染器
     * 第二步: 注册播放, 连接状态与参数回调
     * 第三步: 初始化 NativeCaller
     * 第四步: 在后台线程按 ID 前缀连接摄像机
     */
    private void connectCamera() {
        // Index 0 is the "connecting" message. onStatusChanged never toasts index 0, so the
        // message is shown here.
        showToast(CameraPlayActivity.this.statusMessages[0]);

        // 第一步: 渲染器
        videoRender = new CameraVideoRender(surfaceView);
        // setRenderer must be called before the GL surface is used, which is why the renderer is
        // created before any frame callback is registered.
        surfaceView.setRenderer(videoRender);

        // 第二步: 注册回调
        BridgeService.setPlayInterface(playListener);
        // All three callbacks are registered before NativeCaller.Init and before the connect task
        // is queued, so the earliest status and frame events have a receiver.
        BridgeService.setIpcamClientInterface(ipcamClientListener);
        BridgeService.setResultPbufCallback(resultCallback);

        // 第三步: 初始化
        NativeCaller.Init();

        // 第四步: 连接摄像机
        CameraSdk.getInstance().getAppExecutors().getNetworkIO().execute(new Runnable() {
            @Override
            public void run() {
                // An empty or null ID ends the task without any native connect call and without a
                // status callback, so isConnected stays false.
                if (TextUtils.isEmpty(cameraId)) return;
                // Lowercasing makes the prefix match case-insensitive; for example "VSTD0123"
                // matches "vstd". The native calls still receive the original cameraId.
                String did = cameraId.toLowerCase();
                int version_supported;
                String initString = null;
                // Each known prefix selects an init string and a version flag for StartPPPPExt.
                // The tests run top to bottom, and "vstb" and "vstc" share one branch. Example:
                // "vstf..." gives version_supported 1.
                if (did.startsWith("vsta")) {
                    initString = "EFGFFBBOKAIEGHJAEDHJFEEOHMNGDCNJCDFKAKHLEBJHKEKMCAFCDLLLHAOCJPPMBHMNOMCJKGJEBGGHJHIOMFBDNPKNFEGCEGCBGCALMFOHBCGMFK";
                    version_supported = 0;
                } else if (did.startsWith("vstd")) {
                    initString = "HZLXSXIALKHYEIEJHUASLMHWEESUEKAUIHPHSWAOSTEMENSQPDLRLNPAPEPGEPERIBLQLKHXELEHHULOEGIAEEHYEIEK";
                    version_supported = 1;
                } else if (did.startsWith("vste")) {
                    version_supported = 0;
                    initString = "EEGDFHBAKKIOGNJHEGHMFEEDGLNOHJMPHAFPBEDLADILKEKPDLBDDNPOHKKCIFKJBNNNKLCPPPNDBFDL";
                } else if (did.startsWith("vstf")) {
                    version_supported = 1;
                    initString = "HZLXEJIALKHYATPCHULNSVLMEELSHWIHPFIBAOHXIDICSQEHENEKPAARSTELERPDLNEPLKEILPHUHXHZEJEEEHEGEM";
                } else if (did.startsWith("vstg")) {
                    version_supported = 0;
                    initString = "EEGDFHBOKCIGGFJPECHIFNEBGJNLHOMIHEFJBADPAGJELNKJDKANCBPJGHLAIALAADMDKPDGOENEBECCIK";
                } else if (did.startsWith("vstb") || did.startsWith("vstc")) {
                    version_supported = 0;
                    initString = "ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL";
                } else {
                    // IDs with no known prefix skip the init string. They go to StartVUID when
                    // VuidUtils accepts the ID, otherwise to plain StartPPPP, and then the method
                    // returns.
                    if (VuidUtils.isVuid(cameraId)) {
                        NativeCaller.StartVUID("", cameraPassword, 1, "", "", 0, cameraId, 0);
                    } else {
                        NativeCaller.StartPPPP(cameraId, userName, cameraPassword, 1, "", 0);
                    }
                    return;
                }
                // Even for a known prefix, an ID accepted by VuidUtils connects through StartVUID,
                // and the selected init string is not used.
                if (VuidUtils.isVuid(cameraId)) {
                    NativeCaller.StartVUID("", cameraPassword, 1, "", "", 0, cameraId, 0);
                } else {
                    // Passes the prefix-specific init string and version flag chosen above,
                    // together with the login name and password.
                    NativeCaller.StartPPPPExt(cameraId, userName, cameraPassword, 1, "", initString, version_supported);
                }
            }
        });
    }

    /**
     * 开始实时视频
     * <p>
     * 由 onResume 和连接成功时调用
     */
    private void startLivestream() {
        // Called on the main thread from onStatusChanged and on the network executor from
        // onResume. Clearing isPaused lets the next onPause stop the stream again.
        NativeCaller.StartPPPPLivestream(cameraId, 10, 1);
        isPaused = false;
    }

    /**
     * 停止实时视频
     * <p>
     * 由 onPause 和 onDestroy 调用
     */
    private void stopLivestream() {
        // Called on the network executor from onPause and onDestroy. Setting isPaused lets
        // onResume know it must restart the stream.
        NativeCaller.StopPPPPLivestream(cameraId);
        isPaused = true;
    }

    /**
     * 操作 icon 切换
     * <p>
     * 加载默认图标, 根据当前状态设置 tint 颜色
     */
    private void updateTalkIcon() {
        if (talkDrawable == null) {
            // wrap() followed by mutate() gives this icon its own drawable state, so the tint does
            // not spread to other users of the same resource. The wrapped drawable is cached and
            // re-tinted on later calls.
            talkDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.camera_ic_video_talk_normal)).mutate();
        }
        DrawableCompat.setTint(talkDrawable, isTalking ? iconTintColor : iconNormalColor);

        if (talkButton != null) {
            talkButton.setImageDrawable(talkDrawable);
        }
    }

    private void updateMonitorIcon() {
        if (monitorDrawable == null) {
            monitorDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.camera_ic_video_monitor_normal)).mutate();
        }
        DrawableCompat.setTint(monitorDrawable, isMonitoring ? iconTintColor : iconNormalColor);

        if (monitorButton != null) {
            monitorButton.setImageDrawable(monitorDrawable);
        }
    }

    private void updateSnapshotIcon() {
        if (pictureDrawable == null) {
            pictureDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.camera_ic_video_take_picture_normal)).mutate();
        }
        DrawableCompat.setTint(pictureDrawable, isTakingPicture ? iconTintColor : iconNormalColor);

        if (takePictureButton != null) {
            takePictureButton.setImageDrawable(pictureDrawable);
        }
    }

    /**
     * 开启停止监听/录音/录像
     */
    private void startMonitoring() {
        // The player is bound to this buffer, and onAudioData fills the same buffer. Both objects
        // are therefore created once and kept for the activity's lifetime.
        if (audioBuffer == null) audioBuffer = new CameraAudioPlayer.CameraAudioBuffer();
        if (audioPlayer == null) audioPlayer = new CameraAudioPlayer(audioBuffer);

        // Clearing the buffer before playback starts drops audio left over from an earlier
        // session. The lock is the activity itself, the same one stopMonitoring holds.
        synchronized (this) {
            showToast("开始监听");
            // 清除缓冲区 audioBuffer
            audioBuffer.clearAll();
            // 开始播放音频
            audioPlayer.audioPlayStart();
            // 开始接音
            NativeCaller.PPPPStartAudio(cameraId);
            // 标记为正在监听
            isMonitoring = true;
            updateMonitorIcon();
        }
    }

    private void stopMonitoring() {
        // Assumes audioBuffer and audioPlayer exist. That holds because isMonitoring only becomes
        // true after startMonitoring has created both of them.
        synchronized (this) {
            showToast("停止监听");
            // 清除缓冲区 audioBuffer
            audioBuffer.clearAll();
            // 停止播放音频
            audioPlayer.audioPlayStop();
            // 停止接音
            NativeCaller.PPPPStopAudio(cameraId);
            isMonitoring = false;
            updateMonitorIcon();
        }
    }

    private void stopTalk() {
        // Does nothing when the recorder was never created, so isTalking and the icon stay
        // unchanged in that case.
        if (audioRecorder != null) {
            audioRecorder.stopRecord();
            // 停止讲话
            NativeCaller.PPPPStopTalk(cameraId);
            showToast("结束传话");
            isTalking = false;
            updateTalkIcon();
        }
    }

    private void startTalk() {
        // Re-checks the RECORD_AUDIO permission at runtime. The recorder starts only in the
        // granted branch, and a denial only shows a toast.
        AndPermission.with(this).runtime().permission(Manifest.permission.RECORD_AUDIO).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                if (audioRecorder == null) {
                    audioRecorder = new CameraAudioRecorder(new CameraAudioRecorder.AudioRecordResultCallback() {
                        @Override
                        public void AudioRecordData(final byte[] data, final int size) {
                            // Microphone chunks are forwarded only while isTalking is true and the
                            // size is positive. Chunks produced before isTalking is set further
                            // down, or after stopTalk clears it, are dropped.
                            if (isTalking && size > 0) {
                                NativeCaller.PPPPTalkAudioData(cameraId, data, size);
                            }
                        }
                    });
                }
                // 开始搜集麦克风音频数据
                audioRecorder.startRecord();
                // 开始传输本机音频
                NativeCaller.PPPPStartTalk(cameraId);
                showToast("开始传话");
                // Set after startRecord and PPPPStartTalk, so the recorder callback begins
                // forwarding data only once the native talk session has been opened.
                isTalking = true;
                updateTalkIcon();
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                showToast("应用需要必要的权限才能进行使用, 请允许获取");
            }
        }).start();
    }

    private void stopRecording() {
        // An empty path with flag 0 ends local recording. startRecording uses the same call with a
        // real path and flag 1.
        NativeCaller.RecordLocal(cameraId, "", 0);
        showToast("录像结束");
        isRecording = false;
        updateRecordIcon();
    }

    private void startRecording() {
        // Videos go under the app's Movies cache directory in a "vst_camera" folder, which is
        // created when absent.
        String path = CameraCacheUtils.getDiskFileCacheDir(this, Environment.DIRECTORY_MOVIES) + "/vst_camera";
        File out = new File(path);
        if (!out.exists()) out.mkdirs();

        // The name has the form cameraId_yyyy-MM-dd-HH-mm-ss_millis.mp4. The millisecond suffix
        // keeps two recordings started within the same second from sharing a name.
        String name = cameraId + "_" + getTimestamp() + "_" + System.currentTimeMillis() + ".mp4";
        path = path + '/' + name;

        NativeCaller.RecordLocal(cameraId, path, 1);
        showToast("开始录像");
        isRecording = true;
        updateRecordIcon();
    }

    private void updateRecordIcon() {
        if (recordDrawable == null) {
            recordDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.camera_ic_video_record_normal)).mutate();
        }
        DrawableCompat.setTint(recordDrawable, isRecording ? iconTintColor : iconNormalColor);

        if (recordButton != null) {
            recordButton.setImageDrawable(recordDrawable);
        }
        if (recordNoticeText != null) {
            recordNoticeText.setVisibility(isRecording ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // In full screen, Back returns to the small view instead of closing the activity.
        if (isFullScreen) {
            toggleFullScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Every button is blocked until status 2 sets isConnected, including full screen, settings
        // and disconnect. Swipes through onTouch are not gated by this check.
        if (!isConnected) {
            showToast("请等待摄像头连接完成");
            return;
        }
        // The four direction buttons use separate if tests that fall through into the else-if
        // chain below. Their ids match none of those branches, so each click sends exactly one PTZ
        // command.
        if (v.getId() == R.id.camera_play_control_left) {
            sendPtzCommand(4);
        }
        if (v.getId() == R.id.camera_play_control_right) {
            sendPtzCommand(6);
        }
        if (v.getId() == R.id.camera_play_control_up) {
            sendPtzCommand(0);
        }
        if (v.getId() == R.id.camera_play_control_down) {
            sendPtzCommand(2);
        }
        if (v.getId() == R.id.camera_play_mirror_left_right) {
            // 执行左右镜像
            int i = 2;
            // Computes the flip code for the state after toggling left-right, using the mapping in
            // rememberMirrorState (0 none, 1 up-down, 2 left-right, 3 both). Example: left-right
            // off and up-down on gives i = 3, meaning both will be mirrored.
            if (mirrorLeftRight) {
                i = 0;
                if (mirrorUpDown) i = 1;
            } else {
                i = 2;
                if (mirrorUpDown) i = 3;
            }
            NativeCaller.PPPPCameraControl(cameraId, 5, i);
            mirrorLeftRight = !mirrorLeftRight;
            updateMirrorIcons();
        } else if (v.getId() == R.id.camera_play_mirror_up_down) {
            // 执行上下镜像
            int i = 1;
            // Same flip encoding as the left-right branch. Example: up-down on and left-right on
            // gives i = 2, which leaves only left-right mirroring once up-down is reset.
            if (mirrorUpDown) {
                // 复位上下镜像
                i = 0;
                if (mirrorLeftRight) {
                    i = 2;
                }
            } else {
                i = 1;
                if (mirrorLeftRight) {
                    i = 3;
                }
            }
            NativeCaller.PPPPCameraControl(cameraId, 5, i);
            mirrorUpDown = !mirrorUpDown;
            updateMirrorIcons();
        } else if (v.getId() == R.id.camera_play_full_screen) {
            toggleFullScreen();
        } else if (v.getId() == R.id.camera_play_small_screen) {
            toggleFullScreen();
        } else if (v.getId() == R.id.camera_play_night_vision) {
            showIrcutMenu();
        } else if (v.getId() == R.id.camera_play_talk) {
            // When the permission is already held, the talk state toggles directly. Otherwise the
            // toggle runs in the granted callback, and startTalk then checks the permission a
            // second time.
            if (AndPermission.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                if (isTalking) {
                    stopTalk();
                } else {
                    startTalk();
                }
            } else {
                AndPermission.with(this).runtime().permission(Manifest.permission.RECORD_AUDIO).onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        if (isTalking) {
                            stopTalk();
                        } else {
                            startTalk();
                        }
                    }
                }).onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        showToast("未获取到相关的权限");
                    }
                }).start();
            }
        } else if (v.getId() == R.id.camera_play_monitor) {
            if (isMonitoring) {
                stopMonitoring();
            } else {
                startMonitoring();
            }
        } else if (v.getId() == R.id.camera_play_take_picture) {
            // Only raises a flag. The next YUV frame in onVideoData takes the picture and clears
            // it. JPEG frames never clear it, so the icon stays tinted until a YUV frame arrives.
            if (!isTakingPicture) {
                isTakingPicture = true;
            }
            updateSnapshotIcon();
        } else if (v.getId() == R.id.camera_play_record) {
            if (isRecording) {
                stopRecording();
            } else {
                startRecording();
            }
        } else if (v.getId() == R.id.camera_play_picture) {
            CameraLocalPictureActivity.start(this, cameraId);
        } else if (v.getId() == R.id.camera_play_play_back) {
            CameraRecordActivity.start(this, cameraId, 1);
        } else if (v.getId() == R.id.camera_play_settings) {
            CameraSettingsActivity.launch(this, cameraId, cameraPassword);
        } else if (v.getId() == R.id.camera_play_disconnect_btn) {
            onBackPressed();

        }
    }

    /**
     * 按滑动方向转动云台
     * <p>
     * CMD: 0, 2, 4, 6
     */
    private int touchDownX, touchDownY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down position is stored so that ACTION_UP can measure the swipe. These
                // fields are only meaningful between a down event and its matching up event.
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int endX = (int) event.getX();
                int endY = (int) event.getY();
                int dx = endX - touchDownX;
                int dy = endY - touchDownY;
                // The larger axis wins, and ties fall to the vertical branch. Example: down at
                // (100,100) and up at (160,120) gives dx=60 and dy=20, so the swipe is horizontal,
                // and dx>0 sends command 4. A tap with no movement gives dy=0 and sends command 2.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0) {
                        Log.i("onTouchUp", "左");
                        sendPtzCommand(4);
                    } else {
                        Log.i("onTouchUp", "右");
                        sendPtzCommand(6);
                    }
                } else {
                    if (dy > 0) {
                        Log.i("onTouchUp", "上");
                        sendPtzCommand(0);
                    } else {
                        Log.i("onTouchUp", "下");
                        sendPtzCommand(2);
                    }
                }
                break;
        }
        // Returning true consumes every event, so this view keeps receiving the gesture through to
        // ACTION_UP.
        return true;
    }

    private void toggleFullScreen() {
        // The order matters. enterFullScreen and exitFullScreen each check isFullScreen, so the
        // flag must change only after they run. Setting it first would make enterFullScreen return
        // early and exitFullScreen do nothing.
        if (isFullScreen) {
            exitFullScreen();
            isFullScreen = false;
            smallScreenButton.setVisibility(View.GONE);
        } else {
            enterFullScreen();
            isFullScreen = true;
            smallScreenButton.setVisibility(View.VISIBLE);
        }
    }

    private Drawable talkDrawable, monitorDrawable, pictureDrawable, recordDrawable;
    private Drawable leftRightDrawable, upDownDrawable;

    private int iconNormalColor, iconTintColor;

    private void updateNightVisionIcon() {
        // Tints the ImageView's current drawable directly, unlike the other icons, which cache a
        // wrapped and mutated copy.
        DrawableCompat.setTint(nightVisionButton.getDrawable(), nightVisionOn ? iconTintColor : iconNormalColor);
    }

    private void updateMirrorIcons() {
        if (leftRightDrawable == null) {
            leftRightDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.camera_ic_video_mirror_lef_right_normal)).mutate();
        }
        if (upDownDrawable == null) {
            upDownDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.camera_ic_video_mirror_up_down_normal)).mutate();
        }
        DrawableCompat.setTint(leftRightDrawable, mirrorLeftRight ? iconTintColor : iconNormalColor);
        DrawableCompat.setTint(upDownDrawable, mirrorUpDown ? iconTintColor : iconNormalColor);

        if (mirrorLeftRightButton != null) {
            mirrorLeftRightButton.setImageDrawable(leftRightDrawable);
        }
        if (mirrorUpDownButton != null) {
            mirrorUpDownButton.setImageDrawable(upDownDrawable);
        }
    }

    /**
     * 处理摄像机连接状态变化
     * <p>
     * 连接成功后请求状态, 开始拉流并保存密码; 连接失败时断开连接
     */
    private void onStatusChanged(int status, String did, int statusType) {
        // The handler acts only for status types 0 and 7. Events of any other type are ignored,
        // including their toast.
        if ((statusType == 0)
                || (statusType == 7)) {
            // Codes 1 to 9 index statusMessages, so each code shows its matching message.
            // Out-of-range codes show no toast, which protects the array index.
            if ((status < 10) && (status > 0))
                showToast(statusMessages[status]);
            // Status 2 marks the connection as ready. It requests status, starts the live stream,
            // requests system parameters, saves the password under the camera ID in default
            // SharedPreferences, and may show the default-password warning.
            if (status == 2) {
                String method = "get_status.cgi?loginuse=admin&loginpas=" + cameraPassword + "&user=admin&pwd=" + cameraPassword;
                String param_debug = "get_camera_params.cgi?loginuse=admin&loginpas=" + cameraPassword + "&user=admin&pwd=" + cameraPassword;
                // The request is sent over the camera connection, and its credentials come from
                // cameraPassword.
                NativeCaller.TransferMessage(did, method, 1);
                isConnected = true;
                startLivestream();
                NativeCaller.PPPPGetSystemParams(cameraId, 2);
                // 默认存储账户和密码
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putString(cameraId, cameraPassword)
                        .apply();
                // 是否需要显示默认密码的提醒
                showDefaultPasswordWarning();
            }
            // These failure codes tear down the native connection. Status 8 is the "密码错误" entry in
            // statusMessages, and it also replaces the saved password for this camera with an
            // empty string.
            if ((status == 5) || (status == 3) || (status == 6) || (status == 7)
                    || (status == 8)) {
                NativeCaller.StopPPPP(did);
                if (status == 8) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putString(cameraId, "")
                            .apply();
                }
            }
        }
    }

    /**
     * 处理收到的帧: 记录码流, 渲染 YUV 帧或解析 JPEG 帧尺寸
     */
    private void onFrameAvailable(final int videoType) {
        // The first YUV or JPEG frame triggers one system-parameter request; needSystemParams
        // prevents any repeat.
        if ((videoType == 1) || (videoType == 2)) requestSystemParams();
        if (!frameReceived) {
            frameReceived = true;
        }
        // Type 2 (JPEG) records a sub-stream quality and decodes the bytes only to learn the frame
        // size. Type 1 (YUV) records a main-stream quality and is rendered.
        if (videoType != 1) {
            if (videoType == 2) {
                // A quality name is recorded when the cache is empty or has no entry for this
                // camera. When an entry already exists, hasCachedQuality is called instead, so the
                // first recorded quality is not replaced.
                if (resolutionCache.isEmpty()) {
                    rememberSubQuality(qualityIndex);
                } else {
                    if (resolutionCache.containsKey(cameraId)) {
                        hasCachedQuality();
                    } else {
                        rememberSubQuality(qualityIndex);
                    }
                }
                // Decoding reads the shared frameData and frameLength fields. onVideoData does not
                // overwrite them while readyForFrame is false, so they still belong to this frame.
                Bitmap bitmap = BitmapFactory.decodeByteArray(frameData, 0, frameLength);
                if (bitmap == null) {
                    // readyForFrame must be reset on this early return, or onVideoData would drop
                    // every later frame.
                    readyForFrame = true;
                    return;
                }
                frameWidth = bitmap.getWidth();
                frameHeight = bitmap.getHeight();
            }
        } else {
            if (resolutionCache.isEmpty()) {
                rememberMainQuality(qualityIndex);
            } else {
                if (resolutionCache.containsKey(cameraId)) {
                    hasCachedQuality();
                } else {
                    rememberMainQuality(qualityIndex);
                }
            }
            // The render object exists once connectCamera has run. It receives the same frameData
            // array the native callback passed in.
            if (videoRender != null) {
                // 渲染当前 YUV 帧
                videoRender.writeSample(frameData, frameWidth, frameHeight);
            }
        }
        // 当前帧处理完成, 可以接收新的帧
        if ((videoType == 1) || (videoType == 2)) readyForFrame = true;
    }

    /**
     * 视频信息, 视频帧与音频数据回调
     */
    private final BridgeService.PlayInterface playListener = new BridgeService.PlayInterface() {
        /**
         * 视频信息: 码流, 宽, 高与镜像状态
         */
        @Override
        public void onStreamInfo(String did, int nResolution, int nWidth, int nHeight, int fps, int cmode, final int flip, int any) {
            // Size and quality index are stored on the callback thread. onFrameAvailable reads
            // qualityIndex later on the main thread to choose a quality name.
            sourceWidth = nWidth;
            sourceHeight = nHeight;
            qualityIndex = nResolution;
            hasVideoInfo = true;
            // rememberMirrorState changes button images, so it is posted to the main thread with
            // the flip code captured as final.
            CameraSdk.getInstance().getAppExecutors().getMainThread().execute(new Runnable() {
                @Override
                public void run() {
                    rememberMirrorState(flip);
                }
            });
        }

        /**
         * 处理帧数据
         *
         * @param frameType 帧类型, 1 为 YUV 帧, 其它为 JPEG 帧
         * @param frameLen  帧大小
         * @param width     YUV 帧宽
         * @param height    YUV 帧高
         */
        @Override
        public void onVideoData(byte[] frameData, int frameType, int frameLen, int width, int height) {
            // Acts as a one-frame gate. Frames that arrive while the previous frame is still
            // queued or being handled on the main thread are dropped, and only onFrameAvailable
            // reopens the gate.
            if (!readyForFrame) return;
            {
                // Closed before the frame fields are written so that a following callback cannot
                // replace frameData while this frame waits on the main thread.
                readyForFrame = false;
                {
                    {
                        {
                            {
                                {
                                    int videoType = 0;
                                    {
                                        CameraPlayActivity.this.frameData = frameData;
                                        CameraPlayActivity.this.frameLength = frameLen;
                                        // Any type other than 1 is handled as JPEG (videoType 2),
                                        // and its width and height arguments are ignored. Type 1
                                        // is YUV and takes its size from the callback.
                                        if (frameType != 1) {
                                            hasJpegFrame = true;
                                            videoType = 2;
                                        } else {
                                            hasYuvFrame = true;
                                            videoType = 1;
                                            frameWidth = width;
                                            frameHeight = height;
                                            // 处理拍照
                                            if (isTakingPicture) {
                                                // YUV420 转 RGB565
                                                byte[] rgbBytes = new byte[frameWidth * frameHeight * 2];
                                                // The output buffer holds two bytes per pixel for
                                                // RGB565; for example, 640x360 needs 460800 bytes.
                                                // The native call fills it, and the bitmap then
                                                // copies from that buffer.
                                                NativeCaller.YUV4202RGB565(frameData, rgbBytes, frameWidth, frameHeight);
                                                ByteBuffer buffer = ByteBuffer.wrap(rgbBytes);
                                                final Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
                                                bitmap.copyPixelsFromBuffer(buffer);
                                                // 保存截图
                                                saveSnapshot(bitmap);
                                                // Cleared right after saveSnapshot has checked the
                                                // flag and queued the file write. The snapshot icon
                                                // is then refreshed on the main thread.
                                                isTakingPicture = false;
                                                CameraSdk.getInstance().getAppExecutors().getMainThread().execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        updateSnapshotIcon();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                    final int videoTypeFinal = videoType;
                                    // Frame handling moves to the main thread with the type
                                    // captured as final. The frame data travels through the shared
                                    // fields, not through this Runnable.
                                    CameraSdk.getInstance().getAppExecutors().getMainThread().execute(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    onFrameAvailable(videoTypeFinal);
                                                }
                                            });
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * 音频数据, 监听时写入播放缓冲区
         *
         * @param length 数据长度
         */
        @Override
        public void onAudioData(byte[] b, int length) {
            // Audio is buffered only when audioPlayer.isAudioPlaying() returns true; otherwise the
            // packet is discarded.
            if (!audioPlayer.isAudioPlaying()) {
                return;
            }

            CameraAudioPlayer.CameraAudioBufferData.CustomBufferHead head = new CameraAudioPlayer.CameraAudioBufferData.CustomBufferHead();
            CameraAudioPlayer.CameraAudioBufferData data = new CameraAudioPlayer.CameraAudioBufferData();

            head.length = length;
            head.startCode = 16711935;

            data.head = head;
            data.data = b;

            // Each packet is wrapped in a buffer item whose header carries its length and a fixed
            // start code, and it is then queued for the player.
            audioBuffer.addData(data);
        }

        @Override
        public void onRawData(byte[] b, int arg1, int arg2) {
            // nothing
        }
    };
    /**
     * 摄像机参数回调, 更新夜视状态
     */
    private final ResultPbuf.ResultPbufCallback resultCallback = new ResultPbuf.ResultPbufCallback() {
        @Override
        public void result(Map<String, Integer> param) {
            // ircut 为 2 时夜视开启
            nightVisionOn = (param.get("ircut") == 2);
            // param.get returns an Integer that is unboxed for the comparison with 2. The icon is
            // re-tinted from the updated flag.
            updateNightVisionIcon();
        }
    };
    private final BridgeService.IpcamClientInterface ipcamClientListener = new BridgeService.IpcamClientInterface() {
        @Override
        public void onStatusNotify(final String did, final int nType, final int nParam) {
            // The status event is posted to the main thread, and the arguments are passed in a
            // different order: nParam becomes the status code and nType becomes the status type.
            CameraSdk.getInstance().getAppExecutors().getMainThread().execute(new Runnable() {
                @Override
                public void run() {
                    onStatusChanged(nParam, did, nType);
                }
            });
        }

        @Override
        public void onCameraStatus(String did, int nType) {
        }

        @Override
        public void onSnapshot(String did, byte[] bImage, int number) {

        }

        @Override
        public void onUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {
        }
    };
    /**
     * 检查缓存中记录的码流, 目前不做处理
     */
    private void hasCachedQuality() {
        // Returns early when this camera has no entry or its entry is null. Otherwise it checks
        // the quality keys in the fixed order shown, and no branch changes any state.
        if (!resolutionCache.containsKey(cameraId)) return;
        Map<Object, Object> resolutionMap = resolutionCache.get(cameraId);
        if (resolutionMap == null) return;
        if (resolutionMap.containsKey("qvga")) {
        } else if (resolutionMap.containsKey("vga")) {
        } else if (resolutionMap.containsKey("qvga1")) {
        } else if (resolutionMap.containsKey("vga1")) {
        } else if (resolutionMap.containsKey("p720")) {
        } else if (resolutionMap.containsKey("high")) {
        } else if (resolutionMap.containsKey("middle")) {
        } else if (resolutionMap.containsKey("max")) {
        }
    }

    /**
     * 移除当前摄像机的缓存, 重新记录码流 quality
     *
     * @param quality 码流名称
     */
    private void rememberQuality(String quality) {
        // Removes this camera's old entry before the new one is added, so each camera keeps
        // exactly one quality name.
        if (!resolutionCache.isEmpty()) {
            resolutionCache.remove(cameraId);
        }
        // This local map shadows the resolutionCache field; only the this-qualified line writes to
        // the field. Example: quality "vga" stores {cameraId: {"vga": true}}.
        Map resolutionCache = new HashMap();
        // 构建全新值
        resolutionCache.put(quality, true);
        this.resolutionCache.put(cameraId, resolutionCache);
    }

    private void rememberMainQuality(int index) {
        // The bound test reads the qualityIndex field, while the lookup uses index. Every caller
        // passes qualityIndex, so both are the same value and the array index stays within 0..5.
        if (qualityIndex <= 5) {
            if (index < 0) return;
            rememberQuality(mainQualities[index]);
        }
    }

    private void rememberSubQuality(int index) {
        // Accepts only 0 and 1. Any other index leaves the cache as it was.
        if (index < subQualities.length) {
            if (index < 0) return;
            rememberQuality(subQualities[index]);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getTimestamp() {
        // A new formatter is built on each call, because the method runs on both the main thread
        // and the network executor and no formatter instance is shared.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 保存截图到本地
     */
    private void saveSnapshot(final Bitmap snapshot) {
        // Relies on the caller still holding isTakingPicture true. onVideoData clears the flag
        // only after this check has queued the write.
        if (isTakingPicture) {
            CameraSdk.getInstance().getAppExecutors().getNetworkIO().execute(new Runnable() {
                @Override
                public void run() {
                    FileOutputStream outputStream = null;
                    try {
                        // Snapshots go under the app's Pictures cache directory in a "vst_camera"
                        // folder. Names follow the same cameraId_timestamp_millis pattern as
                        // recordings, with a .jpg extension.
                        String path = CameraCacheUtils.getDiskFileCacheDir(CameraPlayActivity.this, Environment.DIRECTORY_PICTURES) + "/vst_camera";
                        File out = new File(path);
                        if (!out.exists()) out.mkdirs();
                        out = new File(out, cameraId + "_" + getTimestamp() + "_" + System.currentTimeMillis() + ".jpg");
                        outputStream = new FileOutputStream(out);
                        // JPEG quality 100 gives the lowest compression. A false return from
                        // compress leads to the failure toast, and nothing is flushed.
                        boolean success = snapshot.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        if (success) {
                            outputStream.flush();
                            CameraSdk.getInstance().getAppExecutors().getMainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("截图成功");
                                }
                            });
                        } else {
                            CameraSdk.getInstance().getAppExecutors().getMainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("截图失败");
                                }
                            });
                        }
                    } catch (Exception e) {
                        CameraLogger.e(e, "takePicture");
                        CameraSdk.getInstance().getAppExecutors().getMainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                showToast("截图失败");
                            }
                        });
                    } finally {
                        // Runs on success, failure or exception. The bitmap is recycled because
                        // nothing else holds it after the write, and closing the stream is
                        // attempted on its own so a close error is only logged.
                        isTakingPicture = false;
                        if (snapshot != null) {
                            snapshot.recycle();
                        }
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException ex) {
                                CameraLogger.e(ex, "takePicture");
                            }
                        }
                    }
                }
            });
        }
    }

    public void enterFullScreen() {
        // The surface size is saved before the layout switches to MATCH_PARENT. Calling this while
        // already in full screen would overwrite the saved portrait size, and the guard prevents
        // that.
        if (isFullScreen) return;
        CameraUtils.hideActionBar(this);
        CameraUtils.scanForActivity(this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // These are measured pixel sizes, so exitFullScreen restores fixed values rather than the
        // layout's original size rules.
        savedWidth = surfaceView.getWidth();
        savedHeight = surfaceView.getHeight();

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        params.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        surfaceView.setLayoutParams(params);
    }

    @Override
    protected void onDestroy() {
        // 注销回调
        BridgeService.setPlayInterface(null);
        BridgeService.setIpcamClientInterface(null);
        BridgeService.setResultPbufCallback(null);

        // Audio is released before the flag-driven stop calls below, which then send the matching
        // native stop commands and reset the icons.
        if (audioBuffer != null) {
            audioBuffer.clearAll();
        }
        if (audioPlayer != null) {
            audioPlayer.audioPlayStop();
        }
        if (audioRecorder != null) {
            audioRecorder.stopRecord();
            audioRecorder.releaseRecord();
        }
        // Each stop method also sends its native stop command, so the camera ends audio, recording
        // and talk before the connection is closed.
        if (isMonitoring) stopMonitoring();
        if (isRecording) stopRecording();
        if (isTalking) stopTalk();

        // The disconnect is queued on the network executor and may run after the activity has
        // finished. stopLivestream sets isPaused on the destroyed instance, which nothing reads
        // afterwards.
        CameraSdk.getInstance().getAppExecutors().getNetworkIO().execute(new Runnable() {
            @Override
            public void run() {
                // 停止播放, 断开连接
                stopLivestream();
                NativeCaller.StopPPPP(cameraId);
                NativeCaller.Free();
            }
        });
        // Stops the BridgeService only when this activity started it in initBridgeService.
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The stream is stopped only when a connection exists and is still playing. isPaused is
        // updated inside the queued task, not here.
        if (isConnected) {
            if (!isPaused) {
                CameraSdk.getInstance().getAppExecutors().getNetworkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        stopLivestream();
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the stream only after an earlier pause, so the first onResume before connecting
        // does nothing.
        if (isConnected) {
            if (isPaused) {
                CameraSdk.getInstance().getAppExecutors().getNetworkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        startLivestream();
                    }
                });
            }
        }
    }

    public void exitFullScreen() {
        // Does nothing outside full screen. toggleFullScreen clears the flag only after this
        // method has restored the saved size and portrait orientation.
        if (isFullScreen) {
            CameraUtils.showActionBar(this);
            CameraUtils.scanForActivity(this).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = savedWidth;
            params.height = savedHeight;
            surfaceView.setLayoutParams(params);
        }
    }

    private void showIrcutMenu() {
        PopupMenu popupMenu = new PopupMenu(this, nightVisionButton);
        popupMenu.getMenuInflater().inflate(R.menu.camera_menu_ircut, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // The view's tag holds the IR-cut mode sent to the camera: auto is 1, night is 2
                // and disable is 0. The auto choice and the fallback branch leave nightVisionOn
                // unchanged.
                if (id == R.id.camera_menu_ircut_auto) {
                    nightVisionButton.setTag(1);
                } else if (id == R.id.camera_menu_ircut_night) {
                    nightVisionButton.setTag(2);
                    nightVisionOn = true;
                } else if (id == R.id.camera_menu_ircut_disable) {
                    nightVisionButton.setTag(0);
                    nightVisionOn = false;
                } else {
                    nightVisionButton.setTag(1);
                }
                // The tag is read on the network thread and unboxed from the Integer stored above.
                // Control code 14 carries that mode value.
                CameraSdk.getInstance().getAppExecutors().getNetworkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        NativeCaller.PPPPCameraControl(cameraId,
                                14, (int) nightVisionButton.getTag());
                    }
                });
                updateNightVisionIcon();
                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * 首帧到达时请求一次系统参数
     */
    private void requestSystemParams() {
        // Runs only once per activity instance. Later frames skip the request because the flag is
        // cleared before the native call.
        if (needSystemParams) {
            needSystemParams = false;
            NativeCaller.PPPPGetSystemParams(cameraId, 2);
        }
    }

    private void rememberMirrorState(int flip) {
        // Decodes the camera's flip code into the two mirror flags. Codes other than 0 to 3 leave
        // both flags as they were, but the icons are still refreshed.
        switch (flip) {
            case 0:
                mirrorUpDown = false;
                mirrorLeftRight = false;
                break;
            case 1:
                mirrorUpDown = true;
                mirrorLeftRight = false;
                break;
            case 2:
                mirrorUpDown = false;
                mirrorLeftRight = true;
                break;
            case 3:
                mirrorUpDown = true;
                mirrorLeftRight = true;
                break;
        }
        updateMirrorIcons();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The extra keys must match those written in start(). A missing ID makes connectCamera's
        // background task return without connecting.
        cameraId = intent.getStringExtra("cameraId");
        cameraPassword = intent.getStringExtra("cameraPwd");
        String cameraName = intent.getStringExtra("cameraName");

        TypedValue typedValue = new TypedValue();
        // Resolves the theme's colorPrimary to a resource id, and that color becomes the active
        // tint for every state icon.
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        iconNormalColor = ContextCompat.getColor(CameraPlayActivity.this, R.color.CameraColorIconNormal);
        iconTintColor = ContextCompat.getColor(CameraPlayActivity.this, typedValue.resourceId);

        Toolbar toolbar = (Toolbar) findView(R.id.camera_play_toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();
        // Falls back to the camera ID as the title when no name was passed.
        if (!TextUtils.isEmpty(cameraName)) {
            setTitle(cameraName);
        } else {
            setTitle(cameraId);
        }

        surfaceView = (GLSurfaceView) findView(R.id.camera_play_sf);
        fullScreenButton = (ImageView) findView(R.id.camera_play_full_screen);
        smallScreenButton = (ImageView) findView(R.id.camera_play_small_screen);
        nightVisionButton = (ImageView) findView(R.id.camera_play_night_vision);
        mirrorLeftRightButton = (ImageView) findView(R.id.camera_play_mirror_left_right);
        mirrorUpDownButton = (ImageView) findView(R.id.camera_play_mirror_up_down);
        talkButton = (ImageView) findView(R.id.camera_play_talk);
        monitorButton = (ImageView) findView(R.id.camera_play_monitor);
        takePictureButton = (ImageView) findView(R.id.camera_play_take_picture);
        recordButton = (ImageView) findView(R.id.camera_play_record);
        recordNoticeText = (TextView) findView(R.id.camera_play_record_notice);

        fullScreenButton.setOnClickListener(this);
        smallScreenButton.setOnClickListener(this);
        nightVisionButton.setOnClickListener(this);
        mirrorLeftRightButton.setOnClickListener(this);
        mirrorUpDownButton.setOnClickListener(this);
        talkButton.setOnClickListener(this);
        monitorButton.setOnClickListener(this);
        takePictureButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        surfaceView.setOnTouchListener(this);

        findView(R.id.camera_play_control_left).setOnClickListener(this);
        findView(R.id.camera_play_control_right).setOnClickListener(this);
        findView(R.id.camera_play_control_up).setOnClickListener(this);
        findView(R.id.camera_play_control_down).setOnClickListener(this);

        findView(R.id.camera_play_picture).setOnClickListener(this);
        findView(R.id.camera_play_play_back).setOnClickListener(this);
        findView(R.id.camera_play_settings).setOnClickListener(this);
        findView(R.id.camera_play_disconnect_btn).setOnClickListener(this);

        {
            // Bridge setup runs first, so its service start and its native-init task are queued
            // before connectCamera queues the connect task.
            initBridgeService();
        }
        {
            connectCamera();
        }
    }


    /**
     * 云台转动 command, 1 秒后停止
     */
    private void sendPtzCommand(int command) {
        // Each command runs on the network executor, so the one-second sleep never blocks the UI.
        CameraSdk.getInstance().getAppExecutors().getNetworkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NativeCaller.PPPPPTZControl(cameraId, command);
                    // The camera turns for one second, then the two fixed PTZ codes 27 and 29 are
                    // sent one after the other.
                    Thread.sleep(1 * 1000);
                    NativeCaller.PPPPPTZControl(cameraId, 27);
                    NativeCaller.PPPPPTZControl(cameraId, 29);
                } catch (InterruptedException e) {
                    CameraLogger.e(e, "moveShot");
                }
            }
        });
    }

    public static void start(@NonNull Context context, @NonNull String cameraId, @NonNull String cameraPwd, @NonNull String cameraName) {
        // Writes the three extras that initViews reads by the same keys.
        Intent intent = new Intent(context, CameraPlayActivity.class);
        // cameraId, cameraPwd, cameraName
        intent.putExtra("cameraId", cameraId);
        intent.putExtra("cameraPwd", cameraPwd);
        intent.putExtra("cameraName", cameraName);
        context.startActivity(intent);
    }
}
