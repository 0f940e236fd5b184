/*
 * Supplies a ViewPager with one RecyclerView per page title, each listing HomeItem rows through a
 * MainHomeAdapter. Page lists, ids and the long-click listener sit in fields that are read only
 * when a page is instantiated, so setters take effect for pages created afterwards. Positions 0 to
 * 3 map to the first to fourth lists, and destroying a page detaches its adapter before removing
 * the view.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.entity.HomeItem;

import java.util.List;

/**
 * Pager adapter that shows one list of home items per page of the area detail screen.
 */
public class SecondaryAreaDetailPagerAdapter extends PagerAdapter {
    /**
     * Its length sets the page count, but only positions 0 to 3 get an adapter; any later page is
     * an empty list view.
     */
    private String[] pageTitles;
    private List<HomeItem> firstPageItems, secondPageItems, thirdPageItems, fourthPageItems;
    /**
     * Passed unchanged into every page's adapter.
     */
    private String homeId, areaId, categoryId;
    private HomeItemLongClickListener longClickListener;

    public SecondaryAreaDetailPagerAdapter(String[] pageTitles, String homeId, String areaId
            , String categoryId) {
        this.pageTitles = pageTitles;
        this.homeId = homeId;
        this.areaId = areaId;
        this.categoryId = categoryId;
    }

    /**
     * Set the fourth page's data.
     *
     * @param fourthPageItems the data list
     */
    public void setFourthPageItems(List<HomeItem> fourthPageItems) {
        this.fourthPageItems = fourthPageItems;
    }

    /**
     * Set the second page's data.
     *
     * @param secondPageItems the data list
     */
    public void setSecondPageItems(List<HomeItem> secondPageItems) {
        this.secondPageItems = secondPageItems;
    }

    /**
     * Set the third page's data.
     *
     * @param thirdPageItems the data list
     */
    public void setThirdPageItems(List<HomeItem> thirdPageItems) {
        this.thirdPageItems = thirdPageItems;
    }

    /**
     * The page object is the RecyclerView itself, so it is cast back and its adapter detached
     * before the view is removed.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).setAdapter(null);
        }
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageTitles.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without a parent, hence the lint suppression; it is added to the container at
        // the end.
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(container.getContext())
                .inflate(R.layout.item_page_area_detail, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(container.getContext(),
                DividerItemDecoration.VERTICAL));
        // Pages 0, 2 and 3 attach with setAdapter, while page 1 uses bindToRecyclerView; the rest
        // of the setup matches.
        if (position == 0 || position == 2 || position == 3) {
            MainHomeAdapter adapter;
            if (position == 0) {
                adapter = new MainHomeAdapter(container.getContext(), firstPageItems, true);
            } else if (position == 2) {
                adapter = new MainHomeAdapter(container.getContext(), thirdPageItems, true);
            } else {
                adapter = new MainHomeAdapter(container.getContext(), fourthPageItems, true);
            }
            adapter.setAccount(homeId);
            adapter.setAccessToken(areaId);
            adapter.setHostId(categoryId);
            // The listener is checked at creation time, so one set after a page exists reaches
            // that page only once it is recreated.
            if (longClickListener != null) {
                adapter.setOnItemLongClickListener(this::dispatchLongClick);
            }
            recyclerView.setAdapter(adapter);
            if (position == 0) {
                // The list already passed to the constructor is set again as the adapter's data.
                adapter.setNewData(firstPageItems);
            } else if (position == 2) {
                adapter.setNewData(thirdPageItems);
            } else {
                adapter.setNewData(fourthPageItems);
            }
        } else if (position == 1) {
            MainHomeAdapter adapter = new MainHomeAdapter(container.getContext(), secondPageItems, true);
            adapter.setAccount(homeId);
            adapter.setAccessToken(areaId);
            adapter.setHostId(categoryId);
            if (longClickListener != null) {
                adapter.setOnItemLongClickListener(this::dispatchLongClick);
            }
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(secondPageItems);
        }
        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Matches the view returned from instantiateItem.
        return view == object;
    }

    public void setOnItemLongClickListener(HomeItemLongClickListener listener) {
        longClickListener = listener;
    }

    /**
     * Set the first page's data.
     *
     * @param firstPageItems the data list
     */
    public void setFirstPageItems(List<HomeItem> firstPageItems) {
        this.firstPageItems = firstPageItems;
    }

    /**
     * Bridges the adapter's long click to the typed listener; a null item reports the click as
     * handled without calling it. It is registered only when the listener was non-null, so the
     * call below has one.
     */
    private boolean dispatchLongClick(BaseQuickAdapter adapter, View view, int position) {
        HomeItem item = (HomeItem) adapter.getItem(position);
        if (item == null) {
            return true;
        }
        return longClickListener.onItemLongClick(view, item, position);
    }

    public interface HomeItemLongClickListener {
        boolean onItemLongClick(View view, HomeItem item, int position);
    }
}
