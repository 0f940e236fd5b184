/*
 * Robolectric tests that drive the voice tab of MainActivity against the host held in standIn,
 * with the test user registered as its admin. setUp stores that host as the app's current one and
 * grants RECORD_AUDIO. Each test first adds scenes or devices to the host, then calls start, which
 * launches the app and waits until the scenes are synced. say queues the recognised words and taps
 * the voice button. The tests then check two things: the requests the host received, found through
 * sent, and the last synthesised answer, read by awaitAnswer. The custom-command tests open
 * VoiceCustomListActivity and VoiceCustomActivity themselves from captured intents, and check the
 * item DAO directly.
 */
package com.alnonix.lmiotappv4.voice;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.newId;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.await;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.close;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.freshApp;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.idleUntil;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.itemView;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.launch;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.shownFragment;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.standIn;
import static com.alnonix.lmiotappv4.ui.MainScreenTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.homeos.zzyzn.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alnonix.lmiotappv4.AppProcess;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.entity.ListItemEntity;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;
import com.alnonix.lmiotappv4.ui.activity.MainActivity;
import com.alnonix.lmiotappv4.ui.fragment.VoiceFragment;
import com.alnonix.lmiotappv4.util.PreferenceUtils;
import com.google.gson.JsonObject;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stand_in.host.HostStandIn;

