/*
 * Lists scenes and devices that can be bound, built from plain BindItem values. itemKind chooses
 * both the icon source and its background shape.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

import java.util.List;

public class SceneSwitchBindAdapter extends BaseQuickAdapter<SceneSwitchBindAdapter.BindItem, BaseViewHolder> {
    public SceneSwitchBindAdapter(@Nullable List<BindItem> data) {
        super(R.layout.item_rv_scene_list,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BindItem item) {
        // Scenes get getSceneLogo of deviceType over the scene background. Devices get
        // getDeviceIcon of type concatenated with subtype, plus modelCode, over the device
        // background. Example: type 'a' and subtype 'b' look up 'ab'.
        helper.setImageResource(R.id.item_rv_scene_list_icon_iv,
                item.itemKind == 0 ?
                        ResourceIconUtils.getSceneLogo(item.deviceType) :
                        ResourceIconUtils.getDeviceIcon(item.deviceType+item.deviceSubtype, item.modelCode));
        helper.setBackgroundRes(R.id.item_rv_scene_list_icon_iv,
                item.itemKind == 0 ?
                        R.drawable.shape_scene_logo_bg :
                        R.drawable.shape_device_logo_normal);
        helper.setText(R.id.item_rv_scene_list_title_tv,item.title);
    }

    /**
     * Immutable row data. Any non-zero itemKind is treated as a device.
     */
    public static class BindItem{
        public final String key;
        public final String title;
        public final String deviceType;
        public final String deviceSubtype;
        public final String modelCode;
        // 0 = scene, otherwise device
        public final int itemKind;

        public BindItem(String key, String title, String deviceType,String deviceSubtype,String modelCode,int itemKind) {
            this.key = key;
            this.title = title;
            this.deviceType = deviceType;
            this.deviceSubtype = deviceSubtype;
            this.modelCode = modelCode;
            this.itemKind = itemKind;
        }
    }
}
