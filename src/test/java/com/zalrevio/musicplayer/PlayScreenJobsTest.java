/*
 * Robolectric tests drive the play screen inside MainActivity. They cover the transport buttons
 * and the saved last song, the seek bar and its ticker thread, shuffle and repeat, art and the
 * turning disk, the side panels, the dialogs its buttons open, and the rotating-disk hint. Each
 * test calls launch(true) to start the app on a test library in a temporary folder, or
 * launch(false) to relaunch it with stored state, and keeps the PlayScreenFragment found. view,
 * text and tap reach into that fragment; tap settles the app so the media session's state and
 * metadata can be read through the activity's MediaControllerCompat. The nested shadow applies to
 * every test in the class.
 */
package com.zalrevio.musicplayer;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalrevio.musicplayer.fragments.*;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.objects.SongObject;
import com.zalrevio.musicplayer.service.LyricsDownloadService;
import com.zalrevio.musicplayer.service.MediaPlaybackService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import start.AppStart;
import testutil.Menus;
import testutil.TestLibrary;

import static android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The play screen's jobs, run from MainActivity as a user would, and the playback rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayScreenJobsTest.NullStreamBitmapFactory.class)
public class PlayScreenJobsTest {

    /**
     * Stands in for Android's BitmapFactory.decodeStream on a null stream, which returns null on a device
     * (art that cannot be opened); Robolectric's shadow throws instead.
     */
    @Implements(BitmapFactory.class)
    public static class NullStreamBitmapFactory extends ShadowBitmapFactory {
        /**
         * The two-argument-free overload goes through the full one, so both share the null check.
         */
        @Implementation
        protected static Bitmap decodeStream(InputStream is) {
            return decodeStream(is, null, null);
        }

        @Implementation
        protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
            // Non-null streams still use Robolectric's own decoding.
            return is == null ? null : ShadowBitmapFactory.decodeStream(is, outPadding, opts);
        }
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The application context that the preference and database helpers read and write.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private AppStart app;
    private PlayScreenFragment screen;

    /**
     * true builds and launches a fresh library; false relaunches so saved preferences are
     * restored. If no PlayScreenFragment is found, screen keeps its previous value.
     */
    private void launch(boolean first) throws Exception {
        app = first ? TestLibrary.launch(temp) : AppStart.relaunch();
        for (Fragment f : app.activity.getSupportFragmentManager().getFragments())
            if (f instanceof PlayScreenFragment) screen = (PlayScreenFragment) f;
    }

