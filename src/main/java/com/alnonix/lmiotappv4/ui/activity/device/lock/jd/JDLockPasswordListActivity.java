/*
 * Shows the passwords stored on a lock device in a swipe-to-refresh list and lets the user add,
 * sync, freeze or unfreeze, and delete them through JDLockApi calls. initData reads the device id
 * and type from the launch intent, builds the API object and the adapter, then loads the list
 * through subscribeDeviceStates. Pull-to-refresh, a successful add and a successful sync all reuse
 * that same loader. Freeze and delete instead change the shown rows in place, and only after the
 * server call succeeds. Requests show a wait dialog, except a pull-to-refresh load, and both
 * outcomes of each call dismiss it.
 */
package com.alnonix.lmiotappv4.ui.activity.device.lock.jd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.florent37.inlineactivityresult.Result;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.device.JDLockApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.jd_lock.JDLockPasswordRecv;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;

/**
 * JD 门锁密码列表
 */

public class JDLockPasswordListActivity extends BaseActivity {

    /**
     * Stays null until initData assigns it, which is why the callbacks check it for null. Its
     * refreshing state decides whether the wait dialog is shown and whether a spinner has to be
     * stopped.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Holds the loaded rows; toggleFreeze and deletePassword edit its items and positions directly
     * instead of reloading.
     */
    private PasswordAdapter adapter;
    /**
     * Set from the "deviceId" and "deviceType" extras in initData and passed with every lock
     * request.
     */
    private String deviceId;
    private String deviceType;
    /**
     * Created in initData before the first load; every request from this screen goes through it.
     */
    private JDLockApi lockApi;

