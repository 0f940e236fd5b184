/*
 * Loads a host's home items and attaches to each the stored object its description names: a device
 * for type 1, a scene record for type 2, an area state for type 3. An item whose object is not
 * found, or whose type is any other, is still returned with nothing attached.
 */
package com.alnonix.lmiotappv4.db;

import android.support.annotation.WorkerThread;

import com.alnonix.lmiotappv4.db.entity.DeviceDetail;
import com.alnonix.lmiotappv4.db.entity.DeviceState2;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;

import java.util.List;

public class HomeItemLoader {
    
    @WorkerThread
    public static List<HomeItem> loadHomeItems(String hostId) {
        List<HomeItem> items = AppDatabase.getDatabase().getHomeItemDao().getHomeItems(hostId);
        

        // Each lookup uses the same host id together with the item's description as its key.
        for (HomeItem item : items) {
            int viewType = item.getItemType();
            String description = item.getDescription();
            switch (viewType) {
                case 1:
                    DeviceDetail deviceDetail = AppDatabase.getDatabase().getDeviceDao().findDevice(hostId, description);
                    if (deviceDetail == null) continue;
                    item.setDevice(deviceDetail);
                    break;
                case 2:
                    RecordEntity record = AppDatabase.getDatabase().getSceneDao().findRecord(hostId, description);
                    if (record == null) continue;
                    item.setData(record);
                    break;
                case 3:
                    DeviceState2 status = AppDatabase.getDatabase().getAreaDao().findState(hostId, description);
                    if (status == null) continue;
                    item.setState(status);
                    break;
            }
        }
        return items;
    }
}
