/*
 * Translates media session commands into actions on a Playback engine and a QueueManager, and
 * reports the results back through MediaPlaybackServiceCallback. The constructor registers this
 * object as the engine's callback, so song completion, status changes and errors come back into
 * onCompletion, onPlaybackStatusChanged and onError; the latter two rebuild a PlaybackStateCompat
 * in updatePlaybackState. The inner MediaSessionCallback moves the queue position and then calls
 * handlePlayRequest, or loads a song list picked by an extras code into the queue. When the queue
 * has no current song, playSongfromDatabase rebuilds it from the stored last song and stored
 * playlist choice. Two sleep timers keep shared state: a time-based pause posted on timerHandler,
 * and a song-count timer held in songTimerOn, countNumOfSongs and timerNumOfSongs, which
 * onCompletion and onSkipToNext both check and advance.
 */
package com.zalrevio.musicplayer.others.playback;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.Toast;

import com.zalrevio.musicplayer.CustomApplication;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.objects.SongObject;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class PlaybackManager implements Playback.Callback {
    private static final String TAG = "PlaybackManager";
    private MediaPlaybackServiceCallback mediaPlaybackServiceCallback;
    private Playback playback;
    private QueueManager queueManager;
    private MediaSessionCallback mediaSessionCallback;
    /**
     * Songs advanced since the song-count timer was set; both song completion and a manual skip to
     * next increment it, and it is compared with timerNumOfSongs before each advance.
     */
    private int countNumOfSongs;
    /**
     * Number of advances the song-count timer allows before pausing; set from the "Song" search
     * command.
     */
    private int timerNumOfSongs;
    /**
     * When true, completion and skip-to-next count songs and pause once the count is reached;
     * every path that ends a timer resets it together with both counters.
     */
    boolean songTimerOn = false;
    /**
     * Holds only the time-based sleep timer's pause, so disabling or replacing the timer removes it.
     */
    private final Handler timerHandler = new Handler();

    /**
     * Registering this object at the end is what routes engine events here; without setCallback,
     * onCompletion and state updates would never reach the service.
     */
    public PlaybackManager(MediaPlaybackServiceCallback mediaPlaybackServiceCallback,
                           Playback playback,
                           QueueManager queueManager) {
        this.mediaPlaybackServiceCallback = mediaPlaybackServiceCallback;
        this.playback = playback;
        this.queueManager = queueManager;
        mediaSessionCallback = new MediaSessionCallback();
        playback.setCallback(this);
    }

    public MediaSessionCompat.Callback getMediaSessionCallback() {
        return mediaSessionCallback;
    }

    public Playback getPlayback() {
        return playback;
    }

    /**
     * If the queue has no current song, it is filled from the database and checked once more; if
     * it is still empty, nothing plays and onPlaybackStart is not signalled. The start signal
     * always comes before play.
     */
    public void handlePlayRequest() {
        Log.d(TAG, "handlePlayRequest: mState=" + playback.getState());
        SongObject currentMusic = queueManager.getCurrentMusicObject();
        if (currentMusic != null) {
            mediaPlaybackServiceCallback.onPlaybackStart();
            playback.play(currentMusic);
        } else {
            playSongfromDatabase();
            SongObject current = queueManager.getCurrentMusicObject();
            if (current != null) {
                mediaPlaybackServiceCallback.onPlaybackStart();
                playback.play(current);
            }
        }
    }

    /**
     * Only a playing engine is paused, so a second pause request sends no further stop signal to
     * the service.
     */
    public void handlePauseRequest() {
        Log.d(TAG, "handlePauseRequest: mState=" + playback.getState());
        if (playback.isPlaying()) {
            playback.pause();
            mediaPlaybackServiceCallback.onPlaybackStop();
        }
    }

    /**
     * Stops with listener notification, tells the service playback stopped, then publishes state;
     * a non-null withError turns the published state into STATE_ERROR.
     */
    public void handleStopRequest(String withError) {
        Log.d(TAG, "handleStopRequest: mState=" + playback.getState()
                + " error=" + withError);
        playback.stop(true);
        mediaPlaybackServiceCallback.onPlaybackStop();
        updatePlaybackState(withError);
    }

    /**
     * Builds and publishes the session state from the engine's current state; the position stays
     * PLAYBACK_POSITION_UNKNOWN unless the engine reports it is connected.
     */
    public void updatePlaybackState(String error) {
        Log.d(TAG, "updatePlaybackState, playback state=" + playback.getState());
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        if (playback != null && playback.isConnected()) {
            position = playback.getCurrentStreamPosition();
        }

        // The actions set here are replaced by the setActions call further down, since a builder
        // keeps only the last actions value.
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions());

        int state = playback.getState();

        // If there is an error message, send it to the playback state:
        if (error != null) {
            // Error states are really only supposed to be used for errors that cause playback to
            // stop unexpectedly and persist until the user takes action to fix it.
            stateBuilder.setErrorMessage(error);
            state = PlaybackStateCompat.STATE_ERROR;
        }
        // Skip next and previous are always offered, plus pause while playing or play otherwise.
        // For example STATE_PLAYING gives SKIP_TO_NEXT | SKIP_TO_PREVIOUS | PAUSE, while any error
        // forces STATE_ERROR and so offers PLAY.
        stateBuilder.setActions(PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | (state == PlaybackStateCompat.STATE_PLAYING ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY));

        // Speed 1.0 and the elapsedRealtime timestamp let session clients extrapolate the position
        // from when this state was built.
        stateBuilder.setState(state, position, 1.0f, SystemClock.elapsedRealtime());

        // Set the activeQueueItemId if there is a current song.
        SongObject currentMusic = queueManager.getCurrentMusicObject();
        if (currentMusic != null) {
            // The song ID is used as the active queue item id.
            stateBuilder.setActiveQueueItemId(currentMusic.getSongID());
        }

        mediaPlaybackServiceCallback.onPlaybackStateUpdated(stateBuilder.build());

        // Only playing and paused states request a notification; stopped, error and other states
        // do not.
        if (state == PlaybackStateCompat.STATE_PLAYING ||
                state == PlaybackStateCompat.STATE_PAUSED) {
            mediaPlaybackServiceCallback.onNotificationRequired();
        }
    }

    /**
     * Pause is offered only while the engine reports it is playing; play and both skips are
     * offered in either case.
     */
    private long getAvailableActions() {
        if (playback.isPlaying()) {
            return PlaybackStateCompat.ACTION_PLAY
                    | PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }

        return PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
    }

    @Override
    public void setCurrentSongID(long songID) {
    }

    /**
     * Called by the engine when a song ends. With the song-count timer on and timerNumOfSongs = 2,
     * the first two completions raise the count to 1 and then 2, and the third completion takes
     * the pause branch. Without the timer, it advances the queue by one or stops at the end.
     */
    @Override
    public void onCompletion() {
        Log.e(TAG, "OnCompletion Called");
        Log.e("XXXX", countNumOfSongs + " " + timerNumOfSongs);
        // The media player finished playing the current song, so we go ahead and start the next.
        if (songTimerOn) {
            if (countNumOfSongs == timerNumOfSongs) {
                // The song has ended, so the player no longer counts as playing: pause it directly.
                playback.pause();
                mediaPlaybackServiceCallback.onPlaybackStop();
                songTimerOn = false;
                countNumOfSongs = 0;
                timerNumOfSongs = 0;
                // The stored timer flag is written on a separate single-thread executor, keeping
                // the preference write off the calling thread; the same pattern is used for every
                // timer flag write below.
                Executors.newSingleThreadExecutor().execute(() -> SharedPreferenceHandler.setTimerStatus(CustomApplication.getContext(), false));
            } else if (queueManager.skipQueuePosition(1)) {
                // if there is a "next", we skip to it
                countNumOfSongs++;
                // Only the metadata is refreshed here; unlike onSkipToNext, this path does not
                // call handlePlayRequest.
                queueManager.updateMetadata();
            } else {
                // If skipping was not possible, we stop and release the resources:
                handleStopRequest(null);
            }
        } else {
            if (queueManager.skipQueuePosition(1)) {
                // if there is a "next", we skip to it
                queueManager.updateMetadata();
            } else {
                // If skipping was not possible, we stop and release the resources:
                handleStopRequest(null);
            }
        }

    }


    /**
     * Any engine status change republishes the full session state without an error.
     */
    @Override
    public void onPlaybackStatusChanged(int state) {
        updatePlaybackState(null);
    }

    /**
     * An engine error is published as STATE_ERROR carrying the message.
     */
    @Override
    public void onError(String error) {
        updatePlaybackState(error);
    }

    /**
     * Receives media session commands and delegates them to the request handlers and the queue,
     * sharing the song-count timer fields with the outer class.
     */
    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            Log.d(TAG, "play");
            handlePlayRequest();
        }

        @Override
        public void onSeekTo(long position) {
            Log.d(TAG, "onSeekTo:" + position);
            // The long position is narrowed to int for Playback.seekTo, so values above
            // Integer.MAX_VALUE wrap around.
            playback.seekTo((int) position);
        }

        @Override
        public void onPause() {
            Log.d(TAG, "pause. current state=" + playback.getState());
            handlePauseRequest();
        }

        @Override
        public void onStop() {
            Log.d(TAG, "stop. current state=" + playback.getState());
            handleStopRequest(null);
        }

        @Override
        public void onSkipToNext() {
            Log.e("DDDD", countNumOfSongs + " " + timerNumOfSongs);
            //------- Albumart
            Executors.newSingleThreadExecutor().execute(() -> SharedPreferenceHandler.setPlayingAlbumArtChangedFromSonglist(CustomApplication.getContext(), false));
            Log.d(TAG, "skipToNext");
            // A manual skip uses the same counter as song completion, so skipping counts toward
            // the song-count timer; once the count is reached the skip pauses instead of
            // advancing.
            if (songTimerOn){
                if (countNumOfSongs == timerNumOfSongs) {
                    handlePauseRequest();
                    songTimerOn = false;
                    countNumOfSongs = 0;
                    timerNumOfSongs = 0;
                    Executors.newSingleThreadExecutor().execute(() -> SharedPreferenceHandler.setTimerStatus(CustomApplication.getContext(), false));
                } else if (queueManager.skipQueuePosition(1)) {
                    // if there is a "next", we skip to it
                    countNumOfSongs++;
                    handlePlayRequest();
                } else {
                    // If skipping was not possible, we stop and release the resources:
                    handleStopRequest("Cannot skip");
                }
            } else {
                if (queueManager.skipQueuePosition(1)) {
                    // if there is a "next", we skip to it
                    handlePlayRequest();
                } else {
                    // If skipping was not possible, we stop and release the resources:
                    handleStopRequest("Cannot skip");
                }
            }
            // Runs after every branch, including the pause and stop branches.
            queueManager.updateMetadata();
        }

        @Override
        public void onSkipToPrevious() {
            //------- Albumart
            Executors.newSingleThreadExecutor().execute(() -> SharedPreferenceHandler.setPlayingAlbumArtChangedFromSonglist(CustomApplication.getContext(), false));
            Log.d(TAG, "skipToPrev");
            // Going back is not counted by the song-count timer.
            if (queueManager.skipQueuePosition(-1)) {
                handlePlayRequest();
            } else {
                // If skipping was not possible, we stop and release the resources:
                handleStopRequest("Cannot skip");
            }
            queueManager.updateMetadata();
        }

        /**
         * mediaId is ignored; the list comes from the SongListType extra (1 to 10, where a missing
         * key gives 1 and unknown codes fall back to all songs), and the start song from the
         * SongID extra. Any exception, including null extras, is caught and printed, leaving the
         * queue unchanged.
         */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            try {

                Context context = CustomApplication.getContext();
                DatabaseHelper db = new DatabaseHelper(context);
                ArrayList<SongObject> songs = null;
                switch (extras.getInt("SongListType", 1)) {
                    case 1:
                        songs = SongDatabaseHelper.getAllSongs(CustomApplication.getContext());
                        Log.e(TAG, "All Songs");
                        break;
                    case 2:
                        songs = db.getMostPlayed();
                        Log.e(TAG, "Most Played");
                        break;
                    case 3:
                        songs = SongDatabaseHelper.getLastAddedPlaylist(context);
                        Log.e(TAG, "Last Added");
                        break;
                    case 4:
                        songs = SongDatabaseHelper.getSongsforAlbum(context, SharedPreferenceHandler.getCurrentPlaylistAlbumID(context), SharedPreferenceHandler.getAlbumSortAlphabet(context));
                        Log.e(TAG, "Album");
                        break;
                    case 5:
                        songs = SongDatabaseHelper.getSongsforArtist(context, SharedPreferenceHandler.getCurrentPlaylistArtistID(context), SharedPreferenceHandler.getArtistSortAlbum(context));
                        Log.e(TAG, "Artist");
                        break;
                    case 6:
                        songs = SongDatabaseHelper.getSongsforGenre(context, SharedPreferenceHandler.getCurrentPlaylistGenreID(context));
                        Log.e(TAG, "Genre");
                        break;
                    case 7:
                        songs = SongDatabaseHelper.getSongsforDefaultPlaylist(context, SharedPreferenceHandler.getCurrentPlaylistDefaultPlaylistID(context));
                        Log.e(TAG, "Default Playlist");
                        break;
                    case 8:
                        // Playlists store custom song IDs, which are resolved one by one; IDs that
                        // no longer resolve to a song are dropped.
                        ArrayList<Integer> playlistSongs = db.getPlaylistSongs(SharedPreferenceHandler.getCurrentPlaylistPersonalPlaylistID(context));
                        songs = new ArrayList<>();
                        for (int i : playlistSongs) {
                            SongObject song = SongDatabaseHelper.getSongByCustomID(i);
                            if (song != null) {
                                songs.add(song);
                            }
                        }
                        Log.e(TAG, "Personal Playlist");
                        break;
                    case 9:
                        // Reuses the variable declared in case 8, which stays in scope across the
                        // whole switch block.
                        playlistSongs = db.getPlaylistSongs(SharedPreferenceHandler.getCurrentPlaylistPanelPlaylistID(context));
                        songs = new ArrayList<>();
                        for (int i : playlistSongs) {
                            SongObject song = SongDatabaseHelper.getSongByCustomID(i);
                            if (song != null) {
                                songs.add(song);
                            }
                        }
                        Log.e(TAG, "Panel Playlist");
                        break;
                    case 10:
                        songs = SongDatabaseHelper.getSongsforFolder(context, SharedPreferenceHandler.getCurrentPlaylistFolder(context));
                        Log.e(TAG, "Folder");
                        break;
                    default:
                        songs = SongDatabaseHelper.getAllSongs(CustomApplication.getContext());
                        Log.e(TAG, "Default");
                        break;
                }

                long songID = extras.getLong("SongID");
                String title = extras.getString("Title");
                // An empty or missing list, or a SongID of 0 (also the value when the key is
                // absent), switches to all songs starting at the first one. If the library is
                // empty, get(0) throws and the catch below leaves the queue unchanged.
                if (songs == null || songs.size() == 0 || songID == 0) {
                    songs = SongDatabaseHelper.getAllSongs(CustomApplication.getContext());
                    songID = (songs.get(0)).getSongID();
                }
                queueManager.setSelectedSongList(songID, songs, title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The query string is used as a command name and the values come from extras; a query that
         * matches no command does nothing.
         */
        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            Context context = CustomApplication.getContext();
            if (query.equals("Time")) {
                int hours = extras.getInt("Hours");
                int minutes = extras.getInt("Minutes");

                // The message is assembled from localized fragments around the raw hour and minute
                // numbers.
                Toast.makeText(context, context.getString(R.string.toast_stop_in) + hours + context.getString(R.string.toast_hours) + minutes + context.getString(R.string.toast_mins), Toast.LENGTH_LONG).show();
                // A new time timer replaces the one already posted.
                timerHandler.removeCallbacksAndMessages(null);
                // When the pause fires, the song-count timer is also reset, so the stored flag is
                // cleared and neither timer stays active.
                Runnable r = () -> {
                            handlePauseRequest();
                            songTimerOn = false;
                            countNumOfSongs = 0;
                            timerNumOfSongs = 0;
                            Executors.newSingleThreadExecutor().execute(() -> SharedPreferenceHandler.setTimerStatus(CustomApplication.getContext(), false));
                        };
                // Converted to seconds in int arithmetic, then to milliseconds as a long: 1 hour
                // 30 minutes gives 5400 s and a delay of 5,400,000 ms.
                long delaySeconds = hours * 60 * 60 + minutes * 60;
                timerHandler.postDelayed(r, delaySeconds * 1000);

                Executors.newSingleThreadExecutor().execute(() -> SharedPreferenceHandler.setTimerStatus(CustomApplication.getContext(), true));

            } else if (query.equals("Song")) {
                int numOfSongs = extras.getInt("Num of Songs");
                // Starting a song-count timer restarts the count but does not cancel a posted
                // time-based pause, so both timers can run at once.
                timerNumOfSongs = numOfSongs;
                countNumOfSongs = 0;
                songTimerOn = true;
                Toast.makeText(context, context.getString(R.string.toast_stop_after_playing) + numOfSongs + context.getString(R.string.toast_songs), Toast.LENGTH_LONG).show();
                Executors.newSingleThreadExecutor().execute(() -> SharedPreferenceHandler.setTimerStatus(CustomApplication.getContext(), true));
            } else if (query.equals("Equalizer")) {
                // The remaining commands forward their values from extras straight to the engine.
                playback.setEqualizer(extras.getString("Preset"));
            } else if (query.equals("Custom Equalizer")) {
                playback.setCustomEqualizer(extras);
            } else if (query.equals("Bass Boost")) {
                playback.setBassBoost(extras.getInt("Bass Boost"));
            }
        }

        /**
         * The uri is ignored. This cancels the song-count timer and the posted time-based pause,
         * and clears the stored flag.
         */
        @Override
        public void onPlayFromUri(Uri uri, Bundle extras) {
            timerHandler.removeCallbacksAndMessages(null);
            songTimerOn = false;
            countNumOfSongs = 0;
            timerNumOfSongs = 0;
            Executors.newSingleThreadExecutor().execute(() -> SharedPreferenceHandler.setTimerStatus(CustomApplication.getContext(), false));
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {

        }
    }

    /**
     * Fills the queue when there is no current song. The start song is the stored last song if it
     * still resolves, else the first song alphabetically; if neither exists it shows a message and
     * returns, leaving the queue empty. The list then comes from the first stored playlist flag
     * that is true, checked in the order below.
     */
    private void playSongfromDatabase() {
        Context context = CustomApplication.getContext();
        DatabaseHelper db = new DatabaseHelper(context);
        ArrayList<SongObject> songs = new ArrayList<>();


        long songID;
        SongObject lastSong = SongDatabaseHelper.getSongByCustomID(SharedPreferenceHandler.getLastSong(context));
        if (lastSong == null) {
            SongObject firstSong = SongDatabaseHelper.getFirstSongAlphabetically(context);
            if (firstSong == null) {
                Toast.makeText(context, R.string.toast_no_songs_memory, Toast.LENGTH_LONG).show();
                return;
            }
            songID = firstSong.getSongID();
        } else {
            songID = lastSong.getSongID();
        }

        // In each branch a start-song ID of -1 is replaced by the chosen list's first song.
        if (SharedPreferenceHandler.getIsCurrentPlaylistAllSongs(context)) {
            songs = SongDatabaseHelper.getAllSongs(context);
            // Only this branch aborts on an empty library. The others fall back to all songs, and
            // get(0) throws if that list is also empty while songID is -1.
            if (songs.size() == 0) {
                Toast.makeText(context, context.getString(R.string.toast_no_songs_memory), Toast.LENGTH_LONG).show();
                return;
            }
            if (songID == -1)
                songID = songs.get(0).getSongID();

        } else if (SharedPreferenceHandler.getIsCurrentPlaylistMostPlayed(context)) {
            songs = db.getMostPlayed();

            if (songs == null || songs.size() == 0) {
                songs = SongDatabaseHelper.getAllSongs(context);
            }

            if (songID == -1)
                songID = songs.get(0).getSongID();
        } else if (SharedPreferenceHandler.getIsCurrentPlaylistLastAdded(context)) {
            songs = SongDatabaseHelper.getLastAddedPlaylist(context);


            if (songs == null || songs.size() == 0) {
                songs = SongDatabaseHelper.getAllSongs(context);
            }

            if (songID == -1)
                songID = songs.get(0).getSongID();
        } else if (SharedPreferenceHandler.getIsCurrentPlaylistArtist(context)) {
            songs = SongDatabaseHelper.getSongsforArtist(context, SharedPreferenceHandler.getCurrentPlaylistArtistID(context), SharedPreferenceHandler.getArtistSortAlbum(context));


            if (songs == null || songs.size() == 0) {

                songs = SongDatabaseHelper.getAllSongs(context);
            }

            if (songID == -1)
                songID = songs.get(0).getSongID();
        } else if (SharedPreferenceHandler.getIsCurrentPlaylistAlbum(context)) {
            songs = SongDatabaseHelper.getSongsforAlbum(context, SharedPreferenceHandler.getCurrentPlaylistAlbumID(context), SharedPreferenceHandler.getAlbumSortAlphabet(context));

            if (songs == null || songs.size() == 0) {
                songs = SongDatabaseHelper.getAllSongs(context);
            }

            if (songID == -1)
                songID = songs.get(0).getSongID();
        } else if (SharedPreferenceHandler.getIsCurrentPlaylistGenre(context)) {
            songs = SongDatabaseHelper.getSongsforGenre(context, SharedPreferenceHandler.getCurrentPlaylistGenreID(context));

            if (songs == null || songs.size() == 0) {
                songs = SongDatabaseHelper.getAllSongs(context);
            }

            if (songID == -1)
                songID = songs.get(0).getSongID();
        } else if (SharedPreferenceHandler.getIsCurrentPlaylistFolder(context)) {
            songs = SongDatabaseHelper.getSongsforFolder(context, SharedPreferenceHandler.getCurrentPlaylistFolder(context));
            if (songs == null || songs.size() == 0) {
                songs = SongDatabaseHelper.getAllSongs(context);
            }

            if (songID == -1)
                songID = songs.get(0).getSongID();

        } else if (SharedPreferenceHandler.getIsCurrentPlaylistDefaultPlaylist(context)) {
            songs = SongDatabaseHelper.getSongsforDefaultPlaylist(context, SharedPreferenceHandler.getCurrentPlaylistDefaultPlaylistID(context));


            if (songs == null || songs.size() == 0) {
                songs = SongDatabaseHelper.getAllSongs(context);
            }

            if (songID == -1)
                songID = songs.get(0).getSongID();
        } else if (SharedPreferenceHandler.getIsCurrentPlaylistPersonalPlaylist(context)) {
            // Resolves stored custom IDs to songs and skips those that no longer exist; an empty
            // result falls back to all songs.
            ArrayList<Integer> playlistSongs = db.getPlaylistSongs(SharedPreferenceHandler.getCurrentPlaylistPersonalPlaylistID(context));
            songs = new ArrayList<>();
            for (int i : playlistSongs) {
                SongObject song = SongDatabaseHelper.getSongByCustomID(i);
                if (song != null)
                    songs.add(song);
            }

            if (songs.size() == 0) {
                songs = SongDatabaseHelper.getAllSongs(context);
            }
            if (songID == -1)
                songID = songs.get(0).getSongID();
        } else if (SharedPreferenceHandler.getIsCurrentPlaylistPanelPlaylist(context)) {
            ArrayList<Integer> playlistSongs = db.getPlaylistSongs(SharedPreferenceHandler.getCurrentPlaylistPanelPlaylistID(context));
            songs = new ArrayList<>();
            for (int i : playlistSongs) {
                SongObject song = SongDatabaseHelper.getSongByCustomID(i);
                if (song != null)
                    songs.add(song);
            }

            if (songs.size() == 0) {
                songs = SongDatabaseHelper.getAllSongs(context);
            }
            if (songID == -1)
                songID = songs.get(0).getSongID();
        }

        // If no stored playlist flag is true, songs is still the empty list created at the start
        // and is passed with the looked-up song ID and an empty title.
        queueManager.setSelectedSongList(songID, songs, "");
    }


}
