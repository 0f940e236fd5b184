package com.alnonix.lmiotappv4.db.dao;

import com.alnonix.lmiotappv4.db.entity.SceneConfig;

import java.util.List;

/**
 * Reads and writes rows of the host table, each mapped to a SceneConfig; the id argument matches
 * the id column.
 */
public interface HostDao {
    String getUserTypeCode(String id);

    int countById(String id);

    List<SceneConfig> getAll();

    SceneConfig get(String id);

    void insert(SceneConfig... model);

    void delete(SceneConfig... model);

    void updateName(String id, String newName);

    void updateHomeName(String id, String newHomeName);

    void updateUsableAndOnline(String id, String usable, String online);

    void updateUserTypeCode(String id, String newTypeCode);

    void updateHostIp(String id, String newHostIp);

    void deleteById(String id);

    void deleteAll();
}
