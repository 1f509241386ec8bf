/*
 * Fetches lyrics for each song in the library, one song at a time in the background, and saves any
 * text found to the local database, showing progress in an ongoing notification. onStartCommand
 * loads the songs, builds the notification and starts the first GetLyrics task. Each task's result
 * handler either retries the same song by album or calls nextSong, which starts the next task, or
 * at the last index posts a summary and stops the service. songsSearched is the index into both
 * songList and searchByAlbum and is shared by the service and its tasks.
 */
package com.zalrevio.musicplayer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.helpers.StringHelper;
import com.zalrevio.musicplayer.others.objects.SongObject;
import com.omt.lyrics.SearchLyrics;
import com.omt.lyrics.beans.Lyrics;
import com.omt.lyrics.beans.LyricsServiceBean;
import com.omt.lyrics.exception.SearchLyricsException;

import java.util.ArrayList;
import java.util.List;

public class LyricsDownloadService extends Service {
    private PendingIntent pendingIntent;
    private Notification notification;
    private Notification.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Fixed ID, so every notify call replaces the same notification instead of adding another.
     */
    private int notificationID = 100;

    private ArrayList<SongObject> songList;
    /**
     * One flag per song, in the same order as songList; it is set after the artist search fails,
     * so the retry searches by album.
     */
    private boolean[] searchByAlbum;
    private DatabaseHelper databaseHelper;

    /**
     * Zero-based index of the song being searched; it changes only in nextSong.
     */
    private int songsSearched = 0;
    /**
     * Counts only newly saved lyrics; songs that already had lyrics are not counted.
     */
    private int lyricsCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        databaseHelper = new DatabaseHelper(this);
        songList = SongDatabaseHelper.getAllSongs(this);
        // Sized before the empty check; an empty list gives a zero-length array and the service
        // stops below.
        searchByAlbum = new boolean[songList.size()];

        // Nothing to search for
        if (songList.isEmpty()) {
            stopSelf();
            return START_NOT_STICKY;
        }

        setupNotification(songList.size());

        // Starts the chain at index 0; each later song is started from the previous task's result
        // handler.
        new GetLyrics().execute(songList.get(songsSearched));

        return START_NOT_STICKY;
    }

    private void setupNotification(int maxProgress) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP lets a tap bring back an existing MainActivity instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        notificationBuilder = new Notification.Builder(getApplicationContext());
        // From Android 8 on, a notification without a channel is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("lyrics", getString(R.string.fetching_lyrics), NotificationManager.IMPORTANCE_LOW));
            notificationBuilder.setChannelId("lyrics");
        }
        notificationBuilder.setOngoing(true)
                .setContentTitle(getString(R.string.fetching_lyrics))
                .setContentText("0/" + songList.size())
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(false)
                .setProgress(maxProgress, 0, false);

        notification = notificationBuilder.build();
        notification.contentIntent = pendingIntent;
        notificationManager.notify(notificationID, notification);
    }

    private void updateNotification() {
        notificationBuilder.setProgress(songList.size(), songsSearched, false);
        // Shows the one-based position of the song now being searched, e.g. index 4 of 10 reads
        // "5/10" while the bar shows 4 done.
        notificationBuilder.setContentText((songsSearched + 1) + "/" + songList.size());

        notification = notificationBuilder.build();
        notification.contentIntent = pendingIntent;
        notificationManager.notify(notificationID, notification);
    }

    private void nextSong() {
        // With 10 songs, once index 9 is handled the summary is posted and the service stops;
        // otherwise the index advances before the next task reads it.
        if (songsSearched == songList.size() - 1) {
            completedLyricsSearch();
            stopSelf();
        } else {
            songsSearched++;
            new GetLyrics().execute(songList.get(songsSearched));
            updateNotification();
        }
    }

    private void completedLyricsSearch() {
        // A zero maximum removes the progress bar, and ending ongoing lets the user dismiss the
        // summary.
        notificationBuilder.setProgress(0, 0, false)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(false)
                .setContentText(String.format(getString(R.string.fetched_lyrics), lyricsCount));
        notification = notificationBuilder.build();
        notification.contentIntent = pendingIntent;
        notificationManager.notify(notificationID, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the lyric text, "xyz2" when the song already has stored lyrics, or "xyz" when
     * nothing was found or any exception occurred; onPostExecute branches on these values.
     */
    private class GetLyrics extends AsyncTask<SongObject, Void, String> {

        @Override
        protected String doInBackground(SongObject... songs) {

            try {
                SongObject song = songs[0];

                // Skips the network search for songs whose ID already has lyrics stored.
                if(databaseHelper.getLyrics(song.getCustomId()) != null) {
                    return "xyz2";
                }

                SearchLyrics searchLyrics = new SearchLyrics();
                LyricsServiceBean lyricsServiceBean = new LyricsServiceBean();

                String songName = song.getSongName();
                String artistName = StringHelper.cleanString(song.getSongArtist());
                String albumName = StringHelper.cleanString(song.getSongAlbum());

                // The cleaned artist text is removed from the raw title before the title itself is
                // cleaned, so the search uses only the remaining words.
                songName = songName.replace(artistName, "");
                songName = StringHelper.cleanString(songName);

                lyricsServiceBean.setSongName(songName);

                // Reads the shared index on the background thread; it still points at this song
                // because nextSong runs only after this task's result.
                if (!searchByAlbum[songsSearched])
                    lyricsServiceBean.setSongArtist(artistName);
                else
                    lyricsServiceBean.setSongAlbum(albumName);

                try {
                    List<Lyrics> lyrics = searchLyrics
                            .searchLyrics(lyricsServiceBean);
                    if (lyrics != null && lyrics.size() > 0) {
                        // Only the first match is used.
                        return lyrics.get(0).getText();
                    } else
                        return "xyz"; // No lyrics! Attempt by album

                } catch (SearchLyricsException e) {
                    return "xyz"; // No lyrics! Attempt by album
                }
            } catch (Exception e2) {
                return "xyz"; // No lyrics! Attempt by album
            }
        }

        @Override
        protected void onPostExecute(String result) {
            switch (result) {
                case "xyz":
                    // Each song gets at most two searches, by artist and then by album, before
                    // moving on.
                    if (!searchByAlbum[songsSearched]) {
                        searchByAlbum[songsSearched] = true;
                        new GetLyrics().execute(songList.get(songsSearched));
                    } else
                        nextSong();
                    break;
                case "xyz2":
                    nextSong(); // Lyrics already in database
                    break;
                default:
                    SongObject song = songList.get(songsSearched);
                    // Saves the original, uncleaned title and artist under the song's ID, so the
                    // check in doInBackground skips this song on later runs.
                    databaseHelper.addLyrics(
                            song.getCustomId(),
                            song.getSongName(),
                            song.getSongArtist(),
                            result
                    );
                    lyricsCount++;
                    nextSong();
                    break;
            }
        }
    }
}
