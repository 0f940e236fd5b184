/*
 * Manages a host's sub-gateways through four buttons: start search, stop search, list, and sync.
 * Search results come as pushed reports from HostReportMsgApi and go into the adapter of a dialog
 * that is open while searching. The list button fills the same kind of dialog from a HostApi
 * reply. The dialog and slaveAdapter fields are shared: showSlaveDialog creates both, and
 * dismissing clears the adapter, so reports that arrive with no dialog open are dropped. Tapping
 * an item adds it in a search dialog or removes it in a list dialog, then closes the dialog;
 * closing a search dialog also sends a stop-search request.
 */
package com.alnonix.lmiotappv4.ui.activity.device.host;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostApi;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlave;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveList;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveSearch;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostSlaveSync;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.functions.Consumer;

/**
 * @Desc : 网关子设备管理
 */
public class HostSlaveActivity extends BaseActivity implements View.OnClickListener {

    private HostApi hostApi;
    /**
     * Source of pushed search and sync reports; its subscriptions are bound to the DESTROY event,
     * so they end with the activity.
     */
    private HostReportMsgApi reportMsgApi;
    /**
     * Holds the last dialog built by showSlaveDialog; onStop dismisses it if it is showing.
     */
    private MaterialDialog dialog;
    /**
     * Null whenever no dialog is shown; search reports and list replies write into it, so they
     * appear only in the open dialog.
     */
    private BaseQuickAdapter<HostSlave, BaseViewHolder> slaveAdapter;

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_host_slave;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findView(R.id.activity_host_slave_toolbar);
        setSupportActionBar(toolbar);

        enableHomeAsUp();

