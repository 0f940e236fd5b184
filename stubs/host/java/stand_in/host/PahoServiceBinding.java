package stand_in.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;

/**
 * Host plumbing, not product code: Robolectric does not start services for bindService, so this
 * creates the real Paho MqttService (declared in the app manifest) and hands its binder to every
 * bindService for it. With it, the SDK's default client (MqttAndroidClient) runs under Robolectric.
 */
public final class PahoServiceBinding {

    private PahoServiceBinding() {
    }

    public static MqttService bind(Application app) {
        MqttService service = Robolectric.setupService(MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                service.onBind(new Intent(app, MqttService.class)));
        return service;
    }
}
