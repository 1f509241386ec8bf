// Stand-in for Android's service manager towards MediaPlaybackService: Robolectric neither creates a service
// on bindService nor runs one on startService, so this creates the service and hands its browser binder to
// binds and its start intents to onStartCommand.
package stubs.mediastore;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import androidx.media.MediaBrowserServiceCompat;

import com.zalrevio.musicplayer.service.MediaPlaybackService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public final class ServiceHost {

    public final MediaPlaybackService service;
    private final Application app;
    private final ComponentName name;
    private int startId;

    private ServiceHost(Application app) {
        this.app = app;
        service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        name = new ComponentName(app, MediaPlaybackService.class);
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
     * Hands every intent started for the service since the last call to its onStartCommand. Robolectric
     * also records the browser binds there; those are skipped, as are intents for other services.
     */
    public void deliverStartedIntents() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (name.equals(intent.getComponent()) && !MediaBrowserServiceCompat.SERVICE_INTERFACE.equals(intent.getAction()))
                service.onStartCommand(intent, 0, ++startId);
        }
    }
}
