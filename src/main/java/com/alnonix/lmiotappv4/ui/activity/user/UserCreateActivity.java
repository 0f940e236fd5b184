/*
 * Creates a user on the current host. The user picks a type and enters a name, and the complete
 * action builds a user id from the type and the current epoch second. A listener for host
 * authorization reports is subscribed before HostApi.createHostUser is sent. The screen finishes
 * with RESULT_OK only when an "apply" report names that user id, not when the request itself
 * returns. A failed request dismisses the loading state and falls back to ErrorToastCallback's
 * handling.
 */
package com.alnonix.lmiotappv4.ui.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostApi;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostGetAuthorizationRecv;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostRegister;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.AppConfigUtils;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;
import com.alnonix.lmiotappv4.view.DrawableTextView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.functions.Consumer;

public class UserCreateActivity extends BaseActivity {

    /**
     * With 0 the type defaults to "tm", and any other value takes the type from the launch intent.
     * With 1 the type is also locked against changes.
     */
    private int flag;
    /**
     * Drawn at the right end of the type row beside the type icon.
     */
    private Drawable arrowDrawable;
    private DrawableTextView typeTextView;
    private EditText nameEditText;
    /**
     * Stays null until the first complete tap, and each tap builds a new instance bound to that
     * tap's user id.
     */
    private HostApi hostApi;
    /**
     * Also used as the prefix of the generated user id.
     */
    private String userType; // tm/mz/bgmusic/xiaobai/dingdong
    private MaterialDialog typeDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_create;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setSupportActionBar(findView(R.id.activity_user_create_toolbar));
        enableHomeAsUp();
        typeTextView = findView(R.id.activity_user_create_type_tv);
        nameEditText = findView(R.id.activity_user_create_name_et);

        arrowDrawable = getResources().getDrawable(R.drawable.ic_chevron_right_gray_24dp);

        Intent intent = getIntent();
        // A missing extra gives 0, which is the new-user path.
        flag = intent.getIntExtra(FLAG, 0);
        if (flag == 0) {
            userType = "tm";
        } else {
            userType = intent.getStringExtra(FLAG_USER_TYPE);
        }
        refreshTypeView();

        typeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With flag 1 the type from the intent is fixed, so the picker is never shown.
                if (flag == 1)
                    return;
                showTypeDialog();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_settings, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Null when complete was never tapped, so there is nothing to detach.
        if (hostApi != null)
            hostApi.removeAllCallbacks();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.home_settings_action_complete) {
            // Tapping complete starts user creation, and the screen finishes later from the
            // authorization report.
            subscribeDeviceStates();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("CheckResult")
    private void registerUserCreateEvent(final String userId) {
        // Bound until DESTROY, so the subscription ends with the activity whether or not a
        // matching report came.
        new HostReportMsgApi().onHostAuthorization()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<HostGetAuthorizationRecv>() {
                    @Override
                    public void accept(HostGetAuthorizationRecv recv) {
                        String bindUserId = recv.getBindUserId();
                        String action = recv.getAction();
                        if (!TextUtils.equals(action, "apply"))
                            return;
                        // The report stream is not limited to this user, so reports for other ids
                        // or other actions are skipped.
                        if (!TextUtils.equals(userId, bindUserId))
                            return;
                        dismissLoading();
                        showToast(R.string.user_create_success);
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Errors are only logged here and do not dismiss the wait dialog.
                        Logger.e(throwable, "registerUserCreateEvent");
                    }
                });
    }

    private void subscribeDeviceStates() {
        String name = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.user_create_name_hint);
            return;
        }
        // Epoch seconds. For example, type "mz" at second 1000 gives the id "mz_1000", so two taps
        // within the same second produce the same id.
        long currentTime = System.currentTimeMillis() / 1000;
        String userId = userType + "_" + currentTime;
        hostApi = new HostApi(getMqttServer(), userId, getHostId());
        String mark = AppConfigUtils.getHostMarkOrDefault(this);

        // Subscribing before the request means a report that comes back quickly is not missed.
        registerUserCreateEvent(userId);
        showWaitDialog();
        // Only failure is overridden, because success is handled by the report subscription.
        hostApi.createHostUser(userId, name, userType, mark, new ErrorToastCallback<HostRegister.Recv>() {
            @Override
            public void onFailure(int requestCode, String errorReason) {
                dismissLoading();
                super.onFailure(requestCode, errorReason);
            }
        });
    }

    private void refreshTypeView() {
        // The label and left icon both come from ResourceIconUtils for the current userType, and
        // the arrow stays on the right.
        typeTextView.setText(ResourceIconUtils.getUserTypeName(userType));
        typeTextView.setCompoundDrawables(getResources().getDrawable(ResourceIconUtils.getUserTypeIcon(userType)),
                null, arrowDrawable, null);
    }

    @SuppressLint("InflateParams")
    private void showTypeDialog() {
        // Built once and reused. The listener reads typeDialog at click time, which is already set
        // by then.
        if (typeDialog == null) {
            LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_user_type_select, null);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An id that matches no case leaves userType unchanged but still refreshes the
                    // row and closes the dialog.
                    switch (v.getId()) {
                        case R.id.dialog_user_type_tm:
                            userType = "tm";
                            break;

                        case R.id.dialog_user_type_mj:
                            userType = "mz";
                            break;

                        case R.id.dialog_user_type_bm:
                            userType = "bgmusic";
                            break;

                        case R.id.dialog_user_type_xb:
                            userType = "xiaobai";
                            break;

                        case R.id.dialog_user_type_dd:
                            userType = "dingdong";
                            break;
                    }
                    refreshTypeView();
                    typeDialog.dismiss();
                }
            };

            // Every direct child of the dialog layout shares one listener, which tells them apart
            // by view id.
            for (int i = 0, max = view.getChildCount(); i < max; i++) {
                view.getChildAt(i).setOnClickListener(clickListener);
            }

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.user_create_type);
            // false keeps MaterialDialogs from wrapping the custom view in a ScrollView.
            builder.customView(view, false);
            builder.negativeText(R.string.cancel);
            typeDialog = builder.build();
        }

        // Guards against a second show while the dialog is already open.
        if (!typeDialog.isShowing())
            typeDialog.show();
    }

    private static final String FLAG = "flag";
    private static final String FLAG_USER_TYPE = "userType";

    /**
     * Pass flag 0 for a free choice of type starting at "tm", or 1 with a userType to fix that
     * type.
     */
    public static Intent createIntent(@NonNull Context context, int flag, String userType) {
        Intent intent = new Intent(context, UserCreateActivity.class);
        intent.putExtra(FLAG, flag);
        intent.putExtra(FLAG_USER_TYPE, userType);
        return intent;
    }

}
