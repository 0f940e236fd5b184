/*
 * Shows the primary areas as a sectioned RecyclerView list: each key of the map given to showAreas
 * becomes a header row, followed by one row per area. Tapping a row opens that area's detail
 * screen, and a long press opens a bottom sheet with settings, rename, all-on, all-off and delete
 * actions. initView builds the views and then the AreaPresenter, which gets this fragment as its
 * view. Pull-to-refresh, refreshData and becoming visible again all ask the presenter to load
 * areas. updateEmptyState chooses between the empty panel and the list and rebinds the add
 * buttons, while openAreaEditor launches the area editor and reloads on success.
 */
package com.alnonix.lmiotappv4.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.bean.area.AreaCreatePublish;
import com.alnonix.lmiotappv4.db.entity.DeviceState2;
import com.alnonix.lmiotappv4.ui.activity.area.SecondaryAreaCreateActivity;
import com.alnonix.lmiotappv4.ui.activity.area.SecondaryAreaDetailActivity;
import com.alnonix.lmiotappv4.ui.activity.device.add.DeviceAddHostActivity;
import com.alnonix.lmiotappv4.ui.adapter.MainAreaAdapter;
import com.alnonix.lmiotappv4.ui.base.BaseFragment;
import com.alnonix.lmiotappv4.ui.base.BaseModel;
import com.alnonix.lmiotappv4.ui.fragment.presenter.AreaPresenter;
import com.alnonix.lmiotappv4.view.CenterTitleToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明：区域列表
 */
public class AreaFragment extends BaseFragment implements BaseModel {

    /**
     * The protected view fields are shared with subclasses, which bind them in their own initView.
     */
    protected CenterTitleToolbar toolbar; // 标题栏

    protected LinearLayout emptyLayout; // 空布局

    protected TextView emptyNoticeText; // 为空提示
    protected Button emptyAddButton; // 按钮

    /**
     * Null in a subclass whose initView does not call this one, which is why stopRefreshing checks
     * it first.
     */
    private SwipeRefreshLayout refreshLayout; // 刷新控件
    private MainAreaAdapter adapter; // 列表适配器
    protected AreaPresenter presenter; // 数据层


