package com.alnonix.lmiotappv4.jalnelix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cloudwebrtc.voip.mediaengine.StreamType;
import com.cloudwebrtc.voip.mediaengine.VideoFrameInfo;
import com.cloudwebrtc.voip.sipenginev2.Call;
import com.cloudwebrtc.voip.sipenginev2.CallState;
import com.jalnelix.sdk.contract.JalneLixPhoneContract;
import com.jalnelix.sdk.core.JalnelixSDKManager;
import com.jalnelix.sdk.core.IJalnelixMediaApi;
import com.jalnelix.sdk.core.exception.CustomerThrowable;
import com.jalnelix.sdk.model.DoorCallInfo;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.CallRinger;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yanzhenjie.permission.Action;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Incoming door call screen. The ring layout is replaced by the video layout after answering. The
 * in-call flag is set in initViews and cleared in onDestroy, which makes JalneLixPhoneStateReceiver
 * ignore calls meanwhile.
 */
public class JalneLixCallActivity extends BaseActivity implements View.OnClickListener, JalneLixPhoneContract.InCallStateListener {

    private FrameLayout callLayout;

    private FrameLayout videoLayout;

    private Button voiceButton;

    private SurfaceView localVideoView;

    private GLSurfaceView remoteVideoView;

    private boolean muted = false;

    private String roomId;

    private String doorId;

    private IJalnelixMediaApi mediaApi;


    /**
     * The ringer stops first. The call is answered and the camera bound to the views before the
     * video channel starts.
     */
    private void answerAndStartVideo() {
        CallRinger.getInstance().stop();

        mediaApi.answerCall();
        mediaApi.initCamera(this, remoteVideoView, localVideoView);

        callLayout.setVisibility(View.GONE);
        videoLayout.setVisibility(View.VISIBLE);

        mediaApi.startVideoChannel(this);

        startRefreshTimer();
    }

    // Refreshes the remote video while no data is being received
    @SuppressLint("CheckResult")
    private void startRefreshTimer() {
        // First check after 3 s, then every 5 s, until the activity is destroyed. A zero receive
        // bitrate means no remote video is arriving, so the stream is refreshed.
        Observable.interval(3, 5, TimeUnit.SECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(
                        new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                VideoFrameInfo videoFrameInfo = mediaApi.getVideoFrameInfo();
                                // No frame info yet: skip this tick.
                                if (videoFrameInfo == null) {
                                    return;
                                }

                                if (videoFrameInfo.rx_bitrate == 0) {
                                    mediaApi.refreshVideo(JalneLixCallActivity.this);
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Logger.e(throwable, "refreshVideo");
                            }
                        }
                );
    }

    private void unlockDoor() {
        // On success the call is hung up and the screen closed. On failure it stays open so the
        // user can retry.
        JalnelixSDKManager.getJalnelixAPIManager().appOpen(roomId, doorId, "3", new JalneLixCallback<String>() {
            @Override
            public void onSuccess(String s) {
                showToast("开门成功");

                mediaApi.hangup();

                finish();
            }

            @Override
            public void onFailure(CustomerThrowable customerThrowable) {
                Logger.e(customerThrowable, "appOpen");
                showToast("开门失败");
            }
        });
    }

    @Override
    public void OnCallStateChange(Context context, long callID, Call call, CallState callState) {
        // Without a call object there is nothing to show.
        if (call == null) {
            finish();

            return;
        }

        // Any terminal state closes the screen. onDestroy hangs up again, so the call ends on
        // every exit path.
        if (callState == CallState.Failed ||
                callState == CallState.Hangup ||
                callState == CallState.Unknown ||

                callState == CallState.Cancel ||
                callState == CallState.Rejected
        ) {

            finish();
            mediaApi.hangup();
        }
    }

    @Override
    public void OnDtmfMessageLListner(Call call, String s) {

    }

    @Override
    public void OnPushCallStateChange(Context context, CallState callState) {
        // The remote side hung up. The hangup and media teardown happen in onDestroy.
        if (callState == CallState.PushHangUp) {
            showToast("对方已挂机");
            finish();
        }
    }

