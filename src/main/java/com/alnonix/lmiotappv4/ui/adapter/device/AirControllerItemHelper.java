/*
 * Renders the air-conditioner section of a device card and merges pushed state into the device's
 * stored JSON content. addItemView parses that content and fills an inflated layout with the
 * indoor temperature, a mode icon with its matching set temperature, and a fan-speed icon, then
 * appends the layout to the card. updateState overlays a pushed state's non-empty fields on the
 * stored state and writes the result back with saveState, so the next addItemView call shows the
 * merged values.
 */
package com.alnonix.lmiotappv4.ui.adapter.device;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.util.DeviceUtils;

public class AirControllerItemHelper extends BaseDeviceItemHelper {

    @Override
    public boolean supportsDeviceType(String deviceType) {
        return DeviceTypeUtils.getInstant().isAirController(deviceType);
    }

    @Override
    public void addItemView(LinearLayout container, DeviceDetail device) {
        DeviceStateRecv stateRecv = parseState(device);
        // With no stored content there is nothing to show, so no view is added and the container's
        // visibility is left as it was.
        if (stateRecv == null) return;

        Context context = container.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        ConstraintLayout itemView = (ConstraintLayout) inflater.inflate(R.layout.item_helper_device_air_controller, null);

        TextView indoorTempTV = itemView.findViewById(R.id.item_helper_device_air_controller_indoor_temp_value);
        TextView settingTmpTV = itemView.findViewById(R.id.item_helper_device_air_controller_setting_temp_value);
        ImageView modelIcon = itemView.findViewById(R.id.item_helper_device_air_controller_model_icon);
        ImageView fanLevelIcon = itemView.findViewById(R.id.item_helper_device_air_controller_fan_speed_icon);
        Group settingTmpGroup = itemView.findViewById(R.id.item_helper_device_air_controller_setting_temp_group);

        String indoorTemp = stateRecv.getIndoorTemp();
        indoorTempTV.setText(TextUtils.isEmpty(indoorTemp) ? "--" : indoorTemp);

        Drawable modelDrawable;
        String temp;
        String model = stateRecv.getModel();
        // Switching on a null String throws NullPointerException, so a null or empty mode becomes
        // "" and falls to the default branch, which shows the cool icon and cool temperature.
        if (TextUtils.isEmpty(model)) model = "";
        // Only heat reads heatTemp; every other mode, unknown ones included, shows coolTemp. For
        // example, mode "heat" with heatTemp "26" shows 26 next to the heat icon, while "dry" with
        // coolTemp "24" sets 24 but that row is hidden further down.
        switch (model) {
            case "cool":
                temp = stateRecv.getCoolTemp();
                modelDrawable = ContextCompat.getDrawable(context, R.drawable.ic_device_air_controller);
                break;
            case "dry":
                temp = stateRecv.getCoolTemp();
                modelDrawable = ContextCompat.getDrawable(context, R.drawable.ic_device_air_dry);
                break;
            case "fan":
                temp = stateRecv.getCoolTemp();
                modelDrawable = ContextCompat.getDrawable(context, R.drawable.ic_device_air_fan);
                break;
            case "heat":
                temp = stateRecv.getHeatTemp();
                modelDrawable = ContextCompat.getDrawable(context, R.drawable.ic_device_air_heat);
                break;
            default:
                temp = stateRecv.getCoolTemp();
                modelDrawable = ContextCompat.getDrawable(context, R.drawable.ic_device_air_controller);
                break;
        }
        settingTmpTV.setText(TextUtils.isEmpty(temp) ? "--" : temp);
        modelIcon.setImageDrawable(modelDrawable);

        Drawable windDrawable;
        String windSpeed = stateRecv.getWindSpeed();
        // Same null guard as for the mode; an empty speed ends on the speed-0 icon.
        if (TextUtils.isEmpty(windSpeed)) windSpeed = "";
        switch (windSpeed) {
            case "low":
                windDrawable = ContextCompat.getDrawable(context, R.drawable.ic_device_air_fan_speed_1);
                break;
            case "mid":
                windDrawable = ContextCompat.getDrawable(context, R.drawable.ic_device_air_fan_speed_2);
                break;
            case "high":
                windDrawable = ContextCompat.getDrawable(context, R.drawable.ic_device_air_fan_speed_3);
                break;
            case "auto":
                windDrawable = ContextCompat.getDrawable(context, R.drawable.ic_device_air_fan_speed_auto);
                break;
            default:
                windDrawable = ContextCompat.getDrawable(context, R.drawable.ic_device_air_fan_speed_0);
                break;
        }
        fanLevelIcon.setImageDrawable(windDrawable);

        // The set temperature is hidden in fan and dry modes
        if ("fan".equals(model) || "dry".equals(model)) {
            settingTmpGroup.setVisibility(View.GONE);
        } else {
            // Empty or unrecognised modes land here and keep the set temperature shown.
            settingTmpGroup.setVisibility(View.VISIBLE);
        }

        container.addView(itemView);
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public <T> void updateState(BaseQuickAdapter<T, BaseViewHolder> adapter, Object item, int position, DeviceStateRecv stateRecv) {
        // The key passed here is the device type with the zone id appended, as getDeviceKey builds
        // it; items that are not devices give an empty key.
        if (!supportsDeviceType(getDeviceKey(item))) return;
        DeviceDetail entity = toEntity(item);
        if (entity == null) return;
        DeviceStateRecv dbStateRecv = parseState(entity);
        // Starting from an empty state when nothing is stored yet lets the first push be saved.
        if (dbStateRecv == null) dbStateRecv = new DeviceStateRecv();
        String value = stateRecv.getIndoorTemp();
        // A field is overwritten only when the push carries a non-empty value, so a partial update
        // keeps the other stored fields; a push with only windSpeed leaves the stored temperatures
        // in place.
        if (!TextUtils.isEmpty(value)) {
            dbStateRecv.setIndoorTemp(value);
        }
        value = stateRecv.getSettingTemp();
        if (!TextUtils.isEmpty(value)) {
            dbStateRecv.setSettingTemp(value);
        }
        value = stateRecv.getCoolTemp();
        if (!TextUtils.isEmpty(value)) {
            dbStateRecv.setCoolTemp(value);
        }
        value = stateRecv.getHeatTemp();
        if (!TextUtils.isEmpty(value)) {
            dbStateRecv.setHeatTemp(value);
        }
        value = stateRecv.getModel();
        if (!TextUtils.isEmpty(value)) {
            // The pushed mode and wind speed are stored after conversion by DeviceUtils, and
            // addItemView later matches these converted names against its case labels.
            dbStateRecv.setModel(DeviceUtils.getAcModeName(value));
        }
        value = stateRecv.getWindSpeed();
        if (!TextUtils.isEmpty(value)) {
            dbStateRecv.setWindSpeed(DeviceUtils.getFanLevelName(value));
        }
        // saveState replaces the whole content with this merged state, which is what addItemView
        // parses on the next render.
        saveState(dbStateRecv, item);
    }
}
