/*
 * Persists the music player's last played song, the source of the current play queue, equalizer
 * and bass settings, display options and several one-time flags in the app's default
 * SharedPreferences, using static setter and getter pairs that each address one string key. Each
 * setter opens an editor, puts a typed value (setLastSong puts two) and calls apply(), which
 * updates the in-memory map at once and writes to disk in the background. Each getter reads its
 * key with a hard-coded default that is returned when nothing has been stored yet. The class keeps
 * no state of its own: all methods share only the preference file reached through the passed
 * Context, so any Context of the same app sees the same values.
 */
package com.zalrevio.musicplayer.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds only static members, so callers use it without creating an instance.
 */
public class SharedPreferenceHandler {

    /**
     * The key strings, not the constant names, identify each value in the preference file.
     * Changing a string leaves the old stored value unreachable, and its getter then falls back to
     * the default. Each key must also be read with the same type it was written with, because
     * reading it as another type throws ClassCastException.
     */
    private static final String LAST_SONG = "Last Song";
    private static final String LAST_POSITION = "Last Position";
    private static final String LAST_ALBUM = "Last Album";

    /**
     * Each current-playlist source has its own independent boolean, and most have a paired ID key.
     * Setting one flag does not clear the others, so a caller switching sources has to reset the
     * old flag itself. If it does not, several flags can read true at once.
     */
    private static final String IS_CURRENT_PLAYLIST_ALLSONGS = "Is Current Playlist All Songs";
    private static final String IS_CURRENT_PLAYLIST_MOST_PLAYED = "Is Current Playlist Most Played";
    private static final String IS_CURRENT_PLAYLIST_LAST_ADDED = "Is Current Playlist Last Added";
    private static final String IS_CURRENT_PLAYLIST_ALBUM = "Is Current Playlist Album";
    /**
     * The text of this key differs from the text of IS_CURRENT_PLAYLIST_ALBUM, so the boolean flag
     * and the long ID never collide in the file.
     */
    private static final String CURRENT_PLAYLIST_ALBUM_ID = "Is Current Playlist Album ID";
    private static final String IS_CURRENT_PLAYLIST_ARTIST = "Is Current Playlist Artist";
    private static final String CURRENT_PLAYLIST_ARTIST_ID = "Current Playlist Artist ID";
    private static final String IS_CURRENT_PLAYLIST_FOLDER = "Is Current Playlist Folder";
    private static final String CURRENT_PLAYLIST_FOLDER = "Current Playlist Folder";
    private static final String IS_CURRENT_PLAYLIST_GENRE = "Is Current Playlist Genre";
    private static final String CURRENT_PLAYLIST_GENRE_ID = "Current Playlist Genre ID";
    private static final String IS_CURRENT_PLAYLIST_DEFAULT_PLAYLIST = "Is Current Playlist Default Playlist";
    private static final String CURRENT_PLAYLIST_DEFAULT_PLAYLIST_ID = "Current Playlist Default Playlist ID";
    private static final String IS_CURRENT_PLAYLIST_PERSONAL_PLAYLIST = "Is Current Playlist Personal Playlist";
    private static final String CURRENT_PLAYLIST_PERSONAL_PLAYLIST_ID = "Is Current Playlist Personal Playlist ID";
    private static final String IS_CURRENT_PLAYLIST_PANEL_PLAYLIST = "Is Current Playlist Panel Playlist";
    private static final String CURRENT_PLAYLIST_PANEL_PLAYLIST_ID = "Is Current Playlist Panel Playlist ID";

    private static final String ALBUM_ART_AVAILABLE = "Album Art Available";
    private static final String IS_TIMER_ON = "Is Timer On";
    private static final String PLAYING_ALBUM_ART_CHANGED_FROM_SONGLIST = "Playing album art changed from songlist";
    private static final String REPEAT_MODE_ON = "Repeaat Mode On";
    private static final String SHUFFLE_MODE_ON = "Shuffle Mode On";
    private static final String EQUALIZER_MODE = "Equalizer Mode";

