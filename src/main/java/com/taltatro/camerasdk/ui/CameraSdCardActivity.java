/*
 * Shows one camera's SD card capacity, free space and status, and lets the user format the card or
 * open the recording and recording-plan screens. initViews reads the camera id and password from
 * the launching intent, then posts requestSdCardInfo, which registers sdCardListener with
 * BridgeService and asks the native layer for the camera's parameters. The listener's
 * record-parameter callback copies every value into the shared sdCard bean, then on the main
 * thread fills the text views and sets sdInfoLoaded, which the format dialog needs. A set-result
 * status of 1 schedules a fresh fetch one second later, and onDestroy unregisters the listener.
 */
package com.taltatro.camerasdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.camerasdk.R;
import com.taltatro.camerasdk.BridgeService;
import com.taltatro.camerasdk.CameraSdk;
import com.taltatro.camerasdk.bean.SdCard;

import vstc2.nativecaller.NativeCaller;

public class CameraSdCardActivity extends CameraBaseActivity {

    /**
     * Filled from the intent extras in initViews and passed to native calls and child screens;
     * null if the extras are missing.
     */
    private String cameraId, cameraPwd;
    private TextView sdTotalText, sdFreeText, sdStatusText;
    /**
     * Written only on the main thread when the first matching report arrives; showFormatDialog
     * does nothing while it is false, so formatting cannot start before card info has been shown.
     */
    private boolean sdInfoLoaded = false;//SD卡信息已获取

    /**
     * A single instance reused for every report; each callback overwrites its fields, so it holds
     * the latest values.
     */
    private final SdCard sdCard = new SdCard();
    /**
     * Indexed by the status the camera reports. Entry 4 is also shown locally as soon as
     * formatting is confirmed, and statuses of 5 or more fall back to entry 0.
     */
    private final String[] sdStatusTexts = {"没有插卡或者需要格式化",
            "SD卡已经插入",
            "录像中",
            "文件系统错误",
            "SD卡正在格式化中"};

    @Override
    protected int getLayoutId() {
        return R.layout.camera_activity_sd_card;
    }