/**
 * Voice control from the program's start: the app logs in to the gateway it used last, the voice
 * button opens the voice tab and listens; the speech stand-in hands the recognised words (the app
 * parses Chinese: 打开 X turns X on, 执行 X runs scene X), and the tab switches the device, runs the
 * scene or answers. Custom commands (phrase → scene) are kept from the voice tab's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    /**
     * Set only by start, so tests that never call start leave it null, and tearDown passes it to
     * close as it is.
     */
    private ActivityController<MainActivity> main;
    private HostStandIn standIn;
    /**
     * Made with newId in setUp; sent matches every request's topic against it, so only traffic for
     * this test's host counts.
     */
    private String hostId;

    @Before
    public void setUp() throws Exception {
        // The returned user is the one registered below as admin of the new host.
        String user = freshApp();
        standIn = standIn();
        hostId = newId("h");
        // The host's name is the same text as the scheme stored for it in the local host row
        // below.
        standIn.addHost(hostId).name = "Home " + hostId;
        standIn.addHostUser(hostId, user, "admin");
        // the gateway this phone used last time
        SceneConfig host = new SceneConfig(hostId);
        host.setScheme("Home " + hostId);
        host.setRemark("True");
        AppDatabase.getDatabase().getHostDao().insert(host);
        // The preference and the DAO row carry the same id, so the app's stored current host is
        // this one.
        PreferenceUtils.putString("CURRENT_HOST_ID", hostId);
        // Granted before any launch, so the listening that say starts can record without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // Clears the latest dialog that ShadowDialog remembers, so a later test's getLatestDialog
        // cannot pick up this test's confirm dialog; the MQTT links and the app process are then
        // stopped after the activity is closed.
        ShadowDialog.reset();
        close(main);
        MqttManager.getInstance().disconnectAll();
        AppProcess.stop();
    }

    /**
     * Puts a scene JSON into the host's scenes map under a fresh id and returns that id, so tests
     * can match the scene_id of run requests; it has to be called before start for the sync to see
     * it.
     */
    private String scene(String name) {
        String id = newId("s");
        JsonObject scene = new JsonObject();
        scene.addProperty("scene_id", id);
        scene.addProperty("scene_name", name);
        standIn.getHost(hostId).scenes.put(id, scene);
        return id;
    }

    /** Starts the app and waits until the gateway's scenes are in the app. */
    private void start(String sceneName) throws Exception {
        main = launch();
        // Only the named scene is awaited here; devices sync on their own and are awaited
        // separately where a test needs them.
        await("scenes not synced", () -> AppDatabase.getDatabase().recordDao().findByName(hostId, sceneName) != null);
    }

    /** Says the words and presses the voice button (which opens the voice tab, then listens). */
    private void say(String words) {
        // The text is queued before the tap because the tap opens the tab and starts listening at
        // once; the recogniser hands back whatever was queued.
        SpeechRecognizer.setNextSpokenText(words);
        tap(main.get().findViewById(R.id.main_bottom_fab));
        assertTrue(shownFragment(main.get()) instanceof VoiceFragment);
    }

    private void awaitAnswer(String answer) throws InterruptedException {
        // Exact string equality, so the expected text must be the formatted resource, e.g.
        // main_voice_on_success with "台灯" filled in.
        await("not answered: " + answer, () -> answer.equals(SpeechSynthesizer.getLastSpokenText()));
    }

    /**
     * Returns the first request, in the order standIn received them, whose topic is hostId, whose
     * opcmd matches, and whose data holds key with that string value; for example sent("01005",
     * "id", lamp) finds the lamp's control request. It returns null when there is none, which the
     * negative checks rely on.
     */
    private HostStandIn.Request sent(String opcmd, String key, String value) {
        for (HostStandIn.Request r : standIn.received()) {
            if (r.topic.equals(hostId) && opcmd.equals(r.opcmd()) && r.data.has(key)
                    && value.equals(r.data.get(key).getAsString())) return r;
        }
        return null;
    }

    private static int rowCount(RecyclerView rv) {
        // Counts the adapter's data list rather than getItemCount, which for a BaseQuickAdapter
        // can also include extra views such as headers.
        return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // Robolectric only records started intents without launching them, so the activity class
        // named in the intent is built and set up here by hand.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** In the editor: types the phrase, picks the scene, saves; returns whether it finished with OK. */
    private static boolean save(VoiceCustomActivity editor, String phrase, String sceneName) throws Exception {
        EditText input = editor.findViewById(R.id.activity_voice_custom_voice_et);
        input.setText(phrase);
        RadioGroup scenes = editor.findViewById(R.id.activity_voice_custom_scene_rg);
        // The scene radio buttons are filled in after the editor opens, so picking waits for them.
        await("no scenes to pick", () -> scenes.getChildCount() > 0);
        // Clicks every button whose text equals sceneName; if none matches nothing is picked,
        // which the missing-scene check relies on.
        for (int i = 0; i < scenes.getChildCount(); i++) {
            RadioButton rb = (RadioButton) scenes.getChildAt(i);
            if (rb.getText().toString().equals(sceneName)) rb.performClick();
        }
        // The complete action is what checks the form and saves it.
        shadowOf(editor).clickMenuItem(R.id.main_common_complete_action_complete);
        // Returns true only if the editor finishes with RESULT_OK within the 5000 limit; a refused
        // form leaves it open and gives false.
        return idleUntil(
                () -> editor.isFinishing() && shadowOf(editor).getResultCode() == Activity.RESULT_OK, 5000);
    }

    @Test
    public void turnOnDeviceSendsItsControl() throws Exception {
        String lamp = newId("d");
        // The lamp is registered on the host under a fresh id with type "0100" and the name the
        // voice command uses.
        standIn.addDevice(hostId, lamp, "0100", "台灯");
        scene("回家");
        start("回家");
        await("devices not synced", () -> AppDatabase.getDatabase().deviceDetailDao().findByName(hostId, "台灯") != null);

        say("打开台灯");
        // The control request is found by its opcmd and the lamp's id, then its onoff value is
        // checked.
        await("no control sent", () -> sent("01005", "id", lamp) != null);
        assertEquals("on", sent("01005", "id", lamp).data.get("onoff").getAsString());
        awaitAnswer(main.get().getString(R.string.main_voice_on_success, "台灯"));
    }

    @Test
    public void sceneNameRunsTheScene() throws Exception {
        String home = scene("回家");
        start("回家");

        say("执行回家");
        // The run request is identified by the scene_id that scene returned.
        await("the scene was not run", () -> sent("20000", "scene_id", home) != null);
        awaitAnswer(main.get().getString(R.string.main_voice_execute_success, "回家"));
    }

    @Test
    public void unknownPhraseIsAnsweredAndOffersACustomCommand() throws Exception {
        scene("回家");
        start("回家");

        say("你好");
        String notSupported = main.get().getString(R.string.main_voice_not_support);
        awaitAnswer(notSupported);
        // the answer's row has the button that makes the phrase a custom command
        RecyclerView chat = shownFragment(main.get()).getView().findViewById(R.id.fragment_voice_rv);
        // The answer is the newest chat row, so it is the last adapter position.
        int last = chat.getAdapter().getItemCount() - 1;
        View custom = itemView(chat, last).findViewById(R.id.item_rv_voice_machine_custom_iv);
        assertEquals(View.VISIBLE, custom.getVisibility());
        tap(custom);
        Intent editor = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(VoiceCustomActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the unrecognised phrase as its "command" extra, so the user does not
        // retype it.
        assertEquals("你好", editor.getStringExtra("command"));

        // a device the gateway doesn't have
        say("打开风扇");
        awaitAnswer(main.get().getString(R.string.main_voice_on_failure, "风扇"));
        // The check looks for a 01005 request whose host_id is this host, which would be there if
        // any device control had gone out.
        assertNull(sent("01005", "host_id", hostId));
    }

    @Test
    public void customCommandIsCreatedEditedEnabledUsedAndDeleted() throws Exception {
        String home = scene("回家");
        String away = scene("离家");
        start("离家");
        tap(main.get().findViewById(R.id.navigation_voice));
        Toolbar toolbar = shownFragment(main.get()).getView().findViewById(R.id.fragment_voice_toolbar);
        // The custom-commands entry is in the voice tab's toolbar menu; idling the main looper
        // lets the resulting start run before the intent is read.
        toolbar.getMenu().performIdentifierAction(R.id.main_voice_action_custom, 0);
        shadowOf(Looper.getMainLooper()).idle();
        VoiceCustomListActivity list = open(shadowOf(main.get()).getNextStartedActivity());
        RecyclerView rows = list.findViewById(R.id.activity_voice_custom_list_rv);

        // create: 晚安 → 回家, off as the switch was left
        shadowOf(list).clickMenuItem(R.id.main_common_add_action_add);
        // Add uses startActivityForResult; Robolectric does not pass results back, so
        // receiveResult below hands the list the editor's OK.
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        assertTrue(save(open(add), "晚安", "回家"));
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        await("not listed", () -> rowCount(rows) == 1);
        // The command row keeps the phrase as its text (set through setIcon in the later tests),
        // the scene id as its address and the host id as its name.
        ListItemEntity command = AppDatabase.getDatabase().getItemDao().findByText("晚安");
        assertEquals(home, command.getAddress());
        assertEquals(hostId, command.getName());
        // A new command is stored disabled, so saying it gets the not-enabled answer and its scene
        // is not run.
        assertFalse(command.isEnabled());
        say("晚安");
        awaitAnswer(main.get().getString(R.string.main_voice_not_enable));
        assertNull(sent("20000", "scene_id", home));

        // edit: the row opens the editor with the command; it now runs 离家
        itemView(rows, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        VoiceCustomActivity editor = open(edit);
        EditText input = editor.findViewById(R.id.activity_voice_custom_voice_et);
        await("the command was not loaded", () -> input.getText().toString().equals("晚安"));
        assertTrue(save(editor, "晚安", "离家"));
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
        await("not changed", () -> away.equals(AppDatabase.getDatabase().getItemDao().findByText("晚安").getAddress()));
        // Saving an existing command changes its row rather than adding a second one.
        assertEquals(1, AppDatabase.getDatabase().getItemDao().getAll(hostId).size());

        // enable it on the list, and use it
        SwitchCompat enabled = itemView(rows, 0).findViewById(R.id.item_rv_voice_custom_sw);
        // The switch on the row writes the enabled state straight to the DAO.
        enabled.performClick();
        await("not enabled", () -> AppDatabase.getDatabase().getItemDao().findByText("晚安").isEnabled());
        say("晚安");
        await("the command's scene was not run", () -> sent("20000", "scene_id", away) != null);
        awaitAnswer(main.get().getString(R.string.main_voice_command_success, "晚安"));

        // delete it (long press, confirm): the phrase is no command any more
        itemView(rows, 0).performLongClick();
        // A long press shows a MaterialDialog; its positive button confirms the delete.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        await("not deleted", () -> AppDatabase.getDatabase().getItemDao().getAll(hostId).isEmpty() && rowCount(rows) == 0);
        say("晚安");
        // With the command gone, the phrase falls back to the unsupported answer.
        awaitAnswer(main.get().getString(R.string.main_voice_not_support));
    }

    @Test
    public void aSwitchedCommandShowsItsStateWhenItsRowIsBoundAgain() throws Exception {
        // Stored without setEnabled, so it starts in the entity's default state; the switch click
        // below must turn it on.
        ListItemEntity command = new ListItemEntity();
        command.setName(hostId);
        command.setIcon("晚安");
        command.setAddress(scene("回家"));
        AppDatabase.getDatabase().getItemDao().insert(new ListItemEntity[]{command});
        VoiceCustomListActivity list = Robolectric.buildActivity(VoiceCustomListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.activity_voice_custom_list_rv);
        await("not listed", () -> rowCount(rows) == 1);
        itemView(rows, 0).findViewById(R.id.item_rv_voice_custom_sw).performClick();
        await("not enabled", () -> AppDatabase.getDatabase().getItemDao().findByText("晚安").isEnabled());
        // the row scrolled away and back is bound again from the list's data
        assertTrue("the row shows its old state", idleUntil(() -> {
            // Each poll rebinds every row from the adapter's data; it passes only if that data was
            // updated along with the database.
            rows.getAdapter().notifyDataSetChanged();
            return ((SwitchCompat) itemView(rows, 0).findViewById(R.id.item_rv_voice_custom_sw)).isChecked();
        }, 5000));
    }

    @Test
    public void editingAnEnabledCommandKeepsItEnabled() throws Exception {
        String home = scene("回家");
        start("回家");
        ListItemEntity command = new ListItemEntity();
        command.setName(hostId);
        command.setIcon("晚安");
        command.setAddress(home);
        command.setEnabled(true);
        AppDatabase.getDatabase().getItemDao().insert(new ListItemEntity[]{command});
        // The stored row's index is the id that createIntent takes to edit an existing command.
        int id = AppDatabase.getDatabase().getItemDao().findByText("晚安").getIndex();
        VoiceCustomActivity editor = open(VoiceCustomActivity.createIntent(main.get(), id, ""));
        EditText input = editor.findViewById(R.id.activity_voice_custom_voice_et);
        await("the command was not loaded", () -> input.getText().toString().equals("晚安"));
        assertTrue(save(editor, "晚安", "回家"));
        assertTrue(AppDatabase.getDatabase().getItemDao().findByText("晚安").isEnabled());
    }

    @Test
    public void editorRefusesLongOrNonWordPhrasesAndAMissingScene() throws Exception {
        scene("回家");
        start("回家");
        // An id of -1 with an empty phrase opens a blank editor for a new command; the same intent
        // is reused below.
        Intent intent = VoiceCustomActivity.createIntent(main.get(), -1, "");

        VoiceCustomActivity editor = open(intent);
        // Twenty-one characters (一 to 十 twice, plus 一), so the length toast is shown and the
        // editor stays open.
        assertFalse(save(editor, "一二三四五六七八九十一二三四五六七八九十一", "回家"));
        assertEquals(editor.getString(R.string.main_voice_custom_voice_length), ShadowToast.getTextOfLatestToast());
        // The trailing "!" is not Chinese, so the only-Chinese toast is shown.
        assertFalse(save(editor, "晚安!", "回家"));
        assertEquals(editor.getString(R.string.main_voice_custom_voice_only_chinese), ShadowToast.getTextOfLatestToast());

        // A new editor, so the scene check runs on a form with nothing picked.
        editor = open(intent);
        assertFalse(save(editor, "晚安", "no such scene"));
        assertEquals(editor.getString(R.string.main_voice_custom_scene), ShadowToast.getTextOfLatestToast());
        // None of the refused saves may leave a row behind.
        List<ListItemEntity> stored = AppDatabase.getDatabase().getItemDao().getAll(hostId);
        assertTrue(stored.isEmpty());
    }
}
