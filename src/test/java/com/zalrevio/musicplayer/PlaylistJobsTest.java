/*
 * Checks the playlist features through the song list fragment of a launched app. setUp launches a
 * test library, finds the SongListFragment and opens a DatabaseHelper on the same activity, so
 * rows written through db appear when the UI reads them again. Tests click views, popup menu items
 * and dialog buttons, then read back either the database or the names held by list adapters.
 * Dialogs are found by their fragment tags and popup items through Menus.pick. idle runs the main
 * looper so that posted work and fragment transactions finish before the next step.
 */
package com.zalrevio.musicplayer;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.mobeta.android.dslv.DragSortListView;
import com.zalrevio.musicplayer.fragments.PlayScreenFragment;
import com.zalrevio.musicplayer.fragments.RightMoodFragment;
import com.zalrevio.musicplayer.fragments.RightPanelFragment;
import com.zalrevio.musicplayer.fragments.RightTimeFragment;
import com.zalrevio.musicplayer.fragments.SongListFragment;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.objects.PlaylistObject;
import com.zalrevio.musicplayer.others.objects.SongObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.AppStart;
import stubs.mediastore.Mp3Files;
import testutil.Menus;
import testutil.TestLibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The playlist jobs: panel playlists, adding songs, creating, renaming and deleting playlists. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * All set afresh in setUp for each test. songs is read only once there, so a test that adds a
     * song afterwards has to fetch the list again.
     */
    private AppStart app;
    private MainActivity activity;
    private SongListFragment list;
    private DatabaseHelper db;
    private ArrayList<SongObject> songs;

    @Before
    public void setUp() throws Exception {
        app = TestLibrary.launch(temp);
        activity = app.activity;
        list = find(activity.getSupportFragmentManager(), SongListFragment.class);
        db = new DatabaseHelper(activity);
        songs = SongDatabaseHelper.getAllSongs(activity);
    }

    @Test
    public void panelTilesOpenTheirPlaylistsAndPlayThem() {
        // The tile order matters: tile i must open panel playlist -5000 - i. The first seven tiles
        // sit on the time page and the other five on the mood page.
        int[] tiles = {R.id.workout_layout, R.id.shower_layout, R.id.work_layout, R.id.travel_layout, R.id.party_layout,
                R.id.stoned_layout, R.id.sleep_layout, R.id.romantic_layout, R.id.sad_layout, R.id.happy_layout,
                R.id.aggressive_layout, R.id.relaxed_layout};
        // Two songs go into -5009, the id reached by happy_layout (tiles[9]), in this order.
        // Opening that tile later should therefore list index 3 before index 1.
        db.createPlaylistSongRelation(songs.get(3).getCustomId(), songs.get(3).getSongID(), ids(-5009L));
        db.createPlaylistSongRelation(songs.get(1).getCustomId(), songs.get(1).getSongID(), ids(-5009L));
        RightPanelFragment panel = (RightPanelFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_right_panel);
        ViewPager pager = panel.getView().findViewById(R.id.panel_pager);
        // Opening the panel once and idling lets its child fragments be created before they are
        // looked up.
        v(R.id.playlists_image).performClick();
        idle();
        View time = find(panel.getChildFragmentManager(), RightTimeFragment.class).getView();
        View mood = find(panel.getChildFragmentManager(), RightMoodFragment.class).getView();
        for (int i = 0; i < tiles.length; i++) {
            // Each pass opens the panel again because tapping a tile closes it.
            v(R.id.playlists_image).performClick();
            assertTrue(activity.rightPanelOut);
            // The page tab is chosen before the tile: page 0 for the time tiles, page 1 for the
            // mood tiles.
            panel.getView().findViewById(i < 7 ? R.id.time_paneltext : R.id.mood_paneltext).performClick();
            assertEquals(i < 7 ? 0 : 1, pager.getCurrentItem());
            ViewGroup tile = (i < 7 ? time : mood).findViewById(tiles[i]);
            tile.performClick();
            assertFalse(activity.rightPanelOut);
            // The panel id is stored as the current panel playlist. The tile's first child holds
            // its label, which must equal the stored playlist name. The song list must report the
            // same visible-list value, 900, for every tile.
            assertEquals(-5000L - i, SharedPreferenceHandler.getCurrentPlaylistPanelPlaylistID(activity));
            assertEquals(((TextView) tile.getChildAt(0)).getText().toString(), db.getPlaylistName(-5000L - i));
            assertEquals(900, list.whichListVisible());
        }
        v(R.id.playlists_image).performClick();
        mood.findViewById(R.id.happy_layout).performClick();
        DragSortListView drag = v(R.id.draggable_list);
        assertEquals(Arrays.asList(songs.get(3).getSongName(), songs.get(1).getSongName()), shown());

        // Tapping row 1 of the drag list plays index 1. The whole two-song playlist becomes the
        // queue, which the queue size of 2 confirms.
        tap(row(drag, 1).findViewById(R.id.ripple_view));
        app.settle();
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        assertEquals(songs.get(1).getSongName(), controller.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals(2, controller.getQueue().size());
    }

    @Test
    public void songPopupAddsSongToSeveralPlaylists() {
        // Created as -4999, so it is the only personal playlist at this point and appears at row 0
        // of the dialog's personal list.
        db.createNewPlaylist(-4999L, "Road", 2);
        ListView all = v(R.id.allsongs_list);
        SongObject song = (SongObject) all.getAdapter().getItem(2);
        // The row's three-dot menu opens the song popup. Picking add to playlist opens the dialog
        // tagged add to playlist.
        row(all, 2).findViewById(R.id.menu_dots_layout).performClick();
        pick(R.id.addtoplaylist_dropdown);
        View dialog = dialog("add to playlist");
        // Each card switches the dialog to one of its lists: mood, time or personal.
        dialog.findViewById(R.id.mood_cardview).performClick();
        ListView mood = dialog.findViewById(R.id.dialog_mood_listview);
        row(mood, 1).performClick();
        // A row bound again (scrolled back) keeps its mark, and tapping it takes the tick back.
        row(mood, 0).performClick();
        assertEquals(View.VISIBLE, row(mood, 0).findViewById(R.id.dialog_playlist_selected_image).getVisibility());
        row(mood, 0).performClick();
        dialog.findViewById(R.id.time_cardview).performClick();
        row(dialog.findViewById(R.id.dialog_time_listview), 2).performClick();
        dialog.findViewById(R.id.personal_cardview).performClick();
        row(dialog.findViewById(R.id.dialog_personal_listview), 0).performClick();
        // OK writes all the ticks at once and confirms them with a single toast.
        dialog.findViewById(R.id.dialog_ok).performClick();
        idle();
        assertEquals(activity.getString(R.string.toast_song_added_to_playlist), ShadowToast.getTextOfLatestToast());
        // Mood row 1 is -5008, time row 2 is -5002 and personal row 0 is -4999, and each must now
        // hold just this song. Mood row 0 was ticked and then unticked, so -5007 stays empty.
        for (long id : new long[]{-5008L, -5002L, -4999L}) {
            // Opening the playlist fills the drag list, so shown() then reads that playlist's
            // songs.
            list.setPlaylistNestedSong(id);
            assertEquals(Arrays.asList(song.getSongName()), shown());
        }
        assertTrue(db.getPlaylistSongs(-5007L).isEmpty());
    }

    @Test
    public void createNewPlaylistFromTheAddDialog() {
        // The personal tab is opened first so that its list can later be checked for the new
        // playlist. The play screen's add button opens the same add dialog as the song popup.
        v(R.id.personal_fab).performClick();
        find(activity.getSupportFragmentManager(), PlayScreenFragment.class).getView()
                .findViewById(R.id.add_to_playlist_imageview).performClick();
        idle();
        View dialog = dialog("add to playlist");
        // Create new opens a second dialog, tagged create playlist, while the add dialog stays
        // open.
        dialog.findViewById(R.id.dialog_create_new).performClick();
        idle();
        View create = dialog("create playlist");
        // An empty name is refused with a toast, and the create dialog stays open.
        create.findViewById(R.id.create).performClick();
        assertEquals(activity.getString(R.string.toast_playlist_name_not_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.playlist_name_edit)).setText("  Road ");
        // The name "  Road " is stored trimmed as Road, and the create dialog closes.
        create.findViewById(R.id.create).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("create playlist"));
        assertEquals("Road" + activity.getString(R.string.toast_created), ShadowToast.getTextOfLatestToast());
        // With no personal playlist before this one, the new playlist gets -4999.
        PlaylistObject road = db.getPersonalPlaylists().get(0);
        assertEquals(-4999L, road.getPlaylistID());
        assertEquals("Road", road.getPlaylistName());
        // The personal list of the still-open add dialog and the personal tab are both refreshed.
        // The tab lists the new playlist after its two fixed entries, Most Played and Last Added.
        assertEquals(Arrays.asList("Road"), names(((ListView) dialog.findViewById(R.id.dialog_personal_listview)).getAdapter()));
        assertEquals(Arrays.asList("Most Played", "Last Added", "Road"), names(((ListView) v(R.id.prefsongs_list)).getAdapter()));
    }

    @Test
    public void addButtonAddsTickedSongsToTheOpenPlaylist() {
        db.createNewPlaylist(-4999L, "Road", 2);
        v(R.id.personal_fab).performClick();
        ListView playlists = v(R.id.prefsongs_list);
        // Row 2 is Road, after the two fixed entries. Tapping it opens the playlist, and the add
        // button then opens the multi add dialog for it.
        tap(row(playlists, 2).findViewById(R.id.ripple_view));
        v(R.id.add_to_playlist).performClick();
        idle();
        View dialog = dialog("multi add");
        ListView rows = dialog.findViewById(R.id.song_listview);
        // Rows 3 and then 0 are ticked. After saving, the open playlist must show songs 3 and 0 in
        // that order.
        for (int i : new int[]{3, 0})
            row(rows, i).findViewById(R.id.checkbox).performClick();
        dialog.findViewById(R.id.save).performClick();
        idle();
        assertEquals(Arrays.asList(songs.get(3).getSongName(), songs.get(0).getSongName()), shown());
    }

    @Test
    public void playlistPopupRenamesAndDeletes() {
        db.createNewPlaylist(-4999L, "Road", 2);
        db.createPlaylistSongRelation(songs.get(0).getCustomId(), songs.get(0).getSongID(), ids(-4999L));
        v(R.id.personal_fab).performClick();
        ListView playlists = v(R.id.prefsongs_list);
        // The fixed entry at row 0 keeps its menu dots hidden, while Road at row 2 has a popup.
        assertEquals(View.GONE, row(playlists, 0).findViewById(R.id.menu_dots_layout).getVisibility());
        row(playlists, 2).findViewById(R.id.menu_dots_layout).performClick();
        // The edit dialog opens holding the current name. A blank name is refused with the same
        // toast as in create.
        pick(R.id.edit_playlist_name_dropdown);
        View edit = dialog("edit playlist name");
        EditText name = edit.findViewById(R.id.playlist_name_edit);
        assertEquals("Road", name.getText().toString());
        name.setText(" ");
        edit.findViewById(R.id.save_text_view).performClick();
        assertEquals(activity.getString(R.string.toast_playlist_name_not_empty), ShadowToast.getTextOfLatestToast());
        // Saving Trail writes it to the database and refreshes the personal list in place.
        name.setText("Trail");
        edit.findViewById(R.id.save_text_view).performClick();
        idle();
        assertEquals("Trail", db.getPlaylistName(-4999L));
        assertEquals(Arrays.asList("Most Played", "Last Added", "Trail"), names(playlists.getAdapter()));

        row(playlists, 2).findViewById(R.id.menu_dots_layout).performClick();
        // Delete asks first through an AlertDialog. Confirming removes the playlist and its song
        // rows.
        pick(R.id.delete_playlist_dropdown);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Most Played", "Last Added"), names(playlists.getAdapter()));
        assertTrue(db.getPersonalPlaylists().isEmpty());
        assertTrue(db.getPlaylistSongs(-4999L).isEmpty());
        // A search typed and then left with back must bring back the full playlist list, with the
        // deleted playlist still absent.
        v(R.id.search_image).performClick();
        EditText search = v(R.id.search_edit);
        search.requestFocus();
        search.setText("a");
        activity.onBackPressed();
        assertEquals(Arrays.asList("Most Played", "Last Added"), names(playlists.getAdapter()));
    }

    /** A song outside shared storage (on a memory card) has no file-provider path: sharing it says so. */
    @Test
    public void sharingAPlaylistSongOutsideSharedStorageShowsAnError() throws Exception {
        // The song is written into a temporary folder outside shared storage. The scanner
        // broadcast then adds it as the sixth song, index 5.
        File card = new File(temp.newFolder("card"), "six.mp3");
        Mp3Files.write(card, "Zephyr", "Night Harbour", "Alpha Sessions", 1, 2012, "Jazz", 40, null);
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(card)));
        idle();
        SongObject song = SongDatabaseHelper.getAllSongs(activity).get(5);
        assertEquals("Zephyr", song.getSongName());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Disk");
        // Inserting into the media store gives a non-negative id, so the relation below files the
        // song under that store playlist.
        long store = ContentUris.parseId(activity.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        db.createPlaylistSongRelation(song.getCustomId(), song.getSongID(), ids(store));
        list.setPlaylistNestedSong(store);
        // Opening the store playlist shows the card song at row 0. Sharing it from its popup must
        // end in the error toast.
        row(v(R.id.draggable_list), 0).findViewById(R.id.menu_dots_layout).performClick();
        pick(R.id.share_dropdown);
        assertEquals(activity.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());
    }

    /** Ids of 0 and above are media store playlists, -5000 to -5011 the panel, other negatives personal. */
    @Test
    public void playlistIdsRouteBySign() {
        // One media store playlist and one personal playlist exist. The tab therefore lists Most
        // Played and Last Added, then the store's playlist, then the personal one.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Disk");
        long store = ContentUris.parseId(activity.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        db.createNewPlaylist(-4999L, "Road", 2);
        v(R.id.personal_fab).performClick();
        assertEquals(Arrays.asList("Most Played", "Last Added", "Disk", "Road"), names(((ListView) v(R.id.prefsongs_list)).getAdapter()));
        // One call with three ids puts the song into a playlist of each kind.
        db.createPlaylistSongRelation(songs.get(1).getCustomId(), songs.get(1).getSongID(), ids(store, -5003L, -4999L));
        // The store playlist is read back through the media store helper. The panel playlist is
        // read from the app database, as the int value of the custom id.
        assertEquals(songs.get(1).getSongName(), SongDatabaseHelper.getSongsforDefaultPlaylist(activity, store).get(0).getSongName());
        assertEquals(Arrays.asList((int) songs.get(1).getCustomId()), db.getPlaylistSongs(-5003L));
        // Opening each id records it in its own preference, one preference per kind, as the next
        // three assertions check.
        list.setPlaylistNestedSong(store);
        list.setPlaylistNestedSong(-5003L);
        list.setPlaylistNestedSong(-4999L);
        assertEquals(store, SharedPreferenceHandler.getCurrentPlaylistDefaultPlaylistID(activity));
        assertEquals(-5003L, SharedPreferenceHandler.getCurrentPlaylistPanelPlaylistID(activity));
        assertEquals(-4999L, SharedPreferenceHandler.getCurrentPlaylistPersonalPlaylistID(activity));
    }

    /** Ranks run 1..n without gaps: appends go last, a removal and a drag renumber the rest. */
    @Test
    public void personalPlaylistRanks() {
        db.createNewPlaylist(-4999L, "Road", 2);
        ArrayList<Long> custom = ids(songs.get(0).getCustomId(), songs.get(1).getCustomId(), songs.get(2).getCustomId());
        // Three songs are appended with an empty second list, so the last rank is 3.
        db.addSongsToPlaylist(-4999L, custom, ids());
        assertEquals(3, db.getPersonalListLastRank(-4999L));
        list.setPlaylistNestedSong(-4999L);
        DragSortListView drag = v(R.id.draggable_list);
        // Removing row 1 leaves songs 0 and 2 ranked 1 and 2, so the last rank drops to 2.
        row(drag, 1).findViewById(R.id.menu_dots_layout).performClick();
        pick(R.id.remove_from_playlist_dropdown);
        assertEquals(2, db.getPersonalListLastRank(-4999L));
        ((DragSortListView.DropListener) ReflectionHelpers.getField(drag, "mDropListener")).drop(0, 1);
        // The drop listener is taken from the list's private field and called directly. drop(0, 1)
        // moves the first of [0, 2] below the other, giving [2, 0], and the ranks still end at 2.
        assertEquals(Arrays.asList((int) songs.get(2).getCustomId(), (int) songs.get(0).getCustomId()), db.getPlaylistSongs(-4999L));
        assertEquals(2, db.getPersonalListLastRank(-4999L));
    }

    /** A taken id moves a new playlist on to the next free one; any id works, and names of digits read back. */
    @Test
    public void newPlaylistTakesTheNextFreeId() {
        db.createNewPlaylist(-4999L, "Road", 2);
        db.createNewPlaylist(-4999L, "1984", 2);
        db.createNewPlaylist(3L, "Trail", 2);
        // The second request for -4999 finds it taken, so 1984 lands on -4998. The positive id 3
        // is used as given.
        assertEquals("Road", db.getPlaylistName(-4999L));
        assertEquals("1984", db.getPlaylistName(-4998L));
        assertEquals("Trail", db.getPlaylistName(3L));
    }

    /**
     * Looks only inside the song list fragment's view, so views of other fragments are not found
     * here.
     */
    private <T extends View> T v(int id) {
        return list.getView().findViewById(id);
    }

    /** The songs of the playlist shown in the song list. */
    private List<String> shown() {
        // Reads the drag list's input adapter, the one the app set, not the wrapper the list puts
        // around it.
        return names(((DragSortListView) v(R.id.draggable_list)).getInputAdapter());
    }

    private View dialog(String tag) {
        // Fails with the tag as its message when no dialog fragment with that tag exists.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.getView();
    }

    /** A row as the list's adapter makes it (for a drag list, the adapter the app gave it). */
    private static View row(ListView rows, int position) {
        Adapter adapter = rows instanceof DragSortListView ? ((DragSortListView) rows).getInputAdapter() : rows.getAdapter();
        return adapter.getView(position, null, rows);
    }

    /**
     * Items are read as SongObject, and anything else is cast to PlaylistObject. Any other item
     * type would throw ClassCastException.
     */
    private static List<String> names(Adapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof SongObject ? ((SongObject) item).getSongName() : ((PlaylistObject) item).getPlaylistName());
        }
        return names;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns a mutable ArrayList because the DatabaseHelper calls used here take ArrayList
     * parameters.
     */
    private static ArrayList<Long> ids(Long... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }

    /**
     * The click is followed by 300 ms on the main looper, so a click handled after a delay has run
     * before the test goes on.
     */
    private static void tap(View ripple) {
        ripple.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Taps the item in the row's popup menu as shown on screen. */
    private static void pick(int itemId) {
        Menus.pick(itemId);
        idle();
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // Returns the first fragment of the given type, or fails naming that type when there is
        // none.
        for (Fragment fragment : manager.getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        throw new AssertionError(type.getSimpleName());
    }
}
