/*
 * Shows a voice conversation as chat bubbles. Items of type 1 use the user layout with the saved
 * avatar. Items of type 2 use the machine layout with an extra button whose clicks reach the
 * adapter's child-click listener.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.util.DateUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import java.util.List;

public class MainVoiceAdapter extends BaseMultiItemQuickAdapter<MainVoiceAdapter.VoiceMessage, BaseViewHolder> {

    public MainVoiceAdapter(List<VoiceMessage> data) {
        super(data);
        // An item's type must be 1 or 2 to match one of these registered layouts.
        addItemType(1, R.layout.item_rv_voice_you);
        addItemType(2, R.layout.item_rv_voice_machine);
    }

    @Override
    protected void convert(BaseViewHolder helper, VoiceMessage item) {
        if (item.getItemType() == 1) {
            // The avatar URL comes from preferences; when it is empty, the layout's own image
            // stays in place.
            String url = PreferenceUtils.getString(mContext, "USER_AVATAR", "");
            if (!TextUtils.isEmpty(url)) {
                ImageView imageView = helper.getView(R.id.item_rv_voice_you_icon_iv);
                Context context = helper.itemView.getContext();
                Glide.with(context).load(url).into(imageView);
            }
            // The time shown is taken when the row is bound, not stored with the message, so a
            // rebind shows a later time.
            helper.setText(R.id.item_rv_voice_you_time_tv, DateUtils.getDateTime());
            helper.setText(R.id.item_rv_voice_you_content_tv, item.getContent());
        } else if (item.getItemType() == 2) {
            helper.setText(R.id.item_rv_voice_machine_time_tv, DateUtils.getDateTime());
            helper.setText(R.id.item_rv_voice_machine_content_tv, item.getContent());

            Context context = helper.itemView.getContext();
            // setGone(id, true) shows the button, so it appears only for the not-supported reply;
            // every other reply hides it.
            if (TextUtils.equals(item.getContent(), context.getString(R.string.main_voice_not_support))) {
                helper.setGone(R.id.item_rv_voice_machine_custom_iv, true);
            } else {
                helper.setGone(R.id.item_rv_voice_machine_custom_iv, false);
            }

            // The button is registered on every bind so its clicks reach the
            // OnItemChildClickListener with the row position.
            helper.addOnClickListener(R.id.item_rv_voice_machine_custom_iv);
        }
    }

    public static class VoiceMessage implements MultiItemEntity {

        private int itemType;
        private String content;

        public VoiceMessage(int itemType, String content) {
            this.itemType = itemType;
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        @Override
        public int getItemType() {
            return itemType;
        }
    }
}
