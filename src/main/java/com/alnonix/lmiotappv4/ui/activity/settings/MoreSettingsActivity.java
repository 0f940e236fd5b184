/*
 * Shows a settings menu of five entries, each holding a title, an icon and a Runnable that opens
 * another screen or the language dialog. A tap posts the entry's Runnable on the tapped view, so
 * it runs after click handling returns. Choosing a language hands it to LanguageUtils, switches
 * the application resources' locale and posts ThemeChange(0) on RxBus. This activity listens for
 * that event while bound to its lifecycle and recreates itself, redrawing the menu in the new
 * language.
 */
package com.alnonix.lmiotappv4.ui.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.lmiotappv4.bean.MoreSettingItem;
import com.alnonix.lmiotappv4.bean.rx_msg.ThemeChange;
import com.alnonix.lmiotappv4.ui.activity.ThemeSettingActivity;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.LanguageUtils;
import com.alnonix.lmiotappv4.util.rx.TaggedObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MoreSettingsActivity extends BaseActivity {

    /**
     * Kept as a field so onDestroy can detach the adapter and clear runnables posted by taps.
     */
    private RecyclerView settingsList;

    public static void launch(@NonNull Context context) {
        context.startActivity(new Intent(context, MoreSettingsActivity.class));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        final Toolbar toolbar = findViewById(R.id.activity_settings_more_toolbar);
        setSupportActionBar(toolbar);
        enableHomeAsUp();

        settingsList = findViewById(R.id.activity_settings_more_rv);
        settingsList.setHasFixedSize(true);
        final BaseQuickAdapter<MoreSettingItem, BaseViewHolder> adapter = new
                BaseQuickAdapter<MoreSettingItem, BaseViewHolder>
                        (R.layout.item_rv_more_settings, createSettingItems()) {

            @Override
            protected void convert(BaseViewHolder helper, MoreSettingItem item) {
                helper.setImageResource(R.id.item_rv_more_settings_icon_iv, item.drawable);
                helper.setText(R.id.item_rv_more_settings_name_tv, item.title);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final MoreSettingItem item = (MoreSettingItem) adapter.getItem(position);
                if (item == null) {
                    return;
                }
                view.post(item.activityRunnable);
            }
        });
        settingsList.setAdapter(adapter);
        // Only flag 0 triggers recreate; other ThemeChange values are ignored here.
        RxBus.getInstance().toObservable(ThemeChange.class)
                .compose(bindToLifecycle())
                .subscribe(new TaggedObserver<ThemeChange>() {
                    @Override
                    public void onValue(ThemeChange value) {
                        if (value.flag == 0) {
                            recreate();
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_more;
    }

    // 语言代码: 1 简体中文, 2 英文, 3 繁体中文
    private void applyLanguage(int language) {
        // Maps the codes to locales, e.g. 3 gives Locale.TRADITIONAL_CHINESE, while 1 and any
        // unknown code fall back to Locale.CHINA.
        final Locale target;
        switch (language) {
            case 2:
                target = Locale.ENGLISH;
                break;
            case 3:
                target = Locale.TRADITIONAL_CHINESE;
                break;
            case 1:
            default:
                target = Locale.CHINA;
                break;
        }
        // Edits the configuration object from the application's Resources and writes it back with
        // updateConfiguration, keeping the current display metrics.
        final Resources resources = getApplication().getResources();
        final Configuration configuration = resources.getConfiguration();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        configuration.locale = target;
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * List order is display order; each Runnable is run only from the click listener, not when the
     * item is built.
     */
    private List<MoreSettingItem> createSettingItems() {
        final List<MoreSettingItem> items = new ArrayList<>();
        // 绑定找回ID
        items.add(new MoreSettingItem(getString(R.string
                .main_personal_item_settings_find_user_id), R.drawable
                .ic_fragment_personal_phone, new Runnable() {
            @Override
            public void run() {
                FindUserIdActivity.launch(MoreSettingsActivity.this);
            }
        }));
        // 找回网关
        items.add(new MoreSettingItem("找回网关", R.drawable
                .ic_bottom_dialog_host, new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(MoreSettingsActivity.this, HostSyncActivity.class));
            }
        }));
        // 设置网关 MQTT 地址
        items.add(new MoreSettingItem("设置网关 MQTT 地址", R.drawable
                .ic_bottom_dialog_host, new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(MoreSettingsActivity.this,
                        HostMqttSettingsActivity.class));
            }
        }));
        // UI 主题
        items.add(new MoreSettingItem(getString(R.string.main_personal_item_theme),
                R.drawable.ic_fragment_personal_theme, new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(MoreSettingsActivity.this, ThemeSettingActivity.class));
            }
        }));
        // 多语言
        items.add(new MoreSettingItem(getString(R.string.main_personal_item_language),
                R.drawable.ic_fragment_personal_language, new Runnable() {
            @Override
            public void run() {
                showLanguageDialog();
            }
        }));
        return items;
    }

    /**
     * Dialog rows are simplified Chinese, traditional Chinese and English, so positions 0, 1 and 2
     * map to codes 1, 3 and 2; change this mapping together with the items array if the order
     * changes.
     */
    private void showLanguageDialog() {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(MoreSettingsActivity.this);
        builder.title(R.string.main_personal_item_language);
        builder.items(new CharSequence[]{getString(R.string.main_personal_item_language_chines),
                getString(R.string.main_personal_item_language_chines_traditional), getString(R
                .string.main_personal_item_language_english)});
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence
                    text) {
                final int language;
                switch (position) {
                    case 1:
                        language = 3;
                        break;
                    case 2:
                        language = 2;
                        break;
                    case 0:
                    default:
                        language = 1;
                        break;
                }
                dialog.dismiss();
                // The code is handed to LanguageUtils and applied to the resources before
                // ThemeChange(0) is posted, so the recreate that event triggers sees the new
                // locale.
                LanguageUtils.setLanguage(MoreSettingsActivity.this, language);
                applyLanguage(language);
                RxBus.getInstance().post(new ThemeChange(0));
            }
        });
        // The positive button is labelled cancel and has no callback, so it only closes the
        // dialog.
        builder.positiveText(R.string.cancel);
        builder.build().show();
    }

    @Override
    protected void onDestroy() {
        // Runs after the base teardown; removing all callbacks on the list's handler drops an
        // entry Runnable that a tap posted but that has not run yet.
        super.onDestroy();
        settingsList.setAdapter(null);
        if (settingsList.getHandler() != null) {
            settingsList.getHandler().removeCallbacksAndMessages(null);
        }
    }
}