    @Override
    protected void initView() {
        toolbar = findView(R.id.fragment_area_toolbar);
        emptyLayout = findView(R.id.fragment_area_empty_ll);
        emptyNoticeText = findView(R.id.fragment_area_empty_notice_tv);
        emptyAddButton = findView(R.id.fragment_area_empty_add_btn);
        RecyclerView recyclerView = findView(R.id.fragment_area_rv);
        refreshLayout = findView(R.id.fragment_area_srl);

        toolbar.inflateMenu(R.menu.main_common_add);

        // Pull-to-refresh passes true, the same as refreshData; showing the fragment again passes
        // false instead.
        refreshLayout.setOnRefreshListener(() -> {
            if (presenter != null) presenter.loadPrimaryAreas(true);
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);

        // Starts empty; showAreas replaces the whole data set each time.
        adapter = new MainAreaAdapter(context, new ArrayList<>());

        adapter.setOnItemClickListener((adapter, view, position) -> {
            // The lambda's adapter parameter shadows the field, so the field is named explicitly.
            // Header rows carry only a section title and no area, hence the early returns.
            MainAreaAdapter.AreaSectionEntity entity = (MainAreaAdapter.AreaSectionEntity) this.adapter.getItem(position);
            if (entity == null) return;
            if (entity.isHeader) return;
            // DeviceState2 is reused for areas: getName holds the area id, getValue the display
            // name, getType the parent id and getExtra the icon, as the editor call and pager
            // arguments also use them.
            SecondaryAreaDetailActivity.start(context, entity.t.getName(),
                    entity.t.getType(), entity.t.getValue(), entity.t.getExtra());
        });
        adapter.setOnItemLongClickListener((adapter, view, position) -> {
            MainAreaAdapter.AreaSectionEntity entity = (MainAreaAdapter.AreaSectionEntity) this.adapter.getItem(position);
            // Headers return false so the long press is left unhandled; area rows return true
            // after opening the sheet.
            if (entity == null) return false;
            if (entity.isHeader) return false;
            showItemSettings(entity.t);
            return true;
        });

        recyclerView.setAdapter(adapter);

        // Created last, after the adapter and listeners exist, since the presenter is given this
        // fragment and observeHostChange may start delivering to it.
        presenter = new AreaPresenter(context, this);
        presenter.observeHostChange();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_area;
    }


    /**
     * Checks for null so it can be called whether or not this layout has a refresh control or the
     * spinner is showing.
     */
    public void stopRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void refreshData() {
        if (presenter != null) presenter.loadPrimaryAreas(true);
    }


    @Override
    public void onDestroyView() {
        // The presenter is torn down before the fragment's views are released.
        if (presenter != null) presenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads with the false flag each time the fragment becomes visible after being hidden.
        if (!hidden) presenter.loadPrimaryAreas(false);
    }

    /**
     * 显示删除提示
     *
     * @param entity 区域信息
     */
    private void showDeleteDialog(DeviceState2 entity) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.notice);
        // The message shows the area's display name (getValue), while removal uses its id
        // (getName).
        builder.content(getString(R.string.delete_content, entity.getValue()));
        builder.positiveText(R.string.delete);
        builder.onPositive((dialog, which) -> presenter.removeSecondaryArea(entity.getName()));
        builder.negativeText(R.string.cancel);
        builder.onNegative((dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * 显示重命名提示
     *
     * @param entity 区域信息
     */
    private void showRenameDialog(DeviceState2 entity) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.rename);
        // The field is prefilled with the current name, and false disallows empty input, so the
        // callback only runs with some text.
        builder.input(getString(R.string.input_name), entity.getValue(), false, (dialog, input) -> {
            dialog.dismiss();
            String name = input.toString().trim();

            // Rebuilds the full secondary-area record from the DeviceState2 fields and changes
            // only the name. The mapping is: name to id, extra to img, status to level, color to
            // lockFlag, icon to createDate, description to remark, label to status, unit to
            // typeCode and type to parentId.
            AreaCreatePublish.AreaSecondary secondary = new AreaCreatePublish.AreaSecondary();
            secondary.setId(entity.getName());
            secondary.setImg(entity.getExtra());
            secondary.setLevel(entity.getStatus());
            secondary.setLockFlag(entity.getColor());
            secondary.setName(name);
            secondary.setCreateDate(entity.getIcon());
            secondary.setRemark(entity.getDescription());
            secondary.setStatus(entity.getLabel());
            secondary.setTypeCode(entity.getUnit());
            secondary.setParentId(entity.getType());

            presenter.renameSecondaryArea(secondary);
        });
        builder.negativeText(R.string.cancel);
        builder.onNegative((dialog, which) -> dialog.dismiss());
        builder.show();
    }


