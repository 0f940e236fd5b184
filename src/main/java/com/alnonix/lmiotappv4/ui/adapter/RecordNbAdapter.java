/*
 * Binds smart-lock event records to rows. Each row has a date header only where the date changes,
 * a time, an unlock-way icon, and a text naming who acted, how, and whether it succeeded. User
 * codes are resolved to names through a map that callers fill via setUserNames or getUserNames.
 * The map is read at bind time, so changes appear only when rows rebind.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockState;
import com.alnonix.lmiotappv4.util.DateUtils;
import com.alnonix.lmiotappv4.util.DeviceUtils;

import java.util.HashMap;

public class RecordNbAdapter extends BaseQuickAdapter<NBLockState.Recv, BaseViewHolder> {
    private HashMap<String,String> userNames;

    public RecordNbAdapter() {
        super(R.layout.item_rv_record);
    }

    public void setUserNames(HashMap<String, String> userNames) {
        this.userNames = userNames;
    }

    /**
     * Creates the map on first access so callers can add entries without a null check. The created
     * map is then the one convert reads.
     */
    public HashMap<String, String> getUserNames() {
        if (userNames == null) userNames = new HashMap<>();
        return userNames;
    }

    @Override
    protected void convert(BaseViewHolder helper, NBLockState.Recv item) {
        // Part 0 of the split is the date used for the header comparison, and part 1 is the shown
        // time.
        String date = item.getDateTime();
        String[] s = date.split(" ");
        date = s[0];
        helper.setText(R.id.item_rv_record_date_time_tv,s[1]);
        TextView dateTV = helper.getView(R.id.item_rv_record_date_tv);
        // The first row always shows the date, and later rows hide it when the previous item has
        // the same date part.
        if (helper.getAdapterPosition() == 0){
            dateTV.setText(DateUtils.getDisplayDate(dateTV.getContext(),date));
            dateTV.setVisibility(View.VISIBLE);
        } else {
            NBLockState.Recv lastData = getItem(helper.getAdapterPosition() - 1);
            if (lastData != null){
                String lastDate = lastData.getDateTime().split(" ")[0];
                if (TextUtils.equals(date,lastDate)){
                    dateTV.setText("");
                    dateTV.setVisibility(View.GONE);
                } else {
                    dateTV.setText(DateUtils.getDisplayDate(dateTV.getContext(),date));
                    dateTV.setVisibility(View.VISIBLE);
                }
            } else {
                dateTV.setText(DateUtils.getDisplayDate(dateTV.getContext(),date));
                dateTV.setVisibility(View.VISIBLE);
            }
        }

        Context context = helper.itemView.getContext();

        int icon = -1;
        String lockWayText;
        // Only the value 'on' counts as success. Anything else, including null, yields the failure
        // text.
        String resultText = TextUtils.equals(item.getValue(),"on") ?
                context.getString(R.string.device_lock_lock_way_success) :
                context.getString(R.string.device_lock_lock_way_failure);
        // The icon is hidden first, and only the five known codes below show it again.
        helper.setGone(R.id.item_rv_record_icon_iv,false);
        String lockWay = item.getLockWay();
        lockWayText = DeviceUtils.getLockWayNbText(context,lockWay);
        // Map the unlock way code to an icon index
        switch (lockWay){
            case "00":
                icon = 0;
                break;
            case "01":
                icon = 1;
                break;
            case "02":
                icon = 2;
                break;
            case "05":
                icon = 4;
                break;
            case "03":
                icon = 3;
                break;
            default:
                break;
        }
        switch (icon){
            case 0:
                helper.setGone(R.id.item_rv_record_icon_iv,true);
                helper.setImageResource(R.id.item_rv_record_icon_iv, R.drawable.ic_device_nb_un_lock_way_1);
                break;
            case 1:
                helper.setGone(R.id.item_rv_record_icon_iv,true);
                helper.setImageResource(R.id.item_rv_record_icon_iv, R.drawable.ic_device_nb_un_lock_way_2);
                break;
            case 2:
                helper.setGone(R.id.item_rv_record_icon_iv,true);
                helper.setImageResource(R.id.item_rv_record_icon_iv, R.drawable.ic_device_nb_un_lock_way_3);
                break;
            case 3:
                helper.setGone(R.id.item_rv_record_icon_iv,true);
                helper.setImageResource(R.id.item_rv_record_icon_iv, R.drawable.ic_device_nb_un_lock_way_4);
                break;
            case 4:
                helper.setGone(R.id.item_rv_record_icon_iv,true);
                helper.setImageResource(R.id.item_rv_record_icon_iv, R.drawable.ic_device_nb_un_lock_way_5);
                break;
        }

        String code = item.getUserCode();
        String userName = code;
        // Falls back to the raw user code when no name is mapped for it.
        if (userNames != null && userNames.containsKey(code)){
            userName = userNames.get(code);
        }

        // Example: a name N gives 'N', a newline, then the lock-way text and result joined by a
        // space. The trim drops the leading newline when the name is empty.
        helper.setText(R.id.item_rv_record_tv,(userName+"\n"+lockWayText+" "+resultText).trim());
        // The label appears only for a non-empty code other than 'app' in any letter case, and its
        // taps go to the adapter's child-click listener.
        helper.setGone(R.id.item_rv_record_label_tv,!TextUtils.isEmpty(code)
                && !TextUtils.equals(code.toLowerCase(),"app")
        );
        helper.addOnClickListener(R.id.item_rv_record_label_tv);
    }
}
