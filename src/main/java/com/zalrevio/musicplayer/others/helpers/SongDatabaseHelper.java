/*
 * Reads the device's MediaStore audio tables into SongObject, AlbumObject, ArtistObject,
 * GenreObject and PlaylistObject lists, and edits the rows of MediaStore playlists. Most song
 * loaders ask only for IS_MUSIC rows, then apply two private filters: one drops tracks shorter
 * than 30 seconds, the other drops titles that match an "AUD-" plus digit pattern. A static
 * initializer fills two parallel caches, allSongList and allCustomId, the first time the class is
 * used. Both come from separate runs of the same query and filters, so position i in one list
 * belongs to position i in the other. getSongByCustomID reads through these caches,
 * updateCustomIDList rebuilds them and deleteSongFromList removes from both. The remaining methods
 * query the content resolver on each call and keep no state.
 */
package com.zalrevio.musicplayer.others.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalrevio.musicplayer.CustomApplication;
import com.zalrevio.musicplayer.others.objects.AlbumObject;
import com.zalrevio.musicplayer.others.objects.ArtistObject;
import com.zalrevio.musicplayer.others.objects.GenreObject;
import com.zalrevio.musicplayer.others.objects.PlaylistObject;
import com.zalrevio.musicplayer.others.objects.SongObject;

import java.util.ArrayList;

public class SongDatabaseHelper
{
    /**
     * Holds the getCustomId() value of each song in allSongList, at the same index. A lookup finds
     * a position in this list and then reads allSongList at that position, so the two lists must
     * always be changed together.
     */
    private static ArrayList<Long> allCustomId;

    /**
     * The cached song list, in case-insensitive title order, with both filters already applied. It
     * is public and is replaced, not changed in place, when updateCustomIDList runs.
     */
    public static ArrayList<SongObject> allSongList;



