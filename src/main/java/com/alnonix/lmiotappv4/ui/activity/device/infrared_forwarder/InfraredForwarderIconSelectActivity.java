/*
 * Lets the user pick one of seven infrared air-conditioner icons from a four-column grid and hands
 * the chosen code back to the calling screen. Icon codes are the strings "1" to "7", built from
 * the caption array's length, and each code selects both its image and its caption. Tapping a cell
 * returns RESULT_OK with an "iconCode" extra and closes the screen, so callers need to start it
 * for a result.
 */
package com.alnonix.lmiotappv4.ui.activity.device.infrared_forwarder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

import java.util.ArrayList;
import java.util.List;

public class InfraredForwarderIconSelectActivity extends BaseActivity {

    /**
     * Carries no extras; the choice comes back only through the activity result.
     */
    public static Intent getStartIntent(@NonNull Context context) {
        return new Intent(context, InfraredForwarderIconSelectActivity.class);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        Toolbar toolbar = (Toolbar) findView(R.id.activity_area_icon_select_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();
        toolbar.setTitle("选择图标");

        RecyclerView rv = (RecyclerView) findView(R.id.activity_area_icon_select_rv);
        // Four cells per row, so seven codes fill one row plus three cells of the next.
        rv.setLayoutManager(new GridLayoutManager(this, 4));
        rv.setHasFixedSize(true);

        final String[] labels = {"除湿", "关", "开", "取暖", "舒适", "温度", "制冷"};
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_rv_area_icon) {

            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setImageResource(R.id.item_rv_area_icon_iv, ResourceIconUtils.getInfraredAirIcon(item));
                // Codes are 1-based, so code "3" shows labels[2].
                helper.setText(R.id.item_rv_area_icon_tv, labels[Integer.valueOf(item) - 1]);
            }
        };

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String iconCode = (String) adapter.getItem(position);
                // A position with no item leaves the screen open without setting a result.
                if (iconCode == null) {
                    return;
                }
                Intent intent = new Intent();
                // Callers read the chosen code back under this key.
                intent.putExtra("iconCode", iconCode);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        rv.setAdapter(adapter);
        List<String> list = new ArrayList<>();
        // Deriving codes from labels.length keeps captions and grid items aligned.
        for (int i = 1; i <= labels.length; i++) {
            list.add(String.valueOf(i));
        }
        adapter.setNewData(list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_area_icon_select;
    }
}
