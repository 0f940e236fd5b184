/*
 * Replacement for BaseRecyclerViewAdapterHelper 2.x (com.chad.library, not served by any
 * registry): SectionEntity, one row of a BaseSectionQuickAdapter: either a header carrying a
 * title, or a content row carrying its item in t.
 */
package com.chad.library.adapter.base.entity;

public abstract class SectionEntity<T> {

    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
        this.t = null;
    }

    public SectionEntity(T t) {
        this.isHeader = false;
        this.header = null;
        this.t = t;
    }
}
