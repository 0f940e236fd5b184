/*
 * Collects a validity period, a permission and a six-character password, then adds the password to
 * a lock in one of two ways, chosen by the "flag" extra. With flag 1, OK calls
 * requestLocationPermission, and the subscribeDeviceStates hook sends the request over BLE with
 * the "jdLockId" extra. That path returns a Password object in the "newPassword" extra. Any other
 * flag publishes the request online through JDLockApi, using the "deviceId" and "deviceType"
 * extras, and returns RESULT_OK without data. The two date fields cannot be typed in: a touch
 * opens a date picker and then a time picker. The picked Calendar is kept as the field's tag and
 * the formatted text as its content.
 */
package com.alnonix.lmiotappv4.ui.activity.device.lock.jd;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.alnonix.blejdlock.JDLockBleApi;
import com.alnonix.blejdlock.bean.JDLockBleRecv;
import com.alnonix.blejdlock.callback.JDLockBleCallback;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.device.JDLockApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock.JDLockAddPasswordPublish;
import com.alnonix.lmiotappv4.ErrorToastCallback;

import java.util.Calendar;
import java.util.Date;

public class JDLockPasswordCreatorActivity extends JDLockBaseActivity
        implements View.OnClickListener, View.OnTouchListener {
    private String deviceId;
    private String deviceType;

    /**
     * Defaults to 0 when the extra is absent, and 0 selects the online path.
     */
    private int flag;
    /**
     * Set only by the createIntent overload that takes a flag. The other overload leaves it null.
     */
    private String lockId;

    /**
     * The radio group sets this to "addAdmin", "normal" or "onepassword". The BLE path treats only
     * "addAdmin" as admin.
     */
    private String permission = "normal";

    private EditText startDateEt;
    private EditText endDateEt;
    private EditText pwdEt;

    private JDLockApi api;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_lock_user_creator;
    }

    /**
     * Set on ACTION_DOWN, so that only a press that began on the field opens the picker on
     * ACTION_UP.
     */
    private boolean pickerTouched = false;

    /**
     * Every reply dismisses the loading dialog, but only request code 4662 completes the screen.
     */
    private JDLockBleCallback bleCallback = new JDLockBleCallback() {
        @Override
        public void onDataReceived(JDLockBleRecv recv, int requestCode, int stateCode) {
            dismissLoading();

            if (requestCode == 4662) {
                showToast(R.string.device_jd_lock_add_pwd_success);

                String password = recv.getData();

                if (pendingPassword != null) {
                    // The data from the reply is stored as the address id of the entry built in
                    // addPasswordBle.
                    pendingPassword.setAddressId(password);
                }

                Intent data = new Intent();
                data.putExtra("newPassword", pendingPassword);
                setResult(RESULT_OK, data);
                finish();
            }
        }

        @Override
        public void onStateChanged(int originState, int targetState) {
            // Every state change is reported as a failure, and the screen stays open so the user
            // can retry.
            dismissLoading();
            showToast(R.string.device_jd_lock_op_fail);
        }
    };

    /**
     * Left-pads to two characters, so 7 becomes "07" and 12 stays "12".
     */
    private String padTwoDigits(int value) {
        String s = String.valueOf(value);

        if (s.length() < 2) {
            s = "0" + s;
        }

        return s;
    }

    /**
     * Built before the BLE request and sent back to the caller when a 4662 reply arrives.
     */
    private JDLockBleRecv.Password pendingPassword;

    private void addPasswordBle() {
        // The tags are set as soon as a date is chosen. If the time dialog is dismissed, the tag
        // keeps the current time of day and the text stays empty. This path checks the tags and
        // the text.
        Calendar beginTimeTag = (Calendar) startDateEt.getTag();
        Calendar endTimeTag = (Calendar) endDateEt.getTag();

        if (beginTimeTag == null || endTimeTag == null
                || TextUtils.isEmpty(startDateEt.getText())
                || TextUtils.isEmpty(endDateEt.getText())) {
            showToast(R.string.device_jd_lock_pwd_time);

            return;
        }

        String password = pwdEt.getText().toString();

        if (TextUtils.isEmpty(password)) {
            showToast(R.string.device_jd_lock_pwd_input);
            return;
        }

        // Only the length is checked, so any six characters pass.
        if (password.length() != 6) {
            showToast(R.string.device_jd_lock_pwd_length);
            return;
        }

        Date beginDateTime = beginTimeTag.getTime();
        Date endDateTime = endTimeTag.getTime();

        boolean isAdmin = TextUtils.equals(permission, "addAdmin");

        // These fields describe the entry handed back to the caller. The BLE request itself takes
        // the Date values and the raw password. Role "01" marks an admin and "02" anyone else.
        pendingPassword = new JDLockBleRecv.Password(0, 0);
        pendingPassword.setRole(isAdmin ? "01" : "02");
        pendingPassword.setMode("02");
        pendingPassword.setEnabled(false);
        pendingPassword.setStartTime(JDLockBleApi.dateTimeFormat.format(beginDateTime));
        pendingPassword.setEndTime(JDLockBleApi.dateTimeFormat.format(endDateTime));
        pendingPassword.setRemark("");

        // Dismissed in bleCallback on a reply or a state change.
        showWaitDialog();
        bleClient.addPassword(lockId, isAdmin, beginDateTime, endDateTime,
                password, bleCallback);
    }

    private void addPasswordOnline() {
        // This path checks only the field text. That text is filled in only after a time is
        // picked, so a date picked without a time is refused here as well.
        String startTime = startDateEt.getText().toString();

        if (TextUtils.isEmpty(startTime)) {
            showToast(R.string.device_jd_lock_pwd_time);
            return;
        }

        String endTime = endDateEt.getText().toString();

        if (TextUtils.isEmpty(endTime)) {
            showToast(R.string.device_jd_lock_pwd_time);
            return;
        }

        String password = pwdEt.getText().toString();

        if (TextUtils.isEmpty(password)) {
            showToast(R.string.device_jd_lock_pwd_input);
            return;
        }

        if (password.length() != 6) {
            showToast(R.string.device_jd_lock_pwd_length);
            return;
        }

        // Created the first time it is needed and reused on later taps.
        if (api == null) {
            api = new JDLockApi(getMqttServer(), getUserIdHash(), getHostId());
        }

        // The start and end text go out exactly as shown in the fields. The password is passed
        // through api.encrypt first.
        JDLockAddPasswordPublish publish = new JDLockAddPasswordPublish.Builder(
                getUserIdHash(), getHostId(), deviceId, deviceType
        ).setPermission(permission).setPassword(api.encrypt(password)).setOption(2)
                .setMode(1).setStartTime(startTime).setEndTime(endTime).build();

        showWaitDialog();
        api.addPassword(publish, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int requestCode, String msg) {
                dismissLoading();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int requestCode, String msg) {
                // The superclass handling runs first, and the screen stays open for another
                // attempt.
                super.onFailure(requestCode, msg);
                dismissLoading();
            }
        });
    }

    @Override
    protected void subscribeDeviceStates() {
        // The BLE entry point, reached through the base class hook.
        addPasswordBle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_device_lock_user_creator_cancel_btn: {
                finish();
            }
            break;

            case R.id.activity_device_lock_user_creator_ok_btn: {
                // Flag 1 asks for location permission before anything is sent. Any other flag
                // publishes at once.
                if (flag == 1) {
                    requestLocationPermission();
                } else {
                    addPasswordOnline();
                }
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before the superclass teardown.
        bleCallback = null;
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming ACTION_DOWN keeps the field from handling the press itself. Any action other
        // than down or up returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pickerTouched = true;
                return true;
            }

            case MotionEvent.ACTION_UP: {
                if (!pickerTouched) {
                    return false;
                }

                pickerTouched = false;
                EditText et = (EditText) v;

                showDatePicker(et);

                // Reports the click as well, for accessibility services.
                v.performClick();
                return true;
            }
        }

        return false;
    }

    /**
     * Stores the id under "deviceId", while flag stays 0, so this intent always uses the online
     * path.
     */
    public static Intent createIntent(@NonNull Context context,
                                      @NonNull String lockId,
                                      @NonNull String deviceType) {
        Intent intent = new Intent(context, JDLockPasswordCreatorActivity.class);
        intent.putExtra("deviceId", lockId);
        intent.putExtra("deviceType", deviceType);
        return intent;
    }

    /**
     * Only "flag" and "jdLockId" are set here, so deviceId and deviceType stay null.
     */
    public static Intent createIntent(@NonNull Context context, int flag, @NonNull String deviceId) {
        Intent intent = new Intent(context, JDLockPasswordCreatorActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("jdLockId", deviceId);
        return intent;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initData(Bundle savedInstanceState) {
        Toolbar toolbar = findView(R.id.activity_device_lock_user_creator_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        RadioGroup radioGroup = findView(R.id.activity_device_lock_user_creator_type_group);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.activity_device_lock_user_creator_type_0: {
                        permission = "addAdmin";
                    }
                    break;

                    case R.id.activity_device_lock_user_creator_type_1: {
                        permission = "normal";
                    }
                    break;

                    case R.id.activity_device_lock_user_creator_type_2: {
                        permission = "onepassword";
                    }
                    break;
                }
            }
        });

        startDateEt = findView(R.id.activity_device_lock_user_creator_time_start_date_et);
        endDateEt = findView(R.id.activity_device_lock_user_creator_time_end_date_et);
        pwdEt = findView(R.id.activity_device_lock_user_creator_pwd_et);

        Button cancelBtn = findView(R.id.activity_device_lock_user_creator_cancel_btn);
        Button okBtn = findView(R.id.activity_device_lock_user_creator_ok_btn);

        // TYPE_NULL keeps the soft keyboard away, so only the pickers change the text.
        startDateEt.setInputType(InputType.TYPE_NULL);
        endDateEt.setInputType(InputType.TYPE_NULL);

        startDateEt.setOnTouchListener(this);
        endDateEt.setOnTouchListener(this);

        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);

        Intent intent = getIntent();
        flag = intent.getIntExtra("flag", 0);
        lockId = intent.getStringExtra("jdLockId");

        deviceId = intent.getStringExtra("deviceId");
        deviceType = intent.getStringExtra("deviceType");

        // In BLE mode the third option is hidden, so the radio group can only choose "addAdmin" or
        // "normal".
        if (flag == 1) {
            findViewById(R.id.activity_device_lock_user_creator_type_2).setVisibility(View.GONE);
        }
    }

    private void showDatePicker(EditText et) {
        // Supplies both the date the picker opens at and, later, the starting hour and minute of
        // the time picker.
        Calendar calendar = Calendar.getInstance();

        DatePickerDialog pickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar newCalendar = Calendar.getInstance();
                newCalendar.set(Calendar.YEAR, year);
                newCalendar.set(Calendar.MONTH, month);
                newCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                et.setTag(newCalendar);
                // Clearing the text means an earlier full value no longer counts until a time is
                // chosen again.
                et.setText("");

                // 选完日期选时间
                // The time dialog opens at the current hour and minute.
                showTimePicker(et, calendar);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        pickerDialog.show();
    }

    private void showTimePicker(EditText et, Calendar calendar) {
        TimePickerDialog pickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Returns early when the field has no tag, without touching its text.
                if (et.getTag() == null) {
                    return;
                }

                Calendar pickedDate = (Calendar) et.getTag();
                // Seconds and milliseconds stay as they were when the date was picked, while the
                // text below always shows ":00".
                pickedDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                pickedDate.set(Calendar.MINUTE, minute);

                et.setTag(pickedDate);
                String h = padTwoDigits(hourOfDay);
                String m = padTwoDigits(minute);

                int year = pickedDate.get(Calendar.YEAR);
                String month = padTwoDigits(pickedDate.get(Calendar.MONTH) + 1);
                String day = padTwoDigits(pickedDate.get(Calendar.DAY_OF_MONTH));

                // For example, month index 2, day 5, hour 9 and minute 3 give "-03-05 09:03:00"
                // after the four-digit year.
                et.setText(String.format("%s-%s-%s %s:%s:00", year, month, day, h, m));

            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        pickerDialog.show();
    }
}
