/*
 * Runs a media browser service that owns the MediaSessionCompat and connects it to QueueManager,
 * LocalPlayback and PlaybackManager. The queue listener forwards queue and metadata changes to the
 * session and to home-screen widget broadcasts, and a new queue index starts playback. Playback
 * callbacks activate the session, keep the service started, and arm or cancel a delayed self-stop.
 * Start commands pause playback or pass media-button intents to the session, and a
 * notification-dismiss broadcast stops the service. onDestroy releases the session, the
 * notification and the receiver.
 */
package com.zalrevio.musicplayer.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.zalrevio.musicplayer.CustomApplication;
import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.MediaNotificationManager;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.playback.LocalPlayback;
import com.zalrevio.musicplayer.others.playback.MediaPlaybackServiceCallback;
import com.zalrevio.musicplayer.others.playback.PlaybackManager;
import com.zalrevio.musicplayer.others.playback.QueueManager;
import com.zalrevio.musicplayer.widgets.WidgetManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MediaPlaybackService extends MediaBrowserServiceCompat implements
        MediaPlaybackServiceCallback {

    private static final String TAG = MediaPlaybackService.class.getSimpleName();

    public static final String ACTION_CMD = "com.zalrevio.musicplayer.ACTION_CMD";
    public static final String CMD_NAME = "CMD_NAME";
    public static final String CMD_PAUSE = "CMD_PAUSE";

    /**
     * 3,600,000 ms is one hour of non-playing time before the service stops itself.
     */
    private static final int STOP_DELAY = 3600000;

    PlaybackManager playbackManager;

    LocalPlayback localPlayback;

    private MediaSessionCompat mediaSession;

    private PlaybackStateCompat.Builder mStateBuilder;

    private MediaNotificationManager mMediaNotificationManager;

    Intent widgetIntent;
    AppWidgetManager appWidgetManager;

    private final DelayedStopHandler delayedStopHandler = new DelayedStopHandler(this);

    /**
     * Held through a weak reference so a pending delayed message does not keep a destroyed service
     * reachable. When the message fires, the stop is skipped if audio is still playing.
     */
    private static class DelayedStopHandler extends Handler {
        private final WeakReference<MediaPlaybackService> mWeakReference;

        private DelayedStopHandler(MediaPlaybackService service) {
            mWeakReference = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaPlaybackService service = mWeakReference.get();
            if (service != null && service.playbackManager.getPlayback() != null) {
                if (service.playbackManager.getPlayback().isPlaying()) {
                    Log.d(TAG, "Ignoring delayed stop since the media player is in use.");
                    return;
                }
                Log.d(TAG, "Stopping service with delay handler.");
                service.stopSelf();
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();


        // The callbacks read mediaSession and playbackManager only when invoked, so both must be
        // assigned before QueueManager reports anything; its constructor reports nothing.
        QueueManager queueManager = new QueueManager(this, this.getResources(), new QueueManager.MetadataUpdateListener() {
            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
                mediaSession.setMetadata(metadata);
                updateWidget(metadata);
            }

            @Override
            public void onCurrentQueueIndexUpdated(int queueIndex) {
                playbackManager.handlePlayRequest();
            }

            @Override
            public void onQueueUpdated(String title, List<MediaSessionCompat.QueueItem> newQueue) {
                mediaSession.setQueue(newQueue);
                mediaSession.setQueueTitle(title);
            }
        });

        localPlayback = new LocalPlayback(this, queueManager);
        playbackManager = new PlaybackManager(this, localPlayback, queueManager);

        mediaSession = new MediaSessionCompat(this, TAG);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Only play and play/pause are offered until PlaybackManager publishes a fuller state
        // through onPlaybackStateUpdated.
        mStateBuilder = new PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_PLAY |
                PlaybackStateCompat.ACTION_PLAY_PAUSE);

        mediaSession.setPlaybackState(mStateBuilder.build());

        mediaSession.setCallback(playbackManager.getMediaSessionCallback());
        setSessionToken(mediaSession.getSessionToken());

        Context context = getApplicationContext();
        Intent intent = new Intent(context, MainActivity.class);
        // Tapping the session, for example from the notification, opens MainActivity.
        // FLAG_UPDATE_CURRENT reuses the request-code-99 PendingIntent with this intent's
        // contents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 99,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mediaSession.setSessionActivity(pendingIntent);

        try {
            mMediaNotificationManager = new MediaNotificationManager(this);
        } catch (RemoteException e) {
            throw new IllegalStateException("Could not create a MediaNotificationManager", e);
        }
        // One explicit intent to the widget provider, carrying every widget ID, is reused by both
        // updateWidget overloads. Extras therefore accumulate between broadcasts.
        widgetIntent = new Intent(getApplicationContext(), WidgetManager.class);
        appWidgetManager = AppWidgetManager.getInstance(CustomApplication.getContext());
        widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetManager.class)));

    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // START_STICKY restarts can deliver a null intent, which only resets the stop timer.
        if (startIntent != null) {
            String action = startIntent.getAction();
            String command = startIntent.getStringExtra(CMD_NAME);
            // Under ACTION_CMD only CMD_PAUSE has an effect. Intents with any other action go to
            // MediaButtonReceiver, which forwards media-button key events to the session callback.
            if (ACTION_CMD.equals(action)) {
                if (CMD_PAUSE.equals(command)) {
                    playbackManager.handlePauseRequest();
                }
            } else {
                MediaButtonReceiver.handleIntent(mediaSession, startIntent);
            }
        }
        // Each start command pushes the self-stop a full hour into the future.
        delayedStopHandler.removeCallbacksAndMessages(null);
        delayedStopHandler.sendEmptyMessageDelayed(0, STOP_DELAY);
        registerReceiver(dismissReceiver, new IntentFilter("notification_dismiss_intent"));
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // A non-null root lets any client connect. onLoadChildren then always returns an empty
        // list, so browsing shows nothing.
        return new BrowserRoot(getString(R.string.app_name), null);
    }

    @Override
    public void onLoadChildren(final String parentMediaId, final Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());

    }

    @Override
    public void onDestroy() {
        // The steps share one try block, so an exception ends the remaining cleanup; the timer
        // preference is cleared first.
        super.onDestroy();
        try {

            Log.e(TAG, "DESTROYED");

            SharedPreferenceHandler.setTimerStatus(CustomApplication.getContext(), false);
            playbackManager.handleStopRequest(null);
            mMediaNotificationManager.stopNotification();
            delayedStopHandler.removeCallbacksAndMessages(null);
            mediaSession.setActive(false);
            mediaSession.release();
            unregisterReceiver(dismissReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPlaybackStart() {
        if (!mediaSession.isActive()) {
            mediaSession.setActive(true);
        }

        delayedStopHandler.removeCallbacksAndMessages(null);
        // Starting the service keeps it alive once bound clients disconnect; a started service is
        // not destroyed on unbind.
        startService(new Intent(getApplicationContext(), MediaPlaybackService.class));
    }

    @Override
    public void onPlaybackStop() {
        // Restarts the one-hour countdown. The handler still checks isPlaying before stopping, in
        // case playback resumed.
        delayedStopHandler.removeCallbacksAndMessages(null);
        delayedStopHandler.sendEmptyMessageDelayed(0, STOP_DELAY);
    }


    @Override
    public void onPlaybackStateUpdated(PlaybackStateCompat newState) {
        mediaSession.setPlaybackState(newState);
        updateWidget(newState);
    }

    @Override
    public void onNotificationRequired() {
        mMediaNotificationManager.startNotification();
    }

    /**
     * Paused, stopped or a null state mark the widget as not playing; every other state, including
     * buffering, marks it as playing. The song name and artist from the previous metadata
     * broadcast ride along unchanged.
     */
    private void updateWidget(PlaybackStateCompat state) {
        if (state != null) {
            if (state.getState() == PlaybackStateCompat.STATE_PAUSED || state.getState() == PlaybackStateCompat.STATE_STOPPED) {
                widgetIntent.putExtra("widget intent playing", false);
            } else {
                widgetIntent.putExtra("widget intent playing", true);
            }
        } else {
            widgetIntent.putExtra("widget intent playing", false);
        }
        widgetIntent.putExtra("widget intent status changed", true);
        sendBroadcast(widgetIntent);
    }

    /**
     * Sends song details with the status-changed flag false. With null metadata it rebroadcasts
     * whatever extras the intent already holds.
     */
    private void updateWidget(MediaMetadataCompat metadata) {
        if (metadata != null) {
            widgetIntent.putExtra("widget intent song name", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            widgetIntent.putExtra("widget intent artist name", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
            widgetIntent.putExtra("widget intent status changed", false);
            widgetIntent.putExtra("widget intent artist id", SharedPreferenceHandler.getLastAlbum(this));
        }
        sendBroadcast(widgetIntent);
    }

    public void stopService() {
        stopSelf();
    }

    /**
     * Registered in onStartCommand for the "notification_dismiss_intent" action; any such
     * broadcast stops the service.
     */
    private BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };
}
