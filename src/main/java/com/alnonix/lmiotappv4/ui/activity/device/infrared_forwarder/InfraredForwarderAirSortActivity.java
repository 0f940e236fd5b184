/*
 * Lets the user reorder learned infrared keys by long-press dragging in a four-column grid, then
 * hands the new order back to the caller. createIntent packs the keys under "keys", and initData
 * builds the adapter from them and attaches an ItemTouchHelper whose moves are applied to the
 * adapter. The completion menu item calls submitSortedKeys, which numbers the keys by position and
 * returns them under "newKeys".
 */
package com.alnonix.lmiotappv4.ui.activity.device.infrared_forwarder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearnedKeys;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.ui.adapter.HomeSortAdapterItemMoveImpl;
import com.alnonix.lmiotappv4.ui.adapter.InfraredForwarderAirAdapter;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class InfraredForwarderAirSortActivity extends BaseActivity {

    /**
     * Kept so onDestroy can detach the adapter; it stays null when no keys were passed.
     */
    private RecyclerView recyclerView;

    private InfraredForwarderAirAdapter adapter;

    /**
     * Writes each key's current position into its sequence field, so a list dragged into the order
     * B, A, C gets B="0", A="1", C="2". Image id, name, remark and date are then cleared, so the
     * returned keys carry the new sequence plus any fields left untouched. With no adapter,
     * because initData found no keys, the result is RESULT_CANCELED; in both cases the screen
     * finishes.
     */
    private void submitSortedKeys() {
        if (adapter != null) {
            List<InfraredForwarderLearnedKeys.Recv.Key> keyList = adapter.getData();
            int size = keyList.size();
            for (int i = 0; i < size; i++) {
                InfraredForwarderLearnedKeys.Recv.Key key = keyList.get(i);
                // The name is logged before the lines below clear it.
                Logger.d(key.getKeyName());
                key.setKeySeq(String.valueOf(i));
                key.setImgId(null);
                key.setKeyName(null);
                key.setRemark(null);
                key.setDateTime(null);
            }
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("newKeys", (ArrayList<? extends Parcelable>) keyList);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_common_complete, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter from the RecyclerView as the screen is destroyed.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_common_complete_action_complete) {
            submitSortedKeys();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the launch intent; a result from this screen carries the reordered keys in the
     * "newKeys" extra.
     */
    public static Intent createIntent(@NonNull Context context,
                                      @NonNull ArrayList<InfraredForwarderLearnedKeys.Recv.Key> keys) {
        Intent intent = new Intent(context, InfraredForwarderAirSortActivity.class);
        intent.putParcelableArrayListExtra("keys", keys);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_sort;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setSupportActionBar((Toolbar) findView(R.id.activity_home_sort_toolbar));
        enableHomeAsUp();
        setTitle("按键顺序整理");
        TextView contentTV = (TextView) findView(R.id.activity_auto_type_notice_tv);
        contentTV.setText("长按拖动排序");
        findView(R.id.activity_auto_type_change_btn).setVisibility(View.GONE);

        // Without a "keys" extra the grid is never set up and adapter stays null, which
        // submitSortedKeys turns into a cancelled result.
        ArrayList<InfraredForwarderLearnedKeys.Recv.Key> keys = getIntent().getParcelableArrayListExtra("keys");
        if (keys == null)
            return;

        recyclerView = (RecyclerView) findView(R.id.activity_home_sort_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new InfraredForwarderAirAdapter(this, keys);
        adapter.setPlainIcons(true);
        recyclerView.setAdapter(adapter);
        HomeSortAdapterItemMoveImpl.ItemMoveListener itemMoveListener = new HomeSortAdapterItemMoveImpl.ItemMoveListener() {
            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                // Each drag step moves the item inside the adapter's list, so getData already
                // holds the new order when submitSortedKeys runs.
                adapter.moveItem(fromPosition, toPosition);
            }

            // Removal events do nothing here; only moves change the list.
            @Override
            public void onItemRemoved(int position) {
            }
        };
        HomeSortAdapterItemMoveImpl homeSortAdapterItemMove = new HomeSortAdapterItemMoveImpl(itemMoveListener, 2);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(homeSortAdapterItemMove);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }
}
