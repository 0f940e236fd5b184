/*
 * Maps rows of the Room table host to an object whose identity is its name field alone, which is
 * stored in the uniquely indexed column id. The other string fields sit in columns with different
 * names, such as scheme in name and owner in hostIp. Room uses the no-argument constructor and the
 * setters.
 */
package com.alnonix.lmiotappv4.db.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "host", indices = {@Index(value = "id", unique = true)})
public class SceneConfig {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "entityId")
    private int sortIndex;
    @ColumnInfo(name = "id")
    private String name;
    @ColumnInfo(name = "name")
    private String scheme;
    @ColumnInfo(name = "userTypeCode")
    private String icon;
    @ColumnInfo(name = "usable")
    private String remark;
    @ColumnInfo(name = "online")
    private String group;
    @ColumnInfo(name = "hostIp")
    private String owner;
    @ColumnInfo(name = "accountCount")
    private String prefix;
    @ColumnInfo(name = "homeName")
    private String suffix;

    public SceneConfig()
    {
    }

    // @Ignore keeps Room from choosing this constructor and leaves it for code that needs an
    // object keyed by name only.
    @Ignore
    public SceneConfig(String name) {
        this.name = name;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getScheme() {
        return scheme;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getOwner() {
        return owner;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    public String getRemark() {
        return remark;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SceneConfig)) return false;
        SceneConfig entity = (SceneConfig) obj;

        // Only name decides equality, and it does so null-safely. Two configs with null names are
        // equal, and rows that differ in every other column still match when their names agree.
        return (this.getName() != null ? this.getName().equals(entity.getName()) : entity.getName() == null);
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, which fits equals treating two null names as equal.
        int result = getName() != null ? getName().hashCode() : 0;

        return result;
    }
}
