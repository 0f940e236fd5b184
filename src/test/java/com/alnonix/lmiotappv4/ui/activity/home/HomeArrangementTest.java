package com.alnonix.lmiotappv4.ui.activity.home;

import static com.alnonix.lmiotappv4.ui.HostsTestSupport.await;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.clickItem;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.dialog;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.home;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.idle;
import static com.alnonix.lmiotappv4.ui.HostsTestSupport.itemView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import com.alnonix.alnonix_mqtt_sdk.RxBus;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.AppProcess;
import com.alnonix.lmiotappv4.bean.home.HomeImportSectionEntity;
import com.alnonix.lmiotappv4.bean.rx_msg.GetScenesComplete;
import com.alnonix.lmiotappv4.bean.rx_msg.HomeImport;
import com.alnonix.lmiotappv4.bean.rx_msg.TaskDeal;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.DeviceSyncManager;
import com.alnonix.lmiotappv4.db.SceneRepository;
import com.alnonix.lmiotappv4.db.entity.DeviceState2;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.ui.HostsTestSupport;
import com.alnonix.lmiotappv4.ui.HostsTestSupport.Home;
import com.alnonix.lmiotappv4.ui.activity.HomeSortActivity;
import com.alnonix.lmiotappv4.ui.activity.PendingTaskActivity;
import com.alnonix.lmiotappv4.ui.adapter.HomeImportAdapter;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;
import stand_in.host.HostStandIn;

