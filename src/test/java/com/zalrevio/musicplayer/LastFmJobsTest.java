/*
 * Runs MainActivity over a test library and works through the album-art dialog (a Last.fm search,
 * a gallery pick, and the cases where no picture can be had), the artist information panel and the
 * tag editor. It checks what the app stores and shows. Each test first calls launch, which builds
 * the library in the temporary folder and, if a song is named, taps it so it plays. Popup items
 * are chosen with menu and pick, and dialog fetches fragments by tag. Server answers and picture
 * loads finish on other threads, so waitFor alternates real sleeps with looper time until a
 * condition holds. Colours are read back with pixel.
 */
package com.zalrevio.musicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;
import com.zalrevio.musicplayer.adapters.AlbumArtAdapter;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.objects.SongObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import start.AppStart;
import testutil.Menus;
import testutil.TestLibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app's Last.fm jobs (album art, artist information) and tag editing, run from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LastFmJobsTest {
    /** Tidewater's catalogue colour #D68910, as it comes back from the saved JPEG. */
    private static final int TIDEWATER = 0xFFD58911;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private AppStart app;
    private MainActivity a;

    @Test
    public void albumArtFromLastFm() throws Exception {
        launch("Salt Lines");
        menu("Salt Lines", R.id.albumart_dropdown);
        DialogFragment dialog = dialog("album art");
        View view = dialog.getView();
        ConnectivityManager connectivity = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the search is refused with the internet-required toast; the saved
        // NetworkInfo is put back afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        view.findViewById(R.id.search_art_textview).performClick();
        assertEquals(a.getString(R.string.toast_internet_required), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        view.findViewById(R.id.select_artist_text).performClick();
        // Select artist fills the search box with the playing song's artist.
        assertEquals("Amber Coast", text(view, R.id.search_edittext));
        view.findViewById(R.id.search_art_textview).performClick();
        RecyclerView artists = view.findViewById(R.id.images_recycler_view);
        waitFor(() -> artists.getChildCount() == 1);
        dialog.dismiss();

        a.findViewById(R.id.edit_imageview).performClick();
        // The play screen's edit icon opens a popup whose change-album-art item leads to the same
        // album art dialog.
        pick(R.id.changealbumart_dropdown);
        DialogFragment albumDialog = dialog("album art");
        albumDialog.getView().findViewById(R.id.search_art_textview).performClick();
        RecyclerView albums = albumDialog.getView().findViewById(R.id.images_recycler_view);
        waitFor(() -> albums.getChildCount() == 1);
        albums.getChildAt(0).performClick();
        waitFor(() -> !albumDialog.isAdded());
        // Tapping the single result downloads its picture, closes the dialog and stores it as the
        // album's art.
        assertArt(TIDEWATER);
        a.findViewById(R.id.album_fab).performClick();
        ListView list = a.findViewById(R.id.prefsongs_list);
        ImageView art = list.getAdapter().getView(2, null, list).findViewById(R.id.album_art);
        // Row 2 of prefsongs_list must show the new art too; it loads asynchronously, so it is
        // awaited.
        waitFor(() -> pixel(art) == TIDEWATER);
    }

    @Test
    public void albumArtFromGallery() throws Exception {
        launch("Low Tide");
        menu("Low Tide", R.id.albumart_dropdown);
        DialogFragment dialog = dialog("album art");
        dialog.getView().findViewById(R.id.gallery_art_textview).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // The gallery button starts a GET_CONTENT picker for a result, which the test answers
        // itself below.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File picture = new File(Environment.getExternalStorageDirectory(), "cover.png");
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), 0x1E8449);
        // A 60 by 40 PNG filled with a single green is written to external storage.
        ImageIO.write(image, "png", picture);
        // FileProvider turns the file into a content Uri under the app's authority, the kind of
        // Uri a picker returns.
        Uri uri = FileProvider.getUriForFile(a, a.getString(R.string.file_provider_authority), picture);
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        dialog.getView().findViewById(R.id.select_art_cardview).performClick();
        waitFor(() -> !dialog.isAdded());
        assertArt(0xFF1F844A); // the picked green, #1E8449, as it comes back from the saved JPEG
    }

    @Test
    public void albumArtThatCannotBeHad() throws Exception {
        launch("Low Tide");
        menu("Low Tide", R.id.albumart_dropdown);
        DialogFragment dialog = dialog("album art");
        View search = dialog.getView().findViewById(R.id.search_art_textview);
        dialog.getView().findViewById(R.id.gallery_art_textview).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        File picture = new File(Environment.getExternalStorageDirectory(), "cover.png");
        Files.write(picture.toPath(), "not a picture".getBytes());
        // As on a device, content that is no picture decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Uri uri = FileProvider.getUriForFile(a, a.getString(R.string.file_provider_authority), picture);
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        // Content that decodes to null ends in the generic error toast.
        assertEquals(a.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());

        // The picture tapped in the results cannot be downloaded: the search comes back.
        ((AlbumArtAdapter.ArtSelectedListener) dialog).artSelected(System.getProperty("lastfm.api.url") + "images/gone.png");
        assertEquals(View.GONE, search.getVisibility());
        waitFor(() -> search.getVisibility() == View.VISIBLE);
        // The search view is hidden while the download runs, then comes back with the no-image
        // toast once the download fails.
        assertEquals(a.getString(R.string.toast_no_image_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void artistInformation() throws Exception {
        launch(null);
        View root = a.getWindow().getDecorView();
        // No song is tapped, yet the screen already names Night Harbour.
        assertEquals("Night Harbour", text(root, R.id.artist_name_text));
        a.findViewById(R.id.artist_name_text).performClick();
        waitFor(() -> a.findViewById(R.id.artistinfo_text) != null);
        assertEquals("Night Harbour is a synth duo.", text(root, R.id.artistinfo_text));
        assertEquals("synthpop, electronic", text(root, R.id.artisttags_text));
        a.findViewById(R.id.moreinfo_cardview).performClick();
        // More info expands the summary into the full text.
        assertEquals("Night Harbour is a synth duo. Their music is built from old drum machines and tape loops.",
                text(root, R.id.artistinfo_text));

        // Its similar artist's tile opens that artist's Last.fm page.
        RecyclerView similar = a.findViewById(R.id.main_similar_artists);
        waitFor(() -> similar.getChildCount() == 1);
        assertEquals("Amber Coast", text(similar.getChildAt(0), R.id.artist_name_text_view));
        similar.getChildAt(0).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Worked through: the opened URL is the lastfm.api.url base plus "music/" and the name
        // with its space encoded as "+".
        assertEquals(System.getProperty("lastfm.api.url") + "music/Amber+Coast", page.getDataString());
    }

    @Test
    @Config(shadows = CardShadow.class)
    public void editTags() throws Exception {
        // The card shadow's root is set to music/Jazz inside the temporary folder, so the app sees
        // that folder as a removable card.
        CardShadow.card = new File(temp.getRoot(), "music/Jazz");
        launch("Salt Lines");
        SongObject song = SongDatabaseHelper.getSongByCustomID(SharedPreferenceHandler.getLastSong(a));
        long oldId = song.getCustomId();
        DatabaseHelper db = new DatabaseHelper(a);
        db.createPlaylistSongRelation(oldId, song.getSongID(), new ArrayList<>(Arrays.asList(-5000L)));
        db.saveSongPreset(oldId, "Rock");
        db.addLyrics(oldId, "Salt Lines", "Amber Coast", "Salt on the lines");
        // A playlist link (-5000), a preset, lyrics and a play count are all keyed by the old
        // custom id; the asserts below check that each moves to the new id.
        db.updateMostPlayed(oldId);

        menu("Salt Lines", R.id.edittag_dropdown);
        View dialog = dialog("edit tags").getView();
        ((EditText) dialog.findViewById(R.id.song_name_edittext)).setText("Salt Flats");
        ((EditText) dialog.findViewById(R.id.artist_name_edittext)).setText("Amber Coast Trio");
        ((EditText) dialog.findViewById(R.id.album_name_edittext)).setText("Tidewater Live");
        dialog.findViewById(R.id.save).performClick();
        idle();
        assertEquals(a.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        ID3v2 tag = new Mp3File(song.getSongPath()).getId3v2Tag();
        assertEquals(Arrays.asList("Salt Flats", "Amber Coast Trio", "Tidewater Live"),
                Arrays.asList(tag.getTitle(), tag.getArtist(), tag.getAlbum()));
        // The new custom id is the hashCode of title, artist and album joined together, so
        // changing any of the three changes the id.
        long newId = ("Salt Flats" + "Amber Coast Trio" + "Tidewater Live").hashCode();
        assertEquals(song.getSongPath(), SongDatabaseHelper.getSongByCustomID(newId).getSongPath());
        ListView list = a.findViewById(R.id.allsongs_list);
        assertEquals("Amber Coast Trio", text(list.getAdapter().getView(position(list, "Salt Flats"), null, list), R.id.song_artist_album));
        View root = a.getWindow().getDecorView();
        assertEquals("Salt Flats Amber Coast Trio", text(root, R.id.song_name_text) + " " + text(root, R.id.artist_name_text));
        // The playlist now holds the new id, read back as an int.
        assertEquals(Arrays.asList((int) newId), db.getPlaylistSongs(-5000L));
        assertEquals("Rock", db.returnSongPreset(newId));
        assertEquals("Salt on the lines", db.getLyrics(newId).get(0));
        assertEquals("Salt Flats", db.getMostPlayed().get(0).getSongName());

        // An edit from the play screen's menu changes the song's row in All songs too.
        a.findViewById(R.id.edit_imageview).performClick();
        pick(R.id.edittag_dropdown);
        dialog = dialog("edit tags").getView();
        ((EditText) dialog.findViewById(R.id.song_name_edittext)).setText("Salt Marsh");
        dialog.findViewById(R.id.save).performClick();
        idle();
        assertEquals("Salt Marsh", text(list.getAdapter().getView(position(list, "Salt Marsh"), null, list), R.id.song_name));

        menu("Blue Hour", R.id.edittag_dropdown);
        // Editing Blue Hour is refused with the cannot-edit-on-card toast.
        assertEquals(a.getString(R.string.cannot_edit_sd), ShadowToast.getTextOfLatestToast());
    }

    /** A removable card whose root is the folder card: the app's files directory there follows the primary one. */
    @Implements(className = "android.app.ContextImpl")
    public static class CardShadow extends ShadowContextImpl {
        /**
         * Static, and set before launch, since the shadow reads it whenever getExternalFilesDirs
         * is called.
         */
        static File card;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // The primary directory comes first and the card's comes second, in the order
            // getExternalFilesDirs lists storage.
            return new File[] {getExternalFilesDir(type), new File(card, "Android/data/com.zalrevio.musicplayer/files")};
        }
    }

    /** The colour of the view's picture near its corner, 0 while it shows none. */
    private static int pixel(ImageView view) {
        // Samples pixel (2, 2); any drawable that is not a BitmapDrawable, including none, gives
        // 0, which no opaque colour equals.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(2, 2) : 0;
    }

    /** The playing album's art is stored and shown on the background and the play screen's disk. */
    private void assertArt(int colour) throws InterruptedException {
        long albumId = SongDatabaseHelper.getSongByCustomID(SharedPreferenceHandler.getLastSong(a)).getAlbumID();
        // The album's art is stored under the album id plus ".png".
        assertEquals(albumId + ".png", new DatabaseHelper(a).getImageName(albumId));
        assertEquals(colour, pixel(a.findViewById(R.id.main_background_image)));
        // The background must already show the colour; the play screen's disk loads later, so it
        // is awaited.
        waitFor(() -> pixel(a.findViewById(R.id.albumart_image)) == colour);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Launches the app over the test music and, if a song is named, taps its row so it plays. */
    private void launch(String song) throws Exception {
        app = TestLibrary.launch(temp);
        a = app.activity;
        if (song == null)
            return;
        ListView list = a.findViewById(R.id.allsongs_list);
        list.getAdapter().getView(position(list, song), null, list).findViewById(R.id.ripple_view).performClick();
        // Gives the service 300 ms of looper time to load and start the tapped song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        app.settle();
    }

    private static int position(ListView list, String song) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((SongObject) list.getAdapter().getItem(i)).getSongName().equals(song))
                return i;
        // The first row with a matching name wins; a missing song fails with an AssertionError
        // naming it.
        throw new AssertionError(song);
    }

    /** Taps the row's menu dots, then the item in the popup the app shows. */
    private void menu(String song, int item) {
        ListView list = a.findViewById(R.id.allsongs_list);
        list.getAdapter().getView(position(list, song), null, list).findViewById(R.id.menu_dots_layout).performClick();
        pick(item);
    }

    private void pick(int item) {
        Menus.pick(item);
        // After the item is chosen, the queued main-thread work runs so the item's handler has
        // finished before the caller goes on.
        idle();
    }

    /**
     * Lets time pass (the clock too: Picasso delays its batches) until the condition holds; Last.fm
     * answers and pictures arrive from other threads.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // After 500 rounds of 20 ms, about 10 s of both real and looper time, a condition that is
        // still false fails here.
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        // Runs only the tasks already due, without moving the clock, unlike waitFor and the timed
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
