/*
 * Variant of the area screen that replaces the sectioned list with a ViewPager holding one
 * SecondAreaTaltatroFragment page per area, reusing the parent's presenter, toolbar and empty
 * panel. showAreas flattens the map into a page list and creates the pager adapter only when the
 * pager has none. updateEmptyState switches between the empty panel and a loading overlay whose
 * progress panel fades out after a delay. The dataLoaded and animationPending flags let that
 * reveal replay once when the fragment is shown again after data arrived, until showLoading(false)
 * resets them. The nested adapter rebuilds every page on each change, and it can drop one area and
 * ask the fragment to reload.
 */
package com.alnonix.lmiotappv4.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.entity.DeviceState2;
import com.alnonix.lmiotappv4.ui.activity.device.add.DeviceAddHostActivity;
import com.alnonix.lmiotappv4.ui.adapter.MainAreaAdapter;
import com.alnonix.lmiotappv4.ui.fragment.presenter.AreaPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 说明：区域列表
 */
public class AreaTaltatroFragment extends AreaFragment {

    /**
     * Overlay over the pager; it stays visible after the reveal, when only progressLayout is
     * hidden.
     */
    private FrameLayout loadingLayout;
    private FrameLayout progressLayout; // 加载布局
    private ViewPager viewPager;

    private AreaTaltatroPagerAdapter pagerAdapter;

    /**
     * Set when a host with areas is reported; cleared by showLoading(false).
     */
    private boolean dataLoaded = false;
    /**
     * Starts true and is cleared when the reveal replays on showing the fragment, so it replays at
     * most once per load.
     */
    private boolean animationPending = true; // 标识需要动画


    @Override
    protected void initView() {
        // Does not call super.initView. With no RecyclerView or SwipeRefreshLayout here, the
        // parent's adapter and refreshLayout fields stay null; stopRefreshing checks for that.
        toolbar = findView(R.id.fragment_area_toolbar);
        emptyLayout = findView(R.id.fragment_area_empty_ll);
        emptyNoticeText = findView(R.id.fragment_area_empty_notice_tv);
        emptyAddButton = findView(R.id.fragment_area_empty_add_btn);
        loadingLayout = findView(R.id.fragment_area_loading_layout);
        progressLayout = findView(R.id.fragment_area_pb_layout);
        viewPager = findView(R.id.fragment_area_vp);

        toolbar.inflateMenu(R.menu.main_common_add);

        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);

