/*
 * Binds automation entries to a row showing an icon chosen by type, the name, and an enable
 * switch. Taps on the switch are passed to the adapter's child-click listener and are not handled
 * here.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoList;

public class MainAutoAdapter extends BaseQuickAdapter<AutoList.Recv.Auto, BaseViewHolder> {

    public MainAutoAdapter() {
        super(R.layout.item_rv_auto);
    }

    @Override
    protected void convert(BaseViewHolder helper, AutoList.Recv.Auto item) {
        // Only the four listed type strings set a background; for any other type this method sets
        // none.
        switch (item.getType()) {
            case "time":
                helper.setBackgroundRes(R.id.item_rv_auto_icon_iv,
                        R.drawable.ic_fragment_auto_adapter_time);
                break;
            case "device":
                helper.setBackgroundRes(R.id.item_rv_auto_icon_iv,
                        R.drawable.ic_fragment_personal_device);
                break;
            case "linkage":
                helper.setBackgroundRes(R.id.item_rv_auto_icon_iv,
                        R.drawable.ic_fragment_auto_adapter_sensor);
                break;
            case "community":
                helper.setBackgroundRes(R.id.item_rv_auto_icon_iv,
                        R.drawable.ic_fragment_auto_adapter_community);
                break;
        }
        helper.setText(R.id.item_rv_auto_title_tv, item.getName());
        SwitchCompat sw = helper.getView(R.id.item_rv_auto_enable_sw);
        // TextUtils.equals is null-safe, so a null status shows the switch off, and only exactly
        // "1" turns it on.
        sw.setChecked(TextUtils.equals(item.getStatus(), "1"));
        // Registers the switch id so that its clicks reach the child-click listener set on this
        // adapter.
        helper.addOnClickListener(R.id.item_rv_auto_enable_sw);
    }
}
