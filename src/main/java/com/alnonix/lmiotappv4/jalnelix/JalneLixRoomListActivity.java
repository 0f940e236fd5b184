/*
 * Shows the user's rooms with pull-to-refresh. initData builds the adapter with the host id and
 * calls loadRooms at once. In parallel it requests permissions; when they are granted it
 * initializes the SDK with the saved phone number, shows a loading dialog and reloads after a 3000
 * ms delay. A denial closes the screen. loadRooms is shared by the first load, the delayed reload
 * and pull-to-refresh; each result replaces the list and ends a running refresh.
 */
package com.alnonix.lmiotappv4.jalnelix;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.jalnelix.sdk.core.JalnelixSDKManager;
import com.jalnelix.sdk.core.exception.CustomerThrowable;
import com.jalnelix.sdk.model.Room;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.yanzhenjie.permission.Action;

import java.util.ArrayList;
import java.util.List;

public class JalneLixRoomListActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private JalneLixRoomAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jalnelix_room_list;
    }

    /**
     * Success replaces the list and ends a pull-to-refresh. Failure is logged and also ends it.
     */
    private void loadRooms() {
        JalnelixSDKManager.getJalnelixAPIManager().getRoomList(new JalneLixCallback<List<Room>>() {
            @Override
            public void onSuccess(List<Room> rooms) {
                // These checks guard against the callback running when a field has not been
                // assigned.
                if (null != adapter) {
                    adapter.setNewData(rooms);
                }

                if (null != refreshLayout && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(CustomerThrowable customerThrowable) {
                Logger.e(customerThrowable, "getRoomList");

                if (null != refreshLayout && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // This drops pending posts on the list's handler, including the delayed reload, so
        // dismissLoading and loadRooms do not run after the screen is gone.
        if (null != recyclerView.getHandler()) {
            recyclerView.getHandler().removeCallbacksAndMessages(null);
        }

        // Detaching the adapter lets the RecyclerView let go of it and its rows.
        recyclerView.setAdapter(null);

        super.onDestroy();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Toolbar toolbar = findView(R.id.activity_door_du_room_list_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        refreshLayout = findView(R.id.activity_door_du_room_list_srl);
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadRooms();
                    }
                }
        );

        recyclerView = findViewById(R.id.activity_door_du_room_list_rv);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // An empty host id makes the adapter hide every row's switch.
        adapter = new JalneLixRoomAdapter(getHostId(), new ArrayList<Room>());
        // The empty view shows until a load returns rooms.
        adapter.setEmptyView(R.layout.item_rv_empty, recyclerView);
        recyclerView.setAdapter(adapter);

        JalneLixHelper.requestPermissions(this, new Action<List<String>>() {
            @Override
            public void onAction(List<String> strings) {
                // A null grant list is treated like no grant, so the SDK is not initialized.
                if (null == strings) {
                    return;
                }

                String number = PreferenceUtils.getString("USER_PHONE_NUMBER", "");
                JalneLixHelper.initSdk(JalneLixRoomListActivity.this, number, false);

                // The dialog stays up until the delayed runnable dismisses it.
                showLoading("正在初始化...");
                // Give the SDK time to initialize before loading the rooms again
                recyclerView.getHandler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                loadRooms();
                            }
                        },
                        3000
                );
            }
        }, new Action<List<String>>() {
            @Override
            public void onAction(List<String> strings) {
                showToast("申请权限失败");
                finish();
            }
        });

        // This first load runs before the permission result and SDK setup. If it fails, it is only
        // logged, and the delayed reload covers it.
        loadRooms();
    }
}
