/*
 * Shows a camera's SD card size, free space and status, and lets the user format the card, switch
 * timed recording on or off, or open the recording screen. setupView binds the views and then
 * posts requestSdCardInfo, which registers sdCardListener with BridgeService and calls
 * NativeCaller.PPPPGetSystemParams with 22. onSdCardInfo copies the reply into the shared sdCard
 * bean and updates the views on the main thread. The format button and the record checkbox do
 * nothing until that first reply sets sdInfoLoaded. A successful write reported to onSetResult
 * sends the same query again, and onDestroy clears the listener.
 */
package com.alnonix.lmiotcamerasdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.lmiotcamerasdk.AppExecutors;
import com.alnonix.lmiotcamerasdk.BridgeService;
import com.alnonix.lmiotcamerasdk.R;
import com.alnonix.lmiotcamerasdk.bean.SdCard;

import vstc2.nativecaller.NativeCaller;

public class CameraSdCardActivity extends CameraBaseActivity {

    private TextView sdTotalText;
    private TextView sdFreeText;
    private TextView sdStateText;
    private CheckBox recordCheckBox;
    private String cameraId;
    /**
     * Becomes true on the first onSdCardInfo callback and is never reset. While it is false,
     * showFormatDialog returns early and the record checkbox reverts every tap.
     */
    private boolean sdInfoLoaded = false;

    /**
     * Holds the latest values the camera reported. setRecordEnabled edits only the day slots and
     * the time-enable flag and then sends the whole bean, so every other field keeps the value
     * from the last onSdCardInfo.
     */
    private SdCard sdCard = new SdCard();
    /**
     * Indexed by recordSdStatus. Status 2 is also the value that checks the record checkbox, and
     * the label at index 4 is shown as soon as a format is requested.
     */
    private final String[] stateLabels = {"没有插卡或者需要格式化", "SD卡已经插入", "录像中", "文件系统错误", "SD卡正在格式化中"};

    @Override
    protected void onDestroy() {
        // Undoes the registration made in requestSdCardInfo.
        super.onDestroy();
        BridgeService.setSDCardInterface(null);
    }

