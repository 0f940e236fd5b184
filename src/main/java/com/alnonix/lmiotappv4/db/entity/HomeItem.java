/*
 * Room entity for the table home_item that doubles as a multi-type list entry and as a Parcelable.
 * Its stored columns come from the fields without @Ignore, several of them under other column
 * names: name is in hostId, description in id, title in icon and icon in status. spanSize, data,
 * device, state and hint live only in memory and have to be attached after loading. itemType and
 * name have no setters, so the public constructor, which Room also has to use, fixes both for the
 * life of the object.
 */
package com.alnonix.lmiotappv4.db.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

@Entity(tableName = "home_item")
public class HomeItem implements Parcelable, MultiItemEntity {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "entityId")
    private int id;
    @ColumnInfo(name = "hostId")
    private String name;
    /**
     * itemType and order carry no ColumnInfo, so Room stores them under their own field names.
     */
    private int itemType;
    private int order;
    @ColumnInfo(name = "id")
    private String description;
    @ColumnInfo(name = "icon")
    private String title;
    @ColumnInfo(name = "name")
    private String extra;
    @ColumnInfo(name = "areaName")
    private String label;
    @ColumnInfo(name = "status")
    private String icon;
    @ColumnInfo(name = "online")
    private String image;
    @ColumnInfo(name = "onNet")
    private String background;
    /**
     * This field is in memory only, yet it takes part in equals and hashCode. Two items loaded
     * from the same row therefore stop being equal once they are given different spans.
     */
    @Ignore
    private int spanSize;
    @Ignore
    private RecordEntity data;
    @Ignore
    private DeviceDetail device;
    @Ignore
    private DeviceState2 state;
    @Ignore
    private String hint;

    /**
     * Room matches these two parameters to the fields of the same names. Every other stored column
     * arrives through a setter, and id stays 0 until Room or a caller sets it.
     */
    public HomeItem(int itemType, String name) {
        this.itemType = itemType;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setData(RecordEntity data) {
        this.data = data;
    }

    public RecordEntity getData() {
        return data;
    }

    /**
     * As the MultiItemEntity contract requires, this value selects which layout a multi-type
     * adapter uses for the item.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public DeviceDetail getDevice() {
        return device;
    }

    public void setDevice(DeviceDetail device) {
        this.device = device;
    }

    public DeviceState2 getState() {
        return state;
    }

    public void setState(DeviceState2 state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof HomeItem)) return false;
        HomeItem entity = (HomeItem) obj;
        if (this.getId() != entity.getId()) return false;
        if (this.getItemType() != entity.getItemType()) return false;
        if (this.getSpanSize() != entity.getSpanSize()) return false;
        // name is compared without a null check. description and the three attached objects use
        // the null-safe test, and the attached objects are compared through their own equals.
        // title, extra, label, icon, image, background, order and hint do not affect equality.
        return  this.getName().equals(entity.getName()) &&
                (this.getDescription() != null ? this.getDescription().equals(entity.getDescription()) : entity.getDescription() == null) &&
                (this.getDevice() != null ? this.getDevice().equals(entity.getDevice()) : entity.getDevice() == null) &&
                (this.getData() != null ? this.getData().equals(entity.getData()) : entity.getData() == null) &&
                (this.getState() != null ? this.getState().equals(entity.getState()) : entity.getState() == null);
    }

    @Override
    public int hashCode() {
        // All five inputs are also compared in equals, so equal items hash alike, and a null
        // description adds 0. Example: id 1, name hash 3, itemType 2, spanSize 4 and a null
        // description give (((1·31+3)·31+2)·31+4)·31+0 = 1014940.
        int result = getId();
        result = 31 * result + getName().hashCode();
        result = 31 * result + getItemType();
        result = 31 * result + getSpanSize();
        result = 31 * result + (getDescription() != null ? getDescription().hashCode() : 0);

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Only the item type, description, extra and name travel through a parcel.
    protected HomeItem(Parcel in) {
        itemType = in.readInt();
        description = in.readString();
        extra = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in the order the Parcel constructor reads them: the int first,
        // then description, extra and name. Changing one side without the other shifts every
        // string into the wrong field.
        dest.writeInt(itemType);
        dest.writeString(description);
        dest.writeString(extra);
        dest.writeString(name);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<HomeItem> CREATOR = new Parcelable.Creator<HomeItem>() {
        @Override
        public HomeItem createFromParcel(Parcel in) {
            return new HomeItem(in);
        }

        @Override
        public HomeItem[] newArray(int size) {
            return new HomeItem[size];
        }
    };
}
