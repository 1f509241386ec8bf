/*
 * Drives the equalizer and sleep-timer dialogs of MainActivity while the playback service plays
 * songs from a temporary library. Results are checked through shared preferences, the song
 * database, toasts, the media controller's state and metadata, and the band levels and bass-boost
 * strength that EqualizerShadow and BassBoostShadow record. start() launches the app and plays
 * list row 1 before each test, and resetEffects() clears the recorded effect values after it.
 * Dialogs are opened by clicking the main screen's text views and then fetched from the fragment
 * manager by tag. idle advances the main looper's clock, which is how songs reach their end and
 * timers fire.
 */
package com.zalrevio.musicplayer;

import android.app.Dialog;
import android.media.audiofx.AudioEffect;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.shawnlin.numberpicker.NumberPicker;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;

import org.eazegraph.lib.charts.BarChart;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import start.AppStart;
import stubs.audiofx.BassBoostShadow;
import stubs.audiofx.EqualizerShadow;
import testutil.TestLibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The equalizer dialog (presets, per-song preset, custom bands, bass boost) and the sleep timer, used from
 * MainActivity while a song plays. All songs by title: Anchor 60 s, Blue Hour 55 s, Low Tide 50 s,
 * Morning Light 40 s, Salt Lines 45 s; every test starts playing Blue Hour.
 */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTimerJobsTest {
    /**
     * TestLibrary.launch builds the library in this folder, which JUnit creates fresh for each
     * test and deletes afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private AppStart app;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        app = TestLibrary.launch(temp);
        activity = app.activity;
        // Rows are ordered by title, so row 1 is Blue Hour, as the assert confirms.
        play(1);
        assertEquals("Blue Hour", title());
    }

    @After
    public void resetEffects() {
        // The recorded levels and strength are reached through static methods, so without this
        // reset they would carry over into the next test.
        EqualizerShadow.resetLevels();
        BassBoostShadow.resetStrength();
    }

    @Test
    public void presetsJob() {
        Dialog dialog = openEqualizer();
        ViewPager pager = dialog.findViewById(R.id.preset_viewpager);
        // Eleven pages: index 0 is Normal, 1 Classical, 2 Dance, and index 10 is the custom page
        // that customBandsJob selects.
        assertEquals(11, pager.getAdapter().getCount());
        assertEquals("Normal", ((TextView) dialog.findViewById(R.id.preset_text)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.indicator).getVisibility());
        BarChart chart = dialog.findViewById(R.id.barchart);
        // One bar per equalizer band; the equalizer has five bands, matching the five values in
        // every bandLevels array below.
        assertEquals(5, chart.getData().size());

        pager.setCurrentItem(1);
        app.settle();
        assertEquals("Classical", SharedPreferenceHandler.getEqualizerMode(activity));
        assertFalse(SharedPreferenceHandler.getIsPresetCustom(activity));
        assertEquals(20, chart.getData().get(0).getValue(), 0);
        // Selecting page 1 stores Classical as the mode, clears the custom flag and pushes
        // Classical's five levels to the equalizer while the song plays.
        assertArrayEquals(new short[]{500, 300, -200, 400, 400}, EqualizerShadow.bandLevels());

        // Picked while paused, a preset is saved and played on resume.
        controller().getTransportControls().pause();
        app.settle();
        pager.setCurrentItem(0);
        app.settle();
        controller().getTransportControls().play();
        app.settle();
        // These are Normal's levels, from page 0, which was picked while paused; they were applied
        // when play resumed.
        assertArrayEquals(new short[]{300, 0, 0, 0, 300}, EqualizerShadow.bandLevels());
    }

    @Test
    public void perSongPresetJob() {
        Dialog dialog = openEqualizer();
        CheckBox check = dialog.findViewById(R.id.preset_check);
        // With no song preset yet, ticking the box stores the current page's preset, Normal, for
        // the playing song.
        check.performClick();
        assertEquals("Normal set for this song", ShadowToast.getTextOfLatestToast());
        ViewPager pager = dialog.findViewById(R.id.preset_viewpager);
        pager.setCurrentItem(2);
        // Changing the page unticks the box; the second click then stores Dance for the song, and
        // the database read below shows that Normal is replaced.
        assertFalse(check.isChecked());
        check.performClick();
        assertEquals("Dance set for this song", ShadowToast.getTextOfLatestToast());
        // The test takes index 1 of getAllSongs to be Blue Hour; its custom id is the key for song
        // presets.
        long blueHour = SongDatabaseHelper.getAllSongs(activity).get(1).getCustomId();
        assertEquals("Dance", new DatabaseHelper(activity).returnSongPreset(blueHour));
        // Page 9 is shown without ticking, so it becomes the global mode while Blue Hour keeps
        // Dance.
        pager.setCurrentItem(9);
        app.settle();
        dialog.dismiss();

        play(2);
        // Low Tide has no song preset, so it plays page 9's levels.
        assertArrayEquals(new short[]{500, 300, -100, 300, 500}, EqualizerShadow.bandLevels());
        play(1);
        // Back on Blue Hour, its stored Dance levels win over the global mode.
        assertArrayEquals(new short[]{600, 0, 200, 400, 100}, EqualizerShadow.bandLevels());

        dialog = openEqualizer();
        check = dialog.findViewById(R.id.preset_check);
        // Reopened, the dialog shows the song's own preset page, Dance at index 2, rather than the
        // global mode, and the box is ticked.
        assertEquals(2, ((ViewPager) dialog.findViewById(R.id.preset_viewpager)).getCurrentItem());
        assertTrue(check.isChecked());
        check.performClick();
        assertEquals("Preset for this song removed", ShadowToast.getTextOfLatestToast());
        // Unticking deletes the song's preset, so the lookup returns null.
        assertNull(new DatabaseHelper(activity).returnSongPreset(blueHour));
    }

    @Test
    public void customBandsJob() {
        Dialog dialog = openEqualizer();
        ((ViewPager) dialog.findViewById(R.id.preset_viewpager)).setCurrentItem(10);
        app.settle();
        assertTrue(SharedPreferenceHandler.getIsPresetCustom(activity));
        // The custom page hides the chart, and each band bar spans 0..3000 with 1500 standing for
        // level 0.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.barchart).getVisibility());
        SeekBar first = dialog.findViewById(R.id.custom_seekbar1);
        assertEquals(3000, first.getMax());
        assertEquals(1500, first.getProgress());

        moveBand(first, 2000);
        moveBand(dialog.findViewById(R.id.custom_seekbar5), 1000);
        assertEquals(2000, SharedPreferenceHandler.getCustomBand1(activity));
        assertEquals(1500, SharedPreferenceHandler.getCustomBand3(activity));
        // Level is progress minus 1500: bar 1 at 2000 gives +500, bar 5 at 1000 gives -500, and
        // the untouched bands stay at 0; band 3 reads back its default of 1500.
        assertArrayEquals(new short[]{500, 0, 0, 0, -500}, EqualizerShadow.bandLevels());
    }

    @Test
    public void bandLevelsComeFromSongPresetThenCustomBandsThenMode() {
        SharedPreferenceHandler.setEqualizerMode(activity, "Jazz");
        play(2);
        // Only the mode is set, with no custom flag and no song preset, so Low Tide plays Jazz's
        // levels.
        assertArrayEquals(new short[]{400, 200, -200, 200, 500}, EqualizerShadow.bandLevels());

        // Custom bands are bar positions over the -1500..1500 range; a band never saved is level 0.
        SharedPreferenceHandler.setIsPresetCustom(activity, true);
        SharedPreferenceHandler.setCustomBand1(activity, 2500);
        SharedPreferenceHandler.setCustomBand4(activity, 1200);
        play(3);
        // Worked through: band 1 is 2500 - 1500 = 1000 and band 4 is 1200 - 1500 = -300; the
        // custom bands win over the Jazz mode.
        assertArrayEquals(new short[]{1000, 0, 0, -300, 0}, EqualizerShadow.bandLevels());

        new DatabaseHelper(activity).saveSongPreset(SongDatabaseHelper.getAllSongs(activity).get(4).getCustomId(), "Pop");
        play(4);
        // Salt Lines, at index 4, has a song preset, so Pop's levels win even though the custom
        // flag is on.
        assertArrayEquals(new short[]{-100, 200, 500, 100, -200}, EqualizerShadow.bandLevels());
    }

    @Test
    public void equalizerWithoutAController() {
        Dialog dialog = openEqualizer();
        // The custom page is made, then the dialog opened again, while the activity has no
        // controller, as before the player service connects.
        MediaControllerCompat.setMediaController(activity, null);
        ((ViewPager) dialog.findViewById(R.id.preset_viewpager)).setCurrentItem(10);
        app.settle();
        moveBand(dialog.findViewById(R.id.custom_seekbar1), 2000);
        // The custom band is saved even while no controller is set.
        assertEquals(2000, SharedPreferenceHandler.getCustomBand1(activity));
        dialog.dismiss();
        activity.findViewById(R.id.equalizer_text).performClick();
        app.settle();
        // Without a controller, tapping the equalizer text shows no dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("equalizer"));
    }

    @Test
    public void bassBoostJob() {
        SeekBar knob = openEqualizer().findViewById(R.id.bass_boost);
        for (int i = 0; i < 3; i++)
            knob.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        app.settle();
        int strength = knob.getProgress();
        assertTrue(strength > 0);
        assertEquals(strength, SharedPreferenceHandler.getBassBoostStrength(activity));
        assertEquals(strength, BassBoostShadow.strength());
        BassBoostShadow.resetStrength();
        play(2);
        // After the recorded value is cleared, the new song's player is given the same strength
        // again.
        assertEquals(strength, BassBoostShadow.strength());
    }

    @Test
    public void sleepTimerByTimeJob() throws Exception {
        Dialog dialog = openTimer();
        dialog.findViewById(R.id.set_timer_cardview).performClick();
        // With zero hours and zero minutes the timer is refused with a toast, and the dialog stays
        // open.
        assertEquals("Set at least one minute", ShadowToast.getTextOfLatestToast());
        ((NumberPicker) dialog.findViewById(R.id.minute_picker)).setValue(1);
        dialog.findViewById(R.id.set_timer_cardview).performClick();
        app.settle();
        assertFalse(dialog.isShowing());
        assertEquals("Music will stop in 0 hours 1 minutes", ShadowToast.getTextOfLatestToast());
        // The flag is written off the main thread, so it is polled for instead of read once.
        awaitTimerStatus(true);
        assertEquals(View.VISIBLE, openTimer().findViewById(R.id.disable_timer_cardview).getVisibility());

        // A second time timer replaces the first.
        activity.setTimeTimer(0, 2);
        app.settle();
        // Worked through: the 1-minute timer would already have paused at 60 s, but at 61 s Blue
        // Hour (55 s) has ended and Low Tide is playing; so the 2-minute timer replaced it and
        // pauses at about 121 s.
        idle(61_000);
        assertEquals("Low Tide", title());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller().getPlaybackState().getState());
        idle(60_000);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller().getPlaybackState().getState());
        awaitTimerStatus(false);
        dialog = openTimer();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.set_timer_cardview).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.disable_timer_cardview).getVisibility());

        // A disabled timer no longer pauses.
        dialog.dismiss();
        controller().getTransportControls().play();
        activity.setTimeTimer(0, 1);
        app.settle();
        openTimer().findViewById(R.id.disable_timer_cardview).performClick();
        app.settle();
        awaitTimerStatus(false);
        idle(65_000);
        // The timer was disabled before its minute ran out, so after 65 s playback still
        // continues.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller().getPlaybackState().getState());
    }

    @Test
    public void sleepTimerBySongsJob() throws Exception {
        Dialog dialog = openTimer();
        dialog.findViewById(R.id.by_songs_text).performClick();
        // Choosing by-songs shows the song-count picker in place of the time pickers.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.songs_spinner_layout).getVisibility());
        dialog.findViewById(R.id.set_timer_cardview).performClick();
        assertEquals("Set at least one song", ShadowToast.getTextOfLatestToast());
        ((NumberPicker) dialog.findViewById(R.id.num_songs_picker)).setValue(1);
        dialog.findViewById(R.id.set_timer_cardview).performClick();
        app.settle();
        assertEquals("Music will stop after playing 1 songs", ShadowToast.getTextOfLatestToast());
        awaitTimerStatus(true);

        idle(56_000);
        // After 56 s Blue Hour (55 s) has ended and Low Tide is playing.
        assertEquals("Low Tide", title());
        openTimer().findViewById(R.id.disable_timer_cardview).performClick();
        app.settle();
        awaitTimerStatus(false);
        idle(51_000);
        // The timer was disabled during Low Tide, so after its 50 s Morning Light starts and keeps
        // playing.
        assertEquals("Morning Light", title());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller().getPlaybackState().getState());
    }

    @Test
    public void songTimerCountsSkipsAndEndsAfterTheLastCountedSong() throws Exception {
        activity.setSongTimer(2);
        app.settle();
        controller().getTransportControls().skipToNext();
        app.settle();
        // The skip is one of the two songs the timer counts.
        assertEquals("Low Tide", title());
        idle(51_000);
        assertEquals("Morning Light", title());
        idle(41_000);
        assertEquals("Morning Light", title());
        // Worked through: 51 s after the skip, Low Tide (50 s) has ended; 41 s later, past Morning
        // Light's 40 s, the title is unchanged and playback is paused.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller().getPlaybackState().getState());
        awaitTimerStatus(false);
        idle(120_000);
        // A further 120 s changes nothing, so the finished timer does not restart playback.
        assertEquals("Morning Light", title());
    }

    @Test
    public void effectsLastAsLongAsTheirPlayerAndANewPlayerGetsTheMode() {
        // Effects are gathered at three points: at first play, after a pause and play, and after
        // switching to Low Tide, so the same objects may be listed more than once.
        List<AudioEffect> made = new ArrayList<>(effects());
        controller().getTransportControls().pause();
        app.settle();
        controller().getTransportControls().play();
        app.settle();
        made.addAll(effects());
        play(2);
        made.addAll(effects());
        // Stopped, the player lets go of every effect made for it.
        controller().getTransportControls().stop();
        app.settle();
        for (AudioEffect effect : made)
            assertThrows(IllegalStateException.class, effect::getEnabled);

        // The next player has a new session, whose equalizer starts with flat bands.
        EqualizerShadow.resetLevels();
        controller().getTransportControls().play();
        idle(300);
        // The new equalizer is given Normal's levels, the stored mode, rather than staying flat.
        assertArrayEquals(new short[]{300, 0, 0, 0, 300}, EqualizerShadow.bandLevels());
    }

    private void play(int index) {
        ListView list = activity.findViewById(R.id.allsongs_list);
        list.getAdapter().getView(index, null, list).findViewById(R.id.ripple_view).performClick();
        // The row's ripple view is clicked as a tap would, then 300 ms of looper time lets the
        // service load and start the song.
        idle(300);
    }

    private Dialog openEqualizer() {
        activity.findViewById(R.id.equalizer_text).performClick();
        app.settle();
        // The settle runs the pending fragment transaction first; before that, findFragmentByTag
        // would return null.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("equalizer")).getDialog();
    }

    private Dialog openTimer() {
        activity.findViewById(R.id.main_sleep_timer_text).performClick();
        app.settle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("set timer")).getDialog();
    }

    private void moveBand(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // onStopTrackingTouch is called by hand, as when a finger lifts from the bar, so the code
        // that runs at the end of a drag runs here as well.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        app.settle();
    }

    /** The service stores the timer flag on a background thread. */
    private void awaitTimerStatus(boolean on) throws InterruptedException {
        for (int i = 0; i < 100 && SharedPreferenceHandler.getTimerStatus(activity) != on; i++)
            Thread.sleep(20);
        // Polls 100 times with 20 ms between, about 2 s in all, so a flag that never arrives fails
        // the assert instead of hanging.
        assertEquals(on, SharedPreferenceHandler.getTimerStatus(activity));
    }

    /** The player's equalizer and bass boost, as the playback service holds them. */
    private List<AudioEffect> effects() {
        Object playback = ReflectionHelpers.getField(app.serviceHost.service, "localPlayback");
        // The service's private fields are read by name, so renaming localPlayback, equalizer or
        // bassBoost in the service breaks this helper.
        return List.of(ReflectionHelpers.getField(playback, "equalizer"), ReflectionHelpers.getField(playback, "bassBoost"));
    }

    private MediaControllerCompat controller() {
        return MediaControllerCompat.getMediaController(activity);
    }

    private String title() {
        // The tests check song changes against the title that the media session publishes.
        return controller().getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    private void idle(long millis) {
        // idleFor moves the main looper's clock forward and runs every task that falls due, such
        // as song ends and timer deadlines; app.settle then runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        app.settle();
    }
}
