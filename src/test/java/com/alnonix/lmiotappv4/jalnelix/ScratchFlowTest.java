package com.alnonix.lmiotappv4.jalnelix;

import static com.alnonix.lmiotappv4.jalnelix.IntercomFixture.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cloudwebrtc.voip.sipenginev2.CallState;
import com.jalnelix.sdk.JalneLixPhoneCallInfo;
import com.jalnelix.sdk.JalneLixPhoneService;
import com.jalnelix.sdk.RegisterState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScratchFlowTest {
    private IntercomFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new IntercomFixture().start(true);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void flow() throws Exception {
        JalneLixHelper.initSdk(fixture.app, IntercomFixture.MOBILE, true);
        long t0=System.currentTimeMillis();
        waitFor("phone service start", () -> shadowOf(fixture.app).peekNextStartedService() != null);
        Intent intent = fixture.nextStartedService(JalneLixPhoneService.class);
        assertNotNull(intent);
        ServiceController<JalneLixPhoneService> service = Robolectric.buildService(JalneLixPhoneService.class, intent).create().startCommand(0, 1);
        System.out.println("T before "+"registered"+" "+(System.currentTimeMillis()-t0));
        waitFor("registered", () -> JalneLixPhoneService.instance().getRegisterState() == RegisterState.success);
        System.out.println("T before "+"subscribed"+" "+(System.currentTimeMillis()-t0));
        waitFor("subscribed", () -> fixture.subscribed.contains("app/room_id/1001"));
        String tx = fixture.cloud.callRoom(IntercomFixture.ROOM_ID, IntercomFixture.DOOR_ID);
        System.out.println("T before "+"push"+" "+(System.currentTimeMillis()-t0));
        waitFor("push", () -> JalneLixPhoneCallInfo.getInstance().getDoorCallInfo() != null);
        List<Intent> broadcasts = shadowOf(fixture.app).getBroadcastIntents();
        for (Intent b : broadcasts) System.out.println("BROADCAST " + b + " " + b.getExtras());
        System.out.println("T end "+(System.currentTimeMillis()-t0));
        service.destroy();
    }
}