        presenter = new AreaPresenter(context, this);
        presenter.observeHostChange();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_area_taltatro;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // super reloads the areas with the false flag before the reveal may be replayed.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // After data arrives, dataLoaded is true and animationPending is still true. So the
            // first show replays the reveal and clears animationPending, and later shows skip it
            // until showLoading(false) resets both.
            if (dataLoaded && animationPending) {
                animationPending = false;
                this.showLoading(true);
            }
        }
    }

    @Override
    public void updateEmptyState(final boolean hasHost, boolean hasAreas) {
        toolbar.setOnMenuItemClickListener(item -> {
            if (hasHost) {
                openAreaEditor(0, "", "", "", "");
            } else {
                showToast(R.string.main_no_host);
            }
            return true;
        });
        // Same branches as the parent. The empty cases call showLoading(false), and the case with
        // areas marks data loaded and starts the reveal.
        if (!hasHost && !hasAreas) {
            emptyNoticeText.setText(R.string.main_no_host);
            emptyAddButton.setOnClickListener(v -> startActivity(new Intent(context, DeviceAddHostActivity.class)));
            emptyAddButton.setText(R.string.main_no_host_add);
            this.showLoading(false);
        } else if (hasHost && !hasAreas) {
            emptyNoticeText.setText(R.string.main_area_empty);
            emptyAddButton.setOnClickListener(v -> openAreaEditor(0, "", "", "", ""));
            emptyAddButton.setText(R.string.main_area_add);
            this.showLoading(false);
        } else if (hasHost) {
            dataLoaded = true;
            this.showLoading(true);
        }
    }


    private void showLoading(boolean show) {
        if (show) {
            emptyLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            // 延时动画
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After one second the panel fades over 300 ms. Alpha is reset first because
                    // the previous fade left it at 0, so each reveal starts opaque.
                    progressLayout.setAlpha(1f);
                    progressLayout.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // GONE at the end so the transparent panel takes no layout space or
                            // touches over the pager.
                            progressLayout.setVisibility(View.GONE);
                            viewPager.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // The panel's first child is hidden as soon as the fade begins, ahead
                            // of the panel itself.
                            progressLayout.getChildAt(0).setVisibility(View.GONE);
                        }
                    }).start();
                }
            }, 1000);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            // Detaching the adapter makes the next showAreas build a fresh pager adapter, since it
            // checks getAdapter() for null.
            viewPager.setAdapter(null);

            dataLoaded = false;
            animationPending = true;
        }
    }


    @Override
    public void showAreas(HashMap<String, List<DeviceState2>> areas) {
        // There is no pull-to-refresh to stop here. An empty result switches to the empty panel
        // and clears any existing pages.
        if (areas == null || areas.isEmpty()) {
            this.updateEmptyState(true, false);
            if (pagerAdapter != null) pagerAdapter.setData(new ArrayList<>());
            return;
        }
        // Section keys are dropped and each area becomes its own page, so {A=[x,y], B=[z]} gives
        // three pages in HashMap iteration order.
        List<MainAreaAdapter.AreaSectionEntity> entities = new ArrayList<>();
        for (Map.Entry<String, List<DeviceState2>> entry : areas.entrySet()) {
            for (DeviceState2 area : entry.getValue()) {
                entities.add(new MainAreaAdapter.AreaSectionEntity(area));
            }
        }
        if (viewPager.getAdapter() == null) {
            pagerAdapter = new AreaTaltatroPagerAdapter(this, getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.setData(entities);
        } else {
            pagerAdapter.setData(entities);
        }
    }


    public static class AreaTaltatroPagerAdapter extends FragmentStatePagerAdapter {

        private AreaTaltatroFragment fragment;
        private List<MainAreaAdapter.AreaSectionEntity> entities;


        AreaTaltatroPagerAdapter(AreaTaltatroFragment fragment, FragmentManager fm) {
            super(fm);
            this.fragment = fragment;
        }

        public void setData(@NonNull List<MainAreaAdapter.AreaSectionEntity> entities) {
            // Keeps the caller's list itself, which removeArea later edits in place.
            this.entities = entities;
            this.notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return entities == null ? 0 : entities.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The page receives this adapter. Its arguments carry the area fields plus total and
            // index, both fixed when the page is created.
            SecondAreaTaltatroFragment fragment = new SecondAreaTaltatroFragment(this);
            Bundle bundle = new Bundle();
            MainAreaAdapter.AreaSectionEntity entity = entities.get(position);
            bundle.putString("areaId", entity.t.getName());
            bundle.putString("areaName", entity.t.getValue());
            bundle.putString("iconCode", entity.t.getExtra());
            bundle.putString("parentId", entity.t.getType());
            bundle.putInt("total", getCount());
            bundle.putInt("index", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every page be recreated on notifyDataSetChanged, so the index
            // and total arguments stay in step with the list.
            return PagerAdapter.POSITION_NONE;
        }

        void removeArea(String areaId) {
            // With a blank id or no data, nothing is removed and no reload happens.
            if (TextUtils.isEmpty(areaId)) return;
            if (entities == null) return;
            for (Iterator<MainAreaAdapter.AreaSectionEntity> iterator = entities.iterator(); iterator.hasNext(); ) {
                MainAreaAdapter.AreaSectionEntity entity = iterator.next();
                if (entity == null) continue;
                DeviceState2 area = entity.t;
                if (area == null) continue;
                // Only the first match is removed; entries without an area are skipped.
                if (TextUtils.equals(areaId, area.getName())) {
                    iterator.remove();
                    break;
                }
            }
            // Runs even when nothing matched, then asks the fragment to reload the areas from the
            // presenter.
            notifyDataSetChanged();
            fragment.refreshData();
        }
    }
}
