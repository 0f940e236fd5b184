/*
 * Shows the home screen's list of automations, with pull-to-refresh, an enable switch per row, a
 * long-press bottom sheet for edit, history, rename and delete, and an empty state when there is
 * no host or no automation. initView builds the views and the adapter, then creates an
 * AutoPresenter that receives this fragment as its BaseModel and calls observeHostChange. The
 * public setAutoList, updateEmptyView and stopRefreshing methods are the way new data reaches the
 * views. Each server call (enable, rename, delete) shows a wait dialog and dismisses it in both
 * callback branches. A successful rename, delete or editor result reloads the list with
 * loadAutoList(true), and the presenter is released in onDestroyView.
 */
package com.alnonix.lmiotappv4.ui.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.bean.auto.AutoList;
import com.alnonix.lmiotappv4.ErrorToastCallback;
import com.alnonix.lmiotappv4.ui.activity.RecordActivity;
import com.alnonix.lmiotappv4.ui.activity.auto.AutoAddActivity;
import com.alnonix.lmiotappv4.ui.activity.device.add.DeviceAddHostActivity;
import com.alnonix.lmiotappv4.ui.adapter.MainAutoAdapter;
import com.alnonix.lmiotappv4.ui.base.BaseFragment;
import com.alnonix.lmiotappv4.ui.base.BaseModel;
import com.alnonix.lmiotappv4.ui.fragment.presenter.AutoPresenter;
import com.alnonix.lmiotappv4.view.CenterTitleToolbar;
import com.alnonix.lmiotappv4.view.DrawableTextView;

import java.util.List;

/**
 * 主页自动化模块
 */
public class AutoFragment extends BaseFragment implements BaseModel {

