/*
 * Binds device rows in a device list and applies live state reports to them. bindDevice fills a
 * row from a DeviceDetail (icon and its on/off background, name, area, connection badge), then
 * lets each registered item helper append extra views. onDeviceStateUpdate finds the row for one
 * DeviceStateRecv through a caller-supplied id-to-position map. It writes status, online, network
 * and signal fields into the stored item, lets every helper update, and redraws that row. Both
 * paths pass the device type joined with the zone id to DeviceTypeUtils.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.ui.adapter.device.AirControllerItemHelper;
import com.alnonix.lmiotappv4.ui.adapter.device.BaseDeviceItemHelper;
import com.alnonix.lmiotappv4.ui.adapter.device.ElectricityItemHelper;
import com.alnonix.lmiotappv4.ui.adapter.device.RealTimePowerItemHelper;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class DeviceListBinder {
    /**
     * Helpers run in insertion order, so extra views are appended to a row in this order and
     * updateState calls follow it too.
     */
    private final List<BaseDeviceItemHelper> handlers = new ArrayList<>();

    DeviceListBinder() {
        this.handlers.add(new ElectricityItemHelper());
        this.handlers.add(new RealTimePowerItemHelper());
        this.handlers.add(new AirControllerItemHelper());
    }

    /**
     * Decides whether bindDevice uses the on/off background logic. It is true for switches, air
     * controllers, power controllers and the app types "inductionCard" and "thermostat". Curtains
     * count only when they do not support a progress position.
     */
    static boolean hasControlCard(String deviceType) {
        boolean isSwitch = DeviceTypeUtils.getInstant().isSwitch(deviceType);
        boolean isCurtain = DeviceTypeUtils.getInstant().isCurtain(deviceType)
                && !DeviceTypeUtils.getInstant().supportProgress(deviceType);
        boolean isAirController = DeviceTypeUtils.getInstant().isAirController(deviceType);
        boolean isPowerController = DeviceTypeUtils.getInstant().isPowerController(deviceType);
        boolean isInductionCard = TextUtils.equals(DeviceTypeUtils.getInstant().getAppDeviceType(deviceType), "inductionCard");
        boolean isThermostat = TextUtils.equals(DeviceTypeUtils.getInstant().getAppDeviceType(deviceType), "thermostat");
        return isSwitch ||
                isCurtain ||
                isAirController ||
                isPowerController ||
                isInductionCard ||
                isThermostat;
    }

    /**
     * After this, bindDevice adds no extra views and onDeviceStateUpdate calls no helper; nothing
     * in this class refills the list.
     */
    void clearHandlers() {
        this.handlers.clear();
    }

    void bindDevice(BaseViewHolder helper, DeviceDetail item) {
        // Type and zone id are concatenated into one key; every DeviceTypeUtils and helper check
        // below uses it, so both parts affect the result.
        String deviceType = item.getDeviceType() + item.getZoneId();

        // extra
        LinearLayout extraLayout = helper.getView(R.id.item_rv_device_list_extra_layout);
        // Rows are reused, so views a helper appended for an earlier device are removed and the
        // container hidden before helpers run again.
        extraLayout.removeAllViews();
        extraLayout.setVisibility(View.GONE);

        ImageView icon = helper.getView(R.id.item_rv_device_list_icon_iv);
        icon.setImageResource(ResourceIconUtils.getDeviceIcon(deviceType, item.getDeviceImg()));
        icon.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        String deviceState = item.getStatus();
        if (hasControlCard(deviceType)) {
            if (DeviceTypeUtils.getInstant().isSwitch(deviceType)
                    && DeviceTypeUtils.getInstant().supportLight(deviceType)) {
                // Light-capable switches may report a numeric level: above 10 counts as on, so
                // "50" gets the normal background and "5" the off one. A non-numeric status falls
                // back to the "on" check.
                try {
                    int state = Integer.parseInt(deviceState);
                    if (state > 10) {
                        icon.setBackgroundResource(R.drawable.shape_device_logo_normal);
                    } else {
                        icon.setBackgroundResource(R.drawable.shape_device_logo_normal_off);
                    }
                } catch (NumberFormatException e) {
                    if (TextUtils.equals(deviceState, "on")) {
                        icon.setBackgroundResource(R.drawable.shape_device_logo_normal);
                    } else {
                        icon.setBackgroundResource(R.drawable.shape_device_logo_normal_off);
                    }
                }
            } else {
                // Other control devices count as on only for "on", "open", "1" or "01"; anything
                // else, including null, gets the off background.
                if (TextUtils.equals(deviceState, "on")
                        || TextUtils.equals(deviceState, "open")
                        || TextUtils.equals(deviceState, "1")
                        || TextUtils.equals(deviceState, "01")) {
                    icon.setBackgroundResource(R.drawable.shape_device_logo_normal);
                } else {
                    icon.setBackgroundResource(R.drawable.shape_device_logo_normal_off);
                }
            }
        } else {
            // Devices without a control card never show an off state, except sensors, which get
            // the off background and lose the white tint so the icon keeps its own colors.
            if (DeviceTypeUtils.getInstant().isSensor(deviceType)) {
                icon.setBackgroundResource(R.drawable.shape_device_logo_normal_off);
                icon.setImageTintList(null);
            } else {
                icon.setBackgroundResource(R.drawable.shape_device_logo_normal);
            }
        }
        helper.setText(R.id.item_rv_device_list_title_tv, item.getDeviceName());
        String areaName = item.getSecondaryAreaName();
        if (TextUtils.isEmpty(areaName)) {
            areaName = helper.itemView.getContext().getString(R.string.device_area_unset);
        }
        helper.setText(R.id.item_rv_device_list_area_tv, areaName);
        // Badge precedence is off-network, then offline, then weak signal: an RSSI of -80 shows
        // the weak icon, while -76 or above hides the badge.
        if (TextUtils.equals(item.getOnNet(), "offnet")) {
            helper.setImageResource(R.id.item_rv_device_list_state_iv, R.drawable.ic_device_state_off_net);
            helper.setVisible(R.id.item_rv_device_list_state_iv, true);
        } else if (TextUtils.equals(item.getOnline(), "offline")) {
            helper.setImageResource(R.id.item_rv_device_list_state_iv, R.drawable.ic_device_state_offline);
            helper.setVisible(R.id.item_rv_device_list_state_iv, true);
        } else if (item.getRssiNumber() < -76) {
            helper.setVisible(R.id.item_rv_device_list_state_iv, true);
            helper.setImageResource(R.id.item_rv_device_list_state_iv, R.drawable.ic_device_state_rssi_weak);
        } else {
            helper.setVisible(R.id.item_rv_device_list_state_iv, false);
        }

        for (BaseDeviceItemHelper handler : handlers) {
            if (handler.supportsDeviceType(deviceType)) {
                handler.addItemView(extraLayout, item);
            }
        }
    }

    <T> void onDeviceStateUpdate(BaseQuickAdapter<T, BaseViewHolder> adapter
            , io.reactivex.disposables.CompositeDisposable compositeDisposable
            , HashMap<String, Integer> positionMap
            , HashMap<String, String> stateMap
            , DeviceStateRecv dsr) {
        String deviceMac = dsr.getId();
        // Reports for ids absent from the map, mapped to null, past the end of the list, or
        // pointing at a null item are dropped without touching the adapter.
        if (!positionMap.containsKey(deviceMac)) return;
        Integer integer = positionMap.get(deviceMac);
        if (integer == null) return;
        int i = integer;
        if (i >= adapter.getItemCount()) return;
        T item = adapter.getItem(i);
        if (item == null) return;
        // 执行其他属性的数据赋值
        if (item instanceof HomeItem) {
            HomeItem homeItem = (HomeItem) item;
            DeviceDetail deviceItem = homeItem.getDevice();
            if (deviceItem != null) {
                // An empty status leaves the stored one unchanged, so a report carrying only
                // online or signal data keeps the on/off state.
                String status = extractState(dsr);

                if (!TextUtils.isEmpty(status)) {
                    deviceItem.setStatus(status);
                    if (stateMap != null) {
                        stateMap.put(deviceMac, status);
                    }
                }
                deviceItem.setOnline(dsr.getOnline());
                // Setting "onnet" clears the off-network badge on the next bind; an RSSI of 0 is
                // treated as no reading and keeps the old value.
                deviceItem.setOnNet("onnet");
                int rssi = dsr.getRssi();
                if (rssi != 0) {
                    deviceItem.setRssi(String.valueOf(rssi));
                }
            }
            // switch the item to its refreshed view type
            if (homeItem.getOrder() == -3) {
                homeItem.setOrder(100);
            } else homeItem.setOrder(-2);
        } else if (item instanceof DeviceDetail) {
            String status = extractState(dsr);
            if (!TextUtils.isEmpty(status)) {
                ((DeviceDetail) item).setStatus(status);
            }
            ((DeviceDetail) item).setOnline(dsr.getOnline());
            ((DeviceDetail) item).setOnNet("onnet");
            int rssi = dsr.getRssi();
            if (rssi != 0) {
                ((DeviceDetail) item).setRssi(String.valueOf(rssi));
            }
        } else return;

        // Helpers see the already updated item and its position, and the row is then redrawn once.
        for (BaseDeviceItemHelper handler : handlers) {
            handler.updateState(adapter, item, i, dsr);
        }

        adapter.refreshNotifyItemChanged(i);
    }

    /**
     * Prefers the on/off field and falls back to the general status; the result may still be
     * empty, which both callers skip.
     */
    private String extractState(DeviceStateRecv dsr) {
        String status = dsr.getOnOrOff();
        if (TextUtils.isEmpty(status)) status = dsr.getStatus();
        return status;
    }

    /**
     * Trims before comparing, so " zigbee " matches; only "zigbee" and "485" count.
     */
    static boolean isBridgeType(String deviceType) {
        return TextUtils.equals(deviceType.trim(), "zigbee")
                || TextUtils.equals(deviceType.trim(), "485");
    }
}
