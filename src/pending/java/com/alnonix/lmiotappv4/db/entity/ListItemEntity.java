package com.alnonix.lmiotappv4.db.entity;

/**
 * Mutable list row. Until the setters run, index and count are 0, enabled is false and the strings
 * are null.
 */
public class ListItemEntity {

    private int index;
    private String name;
    private String address;
    private String icon;
    private int count;
    private boolean enabled;

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getCount() {
        return count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getIcon() {
        return icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
