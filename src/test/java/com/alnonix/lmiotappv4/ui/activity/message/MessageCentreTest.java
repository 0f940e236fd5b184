package com.alnonix.lmiotappv4.ui.activity.message;

import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.await;
import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.itemView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.Result;
import com.alnonix.alnonix_mqtt_sdk.api.MsgApi;
import com.alnonix.alnonix_mqtt_sdk.bean.msg.MsgUnDealCount;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.SettingsTestSupport;
import com.alnonix.lmiotappv4.ui.activity.RecordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stand_in.host.HostStandIn;

/**
 * The message centre from the personal tab: the cloud's system and alarm messages listed (the
 * page shown is marked handled), all marked handled from the menu; the push settings read and
 * changed.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    /**
     * Set by each test, so tearDown can close the same harness.
     */
    private SettingsTestSupport t;

    @After
    public void tearDown() {
        // Null when a test failed before SettingsTestSupport.start returned.
        if (t != null) t.close();
    }

    private int unhandled() throws InterruptedException {
        MsgApi api = new MsgApi(t.server, t.user, t.hostId);
        // The anonymous Result passes itself as the callback in its instance initializer; get()
        // waits for the reply, and the count arrives as a string, which is then parsed.
        return Integer.parseInt(new Result<MsgUnDealCount.Recv>() {{ api.getUnDealMsgCount(this); }}.get().getCount());
    }

    @Test
    public void messagesListedAndMarkedHandled() throws Exception {
        t = SettingsTestSupport.start();
        t.standIn.addMessage(t.user, "security_mode", t.hostId, "Home", "Security mode on");
        t.standIn.addMessage(t.user, "auto", "auto7", "Evening", "Automation ran");
        // Two messages were added, so two are unhandled before the screen opens.
        assertEquals(2, unhandled());

        MessageHistoryActivity screen = t.openFromPersonal(8);
        RecyclerView rv = screen.findViewById(R.id.activity_message_history_rv);
        await("messages listed", () -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 2);
        // newest first: the automation's run, then the system message
        View first = itemView(rv, 0);
        assertEquals("Evening", ((TextView) first.findViewById(R.id.item_rv_msg_history_msg_title_tv)).getText().toString());
        assertEquals("Automation ran", ((TextView) first.findViewById(R.id.item_rv_msg_history_msg_content_tv)).getText().toString());
        assertEquals("Home", ((TextView) itemView(rv, 1).findViewById(R.id.item_rv_msg_history_msg_title_tv)).getText().toString());
        // the page shown is marked handled
        HostStandIn.Request deal = t.awaitRequest("5006", null);
        assertEquals(2, deal.data.getAsJsonArray("config").size());
        assertEquals(0, unhandled());

        // an automation's message opens its run history
        first.findViewById(R.id.item_rv_msg_history_msg_content_layout).performClick();
        android.content.Intent record = SettingsTestSupport.nextStarted(screen);
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("auto7", record.getStringExtra("id"));
        assertEquals(1, record.getIntExtra("recordType", 0));

        // a new alarm, then all marked handled from the menu
        t.standIn.addMessage(t.user, "alarm", "door1", "Front door", "Opened");
        // Only the newly added alarm is unhandled.
        assertEquals(1, unhandled());
        shadowOf(screen).clickMenuItem(R.id.msg_history_action_read);
        // Waits for the read-all toast, which shows that the menu action has finished before the
        // count is checked again.
        await("read-all notice", () -> screen.getString(R.string.message_read_all_notice).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, unhandled());
    }

    @Test
    public void pushSettingsReadAndChanged() throws Exception {
        t = SettingsTestSupport.start();
        MessageHistoryActivity history = t.openFromPersonal(8);
        shadowOf(history).clickMenuItem(R.id.msg_history_action_settings);
        MessagePushSettingsActivity screen = t.open(SettingsTestSupport.nextStarted(history));
        // Waits for the screen's settings read, so the switch clicks below act on the loaded
        // state.
        t.awaitRequest("5003", null);
        SwitchCompat config = screen.findViewById(R.id.activity_message_push_settings_host_sw);
        SwitchCompat update = screen.findViewById(R.id.activity_message_push_settings_host_update_sw);

        // One click turns host config push on, stored as "yes".
        config.performClick();
        await("config push on", () -> "yes".equals(t.settings.pushConfig(t.user, t.hostId, "hostconfig")));
        update.performClick();
        // Two clicks toggle the update switch there and back; the wait is for the value the last
        // click writes, "no".
        update.performClick();
        await("update push off", () -> "no".equals(t.settings.pushConfig(t.user, t.hostId, "hostupdate")));

        // a new visit reads the settings back
        MessagePushSettingsActivity again = t.open(new android.content.Intent(history, MessagePushSettingsActivity.class));
        SwitchCompat config2 = again.findViewById(R.id.activity_message_push_settings_host_sw);
        SwitchCompat update2 = again.findViewById(R.id.activity_message_push_settings_host_update_sw);
        await("settings read back", () -> config2.isChecked());
        assertFalse(update2.isChecked());
        assertTrue(config.isChecked());
    }
}
