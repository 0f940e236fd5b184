/*
 * Shows a curtain device screen that sends open, close, stop or a position percent over MQTT and
 * mirrors reported state on a track view and a seek bar. initData looks up the device, wires the
 * buttons and, only for types that support a numeric position, the seek bar, then builds the
 * device API and requests state. Reports for this device arrive in onDeviceStateChanged, which
 * routes command words to showCommandState and other values, read as hexadecimal percents, to
 * showPercentState. Both feed moveTrack, which animates progressView's width between zero and
 * trackContentWidth through one shared animator that is cancelled before each move and on destroy.
 */
package com.alnonix.lmiotappv4.ui.activity.device.a_switch;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceState;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.DensityUtils;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

/**
 * 窗帘控制界面
 */
public class CurtainSwitchActivity extends BaseDeviceActivity implements View.OnClickListener {

    private TextView nameTv;
    private TextView stateTv;
    private TextView progressTv;

    private View progressView;
    private AppCompatSeekBar progressSeekBar;

    private DeviceBaseApi deviceApi;

    /**
     * Set when the user releases the seek bar and cleared by an open, close or stop command; while
     * set, percent reports still update the text and track but leave the seek bar where the user
     * put it.
     */
    private boolean userSeeking = false;

    /**
     * Decides whether the seek bar is shown and whether command reports animate the track
     * themselves (false) or leave it to percent reports (true).
     */
    private boolean supportsProgressNumber=false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_switch_curtain;
    }

    /**
     * Starts this screen with the device id and type as intent extras under the keys deviceId and
     * deviceType.
     */
    public static void startCurtainSwitch(@NonNull Context context, @NonNull String deviceId, @NonNull String deviceType) {
        Intent intent = new Intent(context, CurtainSwitchActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Full track width, to which 100 percent maps: screen width less 32 dp, e.g. a 1080 px
        // screen at density 3 gives 1080 - 96 = 984 px.
        trackContentWidth = DensityUtils.getScreenWidth() - DensityUtils.dp2px(32.0F);
        progressView = findView(R.id.device_switch_curtain_progress_view);
        //默认true 开启进度条动画
        progressView.setTag(true);
        nameTv = (TextView) findView(R.id.device_switch_curtain_name_tv);
        ImageView iconIv = (ImageView) findView(R.id.device_switch_curtain_icon_iv);
        progressBar = (ProgressBar) findView(R.id.device_switch_curtain_state_pb);
        stateTv = (TextView) findView(R.id.device_switch_curtain_state_tv);
        Button closeBtn = (Button) findView(R.id.device_switch_curtain_btn_close);
        Button stopBtn = (Button) findView(R.id.device_switch_curtain_btn_stop);
        Button openBtn = (Button) findView(R.id.device_switch_curtain_btn_open);
        progressTv = (TextView) findView(R.id.device_switch_curtain_control_progress_tv);
        // The percent label is hidden here and this class never makes it visible again, though it
        // still receives text while the bar moves.
        progressTv.setVisibility(View.GONE);
        progressSeekBar = (AppCompatSeekBar) findView(R.id.device_switch_curtain_control_sb);

        Button detailBtn = (Button) findView(R.id.device_switch_curtain_detail_btn);
        View container = findView(R.id.device_switch_curtain_container);
        container.setOnClickListener(this);
        // State subscription starts before the lookup; the API and state listener are only set up
        // inside the lookup callback.
        subscribeDeviceStates();
        //查询设备
        loadDevice(deviceId, deviceDetail -> {
            deviceName = deviceDetail.getDeviceName();
            // The type used for icons, the progress check and every MQTT call is rebuilt from the
            // detail's device type and zone id. This replaces the type passed in the intent.
            deviceType = deviceDetail.getDeviceType() + deviceDetail.getZoneId();
            nameTv.setText(deviceName);
            iconIv.setImageResource(ResourceIconUtils.getDeviceIcon(deviceType, deviceDetail.getDeviceImg()));
            detailBtn.setOnClickListener(this);
            closeBtn.setOnClickListener(this);
            stopBtn.setOnClickListener(this);
            openBtn.setOnClickListener(this);

            supportsProgressNumber= DeviceTypeUtils.getInstant().supportProgress(deviceType);

            if(supportsProgressNumber) {
                progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        progressTv.setText(String.format("%s％", progress));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        String p = String.valueOf(seekBar.getProgress());
                        sendControl(p);
                        userSeeking = true;
                    }
                });
            }else{
                progressSeekBar.setVisibility(View.GONE);
                progressTv.setVisibility(View.GONE);
            }


            // Without a host id deviceApi stays null, so sendControl returns without sending and
            // no state is requested.
            if (TextUtils.isEmpty(getHostId())) {
                showToast(R.string.no_host);
                return;
            }
            deviceApi = new DeviceBaseApi(getMqttServer(),
                    getUserIdHash(), getHostId());
            reportApi = new HostReportMsgApi();
            registerStateChange();
            //开始请求设备状态
            requestDeviceState();
        });
    }

    private void requestDeviceState() {
        // On success only the signal strength of the first state entry is stored; the screen is
        // not touched here. Failure shows the error and clears loading.
        deviceApi.getDeviceState(deviceId, deviceType, new ErrorToastCallback<DeviceState.Recv>() {
            @Override
            public void onSuccess(DeviceState.Recv data, int code, String msg) {
                if (data.getStateList() != null && !data.getStateList().isEmpty()) {
                    //信号强度
                    String rssi = String.valueOf(data.getStateList().get(0).getRssi());
                    DeviceSyncManager.updateRssi(deviceId, rssi);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                setLoading(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the outer container closes the screen.
            case R.id.device_switch_curtain_container:
                onBackPressed();
                break;
            case R.id.device_switch_curtain_detail_btn:
                startDetailForResult(nameTv);
                break;
            case R.id.device_switch_curtain_btn_close:
                sendControl("close");
                break;
            case R.id.device_switch_curtain_btn_stop:
                sendControl("stop");
                break;
            case R.id.device_switch_curtain_btn_open:
                sendControl("open");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling first stops the shared update listener from resizing progressView after
        // destroy.
        cancelMoveAnimator();
        if (deviceApi != null) {
            deviceApi.removeAllCallbacks();
        }
        super.onDestroy();
    }

    private void sendControl(@NonNull String command) {
        //没有主机时接口未创建
        if (deviceApi == null) {
            return;
        }
        // Only button commands clear userSeeking; a percent string leaves it set so the bar keeps
        // the user's position.
        if (TextUtils.equals("open", command) ||
                TextUtils.equals("close", command) ||
                TextUtils.equals("stop", command)) {
            userSeeking = false;
        }
        // Loading stays on until a failure or the next state report for this device; the success
        // callback does nothing.
        setLoading(true);
        deviceApi.controlDevice(deviceId, deviceType, command, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int code, String msg) {
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                setLoading(false);
            }
        });
    }

    @Override
    protected void onDeviceStateChanged(DeviceStateRecv recv) {
        // Reports for other devices are ignored. The on/off field is used first, then status;
        // state and percent can both come in one report and are dispatched in that order, so the
        // percent handling runs last.
        if (TextUtils.equals(recv.getId(), deviceId)) {
            setLoading(false);
            String state = recv.getOnOrOff();
            if (TextUtils.isEmpty(state)) {
                state = recv.getStatus();
            }
            if (!TextUtils.isEmpty(state)) {
                dispatchStateValue(state);
            }
            String progress = recv.getPercent();
            if (!TextUtils.isEmpty(progress)) {
                dispatchStateValue(progress);
            }
        }
    }

    /**
     * 分发控制状态
     *
     * @param data 指令状态或十六进制百分比
     */
    private void dispatchStateValue(@NonNull String data) {
        // Any other value goes to showPercentState; one that does not parse as hexadecimal is
        // logged there and ignored.
        if (TextUtils.equals(data, "open") || TextUtils.equals(data, "close") || TextUtils.equals(data, "stop")) {
            showCommandState(data);
        } else {
            //走到这里说明这是窗帘开启的百分比
            showPercentState(data);
        }
    }

    private int trackContentWidth;
    private ValueAnimator moveAnimator;
    /**
     * Shared by every animator: writes each animated int into progressView's layout width.
     */
    private ValueAnimator.AnimatorUpdateListener widthUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int w = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = progressView.getLayoutParams();
            layoutParams.width = w;
            progressView.setLayoutParams(layoutParams);
        }
    };

    /**
     * Clears the reference after cancelling so the next move starts a new animator; does nothing
     * when none exists.
     */
    private void cancelMoveAnimator() {
        if (moveAnimator != null) {
            if (moveAnimator.isRunning()) {
                moveAnimator.cancel();
            }
            moveAnimator = null;
        }
    }

    /**
     * 按照百分比显示窗帘开启进度
     *
     * @param data 十六进制的百分比,矫正到0-100之间
     */
    private void showPercentState(String data) {
        try {
            if (TextUtils.isEmpty(data)) {
                data = "00";
            }
            // Parsed as hexadecimal: "32" gives 50, "64" gives 100, "FF" gives 255 and is clamped
            // to 100; empty input became "00", giving 0.
            int p = Integer.valueOf(data, 16);
            //防止服务器数据错误,把错误的内容矫正
            p = Math.min(100, Math.max(0, p));
            //显示动画效果
            moveTrack("progress", p, 0L);
            //显示数字
            String text = String.format("%s％", p);
            stateTv.setText(text);
            //拖动滑动条后,状态不要更新
            if (!userSeeking) {
                progressSeekBar.setProgress(p);
                //如果是第一次,要显示动画
                if (progressView.getTag() != null && (boolean)progressView.getTag()) {
                    moveTrack("progress", p, 0L);
                    progressView.setTag(false);
                }
            }
        } catch (NumberFormatException e) {
            Logger.e(e, "controlPercentShow");
        }
    }

    /**
     * 把窗帘动作转换成命令状态
     *
     * @param data 根据指令状态值
     */
    private void showCommandState(@NonNull String data) {
        // open puts the bar at 100, close at 0, stop keeps the bar's current value; any other word
        // gives empty text and 0.
        String text = "";
        int p = 0;
        switch (data) {
            case "open":
                p = 100;
                text = getString(R.string.device_curtain_open);
                break;
            case "close":
                text = getString(R.string.device_curtain_close);
                break;
            case "stop":
                text = getString(R.string.device_curtain_stop);
                p = progressSeekBar.getProgress();
                break;
            default:
                break;
        }
        stateTv.setText(text);


        progressSeekBar.setProgress(p);
        // Only devices without numeric position animate here, over 3000 ms to full or zero width,
        // with stop cancelling; devices with position get their track from percent reports.
        if(!supportsProgressNumber) {
            moveTrack(data, 0, 3000L);
        }
    }

    /**
     * 播放动画效果
     *
     * @param action   打开 OR 关闭
     * @param dest     终点宽度
     * @param duration 动画时长
     */
    private void moveTrack(@NonNull String action, int dest, long duration) {
        // The move starts from the current width, so a new target continues from wherever the
        // track is.
        cancelMoveAnimator();
        int start = progressView.getWidth();
        // Actions other than the four words reach the default branch, which reads the action as a
        // decimal percent and sets the width at once without animation.
        int mode = -1;
        switch (action) {
            case "open":
                mode = 0;
                break;
            case "close":
                mode = 1;
                break;
            case "stop":
                mode = 2;
                break;
            case "progress":
                mode = 3;
                break;
            default:
                break;
        }
        switch (mode) {
            case 0://打开
                // Already at full width, so no animator is created.
                if (start == trackContentWidth) {
                    //已经100%,不做任何操作
                    return;
                }
                moveAnimator = ValueAnimator.ofInt(start, trackContentWidth);
                moveAnimator.setDuration(duration);
                moveAnimator.setInterpolator(new LinearInterpolator());
                moveAnimator.addUpdateListener(widthUpdateListener);
                moveAnimator.start();
                break;
            case 1://关闭
                // Already at zero width, so no animator is created.
                if (start == 0) {
                    //已经0%,不做任何操作
                    return;
                }
                moveAnimator = ValueAnimator.ofInt(start, 0);
                moveAnimator.setDuration(duration);
                moveAnimator.setInterpolator(new LinearInterpolator());
                moveAnimator.addUpdateListener(widthUpdateListener);
                moveAnimator.start();
                break;
            case 2:
                //停止动画
                cancelMoveAnimator();
                break;
            case 3:
                // Example: with trackContentWidth 984 and dest 50, end is 492; from a width of 0
                // the distance is 492 px.
                int end = (int) (trackContentWidth * (dest / 100f));
                moveAnimator = ValueAnimator.ofInt(start, end);
                moveAnimator.setDuration(durationFor(Math.abs(start - end)));
                moveAnimator.setInterpolator(new LinearInterpolator());
                moveAnimator.addUpdateListener(widthUpdateListener);
                moveAnimator.start();
                break;
            default:
                try {
                    dest = Integer.parseInt(action);
                    dest = (int) (trackContentWidth * (dest / 100f));
                    ViewGroup.LayoutParams layoutParams = progressView.getLayoutParams();
                    layoutParams.width = dest;
                    progressView.setLayoutParams(layoutParams);

                } catch (NumberFormatException ex) {
                    Logger.e(ex, "curtainAnim");
                }
                break;
        }
    }

    /**
     * 根据移动距离获取动画时长
     *
     * @param dist 移动距离
     */
    private long durationFor(long dist) {
        // Distance divided by 3, truncated, times 24 ms: 492 px gives 164 * 24 = 3936 ms, so about
        // 8 ms per pixel.
        return (long) (dist * 1.f / 3.f) * 24L;
    }

}
