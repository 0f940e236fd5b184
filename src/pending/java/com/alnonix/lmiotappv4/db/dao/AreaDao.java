package com.alnonix.lmiotappv4.db.dao;

import com.alnonix.lmiotappv4.db.entity.DeviceState2;

import java.util.List;

/**
 * Root rows have parentId '-99'. findById and findChildren never return them, and findNonRootAreas
 * excludes them.
 */
public interface AreaDao {
    // 获取当前主机下的根节点数据
    List<DeviceState2> findRootAreas(String hostId);

    // 获取当前主机下的相应父节点对应的子节点
    List<DeviceState2> findChildren(String hostId, String parentId);

    // 获取当前主机下的非根节点数据
    List<DeviceState2> findNonRootAreas(String hostId);

    DeviceState2 findById(String hostId, String id);

    void insert(DeviceState2... areas);

    // 通过 id 删除数据
    void deleteById(String hostId, String id);

    // 通过 name 删除根节点数据
    void deleteByName(String hostId, String name);

    // 统计同一主机根节点下的同名 name
    int countByName(String hostId, String name);

    // 修改区域名字
    void updateName(String hostId, String areaId, String name);

    void deleteAll();
}
