/*
 * Keeps one playback notification in step with the service's media session through a
 * MediaControllerCompat on the service's own session token. startNotification registers a
 * controller callback so that each playback-state or metadata change rebuilds the notification
 * through updateNotification. stopNotification unregisters that callback and takes the
 * notification down. The started flag ties these together: updateNotification builds nothing
 * unless started is true and the session has both metadata and a playback state.
 */
package com.zalrevio.musicplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;

import com.zalrevio.musicplayer.service.MediaPlaybackService;

/**
 * Shows the current song in a media notification with previous, play/pause and next actions. The
 * service is in the foreground while playing; a paused notification can be swiped away, which
 * broadcasts "notification_dismiss_intent" and so stops the service.
 */
public class MediaNotificationManager {

    /**
     * The same id goes to startForeground, notify and cancel, so each rebuild replaces the one
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 412;
    private static final String CHANNEL_ID = "playback";

    private final MediaPlaybackService service;
    private final MediaControllerCompat controller;
    private final NotificationManager notificationManager;
    /**
     * Keeps the callback registration to one per start/stop pair, however often startNotification
     * is called.
     */
    private boolean started;

    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            updateNotification();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            updateNotification();
        }
    };

    public MediaNotificationManager(MediaPlaybackService service) throws RemoteException {
        this.service = service;
        // The service's session token must already be set, because the controller is built from it
        // here.
        controller = new MediaControllerCompat(service, service.getSessionToken());
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android O; on older versions the builder's channel id
        // is ignored. Low importance keeps updates from making sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Called on every playing or paused state; only the first call registers the callback.
     */
    public void startNotification() {
        if (!started) {
            controller.registerCallback(controllerCallback);
            started = true;
        }
        // Runs on every call, not only the first, so the current state shows at once without
        // waiting for a callback.
        updateNotification();
    }

    public void stopNotification() {
        if (started) {
            controller.unregisterCallback(controllerCallback);
            started = false;
        }
        // stopForeground(true) only removes a foreground notification, and cancel also removes the
        // one posted by notify while paused.
        service.stopForeground(true);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    private void updateNotification() {
        MediaMetadataCompat metadata = controller.getMetadata();
        PlaybackStateCompat state = controller.getPlaybackState();
        // Before the first song is set the session has no metadata, and nothing is posted then.
        if (!started || metadata == null || state == null) {
            return;
        }
        // Only STATE_PLAYING counts as playing, so buffering, paused or stopped states all show
        // the play icon and leave the foreground.
        boolean playing = state.getState() == PlaybackStateCompat.STATE_PLAYING;
        Intent dismissIntent = new Intent("notification_dismiss_intent").setPackage(service.getPackageName());
        // The indices 0, 1, 2 in setShowActionsInCompactView follow the addAction order: previous,
        // play/pause, next.
        Notification notification = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                .setContentText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                .setLargeIcon(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART))
                .setContentIntent(controller.getSessionActivity())
                .setDeleteIntent(PendingIntent.getBroadcast(service, 0, dismissIntent, PendingIntent.FLAG_IMMUTABLE))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(R.drawable.ic_notification, service.getString(R.string.notification_previous),
                        mediaButton(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS))
                .addAction(playing ? R.drawable.pause : R.drawable.play,
                        service.getString(playing ? R.string.notification_pause : R.string.notification_play),
                        mediaButton(PlaybackStateCompat.ACTION_PLAY_PAUSE))
                .addAction(R.drawable.ic_notification, service.getString(R.string.notification_next),
                        mediaButton(PlaybackStateCompat.ACTION_SKIP_TO_NEXT))
                .setStyle(new MediaStyle().setMediaSession(service.getSessionToken()).setShowActionsInCompactView(0, 1, 2))
                .build();
        // Leaving the foreground with stopForeground(false) keeps the notification on screen, and
        // notify then replaces it with the paused content.
        if (playing) {
            service.startForeground(NOTIFICATION_ID, notification);
        } else {
            service.stopForeground(false);
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * A broadcast to the manifest's MediaButtonReceiver, which starts the service with the key.
     */
    private PendingIntent mediaButton(long action) {
        return MediaButtonReceiver.buildMediaButtonPendingIntent(service, action);
    }
}
