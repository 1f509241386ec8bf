/*
 * Robolectric tests drive the app's lyrics features from the play screen, as a user would. They
 * cover showing stored lyrics with a scroll that follows playback, writing and editing one's own
 * lyrics, searching a lyrics folder for one song or for the whole library, a floating overlay that
 * needs a purchase, and a web search in an in-app browser. setUp points the "lyrics.dir" system
 * property at a fresh temporary folder, writes a music library plus one extra tagged MP3, and
 * launches the app on it. Helpers find songs by title, start playback, tap play screen views and
 * look up dialog fragments by tag. await polls until background results reach the main thread.
 */
package com.zalrevio.musicplayer;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zalrevio.musicplayer.fragments.PlayScreenFragment;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.objects.SongObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import start.AppStart;
import stubs.mediastore.Mp3Files;
import stubs.store.AppStore;
import testutil.TestLibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LyricsJobsTest {

    /**
     * Gives each test its own lyrics and music folders, removed after the test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Context context;
    /**
     * The folder the lyrics search reads; write() puts "<artist or album> - <title>.txt" files
     * into it.
     */
    private File lyricsDir;
    private AppStart app;
    /**
     * Used both to seed lyrics before a dialog opens and to check what a dialog stored, keyed by
     * the song's custom id.
     */
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        lyricsDir = temp.newFolder("lyrics");
        // Set before the app launches so the lyrics code reads this folder; tearDown clears it.
        System.setProperty("lyrics.dir", lyricsDir.getPath());
        File music = TestLibrary.write(temp.newFolder("music"));
        // A tagged title the search has to clean: "&" becomes "and" and "(Live)" is cut off.
        Mp3Files.write(new File(music, "Rock/six.mp3"), "Drift & Stone (Live)", "Amber Coast", "Tidewater", 3, 2001, "Rock", 40, null);
        // The extra MP3 is written before launch so the library scan includes it with the rest.
        app = AppStart.launch(music);
        db = new DatabaseHelper(context);
    }

    @After
    public void tearDown() {
        // Clearing the property and the purchase flag keeps one test's setup from reaching the
        // next.
        System.clearProperty("lyrics.dir");
        AppStore.setPurchasedForTest(false);
    }

    @Test
    public void readScrollsWithSongAndDeletes() {
        // Playback starts first so the lyrics button acts on this song.
        SongObject song = play("Anchor");
        // Stored before tapping, so the "lyrics text" dialog opens rather than "own lyrics"; 200
        // lines make the text tall enough to scroll.
        db.addLyrics(song.getCustomId(), "Anchor", "Night Harbour", lines(200));
        // 30 s into the 60 s song, 10 s past the start delay of the scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        tapLyricsButton();
        Dialog dialog = dialog("lyrics text");
        assertEquals(lines(200), ((TextView) dialog.findViewById(R.id.lyrics_textview)).getText().toString());
        // A further 200 ms lets the dialog jump to the song's current position before jumped
        // records it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ScrollView scroll = dialog.findViewById(R.id.lyrics_scroll_view);
        int jumped = scroll.getScrollY();
        assertTrue("jumps to the song's position", jumped > 0);
        // Further than a pixel per 100 ms of the 30 s left: the scroll keeps its pace to the song's end.
        await(() -> scroll.getScrollY() > jumped + 300);

        // Delete asks for confirmation; the positive button of the latest AlertDialog confirms it.
        dialog.findViewById(R.id.delete_lyrics_text).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the deletion and the dismissal so both the stored row and the dialog fragment are
        // gone when checked.
        idle();
        assertNull(db.getLyrics(song.getCustomId()));
        assertNull(fragment("lyrics text"));
    }

    @Test
    public void writeOwnLyricsThenEdit() {
        SongObject song = play("Salt Lines");
        tapLyricsButton();
        Dialog own = dialog("own lyrics");
        // Saving with an empty field sets an error on it and stores nothing.
        own.findViewById(R.id.save).performClick();
        assertNotNull("empty text is refused", ((EditText) own.findViewById(R.id.lyrics_edit_text)).getError());
        assertNull(db.getLyrics(song.getCustomId()));

        ((EditText) own.findViewById(R.id.lyrics_edit_text)).setText("Salt on the lines");
        // A valid save stores the text as the first stored entry and swaps the editor for the
        // "lyrics text" dialog.
        own.findViewById(R.id.save).performClick();
        idle();
        assertEquals("Salt on the lines", db.getLyrics(song.getCustomId()).get(0));
        Dialog shown = dialog("lyrics text");
        assertEquals("Salt on the lines", ((TextView) shown.findViewById(R.id.lyrics_textview)).getText().toString());

        // Edit opens an "edit lyrics" dialog filled with the stored text; saving there replaces
        // the stored entry.
        shown.findViewById(R.id.edit_lyrics_text).performClick();
        idle();
        EditText edit = dialog("edit lyrics").findViewById(R.id.lyrics_edit_text);
        assertEquals("Salt on the lines", edit.getText().toString());
        edit.setText("Salt in the wind");
        dialog("edit lyrics").findViewById(R.id.save).performClick();
        idle();
        assertEquals("Salt in the wind", db.getLyrics(song.getCustomId()).get(0));
    }

    @Test
    public void searchOneSongByAlbumThenAsFirstTime() throws Exception {
        SongObject song = play("Blue Hour");
        // Named by the artist "Night Harbour", so only a search by artist finds it.
        write("Night Harbour - Blue Hour", "Blue by artist");
        tapLyricsButton();
        // Search again looks by album only: nothing there, so a toast and the own-lyrics dialog.
        dialog("own lyrics").findViewById(R.id.search_again).performClick();
        // The search runs in the background, so the toast appears only after polling.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.main_no_lyrics_found), ShadowToast.getTextOfLatestToast());
        idle();

        // Cancel searches as the first time, by artist, and finds the file.
        dialog("own lyrics").findViewById(R.id.cancel).performClick();
        // The artist search is also in the background; once it finds the file, the text is both
        // shown and stored.
        await(() -> fragment("lyrics text") != null);
        idle();
        assertEquals("Blue by artist", ((TextView) dialog("lyrics text").findViewById(R.id.lyrics_textview)).getText().toString());
        assertEquals("Blue by artist", db.getLyrics(song.getCustomId()).get(0));
    }

    @Test
    public void fetchLyricsForAllSongs() throws Exception {
        // Morning Light has files under both its artist and its album; the assertion on "Light by
        // artist" shows the artist file wins.
        write("Amber Coast - Morning Light", "Light by artist");
        write("Tidewater - Morning Light", "Light by album");
        write("Harbour Lights - Anchor", "Anchor by album");
        // The trailing space matches the cleaned title: "&" becomes "and" and "(Live)" is cut,
        // leaving the space before it.
        write("Amber Coast - Drift and Stone ", "Drift by artist");
        write("Amber Coast - Salt Lines", "Salt by artist");
        SongObject salt = song("Salt Lines");
        // Lyrics already stored for Salt Lines, so the fetch must leave them alone.
        db.addLyrics(salt.getCustomId(), "Salt Lines", "Amber Coast", "Salt kept");

        // The menu button opens the left panel, where the fetch entry starts the download service.
        tapPlayScreen(R.id.menu_image);
        app.activity.findViewById(R.id.main_fetch_lyrics_text).performClick();
        app.settle();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = shadowOf(manager).getNotification(100);
        assertEquals(context.getString(R.string.fetching_lyrics), shadowOf(progress).getContentTitle());
        // Progress starts at 0 of the library's six songs.
        assertEquals("0/6", shadowOf(progress).getContentText());
        assertNotNull("posted on a channel", manager.getNotificationChannel(progress.getChannelId()));

        // Three songs get new lyrics: Morning Light, Anchor and Drift & Stone; Salt Lines is
        // skipped and Low Tide has no file.
        String done = context.getString(R.string.fetched_lyrics, 3);
        // The same notification is updated in place, so it is polled until it shows the finished
        // text.
        await(() -> done.equals(shadowOf(shadowOf(manager).getNotification(100)).getContentText()));
        assertEquals("Light by artist", db.getLyrics(song("Morning Light").getCustomId()).get(0));
        assertEquals("Anchor by album", db.getLyrics(song("Anchor").getCustomId()).get(0));
        assertEquals("Drift by artist", db.getLyrics(song("Drift & Stone (Live)").getCustomId()).get(0));
        assertEquals("already stored is skipped", "Salt kept", db.getLyrics(salt.getCustomId()).get(0));
        assertNull(db.getLyrics(song("Low Tide").getCustomId()));
    }

    @Test
    public void floatingLyricsNeedProThenShowOverOtherApps() {
        SongObject song = play("Morning Light");
        db.addLyrics(song.getCustomId(), "Morning Light", "Amber Coast", "Light over all");
        tapLyricsButton();
        dialog("lyrics text").findViewById(R.id.floating_lyrics).performClick();
        // Without a purchase the floating button shows the pro dialog; the settings dialog's
        // button below does the same.
        assertProDialog();
        tapPlayScreen(R.id.menu_image);
        app.activity.findViewById(R.id.main_settings_text).performClick();
        idle();
        dialog("settings").findViewById(R.id.floating_lyrics).performClick();
        assertProDialog();

        AppStore.setPurchasedForTest(true);
        View floating = dialog("lyrics text").findViewById(R.id.floating_lyrics);
        floating.performClick();
        // With a purchase but no overlay permission, the first tap opens the system screen to
        // grant it.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app.activity).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        floating.performClick();
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        // The view added last to the window manager is the floating window, a TextView holding the
        // lyrics; tapping it removes it.
        View window = windows.getViews().get(windows.getViews().size() - 1);
        assertEquals("Light over all", ((TextView) window).getText().toString());
        window.performClick();
        assertFalse(windows.getViews().contains(window));
    }

    @Test
    public void webSearchOpensInAppBrowser() {
        play("Morning Light");
        tapLyricsButton();
        // No lyrics are stored, so "own lyrics" opens; its browser button shows a dialog holding a
        // WebView.
        dialog("own lyrics").findViewById(R.id.open_browser).performClick();
        idle();
        WebView web = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The query joins title, artist and "lyrics", with spaces encoded as "+".
        assertEquals("https://www.google.co.in/search?q=Morning+Light+Amber+Coast+lyrics", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Exact-title linear scan over all songs; an unknown title fails the test with an
     * AssertionError naming it.
     */
    private SongObject song(String name) {
        for (SongObject song : SongDatabaseHelper.getAllSongs(context))
            if (song.getSongName().equals(name))
                return song;
        throw new AssertionError(name);
    }

    private SongObject play(String name) {
        SongObject song = song(name);
        // Plays the song within the full song list; settle lets the play screen show it.
        app.activity.songSelectedWithList(song, SongDatabaseHelper.getAllSongs(context), "All songs", 1);
        app.settle();
        return song;
    }

    /**
     * Clicks the view in every PlayScreenFragment present, then runs the main-thread work the
     * click posted.
     */
    private void tapPlayScreen(int id) {
        for (Fragment f : app.activity.getSupportFragmentManager().getFragments())
            if (f instanceof PlayScreenFragment)
                f.getView().findViewById(id).performClick();
        idle();
    }

    private void tapLyricsButton() {
        tapPlayScreen(R.id.lyrics_text);
    }

    /**
     * Null when no fragment has the tag, which the tests use to check that a dialog closed.
     */
    private DialogFragment fragment(String tag) {
        return (DialogFragment) app.activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Only for dialogs known to be shown: a missing fragment makes this throw.
     */
    private Dialog dialog(String tag) {
        return fragment(tag).getDialog();
    }

    private void assertProDialog() {
        // Idles first so the pro dialog is shown before reading its title.
        idle();
        Dialog pro = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.main_pro_title),
                ((TextView) pro.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Dismissed so a later getLatestDialog call does not find this dialog again.
        pro.dismiss();
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(lyricsDir, name + ".txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String lines(int count) {
        StringBuilder text = new StringBuilder("line 0");
        for (int i = 1; i < count; i++)
            text.append("\nline ").append(i);
        return text.toString();
    }

    /**
     * Depth-first, in child order; returns the first WebView found, or null if the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void idle() {
        // Runs the main-looper tasks due now without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (lyrics searches, the service's tasks) finish and its results reach the main thread. */
    private static void await(BooleanSupplier done) {
        // At most 400 rounds of 10 ms, about four seconds plus idle time, before the final
        // assertion fails.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