    /**
     * Holds the add menu item, whose click listener is only set when updateEmptyView runs.
     */
    private CenterTitleToolbar toolbar;
    /**
     * Shown in place of refreshLayout when there is nothing to list; its notice text and button
     * are reworded by updateEmptyView for each case.
     */
    private LinearLayout emptyLayout;
    private TextView emptyNoticeText;
    private Button emptyAddButton;
    /**
     * Rows are AutoList.Recv.Auto items, and setAutoList replaces them as a whole.
     */
    private MainAutoAdapter adapter;
    /**
     * Wraps the list; updateEmptyView makes it GONE whenever emptyLayout is VISIBLE, and the
     * reverse.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Null until the end of initView, yet listeners created earlier can refer to it, which is why
     * several callers check it for null first.
     */
    private AutoPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auto;
    }

    @Override
    protected void initView() {
        toolbar = (CenterTitleToolbar) this.findView(R.id.fragment_auto_toolbar);
        // Inflates the add item that updateEmptyView later binds.
        toolbar.inflateMenu(R.menu.main_common_add);

        emptyLayout = (LinearLayout) this.findView(R.id.fragment_auto_empty_ll);
        emptyNoticeText = (TextView) this.findView(R.id.fragment_auto_empty_notice_tv);
        emptyAddButton = (Button) this.findView(R.id.fragment_auto_empty_add_btn);
        refreshLayout = (SwipeRefreshLayout) this.findView(R.id.fragment_auto_srl);
        RecyclerView listView = (RecyclerView) this.findView(R.id.fragment_auto_rv);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads with true; the spinner keeps turning until setAutoList or
                // stopRefreshing turns it off.
                if (presenter != null)
                    presenter.loadAutoList(true);
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.addItemDecoration(
                new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        adapter = new MainAutoAdapter();
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                showToast("click");
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem can give null for a position that is no longer in the data; the press is
                // still consumed by returning true.
                AutoList.Recv.Auto auto = AutoFragment.this.adapter.getItem(position);
                if (auto == null)
                    return true;
                showAutoMenu(auto);
                return true;
            }
        });
        // Only the enable switch inside a row is handled here; taps on any other child view are
        // ignored.
        adapter.setOnItemChildClickListener(
                new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.item_rv_auto_enable_sw) {
                    AutoList.Recv.Auto auto = AutoFragment.this.adapter.getItem(position);
                    SwitchCompat sw = (SwitchCompat) view;

                    // The switch has already toggled when the click arrives, so isChecked is the
                    // state the user asked for: turning a row on gives true, which setAutoEnabled
                    // sends and flips back if the call fails.
                    boolean isChecked = sw.isChecked();
                    if (auto != null)
                        setAutoEnabled(auto.getId(), isChecked, sw);
                }
            }
        });
        listView.setAdapter(adapter);

        // Created only after every view and listener above exists, so anything it triggers through
        // this BaseModel finds them ready.
        presenter = new AutoPresenter(context, this);
        presenter.observeHostChange();
    }

    /**
     * Can be called at any time: it does nothing when the layout is missing or not spinning.
     */
    public void stopRefreshing() {
        if (refreshLayout != null
                && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // The presenter is released before the view hierarchy is torn down by super.
            presenter.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged only fires for hide and show, so becoming visible again reloads with
        // false rather than the true used by pulls and edits.
        if (!hidden) {
            if (presenter != null)
                presenter.loadAutoList(false);
        }
    }

    private void showAutoMenu(final AutoList.Recv.Auto auto) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        // Inflated without a parent because the bottom sheet becomes its container in
        // setContentView.
        ConstraintLayout layout = (ConstraintLayout) getLayoutInflater()
                .inflate(R.layout.bottom_dialog_auto_settings, null);
        ((TextView) layout.findViewById(R.id.bottom_dialog_auto_settings_title_tv))
                .setText(auto.getName());

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                String autoId = auto.getId();
                String autoName = auto.getName();
                switch (id) {
                    case R.id.bottom_dialog_auto_settings_home_tv:
                        // The home entry has no action yet, and only shows a toast.
                        showToast("暂时不支持");
                        break;
                    case R.id.bottom_dialog_auto_settings_detail_tv:
                        openAutoEditor(auto);
                        break;
                    case R.id.bottom_dialog_auto_settings_history_tv:
                        RecordActivity.startRecord(context, 1, autoId, "", autoName);
                        break;
                    case R.id.bottom_dialog_auto_settings_rename_tv:
                        showRenameDialog(autoId, autoName);
                        break;
                    case R.id.bottom_dialog_auto_settings_remove_tv:
                        showDeleteDialog(autoId, autoName);
                        break;
                }
                // Every tapped entry closes the sheet once its action has been started.
                dialog.dismiss();
            }
        };

        // Only direct children of the root that are DrawableTextView get the listener, so an entry
        // of another type, or one nested deeper, would not react.
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = layout.getChildAt(i);
            if (view instanceof DrawableTextView) {
                view.setOnClickListener(clickListener);
            }
        }
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Rebinds the toolbar add item on every call, so it acts on the latest hasHost value. Before
     * the first call the menu item has no listener. Whenever automations exist the list is shown,
     * with or without a host.
     */
    public void updateEmptyView(final boolean hasHost, boolean hasAuto) {
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (hasHost)
                    openAutoEditor(null);
                else
                    showToast(R.string.main_no_host);
                return true;
            }
        });
        // For example hasHost false with hasAuto false points the button at adding a host, while
        // hasHost true with hasAuto false points it at the editor in create mode.
        if (!hasHost && !hasAuto) {
            emptyAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, DeviceAddHostActivity.class));
                }
            });
            emptyNoticeText.setText(R.string.main_no_host);
            emptyAddButton.setText(R.string.main_no_host_add);
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else if (hasHost && !hasAuto) {
            emptyAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAutoEditor(null);
                }
            });
            emptyNoticeText.setText(R.string.main_auto_empty);
            emptyAddButton.setText(R.string.main_auto_add);
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showRenameDialog(final String autoId, final String autoName) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.main_auto_rename);
        // Prefilled with the current name; false stops the dialog from accepting an empty field.
        builder.input(context.getString(R.string.input_name),
                autoName,
                false,
                new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        // The input dialog closes before any check, so a rejected name ends with a
                        // toast and no dialog left to retry in.
                        dialog.dismiss();
                        // The dialog rejects empty input, but not a name of only spaces, so the
                        // trimmed name is checked here before it reaches renameAuto.
                        String name = input.toString().trim();
                        if (name.isEmpty()) {
                            showToast(R.string.rename_failure);
                            return;
                        }
                        showWaitDialog();
                        presenter.renameAuto(autoId, name, new ErrorToastCallback<String>() {
                            @Override
                            public void onSuccess(String data, int code, String msg) {
                                dismissLoading();
                                // Reloads so the new name appears in the list.
                                presenter.loadAutoList(true);
                                showToast(R.string.rename_success);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                dismissLoading();
                                showToast(R.string.rename_failure);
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
        builder.show();
    }

    public void setAutoList(List<AutoList.Recv.Auto> autoList) {
        // Replaces the whole list and ends any pull spinner, whether or not this load came from a
        // pull.
        adapter.setNewData(autoList);
        stopRefreshing();
    }

    private void setAutoEnabled(String autoId, boolean enabled, final SwitchCompat sw) {
        showWaitDialog();
        presenter.enableAuto(autoId, enabled, new ErrorToastCallback<String>() {
            @Override
            public void onSuccess(String data, int code, String msg) {
                dismissLoading();
            }

            @Override
            public void onFailure(int code, String msg) {
                // ErrorToastCallback's own failure handling runs first, then the switch is put
                // back.
                super.onFailure(code, msg);
                // revert the switch to its previous state
                sw.setChecked(!sw.isChecked());
                dismissLoading();
            }
        });
    }

    private void showDeleteDialog(final String autoId, String autoName) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.notice);
        // The automation's name is formatted into the delete_content string.
        builder.content(context.getString(R.string.delete_content,
                autoName));
        builder.positiveText(R.string.delete);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The removal only starts after the user confirms with the delete button.
                showWaitDialog();
                presenter.removeAuto(autoId, new ErrorToastCallback<String>() {
                    @Override
                    public void onSuccess(String data, int code, String msg) {
                        dismissLoading();
                        // Reloads so the removed row disappears.
                        presenter.loadAutoList(true);
                        showToast(R.string.delete_success);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        dismissLoading();
                        showToast(R.string.delete_failure);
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
        builder.show();
    }

    private void openAutoEditor(AutoList.Recv.Auto auto) {
        Intent intent;
        // 1 creates a new automation, 2 edits the given one
        if (auto == null) {
            intent = AutoAddActivity.createIntent(context, 1, null);
        } else {
            intent = AutoAddActivity.createIntent(context, 2, auto);
        }
        // Started through InlineActivityResult so the editor's result comes back to this listener
        // instead of onActivityResult.
        com.github.florent37.inlineactivityresult.InlineActivityResult.startForResult(this, intent,
                new com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener() {
            @Override
            public void onSuccess(com.github.florent37.inlineactivityresult.Result result) {
                // Only success reloads the list; onFailed is empty, so closing the editor without
                // a result leaves the list unchanged.
                if (presenter != null) {
                    presenter.loadAutoList(true);
                }
            }

            @Override
            public void onFailed(com.github.florent37.inlineactivityresult.Result result) {

            }
        });
    }

}
