/*
 * Tests the home tab of MainActivity against HostStandIn. freshApp gives a new user;
 * hostWithFavourites stores a host, a switch and a scene on the gateway and their home items in
 * the app database; launch starts the activity that shows HomeFragment. Rows are found by their
 * text after a layout pass, and device state is read from the icon background's resource id. pull
 * calls the refresh listener as a swipe would, and hostRequest searches what standIn() received so
 * a test can wait for a request by cmd and opcmd. After each test, main is closed and AppProcess
 * is stopped.
 */
package com.alnonix.lmiotappv4.ui.fragment;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.newId;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.await;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.close;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.freshApp;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.launch;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.layout;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.shownFragment;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.standIn;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.AppProcess;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import stand_in.host.HostStandIn;

/**
 * The home tab against the gateway stand-in: the favourite devices, scenes and areas of the
 * current host, a tap that switches a device and shows its new state, a scene run, and the pull
 * to refresh; in both home styles.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Set by each test through launch and closed in tearDown.
     */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        close(main);
        AppProcess.stop();
    }

    /**
     * True when standIn() has received a request on this host's topic with this cmd and, unless
     * opcmd is null, this opcmd; null matches any. Every received request is scanned on each call,
     * so repeated awaits see new ones, and exceptions are rethrown unchecked so callers need not
     * declare them.
     */
    static boolean hostRequest(String hostId, String cmd, String opcmd) {
        try {
            for (HostStandIn.Request r : standIn().received()) {
                if (r.topic.equals(hostId) && r.cmd.equals(cmd) && (opcmd == null || opcmd.equals(r.opcmd()))) return true;
            }
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The user's current host with a switch (on), a scene and a room, each put on the home page
     * earlier (home items in the app database).
     */
    static String hostWithFavourites(String user) throws Exception {
        String hostId = newId("h");
        // The host is named and gets this user as admin on the gateway.
        HostStandIn.Host host = standIn().addHost(hostId);
        host.name = "Home " + hostId;
        standIn().addHostUser(hostId, user, "admin");
        // The lamp starts on; the tap test expects it to go off and its icon to follow.
        JsonObject lamp = standIn().addDevice(hostId, "sw" + hostId, "switch", "Lamp");
        lamp.addProperty("status", "on");
        lamp.addProperty("onoff", "on");
        lamp.addProperty("commun_mode", "zigbee");
        JsonObject scene = new JsonObject();
        scene.addProperty("scene_id", "sc" + hostId);
        scene.addProperty("scene_name", "Evening");
        host.scenes.put("sc" + hostId, scene);
        // The app's row for the host carries the same name as on the gateway, and CURRENT_HOST_ID
        // below makes it the host the home tab shows.
        SceneConfig config = new SceneConfig(hostId);
        config.setScheme("Home " + hostId);
        config.setRemark("True");
        AppDatabase.getDatabase().getHostDao().insert(config);
        PreferenceUtils.putString("CURRENT_HOST_ID", hostId);
        // Type 1 is used for the device and type 2 for the scene; orders 0 and 1 put the lamp
        // first.
        favourite(hostId, 1, "sw" + hostId, "Lamp", 0);
        favourite(hostId, 2, "sc" + hostId, "Evening", 1);
        return hostId;
    }

    static void favourite(String hostId, int type, String objectId, String name, int order) {
        // The object id goes in description, the shown name in extra, and order sets the item's
        // place on the home page.
        HomeItem item = new HomeItem(type, hostId);
        item.setDescription(objectId);
        item.setExtra(name);
        item.setOrder(order);
        AppDatabase.getDatabase().getHomeItemDao().insert(item);
    }

    /** The list row showing this text, after a layout pass. */
    static View row(RecyclerView list, String text) {
        // Only children that are laid out are searched, so a row not attached yet gives null and
        // the calling await retries.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (contains(child, text)) return child;
        }
        return null;
    }

    static boolean contains(View v, String text) {
        // contentEquals compares against the TextView's CharSequence whether or not it is a
        // String; nested views match through the recursion.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (contains(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    public static int iconBackground(View row) {
        // Robolectric's shadow reports the resource the background was created from, such as
        // shape_device_logo_normal when on and shape_device_logo_normal_off when off.
        ImageView icon = row.findViewById(R.id.item_rv_device_list_icon_iv);
        return shadowOf(icon.getBackground()).getCreatedFromResId();
    }

    @Test
    public void homePageListsFavouritesSwitchesADeviceAndRefreshes() throws Exception {
        String user = freshApp();
        String hostId = hostWithFavourites(user);
        standIn().getHost(hostId).scenes.get("sc" + hostId).addProperty("area_two_id", "room1");
        main = launch();
        HomeFragment home = (HomeFragment) shownFragment(main.get());
        RecyclerView list = home.getView().findViewById(R.id.fragment_home_devices_rv);
        // the label counts what has no room: the lamp, not the scene (it is in a room)
        String unset = "1" + home.getString(R.string.main_home_host_device_unset_room_count) + "\n\n";
        TextView label = home.getView().findViewById(R.id.fragment_home_message_tv);
        await("the label does not count what has no room", () -> unset.contentEquals(label.getText()));

        await("the favourites are not listed", () -> row(list, "Lamp") != null && row(list, "Evening") != null);
        await("the device config was not read", () -> hostRequest(hostId, "1002", null)
                && com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils.getInstant().isSwitch("switch"));
        // The icon is checked only after the host's device config request and the switch type
        // check above have passed.
        assertEquals(R.drawable.shape_device_logo_normal, iconBackground(row(list, "Lamp")));

        // a tap switches the lamp off on the host, and the pushed state turns its icon off
        tap(row(list, "Lamp"));
        // The control request with cmd 1010 and opcmd 01005 reaches the host, after which the
        // host's copy of the lamp must read off.
        await("no control sent", () -> hostRequest(hostId, "1010", "01005"));
        HostStandIn.Host host = standIn().getHost(hostId);
        await("not off on the host", () -> "off".equals(host.devices.get("sw" + hostId).get("onoff").getAsString()));
        await("the new state is not shown", () ->
                iconBackground(row(list, "Lamp")) == R.drawable.shape_device_logo_normal_off);

        // a tap on the scene runs it
        tap(row(list, "Evening"));
        await("the scene was not run", () -> hostRequest(hostId, "1013", "20000"));

        // pull to refresh lists a device put on the home page meanwhile
        addFavouriteDevice(user, hostId, "fan" + hostId, "Fan", 2);
        SwipeRefreshLayout refresh = home.getView().findViewById(R.id.fragment_home_devices_srl);
        // The fan only appears after the refresh, which shows that the list is read again at that
        // point.
        pull(refresh);
        await("the refreshed list lacks the new favourite", () -> row(list, "Fan") != null);
    }

    /** A device put on the host and on the home page at this order, synced into the app. */
    static void addFavouriteDevice(String user, String hostId, String id, String name, int order) throws Exception {
        // The device is added off and stored as a home item, then DeviceSyncManager fetches the
        // host's devices; the await returns once findDevice sees the new one, so a following
        // refresh can list it.
        standIn().addDevice(hostId, id, "switch", name).addProperty("status", "off");
        favourite(hostId, 1, id, name, order);
        new com.alnonix.lmiotappv4.db.DeviceSyncManager().fetchDevices(
                PreferenceUtils.getString("MQTT_SERVER_IP", ""), user, hostId);
        await(name + " not synced", () -> AppDatabase.getDatabase().getDeviceDao().findDevice(hostId, id) != null);
    }

    @Test
    public void reloadWithMoreRowsAnnouncesTheNewRows() throws Exception {
        String user = freshApp();
        String hostId = hostWithFavourites(user);
        main = launch();
        HomeFragment home = (HomeFragment) shownFragment(main.get());
        RecyclerView list = home.getView().findViewById(R.id.fragment_home_devices_rv);
        await("the favourites are not listed", () -> row(list, "Lamp") != null && row(list, "Evening") != null);
        // the row count the list knows from what the adapter announces
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // known starts at the current count and then follows only what the adapter announces. For
        // example, with two rows known, a one-row insert makes it 3 and matches getItemCount, but
        // a silent data change leaves 2 against 3 and the final assertion fails.
        int[] known = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // onChanged resets known to the full count, while range events adjust it by their
            // count.
            @Override public void onChanged() { known[0] = adapter.getItemCount(); }
            @Override public void onItemRangeInserted(int start, int count) { known[0] += count; }
            @Override public void onItemRangeRemoved(int start, int count) { known[0] -= count; }
        });
        addFavouriteDevice(user, hostId, "fan" + hostId, "Fan", 2);
        pull(home.getView().findViewById(R.id.fragment_home_devices_srl));
        await("the refreshed list lacks the new favourite", () -> row(list, "Fan") != null);
        assertEquals(adapter.getItemCount(), known[0]);
    }

    @Test
    public void stateOfADeviceTakenOffTheHomePageLeavesItsOldRowAlone() throws Exception {
        String user = freshApp();
        String hostId = hostWithFavourites(user);
        main = launch();
        HomeFragment home = (HomeFragment) shownFragment(main.get());
        RecyclerView list = home.getView().findViewById(R.id.fragment_home_devices_rv);
        await("the lamp is not listed", () -> row(list, "Lamp") != null);
        // The lamp is switched off first so its row shows the off icon, the same icon the fan
        // shows later, since it is added off.
        standIn().pushDeviceState(hostId, "sw" + hostId, "onoff", "off");
        await("the lamp's state is not followed", () -> iconBackground(row(list, "Lamp")) == R.drawable.shape_device_logo_normal_off);
        // the lamp's place on the home page goes to the fan (off)
        AppDatabase.getDatabase().getHomeItemDao().deleteByHost(hostId);
        addFavouriteDevice(user, hostId, "fan" + hostId, "Fan", 0);
        pull(home.getView().findViewById(R.id.fragment_home_devices_srl));
        await("the fan did not take the lamp's place", () -> row(list, "Fan") != null && row(list, "Lamp") == null);
        boolean[] heard = {false};
        // A second subscriber on the device state stream confirms the lamp's on report has
        // arrived, so the fan's icon is checked after that push and not before it.
        io.reactivex.disposables.Disposable d = new com.alnonix.alnonix_mqtt_sdk.api.HostReportMsgApi()
                .onDeviceStateChange().subscribe(r -> heard[0] |= ("sw" + hostId).equals(r.getId()));
        standIn().pushDeviceState(hostId, "sw" + hostId, "onoff", "on");
        await("the lamp's state did not come", () -> heard[0]);
        d.dispose();
        // The fan's row keeps the off icon even though the lamp, no longer listed, was switched
        // on.
        assertEquals(R.drawable.shape_device_logo_normal_off, iconBackground(row(list, "Fan")));
    }

    static void pull(SwipeRefreshLayout refresh) throws Exception {
        // Reflection reaches the listener the fragment set on the private mListener field;
        // getDeclaredField throws if the support library has no field of that name.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener listener = (SwipeRefreshLayout.OnRefreshListener) f.get(refresh);
        assertNotNull(listener);
        // setRefreshing(true) followed by onRefresh matches what a swipe does, and idling the main
        // looper runs the work the refresh posts.
        refresh.setRefreshing(true);
        listener.onRefresh();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void secondHomeStyleListsScenesAndDevicesAndSwitchesADevice() throws Exception {
        String user = freshApp();
        // Set before hostWithFavourites and launch, so the home tab opens in style 2, whose
        // fragment is expected to be HomeTaltatroFragment.
        PreferenceUtils.putInt("HOME_SHOW_STYLE", 2);
        String hostId = hostWithFavourites(user);
        main = launch();
        HomeFragment home = (HomeFragment) shownFragment(main.get());
        assertTrue(home instanceof HomeTaltatroFragment);
        assertTrue(shownFragment(main.get()) != null);
        // This style shows scenes and devices in two separate lists.
        RecyclerView scenes = home.getView().findViewById(R.id.fragment_home_scene_rv);
        RecyclerView devices = home.getView().findViewById(R.id.fragment_home_device_gl);

        await("the favourites are not listed", () -> row(scenes, "Evening") != null && row(devices, "Lamp") != null);
        await("not logged in to the host", () -> hostRequest(hostId, "1002", null)
                && com.alnonix.alnonix_mqtt_sdk.util.DeviceTypeUtils.getInstant().isSwitch("switch"));
        // devices refresh their list when the host's device sync completes; wait for a stable row
        await("lamp not bound", () -> row(devices, "Lamp") != null);

        tap(row(devices, "Lamp"));
        await("no control sent", () -> hostRequest(hostId, "1010", "01005"));
        HostStandIn.Host host = standIn().getHost(hostId);
        await("not off on the host", () -> "off".equals(host.devices.get("sw" + hostId).get("onoff").getAsString()));
        com.alnonix.lmiotappv4.ui.adapter.MainHomeTaltatroDeviceAdapter adapter =
                (com.alnonix.lmiotappv4.ui.adapter.MainHomeTaltatroDeviceAdapter) devices.getAdapter();
        // The lamp's row must exist, its progress indicator must be hidden, and the first device
        // in the adapter's data must have status off.
        await("the pushed state is not shown", () -> {
            View lamp = row(devices, "Lamp");
            return lamp != null
                    && lamp.findViewById(R.id.item_rv_device_list_progress).getVisibility() != View.VISIBLE
                    && "off".equals(adapter.getData().get(0).getDevice().getStatus());
        });

        tap(row(scenes, "Evening"));
        await("the scene was not run", () -> hostRequest(hostId, "1013", "20000"));
    }
}