    /**
     * Handles the camera's replies: onSdCardInfo answers the settings query and onSetResult
     * answers a settings write. Both post their view work to the main-thread executor before
     * touching any view.
     */
    private BridgeService.SdCardListener sdCardListener = new BridgeService.SdCardListener() {
        @Override
        public void onSdCardInfo(String callId, int nRecordCover, int nRecordTimer, int nRecordSize, int nRecordTimeEnable, int sun0, int sun1, int sun2, int mon0, int mon1, int mon2, int tue0, int tue1, int tue2, int wed0, int wed1, int wed2, int thu0, int thu1, int thu2, int fri0, int fri1, int fri2, int sat0, int sat1, int sat2, int recordSdStatus, int sdTotal, int sdFree, int nRecordAudio) {
            // Every value, including the three slots for each weekday, is copied before the UI
            // update is posted. This lets setRecordEnabled resend the device's own values for the
            // fields it does not change. callId is stored without being compared to cameraId.
            sdCard.setCameraId(callId);
            sdCard.setRecordCoverEnable(nRecordCover);
            sdCard.setRecordTimer(nRecordTimer);
            sdCard.setRecordSize(nRecordSize);
            sdCard.setRecordTimeEnable(nRecordTimeEnable);
            sdCard.setRecordSdStatus(recordSdStatus);
            sdCard.setSdTotal(sdTotal);
            sdCard.setSdFree(sdFree);
            sdCard.setRecordAudioEnable(nRecordAudio);

            sdCard.setSun0(sun0);
            sdCard.setSun1(sun1);
            sdCard.setSun2(sun2);

            sdCard.setMon0(mon0);
            sdCard.setMon1(mon1);
            sdCard.setMon2(mon2);

            sdCard.setTue0(tue0);
            sdCard.setTue1(tue1);
            sdCard.setTue2(tue2);

            sdCard.setWed0(wed0);
            sdCard.setWed1(wed1);
            sdCard.setWed2(wed2);

            sdCard.setThu0(thu0);
            sdCard.setThu1(thu1);
            sdCard.setThu2(thu2);

            sdCard.setFri0(fri0);
            sdCard.setFri1(fri1);
            sdCard.setFri2(fri2);

            sdCard.setSat0(sat0);
            sdCard.setSat1(sat1);
            sdCard.setSat2(sat2);

            AppExecutors.getInstance().getExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    // The flag is set before the null check, so the controls unlock even if the
                    // views are not bound yet.
                    sdInfoLoaded = true;
                    if (sdTotalText == null || sdFreeText == null || sdStateText == null) {
                        return;
                    }

                    sdTotalText.setText(String.format("%s MB", sdCard.getSdTotal()));
                    sdFreeText.setText(String.format("%s MB", sdCard.getSdFree()));
                    // A status from 0 to 4 picks the matching label. A status of 5 or more falls
                    // back to the label at index 0, so status 7 shows the same text as status 0.
                    sdStateText.setText(sdCard.getRecordSdStatus() < 5 ? stateLabels[sdCard.getRecordSdStatus()] : stateLabels[0]);
                    // Only status 2 checks the box. Status 1 leaves it unchecked, but the user can
                    // still toggle it on.
                    recordCheckBox.setChecked(sdCard.getRecordSdStatus() == 2);
                }
            });
        }

        @Override
        public void onSetResult(final String callId, int resultId, final int result) {
            // Results tagged with a different camera id are ignored. TextUtils.equals also treats
            // two nulls as equal.
            if (TextUtils.equals(callId, cameraId)) {
                AppExecutors.getInstance().getExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Result 1 shows a toast and, after 1000 ms, repeats the query from
                        // requestSdCardInfo so that onSdCardInfo refreshes the views. Result 0
                        // shows a failure toast, and any other value does nothing.
                        switch (result) {
                            case 1: // set success
                                showToast("设置成功");
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        NativeCaller.PPPPGetSystemParams(cameraId, 22);
                                    }
                                }, 1000);
                                break;

                            case 0: // set fail
                                showToast("设置失败");
                                break;
                        }
                    }
                });
            }
        }
    };

    private void requestSdCardInfo() {
        // The listener is registered before the query is sent, so the reply has a receiver.
        BridgeService.setSDCardInterface(sdCardListener);
        NativeCaller.PPPPGetSystemParams(cameraId, 22);
    }

    private void showFormatDialog() {
        // No dialog is shown until the first onSdCardInfo reply has arrived.
        if (!sdInfoLoaded) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(CameraSdCardActivity.this);
        builder.e("格式化SD卡大约需要30秒, 是否格式化?");
        builder.d("确定");
        builder.c(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Requests a format and immediately shows the label at index 4 without waiting for
                // a reply. The next onSdCardInfo overwrites that label.
                NativeCaller.FormatSD(cameraId);
                sdStateText.setText(stateLabels[4]);
                dialog.dismiss();
            }
        });
        builder.b("取消");
        builder.a(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.c();
    }

    /**
     * Passes the camera id under the "cameraId" extra, which setupView reads back.
     */
    public static void start(@NonNull Context context, @NonNull String cameraId) {
        Intent intent = new Intent(context, CameraSdCardActivity.class);
        intent.putExtra("cameraId", cameraId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.camera_activity_sd_card;
    }

    @Override
    protected void setupView(Bundle savedInstanceState) {
        // This is null if the activity was launched without the "cameraId" extra.
        cameraId = getIntent().getStringExtra("cameraId");

        Toolbar toolbar = (Toolbar) findView(R.id.camera_sd_toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();

        sdTotalText = (TextView) findView(R.id.camera_sd_card_total_tv);
        sdFreeText = (TextView) findView(R.id.camera_sd_card_remain_tv);
        sdStateText = (TextView) findView(R.id.camera_sd_card_state_tv);

        Button formatButton = (Button) findView(R.id.camera_sd_card_state_btn);
        recordCheckBox = (CheckBox) findView(R.id.camera_sd_card_record_cb);

        formatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFormatDialog();
            }
        });

        recordCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox has already toggled itself when its click listener runs, so checked
                // holds the new state. The change is sent only when the status is 1 or 2 and info
                // has loaded. Otherwise the box is flipped back: with status 0, tapping an
                // unchecked box leaves it unchecked.
                boolean checked = recordCheckBox.isChecked();
                int state = sdCard.getRecordSdStatus();
                if ((state == 2 || state == 1) && sdInfoLoaded) {
                    setRecordEnabled(checked);
                } else {
                    recordCheckBox.setChecked(!checked);
                }
            }
        });

        findView(R.id.camera_sd_card_record_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the recording screen with the same arguments that the settings screen uses
                // for its remote record entry.
                CameraRecordActivity.start(CameraSdCardActivity.this, cameraId, 2);
            }
        });

        // Posting to the decor view delays the query until after setupView returns, when all the
        // views above are bound.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                requestSdCardInfo();
            }
        });

    }

    private void setRecordEnabled(boolean enable) {
        // Enabling writes -1 into all 21 day slots (three each from Sunday to Saturday) and 1 into
        // the time-enable flag. Disabling writes 0 into both.
        int timedRecordState = enable ? -1 : 0;
        sdCard.setSun0(timedRecordState);
        sdCard.setSun1(timedRecordState);
        sdCard.setSun2(timedRecordState);

        sdCard.setMon0(timedRecordState);
        sdCard.setMon1(timedRecordState);
        sdCard.setMon2(timedRecordState);

        sdCard.setTue0(timedRecordState);
        sdCard.setTue1(timedRecordState);
        sdCard.setTue2(timedRecordState);

        sdCard.setWed0(timedRecordState);
        sdCard.setWed1(timedRecordState);
        sdCard.setWed2(timedRecordState);

        sdCard.setThu0(timedRecordState);
        sdCard.setThu1(timedRecordState);
        sdCard.setThu2(timedRecordState);

        sdCard.setFri0(timedRecordState);
        sdCard.setFri1(timedRecordState);
        sdCard.setFri2(timedRecordState);

        sdCard.setSat0(timedRecordState);
        sdCard.setSat1(timedRecordState);
        sdCard.setSat2(timedRecordState);

        sdCard.setRecordTimeEnable(enable ? 1 : 0);
        // Sends the whole bean, so the cover, timer, size, channel and audio values come from
        // sdCard as it stands. The outcome arrives through onSetResult.
        NativeCaller.PPPPSDRecordSetting(
                cameraId,
                sdCard.getRecordCoverEnable(),
                sdCard.getRecordTimer(),
                sdCard.getRecordSize(),
                sdCard.getRecordChannel(),
                sdCard.getRecordTimeEnable(),
                sdCard.getSun0(),
                sdCard.getSun1(),
                sdCard.getSun2(),
                sdCard.getMon0(),
                sdCard.getMon1(),
                sdCard.getMon2(),
                sdCard.getTue0(),
                sdCard.getTue1(),
                sdCard.getTue2(),
                sdCard.getWed0(),
                sdCard.getWed1(),
                sdCard.getWed2(),
                sdCard.getThu0(),
                sdCard.getThu1(),
                sdCard.getThu2(),
                sdCard.getFri0(),
                sdCard.getFri1(),
                sdCard.getFri2(),
                sdCard.getSat0(),
                sdCard.getSat1(),
                sdCard.getSat2(),
                sdCard.getRecordAudioEnable()
        );
    }

}
