/*
 * Shows items grouped under section headers, each item row carrying a radio button that the user
 * toggles. A tap flips the selection flag stored on the row's entity and rebinds that row, so the
 * button always reflects the data. getSelectedItems then collects the selected items, and
 * convertHead fills each header with a title and a count.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.bean.home.HomeImportSectionEntity;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeImportAdapter extends BaseSectionQuickAdapter<HomeImportSectionEntity, BaseViewHolder> {

    public HomeImportAdapter(Context mContext, List<HomeImportSectionEntity> data) {
        super(R.layout.item_rv_home_import, R.layout.item_rv_home_import_section, data);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeImportSectionEntity item) {
        HomeItem homeItem = item.t;
        if (null == homeItem) {
            return;
        }
        RadioButton radioButton = helper.getView(R.id.item_rv_home_import_rb);
        // The button mirrors the entity's flag on every bind, which keeps a recycled row from
        // showing another row's state.
        radioButton.setChecked(item.isSelect());
        if (!item.isHeader) {
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = radioButton.isChecked();
                    // The adapter position counts header views added to the adapter, so
                    // subtracting their number gives the data index; getItem returns null for an
                    // index outside the data.
                    HomeImportSectionEntity homeImportSectionEntity = getItem(helper.getAdapterPosition() - getHeaderLayoutCount());
                    if (homeImportSectionEntity == null) {
                        return;
                    }
                    homeImportSectionEntity.setSelect(!checked);
                    // Only the flag changes here; rebinding the row is what makes the radio button
                    // show the new value.
                    notifyItemChanged(helper.getAdapterPosition());
                }
            });
        } else {
            helper.itemView.setOnClickListener(null);
        }
        int pos = homeItem.getItemType();
        String key = homeItem.getTitle();
        helper.setText(R.id.item_rv_home_import_title_tv, homeItem.getExtra());
        // Type 1 uses the device icon with the item's hint, type 2 the scene logo and type 3 the
        // area icon, each keyed by the title; any other type sets no icon.
        switch (pos) {
            case 1:
                helper.setImageResource(R.id.item_rv_home_import_icon_iv, ResourceIconUtils.getDeviceIcon(key, item.t.getHint()));
                break;
            case 2:
                helper.setImageResource(R.id.item_rv_home_import_icon_iv, ResourceIconUtils.getSceneLogo(key));
                break;
            case 3:
                helper.setImageResource(R.id.item_rv_home_import_icon_iv, ResourceIconUtils.getAreaIcon(key));
                break;
        }
    }

    @Override
    protected void convertHead(BaseViewHolder helper, HomeImportSectionEntity item) {
        helper.setText(R.id.item_rv_home_import_section_title_tv, item.header);
        helper.setText(R.id.item_rv_home_import_section_count_tv, String.valueOf(item.getSize()));
    }

    public List<HomeItem> getSelectedItems() {
        if (null == mData || mData.isEmpty()) {return new ArrayList<HomeItem>();}
        List<HomeItem> selected = new ArrayList<>();
        // Header entries are included too if they carry an item and are selected. The result keeps
        // list order and is a new list, which is empty when there is no data.
        for (HomeImportSectionEntity section : mData) {
            if (null == section.t || !section.isSelect()) {continue;}
            selected.add(section.t);
        }
        return selected;
    }
}