    /**
     * Walks the title-sorted music rows from the top and returns the first row that passes both
     * filters. It returns null when the resolver gives no cursor, the cursor has no rows, no row
     * passes, or reading a row throws.
     */
    public static SongObject getFirstSongAlphabetically(Context context)
    {
        // COLLATE NOCASE makes the title sort ignore case, so "apple" sorts before "Banana". A
        // plain sort would put all upper-case titles first.
        Cursor musicCursor= context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC + "!= 0", null, MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC");
        SongObject mSong=null;
        if (musicCursor!= null)
        {
            try
            {

                // This guard is needed because moveToPosition(0) on an empty cursor leaves it on
                // no row, and the column reads that follow would then throw.
                if(musicCursor.getCount()>0)
                {
                    musicCursor.moveToPosition(0);
                    while(true)
                    {
                        long id= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                        String title= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String artist= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        String album= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                        long duration= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        int year= musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
                        String filePath= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        long albumId= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        long artistId= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));

                        // A rejected row moves the cursor on and the loop reads again. For
                        // example, if the first row lasts 12000 ms it is skipped, and a second row
                        // of 200000 ms with an ordinary title is returned.
                        if(!checkDuration(duration) || !checkIfNotWhatsapp(title))
                        {
                            // moveToNext returns false past the last row, which ends the loop with
                            // mSong still null.
                            if(!musicCursor.moveToNext())
                                break;
                            continue;
                        }

                        mSong= new SongObject(id, title, artist, album, duration, year, filePath, albumId,artistId);
                        // The loop stops at the first match, so at most one SongObject is built.
                        break;
                    }
                }
                musicCursor.close();
            }
            catch (Exception ex)
            {
            }

        }

        return mSong;
    }

    /**
     * Builds one SongObject for each music row that passes both filters, in case-insensitive title
     * order. It returns an empty list when the resolver gives no cursor. This is the same query
     * and filtering that getAllCustomIDs uses, which keeps the two caches aligned.
     */
    public static ArrayList<SongObject> getAllSongs(Context context)
    {
        ArrayList<SongObject> mSongList = new ArrayList<>();
        Cursor musicCursor= context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC + "!= 0", null, MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC");
        if (musicCursor != null)
        {
            // A new cursor starts before the first row, so the first moveToNext lands on row 0 and
            // no row is skipped.
            while(musicCursor.moveToNext())
            {
                long id= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String title= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artist= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String album= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                long duration= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                int year= musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
                String filePath= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                long albumId= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                long artistId= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));

                // Both filters must pass, so a row is dropped if it is under 30000 ms or if its
                // title matches the "AUD-" plus digit pattern.
                if(!checkDuration(duration) || !checkIfNotWhatsapp(title))
                    continue;

                mSongList.add( new SongObject(id, title, artist, album, duration, year, filePath, albumId,artistId));
            }
            musicCursor.close();
        }
        return mSongList;
    }

    static {
        // This runs once, when the class is first initialized, and needs
        // CustomApplication.getContext() to return a usable context by then. Both caches are
        // filled here, before any lookup can read them.
        allSongList = getAllSongs(CustomApplication.getContext());
        allCustomId= getAllCustomIDs(CustomApplication.getContext());
    }

    /**
     * Gives the custom id of each song that getAllSongs would return, in the same order. It builds
     * a throwaway SongObject for each row only so it can read getCustomId(). Any change to the
     * query, sort or filters here must also be made in getAllSongs, or the positions in the two
     * caches stop matching.
     */
    private static ArrayList<Long> getAllCustomIDs(Context context)
    {
        ArrayList<Long> mCustomIDList = new ArrayList<>();
        Cursor musicCursor= context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC + "!= 0", null, MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC");
        if (musicCursor != null)
        {
            while(musicCursor.moveToNext())
            {
                long id= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String title= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artist= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String album= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                long duration= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                int year= musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
                String filePath= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                long albumId= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                long artistId= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));

                if(!checkDuration(duration) || !checkIfNotWhatsapp(title))
                    continue;

                // Only the custom id is kept; the SongObject built to get it is discarded.
                mCustomIDList.add( new SongObject(id, title, artist, album, duration, year, filePath, albumId,artistId).getCustomId());
            }
            musicCursor.close();
        }
        return mCustomIDList;
    }

    /**
     * Rebuilds both caches from fresh queries, in the same order as the static initializer.
     * Without a call here, songs added to or removed from the media library do not show up in
     * getSongByCustomID.
     */
    public static void updateCustomIDList()
    {
        allSongList = getAllSongs(CustomApplication.getContext());
        allCustomId= getAllCustomIDs(CustomApplication.getContext());
    }

    /**
     * Removes a song from the two in-memory caches only; MediaStore is not changed. The song's
     * custom id must be in allCustomId, because indexOf returns -1 for a missing id and remove(-1)
     * throws IndexOutOfBoundsException.
     */
    public static void deleteSongFromList(SongObject mSong)
    {
        // The long custom id is boxed to a Long, and indexOf compares it with equals, so it
        // matches by value.
        int index= allCustomId.indexOf(mSong.getCustomId());
        allSongList.remove(index);
        // index is an int, so ArrayList<Long>.remove(int) removes by position, not by value.
        // Removing the same position from both lists keeps them aligned.
        allCustomId.remove(index);
    }

    /**
     * The id is bound as a selection argument rather than concatenated. Returns null when no
     * cursor is returned, no row matches or reading the row throws.
     */
    public static SongObject getSongfromID(Context context, long songId)
    {
        String whereVal = "" + songId;
        String where = MediaStore.Audio.Media._ID + "=?";
        // This lookup has no IS_MUSIC, duration or title filter, so it can return a song that the
        // list loaders would skip.
        Cursor musicCursor= context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, new String[]{whereVal}, null);
        SongObject mSong=null;
        if (musicCursor!= null)
        {
            try
            {



                if(musicCursor.getCount()>0)
                {
                    musicCursor.moveToPosition(0);
                    long id= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String title= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String artist= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String album= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    long duration= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    int year= musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
                    String filePath= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    long albumId= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    long artistId= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));

                    mSong= new SongObject(id, title, artist, album, duration, year, filePath, albumId,artistId);
                }
                musicCursor.close();
            }
            catch (Exception ex)
            {
            }

        }
        return mSong;
    }

    /**
     * Looks up a song in the cached lists rather than in MediaStore, so it only sees songs present
     * at the last cache build.
     */
    public static SongObject getSongByCustomID(long id)
    {
        int index= allCustomId.indexOf(id);
        // indexOf gives -1 for an id that is not cached, and the upper bound covers lists of
        // unequal length. Both cases return null instead of throwing.
        if (index>=allSongList.size() || index<0)
            return null;
        return (allSongList.get(index));
    }





 /**
  * Lists music rows newest first by DATE_ADDED, applying both filters and with no limit on the
  * count.
  */
 public static ArrayList<SongObject> getLastAddedPlaylist(Context context)
 {
     ArrayList<SongObject> mSongList = new ArrayList<>();
     Cursor musicCursor= context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC + "!= 0", null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
     if (musicCursor != null)
     {
         // The try covers the whole loop, so if a row read throws, the songs gathered before it
         // are still returned.
         try
         {
             while(musicCursor.moveToNext())
             {
                 long id= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                 String title= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                 String artist= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                 String album= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                 long duration= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                 int year= musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
                 String filePath= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                 long albumId= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                 long artistId= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));

                 if(!checkDuration(duration) || !checkIfNotWhatsapp(title))
                     continue;

                 mSongList.add( new SongObject(id, title, artist, album, duration, year, filePath, albumId,artistId));
             }

             musicCursor.close();
         }
         catch (Exception ex) {}
     }
     return mSongList;
 }





    /**
     * Returns every row of the MediaStore album table in case-insensitive name order. Only _ID and
     * ALBUM are requested. The song filters are not applied, so the list can include albums whose
     * tracks the song loaders skip.
     */
    public static ArrayList<AlbumObject> getAllAlbums(Context context)
    {
        ArrayList<AlbumObject> mList = new ArrayList<>();
        String projection[]={MediaStore.Audio.Albums._ID,MediaStore.Audio.Albums.ALBUM};
        Cursor musicCursor= context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Albums.ALBUM + " COLLATE NOCASE ASC");
        if (musicCursor != null)
        {
            while(musicCursor.moveToNext())
            {
                long id= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Albums._ID));
                String albumName= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));

                mList.add(new AlbumObject(id,albumName));
            }

            musicCursor.close();
        }

        return mList;
    }

    /**
     * Returns every MediaStore artist row in case-insensitive name order, requesting only _ID and
     * ARTIST. As with albums, the song filters do not apply here.
     */
    public static ArrayList<ArtistObject> getAllArtists(Context context)
    {
        ArrayList<ArtistObject> mList = new ArrayList<>();
        String projection[]={MediaStore.Audio.Artists._ID,MediaStore.Audio.Artists.ARTIST};
        Cursor musicCursor= context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Artists.ARTIST + " COLLATE NOCASE ASC");
        if (musicCursor != null)
        {
            while(musicCursor.moveToNext())
            {
                long id= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Artists._ID));
                String artistName= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));

                mList.add(new ArtistObject(id,artistName));
            }

            musicCursor.close();
        }
        return mList;
    }

    /**
     * Returns every MediaStore genre row in case-insensitive name order, requesting only _ID and
     * NAME.
     */
    public static ArrayList<GenreObject> getAllGenre(Context context)
    {
        ArrayList<GenreObject> mList = new ArrayList<>();
        String projection[]={MediaStore.Audio.Genres._ID,MediaStore.Audio.Genres.NAME};
        Cursor musicCursor= context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Genres.NAME + " COLLATE NOCASE ASC");
        if (musicCursor != null)
        {
            while(musicCursor.moveToNext())
            {
                long id= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Genres._ID));
                String genreName= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Genres.NAME));

                mList.add(new GenreObject(id,genreName));
            }

            musicCursor.close();
        }
        return mList;
    }



    /**
     * Returns the MediaStore playlists in case-insensitive name order, as PlaylistObject pairs of
     * id and name.
     */
    public static ArrayList<PlaylistObject> getAllDefaultPlaylists(Context context)
    {
        ArrayList<PlaylistObject> mList = new ArrayList<>();
        String projection[]={MediaStore.Audio.Playlists._ID,MediaStore.Audio.Playlists.NAME};
        Cursor musicCursor= context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Playlists.NAME + " COLLATE NOCASE ASC");
        if (musicCursor != null)
        {
            while(musicCursor.moveToNext())
            {
                long id= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
                String playlistName= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));

                mList.add(new PlaylistObject(id,playlistName));
            }

            musicCursor.close();
        }
        return mList;
    }

    /**
     * Sets NAME on the playlist row whose _ID equals id. The id is a long, so its decimal text
     * goes into the where clause directly.
     */
    public static boolean editPlaylistName(Context context, long id, String name)
    {
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Playlists.NAME, name);
        context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.Playlists._ID + "=" + id, null);
        // The count of updated rows is not checked, so this returns true even when no playlist has
        // that id.
        return true;
    }

    /**
     * Deletes the playlist row with the given id, with the id bound as a selection argument. It
     * returns true when the resolver call completes, even if no row matched, and false only when
     * the call throws.
     */
    public static boolean deletePlaylist(Context context,long id)
    {
        try
        {
            ContentResolver resolver = context.getContentResolver();
            String whereVal = String.valueOf(id);
            String where = MediaStore.Audio.Playlists._ID + "=?";
            resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, where, new String[]{whereVal});
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Scans every music row and keeps those whose last two directory names equal folderName
     * exactly. folderName must therefore have the form "/parent/folder", with a leading slash and
     * no trailing slash.
     */
    public static ArrayList<SongObject> getSongsforFolder(Context context, String folderName)
    {
        String selection = MediaStore.Audio.Media.IS_MUSIC + "!= 0";
        Cursor musicCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC");
        ArrayList<SongObject> mSongList = new ArrayList<>();

        if (musicCursor != null)
        {
            String folderPath;
            String lastTwoFolders;
            int lastSlash;

            while(musicCursor.moveToNext())
            {
                String filePath= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                //First Trim from filename
                lastSlash= filePath.lastIndexOf('/');
                // Example: for "/storage/music/rock/a.mp3", lastSlash is 19 and folderPath is
                // "/storage/music/rock". parentPath is "/storage/music", and lastTwoFolders is
                // "/music/rock". lastSlash can end a substring of folderPath because folderPath is
                // exactly lastSlash characters long.
                folderPath = filePath.substring(0,lastSlash);
                // Second Trim from filepath
                String parentPath = folderPath.substring(0, folderPath.lastIndexOf('/'));



                //Get last two folders of the path, e.g. "/parent/folder"
                lastTwoFolders = folderPath.substring(parentPath.lastIndexOf('/'), lastSlash);

                // equals is case-sensitive, so "/Music/Rock" does not match a folder stored as
                // "/music/rock".
                if(!lastTwoFolders.equals(folderName))
                {
                    continue;
                }


                // The song's columns are read only after the folder matches, so rows outside the
                // folder cost just the path read. The duration and title filters apply after the
                // folder check.
                long id= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String title= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artist= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String album= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                long duration= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                int year= musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
                long albumId= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                long artistId= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));

                if(!checkDuration(duration) || !checkIfNotWhatsapp(title))
                    continue;

                mSongList.add( new SongObject(id, title, artist, album, duration, year, filePath, albumId,artistId));
            }

            musicCursor.close();
        }

        return mSongList;
    }

    /**
     * Lists the music members of a MediaStore playlist in PLAY_ORDER. The members cursor carries
     * the song's own columns, such as TITLE and DURATION, so each SongObject is built straight
     * from it. Both filters apply. An exception ends the read and returns the songs gathered so
     * far.
     */
    public static ArrayList<SongObject> getSongsforDefaultPlaylist(Context context,long playlistId)
    {
        ArrayList<SongObject> toReturn=new ArrayList<>();
        String sortOrder=MediaStore.Audio.Playlists.Members.PLAY_ORDER;
        Cursor musicCursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external",playlistId),null,MediaStore.Audio.Media.IS_MUSIC + "!= 0",null, sortOrder);
        if (musicCursor != null)
        {
            try
            {
                while(musicCursor.moveToNext())
                {

                    // AUDIO_ID is read instead of _ID because a member row has its own _ID. The
                    // SongObject then carries the song's MediaStore media id, matching what the
                    // other loaders use.
                    long id= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                    String title= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE));
                    String artist= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST));
                    String album= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM));
                    long duration= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION));
                    int year= musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.YEAR));
                    String filePath= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA));
                    long albumId= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID));
                    long artistId= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST_ID));


                    if(!checkDuration(duration) || !checkIfNotWhatsapp(title))
                        continue;

                    toReturn.add( new SongObject(id, title, artist, album, duration, year, filePath, albumId,artistId));
                }
                musicCursor.close();
            }
            catch (Exception ex)
            {
            }

        }

        return toReturn;

    }

    /**
     * Counts the member rows of the playlist that are music, using the same query as
     * getSongsforDefaultPlaylist but without the duration and title filters. The count can
     * therefore be larger than the list that method returns. The sort order has no effect on the
     * count.
     */
    public static int getDefaultPlaylistSize(Context context,long playlistId)
    {

        String sortOrder=MediaStore.Audio.Playlists.Members.PLAY_ORDER;
        Cursor musicCursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external",playlistId),null,MediaStore.Audio.Media.IS_MUSIC + "!= 0",null, sortOrder);
        if (musicCursor != null)
        {
            try
            {

                    int size = musicCursor.getCount();
                    musicCursor.close();

                    return size;
            }

            catch (Exception ex)
            {
                return 0;
            }

        }

        return 0;

    }

    /**
     * Moves a playlist member from one position to another in a single update. For from 2 and to
     * 0, the URI becomes the members URI with "/2" appended and "?move=true", and PLAY_ORDER is
     * set to 0. It returns true when the resolver reports at least one updated row.
     */
    public static boolean moveDefaultPlaylistPosition(Context context, long playlistId, int from, int to)
    {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",playlistId);
        uri = uri.buildUpon().appendEncodedPath(String.valueOf(from)).appendQueryParameter("move", "true").build();


        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, to);
        int num=resolver.update(uri, values, null, null);
       return (num!=0); //Num is number of rows updated
    }

    /**
     * Appends one song with PLAY_ORDER set to the current music member count plus one. For
     * example, a playlist with 3 music members gets the new song at play order 4.
     */
    public static void addSongtoDefaultPlaylist(Context context, long playListId, long songId)
    {

        int top=getDefaultPlaylistSize(context,playListId);
        ContentResolver resolver = context.getContentResolver();


        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, top+1);
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);

        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListId);
        resolver.insert(uri, values);
        resolver.notifyChange(Uri.parse("content://media"), null);
    }

    /**
     * Appends each id in list order. The size is read again for every id, so each song lands after
     * the one before it. For example, a size of 3 with two music ids gives play orders 4, then 5.
     * An empty list inserts nothing and sends no notification.
     */
    public static void addSongtoDefaultPlaylist(Context context, long playListId, ArrayList<Long> songIdList)
    {
        for(long songId: songIdList)
        {
            int top = getDefaultPlaylistSize(context, playListId);
            ContentResolver resolver = context.getContentResolver();


            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, top + 1);
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);

            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListId);
            resolver.insert(uri, values);
            resolver.notifyChange(Uri.parse("content://media"), null);
        }

    }

    /**
     * Deletes every member row of the playlist whose AUDIO_ID matches, so a song listed twice is
     * removed both times.
     */
    public static void deleteSongfromDefaultPlaylist(Context context,long playListId,long songId)
    {
        String where = MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?";
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playListId), where, new String[]{Long.toString(songId)});
    }

    /**
     * Lists the music rows of one album, filtered like the other loaders. When sortByTitle is true
     * they sort by title ignoring case; when false they sort by TRACK ascending. The albumId is a
     * long and is placed into the selection as decimal text. An exception ends the read and keeps
     * the songs already added.
     */
    public static ArrayList<SongObject> getSongsforAlbum(Context context, long albumId,boolean sortByTitle)
    {
        ArrayList<SongObject> mSongList=new ArrayList<>();

        //Check with the sort order
        String sortOrder;
        if (sortByTitle)
        {
            sortOrder = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC";
        }
        else
        {
            sortOrder = MediaStore.Audio.Media.TRACK + " ASC";
        }

        String selection= MediaStore.Audio.Media.IS_MUSIC + "!= 0 and " + MediaStore.Audio.Media.ALBUM_ID + " = " + albumId;
        Cursor musicCursor= context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, sortOrder);
        if (musicCursor != null)
        {
            try
            {

                while(musicCursor.moveToNext())
                {
                    long id= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String title= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String artist= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String album= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    long duration= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    int year= musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
                    String filePath= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    long albumid= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    long artistId= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));

                    if(!checkDuration(duration) || !checkIfNotWhatsapp(title))
                        continue;

                    mSongList.add( new SongObject(id, title, artist, album, duration, year, filePath, albumid,artistId));
                }
                musicCursor.close();
            }
            catch (Exception ex)
            {
            }

        }
        return mSongList;
    }

    /**
     * Lists the music rows of one artist, filtered like the other loaders. When sortByAlbum is
     * true they sort by album name ignoring case; when false they sort by title ignoring case. An
     * exception ends the read and keeps the songs already added.
     */
    public static ArrayList<SongObject> getSongsforArtist(Context context, long artistId,boolean sortByAlbum)
    {
        ArrayList<SongObject> mSongList=new ArrayList<>();

        //Check with the sort order

        String sortOrder;

        if(sortByAlbum)
        {
            sortOrder= MediaStore.Audio.Media.ALBUM + " COLLATE NOCASE ASC";
        }
        else
        {
            sortOrder= MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC";
        }

        String selection= MediaStore.Audio.Media.IS_MUSIC + "!= 0 and " + MediaStore.Audio.Media.ARTIST_ID + " = " + artistId;
        Cursor musicCursor= context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, sortOrder);
        if (musicCursor != null)
        {
            try
            {

                while(musicCursor.moveToNext())
                {
                    long id= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String title= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String artist= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String album= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    long duration= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    int year= musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
                    String filePath= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    long albumId= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    long artistid= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));

                    if(!checkDuration(duration) || !checkIfNotWhatsapp(title))
                        continue;

                    mSongList.add( new SongObject(id, title, artist, album, duration, year, filePath, albumId,artistid));
                }
                musicCursor.close();
            }
            catch (Exception ex)
            {
            }

        }
        return mSongList;
    }

    /**
     * Lists the music members of a genre through the genre members URI, in case-insensitive title
     * order, with both filters applied.
     */
    public static ArrayList<SongObject> getSongsforGenre(Context context,long genreId)
    {
        ArrayList<SongObject> mSongList=new ArrayList<>();

        String sortOrder=MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC";
        Cursor musicCursor= context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external",genreId), null, MediaStore.Audio.Media.IS_MUSIC + "!= 0", null, sortOrder);
        if (musicCursor != null)
        {
            try
            {

                while(musicCursor.moveToNext())
                {
                    long id= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String title= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String artist= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String album= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    long duration= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    int year= musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
                    String filePath= musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    long albumId= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    long artistId= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));

                    if(!checkDuration(duration) || !checkIfNotWhatsapp(title))
                        continue;

                    mSongList.add( new SongObject(id, title, artist, album, duration, year, filePath, albumId,artistId));
                }
                musicCursor.close();
            }
            catch (Exception ex)
            {
            }

        }
        return mSongList;
    }

    /**
     * Returns 0 when no cursor is returned, no row matches or reading the row throws.
     */
    public static long getAlbumIDBySongID(Context context,long songId)
    {
        String whereVal = "" + songId;
        String where = MediaStore.Audio.Media._ID + "=?";
        Cursor musicCursor= context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, new String[]{whereVal}, null);
        long albumId=0;
        if (musicCursor!= null)
        {
            try
            {



                if(musicCursor.getCount()>0)
                {
                    // Only ALBUM_ID is read from the first matching row. No filters apply here, so
                    // any row with the given _ID gives its album.
                    musicCursor.moveToPosition(0);
                    albumId= musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                }
                musicCursor.close();
            }
            catch (Exception ex)
            {
            }

        }
        return albumId;
    }

    /**
     * Durations are in milliseconds, so 29999 fails and 30000 passes. The parameter is a boxed
     * Long, but callers pass a primitive from getLong, so it is never null when unboxed.
     */
    private static boolean checkDuration(Long duration)
    {
        //Returns true if duration is at least 30 seconds
        if(duration< 30000)
            return false;
        return true;
    }

    /**
     * Returns false, which drops the row, for titles longer than 5 characters that start with
     * "AUD-" followed by a digit. For example, "AUD-1234" is dropped, while "AUD-1" (too short)
     * and "aud-1234" (case-sensitive prefix) are kept. The length check also keeps substring and
     * charAt within bounds.
     */
    private static boolean checkIfNotWhatsapp(String name)
    {
        if(name.length()>5 && name.substring(0,4).equals("AUD-") && ((name.charAt(4)>='0') && (name.charAt(4)<='9')))
            return false;

        return true;
    }

}