        findView(R.id.activity_host_slave_search_start).setOnClickListener(this);
        findView(R.id.activity_host_slave_search_stop).setOnClickListener(this);
        findView(R.id.activity_host_slave_list).setOnClickListener(this);
        findView(R.id.activity_host_slave_sync).setOnClickListener(this);
        hostApi = new HostApi(getMqttServer(), getUserIdHash(), getHostId());
        reportMsgApi = new HostReportMsgApi();
        // 注册数据接收监视器
        subscribeDeviceStates();
    }

    /**
     * Called once from initData; each stream logs its errors or ignores its reports and keeps the
     * screen open.
     */
    @SuppressLint("CheckResult")
    public void subscribeDeviceStates() {
        // onSlaveHostSearch: 搜索到的子网关上报
        // onSlaveHostSync: 同步子网关数据结果
        reportMsgApi.onSlaveHostSearch()
                .compose(RxUtils.ioMainTransformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<HostSlaveSearch.Recv>() {
                    @Override
                    public void accept(HostSlaveSearch.Recv msg) {
                        // Each report is copied into a new HostSlave, with the reporting host id
                        // stored as the master id.
                        if (msg != null) {
                            HostSlave slave = new HostSlave();
                            slave.setMasterId(msg.getHostId());
                            slave.setSlaveId(msg.getSlaveId());
                            slave.setSlaveZigbeeMac(msg.getSlaveZigbeeMac());
                            slave.setSlaveIp(msg.getSlaveIp());
                            slave.setSlaveName(msg.getSlaveName());
                            // Nothing is added when no dialog is open; contains uses HostSlave's
                            // equals, so a repeated report for the same sub-gateway is only
                            // skipped if equals treats the two copies as equal.
                            if (slaveAdapter != null && !slaveAdapter.getData().contains(slave)) {
                                slaveAdapter.addData(slave);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "onSlaveHostSearch");
                    }
                });
        reportMsgApi.onSlaveHostSync()
                .compose(RxUtils.ioMainTransformer())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<HostSlaveSync.Recv>() {
                    @Override
                    public void accept(HostSlaveSync.Recv msg) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_host_slave_search_start:
                searchSlaves(true);
                break;
            case R.id.activity_host_slave_search_stop:
                searchSlaves(false);
                break;
            case R.id.activity_host_slave_list:
                hostApi.getSlaveHosts(new ErrorToastCallback<HostSlaveList.Recv>() {
                    @Override
                    public void onSuccess(HostSlaveList.Recv recv, int code, String message) {
                        // A null reply or a null config does nothing, and an empty list only shows
                        // a toast. Otherwise showSlaveDialog(false) creates a fresh adapter first,
                        // so addData fills the list that was just shown.
                        if (recv != null && recv.getConfig() != null) {
                            if (recv.getConfig().size() == 0) {
                                showToast("当前无子网关");
                                return;
                            } else {
                                showSlaveDialog(false);
                                slaveAdapter.addData(recv.getConfig());
                            }
                        }
                    }
                });
                break;
            case R.id.activity_host_slave_sync:
                // Requests a sync with the literal arguments "device" and "all"; on success the
                // toast only says that syncing has started.
                hostApi.syncSlaveHostData("device", "all", new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String s, int code, String msg) {
                        showToast("开始同步数据");
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pending callbacks are removed before the base class tears down.
        hostApi.removeAllCallbacks();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here also runs the dismiss listener, which clears the adapter and, for a
        // search dialog, stops the search.
        dismissDialog();
    }

    /**
     * Each call builds a new list and adapter and overwrites the slaveAdapter and dialog fields.
     * The searching flag decides the title and what a tap does.
     */
    private void showSlaveDialog(final boolean searching) {
        LinearLayout container = new LinearLayout(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and height that fits the
        // content.
        container.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        final RecyclerView rv = new RecyclerView(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        slaveAdapter = new BaseQuickAdapter<HostSlave, BaseViewHolder>(R.layout.item_rv_home_list) {
            @Override
            protected void convert(BaseViewHolder helper, HostSlave item) {
                helper.setText(R.id.item_rv_home_list_name_tv, item.getSlaveName() + ": " + item.getSlaveId());
            }
        };
        slaveAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A null item ends the handler without sending anything and without closing the
                // dialog.
                HostSlave item = slaveAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                // In a search dialog the slave is added with an empty remark and the current epoch
                // milliseconds as its time; in a list dialog it is removed by its slave id.
                if (searching) {
                    item.setRemark("");
                    item.setTime(String.valueOf(System.currentTimeMillis()));
                    hostApi.addSlaveHost(item, new ErrorToastCallback<String>() {
                        @Override
                        public void onSuccess(String groupId, int code, String msg) {
                            showToast("添加成功");
                        }
                    });
                } else {
                    hostApi.removeSlaveHost(item.getSlaveId(), new ErrorToastCallback<String>() {
                        @Override
                        public void onSuccess(String groupId, int code, String msg) {
                            showToast("移除成功");
                        }
                    });
                }
                // The dialog closes right after the request is sent, without waiting for the
                // reply; the add or remove result still arrives as a toast.
                dismissDialog();
            }
        });
        rv.setAdapter(slaveAdapter);
        container.addView(rv, new ViewGroup.LayoutParams(-1, -1));
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(searching ? "正在搜索子网关(点击可添加子网关)" : "子网关列表(点击可移除子网关)");
        builder.customView(container, true);
        builder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Detaching the adapter and nulling the field stops later search reports from
                // being added to a closed list.
                rv.setAdapter(null);
                slaveAdapter = null;
                if (searching)
                    searchSlaves(false);
            }
        });
        dialog = builder.build();
        dialog.show();
    }

    /**
     * Opens this screen from any Context.
     */
    public static void start(@NonNull final Context context) {
        context.startActivity(new Intent(context, HostSlaveActivity.class));
    }

    /**
     * On success it shows a start or stop toast, and only a start opens the search dialog. The
     * stop request sent by the dismiss listener therefore opens no new dialog.
     */
    private void searchSlaves(final boolean isSearch) {
        hostApi.searchSlaveHost(isSearch, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String s, int code, String msg) {
                showToast(isSearch ? "开始搜索" : "停止搜索");
                if (isSearch)
                    showSlaveDialog(true);

            }
        });
    }
}
