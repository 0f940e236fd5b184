package com.alnonix.lmiotappv4.db;

import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.newId;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.standIn;
import static com.alnonix.alnonix_mqtt_sdk.SdkTestSupport.subscribe;

import com.alnonix.alnonix_mqtt_sdk.MqttManager;
import com.alnonix.alnonix_mqtt_sdk.SdkTestSupport;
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

    /**
     * Connects the SDK to the stand-in. Moquette 0.17 can report port 0 when asked for its port
     * before Netty has recorded the bound one, and the stand-in then fails to connect; a second
     * try starts a fresh broker.
     */
    public static String connect() throws Exception {
        SdkTestSupport.standIn();
        return SdkTestSupport.connect();
    }

    /** Registers the user on a new stand-in host and logs in; the session is handed to the SDK. */
    public static String loggedInHost(String server, String user) throws Exception {
        String hostId = newId("h");
        standIn().addHost(hostId);
        subscribe(server, user);
        HostApi host = new HostApi(server, user, hostId);
        new Result<HostRegister.Recv>() {{ host.registerHost("code", this); }}.get();
        String session = new Result<HostLogin.Recv>() {{ host.loginHost(this); }}.get().getSessionId();
        MqttManager.getInstance().putHostSessionId(server, session);
        subscribe(server, session);
        return hostId;
    }
}
