/*
 * Tests the account screens reached from the personal tab: BindPhoneActivity on row 1, and
 * FindUserIdActivity behind the first row of MoreSettingsActivity on row 14. Each test gets a
 * running program from SettingsTestSupport.start() and works the screens through small helpers
 * that type into fields and click, idling after each click. The verification code is taken from
 * the screen's private verificationCode field once it is set, and the account's phone is checked
 * separately by asking the cloud through UserApi. Refusals are checked by toast text and by
 * comparing request counts taken before and after.
 */
package com.alnonix.lmiotappv4.ui.activity;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.newId;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.subscribe;
import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.await;
import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.dialog;
import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.idle;
import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.itemView;
import static com.alnonix.lmiotappv4.ui.SettingsTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.Result;
import com.alnonix.alnonix_mqtt_sdk.api.CloudApi;
import com.alnonix.alnonix_mqtt_sdk.api.UserApi;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudRegister;
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserBindUnbind;
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserInfo;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.ui.SettingsTestSupport;
import com.alnonix.lmiotappv4.ui.activity.settings.FindUserIdActivity;
import com.alnonix.lmiotappv4.ui.activity.settings.MoreSettingsActivity;
import com.alnonix.lmiotappv4.util.DesCryptoUtils;
import com.alnonix.lmiotappv4.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The account: a phone number bound with a verification code and unbound again (an empty or
 * malformed number, or a wrong code, refused); the user id recovered by phone.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Null if start() threw, so tearDown then has nothing to close.
     */
    private SettingsTestSupport t;

    @After
    public void tearDown() {
        if (t != null) t.close();
    }

    /**
     * Also called with FindUserIdActivity, so that screen is a BindPhoneActivity and reuses the
     * same field ids.
     */
    private static void type(BindPhoneActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(BindPhoneActivity screen, int id) {
        // performClick runs the listener at once; idle() then runs whatever it posted to the main
        // looper.
        screen.findViewById(id).performClick();
        idle();
    }

    /** The code the cloud sent to the phone (the SMS the user reads). */
    private static String sms(BindPhoneActivity screen) throws InterruptedException {
        // The field stays null until a code has been received, so it is polled rather than read
        // once.
        await("no code sent", () -> ReflectionHelpers.getField(screen, "verificationCode") != null);
        return ReflectionHelpers.getField(screen, "verificationCode");
    }

    private String phoneOfAccount() throws InterruptedException {
        UserApi api = new UserApi(t.server, t.user);
        // The anonymous Result subclass starts the request in its initializer with itself as the
        // callback, and get() waits for the reply; this gives the phone the cloud has on record
        // rather than what the screen shows.
        return new Result<UserInfo.Recv>() {{ api.getUserInfo(this); }}.get().getUserPhone();
    }

    @Test
    public void phoneBoundAndUnbound() throws Exception {
        t = SettingsTestSupport.start();
        BindPhoneActivity screen = t.openFromPersonal(1);
        View numberLayout = screen.findViewById(R.id.activity_bind_phone_number_ll);
        // Waits for the number-entry layout, which is what the screen shows for an account with no
        // phone.
        await("no number bound yet", () -> numberLayout.getVisibility() == View.VISIBLE);

        // an empty and a malformed number are refused before anything is sent
        int codes = t.requests("5001", null).size(), binds = t.requests("3003", null).size();
        click(screen, R.id.activity_bind_phone_number_btn);
        assertEquals(screen.getString(R.string.bind_phone_hint_input_number), ShadowToast.getTextOfLatestToast());
        // Ten digits, so this number fails the format check that the eleven-digit number below
        // passes.
        type(screen, R.id.activity_bind_phone_number_et, "2380013800");
        click(screen, R.id.activity_bind_phone_number_btn);
        assertEquals(screen.getString(R.string.bind_phone_hint_input_number_format), ShadowToast.getTextOfLatestToast());
        assertEquals(codes, t.requests("5001", null).size());

        type(screen, R.id.activity_bind_phone_number_et, "13800138000");
        click(screen, R.id.activity_bind_phone_number_btn);
        assertEquals("13800138000", ((TextView) screen.findViewById(R.id.activity_bind_phone_number_show_tv)).getText().toString());
        String code = sms(screen);
        // a wrong code is refused
        type(screen, R.id.activity_bind_phone_code_et, code.equals("000000") ? "111111" : "000000");
        click(screen, R.id.activity_bind_phone_code_btn);
        assertEquals(screen.getString(R.string.bind_phone_code_input_format), ShadowToast.getTextOfLatestToast());
        assertEquals(binds, t.requests("3003", null).size());

        type(screen, R.id.activity_bind_phone_code_et, code);
        click(screen, R.id.activity_bind_phone_code_btn);
        View unbindLayout = screen.findViewById(R.id.activity_bind_phone_unbind_ll);
        await("bound", () -> unbindLayout.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.bind_phone_bound, "13800138000"),
                ((TextView) screen.findViewById(R.id.activity_bind_phone_unbind_tv)).getText().toString());
        // The binding is confirmed on the cloud side, not only on the screen.
        assertEquals("13800138000", phoneOfAccount());
        // The subtitle of row 1 on the personal tab reflects the bound number but updates
        // asynchronously, hence the wait.
        TextView personal = t.personal().getView().findViewById(1).findViewById(R.id.personal_common_subtitle_tv);
        await("the personal tab shows the bound phone", () -> "13800138000".contentEquals(personal.getText()));

        click(screen, R.id.activity_bind_phone_unbind_btn);
        await("unbound", () -> numberLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unbindLayout.getVisibility());
        // After unbinding, the cloud reports an empty phone for the account.
        assertEquals("", phoneOfAccount());
    }

    @Test
    public void userIdRecoveredByPhone() throws Exception {
        t = SettingsTestSupport.start();
        // the account this phone number was bound to on the user's earlier phone
        String old = newId("old");
        // The old account subscribes and registers as its own cloud user, so that it can bind the
        // phone number itself.
        subscribe(t.server, old);
        CloudApi oldCloud = new CloudApi(t.server, old);
        String oldSession = new Result<CloudRegister.Recv>() {{ oldCloud.registerCloud(this); }}.get().getSessionId();
        subscribe(t.server, oldSession);
        // MqttManager is shared, so the app's cloud session is saved and swapped for the old
        // session only around the bind call; it is then restored, so the app's later requests use
        // its own session.
        String appSession = MqttManager.getInstance().getCloudSessionId(t.server);
        MqttManager.getInstance().putCloudSessionId(t.server, oldSession);
        UserApi oldUser = new UserApi(t.server, old);
        new Result<UserBindUnbind.Recv>() {{ oldUser.bindUserPhone("13900139000", this); }}.get();
        MqttManager.getInstance().putCloudSessionId(t.server, appSession);

        MoreSettingsActivity more = t.openFromPersonal(14);
        RecyclerView rows = more.findViewById(R.id.activity_settings_more_rv);
        itemView(rows, 0).performClick();
        // The tap only records a started intent; open() builds and shows that activity as the
        // system would.
        FindUserIdActivity screen = t.open(SettingsTestSupport.nextStarted(more));
        type(screen, R.id.activity_bind_phone_number_et, "13900139000");
        click(screen, R.id.activity_bind_phone_number_btn);
        type(screen, R.id.activity_bind_phone_code_et, sms(screen));
        click(screen, R.id.activity_bind_phone_code_btn);
        View found = screen.findViewById(R.id.activity_bind_phone_find_ll);
        await("user id found", () -> found.getVisibility() == View.VISIBLE);
        // The found id must be the old account, not the user this app started with.
        assertEquals("设备ID: " + old, ((TextView) screen.findViewById(R.id.activity_bind_phone_find_id_tv)).getText().toString());

        // two confirmations, then the app takes the old id, forgets its data and starts again
        click(screen, R.id.activity_bind_phone_find_btn);
        press(dialog(), DialogAction.POSITIVE);
        press(dialog(), DialogAction.POSITIVE);
        String mark = PreferenceUtils.getString("HOST_MARK", "");
        // USER_ID is stored encrypted under a key made of HOST_MARK followed by its hashCode, so
        // it is decrypted the same way before comparing.
        await("old id kept", () -> old.equals(DesCryptoUtils.decrypt(PreferenceUtils.getString("USER_ID", ""), mark + mark.hashCode())));
        // An empty host table is taken as the sign that the app's data was cleared.
        await("data cleared", () -> AppDatabase.getDatabase().getHostDao().getAll().isEmpty());
        // the rest of the data goes on being cleared before the restart is posted
        Intent[] restart = new Intent[1];
        // The intent is captured through a one-element array because the lambda can only write
        // through an effectively final reference.
        com.alnonix.lmiotappv4.ui.AreasTestSupport.awaitWithClock("the main screen not restarted",
                () -> (restart[0] = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), restart[0].getComponent().getClassName());
        // The restart has to target MainActivity with exit set to true, and the recovery screen
        // has to finish itself.
        assertTrue(restart[0].getBooleanExtra("exit", false));
        assertTrue(screen.isFinishing());
    }
}
