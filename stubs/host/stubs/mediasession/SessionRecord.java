// Stand-in for Android's media-session system service (its per-session record): under Robolectric a
// MediaSession's binder ignores every call, so this takes the session's ISession calls (state, metadata,
// queue) and its controllers' ISessionController calls in-process, hands commands to the session's
// callback and changes to the controllers' callbacks.
package stubs.mediasession;

import android.app.PendingIntent;
import android.content.pm.ParceledListSlice;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.MediaSession;
import android.media.session.ParcelableListBinder;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class SessionRecord implements InvocationHandler {

    final ISession session;
    final ISessionController controller;
    private final Binder binder = new Binder();
    private final ISessionCallback callback;
    private final String packageName, tag;
    private final List<ISessionControllerCallback> callbacks = new ArrayList<>();
    private MediaMetadata metadata;
    private PlaybackState state;
    private List<MediaSession.QueueItem> queue;
    private CharSequence queueTitle;
    private Bundle extras;
    private PendingIntent launchIntent;
    private long flags;
    private int ratingType;

    SessionRecord(ISessionCallback callback, String packageName, String tag) {
        this.callback = callback;
        this.packageName = packageName;
        this.tag = tag;
        ClassLoader loader = ISession.class.getClassLoader();
        session = (ISession) Proxy.newProxyInstance(loader, new Class<?>[]{ISession.class}, this);
        controller = (ISessionController) Proxy.newProxyInstance(loader, new Class<?>[]{ISessionController.class}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        switch (method.getName()) {
            // What the session sets, kept and passed on to the registered controllers.
            case "setMetadata":
                metadata = (MediaMetadata) args[0];
                for (ISessionControllerCallback cb : callbacks)
                    cb.onMetadataChanged(metadata);
                return null;
            case "setPlaybackState":
                state = (PlaybackState) args[0];
                for (ISessionControllerCallback cb : callbacks)
                    cb.onPlaybackStateChanged(state);
                return null;
            case "resetQueue":
                setQueue(null);
                return null;
            case "getBinderForSetQueue":
                return new ParcelableListBinder<>(MediaSession.QueueItem.class, this::setQueue);
            case "setQueueTitle":
                queueTitle = (CharSequence) args[0];
                for (ISessionControllerCallback cb : callbacks)
                    cb.onQueueTitleChanged(queueTitle);
                return null;
            case "setExtras":
                extras = (Bundle) args[0];
                for (ISessionControllerCallback cb : callbacks)
                    cb.onExtrasChanged(extras);
                return null;
            case "setLaunchPendingIntent":
                launchIntent = (PendingIntent) args[0];
                return null;
            case "setFlags":
                flags = (Integer) args[0];
                return null;
            case "setRatingType":
                ratingType = (Integer) args[0];
                return null;
            // What a controller asks.
            case "asBinder":
                return binder;
            case "getController":
                return controller;
            case "registerCallback":
                callbacks.add((ISessionControllerCallback) args[1]);
                return null;
            case "unregisterCallback":
                callbacks.remove(args[0]);
                return null;
            case "getMetadata":
                return metadata;
            case "getPlaybackState":
                return state;
            case "getQueue":
                return queue == null ? null : new ParceledListSlice<>(queue);
            case "getQueueTitle":
                return queueTitle;
            case "getExtras":
                return extras;
            case "getLaunchPendingIntent":
                return launchIntent;
            case "getFlags":
                return flags;
            case "getRatingType":
                return ratingType;
            case "getPackageName":
                return packageName;
            case "getTag":
                return tag;
        }
        if (method.getDeclaringClass() == ISession.class)
            return null; // active flag, media button receiver, volume handling: nothing to pass on
        // A controller command (package name first) goes to the session's callback with this caller's pid and uid.
        String name = method.getName().equals("skipToQueueItem") ? "onSkipToTrack"
                : method.getName().equals("sendCommand") ? "onCommand"
                : "on" + Character.toUpperCase(method.getName().charAt(0)) + method.getName().substring(1);
        Object[] sent = new Object[args.length + 2];
        sent[0] = args[0];
        sent[1] = Process.myPid();
        sent[2] = Process.myUid();
        System.arraycopy(args, 1, sent, 3, args.length - 1);
        for (Method m : ISessionCallback.class.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == sent.length)
                return m.invoke(callback, sent);
        }
        throw new UnsupportedOperationException(method.getName() + Arrays.toString(args));
    }

    private void setQueue(List<MediaSession.QueueItem> items) {
        queue = items;
        try {
            for (ISessionControllerCallback cb : callbacks)
                cb.onQueueChanged(items == null ? null : new ParceledListSlice<>(items));
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
