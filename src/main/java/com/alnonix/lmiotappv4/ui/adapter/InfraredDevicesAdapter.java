/*
 * Lists infrared devices and appends an add entry to each data set it is given. Binding derives an
 * app id from the part of the type id before the first '#', stores it on the item and uses it to
 * pick the icon.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredDevice;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

import java.util.List;

public class InfraredDevicesAdapter extends BaseQuickAdapter<InfraredDevice, BaseViewHolder> {

    public InfraredDevicesAdapter (Context context) {
        super(R.layout.item_rv_device_infrared_forwarder);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, InfraredDevice item) {
        helper.setText(R.id.item_rv_device_infrared_forward_tv, item.getTypeName());
        String icon = item.getTypeId();
        if (TextUtils.isEmpty(icon)) {
            // The app id is written only during binding, so an item gets one only once its row has
            // been shown.
            item.setAppId("");
            helper.setImageResource(R.id.item_rv_device_infrared_forward_iv, R.drawable
                    .ic_device_infrared_forwarder_kukong_learn);
            return;
        }
        String[] split = icon.split("#");
        String appId = "default_device";
        // For "abc#x" the app id is "abc"; a type id with no '#' splits into a single part and
        // keeps "default_device".
        if (split.length > 1) {
            appId = split[0];
        }
        helper.setImageResource(R.id.item_rv_device_infrared_forward_iv, ResourceIconUtils.getKukongForwarderIcon(appId));
        item.setAppId(appId);
    }

    @Override
    public void setNewData(@Nullable List<InfraredDevice> data) {
        if (null != data) {
            InfraredDevice infraredDevice = new InfraredDevice();
            // This entry splits into three parts, so binding gives it the app id "-1".
            infraredDevice.setTypeId("-1#-1#-1");
            infraredDevice.setTypeName(mContext.getString(R.string.device_infrared_forwarder_add));
            // The caller's list is changed in place, and a null list gets no add entry.
            data.add(infraredDevice);
        }
        super.setNewData(data);
    }
}
