/*
 * Shows each device row with a signal-strength readout plus the device's icon, name, area and
 * network state. setNewData seeds a shared device-id-to-RSSI map with marker values, and
 * reportZigbeeDevices asks the sync manager for the zigbee devices' states. The subscription
 * opened in the constructor writes each reported RSSI into the map and schedules a delayed full
 * redraw. convert reads the map whenever a row is bound, so a row shows a new value only after
 * that redraw. Detaching disposes the subscription, releases the sync manager and drops any
 * pending redraw.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.util.DensityUtils;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceRSSIAdapter extends BaseQuickAdapter<DeviceDetail, BaseViewHolder> {

    /**
     * setNewData replaces this list rather than clearing it; reportZigbeeDevices hands the current
     * instance to the sync manager.
     */
    private List<String> zigbeeDeviceIds = new ArrayList<>();
    /**
     * Maps a device id to its last known RSSI or a marker. Entries are only overwritten, never
     * removed, so ids from reports or from earlier data sets stay in the map.
     */
    private HashMap<String,Integer> rssiMap = new HashMap<>();
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };
    private Handler handler;

    private String hostId,gatewayId,homeId;
    private Disposable _disposable;
    private DeviceSyncManager deviceRepository;

    public DeviceRSSIAdapter (String hostId,String gatewayId,String homeId) {
        super(R.layout.item_rv_device_list);
        this.hostId = hostId;
        this.gatewayId = gatewayId;
        this.homeId = homeId;
        this.deviceRepository = new DeviceSyncManager();
        // A Handler made without a Looper argument is bound to the constructing thread's looper,
        // so the redraw runs on that thread whatever thread a report arrives on.
        this.handler = new Handler();

        HostReportMsgApi api = new HostReportMsgApi();
        this._disposable = api.onDeviceStateChange()
                .subscribe(new Consumer<DeviceStateRecv>() {
                    @Override
                    public void accept(DeviceStateRecv deviceStateRecv) {
                        if (null == deviceStateRecv) {return;}

                        String deviceId = deviceStateRecv.getId();
                        int rssi = deviceStateRecv.getRssi();

                        // Any reported id is stored, including ids not in the current data;
                        // convert simply never looks those up.
                        rssiMap.put(deviceId,rssi);
                        // Batch refreshes: redraw one second after the last report
                        handler.removeCallbacks(refreshRunnable);
                        // Reports that arrive less than a second apart keep pushing the redraw
                        // back, so a steady stream shows nothing new until it pauses.
                        handler.postDelayed(refreshRunnable,1000);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // An error ends the stream, and no later reports update the map.
                        Logger.e(throwable,"onDeviceStateChange");
                    }
                });
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (null != _disposable) {
            _disposable.dispose();
            _disposable = null;
        }
        if (null != deviceRepository) {deviceRepository.release();}
        // A null token removes every pending callback, so the delayed redraw cannot fire on a
        // detached adapter.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setNewData(@Nullable List<DeviceDetail> data) {
        super.setNewData(data);
        zigbeeDeviceIds = new ArrayList<>();

        if (null == data) {
            return;
        }

        for (int i = 0, size = data.size(); i < size; i++) {
            DeviceDetail deviceDetail = data.get(i);

            if (null == deviceDetail) {
                continue;
            }

            String deviceId = deviceDetail.getDeviceId();
            String communicationMode = deviceDetail.getCommunicationMode();
            // 1 marks a signal still pending, 9999 a device without signal reports
            if (TextUtils.equals(communicationMode, "zigbee")) {
                zigbeeDeviceIds.add(deviceId);
                // This overwrites any value already reported for these ids, so each new data set
                // starts from the pending marker until fresh reports arrive.
                rssiMap.put(deviceId,1);
            } else {
                rssiMap.put(deviceId,9999);
            }
        }
    }

    /**
     * Asks the sync manager for the state of each zigbee device from the last setNewData; the
     * replies come back through the state subscription.
     */
    public void reportZigbeeDevices() {
        // Nothing is requested for an empty list, and non-zigbee devices are never requested at
        // all.
        if (zigbeeDeviceIds.isEmpty()) {
            return;
        }
        if (null != deviceRepository) {
            deviceRepository.fetchDevicesState(hostId, gatewayId, homeId, zigbeeDeviceIds);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceDetail item) {
        String deviceType = item.getDeviceType();
        String zoneId = item.getZoneId();
        // The device type joined with the zone id; this string is the key for the icon lookup and
        // for every type check below.
        String vendorModel = deviceType + zoneId;
        String offnet = item.getOnNet();
        String offline = item.getOnline();
        helper.setVisible(R.id.item_rv_device_list_extra_layout, true);
        ((LinearLayout)helper.getView(R.id.item_rv_device_list_extra_layout)).removeAllViews();
        TextView textView = new TextView(helper.itemView.getContext());
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textLayoutParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(textLayoutParams);
        textView.setGravity(Gravity.CENTER);
        Integer rssi = rssiMap.get(item.getDeviceId());
        // Worked cases: a missing entry or 1 gives the pending text, 9999 gives the
        // no-signal-needed text, and -70 gives whatever description DeviceUtils returns for -70.
        if (rssi != null && rssi != 1) {
            if (rssi == 9999) {
                textView.setText("无需获取信号");
            } else {
                String rssiDePosition = DeviceUtils.getRssiDescription(helper.itemView.getContext(), rssi);
                textView.setText(rssiDePosition);
            }
        } else {
            textView.setText("正在获取信号");
        }
        ((LinearLayout)helper.getView(R.id.item_rv_device_list_extra_layout)).addView(textView);
        ImageView imageView = new ImageView(helper.itemView.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(24.0F), DensityUtils.dp2px(24.0F));
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Only negative values get a signal icon: -70 shows one, while the markers 1 and 9999, a
        // missing entry and 0 leave the icon gone.
        if (rssi != null && rssi < 0) {
            imageView.setImageDrawable(ContextCompat.getDrawable(helper.itemView.getContext(), ResourceIconUtils.getSignalIcon(rssi)));
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.GONE);
        }
        ((LinearLayout)helper.getView(R.id.item_rv_device_list_extra_layout)).addView(imageView);

        ImageView iconIv = helper.getView(R.id.item_rv_device_list_icon_iv);
        iconIv.setImageResource(ResourceIconUtils.getDeviceIcon(vendorModel, item.getDeviceImg()));
        // Sensors always use the off background and unlisted types always use the normal one.
        // Switches without light support, curtains without progress support and air controllers
        // use the normal background only when getStatus holds "on", "open" or "1" respectively.
        if (DeviceTypeUtils.getInstant().isSensor(vendorModel)) {
            iconIv.setBackgroundResource(R.drawable.shape_device_logo_normal_off);
        } else if (DeviceTypeUtils.getInstant().isSwitch(vendorModel) && !DeviceTypeUtils.getInstant().supportLight(vendorModel)) {
            iconIv.setBackgroundResource(TextUtils.equals(item.getStatus(), "on") ? R.drawable.shape_device_logo_normal : R.drawable.shape_device_logo_normal_off);
        } else if (DeviceTypeUtils.getInstant().isCurtain(vendorModel) && !DeviceTypeUtils.getInstant().supportProgress(vendorModel)) {
            iconIv.setBackgroundResource(TextUtils.equals(item.getStatus(), "open") ? R.drawable.shape_device_logo_normal : R.drawable.shape_device_logo_normal_off);
        } else if (DeviceTypeUtils.getInstant().isAirController(vendorModel)) {
            iconIv.setBackgroundResource(TextUtils.equals(item.getStatus(), "1") ? R.drawable.shape_device_logo_normal : R.drawable.shape_device_logo_normal_off);
        } else {
            iconIv.setBackgroundResource(R.drawable.shape_device_logo_normal);
        }
        helper.setText(R.id.item_rv_device_list_title_tv, item.getDeviceName());
        String secondaryAreaName = item.getSecondaryAreaName();
        // An empty or null secondary area name falls back to the unset-area string.
        helper.setText(R.id.item_rv_device_list_area_tv, TextUtils.isEmpty(secondaryAreaName) ? helper.itemView.getContext().getString(R.string.device_area_unset) : secondaryAreaName);
        // Off-net is checked first, so a device that is both off-net and offline shows the off-net
        // icon; a device that is neither gets no state icon.
        if (TextUtils.equals(offnet, "offnet")) {
            helper.setImageResource(R.id.item_rv_device_list_state_iv, R.drawable.ic_device_state_off_net);
            helper.setVisible(R.id.item_rv_device_list_state_iv, true);
        } else if (TextUtils.equals(offline, "offline")) {
            helper.setImageResource(R.id.item_rv_device_list_state_iv, R.drawable.ic_device_state_offline);
            helper.setVisible(R.id.item_rv_device_list_state_iv, true);
        } else {
            helper.setVisible(R.id.item_rv_device_list_state_iv, false);
        }
    }
}
