/*
 * Exercises the settings dialog and the work behind it: the disk, gesture, equalizer, screen and
 * lyrics switches, the theme and font, the pro purchase gate, and backups of playlists and lyrics.
 * Each test launches the app, opens Settings from the left panel's text, clicks through, then
 * reads back SharedPreferenceHandler, the DatabaseHelper or the views. activity() asks the
 * controller for its current activity each time, because theme changes and restarts recreate it.
 * reset clears the static purchased flag and colour-back flag after every test. Backups finish off
 * the main thread, so awaitToast polls for their toast while idling the looper.
 */
package com.zalrevio.musicplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.ImageFilter;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.objects.SongObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import start.AppStart;
import stubs.store.AppStore;
import testutil.TestLibrary;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, appearance, pro and backup jobs, run from the left panel's Settings entry. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private AppStart app;
    /**
     * Built on the application before any launch, so tests can write rows that the launched app is
     * expected to show, and read its writes back afterwards.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @After
    public void reset() {
        // Both flags are static, so without this they would carry into the next test.
        AppStore.setPurchasedForTest(false);
        ImageFilter.colorBack = false;
    }

    /**
     * The activity the controller holds now. It changes when the theme or a restart recreates the
     * activity, while app.activity keeps the first one.
     */
    private MainActivity activity() {
        return app.controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogFragment fragment(String tag) {
        return (DialogFragment) activity().getSupportFragmentManager().findFragmentByTag(tag);
    }

    private View shown(String tag) {
        return fragment(tag).getView();
    }

    private View openSettings() {
        // The settings text is in the activity's decor view. Clicking it shows the dialog fragment
        // tagged settings.
        click(activity().getWindow().getDecorView(), R.id.main_settings_text);
        return shown("settings");
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** The latest dialog on screen showing message. */
    private AlertDialog dialog(int message) {
        // Searches newest first and needs a dialog that is showing and whose message matches. An
        // older or dismissed dialog with the same text is skipped.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && activity().getString(message).contentEquals(text.getText()))
                return (AlertDialog) dialog;
        }
        throw new AssertionError("no dialog: " + activity().getString(message));
    }

    private static void answer(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    /** The disk's turn ms after its animation's start. */
    private static Matrix turn(Animation rotation, long ms) {
        Transformation transformation = new Transformation();
        // Samples the rotation at a given time after its start. Equal matrices at 500 ms and 1250
        // ms mean the disk did not turn in between.
        rotation.getTransformation(rotation.getStartTime() + ms, transformation);
        return transformation.getMatrix();
    }

    /** The player's effect (the "equalizer" or "bassBoost" of the service's LocalPlayback). */
    private AudioEffect effect(String name) {
        // Reads the service's private localPlayback field by reflection, then the named field of
        // that object.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(app.serviceHost.service, "localPlayback"), name);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rotateAndReplaceDisk() throws Exception {
        app = TestLibrary.launch(temp);
        View settings = openSettings();
        View frame = activity().findViewById(R.id.albumart_frame);
        ArrayList<SongObject> songs = SongDatabaseHelper.getAllSongs(activity());
        // A song plays first so the disk has a running animation that the switch can stop.
        activity().songSelectedWithList(songs.get(0), songs, "All songs", 1);
        app.settle();
        click(settings, R.id.rotate_disk_switch);
        assertFalse(SharedPreferenceHandler.getRotateDisk(activity()));
        assertEquals("Disk rotation off", toast());
        // The disk that was turning with the song stands still.
        Animation stopped = frame.getAnimation();
        assertEquals(turn(stopped, 500), turn(stopped, 1_250));
        click(settings, R.id.rotate_disk_switch);
        assertEquals("Disk rotation on", toast());
        // Turning rotation back on puts a new animation on the frame instead of reusing the
        // stopped one.
        assertNotSame(stopped, frame.getAnimation());

        // Replacing the disk is saved, disables the rotate switch and asks to restart. Confirming
        // recreates the activity, where the disc image is invisible.
        click(settings, R.id.replace_disk_switch);
        assertTrue(SharedPreferenceHandler.getReplaceRotatingDisk(activity()));
        assertFalse(settings.findViewById(R.id.rotate_disk_switch).isEnabled());
        answer(dialog(R.string.main_restart_message), BUTTON_POSITIVE);
        assertEquals(View.INVISIBLE, activity().findViewById(R.id.disc_image).getVisibility());
    }

    @Test
    public void swipeEqualizerScreenAndLyricsScrollSwitches() throws Exception {
        app = TestLibrary.launch(temp);
        View settings = openSettings();
        click(settings, R.id.swipe_enable_switch);
        assertFalse(SharedPreferenceHandler.getSwipeEnable(activity()));
        assertEquals("Swipe gestures off", toast());

        View playScreen = activity().getWindow().getDecorView();
        ArrayList<SongObject> songs = SongDatabaseHelper.getAllSongs(activity());
        activity().songSelectedWithList(songs.get(0), songs, "All songs", 1);
        app.settle();
        // With the equalizer switched off, tapping the play screen's equalizer text only shows a
        // toast.
        click(settings, R.id.equalizer_enable_switch);
        click(playScreen, R.id.equalizer_text);
        assertEquals("The equalizer is turned off in Settings", toast());
        // From the next song on, the effects made while it was on no longer change the sound.
        MediaControllerCompat.getMediaController(activity()).getTransportControls().skipToNext();
        app.settle();
        // Both of the player's effects must be disabled once the next song has started.
        assertFalse(effect("equalizer").getEnabled());
        assertFalse(effect("bassBoost").getEnabled());
        click(settings, R.id.equalizer_enable_switch);
        click(playScreen, R.id.equalizer_text);
        // With the switch on again, the same text opens the dialog tagged equalizer.
        assertNotNull(shown("equalizer"));

        click(settings, R.id.screen_enable_switch);
        // Keep-screen-on is a window flag, tested with a bit mask.
        assertTrue(screenKeptOn());
        click(settings, R.id.lyrics_scroll_switch);
        assertFalse(SharedPreferenceHandler.getLyricsScrollEnabled(activity()));
        // 30 s into "Anchor" the lyrics would be scrolled to its place; now they stay at the top.
        SongObject anchor = songs.stream().filter(s -> s.getSongName().equals("Anchor")).findFirst().get();
        // 200 lines make the lyrics long enough that scrolling to a place in the song would leave
        // scrollY above 0.
        db.addLyrics(anchor.getCustomId(), "Anchor", "Night Harbour", String.join("\n", Collections.nCopies(200, "line")));
        activity().songSelectedWithList(anchor, songs, "All songs", 1);
        app.settle();
        // Thirty seconds of play, then the lyrics dialog. The 200 ms let any scroll it posts run
        // before scrollY is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        click(playScreen, R.id.lyrics_text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, fragment("lyrics text").getDialog().findViewById(R.id.lyrics_scroll_view).getScrollY());
        // After a relaunch, the screen flag and the switched-off lyrics-scroll switch come back
        // from preferences.
        app = AppStart.relaunch();
        assertTrue(screenKeptOn());
        assertFalse(((Switch) openSettings().findViewById(R.id.lyrics_scroll_switch)).isChecked());
    }

    private boolean screenKeptOn() {
        return (activity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void themeColour() throws Exception {
        app = TestLibrary.launch(temp);
        click(openSettings(), R.id.change_theme);
        // Confirming the theme dialog recreates the activity, shown by the new instance. The saved
        // colour must be 0xFFFF0000 and must tint the settings header.
        answer(ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
        assertNotSame(app.activity, activity());
        int colour = SharedPreferenceHandler.getThemeColor(activity());
        assertEquals(0xFFFF0000, colour);
        assertEquals(colour, ((TextView) openSettings().findViewById(R.id.header_text)).getCurrentTextColor());
    }

    @Test
    public void fontIsProOnly() throws Exception {
        app = TestLibrary.launch(temp);
        click(openSettings(), R.id.change_font);
        View fonts = shown("change font");
        // Without pro, the save button reads Get Pro. After the pro info dialog is declined, the
        // font stays at fonts/font1.ttf.
        assertEquals("Get Pro", ((TextView) fonts.findViewById(R.id.save)).getText().toString());
        click(fonts, R.id.kirvy_text_view);
        click(fonts, R.id.save);
        answer(dialog(R.string.main_pro_info), BUTTON_NEGATIVE);
        assertEquals("fonts/font1.ttf", SharedPreferenceHandler.getFont(activity()));

        AppStore.setPurchasedForTest(true);
        // With the purchase flag set, cancelling and reopening the font dialog shows Save. The
        // picked font is then stored and used by text views after the next launch.
        fragment("change font").getDialog().cancel();
        click(openSettings(), R.id.change_font);
        fonts = shown("change font");
        assertEquals("Save", ((TextView) fonts.findViewById(R.id.save)).getText().toString());
        click(fonts, R.id.kirvy_text_view);
        click(fonts, R.id.save);
        assertEquals("fonts/kirvy.otf", SharedPreferenceHandler.getFont(activity()));
        app = AppStart.relaunch();
        TextView text = activity().findViewById(R.id.main_settings_text);
        assertEquals("fonts/kirvy.otf", shadowOf(text.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void colourBackgroundIsProOnly() throws Exception {
        app = TestLibrary.launch(temp);
        View settings = openSettings();
        click(settings, R.id.color_back_switch);
        // Without pro, the switch brings up the pro info dialog and stays unchecked, with nothing
        // saved.
        dialog(R.string.main_pro_info);
        assertFalse(((Switch) settings.findViewById(R.id.color_back_switch)).isChecked());
        assertFalse(SharedPreferenceHandler.getColorBackGround(activity()));

        AppStore.setPurchasedForTest(true);
        // After purchase the switch saves at once and asks to restart. The restarted root must be
        // painted in the theme colour.
        click(settings, R.id.color_back_switch);
        assertTrue(SharedPreferenceHandler.getColorBackGround(activity()));
        answer(dialog(R.string.main_restart_message), BUTTON_POSITIVE);
        ColorDrawable background = (ColorDrawable) activity().findViewById(R.id.main_root).getBackground();
        assertEquals(SharedPreferenceHandler.getThemeColor(activity()), background.getColor());
    }

    @Test
    public void proLabelsAndPurchase() throws Exception {
        app = TestLibrary.launch(temp);
        View getPro = activity().findViewById(R.id.get_pro);
        // The get-pro button and the pro label in settings both show while no purchase is
        // recorded.
        assertEquals(View.VISIBLE, getPro.getVisibility());
        assertEquals(View.VISIBLE, openSettings().findViewById(R.id.pro_text).getVisibility());
        getPro.performClick();
        // Confirming a purchase when none can be made only shows a toast and leaves the button
        // visible.
        answer(dialog(R.string.main_pro_info), BUTTON_POSITIVE);
        assertEquals("Purchases are not available", toast());
        assertEquals(View.VISIBLE, getPro.getVisibility());

        AppStore.setPurchasedForTest(true);
        getPro.performClick();
        answer(dialog(R.string.main_pro_info), BUTTON_POSITIVE);
        // With the purchase recorded, the button becomes invisible and the pro label is gone.
        assertEquals(View.INVISIBLE, getPro.getVisibility());
        assertEquals(View.GONE, openSettings().findViewById(R.id.pro_text).getVisibility());
    }

    @Test
    public void clearExcludedFoldersAndLyrics() throws Exception {
        // An excluded folder, music/Rock under the test library, and one lyric are written before
        // launch.
        db.addFolderExclusion(new File(temp.getRoot(), "music/Rock").getAbsolutePath());
        db.addLyrics(7L, "Anchor", "Night Harbour", "words");
        app = TestLibrary.launch(temp);
        click(activity().getWindow().getDecorView(), R.id.folder_fab);
        ListView folders = activity().findViewById(R.id.prefsongs_list);
        // The folder tab lists 2 folders while Rock is excluded and 3 once exclusions are cleared.
        assertEquals(2, folders.getAdapter().getCount());

        click(openSettings(), R.id.clear_excluded_folders_text);
        assertEquals("Cleared", toast());
        assertTrue(db.getAllExcludedFolders().isEmpty());
        assertEquals(3, folders.getAdapter().getCount());

        // Counting toasts checks that clearing lyrics shows exactly one, whatever its text.
        // Afterwards getAllLyrics returns null.
        int toasts = ShadowToast.shownToastCount();
        click(openSettings(), R.id.clear_lyrics_text);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(db.getAllLyrics());
    }

    /** The document picker's provider: names a picked file by its last path segment. */
    public static class PickedFiles extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets one DISPLAY_NAME row holding the uri's last path segment. The picker
         * uri's path repeats the file's absolute path, so that segment is the file's own name.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A content uri for file as the picker hands it over, reading the file's content. */
    private Uri picked(File file) throws Exception {
        // Registers the provider under the authority picker and supplies the file's bytes for that
        // uri. The bytes are read now, so later changes to the file are not seen.
        Robolectric.setupContentProvider(PickedFiles.class, "picker");
        Uri uri = Uri.parse("content://picker" + file.getAbsolutePath());
        byte[] content = Files.readAllBytes(file.toPath());
        shadowOf(activity().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(content));
        return uri;
    }

    /** The user picks uri in the document picker that the restore opened. */
    private void pick(Uri uri) {
        // Takes the activity started for result, checks that it is ACTION_GET_CONTENT, and answers
        // it with RESULT_OK and the picked uri.
        Intent request = shadowOf(activity()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(activity()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** Waits for the background work's toast. */
    private static void awaitToast(String start) throws InterruptedException {
        // Polls up to 1000 times, 10 ms apart (about 10 s), idling each time so the worker's
        // posted toast can show. String.valueOf turns a missing toast into the text null, so
        // startsWith cannot throw.
        for (int i = 0; i < 1000 && !String.valueOf(toast()).startsWith(start); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(toast(), toast().startsWith(start));
    }

    /** The only backup written, in external storage's Crimson folder. */
    private static File backupFile() {
        // Exactly one file ending in .crimson must be present, so each test is expected to write a
        // single backup.
        File[] files = new File(Environment.getExternalStorageDirectory(), "Crimson").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".crimson"));
        return files[0];
    }

    @Test
    public void backUpAndRestorePlaylists() throws Exception {
        db.createNewPlaylist(-101L, "Road trip", 2);
        // Playlist -101 holds songs 11 and 12 before launch. After the backup it is deleted,
        // restored from the picked file, and must come back with the same name and song order.
        db.addSongsToPlaylist(-101L, new ArrayList<>(Arrays.asList(11L, 12L)), new ArrayList<>());
        app = TestLibrary.launch(temp);
        click(openSettings(), R.id.backup_restore_playlist);
        View backup = shown("backup playlists");
        click(backup, R.id.backup_text);
        // The playlist backup asks for confirmation before writing. The lyrics backup below writes
        // without asking.
        answer(dialog(R.string.backup_playlist_note), BUTTON_POSITIVE);
        awaitToast("Saved at Internal/Crimson/playlists-backup-");
        File file = backupFile();

        db.deletePlaylist(-101L);
        click(backup, R.id.restore_text);
        answer(dialog(R.string.restore_playlist_note), BUTTON_POSITIVE);
        pick(picked(file));
        awaitToast("Restored");
        assertEquals("Road trip", db.getPersonalPlaylists().get(0).getPlaylistName());
        assertEquals(Arrays.asList(11, 12), db.getPlaylistSongs(-101L));
    }

    @Test
    public void backUpAndRestoreLyrics() throws Exception {
        app = TestLibrary.launch(temp);
        click(openSettings(), R.id.backup_restore_lyrics);
        View backup = shown("backup lyrics");
        click(backup, R.id.backup_text);
        // With no lyrics saved, the backup refuses with a toast and writes nothing.
        assertEquals("There are no saved lyrics to back up", toast());

        db.addLyrics(7L, "Anchor", "Night Harbour", "Hold fast");
        click(backup, R.id.backup_text);
        awaitToast("Saved at Internal/Crimson/lyrics-backup-");
        db.removeAllLyrics();
        click(backup, R.id.restore_text);
        pick(picked(backupFile()));
        awaitToast("Restored");
        assertEquals("Hold fast", db.getAllLyrics().getLyricsList().get(0).getLyricsText());
    }

    @Test
    public void restoreRefusesFilesOfAnotherKind() throws Exception {
        app = TestLibrary.launch(temp);
        click(openSettings(), R.id.backup_restore_lyrics);
        View backup = shown("backup lyrics");
        File notJson = temp.newFile("notes.crimson");
        Files.write(notJson.toPath(), "my notes".getBytes());
        // Three files fail: a .txt name, a file uri whose name lacks the .crimson ending, and a
        // .crimson file holding plain text. Each must give the not-valid toast.
        for (Uri uri : new Uri[]{picked(temp.newFile("notes.txt")), Uri.fromFile(temp.newFile("lyrics-backup")), picked(notJson)}) {
            click(backup, R.id.restore_text);
            pick(uri);
            assertEquals("This is not a valid backup file", toast());
        }
        click(backup, R.id.restore_text);
        // A data: uri goes down a different failure path and gives the generic error toast.
        pick(Uri.parse("data:,x"));
        assertEquals("Something went wrong", toast());
    }

    @Test
    public void backupEndingAfterTheScreenTurnsIsDropped() throws Exception {
        db.addLyrics(7L, "Anchor", "Night Harbour", "Hold fast");
        app = TestLibrary.launch(temp);
        click(openSettings(), R.id.backup_restore_lyrics);
        shown("backup lyrics").findViewById(R.id.backup_text).performClick();
        // The screen turns while the backup is written; on a device an error in its result kills the app.
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = main.getUncaughtExceptionHandler();
        // Any uncaught exception on the main thread during the recreate and the wait fails the
        // test. The previous handler is put back afterwards.
        main.setUncaughtExceptionHandler((thread, e) -> { throw new AssertionError(e); });
        // Recreating while the worker writes means its result arrives after the activity that
        // started it is gone.
        app.controller.recreate();
        File dir = new File(Environment.getExternalStorageDirectory(), "Crimson");
        // Waits up to 5 s for the file to appear, then 200 ms more and an idle, so the finished
        // result is delivered while the failing handler is still set.
        for (int i = 0; i < 500 && (dir.list() == null || dir.list().length == 0); i++)
            Thread.sleep(10);
        Thread.sleep(200);
        idle();
        main.setUncaughtExceptionHandler(handler);
        // The backup file must still have been written even though its result arrived after the
        // recreate.
        backupFile();
    }
}
