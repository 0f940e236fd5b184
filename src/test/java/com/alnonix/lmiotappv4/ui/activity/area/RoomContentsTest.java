package com.alnonix.lmiotappv4.ui.activity.area;

import static com.alnonix.lmiotappv4.ui.AreasTestSupport.SWITCH_TYPE;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.SWITCH_ZONE;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.answer;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.await;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.bridge;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.call;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.dialog;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.idle;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.itemView;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.open;
import static com.alnonix.lmiotappv4.ui.AreasTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.ui.AreasTestSupport;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.ui.activity.device.DeviceDetailActivity;
import com.alnonix.lmiotappv4.ui.activity.home.HomeImportActivity;
import com.alnonix.lmiotappv4.ui.activity.scene.SceneAddActivity;
import com.alnonix.lmiotappv4.ui.adapter.MainHomeAdapter;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * What a room holds, from the area tab: devices and scenes put into a room from its detail screen
 * and taken out again (a device from its detail screen, a scene in the scene editor), and the
 * devices and scenes of a room controlled from its detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomContentsTest {

    @Rule
    public final AreasTestSupport s = new AreasTestSupport();

    /** Taps the room in the area tab's list: its detail screen opens. */
    private SecondaryAreaDetailActivity openRoom(MainActivity main, String name) throws Exception {
        RecyclerView list = s.tab(R.id.navigation_area).getView().findViewById(R.id.fragment_area_rv);
        await("the room is not listed", () -> position(list, name) >= 0);
        itemView(list, position(list, name)).performClick();
        idle();
        return open(main, SecondaryAreaDetailActivity.class).get();
    }

    private static int position(RecyclerView list, String name) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getData().size(); i++) {
            com.alnonix.lmiotappv4.ui.adapter.MainAreaAdapter.AreaSectionEntity e =
                    (com.alnonix.lmiotappv4.ui.adapter.MainAreaAdapter.AreaSectionEntity) adapter.getData().get(i);
            if (!e.isHeader && name.equals(e.t.getValue())) return i;
        }
        return -1;
    }

    /** The page list of the room's detail screen at this tab (0 devices, 1 scenes), or null. */
    private static RecyclerView page(SecondaryAreaDetailActivity room, int tab) {
        ViewPager pager = room.findViewById(R.id.area_detail_vp);
        if (pager.getAdapter() == null) return null;
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child.getLayoutParams();
            if (child.getLeft() == tab * 1080 && !lp.isDecor) return (RecyclerView) child;
        }
        return null;
    }

    /** Position of the object (device or scene id) on that page, or -1. */
    private static int shown(SecondaryAreaDetailActivity room, int tab, String id) {
        RecyclerView rv = page(room, tab);
        if (rv == null || rv.getAdapter() == null) return -1;
        MainHomeAdapter adapter = (MainHomeAdapter) rv.getAdapter();
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (id.equals(adapter.getData().get(i).getDescription())) return i;
        }
        return -1;
    }

    private static HomeItem picked(int type, String id, String name) {
        HomeItem item = new HomeItem(type, "");
        item.setDescription(id);
        item.setExtra(name);
        return item;
    }

    @Test
    public void putDevicesAndScenesIntoARoomAndTakeThemOut() throws Exception {
        s.floor("f1", "Ground floor");
        JsonObject room = s.room("r1", "f1", "Living room", "3");
        JsonObject lamp = s.device("d1", SWITCH_TYPE, SWITCH_ZONE, "Lamp");
        JsonObject evening = s.scene("s1", "Evening", "d1", "on");
        AreasTestSupport.placeIn(evening, room);
        JsonObject morning = s.scene("s2", "Morning", "d1", "off");
        MainActivity main = s.start(1, 2);
        SecondaryAreaDetailActivity detail = openRoom(main, "Living room");
        // "+" passes on what the room holds: the room's answer must have been read
        await("the room's scene is not shown", () -> shown(detail, 1, "s1") >= 0);

        // "+": the import screen is asked for what the room does not hold yet (the evening scene
        // is there already); the user picks the lamp and the morning scene
        shadowOf(detail).clickMenuItem(R.id.main_common_add_action_add);
        Intent ask = shadowOf(detail).getNextStartedActivity();
        assertEquals(HomeImportActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(2, ask.getIntExtra("flag", 0));
        assertEquals(java.util.Collections.singletonList("s1"), ask.getStringArrayListExtra("areaHasObjectIds"));
        ArrayList<HomeItem> objects = new ArrayList<>();
        objects.add(picked(1, "d1", "Lamp"));
        objects.add(picked(2, "s2", "Morning"));
        shadowOf(detail).receiveResult(ask, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("objects", objects));
        idle();

        // devices first, then (half a second later) the scenes; then the room is read again
        AreasTestSupport.awaitWithClock("not put into the room", () ->
                "r1".equals(s(lamp, "area_two_id")) && "r1".equals(s(morning, "area_two_id")));
        await("the lamp is not shown in the room", () -> shown(detail, 0, "d1") >= 0);
        await("the scene is not shown in the room", () -> shown(detail, 1, "s2") >= 0);

        // take the lamp out: a long press opens its detail screen, whose area dialog removes it
        itemView(page(detail, 0), shown(detail, 0, "d1")).performLongClick();
        DeviceDetailActivity lampDetail = open(detail, DeviceDetailActivity.class).get();
        await("the device detail is not loaded", () -> lampDetail.findViewById(R.id.activity_device_detail_item_area_tv) != null
                && "Living room".contentEquals(((android.widget.TextView) lampDetail.findViewById(R.id.activity_device_detail_item_area_tv)).getText()));
        lampDetail.findViewById(R.id.activity_device_detail_item_area_tv).performClick();
        press(dialog(), DialogAction.NEUTRAL);
        await("the lamp is still in the room", () -> s(lamp, "area_two_id").isEmpty());

        // take the evening scene out: a long press opens the scene editor; saved without a room,
        // the editor takes it out of its room
        PreferenceUtils.putString("SCENE_HTML_VERSION", "1"); // the shipped page is up to date
        itemView(page(detail, 1), shown(detail, 1, "s1")).performLongClick();
        // the scene is read from the database first, then its editor started
        await("the editor is not started", () -> shadowOf(detail).peekNextStartedActivity() != null);
        SceneAddActivity editor = open(detail, SceneAddActivity.class).get();
        WebView web = editor.findViewById(R.id.activity_scene_add_wv);
        await("the edit page is not loaded", () -> "file:///android_asset/scene/EditScene.html".equals(shadowOf(web).getLastLoadedUrl()));
        Object page = bridge(web);
        call(page, "jsGetEditSceneInfo");
        JsonObject info = JsonParser.parseString(answer(web, "jsRespondsGetEditSceneInfo")).getAsJsonObject();
        JsonObject scene = info.getAsJsonObject("sceneInfo");
        assertEquals("r1", scene.get("area_two_id").getAsString());
        // the page keeps the name, icon and action, and the room chosen is none
        call(page, "jsSaveScene", s.scenePage("s1", "Evening", "1", null, false, "d1", "on"));
        s.awaitRequest("10011", "d", "obj_id", "s1");
        await("the scene is still in the room", () -> !"r1".equals(s(evening, "area_two_id")));
        await("the editor did not close", editor::isFinishing);
        assertEquals("r1", s(morning, "area_two_id"));
    }

    @Test
    public void openARoomAndControlItsDevicesAndScenes() throws Exception {
        s.floor("f1", "Ground floor");
        JsonObject room = s.room("r1", "f1", "Living room", "3");
        JsonObject lamp = s.device("d1", SWITCH_TYPE, SWITCH_ZONE, "Lamp");
        JsonObject fan = s.device("d2", SWITCH_TYPE, SWITCH_ZONE, "Fan");
        AreasTestSupport.placeIn(lamp, room);
        JsonObject all = s.scene("s1", "Fan on", "d2", "on");
        AreasTestSupport.placeIn(all, room);
        MainActivity main = s.start(2, 1);
        SecondaryAreaDetailActivity detail = openRoom(main, "Living room");
        await("the lamp is not shown in the room", () -> shown(detail, 0, "d1") >= 0);
        assertEquals(-1, shown(detail, 0, "d2"));

        // a tap on the lamp switches it on
        itemView(page(detail, 0), shown(detail, 0, "d1")).performClick();
        await("the lamp was not switched on", () -> "on".equals(s(lamp, "onoff")));

        // a tap on the room's scene runs it
        await("the scene is not shown in the room", () -> shown(detail, 1, "s1") >= 0);
        itemView(page(detail, 1), shown(detail, 1, "s1")).performClick();
        s.awaitRequest("20000", null);
        await("the scene did not switch the fan on", () -> "on".equals(s(fan, "onoff")));
    }

    /** Paging the Taltatro area tab destroys a room page; the tab's pending loading fade still runs. */
    @Test
    public void pagingTheRoomsStillUncoversThem() throws Exception {
        PreferenceUtils.putInt("HOME_SHOW_STYLE", 2);
        s.floor("f1", "Ground floor");
        for (int i = 1; i <= 4; i++) s.room("r" + i, "f1", "Room " + i, "1");
        s.start(0, 0);
        View tab = s.tab(R.id.navigation_area).getView();
        ViewPager pager = tab.findViewById(R.id.fragment_area_vp);
        await("the rooms are not paged", () -> pager.getAdapter() != null && pager.getChildCount() == 3);
        pager.setCurrentItem(3, false); // the first room's page is destroyed
        AreasTestSupport.awaitWithClock("the rooms stay covered", () ->
                tab.findViewById(R.id.fragment_area_pb_layout).getVisibility() == View.GONE);
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
