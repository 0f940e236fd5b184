/*
 * Walks the user through candidate infrared remotes to find one whose codes their appliance
 * answers to. For each remote it loads the key configs through InfraredForwarderApi, caching them
 * by a "type#brand#remote" key, and shows one key at a time. Tapping the key image sends that
 * key's code. The confirm buttons then either advance to the next key or skip to the next remote.
 * When every key of a remote gets a response, the remote's ids are registered as a device, a
 * creation result is posted on RxBus and the screen closes. remoteIndex, configs and configIndex
 * form a shared cursor that showCurrentRemote, showNextConfig and onClick all move.
 */
package com.alnonix.lmiotappv4.ui.activity.device.infrared_forwarder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.device.InfraredForwarderApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderFit;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.device.InfraredForwarderCreateResult;
import com.alnonix.lmiotappv4.bean.device.InfraredForwarderRemote;
import com.alnonix.lmiotappv4.ui.activity.device.BaseDeviceActivity;
import com.alnonix.lmiotappv4.util.DateUtils;
import com.alnonix.lmiotappv4.util.FeedbackPlayer;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class InfraredForwarderMatchActivity extends BaseDeviceActivity implements View.OnClickListener {

    /**
     * Candidate remotes read from the "remotes" extra; null when that extra is absent, in which
     * case initData stops before showing anything.
     */
    private ArrayList<InfraredForwarderRemote> remotes;

    /**
     * Cursor into remotes. The next, prev and no-response buttons can push it past either end, so
     * showCurrentRemote checks both bounds before indexing.
     */
    private int remoteIndex = 0;
    /**
     * Index of the next config to display, not the one on screen, because showNextConfig
     * increments it after drawing.
     */
    private int configIndex;
    /**
     * IR code of the key currently shown; it stays null until the first config is displayed.
     */
    private String currentKeyValue;
    /**
     * These three ids are assigned only after a remote's configs are available, so submitDevice
     * registers the remote whose keys were actually tried.
     */
    private String deviceTypeId;
    private String brandId;
    private String remoteId;

    private TextView titleTv;
    private TextView countTv;
    private ImageView showIv;
    private ImageView prevIv;
    private ImageView nextIv;
    private TextView keyTv;

    private InfraredForwarderApi mApi;

    private List<InfraredForwarderFit.Recv.Config> configs;
    private ConstraintLayout confirmLayout;

    /**
     * Registers the matched remote as a device whose data is the three ids joined by '#', for
     * example "A#B#C", stamped with the current date-time.
     */
    private void submitDevice() {
        final String data = deviceTypeId + "#" + brandId + "#" + remoteId;
        String time = DateUtils.getDateTime();
        showWaitDialog();
        mApi.addDevice(deviceId, data, deviceName, time, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String result, int code, @Nullable String message) {
                dismissLoading();
                // InfraredForwarderTypeActivity listens for this event and finishes on a true
                // result, so both screens close after a successful match.
                RxBus.getInstance().post(new InfraredForwarderCreateResult(true));
                finish();
            }

            @Override
            public void onFailure(int code, @Nullable String message) {
                super.onFailure(code, message);
                dismissLoading();
            }
        });
    }

    /**
     * Keyed by the same "type#brand#remote" string as the device data. Going back with prev reuses
     * a loaded list instead of repeating the request. Failed or empty responses are never stored,
     * so revisiting that remote retries the request.
     */
    private HashMap<String,List<InfraredForwarderFit.Recv.Config>> fitCache = new HashMap<>();

    private void showCurrentRemote() {
        // Past the last remote: only a toast is shown, and the previous remote's key stays on
        // screen.
        if (remoteIndex > remotes.size() - 1) {
            showToast("已匹配完所有的型号，暂时无法匹配您的设备");
            return;
        }
        // A negative index shows nothing and leaves the index negative.
        if (remoteIndex < 0) {
            return;
        }

        // Hides next on the last remote and prev on the first, e.g. with 3 remotes, index 0 shows
        // only next and index 2 shows only prev.
        nextIv.setVisibility((remoteIndex < remotes.size() - 1) ? View.VISIBLE : View.GONE);
        prevIv.setVisibility((remoteIndex != 0) ? View.VISIBLE : View.GONE);

        InfraredForwarderRemote remote = remotes.get(remoteIndex);
        final String newTypeId = remote.getDeviceTypeId();
        final String newBrandId = remote.getBrandId();
        final String newRemoteId = remote.getRemoteId();
        final String key = newTypeId + "#" + newBrandId + "#" + newRemoteId;
        // A cache hit restarts this remote at its first key without a request.
        if (fitCache.containsKey(key)) {
            deviceTypeId = newTypeId;
            brandId = newBrandId;
            remoteId = newRemoteId;
            configs = fitCache.get(key);
            configIndex = 0;
            showNextConfig();
        } else {
            showWaitDialog();
            mApi.getFit(newTypeId, newBrandId, newRemoteId, new ErrorToastCallback<InfraredForwarderFit.Recv>() {
                @Override
                public void onSuccess(InfraredForwarderFit.Recv response, int code, @Nullable String msg) {
                    dismissLoading();

                    List<InfraredForwarderFit.Recv.Config> configList = response.getConfig();
                    // On a null or empty list the remote fields keep the previously loaded remote,
                    // while remoteIndex has already moved on.
                    if (configList == null || configList.isEmpty()) {
                        showToast(R.string.un_know_error);
                        return;
                    }

                    fitCache.put(key, configList);
                    deviceTypeId = newTypeId;
                    brandId = newBrandId;
                    remoteId = newRemoteId;
                    configs = configList;
                    configIndex = 0;
                    showNextConfig();
                }

                @Override
                public void onFailure(int code, @Nullable String message) {
                    dismissLoading();
                    super.onFailure(code, message);
                }
            });
        }
    }

    /**
     * Shows the config at configIndex. When the configs are used up, it moves on to the next
     * remote. For example, with 2 configs, index 2 fails the check and advances remoteIndex.
     */
    private void showNextConfig() {
        if (configIndex > configs.size() - 1) {
            remoteIndex++;
            showCurrentRemote();
            return;
        }

        InfraredForwarderFit.Recv.Config config = configs.get(configIndex);

        titleTv.setText(config.getKeyOper());
        // Counts remotes from 1, e.g. remoteIndex 0 of 5 remotes reads "(1/5)".
        countTv.setText(String.format(Locale.CHINA, "正在尝试设备型号(%d/%d)", remoteIndex + 1, remotes.size()));

        int iconRes = ResourceIconUtils.getInfraredFitIcon(config.getImageCode());
        showIv.setImageResource(iconRes);

        currentKeyValue = config.getKeyValue();
        keyTv.setText(config.getKeyNode());

        // After this increment, configIndex equals the number of keys shown so far for this
        // remote.
        configIndex++;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_device_infrared_forwarder_match_prev_iv:
                // Stepping to another remote always restarts it from its first key, because
                // showCurrentRemote resets configIndex.
                remoteIndex--;
                showCurrentRemote();
                break;
            case R.id.activity_device_infrared_forwarder_match_next_iv:
                remoteIndex++;
                showCurrentRemote();
                break;
            case R.id.activity_device_infrared_forwarder_match_show_iv:
                // Ignores taps before any key has been loaded.
                if (TextUtils.isEmpty(currentKeyValue)) {
                    return;
                }
                sendIrCode(currentKeyValue);
                break;
            case R.id.activity_device_infrared_forwarder_match_null_response_btn:
                // No response: the remaining keys of this remote are skipped and the next remote
                // is tried.
                confirmLayout.setVisibility(View.INVISIBLE);
                remoteIndex++;
                showCurrentRemote();
                break;
            case R.id.activity_device_infrared_forwarder_match_has_response_btn:
                confirmLayout.setVisibility(View.INVISIBLE);
                // configIndex already points past the shown key. With 3 configs, after the third
                // key it is 3, which fails the check, and the device is submitted.
                if (configIndex < configs.size()) {
                    showNextConfig();
                } else {
                    // 提交设备
                    submitDevice();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the API's registered callbacks when the activity is torn down.
        if (mApi != null) {
            mApi.removeAllCallbacks();
        }
        super.onDestroy();
    }

    private void sendIrCode(String irCode) {
        // Sends the IR code through the forwarder. Only on success does it vibrate, if enabled,
        // and reveal the confirm buttons, which hide themselves again when pressed.
        mApi.control(deviceId, irCode, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String result, int code, @Nullable String message) {
                FeedbackPlayer.getInstance().vibrateIfEnabled(InfraredForwarderMatchActivity.this);
                confirmLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int code, @Nullable String message) {
                super.onFailure(code, message);
            }
        });
    }

    /**
     * Builds the launch intent. The extra keys "deviceId", "deviceName", "deviceType" and
     * "remotes" must match what initData and the base class read back.
     */
    public static void start(@NonNull Context context,
                             @NonNull String deviceId,
                             @NonNull String deviceName,
                             @NonNull String type,
                             @NonNull ArrayList<InfraredForwarderRemote> remotes
    ) {
        Intent starter = new Intent(context, InfraredForwarderMatchActivity.class);
        starter.putExtra("deviceId", deviceId);
        starter.putExtra("deviceName", deviceName);
        starter.putExtra("deviceType", type);
        starter.putExtra("remotes", remotes);
        context.startActivity(starter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Created before showCurrentRemote runs, because that method may request configs straight
        // away.
        mApi = new InfraredForwarderApi(getMqttServer(), getUserIdHash(), getHostId());
        Intent intent = subscribeDeviceStates();

        remotes = intent.getParcelableArrayListExtra("remotes");

        setSupportActionBar(findView(R.id.activity_device_infrared_forwarder_match_toolbar));
        enableHomeAsUp();
        setTitle(deviceName);

        confirmLayout = findView(R.id.activity_device_infrared_forwarder_match_confirm_layout);
        titleTv = findView(R.id.activity_device_infrared_forwarder_match_title);
        countTv = findView(R.id.activity_device_infrared_forwarder_match_count_tv);
        showIv = findView(R.id.activity_device_infrared_forwarder_match_show_iv);
        showIv.setOnClickListener(this);
        prevIv = findView(R.id.activity_device_infrared_forwarder_match_prev_iv);
        prevIv.setOnClickListener(this);
        nextIv = findView(R.id.activity_device_infrared_forwarder_match_next_iv);
        nextIv.setOnClickListener(this);
        keyTv = findView(R.id.activity_device_infrared_forwarder_match_key_tv);
        Button dontMatchBtn = findView(R.id.activity_device_infrared_forwarder_match_null_response_btn);
        dontMatchBtn.setOnClickListener(this);
        Button matchBtn = findView(R.id.activity_device_infrared_forwarder_match_has_response_btn);
        matchBtn.setOnClickListener(this);

        // 没有型号可以匹配
        if (remotes == null) {
            showToast(R.string.un_know_error);
            return;
        }

        // Loads and displays the first remote's first key.
        showCurrentRemote();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_infrared_forwarder_match;
    }
}
