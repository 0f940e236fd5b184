/*
 * Binds rooms to list rows that show the community name, the room name and an unlock button. When
 * homeId is non-empty, each row also shows a switch that records whether the room is in a
 * comma-terminated id list kept in preferences. Toggling the switch rewrites that list, stores or
 * removes the room's display name under its own id key, and posts a HomeImport event with homeId.
 * Each row's switch state is read back from the list on every bind, so preferences, not the view,
 * hold the truth.
 */
package com.alnonix.lmiotappv4.jalnelix;

import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelix.sdk.model.Room;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.lmiotappv4.bean.rx_msg.HomeImport;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import java.util.List;

public class JalneLixRoomAdapter extends BaseQuickAdapter<Room, BaseViewHolder> {

    /**
     * A null or empty value hides the switch for every row.
     */
    private String homeId;

    JalneLixRoomAdapter(String homeId, @Nullable List<Room> data) {
        super(R.layout.item_door_du_room, data);

        this.homeId = homeId;
    }

    @Override
    protected void convert(BaseViewHolder helper, Room item) {
        helper.setText(R.id.item_door_du_community_tv, item.getDep_name());

        final String roomShowName = item.getRoom_full_name();
        helper.setText(R.id.item_door_du_room_tv, roomShowName);

        if (TextUtils.isEmpty(homeId)) {
            // setGone with false hides the switch group; with true it shows it.
            helper.setGone(R.id.item_door_du_sw_group, false);

        } else {
            helper.setGone(R.id.item_door_du_sw_group, true);

            final String roomNumberId = item.getRoom_number_id();
            String oldValidIds = PreferenceUtils.getString("SP_EXTRA_DOOR_DU_ROOM_HOME_SHOW_IDS", "");

            SwitchCompat sw = helper.getView(R.id.item_door_du_sw);
            // Detach the listener of a recycled row before restoring the checked state
            sw.setOnCheckedChangeListener(null);
            // The comma prefix makes the match exact. Given the list "12,34,", the string
            // ",12,34," contains ",34," but not ",3,", so id 3 never matches 34.
            sw.setChecked(("," + oldValidIds).contains("," + roomNumberId + ","));
            sw.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            updateRoomSelection(isChecked, roomNumberId, roomShowName);
                        }
                    }
            );
        }

        // The unlock button is wired for every row, whether or not the switch is shown.
        final String roomNumberId = item.getRoom_number_id();
        helper.getView(R.id.item_door_du_unlock_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JalneLixHelper.openDoor(v.getContext(), roomNumberId);
                    }
                }
        );
    }

    /**
     * Each entry in the list ends with a comma, and adding skips ids already present. Removal
     * works on a comma-prefixed copy: "12,34," without 12 becomes ",12,34,", then ",34,", and
     * substring(1) gives "34,". The list is saved and HomeImport posted in both branches, even
     * when nothing changed.
     */
    private void updateRoomSelection(boolean isChecked, String roomNumberId, String roomShowName) {
        String oldValidIds = PreferenceUtils.getString("SP_EXTRA_DOOR_DU_ROOM_HOME_SHOW_IDS", "");
        if (isChecked) {
            if (!("," + oldValidIds).contains("," + roomNumberId + ",")) {
                oldValidIds += (roomNumberId + ",");
            }

            PreferenceUtils.putString(roomNumberId, roomShowName);

        } else {
            oldValidIds = ("," + oldValidIds).replace("," + roomNumberId + ",", ",").substring(1);

            PreferenceUtils.remove(roomNumberId);
        }

        PreferenceUtils.putString("SP_EXTRA_DOOR_DU_ROOM_HOME_SHOW_IDS", oldValidIds);

        RxBus.getInstance().post(new HomeImport(homeId));
    }
}
