// Stand-in for Android's media store provider (authority "media") under Robolectric: it scans a folder of
// MP3 files with mp3agic into an in-memory SQLite database and answers the app's audio, album, artist,
// genre and playlist queries, serves embedded album art and rescans a file on ACTION_MEDIA_SCANNER_SCAN_FILE.
package stubs.mediastore;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.mpatric.mp3agic.ID3Wrapper;
import com.mpatric.mp3agic.Mp3File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private static final int AUDIO = 0, ALBUMS = 1, ARTISTS = 2, GENRES = 3, PLAYLISTS = 4, GENRE_MEMBERS = 5,
            PLAYLIST_MEMBERS = 6, PLAYLIST_MEMBER = 7, ALBUMART = 8;
    /** Table or view read for each match; the members matches also filter on the id in the path. */
    private static final String[] TABLES = {"audio", "albums", "artists", "genres", "playlists", "audio", "playlist_audio"};
    private static final String[] ID_COLUMNS = {null, null, null, null, null, "genre_id", "playlist_id"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[] paths = {"audio/media", "audio/albums", "audio/artists", "audio/genres", "audio/playlists",
                "audio/genres/#/members", "audio/playlists/#/members", "audio/playlists/#/members/#", "audio/albumart/#"};
        for (int i = 0; i < paths.length; i++)
            MATCHER.addURI(MediaStore.AUTHORITY, "external/" + paths[i], i);
    }

    private SQLiteDatabase db;
    private File musicDir;
    private final Map<Long, byte[]> albumArt = new HashMap<>();

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            scanFile(new File(intent.getData().getPath()));
            notifyChange();
        }
    };

    /**
     * Registers the provider for "media", scans musicDir (recursively), makes every file playable by
     * MediaPlayer and listens for ACTION_MEDIA_SCANNER_SCAN_FILE. Call again in each test: Robolectric
     * forgets providers and media infos between tests.
     */
    public static MediaStoreProvider install(Application app, File musicDir) {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        provider.musicDir = musicDir;
        provider.rescan();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        app.registerReceiver(provider.scanReceiver, filter, Context.RECEIVER_EXPORTED);
        return provider;
    }

    @Override
    public boolean onCreate() {
        // The database lives only in memory, so its rows do not outlast this provider instance,
        // unlike Android's media provider, which keeps its database on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT, album TEXT,"
                + " album_id INTEGER, artist_id INTEGER, genre TEXT, genre_id INTEGER, duration INTEGER, year INTEGER,"
                + " track INTEGER, date_added INTEGER, is_music INTEGER)");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, COUNT(*) AS numsongs FROM audio GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums,"
                + " COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
        db.execSQL("CREATE VIEW genres AS SELECT genre_id AS _id, genre AS name FROM audio WHERE genre_id IS NOT NULL GROUP BY genre_id");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT, date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
        db.execSQL("CREATE VIEW playlist_audio AS SELECT m._id AS _id, m.playlist_id, m.audio_id, m.play_order, a._data, a.title,"
                + " a.artist, a.album, a.album_id, a.artist_id, a.duration, a.year, a.track, a.date_added, a.is_music"
                + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id");
        return true;
    }

    /** Forgets every file and scans the music folder again. */
    public synchronized void rescan() {
        db.delete("audio", null, null);
        albumArt.clear();
        scanTree(musicDir);
        notifyChange();
    }

    private void scanTree(File dir) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory())
                scanTree(file);
            else if (file.getName().toLowerCase().endsWith(".mp3"))
                scanFile(file);
        }
    }

    /** Re-reads one file: its row is replaced, or dropped when the file is gone or unreadable. */
    private synchronized void scanFile(File file) {
        String path = file.getAbsolutePath();
        long id = key(path);
        db.delete("audio", "_id=?", new String[]{String.valueOf(id)});
        if (!file.isFile())
            return;
        try {
            Mp3File mp3 = new Mp3File(file);
            ID3Wrapper tag = new ID3Wrapper(mp3.getId3v1Tag(), mp3.getId3v2Tag());
            String name = file.getName();
            String artist = orElse(tag.getArtist(), "<unknown>");
            String album = orElse(tag.getAlbum(), file.getParentFile().getName());
            String genre = tag.getGenreDescription();
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("_data", path);
            values.put("title", orElse(tag.getTitle(), name.substring(0, name.lastIndexOf('.'))));
            values.put("artist", artist);
            values.put("album", album);
            values.put("album_id", key(album));
            values.put("artist_id", key(artist));
            if (genre != null && !genre.isEmpty()) {
                values.put("genre", genre);
                values.put("genre_id", key(genre));
            }
            values.put("duration", mp3.getLengthInMilliseconds());
            values.put("year", number(tag.getYear()));
            values.put("track", number(tag.getTrack()));
            values.put("date_added", file.lastModified() / 1000);
            values.put("is_music", 1);
            db.insert("audio", null, values);
            if (tag.getAlbumImage() != null)
                albumArt.put(key(album), tag.getAlbumImage());
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getContext(), uri),
                    new ShadowMediaPlayer.MediaInfo((int) mp3.getLengthInMilliseconds(), 0));
        } catch (Exception e) {
            // Not a readable MP3: the media store leaves it out.
        }
    }

    /** Ids are stable per path (songs) or per name (albums, artists, genres). */
    private static long key(String s) {
        // Ids here are the hash of the path or name with the sign bit cleared, so a song keeps its
        // id across rescans, while Android's media provider numbers rows as it inserts them.
        return s.hashCode() & 0x7fffffffL;
    }

    private static String orElse(String s, String fallback) {
        return s == null || s.trim().isEmpty() ? fallback : s;
    }

    /** Leading digits of a tag field ("3/12" gives 3), 0 when none. */
    private static int number(String s) {
        int n = 0;
        for (int i = 0; s != null && i < s.length() && Character.isDigit(s.charAt(i)); i++)
            n = n * 10 + (s.charAt(i) - '0');
        return n;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(Uri.parse("content://media/external"), null);
    }

    /** Adds "idColumn=?" (id from the path) in front of the caller's selection. */
    private static String where(String idColumn, String selection) {
        if (idColumn == null)
            return selection;
        return selection == null || selection.isEmpty() ? idColumn + "=?" : idColumn + "=? AND (" + selection + ")";
    }

    private static String[] args(int match, Uri uri, String[] selectionArgs) {
        if (ID_COLUMNS[match] == null)
            return selectionArgs;
        List<String> args = new ArrayList<>();
        args.add(uri.getPathSegments().get(3));
        if (selectionArgs != null)
            args.addAll(Arrays.asList(selectionArgs));
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match < 0 || match >= TABLES.length)
            return null;
        return db.query(TABLES[match], projection, where(ID_COLUMNS[match], selection), args(match, uri, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match == PLAYLIST_MEMBERS)
            values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        else if (match != PLAYLISTS)
            return null;
        long row = db.insert(match == PLAYLISTS ? "playlists" : "playlist_members", null, values);
        notifyChange();
        return ContentUris.withAppendedId(uri, row);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int count;
        if (match == PLAYLISTS)
            count = db.update("playlists", values, selection, selectionArgs);
        else if (match == PLAYLIST_MEMBERS)
            count = db.update("playlist_members", values, where("playlist_id", selection), args(match, uri, selectionArgs));
        else if (match == PLAYLIST_MEMBER)
            count = move(uri.getPathSegments().get(3), Integer.parseInt(uri.getLastPathSegment()), values.getAsInteger("play_order"));
        else
            return 0;
        notifyChange();
        return count;
    }

    /** Moves the member at position from (0-based, in play order) to position to and renumbers the list. */
    private int move(String playlistId, int from, int to) {
        List<Long> ids = new ArrayList<>();
        Cursor c = db.query("playlist_members", new String[]{"_id"}, "playlist_id=?", new String[]{playlistId},
                null, null, "play_order");
        while (c.moveToNext())
            ids.add(c.getLong(0));
        c.close();
        ids.add(to, ids.remove(from));
        for (int i = 0; i < ids.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("play_order", i + 1);
            db.update("playlist_members", values, "_id=?", new String[]{String.valueOf(ids.get(i))});
        }
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int count;
        if (match == PLAYLISTS) {
            count = db.delete("playlists", selection, selectionArgs);
            db.delete("playlist_members", "playlist_id NOT IN (SELECT _id FROM playlists)", null);
        } else if (match == PLAYLIST_MEMBERS)
            count = db.delete("playlist_members", where("playlist_id", selection), args(match, uri, selectionArgs));
        else
            return 0;
        notifyChange();
        return count;
    }

    /** Album art: the embedded picture of the album's files, through a file in the cache folder. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        byte[] image = MATCHER.match(uri) == ALBUMART ? albumArt.get(ContentUris.parseId(uri)) : null;
        if (image == null)
            throw new FileNotFoundException(uri.toString());
        File file = new File(getContext().getCacheDir(), "albumart-" + ContentUris.parseId(uri));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every uri gives a null type in this stub, unlike Android's media provider, which reports
        // a MIME type for its audio uris.
        return null;
    }
}
