/*
 * Drives the launched app under Robolectric to check playback, from the first screen through the
 * service's queue to its notification and home-screen widget. Each test builds a fresh library
 * with TestLibrary.launch in a temporary folder and acts through the activity, the media
 * controller or intents sent to the service. After each action it calls app.settle before reading
 * anything back. Playback state and metadata are read from the MediaControllerCompat attached to
 * the activity, so every check goes through the session the activity is connected to. The helpers
 * play, assertPlaying and settleKey set the order of steps: select a song with a list, let the
 * looper run, then compare title and artist.
 */
package com.zalrevio.musicplayer;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import androidx.media.session.MediaButtonReceiver;
import androidx.viewpager.widget.ViewPager;

import com.zalrevio.musicplayer.fragments.PlayScreenFragment;
import com.zalrevio.musicplayer.fragments.SongListFragment;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.objects.SongObject;
import com.zalrevio.musicplayer.service.MediaPlaybackService;
import com.zalrevio.musicplayer.widgets.WidgetManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import start.AppStart;
import testutil.TestLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the playback core: the service, its queue, the notification and the widget. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackCoreTest {

    /**
     * JUnit creates this folder fresh for each test and deletes it afterwards. It is handed to
     * TestLibrary.launch as the place the test library lives, so no test sees another's files.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Set by each test's launch and replaced on relaunch. The helpers below read the activity and
     * the service host from it, so none of them may run before the test has launched.
     */
    private AppStart app;

    @Test
    public void startsOnTheSongListAndThePlayScreenAndConnects() throws Exception {
        // The pager must hold exactly two pages: the song list at index 0 and the play screen at
        // index 1. Row 0 of the all-songs list must read Anchor, which fixes the library's first
        // song in its shown order.
        app = TestLibrary.launch(temp);
        ViewPager pager = app.activity.findViewById(R.id.main_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof SongListFragment);
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof PlayScreenFragment);
        assertEquals("Anchor", ((TextView) listRow(0).findViewById(R.id.song_name)).getText().toString());
        // A non-null controller shows that the activity has already connected to the playback
        // session by the end of launch.
        assertNotNull(MediaControllerCompat.getMediaController(app.activity));
    }

    @Test
    public void playsAListSkipsCompletesPausesAndCounts() throws Exception {
        app = TestLibrary.launch(temp);
        ArrayList<SongObject> all = SongDatabaseHelper.allSongList;
        // Starting at index 1 rather than 0 leaves a song before it for skip-previous to return
        // to. The saved last position of 1 must equal that index.
        play(all.get(1), all);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller().getPlaybackState().getState());
        assertPlaying(all.get(1));
        // The last song is saved by its custom id and the last position by its index in the list,
        // both as soon as playback starts.
        assertEquals(all.get(1).getCustomId(), (long) SharedPreferenceHandler.getLastSong(context()));
        assertEquals(1, SharedPreferenceHandler.getLastPosition(context()));

        // Next from index 1 gives index 2 and previous returns to index 1, so the queue follows
        // the order of the list passed to play.
        controller().getTransportControls().skipToNext();
        app.settle();
        assertPlaying(all.get(2));
        controller().getTransportControls().skipToPrevious();
        app.settle();
        assertPlaying(all.get(1));
        // By now index 1 has been started twice (at the start and after previous) and index 2
        // once. Index 1 therefore heads the most-played list.
        assertEquals(all.get(1).getSongName(), new DatabaseHelper(context()).getMostPlayed().get(0).getSongName());

        // Running the main looper for index 1's duration plus one second lets the song finish.
        // Playback then moves on to index 2 by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(all.get(1).getSongDuration() + 1000));
        app.settle();
        assertPlaying(all.get(2));

        // The pause is sent as the service's command intent, the route used from outside the
        // activity, instead of through the transport controls.
        app.activity.startService(new Intent(app.activity, MediaPlaybackService.class)
                .setAction(MediaPlaybackService.ACTION_CMD).putExtra(MediaPlaybackService.CMD_NAME, MediaPlaybackService.CMD_PAUSE));
        app.settle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller().getPlaybackState().getState());
    }

    @Test
    public void aPauseHoldsThroughAPassingFocusLossAndResumesWhereItWas() throws Exception {
        app = TestLibrary.launch(temp);
        ArrayList<SongObject> all = SongDatabaseHelper.allSongList;
        // Repeat mode is on before playing because the second half expects play to resume at the
        // paused position under that setting.
        SharedPreferenceHandler.setRepeatMode(context(), true);
        play(all.get(1), all);
        // Ten seconds of playback give the resume check a position of at least 10 000 ms to look
        // for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10_000));
        // Paused while the focus is lost for a moment, the song stays paused when the focus returns.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) context().getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        // The listener is the one the service gave with its last focus request, so calling it
        // directly plays the part of the system's callback. The order is a transient loss, then a
        // user pause during it, then the gain.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        controller().getTransportControls().pause();
        app.settle();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        app.settle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller().getPlaybackState().getState());

        // Repeat on, it resumes where it was paused.
        controller().getTransportControls().play();
        app.settle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller().getPlaybackState().getState());
        // A position at or past the 10 s played before the pause shows that play carried on from
        // there instead of starting over from zero.
        assertTrue(controller().getPlaybackState().getPosition() >= 10_000);
    }

    @Test
    public void aListWithoutTheChosenSongStartsAtItsFirstSong() throws Exception {
        app = TestLibrary.launch(temp);
        ArrayList<SongObject> all = SongDatabaseHelper.allSongList;
        play(all.get(2), all);
        // Low Tide is not on the album chosen, so the album plays from its first song.
        SharedPreferenceHandler.setCurrentPlaylistAlbumID(context(), all.get(0).getAlbumID());
        // The chosen song is index 2, but the album id saved just before is that of index 0. The
        // expected song is the first of that album in the saved album sort order. So the saved
        // album preference, not the full list passed here, decides what plays.
        app.activity.songSelectedWithList(all.get(2), all, "Harbour Lights", 4);
        app.settle();
        assertPlaying(SongDatabaseHelper.getSongsforAlbum(context(), all.get(0).getAlbumID(),
                SharedPreferenceHandler.getAlbumSortAlphabet(context())).get(0));
    }

    @Test
    public void aSkipBeforeAnyListStopsWithAnError() throws Exception {
        app = TestLibrary.launch(temp);
        // No list has been played since launch, so there is nothing to skip to. The session
        // reports STATE_ERROR instead of playing.
        controller().getTransportControls().skipToNext();
        app.settle();
        assertEquals(PlaybackStateCompat.STATE_ERROR, controller().getPlaybackState().getState());
    }

    @Test
    public void resumesTheSavedSongInTheSavedListAfterARestart() throws Exception {
        app = TestLibrary.launch(temp);
        ArrayList<SongObject> all = SongDatabaseHelper.allSongList;
        play(all.get(3), all);
        // The first run is ended by pausing, stopping and destroying the activity, then destroying
        // the service by hand. The relaunch must work from what was saved.
        app.controller.pause().stop().destroy();
        app.serviceHost.service.onDestroy();

        // relaunch builds a new activity. playSongfromDatabase restores index 3 together with its
        // whole list, which the following skip to index 4 confirms.
        app = AppStart.relaunch();
        app.activity.playSongfromDatabase();
        app.settle();
        assertPlaying(all.get(3));
        controller().getTransportControls().skipToNext();
        app.settle();
        assertPlaying(all.get(4));
    }

    @Test
    public void notificationShowsTheSongAndItsDismissalStopsTheService() throws Exception {
        app = TestLibrary.launch(temp);
        ArrayList<SongObject> all = SongDatabaseHelper.allSongList;
        play(all.get(0), all);
        // The service's last foreground notification must carry the song's title and artist and
        // exactly three actions, of which action 1 is the pause.
        Notification notification = shadowOf(app.serviceHost.service).getLastForegroundNotification();
        assertEquals(all.get(0).getSongName(), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(all.get(0).getSongArtist(), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, notification.actions.length);

        // Its pause goes to the manifest's media-button receiver (a service takes no broadcast), which starts the
        // service with the key.
        assertEquals(new ComponentName(context(), MediaButtonReceiver.class),
                shadowOf(notification.actions[1].actionIntent).getSavedIntent().getComponent());
        // Sending the pending intent delivers a media-button key. settleKey waits out the
        // double-tap window before the pause shows in the session.
        notification.actions[1].actionIntent.send();
        settleKey();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller().getPlaybackState().getState());

        // The delete intent is the one sent when the notification is swiped away. The service is
        // expected to stop itself on it.
        notification.deleteIntent.send();
        app.settle();
        assertTrue(shadowOf(app.serviceHost.service).isStoppedBySelf());
    }

    @Test
    public void widgetShowsTheSongAndThePlayState() throws Exception {
        // The widget is placed before launch, so it already exists when the first song starts and
        // is updated by it.
        int widgetId = shadowOf(AppWidgetManager.getInstance(context())).createWidget(WidgetManager.class, R.layout.widget_layout);
        app = TestLibrary.launch(temp);
        ArrayList<SongObject> all = SongDatabaseHelper.allSongList;
        play(all.get(0), all);
        View widget = shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widgetId);
        assertEquals(all.get(0).getSongName(), ((TextView) widget.findViewById(R.id.widget_song_name)).getText().toString());
        assertEquals(all.get(0).getSongArtist(), ((TextView) widget.findViewById(R.id.widget_artist_name)).getText().toString());
        // While a song plays, the widget's play/pause image must be built from the pause drawable.
        assertEquals(R.drawable.pause, shadowOf(((android.widget.ImageView) widget.findViewById(R.id.widget_play_pause)).getDrawable()).getCreatedFromResId());

        // A widget placed while nothing plays shows the last song, and its button plays it.
        controller().getTransportControls().pause();
        app.settle();
        // A widget created after the pause is filled when it is created and must show the last
        // song.
        View placed = shadowOf(AppWidgetManager.getInstance(context())).getViewFor(
                shadowOf(AppWidgetManager.getInstance(context())).createWidget(WidgetManager.class, R.layout.widget_layout));
        assertEquals(all.get(0).getSongName(), ((TextView) placed.findViewById(R.id.widget_song_name)).getText().toString());
        // Clicking the new widget's button sends a play/pause key like the notification's, which
        // is why settleKey follows.
        placed.findViewById(R.id.widget_play_pause).performClick();
        settleKey();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller().getPlaybackState().getState());
    }

    /** A single play/pause key is acted on once the double-tap time has passed. */
    private void settleKey() {
        // The first settle delivers the key, the 500 ms on the main looper let its delayed
        // handling run, and the last settle lets the new state reach the controller.
        app.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        app.settle();
    }

    /**
     * Selects the song with the list under the label Now Playing, then settles. Most tests start
     * playback this way.
     */
    private void play(SongObject song, ArrayList<SongObject> list) {
        app.activity.songSelectedWithList(song, list, "Now Playing", 1);
        app.settle();
    }

    /**
     * Songs are compared by title and artist only, so two songs sharing both could not be told
     * apart here.
     */
    private void assertPlaying(SongObject song) {
        MediaMetadataCompat metadata = controller().getMetadata();
        assertEquals(song.getSongName(), metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals(song.getSongArtist(), metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
    }

    /**
     * Builds the row straight from the adapter with no convert view, so it works whether or not
     * the list has been laid out.
     */
    private View listRow(int position) {
        ViewPager pager = app.activity.findViewById(R.id.main_pager);
        SongListFragment songList = (SongListFragment) pager.getAdapter().instantiateItem(pager, 0);
        android.widget.ListView list = songList.getView().findViewById(R.id.allsongs_list);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Looked up afresh on each call because a relaunch replaces the activity.
     */
    private MediaControllerCompat controller() {
        return MediaControllerCompat.getMediaController(app.activity);
    }

    /**
     * The application context outlives relaunches. Preferences and the database are read through
     * it.
     */
    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
