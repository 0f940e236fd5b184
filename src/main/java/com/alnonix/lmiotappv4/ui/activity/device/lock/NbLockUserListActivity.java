/*
 * Shows the users of one lock device and lets the current user manage them through two API objects
 * that share the same MQTT server, user id hash and host id. initData builds the APIs, wires the
 * pull-to-refresh and the list, then calls subscribeDeviceStates. That method checks the device
 * admin and, only on a match, calls loadUserList to fill the adapter. Row buttons open a remove
 * dialog, a transfer sheet, or an agree/refuse request. Removal and authorization reload the list
 * on success, while a transfer returns a result and finishes the activity; onDestroy drops pending
 * callbacks on both APIs.
 */
package com.alnonix.lmiotappv4.ui.activity.device.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.alnonix_mqtt_sdk.api.device.NBLockApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceAdmin;
import com.alnonix.alnonix_mqtt_sdk.bean.device.WifiDeviceUserList;
import com.alnonix.lmiotappv4.BaseCallback;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NbLockUserListActivity extends BaseActivity {


    /**
     * Serves admin lookup, the user list, removal and authorization requests; created in initData.
     */
    private DeviceBaseApi deviceBaseApi;

    /**
     * Comes from the "deviceId" extra that newIntent writes; getStringExtra yields null if the
     * activity was started without it.
     */
    private String deviceId;

    /**
     * Besides pull-to-refresh, its refreshing state decides whether a blocking wait dialog is also
     * needed.
     */
    private SwipeRefreshLayout refreshLayout;

    private UserListAdapter2 adapter;
    /**
     * Used only for the admin transfer request.
     */
    private NBLockApi nbLockApi;

    // Only the lock's admin may see the user list, so the admin is checked first.
    private void subscribeDeviceStates() {
        // A swipe already shows the refresh spinner, so the wait dialog appears only for other
        // calls (first load, after delete or authorization). refreshLayout must already be set by
        // initData here, as this line has no null check.
        if (!refreshLayout.isRefreshing()) {
            showWaitDialog();
        }
        deviceBaseApi.getWifiDeviceAdmin(deviceId, new BaseCallback<WifiDeviceAdmin.Recv>() {
            @Override
            public void onSuccess(WifiDeviceAdmin.Recv recv, int code, String message) {
                String adminUserId = recv.getAdminUserId();

                // A null or empty admin id is reported as an unknown error, and both loading
                // indicators are cleared before returning.
                if (TextUtils.isEmpty(adminUserId)) {
                    dismissLoading();
                    showToast(R.string.un_know_error);
                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    return;
                }

                // Compared with the same hash the APIs were built with. On a match the loading
                // indicators stay up until loadUserList's callback clears them.
                if (TextUtils.equals(adminUserId, getUserIdHash())) {
                    loadUserList();
                    return;
                }
                // Not the admin: the request stops here and any rows from an earlier load stay on
                // screen.
                dismissLoading();
                showToast(R.string.device_lock_nb_not_admin);
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                dismissLoading();
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // Falls back to the base callback's own failure handling after the indicators are
                // cleared.
                super.onFailure(code, message);
            }
        });
    }

    private void loadUserList() {
        deviceBaseApi.getWifiDeviceUserList(deviceId, new BaseCallback<WifiDeviceUserList.Recv>() {
            @Override
            public void onSuccess(WifiDeviceUserList.Recv recv, int code, String message) {
                // Indicators are cleared before the data check, so an empty response still ends
                // the loading state.
                dismissLoading();
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                List<WifiDeviceUserList.Recv.WifiDeviceUser> users = recv.getConfig();

                // Returning without setNewData leaves previously shown rows unchanged rather than
                // clearing the list.
                if (users == null || users.isEmpty()) {
                    return;
                }

                // userName is overwritten with a role label, so the name column shows "admin" for
                // the current user and the user label for everyone else, not any name from the
                // response.
                for (WifiDeviceUserList.Recv.WifiDeviceUser user : users) {
                    if (TextUtils.equals(user.getUserId(), getUserIdHash())) {
                        user.setUserName(getString(R.string.device_lock_nb_admin));
                    } else {
                        user.setUserName(getString(R.string.device_lock_nb_user));
                    }
                }

                // Moves the current user (the admin) to the front of the list
                Collections.sort(users, new Comparator<WifiDeviceUserList.Recv.WifiDeviceUser>() {
                    @Override
                    public int compare(WifiDeviceUserList.Recv.WifiDeviceUser wifiDeviceUser, WifiDeviceUserList.Recv.WifiDeviceUser t1) {
                        // Trace with [B, me, C]: compare(me, X) returns -1 and compare(X, me)
                        // returns 1, so "me" sorts first. B against C returns 0, and
                        // Collections.sort is stable, so B stays before C, giving [me, B, C]. The
                        // labels are set again here with the same values as the loop.
                        if (TextUtils.equals(wifiDeviceUser.getUserId(), getUserIdHash())) {
                            wifiDeviceUser.setUserName(getString(R.string.device_lock_nb_admin));
                            // Two entries with the current user's id compare as equal.
                            return TextUtils.equals(t1.getUserId(), getUserIdHash()) ? 0 : -1;
                        }

                        wifiDeviceUser.setUserName(getString(R.string.device_lock_nb_user));
                        // Returning 1 only when the other side is the current user keeps the
                        // current user ahead of this one.
                        return TextUtils.equals(t1.getUserId(), getUserIdHash()) ? 1 : 0;
                    }
                });
                // Replaces the adapter's whole data set with the sorted list.
                adapter.setNewData(users);
            }

            @Override
            public void onFailure(int code, String message) {
                dismissLoading();
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                super.onFailure(code, message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Null checks cover an activity destroyed before initData created the APIs.
        if (nbLockApi != null) {
            nbLockApi.removeAllCallbacks();
        }

        if (deviceBaseApi != null) {
            deviceBaseApi.removeAllCallbacks();
        }
        super.onDestroy();
    }

    /**
     * tempUserId is passed as the format argument of the notice text, so the user id appears in
     * the confirmation.
     */
    private void showRemoveUserDialog(String tempUserId) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.notice);
        builder.content(getString(R.string.user_list_remove_user_notice, tempUserId));
        builder.positiveText(R.string.delete);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                showWaitDialog();
                // On success subscribeDeviceStates re-runs the admin check and re-fetches the
                // list, so the removed row disappears.
                deviceBaseApi.removeWifiDevice(deviceId, tempUserId, new BaseCallback<String>() {
                    @Override
                    public void onSuccess(String result, int code, String message) {
                        dismissLoading();
                        showToast(R.string.delete_success);
                        subscribeDeviceStates();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        dismissLoading();
                        // On failure the list is not reloaded.
                        super.onFailure(code, message);
                    }
                });
            }
        });
        builder.negativeText(R.string.cancel);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.build().show();
    }

    @SuppressLint("InflateParams")
    private void showTransferDialog(String tempUserId) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        // Inflated with a null parent because the sheet supplies its own container; the
        // SuppressLint covers that lint warning.
        LinearLayout content = (LinearLayout) getLayoutInflater().inflate(R.layout.bottom_dialog_user_list, null);
        TextView keepView = content.findViewById(R.id.bottom_dialog_user_list_keep_tv);
        TextView notKeepView = content.findViewById(R.id.bottom_dialog_user_list_not_keep_tv);

        keepView.setText(R.string.device_lock_nb_transfer_keep);
        notKeepView.setText(R.string.device_lock_nb_transfer_not_keep);

        // One listener serves both options: the clicked view id picks the keep flag, and the sheet
        // is dismissed for any click.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bottom_dialog_user_list_keep_tv:
                        transferAdmin(tempUserId, true);
                        break;
                    case R.id.bottom_dialog_user_list_not_keep_tv:
                        transferAdmin(tempUserId, false);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        };

        // Every direct TextView child gets the listener, so a TextView other than the two known
        // ids only dismisses the sheet through the default branch.
        int size = content.getChildCount();
        for (int i = 0; i < size; i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView) {
                child.setOnClickListener(clickListener);
            }
        }

        dialog.setContentView(content);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * The extra key must stay "deviceId" to match what initData reads.
     */
    public static Intent newIntent(@NonNull Context context, @NonNull String deviceId) {
        Intent intent = new Intent(context, NbLockUserListActivity.class);
        intent.putExtra("deviceId", deviceId);
        return intent;
    }

    private void transferAdmin(String userId, final boolean keep) {
        showWaitDialog();
        // The keep flag chosen in the sheet goes to the request unchanged.
        nbLockApi.transfer(deviceId, userId, keep, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result, int code, String message) {
                dismissLoading();
                showToast(R.string.user_list_transfer_success);
                // The caller gets RESULT_OK with the same "keep" boolean, and the activity
                // finishes instead of reloading the list.
                Intent transferResult = new Intent();
                transferResult.putExtra("keep", keep);
                setResult(RESULT_OK, transferResult);
                NbLockUserListActivity.this.finish();
            }

            @Override
            public void onFailure(int code, String message) {
                dismissLoading();
                super.onFailure(code, message);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Both APIs are built from the same server, user id hash and host id, and must exist
        // before any request below.
        deviceBaseApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
        nbLockApi = new NBLockApi(getMqttServer(), getUserIdHash(), getHostId());
        // Read before the final subscribeDeviceStates call, which sends it with every request.
        deviceId = getIntent().getStringExtra("deviceId");
        setSupportActionBar((Toolbar) findView(R.id.activity_user_list_toolbar));
        enableHomeAsUp();
        refreshLayout = (SwipeRefreshLayout) findView(R.id.activity_user_list_srl);
        // A pull-to-refresh repeats the full admin check, not just the list fetch.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                subscribeDeviceStates();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findView(R.id.activity_user_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new UserListAdapter2();
        // Only the four child view ids registered in convert through addOnClickListener reach this
        // listener.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                WifiDeviceUserList.Recv.WifiDeviceUser recv = (WifiDeviceUserList.Recv.WifiDeviceUser) adapter.getItem(position);

                // A null item for the clicked position ends the click without any request.
                if (recv == null) {
                    return;
                }
                int id = view.getId();
                String userId = recv.getUserId();
                switch (id) {
                    case R.id.item_rv_user_transfer_iv:
                        showTransferDialog(userId);
                        break;
                    case R.id.item_rv_user_remove_iv:
                        showRemoveUserDialog(userId);
                        break;
                    case R.id.item_rv_user_authorization_agree_tv:
                        dealAuthorization(userId, true);
                        break;
                    case R.id.item_rv_user_authorization_reject_tv:
                        dealAuthorization(userId, false);
                        break;
                    default:
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The first load runs last, because its callbacks touch refreshLayout and the adapter,
        // which must exist by then.
        subscribeDeviceStates();
    }

    /**
     * Maps the flag to the action string "agree" or "refuse"; a successful reply reloads the list
     * through the admin check.
     */
    private void dealAuthorization(String userId, boolean isAgree) {
        showWaitDialog();
        String action;
        if (isAgree) {
            action = "agree";
        } else {
            action = "refuse";
        }
        deviceBaseApi.dealWifiDeviceAuthorization(deviceId, userId, action, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result, int code, String message) {
                dismissLoading();
                subscribeDeviceStates();
            }

            @Override
            public void onFailure(int code, String message) {
                dismissLoading();
                super.onFailure(code, message);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_list;
    }

    /**
     * Binds one WifiDeviceUser per row and shows or hides the action layouts based on the user
     * type and device state.
     */
    static class UserListAdapter2 extends BaseQuickAdapter<WifiDeviceUserList.Recv.WifiDeviceUser, BaseViewHolder> {

        public UserListAdapter2() {
            super(R.layout.item_rv_user);
        }

        @Override
        protected void convert(BaseViewHolder holder, WifiDeviceUserList.Recv.WifiDeviceUser item) {
            // Every row uses the same phone icon, whatever the user type.
            holder.setImageResource(R.id.item_rv_user_icon_iv, R.drawable.ic_user_type_phone);
            holder.setText(R.id.item_rv_user_name_tv, item.getUserName());
            holder.setText(R.id.item_rv_user_id_tv, item.getUserId());

            // setGone(id, true) hides a view. The "admin" type shows both layouts. "applying"
            // shows the control layout and hides authorization. Any other state hides control and
            // shows authorization.
            if (TextUtils.equals(item.getUserTypeCode(), "admin")) {
                holder.setGone(R.id.item_rv_user_control_layout, false);
                holder.setGone(R.id.item_rv_user_authorization_layout, false);
            } else {
                if (TextUtils.equals(item.getDeviceState(), "applying")) {
                    holder.setGone(R.id.item_rv_user_control_layout, false);
                    holder.setGone(R.id.item_rv_user_authorization_layout, true);
                } else {
                    holder.setGone(R.id.item_rv_user_control_layout, true);
                    holder.setGone(R.id.item_rv_user_authorization_layout, false);
                }
            }

            // Registers the four child ids whose clicks the activity's listener dispatches by view
            // id.
            holder.addOnClickListener(R.id.item_rv_user_transfer_iv);
            holder.addOnClickListener(R.id.item_rv_user_remove_iv);
            holder.addOnClickListener(R.id.item_rv_user_authorization_agree_tv);
            holder.addOnClickListener(R.id.item_rv_user_authorization_reject_tv);
        }
    }
}