    /**
     * Loads the password list. A pull-to-refresh already shows its own spinner, so the wait dialog
     * is shown only when the layout exists and is not refreshing.
     */
    private void subscribeDeviceStates() {
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            showWaitDialog();
        }
        lockApi.getPassword(deviceId, deviceType, new ErrorToastCallback<JDLockPasswordRecv>() {
            @Override
            public void onSuccess(JDLockPasswordRecv data, int code, String message) {
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                dismissLoading();
                // A null config leaves the current rows unchanged instead of clearing them.
                if (data.getConfig() != null) {
                    adapter.setNewData(data.getConfig());
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                // The spinner is stopped on failure as well, so it does not keep spinning after a
                // failed load.
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                dismissLoading();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items share group and id Menu.FIRST. The order values 1 and 0 place the sync item
        // ahead of this add item. Each item has its own click listener, so the shared id is never
        // inspected.
        MenuItem menuItem = menu.add(Menu.FIRST, Menu.FIRST, 1, getString(R.string.device_jd_lock_add_pwd));
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Opens the creator screen for the same device. Only a successful result reloads
                // the list; a cancelled or failed one leaves it as it is.
                com.github.florent37.inlineactivityresult.InlineActivityResult.startForResult(
                        JDLockPasswordListActivity.this,
                        JDLockPasswordCreatorActivity.createIntent(JDLockPasswordListActivity.this, deviceId, deviceType),
                        new com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener() {
                            @Override
                            public void onSuccess(Result result) {
                                showWaitDialog();
                                subscribeDeviceStates();
                            }

                            @Override
                            public void onFailed(Result result) {
                            }
                        });
                return true;
            }
        });

        MenuItem menuItem1 = menu.add(Menu.FIRST, Menu.FIRST, 0, getString(R.string.device_jd_lock_sync_pwd_list));
        menuItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showWaitDialog();
                // Asks the lock to sync its passwords. The list is reloaded only after the sync
                // reports success.
                lockApi.syncPassword(deviceId, deviceType, new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String data, int code, String message) {
                        dismissLoading();
                        subscribeDeviceStates();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        dismissLoading();
                        super.onFailure(code, message);
                    }
                });
                return true;
            }
        });
        // Returning true lets the two items be shown.
        return true;
    }

    /**
     * 跳转通用方法
     *
     * @param context    上下文
     * @param deviceId   设备id
     * @param deviceType 设备类型
     */
    public static void start(@NonNull Context context, @NonNull String deviceId, @NonNull String deviceType) {
        // These extra keys must match the ones read in initData.
        Intent intent = new Intent(context, JDLockPasswordListActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }

    /**
     * Sends the inverse of the row's current disable flag as the new state. The local flag is
     * flipped and the row at the clicked position is rebound only on success, so convert then
     * relabels the freeze button. On failure the row keeps its old state.
     */
    private void toggleFreeze(final JDLockPasswordRecv.Pwd pwd, final int position) {
        showWaitDialog();
        lockApi.freezePassword(deviceId, deviceType, !pwd.isDisable(), pwd.getId(), new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int code, String message) {
                dismissLoading();
                pwd.setDisable(!pwd.isDisable());
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                dismissLoading();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain the toolbar, refresh layout and recycler ids that initData looks
        // up.
        return R.layout.activity_user_list;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The API object has to exist before any request, including the first load at the end of
        // this method.
        lockApi = new JDLockApi(getMqttServer(), getUserIdHash(), getHostId());

        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        deviceType = intent.getStringExtra("deviceType");

        Toolbar toolbar = findView(R.id.activity_user_list_toolbar);
        toolbar.setTitle(R.string.device_jd_lock_pwd_list);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        // Assigned before the first load, so that load finds it not refreshing and shows the wait
        // dialog.
        refreshLayout = findView(R.id.activity_user_list_srl);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                subscribeDeviceStates();
            }
        });

        RecyclerView recyclerView = findView(R.id.activity_user_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new PasswordAdapter();
        // Receives clicks from the two buttons registered in convert. The item is read from the
        // activity's adapter field, and a null item is ignored.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final JDLockPasswordRecv.Pwd pwd = (JDLockPasswordRecv.Pwd) JDLockPasswordListActivity.this.adapter.getItem(position);
                if (pwd == null)
                    return;
                if (view.getId() == R.id.activity_device_lock_jd_user_list_remove_btn) { // 删除
                    deletePassword(pwd, position);
                } else if (view.getId() == R.id.activity_device_lock_jd_user_list_freeze_btn) { // 冻结 / 解冻
                    toggleFreeze(pwd, position);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // Runs last, after the adapter exists, because its success callback writes into the
        // adapter.
        subscribeDeviceStates();
    }

    /**
     * Removes a password on the lock. The request needs the password's mode as an int, so mode "2"
     * becomes type 2. A non-numeric or null mode throws NumberFormatException, which shows an
     * error toast, logs the exception and sends nothing.
     */
    private void deletePassword(final JDLockPasswordRecv.Pwd pwd, final int position) {
        final int type;
        try {
            type = Integer.valueOf(pwd.getMode());
        } catch (NumberFormatException e) {
            showToast(R.string.un_know_error);
            Logger.e(e, "deletePwd");
            return;
        }

        showWaitDialog();

        lockApi.removePassword(
                deviceId,
                deviceType,
                pwd.getPermission(),
                type,
                pwd.getId(),
                new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String data, int code, String message) {
                        dismissLoading();
                        // The item must leave the backing list before notifyItemRemoved, so the
                        // adapter count matches what the animator expects. The position is looked
                        // up again by id, since the list may have been reloaded meanwhile.
                        for (int i = 0; i < adapter.getData().size(); i++) {
                            JDLockPasswordRecv.Pwd item = adapter.getData().get(i);
                            // Matches by reference or by an equal non-null id. Only the first
                            // match is removed, and if nothing matches the list is left untouched.
                            if (item == pwd || (pwd.getId() != null && pwd.getId().equals(item.getId()))) {
                                adapter.getData().remove(i);
                                adapter.notifyItemRemoved(i);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        super.onFailure(code, message);
                        dismissLoading();
                    }
                }
        );
    }

    /**
     * Binds each password to a row and registers the freeze and remove buttons as child click
     * targets. The listener set in initData then routes those clicks.
     */
    static class PasswordAdapter extends BaseQuickAdapter<JDLockPasswordRecv.Pwd, BaseViewHolder> {
        PasswordAdapter() {
            super(R.layout.activity_device_lock_jd_user_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, JDLockPasswordRecv.Pwd item) {
            Context context = helper.itemView.getContext();
            // The name field shows the password id.
            helper.setText(R.id.activity_device_lock_jd_user_list_name_tv, item.getId());
            String userType = "";
            // These defaults apply to any permission not listed below: an empty label and the
            // client icon. "normal" also keeps the client icon.
            @DrawableRes int iconRes = R.drawable.ic_device_lock_jd_user_client;
            switch (item.getPermission()) {
                case "addAdmin":
                    userType = context.getString(R.string.device_jd_lock_host);
                    iconRes = R.drawable.ic_device_lock_jd_user_root;
                    break;
                case "normal":
                    userType = context.getString(R.string.device_jd_lock_normal);
                    break;
                case "onepassword":
                    userType = context.getString(R.string.device_jd_lock_one);
                    iconRes = R.drawable.ic_device_lock_jd_user_one_pwd;
                    break;
            }
            helper.setText(R.id.activity_device_lock_jd_user_list_id_tv, userType);
            helper.setImageResource(R.id.activity_device_lock_jd_user_list_icon_iv, iconRes);

            // Builds two lines, the start time and then the end time, each prefixed by its label
            // string.
            helper.setText(R.id.activity_device_lock_jd_user_list_time_tv, context.getString(R.string.device_jd_lock_pwd_time_start) + item.getStartTime() + "\n" +
                    context.getString(R.string.device_jd_lock_pwd_time_end) + item.getEndTime()
            );

            // A disabled password offers unfreeze and an enabled one offers freeze, matching the
            // value toggleFreeze will send.
            helper.setText(R.id.activity_device_lock_jd_user_list_freeze_btn, item.isDisable() ? context.getString(R.string.device_jd_lock_unfreeze) : context.getString(R.string.device_jd_lock_freeze));

            helper.addOnClickListener(R.id.activity_device_lock_jd_user_list_freeze_btn);
            helper.addOnClickListener(R.id.activity_device_lock_jd_user_list_remove_btn);
        }
    }
}
