/*
 * Binds host users to list rows: type icon, name, a masked id, and which action areas show,
 * depending on admin rights and the sspen flag.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostUserList;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;

public class UserListAdapter extends BaseQuickAdapter<HostUserList.Recv.User, BaseViewHolder> {
    public UserListAdapter() {
        super(R.layout.item_rv_user);
    }

    @Override
    protected void convert(BaseViewHolder helper, HostUserList.Recv.User item) {
        helper.setImageResource(R.id.item_rv_user_icon_iv
                , ResourceIconUtils.getUserTypeIcon(item.getUserType()));
        helper.setText(R.id.item_rv_user_name_tv, item.getPhoneOs());
        String id = item.getId();
        // Ids longer than six characters show their last six after six asterisks, so "12345678"
        // becomes "******345678"; shorter, empty or null ids are shown as given.
        if (!TextUtils.isEmpty(id) && id.length() > 6) {
            helper.setText(R.id.item_rv_user_id_tv, "******" + id.substring(id.length() - 6));
        } else {
            helper.setText(R.id.item_rv_user_id_tv, id);
        }
        // setGone hides a view when its flag is false, so admins get neither action area.
        if (TextUtils.equals(item.getUserRights(), "admin")) {
            helper.setGone(R.id.item_rv_user_control_layout, false);
            helper.setGone(R.id.item_rv_user_authorization_layout, false);
        } else {
            // 不是管理员
            if (TextUtils.equals(item.getSspen(), "0")) {
                helper.setGone(R.id.item_rv_user_control_layout, false);
                helper.setGone(R.id.item_rv_user_authorization_layout, true);
            } else {
                helper.setGone(R.id.item_rv_user_control_layout, true);
                helper.setGone(R.id.item_rv_user_authorization_layout, false);
                switch (item.getUserType()) {
                    case "tm":
                    case "dingdong":
                    case "bgmusic":
                    case "xiaobai":
                        helper.setImageResource(R.id.item_rv_user_transfer_iv, R.drawable.ic_user_control_copy);
                        break;
                    default:
                        helper.setImageResource(R.id.item_rv_user_transfer_iv, R.drawable.ic_user_control_transfer);
                        break;
                }
            }
        }

        // Child clicks are registered on every bind, whichever area is visible, and reach the
        // adapter's child-click listener.
        helper.addOnClickListener(R.id.item_rv_user_transfer_iv);
        helper.addOnClickListener(R.id.item_rv_user_remove_iv);
        helper.addOnClickListener(R.id.item_rv_user_authorization_agree_tv);
        helper.addOnClickListener(R.id.item_rv_user_authorization_reject_tv);
    }
}
