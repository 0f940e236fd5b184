/*
 * Shows learned infrared keys as icon cards, sorted by key sequence whenever new data is set.
 * Icons are tinted gray unless plain icons are switched on. setItemPressed recolors a card that is
 * on screen, and moveItem shifts one key to a new slot and tells the view about the move.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.bean.device.infrared_forwarder.InfraredForwarderLearnedKeys;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InfraredForwarderAirAdapter extends BaseQuickAdapter<InfraredForwarderLearnedKeys.Recv.Key, BaseViewHolder> {

    private int tintColor;
    private boolean plainIcons;

    public InfraredForwarderAirAdapter(Context mContext, List<InfraredForwarderLearnedKeys.Recv.Key> data) {
        super(R.layout.item_rv_device_infrared_forwarder_air, data);
        this.mContext = mContext;
        tintColor = Color.GRAY;
    }

    @Override
    protected void convert(BaseViewHolder helper, InfraredForwarderLearnedKeys.Recv.Key item) {
        String imgId = item.getImgId();
        imgId = TextUtils.isEmpty(imgId) ? "" : imgId;
        int airIconId = ResourceIconUtils.getInfraredAirIcon(imgId);
        if (plainIcons) {
            helper.setImageResource(R.id.item_rv_device_infrared_forward_air_iv, airIconId);
        } else {
            Drawable icon = mContext.getResources().getDrawable(airIconId);
            // mutate gives this drawable its own state, so the tint does not spread to other users
            // of the same resource.
            icon = DrawableCompat.wrap(icon).mutate();
            DrawableCompat.setTint(icon, tintColor);
            helper.setImageDrawable(R.id.item_rv_device_infrared_forward_air_iv, icon);
        }
        helper.setText(R.id.item_rv_device_infrared_forward_air_tv, item.getKeyName());
    }

    @Override
    public void setNewData(@Nullable List<InfraredForwarderLearnedKeys.Recv.Key> data) {
        // The caller's list is sorted in place before it is handed over.
        sortKeys(data);
        super.setNewData(data);
    }

    private void sortKeys(List<InfraredForwarderLearnedKeys.Recv.Key> data) {
        if (null == data) {return;}
        Collections.sort(data, new Comparator<InfraredForwarderLearnedKeys.Recv.Key>() {
            @Override
            public int compare(InfraredForwarderLearnedKeys.Recv.Key o1, InfraredForwarderLearnedKeys.Recv.Key o2) {
                String seq1 = TextUtils.isEmpty(o1.getKeySeq()) ? "0" : o1.getKeySeq();
                String seq2 = TextUtils.isEmpty(o2.getKeySeq()) ? "0" : o2.getKeySeq();
                // This is string order, so "10" sorts before "2", and an empty or null sequence
                // counts as "0". Collections.sort is stable, so keys with equal sequences keep
                // their order.
                return seq1.compareTo(seq2);
            }
        });
    }

    public void setPlainIcons(boolean plainIcons) {
        this.plainIcons = plainIcons;
        notifyDataSetChanged();
    }

    public void setItemPressed(int pos, boolean pressed) {
        CardView view = (CardView) getViewByPosition(pos, R.id.item_rv_device_infrared_forward_air_root);
        // getViewByPosition finds nothing for a row that is not laid out, so off-screen rows are
        // left unchanged.
        if (view == null) {
            return;
        }
        if (pressed) {
            view.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.device_infrared_forwarder_air_item_press));
        } else {
            view.setCardBackgroundColor(Color.WHITE);
        }
    }

    public void moveItem(int from, int to) {
        if (null == mData || mData.isEmpty()) {
            return;
        }
        // Adjacent swaps shift the key one slot at a time: moving 1 to 3 swaps 1 with 2, then 2
        // with 3, so the key ends at 3 and the two keys after it each move up one.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(mData, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(mData, i, i - 1);
            }
        }
        // Only the move is announced, so the moved rows are not rebound.
        notifyItemMoved(from, to);
    }
}