/**
 * Arranging the home page: importing devices, scenes and rooms to it, sorting and removing its
 * shortcuts, and putting unassigned devices and scenes into rooms.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeArrangementTest {

    @After
    public void tearDown() {
        // Runs after every test, so each test builds its own home through syncedHome or home()
        // instead of reusing another test's state.
        HostsTestSupport.tearDown();
    }

    /**
     * The host has a lamp and a fan (the fan in the kitchen), an evening scene and the kitchen
     * room; the home page has synced them into the database, as after logging in to the host.
     */
    private static Home syncedHome() throws Exception {
        Home home = home("admin");
        HostStandIn.Host host = home.standIn.getHost(home.hostId);
        // The areas form two levels: floor a1 at level 0, and kitchen b1 at level 1 with parent_id
        // a1.
        JsonObject floor = new JsonObject();
        floor.addProperty("area_id", "a1");
        floor.addProperty("area_level", "0");
        floor.addProperty("area_name", "Ground floor");
        host.areas.put("a1", floor);
        JsonObject kitchen = new JsonObject();
        kitchen.addProperty("area_id", "b1");
        kitchen.addProperty("area_level", "1");
        kitchen.addProperty("area_name", "Kitchen");
        kitchen.addProperty("parent_id", "a1");
        host.areas.put("b1", kitchen);
        home.standIn.addDevice(home.hostId, "lamp", "switch", "Lamp").addProperty("commun_mode", "zigbee");
        JsonObject fan = home.standIn.addDevice(home.hostId, "fan", "switch", "Fan");
        fan.addProperty("commun_mode", "zigbee");
        // Only the fan gets a room, so the lamp is the one unassigned device that the pending-task
        // test later lists and places.
        fan.addProperty("area_two_id", "b1");
        fan.addProperty("area_two_name", "Kitchen");
        JsonObject scene = new JsonObject();
        scene.addProperty("scene_id", "evening");
        scene.addProperty("scene_name", "Evening");
        scene.addProperty("scene_img", "1");
        host.scenes.put("evening", scene);

        // A CopyOnWriteArrayList lets the bus subscriber add from whatever thread it runs on while
        // await polls the list.
        List<Object> done = new CopyOnWriteArrayList<>();
        // Subscribes before fetchDevices starts, so the HomeImport completion event cannot be
        // posted before anyone listens.
        Disposable devices = RxBus.getInstance().toObservable(HomeImport.class).subscribe(done::add);
        DeviceSyncManager sync = new DeviceSyncManager();
        sync.fetchDevices(home.server, home.user, home.hostId);
        await("devices synced", () -> !done.isEmpty());
        // Both the subscription and the sync manager are released before the scene sync, so the
        // first sync leaves nothing running.
        devices.dispose();
        sync.release();
        SceneRepository repository = new SceneRepository();
        List<Object> scenes = new CopyOnWriteArrayList<>();
        // Same pattern as the device sync: subscribe first, start the sync, then wait for the
        // completion event.
        Disposable d = repository.observeScenesComplete().subscribe(scenes::add);
        repository.syncScenes(home.server, home.user, home.hostId);
        await("scenes synced", () -> !scenes.isEmpty());
        d.dispose();
        // the room as the area tab stores it
        DeviceState2 room = new DeviceState2();
        // In this row the name holds the room id, the type holds its floor id, the value holds the
        // room name and the code holds the host id.
        room.setName("b1");
        room.setType("a1");
        room.setValue("Kitchen");
        room.setStatus("1");
        room.setCode(home.hostId);
        AppDatabase.getDatabase().getAreaDao().insert(room);
        return home;
    }

    private static Activity homePage() {
        // A bare Activity that only serves as the Context for building or starting the screens'
        // intents.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static List<String> homeItems(Home home) {
        List<String> ids = new ArrayList<>();
        for (HomeItem item : AppDatabase.getDatabase().getHomeItemDao().getByHostId(home.hostId)) {
            // Each item becomes "description@order", for example "fan@1", so one string comparison
            // checks both which items exist and their positions, in the order getByHostId returns
            // them.
            ids.add(item.getDescription() + "@" + item.getOrder());
        }
        return ids;
    }

    /**
     * In these tests type 1 is used for the devices and type 2 for the scene.
     */
    private static HomeItem shortcut(Home home, int type, String id, int order) {
        HomeItem item = new HomeItem(type, home.hostId);
        item.setDescription(id);
        item.setOrder(order);
        return item;
    }

    @Test
    public void importAddsDevicesAndScenesAfterTheShortcutsAlreadyThere() throws Exception {
        Home home = syncedHome();
        // The fan is already a home shortcut at order 1, so the import screen should leave it out.
        AppDatabase.getDatabase().getHomeItemDao().insert(shortcut(home, 1, "fan", 1));
        Intent intent = HomeImportActivity.createIntent(homePage(), 1, null);
        ActivityController<HomeImportActivity> controller = HostsTestSupport.show(HomeImportActivity.class, intent);
        HomeImportActivity screen = controller.get();
        RecyclerView rv = screen.findViewById(R.id.activity_home_import_rv);
        HomeImportAdapter adapter = (HomeImportAdapter) rv.getAdapter();
        // The adapter fills asynchronously after the screen starts, so the test waits for data
        // before reading it.
        await("offered", () -> adapter.getData().size() > 0);

        List<String> offered = new ArrayList<>();
        // Header entries are section titles and have no item, so only non-header entries are
        // collected by description.
        for (HomeImportSectionEntity e : adapter.getData()) if (!e.isHeader) offered.add(e.t.getDescription());
        assertEquals("the fan is on the home page already", "[b1, evening, lamp]", offered.toString());
        for (int i = 0; i < adapter.getData().size(); i++) {
            HomeImportSectionEntity e = adapter.getData().get(i);
            // Selects every offered row except room b1, which leaves evening and lamp. The
            // adapter's data index does not count header views, so the click position adds
            // getHeaderLayoutCount.
            if (!e.isHeader && !"b1".equals(e.t.getDescription())) clickItem(rv, i + adapter.getHeaderLayoutCount());
        }
        shadowOf(screen).clickMenuItem(R.id.home_settings_action_complete);
        await("saved", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The new items come after the highest existing order, which is 1, so evening gets 2 and
        // lamp gets 3.
        assertEquals("[fan@1, evening@2, lamp@3]", homeItems(home).toString());
    }

    @Test
    public void sortMovesAndRemovesShortcuts() throws Exception {
        Home home = syncedHome();
        // Starting order: lamp@1, fan@2, evening@3.
        AppDatabase.getDatabase().getHomeItemDao().insert(shortcut(home, 1, "lamp", 1), shortcut(home, 1, "fan", 2),
                shortcut(home, 2, "evening", 3));
        // the home page's "sort" (single list)
        ActivityController<HomeSortActivity> controller = HostsTestSupport.show(HomeSortActivity.class,
                new Intent(homePage(), HomeSortActivity.class));
        HomeSortActivity screen = controller.get();
        RecyclerView rv = screen.findViewById(R.id.activity_home_sort_rv);
        await("listed", () -> rv.getAdapter().getItemCount() == 3);

        // The test calls the screen's own ItemTouchHelper callback directly instead of simulating
        // touch gestures.
        ItemTouchHelper.Callback drag = callback(rv);
        // the lamp dragged to the end, one row at a time: fan, evening, lamp
        drag.onMove(rv, holder(rv, 0), holder(rv, 1));
        idle();
        // After the first move the rows are fan, lamp, evening, so moving position 1 to position 2
        // gives fan, evening, lamp.
        drag.onMove(rv, holder(rv, 1), holder(rv, 2));
        idle();
        drag.onSwiped(holder(rv, 0), ItemTouchHelper.START); // the fan, now first, is swiped away
        // The swipe must delete the fan from the database at once, before the complete action is
        // pressed.
        await("removed at once", () -> !homeItems(home).toString().contains("fan"));
        shadowOf(screen).clickMenuItem(R.id.main_common_complete_action_complete);
        await("saved", screen::isFinishing);
        // The result intent hands the host id back to the page that opened the screen.
        assertEquals(home.hostId, shadowOf(screen).getResultIntent().getStringExtra("hostId"));
        // The two items left are renumbered from 1 in their dragged order.
        assertEquals("[evening@1, lamp@2]", homeItems(home).toString());
    }

    @Test
    public void pendingDevicesAndScenesArePutIntoARoom() throws Exception {
        Home home = syncedHome();
        List<TaskDeal> dealt = new CopyOnWriteArrayList<>();
        // Subscribes before the screen opens, so the TaskDeal event posted after the lamp is
        // placed is caught.
        Disposable d = RxBus.getInstance().toObservable(TaskDeal.class).subscribe(dealt::add);
        // the home page's message label, with 150 unread messages
        Activity homePage = homePage();
        PendingTaskActivity.startPendingTask(homePage, 150);
        PendingTaskActivity screen = HostsTestSupport.show(PendingTaskActivity.class,
                shadowOf(homePage).getNextStartedActivity()).get();
        RecyclerView rv = screen.findViewById(R.id.activity_pending_task_rv);
        // header (unread count), "devices", lamp, "scenes", evening: the fan has a room
        await("pending listed", () -> rv.getAdapter().getItemCount() == 5);
        // The 150 unread messages passed in are shown capped, as "99".
        assertEquals("99", ((TextView) itemView(rv, 0).findViewById(R.id.item_rv_header_msg_count_iv)).getText().toString());
        assertEquals("Lamp", ((TextView) itemView(rv, 2).findViewById(R.id.item_rv_home_import_title_tv)).getText().toString());

        clickItem(rv, 2);
        // Picks the first entry in the room dialog; the kitchen is the only room stored by
        // syncedHome.
        clickItem(dialog().getRecyclerView(), 0);
        JsonObject lamp = home.standIn.getHost(home.hostId).devices.get("lamp");
        await("lamp in the kitchen", () -> lamp.has("area_two_id") && "b1".equals(lamp.get("area_two_id").getAsString()));
        // The placed lamp's row disappears, taking the count from 5 to 4, and a TaskDeal event is
        // posted.
        await("row gone", () -> rv.getAdapter().getItemCount() == 4 && !dealt.isEmpty());
        d.dispose();
        assertEquals("device", dealt.get(0).type);
        // The local database must hold no more pending devices for this host.
        await("stored", () -> AppDatabase.getDatabase().getDeviceDao().getPendingDevices(home.hostId).isEmpty());
    }

    private static RecyclerView.ViewHolder holder(RecyclerView rv, int position) {
        // Goes through itemView first so the row at that position is bound;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        itemView(rv, position);
        return rv.findViewHolderForAdapterPosition(position);
    }

    /** The drag-and-swipe callback the screen attached to its list. */
    private static ItemTouchHelper.Callback callback(RecyclerView rv) throws Exception {
        // An attached ItemTouchHelper registers itself as an item decoration, so the test scans
        // the decorations to find it.
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // The callback is kept in a private support-library field, so it is read by
                // reflection under that field name.
                Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                return (ItemTouchHelper.Callback) f.get(rv.getItemDecorationAt(i));
            }
        }
        // Fails the test when the screen attached no drag helper to its list.
        throw new AssertionError("no ItemTouchHelper");
    }
}
