/*
 * Shows areas as a sectioned list: header entries carry only a title and use the primary layout,
 * and the other entries wrap a DeviceState2 and use the secondary layout. The constructor resolves
 * the theme's colorPrimary once, and convert uses it to tint the leading number of each row's
 * count text.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.entity.DeviceState2;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

import java.util.List;

public class MainAreaAdapter extends BaseSectionQuickAdapter<MainAreaAdapter.AreaSectionEntity, BaseViewHolder> {

    /**
     * Holds the colorPrimary lookup made in the constructor. createCountSpan reads its resourceId
     * on every bind, so the lookup must happen before any row is drawn.
     */
    private TypedValue typedValue;

    public MainAreaAdapter(Context context, List<AreaSectionEntity> data) {
        super(R.layout.item_rv_area_secondary, R.layout.item_rv_area_primary, data);
        mContext = context;
        typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
    }

    @Override
    protected void convert(BaseViewHolder helper, AreaSectionEntity item) {
        helper.setText(R.id.item_rv_area_second_title_tv, item.t.getValue());
        helper.setImageResource(R.id.item_rv_area_second_icon_iv,
                ResourceIconUtils.getAreaIcon(item.t.getExtra()));
        // For priority 12 and minValue 30 the text is "12/30", and the first two characters take
        // the color, since two is the length of "12".
        String count = String.valueOf(item.t.getPriority());
        helper.setText(R.id.item_rv_area_second_count_tv, createCountSpan(
                count + "/" + item.t.getMinValue(), count.length()));
    }

    @Override
    protected void convertHead(BaseViewHolder helper, AreaSectionEntity item) {
        helper.setText(R.id.item_rv_area_primary_title_tv, item.header);
    }

    private SpannableString createCountSpan(String text, int primarySize) {
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                mContext.getResources().getColor(typedValue.resourceId));
        // The span runs from index 0 up to, but not including, primarySize, so only the part
        // before the slash is colored. EXCLUSIVE_EXCLUSIVE keeps the span from growing when text
        // is inserted at either edge.
        spannableString.setSpan(colorSpan, 0, primarySize,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;

    }

    public static class AreaSectionEntity extends SectionEntity<DeviceState2> {

        public AreaSectionEntity(boolean isHeader, String header) {
            super(isHeader, header);
        }

        public AreaSectionEntity(DeviceState2 area) {
            super(area);
        }
    }
}
