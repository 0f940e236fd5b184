/*
 * Shows the current host's devices, read from the local database, in the device-list layout, and
 * calls DeviceRSSIAdapter.reportZigbeeDevices on them. initData builds the adapter from the MQTT
 * server, user id hash and host id. subscribeDeviceStates then loads the devices, hands them to
 * the adapter and calls reportZigbeeDevices half a second later. A pull-to-refresh calls
 * reportZigbeeDevices again without reloading the list.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.ui.adapter.DeviceRSSIAdapter;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class DeviceRSSICheckActivity extends BaseActivity {
    private RecyclerView recyclerView;

    private DeviceRSSIAdapter adapter;

    @SuppressLint("CheckResult")
    private void subscribeDeviceStates() {
        // getHostId() is read at once, when the chain is built. The map then runs the database
        // query wherever RxUtils.ioMainTransformer() places the subscription.
        Observable.just(getHostId())
                .map(new Function<String, List<DeviceDetail>>() {
                    @Override
                    public List<DeviceDetail> apply(String hostId) throws Exception {
                        return AppDatabase.getDatabase().getDeviceDao().getDevicesByHostId(hostId);
                    }
                })
                .compose(bindToLifecycle())
                .compose(RxUtils.<List<DeviceDetail>>ioMainTransformer())
                .subscribe(new Consumer<List<DeviceDetail>>() {
                    @Override
                    public void accept(List<DeviceDetail> devices) throws Exception {
                        if (adapter != null) {
                            adapter.setNewData(devices);
                            // The report is posted through the RecyclerView 500 ms after the data
                            // is set, so onDestroy can remove it if the screen closes first.
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.reportZigbeeDevices();
                                }
                            }, 500);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged. The list keeps its earlier content, or the empty
                        // view if nothing was loaded.
                        Logger.e(throwable, "getData");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // getHandler() is null once the view is detached. Otherwise all pending posts on it,
        // including the delayed report, are removed before the adapter is detached.
        if (recyclerView.getHandler() != null) {
            recyclerView.getHandler().removeCallbacksAndMessages(null);
        }
        recyclerView.setAdapter(null);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        // Reuses the device list's layout; initData hides its search area and sets its own title.
        return R.layout.activity_device_list;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Toolbar toolbar = findView(R.id.activity_device_list_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();
        setTitle("设备信号");
        findView(R.id.activity_device_list_search_layout).setVisibility(View.GONE);

        final SwipeRefreshLayout refreshLayout = findView(R.id.activity_device_list_srl);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (adapter != null) {
                    adapter.reportZigbeeDevices();
                }
                // The spinner stops right away. A refresh only calls reportZigbeeDevices; it does
                // not wait for it or reload the list.
                refreshLayout.setRefreshing(false);
            }
        });

        recyclerView = findView(R.id.activity_device_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);
        // Built before subscribeDeviceStates runs, so the loaded list finds an adapter to fill.
        adapter = new DeviceRSSIAdapter(getMqttServer(), getUserIdHash(), getHostId());
        adapter.setEmptyView(R.layout.item_rv_empty, recyclerView);
        recyclerView.setAdapter(adapter);
        subscribeDeviceStates();
    }
}
