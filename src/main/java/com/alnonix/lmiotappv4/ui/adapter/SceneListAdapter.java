/*
 * Binds scene records to list rows. Each row shows the record's type string as its title and a
 * scene logo that ResourceIconUtils picks from the record's online value.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

public class SceneListAdapter extends BaseQuickAdapter<RecordEntity, BaseViewHolder> {
    public SceneListAdapter() {
        super(R.layout.item_rv_scene_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordEntity item) {
        helper.setImageResource(R.id.item_rv_scene_list_icon_iv, ResourceIconUtils.getSceneLogo(item.getOnline()));
        helper.setText(R.id.item_rv_scene_list_title_tv,item.getType());
    }
}
