// Stand-in for Android's media-session system service (its per-session record): under Robolectric a
// MediaSession's binder ignores every call, so this takes the session's ISession calls (state, metadata,
// queue) and its controllers' ISessionController calls in-process, hands commands and media keys to the session's
// callback and changes to the controllers' callbacks.
package stubs.mediasession;

import android.app.PendingIntent;
import android.content.Intent;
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
import android.os.Process;
import android.os.RemoteException;
import android.view.KeyEvent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

final class SessionRecord implements InvocationHandler {

    final ISession session;
    final ISessionController controller;
    private final Binder binder = new Binder();
    private final ISessionCallback callback;
    private final List<ISessionControllerCallback> callbacks = new ArrayList<>();
    private MediaMetadata metadata;
    private PlaybackState state;
    private List<MediaSession.QueueItem> queue;
    private CharSequence queueTitle;
    private PendingIntent launchIntent;

    SessionRecord(ISessionCallback callback) {
        this.callback = callback;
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
            case "setLaunchPendingIntent":
                launchIntent = (PendingIntent) args[0];
                return null;
            // What a controller asks.
            case "asBinder":
                return binder;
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
            case "getLaunchPendingIntent":
                return launchIntent;
            case "sendMediaButton":
                // As Android does, a controller's media key reaches the session's callback inside a media-button intent.
                callback.onMediaButtonFromController((String) args[0], Process.myPid(), Process.myUid(),
                        new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]));
                return true;
        }
        if (method.getDeclaringClass() == ISession.class)
            return null; // flags, active state, media button receiver, volume: nothing a controller here reads
        // A controller command (package name first) goes to the session's callback with this caller's pid and uid.
        if (args == null || !(args[0] instanceof String))
            throw new UnsupportedOperationException(method.toString());
        String name = method.getName().equals("skipToQueueItem") ? "onSkipToTrack"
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
        throw new UnsupportedOperationException(method.toString());
    }

    private void setQueue(List<MediaSession.QueueItem> items) {
        queue = items;
        try {
            for (ISessionControllerCallback cb : callbacks)
                cb.onQueueChanged(items == null ? null : new ParceledListSlice<>(items));
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
