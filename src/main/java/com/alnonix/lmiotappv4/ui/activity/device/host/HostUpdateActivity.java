/*
 * Shows a host firmware update screen that lets the user confirm the update and then tracks it
 * through five stages. initData reads the version texts from the launch intent, binds the views
 * and asks the host for its current update progress, so that an update already running is picked
 * up. Integer progress codes, from that first query or from the pushed progress stream, pass
 * through handleProgress to a stage index. setStep turns that index into the stage texts, the
 * check or spinning icons and the tinted connector lines. The updateStarted flag decides whether
 * the one action button starts an update or leaves the screen.
 */
package com.alnonix.lmiotappv4.ui.activity.device.host;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostApi;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostUpdateProgressRecv;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.functions.Consumer;

public class HostUpdateActivity extends BaseActivity {
    /**
     * Built in initData from the base-class connection identifiers; it sends both the progress
     * query and the update request, and onDestroy removes its callbacks.
     */
    private HostApi hostApi;

    /**
     * Theme primary color kept both as a tint list, for the connector line images, and as a plain
     * int, for the stage texts; grayColor greys the texts when a failure is reported.
     */
    private ColorStateList primaryTint;
    private int primaryColor;
    private int grayColor;

    /**
     * Container for the stage rows; this class only makes it visible, once an update is known to
     * be running.
     */
    private ConstraintLayout progressLayout;
    private TextView downloadText;
    private ImageView downloadIcon;
    /**
     * Connector images between stages, numbered in stage order; line5 and the four bottomLine
     * images are tinted along with them as stages finish.
     */
    private ImageView line1;
    private TextView installText;
    private ImageView installIcon;
    private ImageView line2;
    private TextView rebootText;
    private ImageView rebootIcon;
    private ImageView line3;
    private TextView completeText;
    private ImageView completeIcon;
    private ImageView line4;
    private TextView successText;
    private ImageView successIcon;
    private ImageView line5;

    private ImageView bottomLine1;
    private ImageView bottomLine2;
    private ImageView bottomLine3;
    private ImageView bottomLine4;

    /**
     * False until an update request succeeds or the first progress query reports a running code;
     * while false the button opens the confirmation dialog, afterwards it goes back.
     */
    private boolean updateStarted;
    private Button actionButton;

    /**
     * Release text from the launch intent, shown on screen and reused as the body of the
     * confirmation dialog.
     */
    private String updateMsg;