    /**
     * The extra keys here must match the ones initViews reads back, or the ids arrive as null.
     */
    public static void start(@NonNull Context context,
                             @NonNull String cameraId,
                             @NonNull String cameraPwd) {
        Intent intent = new Intent(context, CameraSdCardActivity.class);
        intent.putExtra("cameraId", cameraId);
        intent.putExtra("cameraPwd", cameraPwd);
        context.startActivity(intent);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        cameraId = intent.getStringExtra("cameraId");
        cameraPwd = intent.getStringExtra("cameraPwd");

        Toolbar toolbar = (Toolbar) findView(R.id.camera_sd_toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();
        sdTotalText = (TextView) findView(R.id.camera_sd_card_total_tv);
        sdFreeText = (TextView) findView(R.id.camera_sd_card_remain_tv);
        sdStatusText = (TextView) findView(R.id.camera_sd_card_state_tv);

        Button btn_format = (Button) findView(R.id.camera_sd_card_state_btn);
        btn_format.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFormatDialog();
            }
        });
        View record = findView(R.id.camera_sd_card_record_btn);
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraRecordActivity.start(CameraSdCardActivity.this, cameraId, 2);
            }
        });
        View plan = findView(R.id.camera_sd_card_record_plan_btn);
        plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraSdCardPlanActivity.launch(CameraSdCardActivity.this, cameraId, cameraPwd);
            }
        });
        // Posting defers the request to a later main-thread message, so all views are bound before
        // any reply can update them.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                requestSdCardInfo();
            }
        });
    }

    private void requestSdCardInfo() {
        // Registered before the request is sent so that the reply has a listener to reach.
        BridgeService.setSDCardInterface(sdCardListener);
        // 22: 获取录像/SD卡参数
        NativeCaller.PPPPGetSystemParams(cameraId, 22);
    }


    /**
     * Both callbacks hand their UI work to the app's main-thread executor, because Android views
     * may only be touched on the main thread.
     */
    private final BridgeService.SdCardInterface sdCardListener
            = new BridgeService.SdCardInterface() {


        @Override
        public void onGetRecordParams(final String did,
                                      final int recordCoverEnable,
                                      final int recordTimer,
                                      final int recordSize,
                                      final int recordTimeEnable,
                                      final int sun0,
                                      final int sun1,
                                      final int sun2,
                                      final int mon0,
                                      final int mon1,
                                      final int mon2,
                                      final int tue0,
                                      final int tue1,
                                      final int tue2,
                                      final int wed0,
                                      final int wed1,
                                      final int wed2,
                                      final int thu0,
                                      final int thu1,
                                      final int thu2,
                                      final int fri0,
                                      final int fri1,
                                      final int fri2,
                                      final int sat0,
                                      final int sat1,
                                      final int sat2,
                                      final int recordSdStatus,
                                      final int sdTotal,
                                      final int sdFree,
                                      final int recordAudioEnable) {

            // Drops reports whose did differs from this screen's camera; TextUtils.equals treats
            // two nulls as equal.
            if (!TextUtils.equals(did, cameraId)) return;
            sdCard.setCameraId(did);
            sdCard.setRecordCoverEnable(recordCoverEnable);
            sdCard.setRecordTimer(recordTimer);
            sdCard.setRecordSize(recordSize);
            sdCard.setRecordTimeEnable(recordTimeEnable);
            sdCard.setRecordSdStatus(recordSdStatus);
            sdCard.setSdTotal(sdTotal);
            sdCard.setSdFree(sdFree);
            sdCard.setRecordAudioEnable(recordAudioEnable);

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

            // The bean is fully filled before the runnable is queued, so the runnable reads a
            // complete set of values.
            CameraSdk
                    .getInstance()
                    .getAppExecutors()
                    .mainThread()
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            sdInfoLoaded = true;
                            // The flag is set even when the views are missing, so formatting stays
                            // possible.
                            if (sdTotalText == null ||
                                    sdFreeText == null ||
                                    sdStatusText == null) return;

                            // Values are shown raw with an MB suffix, e.g. sdTotal 30000 becomes
                            // "30000 MB".
                            sdTotalText.setText(String.format("%s MB", sdCard.getSdTotal()));
                            sdFreeText.setText(String.format("%s MB", sdCard.getSdFree()));
                            // For example, status 2 picks the third text, while status 7 is out of
                            // range and shows entry 0.
                            sdStatusText.setText(sdCard.getRecordSdStatus() < 5 ? sdStatusTexts[sdCard.getRecordSdStatus()] : sdStatusTexts[0]);
                        }
                    });

        }

        @Override
        public void onSetResult(String did, int type, final int status) {
            // The type argument is not used, so any set result for this camera is handled the same
            // way.
            if (!TextUtils.equals(did, cameraId)) return;
            CameraSdk
                    .getInstance()
                    .getAppExecutors()
                    .mainThread()
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            // Statuses other than 0 and 1 fall through with no toast and no
                            // refresh.
                            switch (status) {
                                case 0:
                                    showToast("设置失败");
                                    break;
                                case 1:
                                    showToast("设置成功");
                                    // After a successful set, the parameters are fetched again
                                    // after 1000 ms, and the reply comes back through
                                    // onGetRecordParams to refresh the screen.
                                    getWindow().getDecorView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            NativeCaller.PPPPGetSystemParams(cameraId, 22);
                                        }
                                    }, 1000);
                                    break;
                            }
                        }
                    });

        }

    };

    private void showFormatDialog() {
        // Silently ignores taps until the first report for this camera has been shown.
        if (!sdInfoLoaded) return;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("注意");
        builder.content("格式化SD卡大约需要30秒, 是否格式化?");
        builder.positiveText("确定");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The status text is set to the formatting entry right away and stays so until a
                // later report replaces it; no new request is sent here.
                NativeCaller.FormatSD(cameraId);
                sdStatusText.setText(sdStatusTexts[4]);
                dialog.dismiss();
            }
        });
        builder.negativeText("取消");
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bridge is given null in place of this activity's listener, so later replies no
        // longer reach this destroyed screen.
        BridgeService.setSDCardInterface(null);
    }
}
