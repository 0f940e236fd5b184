/*
 * Tests the door intercom's room list and its unlock path against the fixture's cloud.
 * openRoomList builds the activity, waits until the adapter holds the single room, and lays out
 * the RecyclerView so its first row exists to be clicked. One test unlocks through the cloud and
 * checks the recorded open. One checks how the home-page switch edits a comma-separated id list in
 * preferences. One stops the cloud and follows the Bluetooth service the app starts into its LE
 * advertisement, and one opens a room the user does not have.
 */
package com.alnonix.lmiotappv4.jalnelix;

import static com.alnonix.lmiotappv4.jalnelix.IntercomFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.jalnelix.sdk.core.OpenDoorBluetoothService;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowToast;

import stand_in.intercom.IntercomCloud;

/**
 * The door intercom's room list: the rooms come from the cloud, and a room's unlock button opens
 * its door through the cloud, or over Bluetooth LE when the cloud can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class JalneLixRoomListActivityTest {

    private IntercomFixture fixture;

    @Before
    public void setUp() throws Exception {
        // Started with false and without startPhone, unlike the call screen's tests.
        fixture = new IntercomFixture().start(false);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /** Opens the room list and waits for the cloud's rooms; returns the first row. */
    private View openRoomList() {
        JalneLixRoomListActivity activity = Robolectric.buildActivity(JalneLixRoomListActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.activity_door_du_room_list_rv);
        final JalneLixRoomAdapter adapter = (JalneLixRoomAdapter) list.getAdapter();
        // The rooms arrive asynchronously from the cloud, so the test polls the adapter's data
        // before touching any row.
        waitFor("the room list", () -> adapter.getData().size() == 1);
        // A RecyclerView creates no child views until it is measured and laid out; an exact
        // 1080×1920 size leaves room for the one row that getChildAt(0) then returns.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

    @Test
    public void roomListLoadsAndUnlockAsksTheCloudToOpenTheDoor() {
        View row = openRoomList();
        assertEquals("阳光小区", ((TextView) row.findViewById(R.id.item_door_du_community_tv)).getText().toString());
        assertEquals("1栋2单元101室", ((TextView) row.findViewById(R.id.item_door_du_room_tv)).getText().toString());

        row.findViewById(R.id.item_door_du_unlock_btn).performClick();
        // The open reaches the cloud asynchronously, so the test polls until exactly one open is
        // recorded.
        waitFor("the door opened", () -> fixture.cloud.getOpens().size() == 1);

        IntercomCloud.DoorOpen open = fixture.cloud.getOpens().get(0);
        assertEquals(IntercomFixture.MOBILE, open.mobile);
        assertEquals(IntercomFixture.ROOM_ID, open.roomId);
        assertEquals(IntercomFixture.DOOR_ID, open.doorId);
        assertEquals("1", open.openType);
        waitFor("the toast", () -> "开门成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull("no Bluetooth open while the cloud answers", fixture.nextStartedService(OpenDoorBluetoothService.class));
    }

    @Test
    public void showingARoomAtHomeLeavesAnotherRoomsIdAlone() {
        // The saved list already holds 11001, an id that ends in this room's 1001 but is a
        // different room.
        PreferenceUtils.putString("CURRENT_HOST_ID", "h1");
        PreferenceUtils.putString("SP_EXTRA_DOOR_DU_ROOM_HOME_SHOW_IDS", "11001,");
        SwitchCompat sw = openRoomList().findViewById(R.id.item_door_du_sw);
        assertFalse("room 1001 was never picked", sw.isChecked());

        sw.setChecked(true);
        // Checking appends 1001 with its trailing comma; unchecking then removes only that entry,
        // and 11001, stays whole even though it contains 1001 as a substring.
        assertEquals("11001,1001,", PreferenceUtils.getString("SP_EXTRA_DOOR_DU_ROOM_HOME_SHOW_IDS", ""));
        sw.setChecked(false);
        assertEquals("11001,", PreferenceUtils.getString("SP_EXTRA_DOOR_DU_ROOM_HOME_SHOW_IDS", ""));
    }

    @Test
    public void withoutTheCloudTheDoorOpensOverBluetooth() {
        View row = openRoomList();
        // With the cloud stopped, the unlock below has to fall back to Bluetooth.
        fixture.cloud.stop();
        // Drains the started-service queue, so the wait below sees only what the unlock starts.
        while (shadowOf(fixture.app).getNextStartedService() != null) {
            // the phone service's start, not run here
        }

        row.findViewById(R.id.item_door_du_unlock_btn).performClick();
        waitFor("the Bluetooth service started", () -> {
            // peek leaves the intent queued, so fixture.nextStartedService can take it right
            // after.
            Intent started = shadowOf(fixture.app).peekNextStartedService();
            return started != null && started.getComponent().getClassName().equals(OpenDoorBluetoothService.class.getName());
        });
        Intent intent = fixture.nextStartedService(OpenDoorBluetoothService.class);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled and reports multi-advertisement support before the service is
        // built, so both hold when its start command runs.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        // Seconds since the epoch, read before the service runs, as the lower bound for the time
        // in the payload.
        long before = System.currentTimeMillis() / 1000;
        ServiceController<OpenDoorBluetoothService> service =
                Robolectric.buildService(OpenDoorBluetoothService.class, intent).create().startCommand(0, 1);

        ShadowBluetoothLeAdvertiser advertiser = shadowOf(adapter.getBluetoothLeAdvertiser());
        assertEquals(1, advertiser.getAdvertisementRequestCount());
        // The payload is the manufacturer-specific data under this key; its 18 bytes are checked
        // below in slices of 2, 8, 4 and 4.
        byte[] data = advertiser.getLastAdvertisingData().getManufacturerSpecificData().get(0x38a1);
        assertNotNull(data);
        assertEquals(18, data.length);
        // nation code 86, the mobile number in BCD, the room's community 57, the time
        assertArrayEquals(new byte[]{0, 86}, Arrays.copyOfRange(data, 0, 2));
        assertArrayEquals(new byte[]{0x13, (byte) 0x80, 0x01, 0x38, 0x00, (byte) 0x0F, (byte) 0xFF, (byte) 0xFF},
                Arrays.copyOfRange(data, 2, 10));
        assertArrayEquals(new byte[]{0, 0, 0, 57}, Arrays.copyOfRange(data, 10, 14));
        // Reads bytes 14 to 17 as one big-endian unsigned 32-bit count of seconds: each & 0xFF
        // drops sign extension, and the first byte is widened to long before the 24-bit shift so a
        // leading byte of 0x80 or more cannot make the value negative.
        long time = ((data[14] & 0xFFL) << 24) | ((data[15] & 0xFF) << 16) | ((data[16] & 0xFF) << 8) | (data[17] & 0xFF);
        // Allows up to 60 s between reading before and the service stamping its time.
        assertTrue(time >= before && time <= before + 60);
        assertEquals("APP", adapter.getName());

        // the advertising stops after a while
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(JalneLixHelper.BLUETOOTH_OPEN_MS));
        Intent stopped = shadowOf(fixture.app).getNextStoppedService();
        assertEquals(OpenDoorBluetoothService.class.getName(), stopped.getComponent().getClassName());
        // The stop request alone does not destroy a service built through the controller, so it is
        // destroyed here.
        service.destroy();
    }

    @Test
    public void aRoomNotTheUsersIsRefusedAndNotOpenedOverBluetooth() {
        openRoomList();
        // Called directly with a room id that is not in the list loaded from the cloud.
        JalneLixHelper.openDoor(fixture.app, "2002");
        waitFor("the refusal", () -> "开门失败".equals(ShadowToast.getTextOfLatestToast()));
        // A refused room reaches neither the cloud nor the Bluetooth service.
        assertTrue(fixture.cloud.getOpens().isEmpty());
        assertNull(fixture.nextStartedService(OpenDoorBluetoothService.class));
    }
}
