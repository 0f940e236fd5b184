/*
 * Maps rows of the Room table area to an object whose field names differ from the column names, so
 * a query against this table must use the names in the ColumnInfo annotations. For example, name
 * is stored in column id, value in column name, label in column status and status in column level.
 * Room builds instances through the implicit no-argument constructor and fills them through the
 * setters. equals compares all fourteen fields, and hashCode mixes the key, name and code, each of
 * which equals also compares.
 */
package com.alnonix.lmiotappv4.db.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "area", indices = {@Index(value = "id", unique = true)})
public class DeviceState2 {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "entityId")
    private int index;
    // Column id carries the unique index, so this field, not index, decides whether a second row
    // with the same value can be stored.
    @ColumnInfo(name = "id")
    private String name;
    @ColumnInfo(name = "hostId")
    private String code;
    @ColumnInfo(name = "parentId")
    private String type;
    @ColumnInfo(name = "name")
    private String value;
    @ColumnInfo(name = "typeCode")
    private String unit;
    @ColumnInfo(name = "level")
    private String status;
    @ColumnInfo(name = "img")
    private String extra;
    @ColumnInfo(name = "createDate")
    private String icon;
    @ColumnInfo(name = "status")
    private String label;
    @ColumnInfo(name = "lockFlag")
    private String color;
    @ColumnInfo(name = "remark")
    private String description;
    // minValue and priority are primitive ints, so Room declares their columns NOT NULL and an
    // unset field is stored as 0.
    @ColumnInfo(name = "totalDeviceCount")
    private int minValue;
    @ColumnInfo(name = "onlineDeviceCount")
    private int priority;

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DeviceState2)) return false;
        DeviceState2 entity = (DeviceState2) obj;
        // The three int fields are checked first because they need no null handling, and a
        // mismatch there ends the comparison without any string being touched.
        if (this.getIndex() != entity.getIndex()) return false;
        if (this.getMinValue() != entity.getMinValue()) return false;
        if (this.getPriority() != entity.getPriority()) return false;
        // name, code and value are compared without null checks and must be set on the receiver; a
        // null on the other side only makes the result false. The remaining strings use the
        // null-safe pattern, under which two nulls match.
        return  this.getName().equals(entity.getName()) &&
                this.getCode().equals(entity.getCode()) &&
                (this.getType() != null ? this.getType().equals(entity.getType()) : entity.getType() == null) &&
                this.getValue().equals(entity.getValue()) &&
                (this.getUnit() != null ? this.getUnit().equals(entity.getUnit()) : entity.getUnit() == null) &&
                (this.getStatus() != null ? this.getStatus().equals(entity.getStatus()) : entity.getStatus() == null) &&
                (this.getExtra() != null ? this.getExtra().equals(entity.getExtra()) : entity.getExtra() == null) &&
                (this.getIcon() != null ? this.getIcon().equals(entity.getIcon()) : entity.getIcon() == null) &&
                (this.getLabel() != null ? this.getLabel().equals(entity.getLabel()) : entity.getLabel() == null) &&
                (this.getColor() != null ? this.getColor().equals(entity.getColor()) : entity.getColor() == null) &&
                (this.getDescription() != null ? this.getDescription().equals(entity.getDescription()) : entity.getDescription() == null);
    }

    @Override
    public int hashCode() {
        // name and code must be non-null here as well. Example: index 2, a name hashing to 5 and a
        // code hashing to 7 give (2·31+5)·31+7 = 2084.
        int result = getIndex();
        result = 31 * result + getName().hashCode();
        result = 31 * result + getCode().hashCode();

        return result;
    }
}
