package com.alnonix.lmiotappv4.db;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.connect;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.idleUntil;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.newId;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.lmiotappv4.bean.rx_msg.HomeImport;
import com.alnonix.lmiotappv4.db.dao.ModelDao;
import com.alnonix.lmiotappv4.db.entity.DeviceDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;

/**
 * DeviceSyncManager against the gateway stand-in: the host's device list lands in the app
 * database, readable per host and per area.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSyncManagerTest {

    private String server, user, hostId;

    @Before
    public void setUp() throws Exception {
        DbTestSupport.resetDatabase();
        server = connect();
        user = newId("u");
        hostId = DbTestSupport.loggedInHost(server, user);
        // Only sw1 gets an area, so the kitchen query should return it alone.
        standIn().addDevice(hostId, "sw1", "switch", "Lamp").addProperty("area_two_id", "kitchen");
        standIn().addDevice(hostId, "sw2", "switch", "Fan");
    }

    /** Runs one fetch and waits for its last step, the HomeImport after the home items. */
    private void sync() throws Exception {
        List<Object> done = new CopyOnWriteArrayList<>();
        // Subscribed before the fetch starts, so the event cannot pass unseen; the list is
        // thread-safe because the waiting loop reads it.
        Disposable d = RxBus.getInstance().toObservable(HomeImport.class).subscribe(done::add);
        DeviceSyncManager manager = new DeviceSyncManager();
        manager.fetchDevices(server, user, hostId);
        assertTrue("sync did not finish", idleUntil(() -> !done.isEmpty(), 20000));
        // Disposing and releasing let a second sync in the same test start clean, without the old
        // subscriber or manager.
        d.dispose();
        manager.release();
    }

    private List<String> ids(List<DeviceDetail> devices) {
        List<String> ids = new ArrayList<>();
        for (DeviceDetail device : devices) ids.add(device.getDeviceId());
        return ids;
    }

    @Test
    public void devicesFetchedFromTheHostAreStoredPerHostAndPerArea() throws Exception {
        sync();

        ModelDao dao = AppDatabase.getDatabase().getDeviceDao();
        assertEquals(Arrays.asList("sw1", "sw2"), ids(dao.getDevicesByHostId(hostId)));
        List<DeviceDetail> kitchen = dao.getByArea(hostId, "kitchen");
        assertEquals(Arrays.asList("sw1"), ids(kitchen));
        assertEquals("Lamp", kitchen.get(0).getDeviceName());
        assertEquals("switch", kitchen.get(0).getDeviceType());
    }

    @Test
    public void aDeviceGoneFromTheHostIsDeletedOnTheNextSync() throws Exception {
        sync();
        standIn().getHost(hostId).devices.remove("sw2");

        sync();

        assertEquals(Arrays.asList("sw1"), ids(AppDatabase.getDatabase().getDeviceDao().getDevicesByHostId(hostId)));
    }

    @Test
    public void aFailedDeviceListKeepsTheStoredDevices() throws Exception {
        sync();
        standIn().getHost(hostId).devices.remove("sw2");
        // With the host's sessions cleared, the logged-in session is refused and the next device
        // list fails. The sync must still end with HomeImport, and both stored devices must
        // remain.
        standIn().getHost(hostId).sessions.clear();

        sync();

        assertEquals(Arrays.asList("sw1", "sw2"), ids(AppDatabase.getDatabase().getDeviceDao().getDevicesByHostId(hostId)));
    }
}
