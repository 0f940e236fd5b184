/*
 * Shows the real-time power reading as a text label on the card of infrared-forwarder air devices,
 * and stores pushed power values in the device's JSON content. addItemView reads the stored value,
 * and updateState writes it.
 */
package com.alnonix.lmiotappv4.ui.adapter.device;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceStateRecv;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;

public class RealTimePowerItemHelper extends BaseDeviceItemHelper {

    @Override
    public boolean supportsDeviceType(String deviceType) {
        return DeviceTypeUtils.getInstant().isInfraredForwarderAir(deviceType);
    }

    @Override
    public void addItemView(LinearLayout container, DeviceDetail device) {
        DeviceStateRecv stateRecv = parseState(device);
        if (stateRecv == null) return;
        String realTimePower = stateRecv.getRealTimePower();
        // A missing value is shown as 0 rather than leaving the number blank.
        if (TextUtils.isEmpty(realTimePower)) realTimePower = "0";

        TextView itemView = new TextView(container.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        itemView.setLayoutParams(params);
        // The label is a fixed prefix followed by the value and a trailing "w"; a stored power of
        // "15" ends in "15w".
        itemView.setText(String.format("\u529f\u7387 %sw", realTimePower));

        // resolveColorPrimary gives the theme's colorPrimary resource id, cached in the helper
        // after the first lookup, and ContextCompat.getColor turns that id into the colour.
        itemView.setTextColor(ContextCompat.getColor(container.getContext(), resolveColorPrimary(container.getContext())));
        container.addView(itemView);
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public <T> void updateState(BaseQuickAdapter<T, BaseViewHolder> adapter, Object item, int position, DeviceStateRecv stateRecv) {
        String value = stateRecv.getRealTimePower();
        // The empty check runs before the type check, so a push with no power value returns early
        // for any item.
        if (TextUtils.isEmpty(value)) return;
        if (!supportsDeviceType(getDeviceKey(item))) return;
        // The state is built fresh with only the power field, and saveState replaces the whole
        // content, so the stored JSON afterwards holds just this value.
        DeviceStateRecv dbStateRecv = new DeviceStateRecv();
        dbStateRecv.setRealTimePower(value);
        saveState(dbStateRecv, item);
    }
}
