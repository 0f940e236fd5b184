/*
 * Binds a scene to one key of a three-key scene switch and unbinds it again. It checks both the
 * key labels on SceneSwitchActivity and the switch_bind_1 property held by the host record that
 * standIn() returns. Scenes are synced through SceneRepository before the screen opens. The key
 * helper returns an empty label while a row is unbound, so waits can poll it safely early.
 */
package com.alnonix.lmiotappv4.ui.activity.device;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.standIn;
import static com.alnonix.lmiotappv4.ui.activity.device.DevicesTestSupport.await;
import static com.alnonix.lmiotappv4.ui.activity.device.DeviceScreenTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.SceneRepository;
import com.alnonix.lmiotappv4.ui.activity.device.a_switch.SceneSwitchActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * A wireless scene switch: one of its keys is bound to a scene of the host, then unbound; the
 * keys show what the gateway keeps for them.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneSwitchBindTest {

    @Rule
    public final DeviceScreenTestSupport t = new DeviceScreenTestSupport();

    @After
    public void closeScreens() {
        DevicesTestSupport.closeAll();
    }

    /**
     * Returns the name label of the row at the given position, or an empty string while no holder
     * exists there, so await conditions stay false instead of throwing.
     */
    private static String key(RecyclerView rv, int position) {
        DevicesTestSupport.layout(rv);
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(position);
        return row == null ? "" : ((TextView) row.itemView.findViewById(R.id.item_rv_device_scene_switch_name_iv)).getText().toString();
    }

    @Test
    public void bindsAKeyToASceneAndUnbindsIt() throws Exception {
        DevicesTestSupport.setUp(t);
        // The scene is put into the host's scenes before sync under id sc1, which the bind request
        // must later carry.
        JsonObject movie = new JsonObject();
        movie.addProperty("scene_id", "sc1");
        movie.addProperty("scene_name", "Movie night");
        movie.addProperty("scene_img", "1");
        standIn().getHost(t.hostId).scenes.put("sc1", movie);
        t.addDevice("ss1", "0700", "0003", "Living room keys");
        t.sync();
        // the host's scenes, synced as the home screen syncs them
        List<Object> synced = new ArrayList<>();
        SceneRepository scenes = new SceneRepository();
        // Subscribed before syncScenes so the completion event cannot be missed; the subscription
        // is disposed once one event has arrived.
        Disposable d = scenes.observeScenesComplete().subscribe(synced::add);
        scenes.syncScenes(t.server, t.user, t.hostId);
        await("the scenes are synced", () -> !synced.isEmpty());
        d.dispose();

        SceneSwitchActivity screen = t.open("ss1", "07000003");
        RecyclerView rv = screen.findViewById(R.id.activity_device_switch_scene_rv);
        String unbound = screen.getString(R.string.device_scene_switch_bind);
        // Expects exactly three rows, with key 2 at position 1 showing the unbound text.
        await("three free keys", () -> rv.getAdapter().getItemCount() == 3 && unbound.equals(key(rv, 1)));

        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        MaterialDialog choose = DevicesTestSupport.awaitDialog("the scenes to bind");
        RecyclerView choices = (RecyclerView) choose.findViewById(R.id.dialog_device_scenes_switch_rv);
        DevicesTestSupport.layout(choices);
        // The only scene is the first choice. Picking it must send 10013 setting switch_bind_1 to
        // sc1, which ties position 1 to switch_bind_1.
        choices.findViewHolderForAdapterPosition(0).itemView.performClick();

        DevicesTestSupport.awaitRequest("10013", "switch_bind_1", "sc1");
        await("key 2 runs the scene", () -> "Movie night".equals(key(rv, 1)));
        // Key 1 keeps the unbound text, and the host record now holds sc1 for the bound key.
        assertEquals(unbound, key(rv, 0));
        assertEquals("sc1", standIn().getHost(t.hostId).devices.get("ss1").get("switch_bind_1").getAsString());

        // Unbinding must restore the unbound label and leave an empty string in switch_bind_1, not
        // remove the property.
        View unbind = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_rv_device_scene_switch_unbind_tv);
        unbind.performClick();
        await("key 2 is free again", () -> unbound.equals(key(rv, 1)));
        assertEquals("", standIn().getHost(t.hostId).devices.get("ss1").get("switch_bind_1").getAsString());
    }
}
