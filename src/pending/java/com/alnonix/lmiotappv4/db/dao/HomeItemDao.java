package com.alnonix.lmiotappv4.db.dao;

import com.alnonix.lmiotappv4.db.entity.HomeItem;

import java.util.List;

/**
 * countByHost and getCount return a boxed Integer. Unboxing a null result into an int throws
 * NullPointerException.
 */
public interface HomeItemDao {
    List<HomeItem> findByHost(String areaId);

    public abstract List<HomeItem> findByHostAndType(String areaId, int itemType);

    public abstract void insert(HomeItem homeItem);

    public abstract Integer countByHost(String key);

    public abstract void insertFromFields(String id, String name, String img, String areaName, String remark, String extra);

    public abstract Integer getCount();

    public abstract void deleteItems(HomeItem... homeItems);

    public abstract void insertAll(HomeItem... homeItems);

    public abstract void deleteAll();

    public abstract HomeItem findById(String str);

    public abstract void deleteById(String id);

    public abstract void deleteByHost(String key);
}
