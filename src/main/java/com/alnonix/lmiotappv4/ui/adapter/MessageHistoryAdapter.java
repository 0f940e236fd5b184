/*
 * Lists message history for one host, grouped by day: each row shows its time, and a date header
 * appears when the row's day differs from the row above. The icon, title and content depend on the
 * message type. Device, area, scene and alarm rows look up stored records through AppDatabase
 * synchronously while binding, and fall back to a type-based or default icon when no record
 * exists. Auto-type rows, and alarm rows with a stored device, also get a content click that opens
 * RecordActivity.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.bean.msg.Msg;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.DeviceState2;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;
import com.alnonix.lmiotappv4.ui.activity.RecordActivity;
import com.alnonix.lmiotappv4.util.DateUtils;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

public class MessageHistoryAdapter extends BaseQuickAdapter<Msg, BaseViewHolder> {

    /**
     * Host key for every database lookup made while binding.
     */
    private String hostId;

    public MessageHistoryAdapter(Context context, String hostId) {
        super(R.layout.item_rv_msg_history);
        this.mContext = context;
        this.hostId = hostId;
        this.setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    private void loadIcon(int icon, ImageView image) {
        Glide.with(mContext)
                .load(icon)
                .apply(new RequestOptions()
                        .placeholder(image.getDrawable())
                        .centerCrop()
                        .error(R.drawable.ic_device_logo_normal)
                )
                .into(image);
    }

    private void loadDefaultIcon(ImageView image) {
        Glide.with(mContext)
                .load(R.drawable.ic_device_logo_normal)
                .into(image);
    }

    @Override
    protected void convert(BaseViewHolder helper, Msg item) {
        // The date must contain a space: the part before it is the day and the part after it is
        // the time; e.g. "D T" gives day "D" and time "T".
        String[] sourceDate = item.getDate().split(" ");
        final String date = sourceDate[0];
        String time = sourceDate[1];
        helper.setText(R.id.item_rv_msg_history_time_tv, time);

        TextView titleTv = helper.getView(R.id.item_rv_msg_history_tv);
        // For rows dated "D1 T1", "D1 T2", "D2 T3", the header shows at row 0, is hidden at row 1
        // and shows again at row 2.
        if (helper.getAdapterPosition() == 0) {
            titleTv.setText(DateUtils.getDisplayDate(titleTv.getContext(), date));
            titleTv.setVisibility(View.VISIBLE);
        } else {
            Msg lastMsg = this.getItem(helper.getAdapterPosition() - 1);
            if (lastMsg != null) {
                if (TextUtils.equals(date, lastMsg.getDate().split(" ")[0])) {
                    titleTv.setText("");
                    titleTv.setVisibility(View.GONE);
                } else {
                    titleTv.setText(DateUtils.getDisplayDate(titleTv.getContext(), date));
                    titleTv.setVisibility(View.VISIBLE);
                }
            } else {
                titleTv.setText(DateUtils.getDisplayDate(titleTv.getContext(), date));
                titleTv.setVisibility(View.VISIBLE);
            }
        }

        // Clears a listener left on a recycled row; only auto rows and alarm rows with a stored
        // device set one again.
        helper.setOnClickListener(R.id.item_rv_msg_history_msg_content_layout, null);

        ImageView image = helper.getView(R.id.item_rv_msg_history_msg_icon_iv);
        // The "lock" and "device" types share the device lookup, and unknown types get the default
        // icon.
        switch (item.getType()) {
            case "lock":
            case "device":
                loadDeviceIcon(image, item);
                bindTitleAndContent(helper, item);
                break;
            case "area":
                loadAreaIcon(image, item);
                bindTitleAndContent(helper, item);
                break;
            case "scene":
                loadSceneIcon(image, item);
                bindTitleAndContent(helper, item);
                break;
            case "auto":
            case "auto_user":
            case "userdefine":
                this.bindAutoItem(helper, item);
                bindTitleAndContent(helper, item);
                break;
            case "security_mode":
                loadIcon(R.drawable.ic_device_logo_security, (ImageView) helper.getView(R.id.item_rv_msg_history_msg_icon_iv));
                bindTitleAndContent(helper, item);
                break;
            case "alarm":
                // Alarm rows set their own title and content, so the shared bind call is not
                // repeated here.
                bindAlarmItem(helper, item);
                break;
            default:
                loadDefaultIcon(image);
                bindTitleAndContent(helper, item);
                break;
        }
    }

    private void loadSceneIcon(ImageView image, Msg item) {
        String objId = item.getObjId();
        // Scene messages carry the scene id in objId; a scene missing from the database gets the
        // default icon.
        RecordEntity scene = AppDatabase.getDatabase().getSceneDao().findById(hostId, objId);
        if (scene == null) {
            loadDefaultIcon(image);
        } else {
            loadIcon(ResourceIconUtils.getSceneLogo(scene.getOnline()), image);
        }
    }

    private void loadAreaIcon(ImageView image, Msg item) {
        String objId = item.getObjId();
        DeviceState2 state = AppDatabase.getDatabase().getAreaDao().findById(hostId, objId);
        if (state == null) {
            loadDefaultIcon(image);
        } else {
            loadIcon(ResourceIconUtils.getAreaIcon(state.getExtra()), image);
        }
    }

    /**
     * Without a stored device the icon comes from the message's own type and no image URL;
     * otherwise from content plus zone id and the device image.
     */
    private void loadDeviceIcon(ImageView image, Msg item) {
        String objId = item.getObjId();
        String objType = item.getObjType();
        DeviceDetail detail = AppDatabase.getDatabase().getDeviceDao().findById(hostId, objId);
        if (detail == null) {
            loadIcon(ResourceIconUtils.getDeviceIcon(objType, ""), image);
        } else {
            loadIcon(ResourceIconUtils.getDeviceIcon(detail.getContent() + detail.getZoneId(), detail.getDeviceImg()), image);
        }
    }

    private void bindTitleAndContent(BaseViewHolder helper, Msg item) {
        helper.setText(R.id.item_rv_msg_history_msg_title_tv, item.getObjName());
        helper.setText(R.id.item_rv_msg_history_msg_content_tv, item.getConfig());
    }

    private void bindAutoItem(BaseViewHolder helper, Msg item) {
        final String objId = item.getObjId();
        final String objName = item.getObjName();

        ImageView image = helper.getView(R.id.item_rv_msg_history_msg_icon_iv);
        loadIcon(R.drawable.ic_fragment_auto_adapter_time, image);
        helper.setOnClickListener(R.id.item_rv_msg_history_msg_content_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 opens the record screen with this row's id and name and an empty type.
                RecordActivity.startRecord(mContext, 1, objId, "", objName);
            }
        });
    }

    /**
     * Alarm rows look up the device and then the state row keyed by the device's
     * getSecondaryAreaId() value.
     */
    private void bindAlarmItem(BaseViewHolder helper, Msg item) {
        final String objId = item.getObjId();
        String objType = item.getObjType();
        DeviceDetail detail = AppDatabase.getDatabase().getDeviceDao().findById(this.hostId, objId);
        ImageView image = helper.getView(R.id.item_rv_msg_history_msg_icon_iv);
        if (detail == null) {
            loadIcon(ResourceIconUtils.getDeviceIcon(objType, ""), image);
            bindTitleAndContent(helper, item);
        } else {
            // The type joins content and zone id and is reused for both the icon and the record
            // screen.
            final String type = detail.getContent() + detail.getZoneId();
            final String deviceName = detail.getDeviceName();
            loadIcon(ResourceIconUtils.getDeviceIcon(type, detail.getDeviceImg()), image);

            final DeviceState2 state = AppDatabase.getDatabase().getAreaDao().findById(this.hostId, detail.getSecondaryAreaId());
            if (state != null) {
                // For example, config "A" with state value "B" gives the content "A - B".
                String value = String.format("%s - %s", item.getConfig(), state.getValue());
                helper.setText(R.id.item_rv_msg_history_msg_title_tv, item.getObjName());
                helper.setText(R.id.item_rv_msg_history_msg_content_tv, value);
            } else {
                bindTitleAndContent(helper, item);
            }

            helper.setOnClickListener(R.id.item_rv_msg_history_msg_content_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mode 2 passes the device's combined type and name with the message's object
                    // id.
                    RecordActivity.startRecord(mContext, 2, objId, type, deviceName);
                }
            });
        }
    }
}