    /**
     * Keys for the stored lower and upper band levels, read back with extreme defaults so that an
     * unset value stands out from any real level.
     */
    private static final String BAND_MIN = "Band Min";
    private static final String BAND_MAX = "Band Max";

    /**
     * The custom preset keeps five separate integer keys, one per band, plus a flag that records
     * whether the custom values are in use.
     */
    private static final String IS_PRESET_CUSTOM = "Is Preset Custom";
    private static final String CUSTOM_BAND1 = "Band 1";
    private static final String CUSTOM_BAND2 = "Band 2";
    private static final String CUSTOM_BAND3 = "Band 3";
    private static final String CUSTOM_BAND4 = "Band 4";
    private static final String CUSTOM_BAND5 = "Band 5";


    private static final String ROTATE_DISK = "Rotate Disk";
    private static final String SWIPE_ENABLE = "Swipe Enable";

    private static final String VERSION_3_9_9_LOG = "Version 3.9.9 changelog";
    private static final String VERSION_4_0_0_LOG = "Version 4.0.0 changelog";
    private static final String CLEAR_FOLDER_EXECUTED = "Clear Folder Executed";

    private static final String EQUALIZER_ON = "Equalizer on";
    private static final String SCREEN_ON = "Screen On";
    private static final String SHOW_REVIEW_MESSAGE = "Show donate dilaog";
    private static final String APP_START_COUNT_FOR_JADE = "App start count for jade";
    private static final String APP_START_COUNT_FOR_REVIEW = "App start count for review";
    private static final String THEME_COLOR = "Theme Color";
    private static final String FONT = "font";
    private static final String BASS_BOOST_STRENGTH = "Bass Boost Strength";
    private static final String COLOR_BACKGROUND = "Color Background";

    private static final String ALBUM_SORT_PREF = "Album sort pref";
    private static final String ARTIST_SORT_PREF = "Artist sort pref";

    private static final String CUSTOM_ID_UPDATED = "Custom Id updated";

    private static final String STORAGE_PERMISSION_GRANTED = "Storage Permission Granted";

    private static final String REPLACE_ROTATING_DISK = "Replace Rotating Disk";
    private static final String REPLACE_DISK_INFO = "Replace Disk Info";

    private static final String DEFAULT_PLAYLISTS_CREATED = "Default playlists created";

    private static final String FIREBASE_MESSAGE_ROOT = "firebase_message_root";

    private static final String LYRICS_SCROLL_ENABLED = "lyrics_scroll_enabled";
    private static final String LYRICS_FETCH_TIME = "LYRICS_FETCH_TIME";


