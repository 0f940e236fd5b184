/*
 * Binds device history records to rows. Each row shows its time, a date header only where the date
 * changes, and a text built according to the mode fixed at construction. Mode 2 formats sensor
 * values with deviceCode, and mode 3 parses status through convertDeviceStatus with languageTag,
 * so setRecordParams must be called before those rows bind.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceRecord;
import com.alnonix.lmiotappv4.util.DateUtils;
import com.alnonix.lmiotappv4.util.DeviceUtils;
import com.alnonix.lmiotappv4.util.SensorValueUtils;

public class RecordAdapter extends BaseQuickAdapter<DeviceRecord.Recv.Record, BaseViewHolder> {
    private int recordMode;
    private String deviceCode;
    private String languageTag;

    public RecordAdapter(int mode) {
        super(R.layout.item_rv_record);
        this.recordMode = mode;
    }

    public void setRecordParams(String deviceCode, String languageTag){
        this.deviceCode = deviceCode;
        this.languageTag = languageTag;
    }

    private void convertDeviceStatus(BaseViewHolder holder, DeviceRecord.Recv.Record r) {
        String status = r.getStatus();

        // An empty status returns before any view is touched, so the text and icon views keep
        // whatever a recycled holder showed.
        if (TextUtils.isEmpty(status)) return;

        Context context = holder.itemView.getContext();
        // Online/offline records show the raw status with no icon.
        if ("onoffline".equals(r.getRecordType())){
            holder.setText(R.id.item_rv_record_tv,status);
            holder.setGone(R.id.item_rv_record_icon_iv,false);
        } else {
            // Statuses containing '#' are parsed by DeviceUtils.parseLockRecord. Index 1 of its
            // result is matched against the codes below, and index 3 is the text shown.
            if (status.contains("#")){
                // The icon is hidden first and shown again only when the code matches a case
                // below, so an unknown code leaves no icon.
                holder.setGone(R.id.item_rv_record_icon_iv,false);
                String[] result = DeviceUtils.parseLockRecord(context,status,languageTag);
                int icon = -1;
                // Map the unlock way code to an icon index
                switch (result[1]){
                    case "00":
                        icon = 0;
                        break;
                    case "01":
                        icon = 1;
                        break;
                    case "02":
                        icon = 2;
                        break;
                    // Code '05' maps to index 4 and '03' to 3, so '05' gets the fifth drawable and
                    // '03' the fourth.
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
                        holder.setGone(R.id.item_rv_record_icon_iv,true);
                        holder.setImageResource(R.id.item_rv_record_icon_iv, R.drawable.ic_device_nb_un_lock_way_1);
                        break;
                    case 1:
                        holder.setGone(R.id.item_rv_record_icon_iv,true);
                        holder.setImageResource(R.id.item_rv_record_icon_iv, R.drawable.ic_device_nb_un_lock_way_2);
                        break;
                    case 2:
                        holder.setGone(R.id.item_rv_record_icon_iv,true);
                        holder.setImageResource(R.id.item_rv_record_icon_iv, R.drawable.ic_device_nb_un_lock_way_3);
                        break;
                    case 3:
                        holder.setGone(R.id.item_rv_record_icon_iv,true);
                        holder.setImageResource(R.id.item_rv_record_icon_iv, R.drawable.ic_device_nb_un_lock_way_4);
                        break;
                    case 4:
                        holder.setGone(R.id.item_rv_record_icon_iv,true);
                        holder.setImageResource(R.id.item_rv_record_icon_iv, R.drawable.ic_device_nb_un_lock_way_5);
                        break;
                }
                holder.setText(R.id.item_rv_record_tv,result[3]);
            } else {
                // Statuses without '#' go through the same parser, but only its text is used and
                // no icon is shown.
                String[] result = DeviceUtils.parseLockRecord(context,status,languageTag);
                holder.setText(R.id.item_rv_record_tv,result[3]);
                holder.setGone(R.id.item_rv_record_icon_iv,false);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceRecord.Recv.Record item) {
        // Exec time is split at spaces into a date part and a time part. With fewer than two parts
        // the row is left as it was previously bound.
        String[] s = item.getExecTime().split(" ");
        if (s.length < 2) return;

        String date = s[0];
        helper.setText(R.id.item_rv_record_date_time_tv,s[1]);
        TextView dateTV = helper.getView(R.id.item_rv_record_date_tv);
        // The first row always shows its date. Later rows compare their date part with the
        // previous item's and hide the header on a match. Example: items timed 'D1 T1' and 'D1 T2'
        // show the date above the first row only.
        if (helper.getAdapterPosition() == 0){
            dateTV.setText(DateUtils.getDisplayDate(dateTV.getContext(),date));
            dateTV.setVisibility(View.VISIBLE);
        } else {
            DeviceRecord.Recv.Record lastData = getItem(helper.getAdapterPosition() - 1);
            if (lastData != null){
                String lastDate = lastData.getExecTime().split(" ")[0];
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

        // Modes: 1 = auto, 2 = sensor, 3 = device
        if (recordMode == 1){
            helper.setText(R.id.item_rv_record_tv,
                    helper.itemView.getContext().getString(R.string.record_auto_show));
            return;
        }

        if (recordMode == 2){
            String recordValue = item.getStatus();
            String type = item.getRecordType();
            helper.setText(R.id.item_rv_record_tv,
                    SensorValueUtils.getSensorText(deviceCode,type,recordValue));
        } else if (recordMode == 3){
            convertDeviceStatus(helper,item);
        } else {
            // Any other mode clears the text so a recycled row does not keep an old value.
            helper.setText(R.id.item_rv_record_tv,"");
        }
    }
}