    private View view(int id) {
        // Throws if the fragment has no view yet.
        return screen.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void tap(int id) {
        view(id).performClick();
        // Settling after the click lets session commands and UI updates finish before a test
        // asserts.
        app.settle();
    }

    private PlaybackStateCompat state() {
        // Before the service connects the controller is null and this throws, which is why
        // seekBarDraggedBeforeThePlayerConnects never calls it.
        return MediaControllerCompat.getMediaController(app.activity).getPlaybackState();
    }

    private String playing() {
        return MediaControllerCompat.getMediaController(app.activity).getMetadata().getString(METADATA_KEY_TITLE);
    }

    private Fragment shown(String tag) {
        // Settles first so a fragment transaction started by the last tap has run.
        app.settle();
        return app.activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private SongObject song(String name) {
        for (SongObject song : SongDatabaseHelper.getAllSongs(context))
            if (song.getSongName().equals(name)) return song;
        throw new AssertionError(name);
    }

    /** Lets background work (art decoding, the seek bar ticker, Last.fm) finish; fails if it never does. */
    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds, settling between sleeps.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            app.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void idleFor(long millis) {
        // Moves the main looper's clock forward so delayed tasks, such as playback progress, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        app.settle();
    }

    /** Whether the disk frame's animation turns it between two frames half a second apart. */
    private boolean diskTurns() {
        Animation anim = view(R.id.albumart_frame).getAnimation();
        // No animation counts as not turning.
        if (anim == null) return false;
        Transformation a = new Transformation(), b = new Transformation();
        // Sampling 100 ms and 600 ms after the start compares two frames of the same run; equal
        // matrices mean the frame stands still.
        long t = anim.getStartTime() + 100;
        anim.getTransformation(t, a);
        anim.getTransformation(t + 500, b);
        return !a.getMatrix().equals(b.getMatrix());
    }

    /** The centre colour of the art shown, or 0 while there is none. */
    private int artColour() {
        Drawable d = ((ImageView) view(R.id.albumart_image)).getDrawable();
        // Any drawable other than a bitmap counts as no art.
        Bitmap bmp = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        // For the 40 by 40 test image this reads pixel (20, 20).
        return bmp == null ? 0 : bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
    }

    @Test
    public void transportPlaysTheSavedSessionSkipsAndToggles() throws Exception {
        launch(true);
        tap(R.id.pause_play_image); // nothing queued and nothing saved: the first song
        assertEquals(STATE_PLAYING, state().getState());
        assertEquals("Anchor", playing());
        // List order is Anchor, Blue Hour, Low Tide, so two skips pass Blue Hour and one step back
        // returns to it.
        tap(R.id.next_image);
        tap(R.id.next_image);
        assertEquals("Low Tide", playing());
        tap(R.id.prev_image);
        assertEquals("Blue Hour", playing());
        assertEquals("Blue Hour", text(R.id.song_name_text));
        tap(R.id.pause_play_image);
        assertEquals(STATE_PAUSED, state().getState());
        tap(R.id.pause_play_image);
        assertEquals(STATE_PLAYING, state().getState());

        // Blue Hour's id must be saved as the last song before relaunching, since the relaunch
        // restores it.
        waitUntil(() -> SharedPreferenceHandler.getLastSong(context) == song("Blue Hour").getCustomId());
        // Started again: the saved song shows and plays, also when its art decodes after the first layout.
        List<Runnable> decodes = new ArrayList<>();
        // The IO scheduler only collects tasks, holding back art decoding until after the first
        // layout; the finally resets the hook so it cannot affect later code.
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.from(decodes::add));
        try {
            launch(false);
            idleFor(100);
        } finally {
            RxJavaHooks.reset();
        }
        // Runs the held decodes on another thread, then polls until the restored song shows.
        new Thread(() -> decodes.forEach(Runnable::run)).start();
        waitUntil(() -> text(R.id.song_name_text).equals("Blue Hour"));
        assertEquals("Night Harbour", text(R.id.artist_name_text));
        // Play after the relaunch plays the restored song, not the first one in the list.
        tap(R.id.pause_play_image);
        assertEquals(STATE_PLAYING, state().getState());
        assertEquals("Blue Hour", playing());
    }

    @Test
    public void seekBarSeeksAndFollowsThePlayingPosition() throws Exception {
        launch(true);
        tap(R.id.pause_play_image);
        SeekBar bar = (SeekBar) view(R.id.seek_bar);
        // The test songs last 60 s, so the bar's maximum is 60000 ms and the end time reads
        // "01:00".
        assertEquals(60000, bar.getMax());
        assertEquals("01:00", text(R.id.end_time));

        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // A drag is simulated by calling the listener around setProgress; the seek happens when
        // tracking stops.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(20000);
        drag.onStopTrackingTouch(bar);
        app.settle();
        long seeked = state().getPosition();
        // Allows 1 s either way, since playback may move between the seek and the read.
        assertEquals(20000, seeked, 1000);
        assertEquals("00:20", text(R.id.start_time));

        idleFor(5000); // five seconds of playing
        // After 5 s of looper time the bar must reach the seeked point plus 5000 ms, while the
        // next check keeps it under plus 6000.
        waitUntil(() -> bar.getProgress() >= seeked + 5000);
        assertTrue(bar.getProgress() < seeked + 6000);
        assertEquals(DateUtils.formatElapsedTime(bar.getProgress() / 1000), text(R.id.start_time));

        // The ticker is read by reflection before the activity is destroyed, so its shutdown can
        // be checked afterwards.
        ScheduledExecutorService ticker = ReflectionHelpers.getField(screen, "mExecutorService");
        app.controller.pause().stop().destroy();
        assertTrue("the ticker's thread ends with the screen", ticker.isShutdown());
    }

    @Test
    public void seekBarDraggedBeforeThePlayerConnects() throws Exception {
        // The playback service cannot be bound, so no media controller ever connects.
        shadowOf(context).declareComponentUnbindable(new ComponentName(context, MediaPlaybackService.class));
        launch(true);
        assertNull(MediaControllerCompat.getMediaController(app.activity));
        SeekBar bar = (SeekBar) view(R.id.seek_bar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Passes as long as neither callback throws.
        drag.onStopTrackingTouch(bar); // nothing to seek in yet
    }

    @Test
    public void shuffleAndRepeatButtonsToggleAndSaveTheirModes() throws Exception {
        launch(true);
        // Index 0 is shuffle and 1 is repeat, the same order saved() uses.
        int[] buttons = {R.id.shuffle_imageview, R.id.repeat_imageview};
        String[] names = {"Shuffle", "Repeat"};
        for (int i = 0; i < 2; i++) {
            ImageView button = (ImageView) view(buttons[i]);
            // No colour filter marks a mode as off; each tap tints the button, shows a toast and
            // saves the mode.
            assertNull(button.getColorFilter());
            tap(buttons[i]);
            assertNotNull(button.getColorFilter());
            assertEquals(names[i] + " on", ShadowToast.getTextOfLatestToast());
            assertTrue(saved(i));
            tap(buttons[i]);
            assertNull(button.getColorFilter());
            assertEquals(names[i] + " off", ShadowToast.getTextOfLatestToast());
            assertFalse(saved(i));
        }
    }

    private boolean saved(int mode) {
        // 0 reads the shuffle preference; any other value reads repeat.
        return mode == 0 ? SharedPreferenceHandler.getShuffleMode(context) : SharedPreferenceHandler.getRepeatMode(context);
    }

    @Test
    public void shufflePlaysEverySongOnceThenTheListOrderReturns() throws Exception {
        launch(true);
        tap(R.id.pause_play_image);
        // Shuffle starts from Anchor; four skips give five titles, and five distinct titles show
        // that none repeats.
        tap(R.id.shuffle_imageview);
        List<String> order = new ArrayList<>();
        order.add(playing());
        for (int i = 0; i < 4; i++) {
            tap(R.id.next_image);
            order.add(playing());
        }
        assertEquals("Anchor", order.get(0));
        assertEquals(5, new HashSet<>(order).size());
        tap(R.id.prev_image);
        // Previous goes back through the shuffled order, to the song before the current one.
        assertEquals(order.get(3), playing());
        tap(R.id.shuffle_imageview); // off: the list order goes on from the song shuffle began at
        tap(R.id.next_image);
        // Blue Hour follows Anchor in list order.
        assertEquals("Blue Hour", playing());
    }

    @Test
    public void repeatReplaysTheCurrentSong() throws Exception {
        launch(true);
        tap(R.id.pause_play_image);
        tap(R.id.repeat_imageview);
        // Ten seconds in, Next restarts Anchor from near the start instead of moving on.
        idleFor(10000);
        tap(R.id.next_image);
        assertEquals("Anchor", playing());
        assertTrue(state().getPosition() < 1000);
        // 61 s passes the end of the 60 s song, so it plays again from near zero.
        idleFor(61000); // the song ends and starts again
        assertEquals("Anchor", playing());
        assertEquals(STATE_PLAYING, state().getState());
        assertTrue(state().getPosition() < 5000);
    }

    @Test
    public void nowPlayingShowsTheSongItsArtAndTurningDisk() throws Exception {
        launch(true);
        assertEquals("Anchor", text(R.id.song_name_text));
        assertEquals("Night Harbour", text(R.id.artist_name_text));
        ImageView art = (ImageView) view(R.id.albumart_image);
        // Art loads in the background, so the test waits for any drawable first.
        waitUntil(() -> art.getDrawable() != null);
        assertNotNull(art.getColorFilter()); // the tinted placeholder: no art for this album
        // The disk turns only while playing.
        assertFalse(diskTurns());
        tap(R.id.pause_play_image);
        assertTrue(diskTurns());
        tap(R.id.pause_play_image);
        assertFalse(diskTurns());

        // Custom art saved for Anchor's album shows for its next song.
        BufferedImage red = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 40; y++) red.setRGB(x, y, 0xFF0000);
        ImageIO.write(red, "png", new File(context.getExternalFilesDir(null), "custom.png"));
        new DatabaseHelper(context).putAlbumArtAlbumID(song("Anchor").getAlbumID(), "custom.png");
        // Blue Hour is on Anchor's album, so it shows the red image with the placeholder tint
        // removed.
        tap(R.id.next_image);
        assertEquals("Blue Hour", text(R.id.song_name_text));
        waitUntil(() -> artColour() == Color.RED);
        assertNull(art.getColorFilter());

        tap(R.id.next_image);
        tap(R.id.next_image); // Morning Light carries its album's art in the file
        assertEquals("Morning Light", text(R.id.song_name_text));
        assertEquals("Amber Coast", text(R.id.artist_name_text));
        // The embedded art is solid blue, and the disk keeps turning across the change of song.
        waitUntil(() -> artColour() == Color.BLUE);
        assertTrue(diskTurns());
    }

    @Test
    public void replacedDiskShowsTheArtAndNeverTurns() throws Exception {
        // Set before launch so the screen reads it when created: the disc image is hidden and
        // stays still while playing.
        SharedPreferenceHandler.setReplaceRotatingDisk(context, true);
        launch(true);
        assertEquals(View.INVISIBLE, view(R.id.disc_image).getVisibility());
        tap(R.id.pause_play_image);
        assertEquals(STATE_PLAYING, state().getState());
        assertFalse(diskTurns());
    }

    @Test
    public void panelsOpenCloseAndDisableThePlayControls() throws Exception {
        launch(true);
        View left = app.activity.findViewById(R.id.main_left_panel), right = app.activity.findViewById(R.id.main_right_panel);
        int[] controls = {R.id.pause_play_image, R.id.next_image, R.id.prev_image, R.id.seek_bar};
        // The left panel opens and every play control is disabled while it is open.
        tap(R.id.menu_image);
        assertEquals(View.VISIBLE, left.getVisibility());
        for (int id : controls) assertFalse(view(id).isEnabled());

        app.activity.findViewById(R.id.main_fetch_lyrics_text).performClick();
        List<Intent> started = shadowOf(context).getAllStartedServices();
        // The panel's fetch entry starts the lyrics download service; the last started service is
        // checked.
        assertEquals(LyricsDownloadService.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
        app.activity.findViewById(R.id.main_settings_text).performClick();
        assertTrue(shown("settings") instanceof SettingsDialogFragment);
        app.activity.findViewById(R.id.main_sleep_timer_text).performClick();
        assertNotNull(shown("set timer"));

        tap(R.id.playlists_image); // the right panel replaces the left one
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        for (int id : controls) assertFalse(view(id).isEnabled());
        // Back closes the right panel and enables the controls again.
        app.activity.onBackPressed();
        assertEquals(View.GONE, right.getVisibility());
        for (int id : controls) assertTrue(view(id).isEnabled());
    }

    @Test
    public void playScreenButtonsOpenTheirDialogsForThePlayingSong() throws Exception {
        launch(true);
        tap(R.id.pause_play_image);
        tap(R.id.next_image); // Blue Hour plays
        tap(R.id.add_to_playlist_imageview);
        // Each dialog gets the playing song's data as its arguments, here Blue Hour's id.
        assertEquals(song("Blue Hour").getSongID(), shown("add to playlist").getArguments().getLong("songID"));

        tap(R.id.edit_imageview);
        // The edit button opens a popup menu; Menus.pick selects one of its items.
        Menus.pick(R.id.changealbumart_dropdown);
        assertEquals("Harbour Lights", shown("album art").getArguments().getString("album"));
        tap(R.id.edit_imageview);
        Menus.pick(R.id.edittag_dropdown);
        assertEquals("Blue Hour", shown("edit tags").getArguments().getString("song"));

        tap(R.id.lyrics_text); // no lyrics saved: the user may enter their own
        assertEquals("Blue Hour", shown("own lyrics").getArguments().getString("song"));

        tap(R.id.equalizer_text);
        assertNotNull(shown("equalizer"));
        SharedPreferenceHandler.setEqualizerOn(context, false);
        // With the equalizer turned off, the button shows a "disabled" toast instead of the
        // dialog.
        tap(R.id.equalizer_text);
        assertEquals(context.getString(R.string.disabled), ShadowToast.getTextOfLatestToast());

        tap(R.id.artist_name_text);
        // Tapping the artist name loads the artist information fragment after background work, so
        // the test polls for it.
        waitUntil(() -> app.activity.getSupportFragmentManager().findFragmentById(R.id.main_artist_info) instanceof ArtistInformationFragment);
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.main_artist_info).getVisibility());
    }

    /** Taps the row of the popup menu just opened that holds the item. */
    @Test
    public void rotatingDiskHintShowsOnceAndOpensSettings() throws Exception {
        launch(true);
        ViewPager pager = app.activity.findViewById(R.id.main_pager);
        // Moving to the second page shows the hint in a snackbar 1.5 s later; its action opens
        // settings.
        pager.setCurrentItem(1);
        idleFor(1500);
        View decor = app.activity.getWindow().getDecorView();
        assertEquals(context.getString(R.string.dont_like_rotating_disk_info),
                ((TextView) decor.findViewById(R.id.snackbar_text)).getText().toString());
        decor.findViewById(R.id.snackbar_action).performClick();
        assertTrue(shown("settings") instanceof SettingsDialogFragment);

        // After the snackbar's time passes, returning to the page shows no hint again.
        idleFor(5000);
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        idleFor(1500);
        assertNull(decor.findViewById(R.id.snackbar_action));
    }
}
