/*
 * Shows a four-column grid of icons, one per entry of ResourceIconUtils.SWITCH_CHANGE_LOGO_IDS,
 * and saves the picked one as a device's "device_img" attribute. start() passes the device id and
 * type as extras. initData reads them and fills the grid with the indexes 0 to length-1. A tap
 * calls setDeviceIcon with the value deviceType + "_" + index. On success a DeviceIconChange is
 * posted on RxBus and the screen closes; on failure it stays open. The DeviceBaseApi held in
 * deviceApi has its callbacks removed in onDestroy.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.alnonix_mqtt_sdk.api.device.DeviceBaseApi;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.bean.rx_msg.DeviceIconChange;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceIconSelectActivity extends BaseActivity {
    /**
     * Resolved once in initData. convert reads its resourceId to tint each icon with the theme's
     * colorPrimary.
     */
    private TypedValue primaryColorValue;
    private DeviceBaseApi deviceApi;

    @Override
    protected void onDestroy() {
        // deviceApi is created only on the first tap, so it is still null if the user leaves
        // without picking an icon.
        if (deviceApi != null) {
            deviceApi.removeAllCallbacks();
        }
        super.onDestroy();
    }

    public static void start(@NonNull Context context, @NonNull String deviceId, @NonNull String deviceType) {
        Intent intent = new Intent(context, DeviceIconSelectActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceType);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String deviceId = intent.getStringExtra("deviceId");
        String deviceType = intent.getStringExtra("deviceType");
        setSupportActionBar((Toolbar) findView(R.id.activity_device_icon_select_toolbar));
        enableHomeAsUp();
        RecyclerView recyclerView = findView(R.id.activity_device_icon_select_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        primaryColorValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, primaryColorValue, true);
        BaseQuickAdapter<Integer, BaseViewHolder> adapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.item_rv_area_icon) {
            @Override
            protected void convert(BaseViewHolder helper, Integer item) {
                ImageView iconIv = (ImageView) helper.getView(R.id.item_rv_area_icon_iv);
                iconIv.setColorFilter(ContextCompat.getColor(helper.itemView.getContext(), primaryColorValue.resourceId));
                // The adapter's items are plain indexes, not resource ids. Each one is mapped
                // through SWITCH_CHANGE_LOGO_IDS here, so the grid keeps the array's order.
                iconIv.setImageResource(ResourceIconUtils.SWITCH_CHANGE_LOGO_IDS[item]);
                // setGone with false sets the label view to GONE, so only the icon shows in each
                // cell.
                helper.setGone(R.id.item_rv_area_icon_tv, false);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                int icon = (int) adapter.getItem(position);
                // Example: for deviceType "light" and a tap on the third cell, item is 2 and the
                // value sent is "light_2".
                setDeviceIcon(deviceId, deviceType + "_" + String.valueOf(icon));
            }
        });
        recyclerView.setAdapter(adapter);
        List<Integer> newData = new ArrayList<>();
        for (int i = 0; i < ResourceIconUtils.SWITCH_CHANGE_LOGO_IDS.length; i++) {
            newData.add(i);
        }
        adapter.setNewData(newData);
    }

    private void setDeviceIcon(String deviceId, String deviceType) {
        // A new API object is built on each tap from the session's MQTT server, user id hash and
        // host id.
        deviceApi = new DeviceBaseApi(getMqttServer(), getUserIdHash(), getHostId());
        showWaitDialog();
        // Inside this method the parameter named deviceType holds the combined icon value. That
        // value is sent as "device_img" and also posted in DeviceIconChange.
        deviceApi.settingDeviceAttribute(deviceId, "device_img", deviceType, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int code, String message) {
                dismissLoading();
                RxBus.getInstance().post(new DeviceIconChange(deviceId, deviceType));
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                dismissLoading();
                // The wait dialog is dismissed first, then code and message go to the
                // ErrorToastCallback's own failure handling.
                super.onFailure(code, message);
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_icon_select;
    }
}
