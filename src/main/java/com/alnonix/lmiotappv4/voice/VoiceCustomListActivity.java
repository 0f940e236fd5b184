/*
 * Lists the current host's voice commands and manages them. A tap opens VoiceCustomActivity for
 * that row, and the add action opens it with -1 for a new row. A long press asks before deleting,
 * and each row's switch writes its enabled flag. Each change made here ends with
 * subscribeDeviceStates, which reads all the host's rows again and replaces the adapter data, so
 * the screen shows the stored state after the write.
 */
package com.alnonix.lmiotappv4.voice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.ListItemEntity;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class VoiceCustomListActivity extends BaseActivity {

    private VoiceCustomAdapter adapter;

    @Override
    protected void initData(Bundle bundle) {
        setSupportActionBar(findView(R.id.activity_voice_custom_list_toolbar));
        enableHomeAsUp();

        RecyclerView rv = findView(R.id.activity_voice_custom_list_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rv.setHasFixedSize(true);

        adapter = new VoiceCustomAdapter(this);
        // Shown by the adapter while its data list is empty.
        View emptyView = getLayoutInflater().inflate(R.layout.item_rv_empty, null);
        TextView textView = emptyView.findViewById(R.id.item_rv_empty_tv);
        textView.setText(R.string.main_voice_custom_empty);
        adapter.setEmptyView(emptyView);

        // A tap edits the row by its stored index. A null item is ignored.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ListItemEntity entity = VoiceCustomListActivity.this.adapter.getItem(position);
                if (entity == null) return;
                openEditor(entity.getIndex());
            }
        });

        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                ListItemEntity entity = VoiceCustomListActivity.this.adapter.getItem(position);
                // Returning true marks the long press as handled, also for a null item.
                if (entity == null) return true;
                confirmDelete(entity);
                return true;
            }
        });
        rv.setAdapter(adapter);
        subscribeDeviceStates();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_custom_list;
    }

    /**
     * Opens the editor with an empty prefill, where -1 means a new command. Only onSuccess reloads
     * the list, and the editor sets RESULT_OK after a save. onFailed does nothing.
     */
    private void openEditor(int entityId) {
        com.github.florent37.inlineactivityresult.InlineActivityResult.startForResult(this, VoiceCustomActivity.createIntent(this, entityId, ""),
                new com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener() {
            @Override
            public void onFailed(com.github.florent37.inlineactivityresult.Result result) {

            }

            @Override
            public void onSuccess(com.github.florent37.inlineactivityresult.Result result) {
                subscribeDeviceStates();
            }
        });

    }

    @SuppressLint("CheckResult")
    private void subscribeDeviceStates() {
        // Reads every row for the host on each call. setNewData replaces the whole list, so
        // repeated calls do not duplicate rows.
        Observable.just(getHostId()).map(new Function<String, List<ListItemEntity>>() {
            @Override
            public List<ListItemEntity> apply(String hostId) {
                return AppDatabase.getDatabase().getItemDao().getAll(getHostId());
            }
        }).compose(bindToLifecycle()).compose(RxUtils.ioMainTransformer()).subscribe(new Consumer<List<ListItemEntity>>() {
            @Override
            public void accept(List<ListItemEntity> data) {
                adapter.setNewData(data);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                Logger.e(e, "getData");
            }
        });
    }

    /**
     * The message shows the command text. Deletion runs only on the positive button, and the list
     * reloads after the DAO delete returns.
     */
    private void confirmDelete(final ListItemEntity entity) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.notice);
        builder.content(getString(R.string.delete_content, entity.getIcon()));
        builder.positiveText(R.string.delete);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                RxUtils.runDbWithLifecycle(VoiceCustomListActivity.this, new Action() {
                    @Override
                    public void run() {
                        AppDatabase.getDatabase().getItemDao().delete(entity);
                        RxUtils.runUiWithLifecycle(VoiceCustomListActivity.this, new Action() {
                            @Override
                            public void run() {
                                subscribeDeviceStates();
                            }
                        });
                    }
                });
            }
        });
        builder.negativeText(R.string.cancel);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });

        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_common_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // -1 tells the editor to create a new command.
        if (item.getItemId() == R.id.main_common_add_action_add) {
            openEditor(-1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds each row's phrase and switch. It keeps the activity so DAO writes run with that
     * activity's lifecycle and the list can be reloaded after them.
     */
    static class VoiceCustomAdapter extends BaseQuickAdapter<ListItemEntity, BaseViewHolder> {
        private VoiceCustomListActivity activity;

        VoiceCustomAdapter(VoiceCustomListActivity activity) {
            super(R.layout.item_rv_voice_custom);
            this.activity = activity;
        }

        @Override
        protected void convert(BaseViewHolder helper, ListItemEntity item) {
            helper.setText(R.id.item_rv_voice_custom_command_tv, item.getIcon());
            SwitchCompat sw = helper.getView(R.id.item_rv_voice_custom_sw);
            // 复用的条目先移除旧监听，避免设置状态时触发上一条数据的回调
            sw.setOnCheckedChangeListener(null);
            helper.setChecked(R.id.item_rv_voice_custom_sw, item.isEnabled());
            // The index is captured per bind, so the listener writes to the row this view showed
            // when it was bound.
            final int index = item.getIndex();
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // Only the enabled flag is written. The list is then reloaded so that the
                    // rebound rows show the stored state.
                    RxUtils.runDbWithLifecycle(activity, new Action() {
                        @Override
                        public void run() {
                            AppDatabase.getDatabase().getItemDao().updateEnabled(index, isChecked);
                            RxUtils.runUiWithLifecycle(activity, new Action() {
                                @Override
                                public void run() {
                                    activity.subscribeDeviceStates();
                                }
                            });
                        }
                    });
                }
            });
        }
    }

}