    /**
     * Listens to pushed host update progress until the activity is destroyed. It is reached only
     * from the two places that also set updateStarted, and both check the flag first, so each path
     * subscribes at most once.
     */
    @SuppressLint("CheckResult")
    private void subscribeDeviceStates() {
        new HostReportMsgApi()
                .onHostUpdateProgress()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<HostUpdateProgressRecv>() {
                    @Override
                    public void accept(HostUpdateProgressRecv recv) {
                        // Pushed values go through the same handleProgress mapping as the first
                        // query, so both sources draw the screen the same way.
                        int progress = recv.getProgress();
                        handleProgress(progress);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Errors are only logged, and under RxJava an error ends the stream, so
                        // later progress is not shown until the screen is opened again.
                        Logger.e(throwable, "registerHostUpdateProgressEvent");
                    }
                });
    }

    /**
     * Asks the user to confirm before sending the update request. Only the positive button sends
     * it; cancel just closes the dialog.
     */
    private void confirmAndUpdate() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.notice);
        builder.content(updateMsg);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Blocks the screen while the request is in flight; both result callbacks dismiss
                // it.
                showWaitDialog();
                hostApi.updateHostVersion(new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String s, int responseCode, String message) {
                        dismissLoading();
                        // The subscription starts before the first stage is drawn, so progress
                        // pushed right after the request is accepted is not missed.
                        subscribeDeviceStates();
                        setStep(0);

                        // From here on the button closes the screen instead of asking again, and
                        // the stage rows become visible.
                        updateStarted = true;
                        actionButton.setText(R.string.host_update_background);
                        progressLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(int responseCode, String message) {
                        dismissLoading();
                        // The wait dialog is closed first, then the inherited error handling runs;
                        // the screen stays in its not-started state so the user can try again.
                        super.onFailure(responseCode, message);
                    }
                });
            }
        });
        builder.show();
    }

    /**
     * Removes callbacks still held by hostApi so that late responses do not reach views of a
     * destroyed activity; the null check covers the case where initData has not assigned it yet.
     */
    @Override protected void onDestroy() {
        if (hostApi != null) {
            hostApi.removeAllCallbacks();
        }
        super.onDestroy();
    }

    /**
     * Maps a progress code to a stage and a button label. Codes 109, 102, 104 and 105 draw stages
     * 0, 1, 3 and 4 with the background label; 106 draws stage 5 with the success label. Codes
     * 101, 103, 107 and 108 each show their own error toast, grey the whole row and set the
     * failure label. Any other value changes nothing. Example: 104 calls setStep(3), which marks
     * download, install and reboot done and starts the complete spinner.
     */
    private void handleProgress(int progress) {
        switch (progress) {
            case 109:
                setStep(0);
                actionButton.setText(R.string.host_update_background);
                break;
            case 102:
                setStep(1);
                actionButton.setText(R.string.host_update_background);
                break;
            case 101:
                showToast(R.string.host_update_error_1);
                setStep(-1);
                actionButton.setText(R.string.host_update_failure);
                break;
            case 103:
                showToast(R.string.host_update_error_2);
                setStep(-1);
                actionButton.setText(R.string.host_update_failure);
                break;
            case 107:
                showToast(R.string.host_update_error_3);
                setStep(-1);
                actionButton.setText(R.string.host_update_failure);
                break;
            case 108:
                showToast(R.string.host_update_error_4);
                setStep(-1);
                actionButton.setText(R.string.host_update_failure);
                break;
            case 104:
                setStep(3);
                actionButton.setText(R.string.host_update_background);
                break;
            case 105:
                setStep(4);
                actionButton.setText(R.string.host_update_background);
                break;
            case 106:
                setStep(5);
                actionButton.setText(R.string.host_update_success);
                break;
        }
    }

    /**
     * Draws the stages cumulatively: step n marks stages 0 to n-1 done (primary text, check icon,
     * animation cleared) and shows a spinning icon on stage n. Each case repaints every earlier
     * stage itself, so a jump such as 0 straight to 3 draws correctly with no steps in between.
     * Step -1 greys all texts and hides all icons; values outside -1 to 5 do nothing.
     */
    private void setStep(int step) {
        switch (step) {
            case -1:
                downloadText.setTextColor(grayColor);
                downloadIcon.setVisibility(View.GONE);
                installText.setTextColor(grayColor);
                installIcon.setVisibility(View.GONE);
                rebootText.setTextColor(grayColor);
                rebootIcon.setVisibility(View.GONE);
                completeText.setTextColor(grayColor);
                completeIcon.setVisibility(View.GONE);
                successText.setTextColor(grayColor);
                successIcon.setVisibility(View.GONE);

                // setImageTintList exists only from API 21, so older devices keep the connector
                // colors from the layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ColorStateList grayTint = ColorStateList.valueOf(
                            ContextCompat.getColor(this, android.R.color.darker_gray));
                    line1.setImageTintList(grayTint);
                    bottomLine1.setImageTintList(grayTint);
                    line2.setImageTintList(grayTint);
                    bottomLine2.setImageTintList(grayTint);
                    line3.setImageTintList(grayTint);
                    bottomLine3.setImageTintList(grayTint);
                    line4.setImageTintList(grayTint);
                    bottomLine4.setImageTintList(grayTint);
                    line5.setImageTintList(grayTint);
                }
                break;
            case 0:
                // Only the first icon is shown and spun; the texts and lines keep their layout
                // colors until a later step repaints them.
                downloadIcon.setVisibility(View.VISIBLE);
                startSpin(downloadIcon);
                break;
            case 1:
                downloadText.setTextColor(primaryColor);
                // The check image replaces the spinner, and clearAnimation stops the rotation that
                // step 0 started on this icon.
                downloadIcon.setImageResource(R.drawable.ic_device_host_update_check);
                downloadIcon.clearAnimation();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    line1.setImageTintList(primaryTint);
                    bottomLine1.setImageTintList(primaryTint);
                }

                // The next stage's icon may be GONE from the layout or an earlier step -1, so it
                // is made visible before spinning.
                installIcon.setVisibility(View.VISIBLE);
                startSpin(installIcon);
                break;
            case 2:
                downloadText.setTextColor(primaryColor);
                downloadIcon.setImageResource(R.drawable.ic_device_host_update_check);
                downloadIcon.clearAnimation();
                installText.setTextColor(primaryColor);
                installIcon.setImageResource(R.drawable.ic_device_host_update_check);
                installIcon.clearAnimation();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    line1.setImageTintList(primaryTint);
                    bottomLine1.setImageTintList(primaryTint);
                    line2.setImageTintList(primaryTint);
                    bottomLine2.setImageTintList(primaryTint);
                }

                rebootIcon.setVisibility(View.VISIBLE);
                startSpin(rebootIcon);
                break;
            case 3:
                downloadText.setTextColor(primaryColor);
                downloadIcon.setImageResource(R.drawable.ic_device_host_update_check);
                downloadIcon.clearAnimation();
                installText.setTextColor(primaryColor);
                installIcon.setImageResource(R.drawable.ic_device_host_update_check);
                installIcon.clearAnimation();
                rebootText.setTextColor(primaryColor);
                rebootIcon.setImageResource(R.drawable.ic_device_host_update_check);
                rebootIcon.clearAnimation();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    line1.setImageTintList(primaryTint);
                    bottomLine1.setImageTintList(primaryTint);
                    line2.setImageTintList(primaryTint);
                    bottomLine2.setImageTintList(primaryTint);
                    line3.setImageTintList(primaryTint);
                    bottomLine3.setImageTintList(primaryTint);
                }

                completeIcon.setVisibility(View.VISIBLE);
                startSpin(completeIcon);
                break;
            case 4:
                downloadText.setTextColor(primaryColor);
                downloadIcon.setImageResource(R.drawable.ic_device_host_update_check);
                downloadIcon.clearAnimation();
                installText.setTextColor(primaryColor);
                installIcon.setImageResource(R.drawable.ic_device_host_update_check);
                installIcon.clearAnimation();
                rebootText.setTextColor(primaryColor);
                rebootIcon.setImageResource(R.drawable.ic_device_host_update_check);
                rebootIcon.clearAnimation();
                completeText.setTextColor(primaryColor);
                completeIcon.setImageResource(R.drawable.ic_device_host_update_check);
                completeIcon.clearAnimation();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    line1.setImageTintList(primaryTint);
                    bottomLine1.setImageTintList(primaryTint);
                    line2.setImageTintList(primaryTint);
                    bottomLine2.setImageTintList(primaryTint);
                    line3.setImageTintList(primaryTint);
                    bottomLine3.setImageTintList(primaryTint);
                    line4.setImageTintList(primaryTint);
                    bottomLine4.setImageTintList(primaryTint);
                }

                successIcon.setVisibility(View.VISIBLE);
                startSpin(successIcon);
                break;
            // Last stage: all five icons become checks with no spinner left, and every top and
            // bottom line takes the primary tint.
            case 5:
                downloadText.setTextColor(primaryColor);
                downloadIcon.setImageResource(R.drawable.ic_device_host_update_check);
                downloadIcon.clearAnimation();
                installText.setTextColor(primaryColor);
                installIcon.setImageResource(R.drawable.ic_device_host_update_check);
                installIcon.clearAnimation();
                rebootText.setTextColor(primaryColor);
                rebootIcon.setImageResource(R.drawable.ic_device_host_update_check);
                rebootIcon.clearAnimation();
                completeText.setTextColor(primaryColor);
                completeIcon.setImageResource(R.drawable.ic_device_host_update_check);
                completeIcon.clearAnimation();
                successText.setTextColor(primaryColor);
                successIcon.setImageResource(R.drawable.ic_device_host_update_check);
                successIcon.clearAnimation();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    line1.setImageTintList(primaryTint);
                    bottomLine1.setImageTintList(primaryTint);
                    line2.setImageTintList(primaryTint);
                    bottomLine2.setImageTintList(primaryTint);
                    line3.setImageTintList(primaryTint);
                    bottomLine3.setImageTintList(primaryTint);
                    line4.setImageTintList(primaryTint);
                    bottomLine4.setImageTintList(primaryTint);
                    line5.setImageTintList(primaryTint);
                }
                break;
        }
    }

    /**
     * Starts this screen with the three strings as extras; the keys must match the ones initData
     * reads.
     */
    public static void launch(
            @NonNull Context context, @NonNull String curVersion, @NonNull String lastVersion,
            @NonNull String updateMsg) {
        Intent i = new Intent(context, HostUpdateActivity.class);
        i.putExtra("curVersion", curVersion);
        i.putExtra("lastVersion", lastVersion);
        i.putExtra("updateMsg", updateMsg);
        context.startActivity(i);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        hostApi = new HostApi(getMqttServer(), getUserIdHash(), getHostId());

        TypedValue typedValue = new TypedValue();
        // Resolves the theme's colorPrimary through references so resourceId names the color
        // resource; both primaryTint and primaryColor are read from that same resource.
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        primaryTint = ColorStateList.valueOf(ContextCompat.getColor(this, typedValue.resourceId));
        primaryColor = ContextCompat.getColor(this, typedValue.resourceId);
        // Same grey that setStep(-1) uses for the connector tints.
        grayColor = ContextCompat.getColor(this, android.R.color.darker_gray);

        setSupportActionBar((Toolbar) findView(R.id.activity_host_update_toolbar));
        enableHomeAsUp();

        TextView curVersionTv = (TextView) findView(R.id.activity_host_update_cur_version_tv);
        TextView lastVersionTv = (TextView) findView(R.id.activity_host_update_last_version_tv);
        TextView msgTv = (TextView) findView(R.id.activity_host_update_msg_tv);

        progressLayout = (ConstraintLayout) findView(R.id.activity_host_update_progress_layout);
        downloadText = (TextView) findView(R.id.activity_host_update_start_download_tv);
        downloadIcon = (ImageView) findView(R.id.activity_host_update_start_download_iv);
        installText = (TextView) findView(R.id.activity_host_update_start_install_tv);
        installIcon = (ImageView) findView(R.id.activity_host_update_start_install_iv);
        rebootText = (TextView) findView(R.id.activity_host_update_start_reboot_tv);
        rebootIcon = (ImageView) findView(R.id.activity_host_update_start_reboot_iv);
        completeText = (TextView) findView(R.id.activity_host_update_start_complete_tv);
        completeIcon = (ImageView) findView(R.id.activity_host_update_start_complete_iv);
        successText = (TextView) findView(R.id.activity_host_update_start_success_tv);
        successIcon = (ImageView) findView(R.id.activity_host_update_start_success_iv);

        line1 = (ImageView) findView(R.id.activity_host_update_line_1);
        line2 = (ImageView) findView(R.id.activity_host_update_line_2);
        line3 = (ImageView) findView(R.id.activity_host_update_line_3);
        line4 = (ImageView) findView(R.id.activity_host_update_line_4);
        line5 = (ImageView) findView(R.id.activity_host_update_line_5);

        bottomLine1 = (ImageView) findView(R.id.activity_host_update_line_bottom_1);
        bottomLine2 = (ImageView) findView(R.id.activity_host_update_line_bottom_2);
        bottomLine3 = (ImageView) findView(R.id.activity_host_update_line_bottom_3);
        bottomLine4 = (ImageView) findView(R.id.activity_host_update_line_bottom_4);

        // The version extras only fill the two formatted labels, while updateMsg is also kept in a
        // field for the dialog.
        Intent intent = getIntent();
        String curVersion = intent.getStringExtra("curVersion");
        String lastVersion = intent.getStringExtra("lastVersion");
        updateMsg = intent.getStringExtra("updateMsg");
        curVersionTv.setText(getString(R.string.host_detail_firmware_version_cur, curVersion));
        lastVersionTv.setText(getString(R.string.host_detail_firmware_version_last, lastVersion));
        msgTv.setText(updateMsg);

        actionButton = (Button) findView(R.id.activity_host_update_btn);
        // One button serves both phases: before an update it asks for confirmation, afterwards it
        // closes the screen through the normal back handling.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!updateStarted) {
                    confirmAndUpdate();
                } else {
                    onBackPressed();
                }
            }
        });

        // Queries the host once on open. For the four running codes (109, 102, 104, 105) it
        // subscribes to pushed progress, marks the update as started and shows the stage rows.
        // handleProgress runs for every code, so a success or failure code still redraws the
        // stages and the button label even though the row visibility is not changed here.
        hostApi.getHostUpdateProgress(new ErrorToastCallback<HostUpdateProgressRecv>() {
            @Override
            public void onSuccess(HostUpdateProgressRecv result, int responseCode, String message) {
                int progress = result.getProgress();
                if (progress == 109 || progress == 102 || progress == 104 || progress == 105) {
                    subscribeDeviceStates();
                    updateStarted = true;
                    progressLayout.setVisibility(View.VISIBLE);
                }
                handleProgress(progress);
            }
        });
    }

    /**
     * Spins a view around its own center endlessly: one turn from 0 to 359.9 degrees every 1000
     * ms, at linear speed, restarting from 0 each time. Arguments that are not Views are ignored.
     */
    private void startSpin(Object currentView) {
        if (!(currentView instanceof View)) {
            return;
        }

        View cur = (View) currentView;
        RotateAnimation rotate = new RotateAnimation(
                0f, 359.9f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);
        // setAnimation attaches the rotation to the view and start() begins it, so it runs on the
        // next draw; setStep later removes it with clearAnimation.
        cur.setAnimation(rotate);

        rotate.start();
    }

    /**
     * Layout resource for this screen; every findView id used in initData must exist in it.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_host_update;
    }
}
