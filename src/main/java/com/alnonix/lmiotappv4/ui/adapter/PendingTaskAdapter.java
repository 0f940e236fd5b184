/*
 * Shows a sectioned list in which each PendingTask is either a header carrying a title or an item
 * wrapping a DeviceDetail or RecordEntity. The base class sends headers to convertHead and items
 * to convert, which picks the title and icon by the wrapped object's runtime type.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

import java.util.List;

public class PendingTaskAdapter extends BaseSectionQuickAdapter<PendingTaskAdapter.PendingTask, BaseViewHolder> {

    public PendingTaskAdapter(List<PendingTask> data) {
        super(R.layout.item_rv_home_import, R.layout.item_rv_home_import_section, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, PendingTask item) {
        // The radio button is hidden for every item. Objects of any other type get only this step
        // and keep the title and icon from a previous binding.
        holder.setGone(R.id.item_rv_home_import_rb,false);
        if (item.t instanceof DeviceDetail){
            DeviceDetail dd = (DeviceDetail) item.t;

            holder.setText(R.id.item_rv_home_import_title_tv,dd.getDeviceName());
            // The icon lookup key is the device type with the zone id appended.
            holder.setImageResource(R.id.item_rv_home_import_icon_iv, ResourceIconUtils.getDeviceIcon(dd.getDeviceType()+dd.getZoneId(), dd.getOnline()));
        } else if (item.t instanceof RecordEntity){
            RecordEntity recordEntity = (RecordEntity) item.t;

            holder.setText(R.id.item_rv_home_import_title_tv,recordEntity.getType());
            // Scene records show their type string as the title and an icon chosen from their
            // online value.
            holder.setImageResource(R.id.item_rv_home_import_icon_iv,ResourceIconUtils.getSceneLogo(recordEntity.getOnline()));
        }
    }

    @Override
    protected void convertHead(BaseViewHolder holder, PendingTask item) {
        holder.setText(R.id.item_rv_home_import_section_title_tv,item.header);
        // Headers hide their count view and show only the title.
        holder.setGone(R.id.item_rv_home_import_section_count_tv,false);
    }

    /**
     * The two-argument constructor builds a header and the single-object one builds an item stored
     * in t, which convert inspects.
     */
    public static class PendingTask extends SectionEntity<Object> {

        public PendingTask(boolean isHeader, String header) {
            super(isHeader, header);
        }

        public PendingTask(Object o) {
            super(o);
        }
    }
}