    @Override
    public void OnMediaStreamReady(Call call, StreamType streamType) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_door_du_call_answer_btn: {
                // Answering needs the permissions. Denial closes the screen and so ends the call
                // through onDestroy.
                JalneLixHelper.requestPermissions(this, new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> strings) {
                        answerAndStartVideo();
                    }
                }, new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> strings) {
                        showToast("申请权限失败");
                        finish();
                    }
                });
                break;
            }

            case R.id.act_door_du_call_hang_up_btn: {
                // Hangs up here only when the media layer is ready. onDestroy hangs up
                // unconditionally.
                if (mediaApi.isReady()) {
                    mediaApi.hangup();
                }

                finish();
                break;
            }

            case R.id.act_door_du_video_unlock_btn: {
                unlockDoor();
                break;
            }

            case R.id.act_door_du_video_voice_btn: {
                // muted holds the current mic state. The label names what the next tap does.
                mediaApi.muteMic(!muted);
                muted = !muted;
                voiceButton.setText(muted ? "打开话筒" : "关闭话筒");
                break;
            }

            case R.id.act_door_du_video_hang_up_btn: {
                // The video channel is stopped before the call is hung up.
                mediaApi.stopVideoChannel();
                mediaApi.hangup();

                finish();
                break;
            }

        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jalnelix_call;
    }

    @Override
    protected void onDestroy() {
        // Runs for every way the screen closes, so call teardown lives here. Clearing the in-call
        // flag lets the receiver open a new call screen.
        mediaApi.hangup();
        mediaApi.removeCallStateListener(this);
        mediaApi.destroyMedia();

        JalneLixHelper.setInCall(false);

        CallRinger.getInstance().stop();
        super.onDestroy();
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initData(Bundle savedInstanceState) {
        // Set before anything else so call broadcasts arriving during setup are ignored.
        JalneLixHelper.setInCall(true);

        callLayout = findView(R.id.act_door_du_call_layout_1);
        videoLayout = findView(R.id.act_door_du_call_layout_2);

        final ImageView avatarView = findView(R.id.act_door_du_call_avatar_iv);
        TextView msgView = findView(R.id.act_door_du_call_msg_tv);
        TextView videoMsgView = findView(R.id.act_door_du_video_msg_tv);
        voiceButton = findView(R.id.act_door_du_video_voice_btn);
        localVideoView = findViewById(R.id.act_door_du_video_local_video_sv);
        remoteVideoView = findView(R.id.act_door_du_video_remote_video_sv);

        Intent intent = getIntent();
        // Present only when the receiver launched this screen for PushInconnimg. Otherwise it is
        // null.
        final String avatarUrl = intent.getStringExtra("avatar_url");

        // The download runs on the io scheduler and delivers on the main thread. It is dropped on
        // destroy. A failure is only logged, leaving the layout's avatar.
        Flowable.create(new FlowableOnSubscribe<Bitmap>() {
                             @Override
                             public void subscribe(final FlowableEmitter<Bitmap> e) {
                                 JalnelixSDKManager.getJalnelixAPIManager().downloadImage(avatarUrl, new JalneLixCallback<Bitmap>() {
                                     @Override
                                     public void onSuccess(Bitmap bitmap) {
                                         e.onNext(bitmap);
                                         e.onComplete();
                                     }

                                     @Override
                                     public void onFailure(CustomerThrowable customerThrowable) {
                                         e.onError(customerThrowable);
                                     }
                                 });
                             }
                         }, BackpressureStrategy.ERROR)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(
                        new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap bitmap) {
                                Glide.with(JalneLixCallActivity.this).load(bitmap).into(avatarView);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Logger.e(throwable, "downloadImage");
                            }
                        }
                );

        findView(R.id.act_door_du_call_answer_btn).setOnClickListener(this);
        findView(R.id.act_door_du_call_hang_up_btn).setOnClickListener(this);

        findView(R.id.act_door_du_video_unlock_btn).setOnClickListener(this);
        findView(R.id.act_door_du_video_voice_btn).setOnClickListener(this);
        findView(R.id.act_door_du_video_hang_up_btn).setOnClickListener(this);

        // mediaApi is assigned here. The click handlers, timers and onDestroy all rely on it.
        mediaApi = IJalnelixMediaApi.Factory.create();

        // Starts the engine when the media layer is not ready yet.
        if (!mediaApi.isReady()) {
            JalnelixSDKManager.getJalnelixAPIManager().startJalneLixEngine();
        }

        mediaApi.addCallStateListener(this);

        DoorCallInfo doorCallInfo = mediaApi.getDoorCallInfo();
        // Without call info, roomId and doorId stay null and no ringing starts.
        if (doorCallInfo != null) {
            roomId = doorCallInfo.getAppRoomId();
            doorId = doorCallInfo.getDoorId();

            msgView.setText(doorCallInfo.getTitle());
            videoMsgView.setText(doorCallInfo.getTitle());

            CallRinger.getInstance().start();
        }

    }


}
