package com.alnonix.lmiotappv4.ui.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

/**
 * Binds devices as selectable rows; the selection is kept as a device id compared against each
 * item's device id.
 */
public class DeviceBindAdapter extends BaseQuickAdapter<DeviceDetail, BaseViewHolder> {

    private String selectedDeviceId = "";

    public DeviceBindAdapter() {
        super(R.layout.item_rv_mutual_control_device);
        setHasStableIds(true);
    }

    /**
     * Rebinds every row, since both the old and the new selected row must redraw.
     */
    public void setSelectedDeviceId(String deviceId) {
        selectedDeviceId = deviceId;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Positions past the data, such as header, footer or loading rows, use the position itself
        // as their id.
        if (position >= mData.size()) {
            return position;
        }
        DeviceDetail item = mData.get(position);
        // The id comes from the device id's hash, so items with equal device ids get the same id.
        return item.getDeviceId().hashCode();
    }

    public String getSelectedDeviceId() {
        return selectedDeviceId;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, DeviceDetail item) {
        helper
                .setImageResource(R.id.item_rv_mutual_control_device_icon_iv,
                        ResourceIconUtils.getDeviceIcon(item.getDeviceType(), ""))
                .setText(R.id.item_rv_mutual_control_device_name_tv, item.getDeviceName());
        boolean isSelected = TextUtils.equals(item.getDeviceId(), selectedDeviceId);
        helper.setChecked(R.id.item_rv_mutual_control_device_rb, isSelected);
        // The radio button is shown only on the selected row and is gone on all others.
        helper.setGone(R.id.item_rv_mutual_control_device_rb, isSelected);
    }
}
