package start;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.squareup.picasso.PicassoProvider;
import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import stubs.lastfm.LastFmStandIn;
import stubs.mediastore.MediaStoreProvider;
import stubs.mediastore.ServiceHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a device would: the media store over a folder of MP3 files,
 * Last.fm's stand-in, the app's services run when started, MainActivity launched and its storage
 * prompt allowed.
 */
public final class AppStart {

    public final ServiceHost serviceHost;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private AppStart(ServiceHost serviceHost, ActivityController<MainActivity> controller) {
        this.serviceHost = serviceHost;
        this.controller = controller;
        this.activity = controller.get();
    }

    /**
     * A first start on this device: the music folder is its shared storage, which the media store scans;
     * the Last.fm stand-in answers on loopback; then the app is launched.
     */
    public static AppStart launch(File musicDir) throws ReflectiveOperationException, IOException {
        ShadowEnvironment.setExternalStorageDirectory(musicDir.getAbsoluteFile().toPath());
        LastFmStandIn.startAndPoint();
        // A new process: FileProvider's path cache would still hold an earlier run's storage folders.
        Field pathCache = FileProvider.class.getDeclaredField("sCache");
        pathCache.setAccessible(true);
        ((Map<?, ?>) pathCache.get(null)).clear();
        MediaStoreProvider.install(RuntimeEnvironment.getApplication(), musicDir);
        // The process start installs the manifest's providers; Picasso.get() takes its context from this one.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.zalrevio.musicplayer.com.squareup.picasso");
        SongDatabaseHelper.updateCustomIDList();
        return relaunch();
    }

    /** The app started again (a new service and activity over the same media store and storage). */
    public static AppStart relaunch() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceHost serviceHost = ServiceHost.install(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        if (request != null) {
            // The user allows the storage prompt.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            // The answered prompt is no longer among the activities the app has started.
            Intent prompt = shadowOf(app).peekNextStartedActivity();
            if (prompt != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(prompt.getAction()))
                shadowOf(app).getNextStartedActivity();
        }
        idle();
        return new AppStart(serviceHost, controller);
    }

    /** Runs what is due on the main thread, including what the services' start intents cause. */
    public void settle() {
        idle();
        serviceHost.deliverStartedIntents();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
