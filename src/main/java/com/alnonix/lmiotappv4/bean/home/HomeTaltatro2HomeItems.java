/*
 * Bundles a scene list and a device list with one boolean flag for each. All four fields are final
 * and set in the constructor, and the lists are stored as passed, not copied.
 */
package com.alnonix.lmiotappv4.bean.home;

import com.alnonix.lmiotappv4.db.entity.HomeItem;

import java.util.List;

public class HomeTaltatro2HomeItems {
    public final List<HomeItem> sceneItems;
    public final List<HomeItem> deviceItems;
    /**
     * Each flag pairs with the list of the same kind, and the constructor takes scenes before
     * devices in both pairs.
     */
    public final boolean isScenesSame;
    public final boolean isDevicesSame;

    public HomeTaltatro2HomeItems(List<HomeItem> sceneItems, List<HomeItem> deviceItems, boolean isScenesSame, boolean isDevicesSame) {
        this.sceneItems = sceneItems;
        this.deviceItems = deviceItems;
        this.isScenesSame = isScenesSame;
        this.isDevicesSame = isDevicesSame;
    }
}
