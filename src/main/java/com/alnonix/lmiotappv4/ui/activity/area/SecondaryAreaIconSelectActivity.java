/*
 * Lets the user pick one of 36 area icon codes, "0" through "35", from a four-column grid. Each
 * cell shows the icon and name that ResourceIconUtils resolves from the code. A tap returns the
 * chosen code as "iconCode" with RESULT_OK and closes the screen.
 */
package com.alnonix.lmiotappv4.ui.activity.area;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

import java.util.ArrayList;
import java.util.List;

public class SecondaryAreaIconSelectActivity extends BaseActivity {
    @Override
    protected void initData(Bundle savedInstanceState) {
        Toolbar toolbar = findView(R.id.activity_area_icon_select_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();
        setTitle(getString(R.string.area_create_icon_select));

        RecyclerView rv = findView(R.id.activity_area_icon_select_rv);
        rv.setLayoutManager(new GridLayoutManager(this, 4));
        // The vertical and horizontal dividers together draw grid lines between the cells.
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL));
        rv.setHasFixedSize(true);

        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_rv_area_icon) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setImageResource(R.id.item_rv_area_icon_iv, ResourceIconUtils.getAreaIcon(item));
                helper.setText(R.id.item_rv_area_icon_tv, ResourceIconUtils.getAreaNameRes(item));
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String item = (String) adapter.getItem(position);
                // Every entry added below is a number string, so this empty check only protects
                // against a position with no item.
                if (TextUtils.isEmpty(item)) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("iconCode", item);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        rv.setAdapter(adapter);
        List<String> urls = new ArrayList<>();
        // The codes are the decimal strings of 0 to 35, and they are passed unchanged to the icon
        // and name lookups.
        for (int i = 0; i < 36; i++) {
            urls.add(String.valueOf(i));
        }
        adapter.setNewData(urls);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_area_icon_select;
    }
}
