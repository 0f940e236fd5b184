/*
 * Rows for a sectioned list adapter from the BaseRecyclerViewAdapterHelper library. The
 * three-argument constructor passes the header flag and text to SectionEntity and records a size.
 * The one-argument constructor wraps a single HomeItem.
 */
package com.alnonix.lmiotappv4.bean.home;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.alnonix.lmiotappv4.db.entity.HomeItem;

public class HomeImportSectionEntity extends SectionEntity<HomeItem> {
    /**
     * Starts false in both constructors, and only setSelect changes it.
     */
    private boolean isSelect = false;
    /**
     * Set only by the three-argument constructor or by setSize, so rows built around a HomeItem
     * keep 0.
     */
    private int size = 0;

    public HomeImportSectionEntity(boolean isHeader, String header, int size) {
        super(isHeader, header);
        this.size = size;
    }

    public HomeImportSectionEntity(HomeItem homeItem) {
        super(homeItem);
    }

    public int getSize() {
        return size;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