    public void updateEmptyState(final boolean hasHost, boolean hasAreas) {
        // The toolbar add action is rebound on every call so it sees the latest hasHost; without a
        // host it only shows a toast.
        toolbar.setOnMenuItemClickListener(item -> {
            if (hasHost) {
                openAreaEditor(0, "", "", "", "");
            } else {
                showToast(R.string.main_no_host);
            }
            return true;
        });
        // No host and no areas offers adding a host; a host without areas offers creating an area;
        // a host with areas shows the list. No host but some areas changes no visibility.
        if (!hasHost && !hasAreas) {
            emptyNoticeText.setText(R.string.main_no_host);
            emptyAddButton.setOnClickListener(v -> startActivity(new Intent(context, DeviceAddHostActivity.class)));
            emptyAddButton.setText(R.string.main_no_host_add);
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else if (hasHost && !hasAreas) {
            emptyNoticeText.setText(R.string.main_area_empty);
            emptyAddButton.setOnClickListener(v -> openAreaEditor(0, "", "", "", ""));
            emptyAddButton.setText(R.string.main_area_add);
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else if (hasHost) {
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 更新数据
     *
     * @param areas 数据集合
     */
    public void showAreas(HashMap<String, List<DeviceState2>> areas) {
        // Ends any pull-to-refresh on both the empty and the filled path.
        stopRefreshing();
        // A null or empty map is treated as a host with no areas, so the empty panel offers
        // creating an area.
        if (areas == null || areas.isEmpty()) {
            adapter.setNewData(new ArrayList<>());
            updateEmptyState(true, false);
            return;
        }
        // Sections follow HashMap iteration order, not insertion order. For {A=[x,y], B=[z]} the
        // list has five rows: header A, x, y, header B, z, though B's section may come first.
        List<MainAreaAdapter.AreaSectionEntity> entities = new ArrayList<>();
        for (Map.Entry<String, List<DeviceState2>> entry : areas.entrySet()) {
            entities.add(new MainAreaAdapter.AreaSectionEntity(true, entry.getKey()));
            for (DeviceState2 e : entry.getValue()) {
                entities.add(new MainAreaAdapter.AreaSectionEntity(e));
            }
        }
        // Only the data changes here; switching from the empty panel to the list is left to
        // updateEmptyState.
        adapter.setNewData(entities);
    }


    /**
     * 显示区域设置选项
     *
     * @param entity 数据实体
     */
    @SuppressLint("InflateParams")
    private void showItemSettings(DeviceState2 entity) {
        BottomSheetDialog sheet = new BottomSheetDialog(context);
        // Inflated without a parent because the dialog becomes its container, hence the lint
        // suppression.
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.bottom_dialog_area_settings, null);

        View.OnClickListener clickListener = view -> {
            int id = view.getId();
            // With no presenter the click returns before the dismiss below, so the sheet stays
            // open.
            if (presenter == null) return;
            switch (id) {
                // Type 1 opens the editor on this area's fields, whereas the add actions pass 0
                // with blank fields.
                case R.id.bottom_dialog_area_settings_tv:
                    openAreaEditor(1, entity.getName(), entity.getType(), entity.getValue(), entity.getExtra());
                    break;
                case R.id.bottom_dialog_area_rename_tv:
                    showRenameDialog(entity);
                    break;
                case R.id.bottom_dialog_area_off_tv:
                    presenter.controlAllDevices(entity.getName(), entity.getType(), "off");
                    break;
                case R.id.bottom_dialog_area_on_tv:
                    presenter.controlAllDevices(entity.getName(), entity.getType(), "on");
                    break;
                case R.id.bottom_dialog_area_remove_tv:
                    showDeleteDialog(entity);
                    break;
            }
            // Every click that gets this far closes the sheet, including one on a TextView child
            // whose id matches no case.
            sheet.dismiss();
        };
        int childCount = layout.getChildCount();
        // Only direct TextView children get the listener; nested views are not walked.
        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView) {
                child.setOnClickListener(clickListener);
            }
        }
        sheet.setContentView(layout);
        // Looked up through the dialog after setContentView, since before that the sheet has no
        // content to search.
        TextView titleTv = sheet.findViewById(R.id.bottom_dialog_area_title_tv);
        if (titleTv != null) titleTv.setText(entity.getValue());
        sheet.show();
    }


    /**
     * The editor's result arrives in this callback rather than in onActivityResult. Success
     * reloads the areas; failure does nothing.
     */
    protected void openAreaEditor(int type, String id, String parentId, String name, String icon) {
        com.github.florent37.inlineactivityresult.InlineActivityResult.startForResult(this, SecondaryAreaCreateActivity.createIntent(context, type, id, parentId, name, icon),
                new com.github.florent37.inlineactivityresult.callbacks.ActivityResultListener() {
                    @Override
                    public void onSuccess(com.github.florent37.inlineactivityresult.Result result) {
                        refreshData();
                    }

                    @Override
                    public void onFailed(com.github.florent37.inlineactivityresult.Result result) {
                    }
                });
    }
}
