/*
 * Lists every host row from the database and opens the settings screen for a tapped host,
 * collecting what that screen reports back over RxBus. jumpToHomeSettings registers a one-shot
 * HomeSettings subscription before starting the settings activity; its handler renames the row,
 * records changes in the shared settings object and may finish this screen. onDestroy posts that
 * settings object on RxBus, and a HostRemove event finishes the activity at any point until
 * destroy.
 */
package com.alnonix.lmiotappv4.ui.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.bean.rx_msg.HomeListSettings;
import com.alnonix.lmiotappv4.bean.rx_msg.HomeSettings;
import com.alnonix.lmiotappv4.bean.rx_msg.HostRemove;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.ui.activity.device.add.DeviceAddHostActivity;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.rx.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

public class HomeListActivity extends BaseActivity {

    /**
     * Values passed by start; a tapped host receives this right and the logged flag only when its
     * id equals currentHostId.
     */
    private String currentHostId, userRight;
    private RecyclerView recyclerView;
    private BaseQuickAdapter<SceneConfig, BaseViewHolder> adapter;
    /**
     * Accumulates values from HomeSettings events and is posted on RxBus once, in onDestroy,
     * whether or not any event arrived.
     */
    private HomeListSettings settings = new HomeListSettings();
    /**
     * The single live HomeSettings subscription: replaced on each tap and disposed by its own
     * handler, on error and in onDestroy.
     */
    private Disposable settingsSubscription;

    public static void start(@NonNull Context context, @NonNull String hostId,
                             @NonNull String userRightValue, boolean isLogged){
        Intent intent = new Intent(context, HomeListActivity.class);
        intent.putExtra("currentHostId", hostId);
        intent.putExtra("userRight", userRightValue);
        intent.putExtra("isHostLogged", isLogged);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_list;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initData(Bundle savedInstanceState) {
        setSupportActionBar((Toolbar) findViewById(R.id.activity_home_list_toolbar));
        enableHomeAsUp();

        Intent intent = getIntent();
        currentHostId = intent.getStringExtra("currentHostId");
        userRight = intent.getStringExtra("userRight");
        boolean isHostLogged = intent.getBooleanExtra("isHostLogged", false);

        //初始化recycler
        recyclerView = findViewById(R.id.activity_home_list_rv);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new BaseQuickAdapter<SceneConfig, BaseViewHolder>(R.layout.item_rv_home_list) {
            @Override
            protected void convert(BaseViewHolder helper, SceneConfig item) {
                String name = item.getSuffix();
                // Shows the suffix, falling back to getScheme when the suffix is null or empty.
                helper.setText(R.id.item_rv_home_list_name_tv, TextUtils.isEmpty(name) ? item.getScheme() : name);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SceneConfig status = (SceneConfig) adapter.getItem(position);
                if (status == null)
                    return;

                // The row's getName value serves as the host id; any other host gets an empty
                // right and is never passed as logged.
                String hostId = status.getName();
                boolean isCurrent = TextUtils.equals(hostId, currentHostId);
                String hostRight = isCurrent ? userRight : "";
                jumpToHomeSettings(position, hostId, hostRight, isCurrent && isHostLogged);
            }
        });
        recyclerView.setAdapter(adapter);

        View addHostView = findViewById(R.id.activity_home_list_add_tv);
        addHostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeListActivity.this, DeviceAddHostActivity.class));
            }
        });

        subscribeDeviceStates();

        // Bound until DESTROY, so this subscription ends with the activity.
        RxBus.getInstance().toObservable(HostRemove.class).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<HostRemove>() {
            @Override
            public void accept(HostRemove hostRemove) {
                finish();
            }
        });
    }

    /**
     * Reads all host rows on the database thread and replaces the adapter data on the UI thread.
     */
    private void subscribeDeviceStates(){
        RxUtils.runDbWithLifecycle(this, new Action() {
            @Override
            public void run() {
                final List<SceneConfig> statusList = AppDatabase.getDatabase().getHostDao().getAll();
                RxUtils.runUiWithLifecycle(HomeListActivity.this, new Action() {
                    @Override
                    public void run() {
                        adapter.setNewData(statusList);
                    }
                });
            }
        });
    }

    /**
     * Compares against getHostId() from the base class, not against currentHostId from the intent.
     */
    private boolean isCurrentHost(String hostId){
        return TextUtils.equals(hostId, getHostId());
    }

    private void jumpToHomeSettings(final int position, String hostId, String userRightValue, boolean isLogged) {
        // Drops any earlier subscription so taps on two rows cannot leave two handlers listening.
        RxUtils.dispose(settingsSubscription);

        // Subscribed before the settings screen starts so its event cannot be missed.
        settingsSubscription = RxBus.getInstance().toObservable(HomeSettings.class).subscribe(new Consumer<HomeSettings>() {
            @Override
            public void accept(HomeSettings homeSettings) {
                // Disposed on the first event, so exactly one HomeSettings is handled per tap.
                RxUtils.dispose(settingsSubscription);
                // position was captured at tap time and identifies the row to rename and redraw.
                SceneConfig status = adapter.getItem(position);
                String homeName = homeSettings.getHomeName();
                if (!TextUtils.isEmpty(homeName)){
                    if (status != null) {
                        status.setSuffix(homeName);
                    }
                    adapter.notifyItemChanged(position);
                    if (isCurrentHost(hostId))
                        settings.setHomeName(homeName);
                }

                int hostAdminChanged = homeSettings.getHostAdminChanged();
                settings.setHostAdminChanged(hostAdminChanged);
                // hostAdminChanged of 2, -1 or 0 stops here; keepHost is read and stored only for
                // other values.
                if (hostAdminChanged == 2 || hostAdminChanged == -1 || hostAdminChanged == 0)
                    return;

                int code = homeSettings.getKeepHost();
                settings.setKeepHost(code);
                // keepHost of -1 keeps the screen open, 1 or 2 finish it, which leads to onDestroy
                // posting settings.
                if (code == -1)
                    return;
                if (code == 2 || code == 1){
                    finish();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger.e(throwable, "jump2HomeSettings");
                RxUtils.dispose(settingsSubscription);
            }
        });

        HomeSettingsActivity.start(this, hostId, userRightValue, isLogged);
    }

    @Override
    protected void onDestroy() {
        recyclerView.setAdapter(null);
        // Posted before disposing so listeners get the accumulated values even if the settings
        // screen never replied.
        RxBus.getInstance().post(settings);
        RxUtils.dispose(settingsSubscription);

        super.onDestroy();
    }
}