    /**
     * Every accessor goes through this helper, so all keys live in the single default preference
     * file for the app. Switching to a named file here would move every value at once and leave
     * earlier saved data behind.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * apply() does not report failure. Until the background write finishes, the new value is
     * visible to readers in this process but is not yet on disk.
     */
    public static void setCustomIdUpdated(Context context, boolean isUpdated) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(CUSTOM_ID_UPDATED, isUpdated);
        editor.apply();
    }

    /**
     * Returns false until setCustomIdUpdated(true) has been called once, so the first run of the
     * app always reads false.
     */
    public static boolean getCustomIdUpdated(Context context) {
        return getSharedPreferences(context).getBoolean(CUSTOM_ID_UPDATED, false);
    }

    /**
     * The parameter is a boxed Long, while putLong takes a primitive. A null argument is unboxed
     * before the call and throws NullPointerException.
     */
    public static void setLastAlbum(Context context, Long albumID) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(LAST_ALBUM, albumID);
        editor.apply();
    }

    /**
     * Returns 0L when no album was saved, boxed into a Long, so the result is never null.
     */
    public static Long getLastAlbum(Context context) {
        return getSharedPreferences(context).getLong(LAST_ALBUM, 0L);
    }

    /**
     * Song ID and position are put into one editor and applied together. A reader therefore sees
     * both new values or neither, never a new ID paired with an old position. A null songID throws
     * NullPointerException on unboxing before anything is written.
     */
    public static void setLastSong(Context context, Long songID, int position) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(LAST_SONG, songID);
        editor.putInt(LAST_POSITION, position);
        editor.apply();
    }

    /**
     * Uses -1 as the default, unlike getLastAlbum's 0L. A fresh install returns -1 here and 0 from
     * getLastPosition.
     */
    public static Long getLastSong(Context context) {
        return getSharedPreferences(context).getLong(LAST_SONG, -1);
    }

    /**
     * Defaults to 0 when setLastSong has never run.
     */
    public static int getLastPosition(Context context) {
        return getSharedPreferences(context).getInt(LAST_POSITION, 0);
    }

    /**
     * Writes only this one flag; the other current-playlist flags keep whatever they held before.
     */
    public static void setIsCurrentPlaylistAllSongs(Context context, boolean isAllSongs) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(IS_CURRENT_PLAYLIST_ALLSONGS, isAllSongs);
        editor.apply();
    }

    /**
     * Defaults to true, so before any source has been saved the queue reads as all songs.
     */
    public static boolean getIsCurrentPlaylistAllSongs(Context context) {
        return getSharedPreferences(context).getBoolean(IS_CURRENT_PLAYLIST_ALLSONGS, true);
    }

    public static void setIsCurrentPlaylistMostPlayed(Context context, boolean isMostPlayed) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(IS_CURRENT_PLAYLIST_MOST_PLAYED, isMostPlayed);
        editor.apply();
    }

    /**
     * Also defaults to true. On a fresh install both this and getIsCurrentPlaylistAllSongs return
     * true at the same time, so a caller that checks this flag first treats an untouched install
     * as most-played.
     */
    public static boolean getIsCurrentPlaylistMostPlayed(Context context) {
        return getSharedPreferences(context).getBoolean(IS_CURRENT_PLAYLIST_MOST_PLAYED, true);
    }

    public static void setIsCurrentPlaylistLastAdded(Context context, boolean isLastAdded) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(IS_CURRENT_PLAYLIST_LAST_ADDED, isLastAdded);
        editor.apply();
    }

    /**
     * Defaults to false, like every other current-playlist flag except all-songs and most-played.
     */
    public static boolean getIsCurrentPlaylistLastAdded(Context context) {
        return getSharedPreferences(context).getBoolean(IS_CURRENT_PLAYLIST_LAST_ADDED, false);
    }

    public static void setIsCurrentPlaylistAlbum(Context context, boolean isAlbum) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(IS_CURRENT_PLAYLIST_ALBUM, isAlbum);
        editor.apply();
    }

    public static boolean getIsCurrentPlaylistAlbum(Context context) {
        return getSharedPreferences(context).getBoolean(IS_CURRENT_PLAYLIST_ALBUM, false);
    }

    /**
     * Stored separately from the album flag. An ID left over from an earlier album stays in place
     * until it is overwritten.
     */
    public static void setCurrentPlaylistAlbumID(Context context, long albumID) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(CURRENT_PLAYLIST_ALBUM_ID, albumID);
        editor.apply();
    }

    /**
     * Returns 0L when no album ID has been stored.
     */
    public static long getCurrentPlaylistAlbumID(Context context) {
        return getSharedPreferences(context).getLong(CURRENT_PLAYLIST_ALBUM_ID, 0L);
    }

    public static void setIsCurrentPlaylistArtist(Context context, boolean isArtist) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(IS_CURRENT_PLAYLIST_ARTIST, isArtist);
        editor.apply();
    }

    public static boolean getIsCurrentPlaylistArtist(Context context) {
        return getSharedPreferences(context).getBoolean(IS_CURRENT_PLAYLIST_ARTIST, false);
    }

    /**
     * The artist ID is kept independently of the artist flag, so the two are written by separate
     * calls.
     */
    public static void setCurrentPlaylistArtistID(Context context, long artistID) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(CURRENT_PLAYLIST_ARTIST_ID, artistID);
        editor.apply();
    }

    /**
     * Returns 0L when unset.
     */
    public static long getCurrentPlaylistArtistID(Context context) {
        return getSharedPreferences(context).getLong(CURRENT_PLAYLIST_ARTIST_ID, 0L);
    }

    public static void setIsCurrentPlaylistFolder(Context context, boolean isFolder) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(IS_CURRENT_PLAYLIST_FOLDER, isFolder);
        editor.apply();
    }

    public static boolean getIsCurrentPlaylistFolder(Context context) {
        return getSharedPreferences(context).getBoolean(IS_CURRENT_PLAYLIST_FOLDER, false);
    }

    /**
     * Folders are saved by name as a string, not by a numeric ID like the other sources.
     */
    public static void setCurrentPlaylistFolder(Context context, String folderName) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(CURRENT_PLAYLIST_FOLDER, folderName);
        editor.apply();
    }

    /**
     * When no folder was saved, the default string is returned rather than null.
     */
    public static String getCurrentPlaylistFolder(Context context) {
        return getSharedPreferences(context).getString(CURRENT_PLAYLIST_FOLDER, "");
    }

    public static void setIsCurrentPlaylistGenre(Context context, boolean isGenre) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(IS_CURRENT_PLAYLIST_GENRE, isGenre);
        editor.apply();
    }

    public static boolean getIsCurrentPlaylistGenre(Context context) {
        return getSharedPreferences(context).getBoolean(IS_CURRENT_PLAYLIST_GENRE, false);
    }

    /**
     * The genre ID keeps its last value even after the genre flag is cleared.
     */
    public static void setCurrentPlaylistGenreID(Context context, long genreID) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(CURRENT_PLAYLIST_GENRE_ID, genreID);
        editor.apply();
    }

    /**
     * Returns 0L when unset.
     */
    public static long getCurrentPlaylistGenreID(Context context) {
        return getSharedPreferences(context).getLong(CURRENT_PLAYLIST_GENRE_ID, 0L);
    }

    public static void setIsCurrentPlaylistDefaultPlaylist(Context context, boolean isDefaultPlaylist) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(IS_CURRENT_PLAYLIST_DEFAULT_PLAYLIST, isDefaultPlaylist);
        editor.apply();
    }

    public static boolean getIsCurrentPlaylistDefaultPlaylist(Context context) {
        return getSharedPreferences(context).getBoolean(IS_CURRENT_PLAYLIST_DEFAULT_PLAYLIST, false);
    }

    /**
     * Holds the ID used when the default-playlist flag is set.
     */
    public static void setCurrentPlaylistDefaultPlaylistID(Context context, long defaultPlaylistID) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(CURRENT_PLAYLIST_DEFAULT_PLAYLIST_ID, defaultPlaylistID);
        editor.apply();
    }

    /**
     * Returns 0L when unset.
     */
    public static long getCurrentPlaylistDefaultPlaylistID(Context context) {
        return getSharedPreferences(context).getLong(CURRENT_PLAYLIST_DEFAULT_PLAYLIST_ID, 0L);
    }

    public static void setIsCurrentPlaylistPersonalPlaylist(Context context, boolean isPersonalPlaylist) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(IS_CURRENT_PLAYLIST_PERSONAL_PLAYLIST, isPersonalPlaylist);
        editor.apply();
    }

    public static boolean getIsCurrentPlaylistPersonalPlaylist(Context context) {
        return getSharedPreferences(context).getBoolean(IS_CURRENT_PLAYLIST_PERSONAL_PLAYLIST, false);
    }

    /**
     * Holds the ID used when the personal-playlist flag is set.
     */
    public static void setCurrentPlaylistPersonalPlaylistID(Context context, long personalPlaylistID) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(CURRENT_PLAYLIST_PERSONAL_PLAYLIST_ID, personalPlaylistID);
        editor.apply();
    }

    /**
     * Returns 0L when unset.
     */
    public static long getCurrentPlaylistPersonalPlaylistID(Context context) {
        return getSharedPreferences(context).getLong(CURRENT_PLAYLIST_PERSONAL_PLAYLIST_ID, 0L);
    }

    public static void setIsCurrentPlaylistPanelPlaylist(Context context, boolean isPanelPlaylist) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(IS_CURRENT_PLAYLIST_PANEL_PLAYLIST, isPanelPlaylist);
        editor.apply();
    }

    public static boolean getIsCurrentPlaylistPanelPlaylist(Context context) {
        return getSharedPreferences(context).getBoolean(IS_CURRENT_PLAYLIST_PANEL_PLAYLIST, false);
    }

    /**
     * Holds the ID used when the panel-playlist flag is set.
     */
    public static void setCurrentPlaylistPanelPlaylistID(Context context, long panelPlaylistID) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(CURRENT_PLAYLIST_PANEL_PLAYLIST_ID, panelPlaylistID);
        editor.apply();
    }

    /**
     * Returns 0L when unset, like every other playlist ID getter here.
     */
    public static long getCurrentPlaylistPanelPlaylistID(Context context) {
        return getSharedPreferences(context).getLong(CURRENT_PLAYLIST_PANEL_PLAYLIST_ID, 0L);
    }

    /**
     * Only a setter exists for this key in this class.
     */
    public static void setAlbumArtAvailable(Context context, boolean isAvailable) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(ALBUM_ART_AVAILABLE, isAvailable);
        editor.apply();
    }

    /**
     * Records the timer's on or off state so that it outlives the process.
     */
    public static void setTimerStatus(Context context, boolean status) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(IS_TIMER_ON, status);
        editor.apply();
    }

    /**
     * Returns false on a fresh install.
     */
    public static boolean getTimerStatus(Context context) {
        return getSharedPreferences(context).getBoolean(IS_TIMER_ON, false);
    }

    public static void setPlayingAlbumArtChangedFromSonglist(Context context, boolean isChanged) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(PLAYING_ALBUM_ART_CHANGED_FROM_SONGLIST, isChanged);
        editor.apply();
    }

    /**
     * Defaults to false, so the state is only reported after an explicit
     * setPlayingAlbumArtChangedFromSonglist(true).
     */
    public static boolean getPlayingAlbumArtChangedFromSonglist(Context context) {
        return getSharedPreferences(context).getBoolean(PLAYING_ALBUM_ART_CHANGED_FROM_SONGLIST, false);
    }

    /**
     * Repeat is stored as a single boolean, so only the on and off states can be represented.
     */
    public static void setRepeatMode(Context context, boolean mode) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(REPEAT_MODE_ON, mode);
        editor.apply();
    }

    public static boolean getRepeatMode(Context context) {
        return getSharedPreferences(context).getBoolean(REPEAT_MODE_ON, false);
    }

    public static void setShuffleMode(Context context, boolean mode) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(SHUFFLE_MODE_ON, mode);
        editor.apply();
    }

    /**
     * Returns false when shuffle has never been set.
     */
    public static boolean getShuffleMode(Context context) {
        return getSharedPreferences(context).getBoolean(SHUFFLE_MODE_ON, false);
    }

    /**
     * Stores the preset as its display string, so a later lookup depends on the exact text that
     * was saved.
     */
    public static void setEqualizerMode(Context context, String currentPreset) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(EQUALIZER_MODE, currentPreset);
        editor.apply();
    }

    public static String getEqualizerMode(Context context) {
        // Returns "Normal" when no preset was saved.
        return getSharedPreferences(context).getString(EQUALIZER_MODE, "Normal");
    }

    /**
     * Stores the lower band level under its own key. setBandMin and setBandMax are separate calls,
     * and each is applied on its own.
     */
    public static void setBandMin(Context context, int bandMin) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(BAND_MIN, bandMin);
        editor.apply();
    }

    public static int getBandMin(Context context) {
        // The default is Integer.MAX_VALUE, larger than any level that could have been stored. For
        // example, an unset minimum returns 2147483647.
        return getSharedPreferences(context).getInt(BAND_MIN, Integer.MAX_VALUE);
    }

    public static void setBandMax(Context context, int bandMax) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(BAND_MAX, bandMax);
        editor.apply();
    }

    public static int getBandMax(Context context) {
        // The default is Integer.MIN_VALUE, the mirror of getBandMin. An unset pair returns a
        // minimum above the maximum, which a caller can test for.
        return getSharedPreferences(context).getInt(BAND_MAX, Integer.MIN_VALUE);
    }

    /**
     * Only marks whether the custom band values apply; the band values themselves are written by
     * setCustomBand1 through setCustomBand5.
     */
    public static void setIsPresetCustom(Context context, boolean isCustom) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(IS_PRESET_CUSTOM, isCustom);
        editor.apply();
    }

    public static boolean getIsPresetCustom(Context context) {

        // Returns false on a fresh install, so the custom bands are not reported as active until
        // this flag is set.
        return getSharedPreferences(context).getBoolean(IS_PRESET_CUSTOM, false);
    }

    /**
     * Each band is written by its own call and apply(). Saving all five takes five separate
     * writes, and a reader between them can see a mix of old and new bands.
     */
    public static void setCustomBand1(Context context, int band1) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(CUSTOM_BAND1, band1);
        editor.apply();

    }

    public static int getCustomBand1(Context context) {
        // Returns Integer.MIN_VALUE when band 1 has never been saved, the same default used for
        // bands 2 to 5.
        return getSharedPreferences(context).getInt(CUSTOM_BAND1, Integer.MIN_VALUE);
    }

    public static void setCustomBand2(Context context, int band2) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(CUSTOM_BAND2, band2);
        editor.apply();
    }


    /**
     * Returns Integer.MIN_VALUE when unset.
     */
    public static int getCustomBand2(Context context) {
        return getSharedPreferences(context).getInt(CUSTOM_BAND2, Integer.MIN_VALUE);
    }

    public static void setCustomBand3(Context context, int band3) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(CUSTOM_BAND3, band3);
        editor.apply();

    }

    /**
     * Returns Integer.MIN_VALUE when unset.
     */
    public static int getCustomBand3(Context context) {
        return getSharedPreferences(context).getInt(CUSTOM_BAND3, Integer.MIN_VALUE);
    }


    public static void setCustomBand4(Context context, int band4) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(CUSTOM_BAND4, band4);
        editor.apply();
    }

    /**
     * Returns Integer.MIN_VALUE when unset.
     */
    public static int getCustomBand4(Context context) {
        return getSharedPreferences(context).getInt(CUSTOM_BAND4, Integer.MIN_VALUE);
    }

    public static void setCustomBand5(Context context, int band5) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(CUSTOM_BAND5, band5);
        editor.apply();
    }


    /**
     * Returns Integer.MIN_VALUE when unset. A caller can compare against it to find bands that
     * were never saved.
     */
    public static int getCustomBand5(Context context) {
        return getSharedPreferences(context).getInt(CUSTOM_BAND5, Integer.MIN_VALUE);
    }

    /**
     * Defaults to true, so the option reads as enabled until it is switched off.
     */
    public static boolean getRotateDisk(Context context) {
        return getSharedPreferences(context).getBoolean(ROTATE_DISK, true);
    }

    public static void setRotateDisk(Context context, boolean rotate) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(ROTATE_DISK, rotate);
        editor.apply();
    }

    /**
     * Defaults to true, so the option reads as enabled until it is switched off.
     */
    public static boolean getSwipeEnable(Context context) {
        return getSharedPreferences(context).getBoolean(SWIPE_ENABLE, true);
    }

    public static void setSwipeEnable(Context context, boolean swipeEnable) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(SWIPE_ENABLE, swipeEnable);
        editor.apply();
    }

    /**
     * Defaults to true. The method reads true on every start until setVersion4_0_0_Log(false) has
     * been called.
     */
    public static boolean getVersion4_0_0_Log(Context context) {
        return getSharedPreferences(context).getBoolean(VERSION_4_0_0_LOG, true);
    }

    public static void setVersion4_0_0_Log(Context context, boolean showLog) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(VERSION_4_0_0_LOG, showLog);
        editor.apply();
    }

    /**
     * Defaults to true, so a fresh install reads this as already executed.
     */
    public static boolean getClearFolderExecuted(Context context) {
        return getSharedPreferences(context).getBoolean(CLEAR_FOLDER_EXECUTED, true);
    }

    public static void setClearFolderExecuted(Context context, boolean clearFolderExecuted) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(CLEAR_FOLDER_EXECUTED, clearFolderExecuted);
        editor.apply();
    }

    /**
     * Defaults to true, so the equalizer reads as on before any choice is saved.
     */
    public static boolean getEqualizerOn(Context context) {
        return getSharedPreferences(context).getBoolean(EQUALIZER_ON, true);
    }

    public static void setEqualizerOn(Context context, boolean on) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(EQUALIZER_ON, on);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean getScreenOn(Context context) {
        return getSharedPreferences(context).getBoolean(SCREEN_ON, false);
    }

    public static void setScreenOn(Context context, boolean on) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(SCREEN_ON, on);
        editor.apply();
    }

    /**
     * Defaults to true. It keeps reading true until setShowReviewMessage(false) has been stored.
     */
    public static boolean getShowReviewMessage(Context context) {
        return getSharedPreferences(context).getBoolean(SHOW_REVIEW_MESSAGE, true);
    }

    public static void setShowReviewMessage(Context context, boolean show) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(SHOW_REVIEW_MESSAGE, show);
        editor.apply();


    }

    /**
     * Returns 0 before any count is stored. The counter only changes through
     * setAppStartCountForReview; nothing here increments it.
     */
    public static int getAppStartCountForReview(Context context) {


        return getSharedPreferences(context).getInt(APP_START_COUNT_FOR_REVIEW, 0);
    }

    /**
     * Overwrites the count with the given value. Incrementing needs a get, add one and set by the
     * caller, and two such sequences running at once can lose an update.
     */
    public static void setAppStartCountForReview(Context context, int count) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(APP_START_COUNT_FOR_REVIEW, count);
        editor.apply();
    }

    public static int getAppStartCountForJadeDownload(Context context) {


        // Unlike the review counter, this one starts at 17 when nothing has been stored.
        return getSharedPreferences(context).getInt(APP_START_COUNT_FOR_JADE, 17);
    }

    public static void setAppStartCountForJadeDownload(Context context, int count) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(APP_START_COUNT_FOR_JADE, count);
        editor.apply();
    }

    public static int getThemeColor(Context context) {
        // Returns the stored int unchanged, or the fixed default constant when no color has been
        // saved.
        return getSharedPreferences(context).getInt(THEME_COLOR, -1572864);
    }

    public static void setThemeColor(Context context, int colorPrimary) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(THEME_COLOR, colorPrimary);
        editor.apply();
    }

    public static String getFont(Context context) {
        // Defaults to the path string "fonts/font1.ttf" when no font is saved.
        return getSharedPreferences(context).getString(FONT, "fonts/font1.ttf");
    }

    public static void setFont(Context context, String font) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(FONT, font);
        editor.apply();
    }

    /**
     * Stored as an int and narrowed to short on read. Values outside -32768..32767 wrap around;
     * for example, 40000 reads back as 40000 - 65536 = -25536. Unset reads as 0.
     */
    public static short getBassBoostStrength(Context context) {
        return (short) getSharedPreferences(context).getInt(BASS_BOOST_STRENGTH, 0);
    }

    /**
     * Accepts any int without range checking; narrowing only happens in getBassBoostStrength.
     */
    public static void setBassBoostStrength(Context context, int strength) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(BASS_BOOST_STRENGTH, strength);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean getColorBackGround(Context context) {
        return getSharedPreferences(context).getBoolean(COLOR_BACKGROUND, false);
    }

    public static void setColorBackGround(Context context, boolean colorBackground) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(COLOR_BACKGROUND, colorBackground);
        editor.apply();
    }

    /**
     * Defaults to true, so alphabetical album sorting is reported until it is switched off.
     */
    public static boolean getAlbumSortAlphabet(Context context) {
        return getSharedPreferences(context).getBoolean(ALBUM_SORT_PREF, true);
    }

    public static void setAlbumSortAlphabet(Context context, boolean sort) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(ALBUM_SORT_PREF, sort);
        editor.apply();
    }

    /**
     * Defaults to true.
     */
    public static boolean getArtistSortAlbum(Context context) {
        return getSharedPreferences(context).getBoolean(ARTIST_SORT_PREF, true);
    }

    public static void setArtistSortAlbum(Context context, boolean sortByAlbum) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(ARTIST_SORT_PREF, sortByAlbum);
        editor.apply();
    }

    /**
     * A stored flag only. It reports what was last saved here, not the permission's current state,
     * and defaults to false.
     */
    public static boolean getStoragePermissionGranted(Context context) {
        return getSharedPreferences(context).getBoolean(STORAGE_PERMISSION_GRANTED, false);
    }

    public static void setStoragePermissionGranted(Context context, boolean storagePermissionGranted) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(STORAGE_PERMISSION_GRANTED, storagePermissionGranted);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean getReplaceRotatingDisk(Context context) {
        return getSharedPreferences(context).getBoolean(REPLACE_ROTATING_DISK, false);
    }

    public static void setReplaceRotatingDisk(Context context, boolean replace) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(REPLACE_ROTATING_DISK, replace);
        editor.apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean getReplaceDiskInfo(Context context) {
        return getSharedPreferences(context).getBoolean(REPLACE_DISK_INFO, false);
    }

    public static void setReplaceDiskInfo(Context context, boolean replace) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(REPLACE_DISK_INFO, replace);
        editor.apply();
    }

    /**
     * Defaults to false, so this reads as not yet created until setDefaultPlaylistsCreated(true)
     * is stored.
     */
    public static boolean defaultPlaylistsCreated(Context context) {
        return getSharedPreferences(context).getBoolean(DEFAULT_PLAYLISTS_CREATED, false);
    }

    public static void setDefaultPlaylistsCreated(Context context, boolean created) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(DEFAULT_PLAYLISTS_CREATED, created);
        editor.apply();
    }

    public static String getFirebaseMessageRoot(Context context) {
        // The only getter here with a null default, so callers have to handle null when nothing
        // has been stored.
        return getSharedPreferences(context).getString(FIREBASE_MESSAGE_ROOT, null);
    }

    /**
     * Stores the given string as is.
     */
    public static void setFirebaseMessageRoot(Context context, String firebaseMessage) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(FIREBASE_MESSAGE_ROOT, firebaseMessage);
        editor.apply();
    }

    public static boolean getLyricsScrollEnabled(Context context) {
        // Defaults to true.
        return getSharedPreferences(context).getBoolean(LYRICS_SCROLL_ENABLED, true);
    }

    public static void setLyricsScrollEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(LYRICS_SCROLL_ENABLED, enabled);
        editor.apply();
    }

    public static Long getLyricsFetchTime(Context context) {
        // Returns a boxed Long holding -1L when no fetch time has been stored.
        return getSharedPreferences(context).getLong(LYRICS_FETCH_TIME, -1L);
    }

    /**
     * The parameter is a boxed Long, so a null argument throws NullPointerException on unboxing
     * before the editor is applied.
     */
    public static void setLyricsFetchTime(Context context, Long fetchTime) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(LYRICS_FETCH_TIME, fetchTime);
        editor.apply();
    }


}
