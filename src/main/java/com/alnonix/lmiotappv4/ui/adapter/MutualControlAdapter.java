/*
 * Lists mutual-control groups and their devices in one RecyclerView and lets the user pick devices
 * up to a limit. Each row's type comes from the device object itself. Types 3 and 4 inflate the
 * group layout, every other type the device layout, and onBindViewHolder fills each by type.
 * Tapping a type-2 row runs toggleSelect, which flips the device's own select flag and mirrors it
 * into a map keyed by device id, so the flag and the map must always change together. Delete and
 * remove taps are forwarded to the listener set through setOnItemChildClickListener.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceMutualControl;

import java.util.HashMap;
import java.util.List;

public class MutualControlAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference, so toggleSelect and clearSelection change the caller's device objects
     * directly. It may be null, which getItemCount and getItem treat as an empty list.
     */
    private List<DeviceMutualControl.GroupsDevicesRecv.Device> devices;
    /**
     * Selected devices keyed by device id. Devices sharing an id take one entry, so the limit in
     * toggleSelect counts ids rather than rows.
     */
    private HashMap<String, DeviceMutualControl.GroupsDevicesRecv.Device> selectedDevices;
    private BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener;
    /**
     * Slots already used elsewhere, subtracted from the limit of five in toggleSelect. A negative
     * value is stored back as 0 on the next selection attempt.
     */
    private int selectOffset;

    public MutualControlAdapter(Context context, List<DeviceMutualControl.GroupsDevicesRecv.Device> devices) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.devices = devices;
        this.selectedDevices = new HashMap<>();
    }

    public HashMap<String, DeviceMutualControl.GroupsDevicesRecv.Device> getSelectedDevices() {
        return selectedDevices;
    }

    /**
     * Resets both the per-device flags and the map so they stay consistent. It does not notify the
     * adapter, so checked radio buttons on screen change only after the next rebind.
     */
    public void clearSelection(){
        if (devices != null){
            for (DeviceMutualControl.GroupsDevicesRecv.Device device:devices){
                device.setSelect(false);
            }
        }
        selectedDevices.clear();
    }

    /**
     * Returns null when the list is null or empty, or when position is at or past its end, instead
     * of letting devices.get throw.
     */
    @Nullable
    public DeviceMutualControl.GroupsDevicesRecv.Device getItem(int position){
        if (devices == null || devices.isEmpty()) return null;
        if (position >= devices.size()) return null;
        return devices.get(position);
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type is whatever getType returns on the device, and onCreateViewHolder picks the
        // layout from this value.
        return devices.get(position).getType();
    }

    public void setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener l){
        this.onItemChildClickListener = l;
    }

    // View types: 3 = group, 4 = disabled group, 1 = empty device slot, 2 = selectable device
    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, int position) {
        final DeviceMutualControl.GroupsDevicesRecv.Device device = devices.get(position);
        int type = getItemViewType(position);
        if (type == 3 || type == 4){
            if (type == 3){
                holder.setText(R.id.item_rv_mutual_control_group_title_tv,device.getGroupName());
                // Groups with an empty id show no delete action.
                holder.setVisible(R.id.item_rv_mutual_control_group_delete_tv,!TextUtils.isEmpty(device.getGroupId()));
                // The position is read at click time through getAdapterPosition, so it stays
                // correct after rows move. The adapter argument is null because this class is not
                // a BaseQuickAdapter.
                holder.getView(R.id.item_rv_mutual_control_group_delete_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemChildClickListener != null){
                            onItemChildClickListener.onItemChildClick(null,v,holder.getAdapterPosition());
                        }
                    }
                });
            } else {
                holder.setText(R.id.item_rv_mutual_control_group_title_tv,
                        context.getString(R.string.device_switch_mutual_control_group_disable));
                holder.setVisible(R.id.item_rv_mutual_control_group_delete_tv,false);
                holder.getView(R.id.item_rv_mutual_control_group_delete_tv).setOnClickListener(null);
            }
            holder.itemView.setOnClickListener(null);
        } else if (type == 1){
            holder.setVisible(R.id.item_rv_mutual_control_device_rb,false);
            holder.setChecked(R.id.item_rv_mutual_control_device_rb,false);
            holder.getView(R.id.item_rv_mutual_control_device_rb).setOnClickListener(null);
            String text = device.getDeviceName();
            // With no device name the row shows a placeholder text and no remove icon. With a name
            // it shows the name and a remove icon whose taps go to the child-click listener.
            if (TextUtils.isEmpty(text)){
                holder.setText(R.id.item_rv_mutual_control_device_name_tv,
                        context.getString(R.string.device_switch_mutual_control_no_device));
                holder.setVisible(R.id.item_rv_mutual_control_device_remove_iv,false);
                holder.getView(R.id.item_rv_mutual_control_device_remove_iv).setOnClickListener(null);
            } else {
                holder.setText(R.id.item_rv_mutual_control_device_name_tv,text);
                holder.setVisible(R.id.item_rv_mutual_control_device_remove_iv,true);
                holder.getView(R.id.item_rv_mutual_control_device_remove_iv)
                        .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemChildClickListener != null){
                            onItemChildClickListener.onItemChildClick(null,v,holder.getAdapterPosition());
                        }
                    }
                });
            }
            holder.itemView.setOnClickListener(null);
        } else if (type == 2){
            holder.setText(R.id.item_rv_mutual_control_device_name_tv,device.getDeviceName());
            holder.setVisible(R.id.item_rv_mutual_control_device_remove_iv,false);
            holder.getView(R.id.item_rv_mutual_control_device_remove_iv).setOnClickListener(null);

            // The radio button mirrors the device's select flag and is made non-clickable, so taps
            // reach the row listener, which updates flag and map together through toggleSelect.
            RadioButton radioButton = (RadioButton) holder.getView(R.id.item_rv_mutual_control_device_rb);
            radioButton.setChecked(device.isSelect());
            radioButton.setVisibility(View.VISIBLE);
            radioButton.setClickable(false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelect(device,holder.getAdapterPosition());
                }
            });
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        if (viewType == 3
                || viewType == 4){
            holder = new BaseViewHolder(inflater.inflate(R.layout.item_rv_mutual_control_group,parent,false));
        } else {
            holder = new BaseViewHolder(inflater.inflate(R.layout.item_rv_mutual_control_device,parent,false));
        }
        return holder;
    }

    /**
     * Replaces the list and rebinds every row but leaves selectedDevices untouched, so entries
     * from the old list stay selected until clearSelection is called.
     */
    public void setDevices(List<DeviceMutualControl.GroupsDevicesRecv.Device> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    public void setSelectOffset(int selectOffset) {
        this.selectOffset = selectOffset;
    }

    public int getSelectOffset() {
        return selectOffset;
    }

    // At most 5 devices minus the offset may be selected at once
    private void toggleSelect(DeviceMutualControl.GroupsDevicesRecv.Device device, int adapterPosition) {
        // Deselecting is never limited. Selecting checks the limit first, and at the limit it
        // shows a toast and returns without changing the flag, the map or the row.
        if (device.isSelect()){
            device.setSelect(false);
            selectedDevices.remove(device.getDeviceId());
        } else {
            if (selectOffset < 0){
                selectOffset = 0;
            }
            // Example: with selectOffset 2 the limit is 3, so once three ids are in the map a
            // fourth tap shows the toast. With selectOffset -1 the offset becomes 0 and five are
            // allowed. An offset of 5 or more blocks every new selection.
            if (selectedDevices.size() >= 5 - selectOffset){
                Toast.makeText(context,
                        R.string.device_switch_mutual_control_max_device_count,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            device.setSelect(true);
            selectedDevices.put(device.getDeviceId(),device);
        }
        notifyItemChanged(adapterPosition);
    }
}
