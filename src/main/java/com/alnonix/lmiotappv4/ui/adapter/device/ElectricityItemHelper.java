/*
 * Adds a battery-level icon to the card of devices that are temperature-and-humidity types or
 * scene switches and that also report electricity. addItemView parses the stored state, converts
 * its electric quantity through DeviceUtils into a level code, and maps that code to one of five
 * power drawables.
 */
package com.alnonix.lmiotappv4.ui.adapter.device;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.util.DensityUtils;
import com.alnonix.lmiotappv4.util.DeviceUtils;

public class ElectricityItemHelper extends BaseDeviceItemHelper {

    @Override
    public boolean supportsDeviceType(String deviceType) {
        boolean isTemAndHum = TextUtils.equals(DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceType), "temAndHum") || DeviceTypeUtils.getInstant().isSceneSwitch(deviceType);
        boolean supportElectricity = DeviceTypeUtils.getInstant().supportElectricity(deviceType);
        // Both conditions must hold: a temperature-and-humidity or scene-switch type without
        // electricity support is rejected, as is an electricity-capable type of any other kind.
        return isTemAndHum && supportElectricity;
    }

    @Override
    public void addItemView(LinearLayout container, DeviceDetail device) {
        DeviceStateRecv stateRecv = parseState(device);
        // No stored content means no icon is added and the container stays as it was.
        if (stateRecv == null) return;

        ImageView itemView = new ImageView(container.getContext());
        // The icon is a fixed 28 by 28 dp square, converted to pixels and centred in the card row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dpToPx(28.0F), DensityUtils.dpToPx(28.0F));
        params.gravity = Gravity.CENTER;
        itemView.setLayoutParams(params);

        String deviceType = device.getDeviceType();
        String zoneId = device.getZoneId();
        // Same device type + zone id concatenation as getDeviceKey, passed so the conversion can
        // depend on the subtype.
        String deviceSubType = deviceType + zoneId;
        String electricity = DeviceUtils.convertElectricityValue(stateRecv.getElectricQuantity(), deviceSubType);
        // A null or empty conversion result becomes "-1", so the string switch does not throw and
        // lands on the default null-power icon.
        if (TextUtils.isEmpty(electricity)) electricity = "-1";
        // Level codes run from "0" for the fullest icon to "3" for the empty one; for example,
        // code "2" shows the 30 icon, and any code outside 0 to 3 shows the null icon.
        switch (electricity) {
            case "0":
                itemView.setImageResource(R.drawable.ic_device_power_100);
                break;
            case "1":
                itemView.setImageResource(R.drawable.ic_device_power_60);
                break;
            case "2":
                itemView.setImageResource(R.drawable.ic_device_power_30);
                break;
            case "3":
                itemView.setImageResource(R.drawable.ic_device_power_0);
                break;
            default:
                itemView.setImageResource(R.drawable.ic_device_power_null);
                break;
        }
        container.addView(itemView);
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public <T> void updateState(BaseQuickAdapter<T, BaseViewHolder> adapter, Object item, int position, DeviceStateRecv stateRecv) {

    }
}
