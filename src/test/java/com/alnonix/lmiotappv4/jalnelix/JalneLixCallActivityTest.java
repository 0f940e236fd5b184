/*
 * Drives an incoming door call from the cloud's push to the end of the SIP call, under
 * Robolectric. setUp starts a fresh fixture and its phone before each test. ring asks the
 * fixture's cloud to call the room and builds the call screen from the intent the app then queues.
 * Each test presses buttons or advances the main looper's clock, then checks the SIP call,
 * vibration, audio mode and the helper's in-call flag. tearDown stops the fixture after every
 * test.
 */
package com.alnonix.lmiotappv4.jalnelix;

import static com.alnonix.lmiotappv4.jalnelix.IntercomFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.alnonix.homeos.zzyzn.R;
import com.cloudwebrtc.voip.sipenginev2.Call;
import com.cloudwebrtc.voip.sipenginev2.CallState;
import com.cloudwebrtc.voip.sipenginev2.Direction;
import com.jalnelix.sdk.JalneLixPhoneCallInfo;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A door calls the user's room: the cloud's push reaches the phone service, whose broadcast the
 * registered JalneLixPhoneStateReceiver turns into the call screen; answering calls the door over
 * SIP, hanging up ends that call.
 */
@RunWith(RobolectricTestRunner.class)
public class JalneLixCallActivityTest {

    /**
     * A new fixture per test, so no call, cloud record or published message carries over between
     * tests.
     */
    private IntercomFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new IntercomFixture().start(true);
        // startPhone is called on the fixture that start returned, before any test rings.
        fixture.startPhone();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /** The door rings; returns the call screen the receiver started, and the call's id. */
    private ActivityController<JalneLixCallActivity> ring(String[] transaction) throws Exception {
        // The cloud's id for this call goes into the caller's one-element array, because the
        // method already returns the controller; the test later uses it to look up the answer
        // status and to match the hang-up message.
        transaction[0] = fixture.cloud.callRoom(IntercomFixture.ROOM_ID, IntercomFixture.DOOR_ID);
        // The push reaches the app asynchronously, so this polls until an activity start is
        // queued; peek leaves the intent queued for getNextStartedActivity below.
        waitFor("the call screen started", () -> shadowOf(fixture.app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(fixture.app).getNextStartedActivity();
        assertEquals(JalneLixCallActivity.class.getName(), intent.getComponent().getClassName());
        // A default of -1 makes a missing call_state extra fail here instead of matching.
        assertEquals(CallState.PushInconnimg.IntgerValue(), intent.getIntExtra("call_state", -1));
        // setup() takes the screen through create, start, resume and visible, so its views and
        // ringing are live when the tests look at them.
        return Robolectric.buildActivity(JalneLixCallActivity.class, intent).setup();
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) fixture.app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test
    public void doorCallOpensTheCallScreenWhichAnswersAndHangsUp() throws Exception {
        String[] transaction = new String[1];
        ActivityController<JalneLixCallActivity> controller = ring(transaction);
        JalneLixCallActivity activity = controller.get();
        assertEquals("2单元门口机呼叫101室", ((TextView) activity.findViewById(R.id.act_door_du_call_msg_tv)).getText().toString());
        // Ringing alone sets the in-call flag and starts vibration, before anything is pressed.
        assertTrue(JalneLixHelper.isInCall());
        assertTrue(vibrating());

        activity.findViewById(R.id.act_door_du_call_answer_btn).performClick();
        // Answering completes asynchronously, so the test polls the shared call info instead of
        // checking right after the click.
        waitFor("the door answering", () -> JalneLixPhoneCallInfo.getInstance().isAnswered());
        Call call = JalneLixPhoneCallInfo.getInstance().getCall();
        assertEquals(IntercomFixture.DOOR_SIP, call.GetCallerId());
        // The answered call is one the phone placed to the door, so its direction is outgoing and
        // its caller id is the door's SIP account.
        assertEquals(Direction.Outgoing, call.GetDirection());
        assertFalse(vibrating());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.act_door_du_call_layout_2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.act_door_du_call_layout_1).getVisibility());
        // the cloud has the answer, and the room's other phones were told to stop ringing
        waitFor("the answer recorded", () -> "1".equals(fixture.cloud.getCall(transaction[0]).answerStatus));
        // Matches a recorded publish that starts with the room's topic and a space and carries
        // hangUpCall, this call's transaction id and the user's SIP account.
        waitFor("the hang-up to the room", () -> fixture.published.stream().anyMatch(p ->
                p.startsWith("app/room_id/" + IntercomFixture.ROOM_ID + " ") && p.contains("hangUpCall")
                        && p.contains(transaction[0]) && p.contains(IntercomFixture.USER_SIP)));

        activity.findViewById(R.id.act_door_du_video_hang_up_btn).performClick();
        // Hang-up finishes the screen at once; the controller then drives pause, stop and destroy
        // by hand, as Robolectric does not tear down a finishing activity by itself.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // The SIP call reaches Hangup only after the screen is destroyed, so its state is polled;
        // the call info and in-call flag are checked after that.
        waitFor("the call ended", () -> call.GetCallState() == CallState.Hangup);
        assertNull(JalneLixPhoneCallInfo.getInstance().getCall());
        assertFalse(JalneLixHelper.isInCall());
    }

    @Test
    public void hangingUpAnAnsweredCallGivesBackTheAudioRouting() throws Exception {
        ActivityController<JalneLixCallActivity> controller = ring(new String[1]);
        AudioManager audio = (AudioManager) fixture.app.getSystemService(Context.AUDIO_SERVICE);
        controller.get().findViewById(R.id.act_door_du_call_answer_btn).performClick();
        // The answered call switches the audio mode asynchronously, so the test waits for it
        // before hanging up.
        waitFor("the call's audio", () -> audio.getMode() == AudioManager.MODE_IN_COMMUNICATION);

        controller.get().findViewById(R.id.act_door_du_video_hang_up_btn).performClick();
        controller.pause().stop().destroy();
        waitFor("the call ended", () -> JalneLixPhoneCallInfo.getInstance().getCall() == null);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void anUnansweredDoorCallStopsRingingAfterFortySeconds() throws Exception {
        ActivityController<JalneLixCallActivity> controller = ring(new String[1]);
        // Moves the main looper's clock forward 40 s in one step, running the screen's delayed
        // work without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertTrue(controller.get().isFinishing());
        assertEquals("对方已挂机", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        assertFalse(vibrating());
        // No call was answered, so the check is on the door call's info rather than on a SIP call.
        assertNull(JalneLixPhoneCallInfo.getInstance().getDoorCallInfo());
        assertFalse(JalneLixHelper.isInCall());
    }
}
