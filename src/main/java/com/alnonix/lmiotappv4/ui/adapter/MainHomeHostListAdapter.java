/*
 * Lists host entries as a name line and a host id line. The name line joins the suffix, or the
 * scheme when the suffix is empty, with a status label derived from the remark.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;

import java.util.List;

public class MainHomeHostListAdapter extends BaseQuickAdapter<SceneConfig,BaseViewHolder> {

    public MainHomeHostListAdapter(@Nullable List<SceneConfig> data) {
        super(R.layout.item_rv_home_host_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SceneConfig item) {
        String state = item.getRemark();
        if (!TextUtils.isEmpty(state)) {
            // Lower-casing lets values such as "WAIT" or "False" match the checks below; a null or
            // empty remark stays as it is and gets no label.
            state = state.toLowerCase();
        }
        String stateDesc = "";
        if (TextUtils.equals(state, "wait")) {
            stateDesc = "等待授权";
        } else if (TextUtils.equals(state, "false")) {
            stateDesc = "不可用";
        }

        // With no label the text ends in a space; for example, a suffix "Hall" gives "Hall ".
        helper.setText(R.id.item_rv_home_host_list_name_tv,
                String.format("%s %s", TextUtils.isEmpty(item.getSuffix()) ?
                        item.getScheme() : item.getSuffix(), stateDesc));
        helper.setText(R.id.item_rv_home_host_list_host_tv,
                helper.itemView.getContext().getString(R.string.main_home_host_id, item.getName()));
    }
}
