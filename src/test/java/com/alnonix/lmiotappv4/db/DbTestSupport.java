package com.alnonix.lmiotappv4.db;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.newId;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.standIn;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.subscribe;

import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.Result;
import com.alnonix.alnonix_mqtt_sdk.api.HostApi;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostLogin;
import com.alnonix.alnonix_mqtt_sdk.bean.host.HostRegister;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Test plumbing for the app database: AppDatabase keeps one instance in a static field, which
 * outlives a Robolectric test, so each test closes it and starts from no database file.
 */
public final class DbTestSupport {

    /** The file name AppDatabase opens (its private dbName). */
    public static final String DB_NAME = "alnonix-56462.db";

    private DbTestSupport() {
    }

    public static void resetDatabase() throws Exception {
        Field field = AppDatabase.class.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        AppDatabase db = (AppDatabase) field.get(null);
        if (db != null) {
            db.close();
        }
        field.set(null, null);
        RuntimeEnvironment.getApplication().deleteDatabase(DB_NAME);
    }

    /** Registers the user on a new stand-in host and logs in; the session is handed to the SDK. */
    public static String loggedInHost(String server, String user) throws Exception {
        String hostId = newId("h");
        standIn().addHost(hostId);
        subscribe(server, user);
        new Result<HostRegister.Recv>() {{ new HostApi(server, user, hostId).registerHost("code", this); }}.get();
        loginHost(server, user, hostId);
        return hostId;
    }

    /** Logs the user in to the host; the session is handed to the SDK. */
    public static void loginHost(String server, String user, String hostId) throws Exception {
        HostApi host = new HostApi(server, user, hostId);
        String session = new Result<HostLogin.Recv>() {{ host.loginHost(this); }}.get().getSessionId();
        MqttManager.getInstance().putHostSessionId(server, session);
        subscribe(server, session);
    }
}
