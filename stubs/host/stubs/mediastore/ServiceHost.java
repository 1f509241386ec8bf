// Stand-in for Android's service manager towards the app's services: Robolectric neither creates a service
// on bindService nor runs one on startService, so this creates MediaPlaybackService and hands its browser
// binder to binds, and creates each started service once and hands it its start intents.
package stubs.mediastore;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import androidx.media.MediaBrowserServiceCompat;

import com.zalrevio.musicplayer.service.MediaPlaybackService;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public final class ServiceHost {

    public final MediaPlaybackService service;
    private final Application app;
    private final Map<ComponentName, Service> services = new HashMap<>();
    private int startId;

    private ServiceHost(Application app) {
        this.app = app;
        service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        ComponentName name = new ComponentName(app, MediaPlaybackService.class);
        services.put(name, service);
        IBinder binder = service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE));
        // The intent a MediaBrowser(Compat) binds with: the browser action on the service's component.
        Intent intent = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
    }

    /** Creates MediaPlaybackService and makes a MediaBrowserCompat's bind reach it. */
    public static ServiceHost install(Application app) {
        return new ServiceHost(app);
    }

    /**
     * Hands every intent started for a service of the app since the last call to that service's
     * onStartCommand, creating the service on its first start. Robolectric also records the browser
     * binds there; those are skipped.
     */
    public void deliverStartedIntents() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null || !app.getPackageName().equals(component.getPackageName())
                    || MediaBrowserServiceCompat.SERVICE_INTERFACE.equals(intent.getAction()))
                continue;
            Service started = services.get(component);
            if (started == null) {
                try {
                    started = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent)
                            .create().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(component, started);
            }
            started.onStartCommand(intent, 0, ++startId);
        }
    }
}
