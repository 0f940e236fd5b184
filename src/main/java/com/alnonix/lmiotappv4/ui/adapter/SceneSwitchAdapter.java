/*
 * Lists the scenes bound to a scene switch, plus a placeholder row for binding a new one. For cube
 * devices it also labels each row with a gesture. The device id fixed at construction is looked up
 * on every bind to decide whether those labels show.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

public class SceneSwitchAdapter extends BaseQuickAdapter<RecordEntity, BaseViewHolder> {
    private final String deviceId;
    /**
     * Five gesture labels matched to rows by adapter position.
     */
    private final String[] cubeActions = {"旋转90°","旋转180°","敲两下","摇一摇","推一推"};

    public SceneSwitchAdapter(String deviceId) {
        super(R.layout.item_rv_device_scene_switch);
        this.deviceId = deviceId;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, RecordEntity item) {
        // Key "-1" marks the "bind a scene" placeholder item
        if (TextUtils.equals(item.getKey(),"-1")){
            helper.setImageResource(R.id.item_rv_device_scene_switch_icon_iv,R.drawable.ic_add);
            helper.setText(R.id.item_rv_device_scene_switch_name_iv,
                    helper.itemView.getContext().getString(R.string.device_scene_switch_bind));
            helper.setVisible(R.id.item_rv_device_scene_switch_unbind_tv,false);
        } else {
            helper.setImageResource(R.id.item_rv_device_scene_switch_icon_iv,
                    ResourceIconUtils.getSceneLogo(item.getOnline()));
            helper.setText(R.id.item_rv_device_scene_switch_name_iv,item.getType());
            helper.setVisible(R.id.item_rv_device_scene_switch_unbind_tv,true);
        }
        // Unbind taps are registered with the adapter's child-click listener on every row. The
        // placeholder only hides the view.
        helper.addOnClickListener(R.id.item_rv_device_scene_switch_unbind_tv);

        if ("cube".equals(DeviceTypeUtils.getInstant().getAppDeviceSubtype(deviceId))){
            helper.setGone(R.id.item_rv_device_scene_switch_cube_action_tv,true);
            // Rows at position five or beyond keep the label visible but leave its text as
            // previously bound.
            if (helper.getAdapterPosition() < cubeActions.length){
                helper.setText(R.id.item_rv_device_scene_switch_cube_action_tv,
                        cubeActions[helper.getAdapterPosition()]);
            }
        } else {
            helper.setGone(R.id.item_rv_device_scene_switch_cube_action_tv,false);
        }
    }
}
