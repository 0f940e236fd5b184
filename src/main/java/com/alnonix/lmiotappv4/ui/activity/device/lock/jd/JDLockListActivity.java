/*
 * Keeps a list of lock ids in a preference string under "SP_EXTRA_JD_LOCK_LIST", where each id is
 * followed by a comma, and shows them in a swipe-to-refresh list. The add action confirms with the
 * user and then calls requestLocationPermission. The subscribeDeviceStates hook shows a wake-up
 * message and binds the BLE callback, and a reply with request code 4660 appends the received id.
 * Tapping a row opens the control screen for a result, and a long press offers removal. Every
 * change writes the preference string and then calls refreshList, which rebuilds the adapter from
 * that string alone.
 */
package com.alnonix.lmiotappv4.ui.activity.device.lock.jd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.florent37.inlineactivityresult.InlineActivityResult;
import com.github.florent37.inlineactivityresult.Result;
import com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener;
import com.alnonix.blejdlock.bean.JDLockBleRecv;
import com.alnonix.blejdlock.callback.JDLockBleCallback;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.bean.device.DeviceAddTypes;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class JDLockListActivity extends JDLockBaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private JDLockListAdapter adapter;
    /**
     * Read from the "deviceTypes" extra. When it is null, no add action is put in the menu.
     */
    private ArrayList<DeviceAddTypes> deviceTypes;

    /**
     * onDataReceived acts only on request code 4660. Any other reply is ignored, and the loading
     * message stays up.
     */
    private JDLockBleCallback bleCallback = new JDLockBleCallback() {
        @Override
        public void onDataReceived(JDLockBleRecv recv, int requestCode, int stateCode) {
            if (requestCode == 4660) {
                String lockId = recv.getData();

                String list = PreferenceUtils.getString("SP_EXTRA_JD_LOCK_LIST", "");

                // An id that is already in the list is not stored again.
                if (TextUtils.isEmpty(list)) {
                    PreferenceUtils.putString("SP_EXTRA_JD_LOCK_LIST", lockId + ",");
                } else if (!("," + list).contains("," + lockId + ",")) {
                    // A leading comma lets the first entry match too. With list "A1,B2," and id
                    // A1, ",A1,B2," contains ",A1,", so nothing is written. With id C3 the string
                    // becomes "A1,B2,C3,".
                    PreferenceUtils.putString("SP_EXTRA_JD_LOCK_LIST", list + lockId + ",");
                }

                dismissLoading();
                refreshList();
            }
        }

        @Override
        public void onStateChanged(int originState, int targetState) {
            // Every state change is reported as an add failure. Target state -8085 chooses the
            // first message, and any other value chooses the second.
            dismissLoading();

            if (-8085 == targetState) {
                showToast(R.string.device_jd_lock_add_fail);
            } else {
                showToast(R.string.device_jd_lock_add_fail_2);
            }
        }
    };

    /**
     * deviceTypes may be null, which opens the screen without the add action.
     */
    public static void start(@NonNull Context context, @Nullable ArrayList<DeviceAddTypes> deviceTypes) {
        Intent intent = new Intent(context, JDLockListActivity.class);
        intent.putExtra("deviceTypes", deviceTypes);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_lock_jd_list;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        deviceTypes = getIntent().getParcelableArrayListExtra("deviceTypes");

        Toolbar toolbar = findView(R.id.activity_device_lock_jd_list_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        setTitle("金典门锁列表");

        refreshLayout = findView(R.id.activity_device_lock_jd_list_srl);
        // A pull re-reads the stored string. refreshList also stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refreshList();
            }
        });

        recyclerView = findView(R.id.activity_device_lock_jd_list_rv);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);
        adapter = new JDLockListAdapter();
        // Shown whenever refreshList sets an empty list.
        adapter.setEmptyView(R.layout.item_rv_empty, recyclerView);
        // 点击事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A null item ends the tap without opening anything.
                String lockId = JDLockListActivity.this.adapter.getItem(position);

                if (lockId == null) {
                    return;
                }

                Intent intent = JDLockControlActivity.createIntent(JDLockListActivity.this, lockId);
                // Only a successful result refreshes the list. onFailed leaves the rows as they
                // are.
                InlineActivityResult.startForResult(JDLockListActivity.this, intent, new ActivityResultListener() {
                    @Override
                    public void onSuccess(Result result) {
                        refreshList();
                    }

                    @Override
                    public void onFailed(Result result) {

                    }
                });
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                String lockId = JDLockListActivity.this.adapter.getItem(position);

                if (TextUtils.isEmpty(lockId)) {
                    // Both branches return true, so the long press is always marked as handled.
                    return true;
                }

                deleteLock(lockId);
                return true;
            }
        });

        recyclerView.setAdapter(adapter);

        refreshList();
    }

    /**
     * Only the positive button touches the stored string. Cancelling leaves it unchanged.
     */
    private void deleteLock(String lockId) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.notice).content(R.string.device_jd_lock_rm).positiveText(R.string.ok).negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        String oldString = PreferenceUtils.getString("SP_EXTRA_JD_LOCK_LIST", "");
                        // Removes every whole entry "id,", so duplicates go together. For
                        // example, removing B2 from "A1,B2," leaves "A1,".
                        oldString = oldString.replaceAll("(?<=^|,)" + Pattern.quote(lockId) + ",", "");
                        // Removing the last entry leaves an empty string, which refreshList treats
                        // as no locks.
                        PreferenceUtils.putString("SP_EXTRA_JD_LOCK_LIST", oldString);

                        refreshList();
                    }
                });
        builder.show();
    }

    /**
     * Stops any running pull-to-refresh, then reloads the rows from preferences. For example,
     * "A1,B2," splits into A1 and B2, because split drops the trailing empty piece.
     */
    private void refreshList() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }


        String list = PreferenceUtils.getString("SP_EXTRA_JD_LOCK_LIST", "");

        // Needed because splitting an empty string gives one empty item, which would show as a
        // blank row.
        if (TextUtils.isEmpty(list)) {
            adapter.setNewData(Collections.emptyList());
            return;
        }

        String[] items = list.split(",");

        List<String> lists = Arrays.asList(items);

        adapter.setNewData(lists);
    }

    @Override
    protected void subscribeDeviceStates() {
        // The message stays until the callback dismisses it, either on a 4660 reply or on a state
        // change.
        showLoading(getString(R.string.device_jd_lock_wake));

        bleClient.bind(bleCallback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add action appears only when a device type list was passed in, e.g. through start
        // with a non-null list.
        if (deviceTypes == null) {
            return super.onCreateOptionsMenu(menu);
        }

        // Group 1, item id 1. The click listener is attached directly, so no onOptionsItemSelected
        // handling is needed.
        final MenuItem item = menu.add(1, 1, 0, getString(R.string.device_jd_lock_add));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showAddDialog();
                return true;
            }
        });

        // Returning true makes the added item show in the toolbar.
        return true;
    }

    private void showAddDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.notice).content(R.string.device_jd_lock_add_exp).positiveText(R.string.ok).negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        requestLocationPermission();
                    }
                });
        builder.build().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        recyclerView.setAdapter(null);
        // Once the activity is destroyed, this screen's callback field no longer refers to the
        // anonymous callback.
        bleCallback = null;
    }

    /**
     * Each row shows the raw lock id as its title with the lock icon, and the area text is hidden.
     */
    static class JDLockListAdapter
            extends BaseQuickAdapter<String, BaseViewHolder> {

        JDLockListAdapter() {
            super(R.layout.item_rv_device_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setGone(R.id.item_rv_device_list_area_tv, false);
            helper.setImageResource(R.id.item_rv_device_list_icon_iv, R.drawable.ic_device_logo_lock);
            helper.setBackgroundRes(R.id.item_rv_device_list_icon_iv,
                    R.drawable.shape_device_logo_normal);

            helper.setText(R.id.item_rv_device_list_title_tv, item);
        }
    }
}
