/*
 * Maps one row of the "voice" table for Room, with each field stored under a column name unrelated
 * to its Java name (name in hostId, icon in command, count in type, address in sceneId, enabled in
 * isEnable); it holds no logic beyond plain getters and setters.
 */
package com.alnonix.lmiotappv4.db.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "voice")
public class ListItemEntity {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "entityId")
    private int index;
    @ColumnInfo(name = "hostId")
    private String name;
    @ColumnInfo(name = "command")
    private String icon;
    @ColumnInfo(name = "type")
    private int count;
    @ColumnInfo(name = "sceneId")
    private String address;
    @ColumnInfo(name = "isEnable")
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
