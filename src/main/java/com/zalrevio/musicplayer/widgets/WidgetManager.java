package com.zalrevio.musicplayer.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.RemoteViews;

import androidx.media.session.MediaButtonReceiver;

import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.objects.SongObject;

/**
 * Home-screen widget with the current song, its artist and a play/pause button. MediaPlaybackService
 * sends it explicit broadcasts without an action, carrying the "widget intent …" extras.
 */
public class WidgetManager extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            super.onReceive(context, intent);
            return;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = buildViews(context, intent.getStringExtra("widget intent song name"),
                intent.getStringExtra("widget intent artist name"), intent.getBooleanExtra("widget intent playing", false));
        // Widgets placed after the service started are not in its EXTRA_APPWIDGET_IDS, so the ids are read here.
        appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetManager.class)), views);
    }

    /**
     * A widget just placed shows the last played song until the service sends its first broadcast.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        long lastSongId = SharedPreferenceHandler.getLastSong(context);
        // Without a saved song the library is not read: the storage prompt may not have been answered yet.
        SongObject lastSong = lastSongId == -1 ? null : SongDatabaseHelper.getSongByCustomID(lastSongId);
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context, lastSong == null ? null : lastSong.getSongName(),
                lastSong == null ? null : lastSong.getSongArtist(), false));
    }

    private static RemoteViews buildViews(Context context, String song, String artist, boolean playing) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        views.setTextViewText(R.id.widget_song_name, song);
        views.setTextViewText(R.id.widget_artist_name, artist);
        views.setImageViewResource(R.id.widget_play_pause, playing ? R.drawable.pause : R.drawable.play);
        views.setOnClickPendingIntent(R.id.widget_play_pause,
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY_PAUSE));
        return views;
    }
}
