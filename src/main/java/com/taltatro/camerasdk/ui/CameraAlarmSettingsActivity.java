/*
 * Shows a camera's motion-alarm and alarm-mail settings, reads their current values from the
 * camera, and pushes the user's changes back through NativeCaller. initViews registers two
 * BridgeService callbacks and then asks the camera for its parameters. alarmParamsCallback and
 * mailCallback cache the replies in fields and post the matching UI updates to the main thread.
 * Switch clicks and the sensitivity menu go through sendAlarmSetting. Every receiver or
 * mail-server change goes through applyMailSetting, which rebuilds the full mail configuration
 * from the cached fields and the receivers list. onDestroy detaches both callbacks.
 */
package com.taltatro.camerasdk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.camerasdk.R;
import com.taltatro.camerasdk.BridgeService;
import com.taltatro.camerasdk.CameraSdk;
import com.taltatro.camerasdk.bean.AlarmSetting;
import com.taltatro.camerasdk.util.CameraDensityUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

import vstc2.nativecaller.NativeCaller;

public class CameraAlarmSettingsActivity extends CameraBaseActivity implements View.OnClickListener {

    private String cameraId;
    private String cameraPassword;
    /**
     * Holds the last alarm parameters the camera reported, so sendAlarmSetting can send back the
     * fields this screen does not edit without changing them.
     */
    private final AlarmSetting alarmSetting = new AlarmSetting();

    private Switch alarmSwitch;
    private TextView sensitivityValue;
    private LinearLayout receiverLayout;
    private TextView mailServiceValue;
    private Switch mailPhotoSwitch;

    /**
     * These fields mirror the camera's SMTP configuration. mailCallback or the mail dialogs fill
     * them, and applyMailSetting reads them every time it sends.
     */
    private String mailServer;
    private int mailPort;
    private String mailUser;
    private String mailPassword;
    private String mailSender;
    /**
     * Receiver addresses in display order, at most four, kept in step with the rows in
     * receiverLayout; it is only changed on the main thread.
     */
    private final ArrayList<String> receivers = new ArrayList<>();

