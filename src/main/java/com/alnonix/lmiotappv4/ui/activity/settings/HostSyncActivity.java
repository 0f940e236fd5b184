/*
 * Lists hosts from the cloud account that are not yet in the local host table and lets the user
 * add one. loadHostList fetches the cloud list on start and on pull-to-refresh. showUnsyncedHosts
 * drops hosts already stored locally inside a database action and hands the rest to the adapter.
 * Tapping a row asks for confirmation; syncHost then inserts the host, announces it on RxBus and
 * removes the row. onDestroy detaches the adapter and clears the cloud client's callbacks.
 */
package com.alnonix.lmiotappv4.ui.activity.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.CloudApi;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudHostList;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.rx_msg.HostNew;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Action;

public class HostSyncActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BaseQuickAdapter<CloudHostList.Recv.Host, BaseViewHolder> hostAdapter;
    private CloudApi cloudApi;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_host_sync;
    }

    /**
     * Called from both callbacks, so the swipe spinner stops whether the request succeeds or
     * fails.
     */
    private void stopRefreshing() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void loadHostList() {
        cloudApi.getHostList(new ErrorToastCallback<CloudHostList.Recv>() {
            @Override
            public void onSuccess(CloudHostList.Recv data, int code, String msg) {
                stopRefreshing();
                // A null reply or null list leaves the rows already shown as they are.
                if (data == null || data.getHostList() == null) {
                    return;
                }
                showUnsyncedHosts(data.getHostList());
            }

            @Override
            public void onFailure(int code, String msg) {
                stopRefreshing();
                super.onFailure(code, msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (cloudApi != null) {
            cloudApi.removeAllCallbacks();
        }
        super.onDestroy();
    }

    /**
     * The position is passed through to syncHost, which finds the row again by value.
     */
    private void confirmSync(final CloudHostList.Recv.Host host, final int position) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(HostSyncActivity.this);
        builder.content("是否同步网关 " + host.getId());
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                syncHost(host, position);
            }
        });
        builder.show();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setSupportActionBar(findView(R.id.activity_host_sync_toolbar));
        enableHomeAsUp();

        refreshLayout = findView(R.id.activity_host_sync_srl);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHostList();
            }
        });
        recyclerView = findView(R.id.activity_host_sync_rv);
        recyclerView.addItemDecoration(new DividerItemDecoration(HostSyncActivity.this,
                DividerItemDecoration.VERTICAL));
        hostAdapter = new BaseQuickAdapter<CloudHostList.Recv.Host, BaseViewHolder>
                (R.layout.item_host_sync) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, final CloudHostList.Recv.Host
                    item) {
                helper.setText(R.id.item_host_sync_title, item.getId());
            }
        };
        // When there are no unsynced hosts, the shared empty layout is shown in the list.
        hostAdapter.setEmptyView(R.layout.item_rv_empty, recyclerView);
        hostAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final CloudHostList.Recv.Host host =
                        hostAdapter.getItem(position);
                // getItem returns null for a position outside the data, so such taps are ignored.
                if (host == null) {
                    return;
                }
                confirmSync(host, position);
            }
        });
        recyclerView.setAdapter(hostAdapter);

        cloudApi = new CloudApi(getMqttServer(), getUserIdHash());
        loadHostList();
    }

    // 只显示本地数据库中还没有的网关
    private void showUnsyncedHosts(List<CloudHostList.Recv.Host> hosts) {
        // Reads every stored host and keeps a cloud host only if no stored SceneConfig equals one
        // built from its ID, so the match follows SceneConfig's equals. The list passed in is
        // edited in place with removeAll, and that same list object is set on the adapter from the
        // UI action.
        RxUtils.runDbWithLifecycle(this, new Action() {
            @Override
            public void run() {
                final List<SceneConfig> cloudHosts =
                        AppDatabase.getDatabase().getHostDao().getAll();
                final List<CloudHostList.Recv.Host> syncedHosts =
                        new ArrayList<>();
                for (CloudHostList.Recv.Host host : hosts) {
                    if (cloudHosts.contains(new SceneConfig(host.getId()))) {
                        syncedHosts.add(host);
                    }
                }
                hosts.removeAll(syncedHosts);
                RxUtils.runUiWithLifecycle(HostSyncActivity.this, new Action() {
                    @Override
                    public void run() {
                        hostAdapter.setNewData(hosts);
                    }
                });
            }
        });
    }

    /**
     * Copies the cloud host's fields into a new SceneConfig row and inserts it; the RxBus event,
     * the toast and the row removal run only after the insert returns.
     */
    private void syncHost(final CloudHostList.Recv.Host host, final int position) {
        RxUtils.runDbWithLifecycle(this, new Action() {
            @Override
            public void run() {
                final SceneConfig config = new SceneConfig();
                config.setName(host.getId());
                config.setScheme(host.getName());
                config.setIcon(host.getUserTypeCode());
                config.setRemark(host.getUsable());
                config.setGroup(host.getOnline());
                config.setOwner(host.getHostIp());
                config.setPrefix(host.getAccountCount());
                AppDatabase.getDatabase().getHostDao().insert(config);
                RxUtils.runUiWithLifecycle(HostSyncActivity.this, new Action() {
                    @Override
                    public void run() {
                        RxBus.getInstance().post(new HostNew(host.getId()));
                        showToast("同步成功");
                        // The row is looked up by value because the list may have been reloaded
                        // since the dialog opened; if the host is gone, indexOf gives -1 and
                        // nothing is removed.
                        final int index = hostAdapter.getData().indexOf(host);
                        if (index >= 0) {
                            hostAdapter.remove(index);
                        }
                    }
                });
            }
        });
    }
}
