/*
 * Checks that HostBackupService uploads the saved host rows to the cloud's host_list backups and
 * trims that list. setUp logs a fresh user in to the cloud through CloudApi, hands the session to
 * MqttManager and subscribes to it. Each Result subclass passes itself as a callback and returns
 * the reply from get(). The test seeds four older backups, inserts one host row, and runs the
 * service on the test thread. It then waits until the cloud has received a 7003 request on the
 * session, and checks the list and the content of its first backup.
 */
package com.alnonix.lmiotappv4.service;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.connect;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.idleUntil;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.newId;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.subscribe;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.Result;
import com.alnonix.alnonix_mqtt_sdk.api.CloudApi;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudBackup;
import com.alnonix.alnonix_mqtt_sdk.bean.cloud.CloudRegister;
import com.alnonix.lmiotappv4.AppProcess;
import com.alnonix.lmiotappv4.bean.HostBackup;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.DbTestSupport;
import com.alnonix.lmiotappv4.db.entity.SceneConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stand_in.host.HostStandIn;

/**
 * The cloud backup of the host list: HostBackupService uploads the saved hosts, then checks the
 * cloud's list and prunes it, against the gateway/cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HostBackupServiceTest {

    private String server;
    private String user;
    private CloudApi cloud;
    /**
     * The cloud session from registerCloud; hasRequest matches requests against it.
     */
    private String session;

    @Before
    public void setUp() throws Exception {
        DbTestSupport.resetDatabase();
        AppProcess.clearPreferences();
        AppProcess.start();
        server = connect();
        user = newId("u");
        subscribe(server, user);
        cloud = new CloudApi(server, user);
        // logged in to the cloud as the home screen does: the session goes to the SDK
        session = new Result<CloudRegister.Recv>() {{ cloud.registerCloud(this); }}.get().getSessionId();
        // Stored for this server in the SDK, so the service's cloud calls carry this session.
        MqttManager.getInstance().putCloudSessionId(server, session);
        subscribe(server, session);
    }

    @After
    public void tearDown() throws Exception {
        AppProcess.stop();
        DbTestSupport.resetDatabase();
    }

    private void runService() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostBackupService.class)
                .putExtra("serverIp", server).putExtra("userId", user);
        HostBackupService service = Robolectric.buildIntentService(HostBackupService.class, intent).create().get();
        // onHandleIntent is called directly, so the service's work starts on the test thread; the
        // prune is confirmed below by polling for its request.
        service.onHandleIntent(intent);
    }

    private List<CloudBackup.CheckRecv.BackupItem> backups() throws Exception {
        return new Result<CloudBackup.CheckRecv>() {{ cloud.checkBackup("host_list", this); }}.get().getBackupList();
    }

    @Test
    public void uploadsTheSavedHostsAndPrunesTheOldestOfFive() throws Exception {
        for (int i = 1; i <= 4; i++) {
            final String name = "old" + i;
            new Result<CloudBackup.UploadRecv>() {{ cloud.uploadBackup("host_list", name, "{}", this); }}.get();
        }
        // Index 3 of the four seeded backups is taken as the oldest; once the upload makes five,
        // it is the one expected to be pruned.
        String oldest = backups().get(3).getBackupId();
        SceneConfig host = new SceneConfig();
        host.setName("h-backup-1");
        host.setScheme("Living room host");
        host.setGroup("1");
        host.setIcon("admin");
        AppDatabase.getDatabase().getHostDao().insert(host);

        runService();

        assertTrue("pruned", idleUntil(() -> hasRequest("7003", session), 15000));
        List<CloudBackup.CheckRecv.BackupItem> list = backups();
        // Five backups after the upload, less the pruned one, leaves four.
        assertEquals(4, list.size());
        for (CloudBackup.CheckRecv.BackupItem item : list) {
            assertNotEquals(oldest, item.getBackupId());
        }
        List<List<SceneConfig>> restored = new ArrayList<>();
        // Downloads the first listed backup and parses it back into host rows; the subscriber
        // fills restored asynchronously, so the test waits for it.
        new HostBackup().downloadBackup(cloud, list.get(0).getBackupId()).subscribe(restored::add);
        assertTrue(idleUntil(() -> !restored.isEmpty(), 15000));
        assertEquals("h-backup-1", restored.get(0).get(0).getName());
        assertEquals("Living room host", restored.get(0).get(0).getScheme());
    }

    private static boolean hasRequest(String cmd, String session) {
        // Any failure while reading the received requests counts as not yet seen, so idleUntil
        // keeps polling instead of the test failing.
        try {
            for (HostStandIn.Request r : standIn().received()) {
                if (cmd.equals(r.cmd) && session.equals(r.sessionId)) return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