    private final BridgeService.AlarmParamsInterface alarmParamsCallback = new BridgeService.AlarmParamsInterface() {
        @Override
        public void onAlarmParams(String did, int reserved0, int motion, int motionSensitivity, int input,
                int ioInputLevel, int ioLinkage, int ioOutputLevel, int presetsit, int mail, int snapshot, int record,
                int uploadInterval, int scheduleEnable, int scheduleSun0, int scheduleSun1, int scheduleSun2,
                int scheduleMon0, int scheduleMon1, int scheduleMon2, int scheduleTue0, int scheduleTue1,
                int scheduleTue2, int scheduleWed0, int scheduleWed1, int scheduleWed2, int scheduleThu0,
                int scheduleThu1, int scheduleThu2, int scheduleFri0, int scheduleFri1, int scheduleFri2,
                int scheduleSat0, int scheduleSat1, int scheduleSat2, int reserved1, int reserved2, int reserved3,
                int reserved4, int reserved5, int reserved6, int reserved7, int reserved8, int reserved9,
                int reserved10, int reserved11, int reserved12, int reserved13, int reserved14, int reserved15,
                int reserved16, int reserved17, int reserved18, int reserved19, int reserved20, int reserved21) {
            // These three values are stored before the UI runnable is posted, because that
            // runnable reads them back from alarmSetting.
            alarmSetting.setMotion(motion);
            alarmSetting.setMotionSensitivity(motionSensitivity);
            alarmSetting.setUploadInterval(uploadInterval);

            CameraSdk.getInstance().getAppExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    alarmSwitch.setChecked(alarmSetting.getMotion() == 1);
                    sensitivityValue.setTag(alarmSetting.getMotionSensitivity());
                    sensitivityValue.setText(getSensitivityName(alarmSetting.getMotionSensitivity()));
                    mailPhotoSwitch.setChecked(alarmSetting.getUploadInterval() != 0);
                }
            });

            // The remaining fields are not shown on screen; they are kept only so sendAlarmSetting
            // can send them back unchanged.
            alarmSetting.setInput(input);
            alarmSetting.setIoInputLevel(ioInputLevel);
            alarmSetting.setIoLinkage(ioLinkage);
            alarmSetting.setIoOutputLevel(ioOutputLevel);
            alarmSetting.setPresetsit(presetsit);
            alarmSetting.setMail(mail);
            alarmSetting.setSnapshot(snapshot);
            alarmSetting.setRecord(record);
            alarmSetting.setScheduleEnable(scheduleEnable);
            alarmSetting.setScheduleSun0(scheduleSun0);
            alarmSetting.setScheduleSun1(scheduleSun1);
            alarmSetting.setScheduleSun2(scheduleSun2);
            alarmSetting.setScheduleMon0(scheduleMon0);
            alarmSetting.setScheduleMon1(scheduleMon1);
            alarmSetting.setScheduleMon2(scheduleMon2);
            alarmSetting.setScheduleTue0(scheduleTue0);
            alarmSetting.setScheduleTue1(scheduleTue1);
            alarmSetting.setScheduleTue2(scheduleTue2);
            alarmSetting.setScheduleWed0(scheduleWed0);
            alarmSetting.setScheduleWed1(scheduleWed1);
            alarmSetting.setScheduleWed2(scheduleWed2);
            alarmSetting.setScheduleThu0(scheduleThu0);
            alarmSetting.setScheduleThu1(scheduleThu1);
            alarmSetting.setScheduleThu2(scheduleThu2);
            alarmSetting.setScheduleFri0(scheduleFri0);
            alarmSetting.setScheduleFri1(scheduleFri1);
            alarmSetting.setScheduleFri2(scheduleFri2);
            alarmSetting.setScheduleSat0(scheduleSat0);
            alarmSetting.setScheduleSat1(scheduleSat1);
            alarmSetting.setScheduleSat2(scheduleSat2);
        }
    };
    private final BridgeService.MailInterface mailCallback = new BridgeService.MailInterface() {
        @Override
        public void onMailParams(String did, String smtpSvr, int smtpPort, String user, String pwd, int authMode, String Sendder, String Receiver1, String Receiver2, String Receiver3, String Receiver4) {
            mailServer = smtpSvr;
            mailPort = smtpPort;
            mailPassword = pwd;
            mailUser = user;
            mailSender = Sendder;
            // Non-empty receiver slots are collected into a local list, so the shared receivers
            // list is only replaced inside the main-thread runnable.
            final ArrayList<String> received = new ArrayList<>();
            if (!TextUtils.isEmpty(Receiver1)) {
                received.add(Receiver1);
            }
            if (!TextUtils.isEmpty(Receiver2)) {
                received.add(Receiver2);
            }
            if (!TextUtils.isEmpty(Receiver3)) {
                received.add(Receiver3);
            }
            if (!TextUtils.isEmpty(Receiver4)) {
                received.add(Receiver4);
            }

            CameraSdk.getInstance().getAppExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    // The list and its rows are rebuilt from scratch, so a repeated reply replaces
                    // the entries instead of adding duplicates.
                    receivers.clear();
                    receivers.addAll(received);
                    receiverLayout.removeAllViews();
                    for (String item : receivers) {
                        addReceiverView(item);
                    }
                    updateMailServiceLabel(mailServer);
                }
            });
        }

        @Override
        public void onSetParamsResult(String did, int covert, int pageSort) {
            // Results for any other camera are ignored; a toast is shown only for this camera with
            // pageSort 1.
            if (!TextUtils.equals(cameraId, did)) {
                return;
            }

            if (pageSort == 1) {
                CameraSdk.getInstance().getAppExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        showToast("设置成功");
                    }
                });
            }
        }
    };

    private void showMailServiceDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("注意");
        builder.content(updateMailServiceLabel(mailServer) ? "当前使用 APP 提供的默认邮箱服务" : "当前用户自定义的邮箱服务");
        builder.positiveText("使用默认邮箱服务");
        builder.negativeText("自定义邮箱服务");
        builder.neutralText("取消");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Clearing the server makes applyMailSetting fill in the built-in default account
                // before it sends.
                mailServer = "";
                applyMailSetting();
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                showCustomMailDialog();
            }
        });
        builder.build().show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both switches send the complete alarm state. The sensitivity comes from the label's tag,
        // which always holds an Integer because initViews seeds it and the menu and callback
        // overwrite it.
        if (id == alarmSwitch.getId() || id == mailPhotoSwitch.getId()) {
            sendAlarmSetting(alarmSwitch.isChecked(), (Integer) sensitivityValue.getTag(), mailPhotoSwitch.isChecked());
        } else if (id == R.id.camera_alarm_fun_sensitivity_title_tv) {
            showSensitivityMenu(v);
        } else if (id == R.id.camera_alarm_fun_mail_receiver_title_tv) {
            // The cap of four matches the four receiver slots that applyMailSetting can send.
            if (receivers.size() >= 4) {
                showToast("最多设置四个邮箱，点击下方邮箱可进行删除");
                return;
            }
            showAddReceiverDialog();
        } else if (id == R.id.camera_alarm_fun_mail_service_title) {
            showMailServiceDialog();
        } else if (id == R.id.camera_alarm_fun_plan_title_tv) {
            CameraAlarmPlanSettingsActivity.start(this, cameraId, cameraPassword);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the callbacks stops later BridgeService replies from touching the views of a
        // destroyed activity.
        BridgeService.setCallBack_AlarmParamsInterfaceToNull();
        BridgeService.setMailInterface(null);
    }

    private void applyMailSetting() {
        // An empty server means the default service was chosen, so all five account fields are
        // replaced with the built-in defaults.
        if (TextUtils.isEmpty(mailServer)) {
            mailServer = "smtp.exmail.qq.com";
            mailPort = 465;
            mailUser = "alarm@mail.example";
            mailPassword = "MAIL_PASSWORD_PLACEHOLDER";
            mailSender = "alarm@mail.example";
        }
        String receiver1 = "", receiver2 = "", receiver3 = "", receiver4 = "";
        // Each address goes into the first empty slot, in list order. For example, two receivers
        // fill slots 1 and 2 and leave slots 3 and 4 as empty strings. A fifth entry would match
        // no branch and be dropped.
        for (int index = 0, count = receivers.size(); index < count; index++) {
            if (TextUtils.isEmpty(receiver1)) {
                receiver1 = receivers.get(index);
            } else if (TextUtils.isEmpty(receiver2)) {
                receiver2 = receivers.get(index);
            } else if (TextUtils.isEmpty(receiver3)) {
                receiver3 = receivers.get(index);
            } else if (TextUtils.isEmpty(receiver4)) {
                receiver4 = receivers.get(index);
            }
        }
        NativeCaller.PPPPMailSetting(cameraId, mailServer, mailPort, mailUser, mailPassword, 2, mailSender, receiver1, receiver2, receiver3, receiver4);
        // The label is refreshed from the server that was just sent, so it shows default or custom
        // after the defaults were filled in.
        updateMailServiceLabel(mailServer);
    }

    private void showAddReceiverDialog() {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("注意");
        builder.content("添加接收者邮箱地址");
        builder.input("", "", false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                String email = input.toString();
                // The address must have a local part, an @, and a domain with at least one dotted
                // part. For example, "a.b@c-d.org" passes, but "a@b" fails because there is no
                // ".suffix".
                boolean isEmail = Pattern.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email);
                if (isEmail) {
                    // A valid address is added to the list, given a row, and sent to the camera
                    // right away as part of the full mail configuration.
                    receivers.add(email);
                    addReceiverView(email);
                    applyMailSetting();
                    dialog.dismiss();
                } else {
                    showToast("邮箱地址格式不正确");
                }
            }
        });
        builder.positiveText("添加");
        // Automatic dismissal is off, so an invalid address leaves the dialog open for correction;
        // onInput dismisses it only on success.
        builder.autoDismiss(false);
        builder.build().show();
    }

    @SuppressLint("InflateParams")
    private void showCustomMailDialog() {
        View view = getLayoutInflater().inflate(R.layout.camera_dialog_alarm_mail, null);
        TextInputEditText url = view.findViewById(R.id.camera_dialog_alarm_mail_url);
        TextInputEditText port = view.findViewById(R.id.camera_dialog_alarm_mail_port);
        TextInputEditText user = view.findViewById(R.id.camera_dialog_alarm_mail_user);
        TextInputEditText pwd = view.findViewById(R.id.camera_dialog_alarm_mail_pwd);
        TextInputEditText sender = view.findViewById(R.id.camera_dialog_alarm_mail_sender);

        // The fields are pre-filled only for a custom server. The password field always starts
        // empty, and whatever it holds on confirm replaces mailPassword.
        if (!updateMailServiceLabel(mailServer)) {
            url.setText(mailServer);
            port.setText(String.valueOf(mailPort));
            user.setText(mailUser);
            sender.setText(mailSender);
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("设置自定义邮箱服务");
        builder.customView(view, true);
        builder.positiveText("确定");
        builder.negativeText("取消");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                try {
                    mailServer = url.getText().toString();
                    // An empty or non-numeric port throws here, before applyMailSetting runs.
                    // Nothing is sent, and the dialog stays open because automatic dismissal is
                    // off.
                    mailPort = Integer.parseInt(port.getText().toString());
                    mailUser = user.getText().toString();
                    mailPassword = pwd.getText().toString();
                    mailSender = sender.getText().toString();
                    applyMailSetting();
                    dialog.dismiss();
                } catch (NullPointerException np) {
                    showToast("请完整填写邮箱服务信息");
                } catch (NumberFormatException nfe) {
                    showToast("邮箱服务端口填写有误");
                }
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        // With automatic dismissal off, each button closes the dialog itself, so the positive
        // button can keep it open after an error.
        builder.autoDismiss(false);
        builder.build().show();
    }

    private void addReceiverView(String mail) {
        TextView textView = new TextView(this);
        textView.setText(mail);
        textView.setTextSize(12f);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is read back from the clicked row, and the row view is passed on so
                // it can be removed later.
                final String mail = ((TextView) v).getText().toString();
                confirmRemoveReceiver(v, mail);
            }
        });

        // Each receiver row wraps its text width and is a fixed 32dp high, converted to pixels for
        // the current density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, CameraDensityUtils.dp2px(32f));
        receiverLayout.addView(textView, lp);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.camera_activity_alarm_setting;
    }

    /**
     * Sets the service label and also returns whether the server is the built-in default; the
     * callers use that return value to word dialogs and decide on pre-filling.
     */
    private boolean updateMailServiceLabel(String server) {
        boolean isDefault = TextUtils.equals(server, "smtp.exmail.qq.com");
        mailServiceValue.setText(isDefault ? "默认" : "自定义");
        return isDefault;
    }

    private void confirmRemoveReceiver(final View v, final String mail) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("注意");
        builder.content(String.format("是否删除 %s", mail));
        builder.positiveText("确定");
        builder.negativeText("取消");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                removeReceiver(v, mail);
            }
        });
        builder.build().show();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setSupportActionBar((Toolbar) findView(R.id.camera_alarm_toolbar));
        setupActionBar();

        Intent intent = getIntent();
        cameraId = intent.getStringExtra("cameraId");
        cameraPassword = intent.getStringExtra("cameraPwd");

        alarmSwitch = findView(R.id.camera_alarm_fun_switch);
        sensitivityValue = findView(R.id.camera_alarm_fun_sensitivity_value_tv);
        // Seeding the tag with 0 lets onClick unbox it before any camera reply; getSensitivityName
        // treats 0 as the highest level.
        sensitivityValue.setTag(0);
        receiverLayout = findView(R.id.camera_alarm_fun_mail_receiver_layout);
        mailServiceValue = findView(R.id.camera_alarm_fun_mail_service_value_tv);
        mailPhotoSwitch = findView(R.id.camera_alarm_fun_mail_photo_switch);

        alarmSwitch.setOnClickListener(this);
        mailPhotoSwitch.setOnClickListener(this);

        findView(R.id.camera_alarm_fun_title_tv).setOnClickListener(this);
        findView(R.id.camera_alarm_fun_sensitivity_title_tv).setOnClickListener(this);
        findView(R.id.camera_alarm_fun_plan_title_tv).setOnClickListener(this);
        findView(R.id.camera_alarm_fun_mail_receiver_title_tv).setOnClickListener(this);
        findView(R.id.camera_alarm_fun_mail_service_title).setOnClickListener(this);

        // The callbacks are registered before the two parameter requests below are sent; their
        // replies come back through these callbacks.
        BridgeService.setCallBack_AlarmParamsInterface(alarmParamsCallback);
        BridgeService.setMailInterface(mailCallback);

        NativeCaller.PPPPGetSystemParams(cameraId, 4);
        NativeCaller.PPPPGetSystemParams(cameraId, 32);
    }

    private void sendAlarmSetting(boolean isEnable, int sensitivity, boolean isMailPhoto) {
        // The mail flag and the schedule-enable flag are always sent as 1, and the upload interval
        // is 1 or 0 from the photo switch. The other alarm fields come from alarmSetting, so a
        // send made before the first reply uses whatever AlarmSetting starts with.
        NativeCaller.PPPPAlarmSetting(cameraId, 0, isEnable ? 1 : 0, sensitivity, alarmSetting.getInput(), alarmSetting.getIoInputLevel(), alarmSetting.getIoLinkage(),
                alarmSetting.getIoOutputLevel(), alarmSetting.getPresetsit(), 1, alarmSetting.getSnapshot(), alarmSetting.getRecord(), isMailPhoto ? 1 : 0, 1, -1, -1, -1,
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1);
        // The mail configuration is pushed only when the alarm is being enabled.
        if (isEnable) {
            applyMailSetting();
        }
    }

    private void showSensitivityMenu(View view) {
        final PopupMenu popup = new PopupMenu(this, view);
        Menu menu = popup.getMenu();
        // Each item's id is the sensitivity value that gets sent: 0, 5 or 9.
        menu.add(0, 0, 0, "高");
        menu.add(0, 5, 0, "中");
        menu.add(0, 9, 0, "低");

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int value = item.getItemId();
                // The value is sent right away only while the alarm is on. Otherwise it is just
                // stored in the tag and goes out with the next switch click.
                if (alarmSwitch.isChecked()) {
                    sendAlarmSetting(true, value, mailPhotoSwitch.isChecked());
                }
                sensitivityValue.setText(item.getTitle());
                sensitivityValue.setTag(value);
                popup.dismiss();
                return true;
            }
        });
        popup.show();
    }

    private void removeReceiver(View view, String mail) {
        // Removes the row and the first list entry equal to the address, then resends the
        // shortened list.
        receiverLayout.removeView(view);
        receivers.remove(mail);
        applyMailSetting();
    }

    private String getSensitivityName(int value) {
        // Maps a value to a label by range. For example, 5 gives the middle label, 7 or 9 gives
        // the low label, and 0, 2 or 10 gives the high label.
        if (value > 3 && value <= 5) {
            return "中";
        } else if (value > 5 && value <= 9) {
            return "低";
        }
        return "高";
    }
}
