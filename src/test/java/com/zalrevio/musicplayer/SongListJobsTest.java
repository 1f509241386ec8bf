/*
 * Robolectric tests that drive the song list screen the way a user would and check what it shows
 * and plays. Each test calls start once, which stores the launched app and the SongListFragment's
 * root view. Every view helper reads that root, so start must run before them. Helpers build rows
 * straight from the list adapters, tap them, and open the floating button categories and row popup
 * menus. Simulated main looper time is advanced after taps, and what is playing is read back
 * through the activity's MediaControllerCompat.
 */
package com.zalrevio.musicplayer;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.zalrevio.musicplayer.fragments.SongListFragment;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.objects.SongObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import start.AppStart;
import stubs.mediastore.Mp3Files;
import testutil.Menus;
import testutil.TestLibrary;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The song list jobs as a user does them: the lists, their rows, popups and buttons, and playing from them. */
@RunWith(RobolectricTestRunner.class)
public class SongListJobsTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so library files and edits
     * never leak between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private AppStart app;
    /**
     * Set by start from the last SongListFragment found; if none is found it stays as it was, and
     * v would then fail.
     */
    private View root;

    /**
     * newFolder throws if "music" already exists, so this may be called only once per test.
     */
    private File music() throws Exception {
        return TestLibrary.write(temp.newFolder("music"));
    }

    /**
     * Relaunching swaps in a new activity, so root must be looked up again rather than kept.
     */
    private void start(AppStart started) {
        app = started;
        for (Fragment f : app.activity.getSupportFragmentManager().getFragments())
            if (f instanceof SongListFragment)
                root = f.getView();
    }

    private <T extends View> T v(int id) {
        return root.findViewById(id);
    }

    /**
     * Builds a fresh row from the adapter, with convertView null, instead of reading the
     * ListView's laid-out children, so every position can be read whatever is on screen.
     */
    private View row(int listId, int pos) {
        ListView list = v(listId);
        return list.getAdapter().getView(pos, null, list);
    }

    private List<String> titles(int listId) {
        List<String> out = new ArrayList<>();
        // Category rows carry their label in choice_name; song rows carry it in song_name.
        int text = listId == R.id.prefsongs_list ? R.id.choice_name : R.id.song_name;
        for (int i = 0; i < ((ListView) v(listId)).getAdapter().getCount(); i++)
            out.add(((TextView) row(listId, i).findViewById(text)).getText().toString());
        return out;
    }

    /**
     * Checks three lists in a fixed order and returns the first visible one; 0 means none is
     * visible, and titles(0) would then fail.
     */
    private int shown() {
        for (int id : new int[]{R.id.allsongs_list, R.id.nestedsongs_list, R.id.draggable_list})
            if (v(id).getVisibility() == View.VISIBLE)
                return id;
        return 0;
    }

    private void tap(int listId, int pos) {
        // The click goes to the ripple view inside the row, and 300 ms of looper time is run so
        // that posted work finishes before the asserts.
        row(listId, pos).findViewById(R.id.ripple_view).performClick();
        idle(300);
    }

    private void fab(int id) {
        ((FloatingActionsMenu) v(R.id.playlist_fab)).expand();
        v(id).performClick();
    }

    private void menu(View row, int itemId) {
        row.findViewById(R.id.menu_dots_layout).performClick();
        Menus.pick(itemId);
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due within that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private SongObject song(String title) {
        // Exact title match over the database's songs; it returns null when none matches, which
        // the delete test relies on.
        for (SongObject s : SongDatabaseHelper.getAllSongs(app.activity))
            if (s.getSongName().equals(title))
                return s;
        return null;
    }

    private String playing() {
        // Reads the title from the session metadata, so something must already have been played.
        return MediaControllerCompat.getMediaController(app.activity).getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    private List<String> queue() {
        List<String> out = new ArrayList<>();
        // Titles come back in queue order, so they can be compared directly with a list's row
        // order.
        for (MediaSessionCompat.QueueItem item : MediaControllerCompat.getMediaController(app.activity).getQueue())
            out.add(item.getDescription().getTitle().toString());
        return out;
    }

    /** Files added one day apart, "one" newest and "five" oldest. */
    private static File dated(File dir) {
        // Entry i is dated i days before the base time. "one" gets 1_600_000_000_000 and "five" is
        // four days older, so Last Added should list one, two, three, four, five.
        String[] files = {"Rock/one", "Rock/two", "Rock/three", "Jazz/four", "Jazz/More/five"};
        for (int i = 0; i < files.length; i++)
            new File(dir, files[i] + ".mp3").setLastModified(1_600_000_000_000L - i * 86_400_000L);
        return dir;
    }

    @Test
    public void browseOpensEachCategoryAndBackReturnsToIt() throws Exception {
        start(AppStart.launch(music()));
        // All songs are listed alphabetically by title.
        assertEquals(asList("Anchor", "Blue Hour", "Low Tide", "Morning Light", "Salt Lines"), titles(R.id.allsongs_list));
        int[] fabs = {R.id.artist_fab, R.id.album_fab, R.id.genre_fab, R.id.folder_fab};
        String[][] categories = {{"Amber Coast", "Night Harbour"}, {"Harbour Lights", "Low Tide Hymns", "Tidewater"},
                {"Jazz", "Pop", "Rock"}, {"/Jazz/More", "/music/Jazz", "/music/Rock"}};
        // One category is opened per type: artist row 0 (Amber Coast), album row 1 (Low Tide
        // Hymns), genre row 2 (Rock) and folder row 1 (/music/Jazz).
        int[] rows = {0, 1, 2, 1};
        String[][] songs = {{"Low Tide", "Morning Light", "Salt Lines"}, {"Low Tide"}, {"Morning Light", "Salt Lines"}, {"Blue Hour"}};
        for (int i = 0; i < fabs.length; i++) {
            fab(fabs[i]);
            assertEquals(asList(categories[i]), titles(R.id.prefsongs_list));
            tap(R.id.prefsongs_list, rows[i]);
            List<String> nested = titles(R.id.nestedsongs_list);
            // Sorted first because only membership is checked here; ordering is tested separately.
            Collections.sort(nested);
            assertEquals(asList(songs[i]), nested);
            // Back from a nested list must return to the same category list, with its entries
            // unchanged.
            app.activity.onBackPressed();
            assertEquals(View.VISIBLE, v(R.id.prefsongs_list).getVisibility());
            assertEquals(asList(categories[i]), titles(R.id.prefsongs_list));
        }
        fab(R.id.personal_fab);
        assertEquals(asList("Most Played", "Last Added"), titles(R.id.prefsongs_list));
    }

    @Test
    public void smartListsShowMostPlayedAndLastAddedFirst() throws Exception {
        start(AppStart.launch(dated(music())));
        DatabaseHelper db = new DatabaseHelper(app.activity);
        for (String title : asList("Low Tide", "Anchor", "Low Tide", "Salt Lines", "Low Tide", "Salt Lines"))
            db.updateMostPlayed(song(title).getCustomId());
        fab(R.id.personal_fab);
        tap(R.id.prefsongs_list, 0);
        assertEquals(asList("Low Tide", "Salt Lines", "Anchor"), titles(R.id.nestedsongs_list));
        app.activity.onBackPressed();
        tap(R.id.prefsongs_list, 1);
        // Newest first by file date, so "one" and "five" belong to Morning Light and Anchor.
        assertEquals(asList("Morning Light", "Salt Lines", "Low Tide", "Blue Hour", "Anchor"), titles(R.id.nestedsongs_list));
    }

    @Test
    public void searchFiltersTheVisibleListAndClosingRestoresIt() throws Exception {
        start(AppStart.launch(music()));
        v(R.id.search_image).performClick();
        idle(400);
        EditText field = v(R.id.search_edit);
        field.requestFocus();
        // "LI" matches "Light" and "Lines" even though their case differs, so the filter ignores
        // case.
        field.setText("LI");
        assertEquals(asList("Morning Light", "Salt Lines"), titles(R.id.allsongs_list));
        // Back closes the search, brings back all five rows and hides the search view.
        app.activity.onBackPressed();
        idle(400);
        assertEquals(5, titles(R.id.allsongs_list).size());
        assertEquals(View.GONE, v(R.id.search_searchview).getVisibility());
    }

    private void assertSort(String order, int icon) {
        assertEquals(asList(order.split(",")), titles(R.id.nestedsongs_list));
        // Reads the button's private mIcon field, because the icon shows which sort mode is
        // active.
        assertEquals(icon, (int) ReflectionHelpers.getField(v(R.id.sort_album_artist_fab), "mIcon"));
    }

    @Test
    public void sortButtonSwitchesAlbumAndArtistOrderEachKeptApart() throws Exception {
        File dir = music();
        // Adds a sixth song, Zephyr, carrying the "Night Harbour" tag, so the artist list at row 1
        // holds three songs.
        Mp3Files.write(new File(dir, "Jazz/six.mp3"), "Zephyr", "Night Harbour", "Alpha Sessions", 1, 2012, "Jazz", 40, null);
        start(AppStart.launch(dir));
        fab(R.id.album_fab);
        tap(R.id.prefsongs_list, 1);
        // An album opens in the order marked by the numeric icon; one click switches it to
        // alphabetical.
        assertSort("Anchor,Blue Hour", R.drawable.sort_numeric);
        v(R.id.sort_album_artist_fab).performClick();
        assertSort("Blue Hour,Anchor", R.drawable.sort_alphabet);
        fab(R.id.artist_fab);
        tap(R.id.prefsongs_list, 1);
        // The artist view does not start in the album's alphabetical mode: Zephyr comes first.
        assertEquals("Zephyr", titles(R.id.nestedsongs_list).get(0));
        v(R.id.sort_album_artist_fab).performClick();
        assertSort("Anchor,Blue Hour,Zephyr", R.drawable.sort_album);
        // Reopening an album keeps the alphabetical mode it was left in, even after the artist's
        // mode changed.
        fab(R.id.album_fab);
        tap(R.id.prefsongs_list, 1);
        assertSort("Blue Hour,Anchor", R.drawable.sort_alphabet);
    }

    @Test
    public void tagEditInAllSongsAfterAnAlbumWasOpenedChangesThatRow() throws Exception {
        start(AppStart.launch(music()));
        fab(R.id.album_fab);
        tap(R.id.prefsongs_list, 0);
        // Returns to All songs after an album was opened, to edit row 2 (Low Tide) from there.
        v(R.id.allmusiclist_text).performClick();
        menu(row(R.id.allsongs_list, 2), R.id.edittag_dropdown);
        app.settle();
        View dialog = app.activity.getSupportFragmentManager().findFragmentByTag("edit tags").getView();
        ((EditText) dialog.findViewById(R.id.song_name_edittext)).setText("Low Water");
        dialog.findViewById(R.id.save).performClick();
        app.settle();
        // The renamed row replaces the old title and still fits in alphabetical order.
        assertEquals(asList("Anchor", "Blue Hour", "Low Water", "Morning Light", "Salt Lines"), titles(R.id.allsongs_list));
    }

    @Test
    public void excludingAFolderHidesOnlyThatFolderAndIsKept() throws Exception {
        File dir = music();
        start(AppStart.launch(dir));
        fab(R.id.folder_fab);
        // Row 1 is /music/Jazz; excluding it must not hide the nested /Jazz/More folder.
        menu(row(R.id.prefsongs_list, 1), R.id.exclude_folder_dropdown);
        assertEquals(asList("/Jazz/More", "/music/Rock"), titles(R.id.prefsongs_list));
        // The exclusion is stored as the absolute path of the folder.
        assertEquals(asList(new File(dir, "Jazz").getAbsolutePath()), new DatabaseHelper(app.activity).getAllExcludedFolders());
        // After relaunch the list must still lack the excluded folder, so the exclusion is stored
        // and read back.
        start(AppStart.relaunch());
        fab(R.id.folder_fab);
        assertEquals(asList("/Jazz/More", "/music/Rock"), titles(R.id.prefsongs_list));
    }

    @Test
    public void shareSendsTheFileThroughTheFileProvider() throws Exception {
        start(AppStart.launch(music()));
        menu(row(R.id.allsongs_list, 0), R.id.share_dropdown);
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // Row 0, Anchor, is Jazz/More/five.mp3, so the stream URI carries that file's path under
        // "external".
        assertEquals("content://com.zalrevio.musicplayer.fileprovider/external/Jazz/More/five.mp3",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void tappingARowPlaysItWithItsListAsQueueAndMarksIt() throws Exception {
        start(AppStart.launch(music()));
        // Row 1 is Blue Hour; the queue must be the whole list in row order.
        tap(R.id.allsongs_list, 1);
        app.settle();
        assertEquals("Blue Hour", playing());
        assertEquals(titles(R.id.allsongs_list), queue());
        int theme = SharedPreferenceHandler.getThemeColor(app.activity);
        for (int i = 0; i < 5; i++)
            assertEquals(i == 1, ((TextView) row(R.id.allsongs_list, i).findViewById(R.id.song_name)).getCurrentTextColor() == theme);
        MediaControllerCompat.getMediaController(app.activity).getTransportControls().skipToNext();
        app.settle();
        // Skipping from Blue Hour moves to the next row, Low Tide.
        assertEquals("Low Tide", playing());
    }

    @Test
    public void everyListTypeQueuesTheListItWasPlayedFrom() throws Exception {
        start(AppStart.launch(dated(music())));
        DatabaseHelper db = new DatabaseHelper(app.activity);
        ArrayList<Long> custom = new ArrayList<>(), media = new ArrayList<>();
        for (String title : asList("Salt Lines", "Anchor", "Low Tide")) {
            custom.add(song(title).getCustomId());
            media.add(song(title).getSongID());
            db.updateMostPlayed(song(title).getCustomId());
        }
        // A database playlist with id -4999 holds the three songs by custom id, and id -5000 gets
        // them too.
        db.createNewPlaylist(-4999, "Mine", 2);
        db.addSongsToPlaylist(-4999, custom, null);
        db.addSongsToPlaylist(-5000, custom, null);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Device");
        // A device playlist is inserted into MediaStore and filled by media ids rather than custom
        // ids.
        long device = ContentUris.parseId(app.activity.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        db.addSongsToPlaylist(device, null, media);
        // Ten openers, numbered 1 to 10 in the assert messages. The personal list's row 2 lies
        // past Most Played and Last Added, the only two rows seen when no playlist exists.
        Runnable[] opens = {
                () -> v(R.id.allmusiclist_text).performClick(),
                () -> { fab(R.id.personal_fab); tap(R.id.prefsongs_list, 0); },
                () -> { fab(R.id.personal_fab); tap(R.id.prefsongs_list, 1); },
                () -> { fab(R.id.album_fab); tap(R.id.prefsongs_list, 2); },
                () -> { fab(R.id.artist_fab); tap(R.id.prefsongs_list, 1); },
                () -> { fab(R.id.genre_fab); tap(R.id.prefsongs_list, 2); },
                () -> app.activity.showPlaylist(device),
                () -> { fab(R.id.personal_fab); tap(R.id.prefsongs_list, 2); },
                () -> app.activity.playlistSelected(-5000),
                () -> { fab(R.id.folder_fab); tap(R.id.prefsongs_list, 2); }};
        for (int type = 1; type <= opens.length; type++) {
            opens[type - 1].run();
            // Finds which of the three lists the opener made visible before reading its rows.
            int list = shown();
            List<String> rows = titles(list);
            // The last row is tapped so that a queue starting from the first row would not pass by
            // chance.
            tap(list, rows.size() - 1);
            app.settle();
            assertEquals("type " + type, rows.get(rows.size() - 1), playing());
            assertEquals("type " + type, rows, queue());
        }
    }

    @Test
    public void playsAreCountedUnderTheCustomIdAndUnknownIdsSkipped() throws Exception {
        start(AppStart.launch(music()));
        // 12345 matches no song, so only the later tap on row 3 (Morning Light) should be counted.
        new DatabaseHelper(app.activity).updateMostPlayed(12345);
        tap(R.id.allsongs_list, 3);
        app.settle();
        fab(R.id.personal_fab);
        tap(R.id.prefsongs_list, 0);
        assertEquals(asList("Morning Light"), titles(R.id.nestedsongs_list));
        // The last song is stored as the hash of title, artist and album joined together, compared
        // as a long.
        assertEquals(("Morning Light" + "Amber Coast" + "Tidewater").hashCode(), (long) SharedPreferenceHandler.getLastSong(app.activity));
    }

    @Test
    public void deleteAsksThenRemovesTheFileTheRowAndTheMediaStoreEntry() throws Exception {
        File dir = music(), file = new File(dir, "Jazz/More/five.mp3");
        start(AppStart.launch(dir));
        menu(row(R.id.allsongs_list, 0), R.id.delete_dropdown);
        // Choosing delete only asks first; the file stays until the positive button is clicked.
        assertTrue(file.exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the posted deletion run before the file, the list and the database are checked.
        idle(100);
        assertFalse(file.exists());
        assertEquals(asList("Blue Hour", "Low Tide", "Morning Light", "Salt Lines"), titles(R.id.allsongs_list));
        // Anchor is gone from the song database as well as from the list.
        assertNull(song("Anchor"));
    }
}
