/*
 * Stores the music player's own data in one SQLite database: personal playlists and their ordered
 * songs, play counts, album art file names, per-song preset names, excluded folders and lyrics.
 * The class has no instance fields beyond the column-name constants; every method works on the
 * database that SQLiteOpenHelper opens on demand. Playlist ids of zero and above are passed to
 * SongDatabaseHelper, while negative ids are stored here in playlist_song with a rank that starts
 * at 1. The move and remove calls shift neighbouring ranks to keep that order gap-free. Backup and
 * restore methods read and write personal playlists and lyrics as whole sets, and updateCustomId
 * plus the deprecated converters rewrite song ids across the song-keyed tables.
 */
package com.zalrevio.musicplayer.others;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrevio.musicplayer.CustomApplication;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.objects.Lyrics;
import com.zalrevio.musicplayer.others.objects.LyricsList;
import com.zalrevio.musicplayer.others.objects.PlaylistBackupObject;
import com.zalrevio.musicplayer.others.objects.PlaylistObject;
import com.zalrevio.musicplayer.others.objects.PlaylistSongRelationObject;
import com.zalrevio.musicplayer.others.objects.SongObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the central place which stores all the user-generated/backup data
 * Please follow all the steps to update Database schema to modify/add a column/table
 * 0. Update the version number [ DATABASE_VERSION ]
 * 1. Add the modifications to onCreate method [ Else it will crash on clean install ]
 * 2. Add the modifications to onUpgrade method [ Else it will crash on update from previous version ]
 */

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Update this value every time you modify Database
     */
    private static final int DATABASE_VERSION = 4 ;
    /**
     * File name under the app's database directory; SQLiteOpenHelper opens or creates it and
     * compares its stored version with DATABASE_VERSION to decide whether onUpgrade runs.
     */
    private static final String DATABASE_NAME = "AppDB.db" ;

    /**
     * Playlist rows keyed by id; getPersonalPlaylists and restorePlaylists treat playlist_type 2
     * as the personal kind.
     */
    private static final String PLAYLIST_TABLE_NAME = "playlists" ;
    private static final String PLAYLIST_TYPE = "playlist_type" ;
    private static final String PLAYLIST_ID = "playlist_id" ;
    private static final String PLAYLIST_NAME = "playlist_name" ;

    /**
     * Column name shared by several tables: the most_played, song_preset and lyrics key constants
     * spell the same string, so queries that use SONG_ID on those tables hit their key column.
     */
    private static final String SONG_ID = "song_id" ;
    private static final String SONG_TABLE_NAME = "songs" ;

    /**
     * One row per song entry in a local playlist; the autoincrement key lets the same song appear
     * more than once in a playlist.
     */
    private static final String PLAYLIST_SONG_TABLE_NAME = "playlist_song" ;
    /**
     * Position of a song inside one playlist. Ranks start at 1 because getPersonalListLastRank
     * returns 0 for an empty playlist, and moves and removals shift neighbours so positions stay
     * consecutive.
     */
    private static final String PLAYLIST_SONG_RANK = "playlist_song_rank" ;

    /**
     * One row per song id, since the id is the primary key; song_frequency holds how many times
     * updateMostPlayed was called for it.
     */
    private static final String MOST_PLAYED_TABLE_NAME = "most_played" ;
    private static final String MOST_PLAYED_SONG_FREQUENCY = "song_frequency" ;
    private static final String MOST_PLAYED_SONG_ID = "song_id" ;

    /**
     * Maps an album id to the name of an image file; checkAlbumArtinMemory matches that name
     * against files directly inside the app's external files directory.
     */
    private static final String ALBUMART_TABLE_NAME = "albumart" ;
    private static final String ALBUMART_ALBUMID = "album_id" ;
    private static final String ALBUMART_IMAGE_NAME = "image_name" ;

    /**
     * At most one preset name per song id, as the id is the primary key.
     */
    private static final String SONG_PRESET_TABLE_NAME = "song_preset" ;
    private static final String SONG_PRESET_SONGID = "song_id" ;
    private static final String SONG_PRESET_PRESET_NAME = "preset_name" ;

    /**
     * Single text column with no key, so the same folder can be stored more than once.
     */
    private static final String EXCLUDE_FOLDER_TABLE_NAME = "exclude_folder" ;
    private static final String EXCLUDE_FOLDER_FOLDER_NAME = "folder_name" ;

    /**
     * Lyrics text plus the song and artist/album names, one row per song id.
     */
    private static final String LYRICS_TABLE_NAME = "lyrics" ;
    private static final String LYRICS_SONG_ID = "song_id" ;
    private static final String LYRICS_SONG_NAME = "song_name" ;
    private static final String LYRICS_ARTIST_ALBUM_NAME = "artist_album_name" ;
    private static final String LYRICS_TEXT = "lyrics_text" ;

    public DatabaseHelper(Context context) {
        // Nothing is opened here: onCreate or onUpgrade runs on the first getWritableDatabase or
        // getReadableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs on a fresh install and again at the end of onUpgrade. Every statement uses CREATE TABLE
     * IF NOT EXISTS, so on a database that already has some tables it only adds the missing ones
     * and keeps existing rows.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //Playlist Table
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + PLAYLIST_TABLE_NAME
                + "(" + PLAYLIST_ID + " INTEGER PRIMARY KEY, "
                + PLAYLIST_NAME + " TEXT,"
                + PLAYLIST_TYPE + " INTEGER)") ;

        //Song Table ( Not used )
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + SONG_TABLE_NAME
                + "(" + SONG_ID + " INTEGER PRIMARY KEY)");

        //Playlist Song Info Table
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + PLAYLIST_SONG_TABLE_NAME
                + "(playlist_song_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + SONG_ID + " INTEGER, "
                + PLAYLIST_ID + " INTEGER, "
                + PLAYLIST_SONG_RANK + " INTEGER)"
        );

        //Most Played Songs Table
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + MOST_PLAYED_TABLE_NAME
                + "(" + MOST_PLAYED_SONG_ID + " INTEGER PRIMARY KEY NOT NULL, " + MOST_PLAYED_SONG_FREQUENCY + " INTEGER)"
        );

        //Album Art Table
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + ALBUMART_TABLE_NAME
                + "(" + ALBUMART_ALBUMID + " INTEGER PRIMARY KEY NOT NULL, " + ALBUMART_IMAGE_NAME + " TEXT)"
        );

        //Song Preset Information
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + SONG_PRESET_TABLE_NAME
                + "(" + SONG_PRESET_SONGID + " INTEGER PRIMARY KEY, " + SONG_PRESET_PRESET_NAME + " TEXT)"
        );

        //Path of Folders to be excluded
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + EXCLUDE_FOLDER_TABLE_NAME
                + "(" + EXCLUDE_FOLDER_FOLDER_NAME + " TEXT)"
        );

        //Lyrics of Songs
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + LYRICS_TABLE_NAME
                + "(" + LYRICS_SONG_ID + " INTEGER PRIMARY KEY NOT NULL, "
                + LYRICS_SONG_NAME + " TEXT, "
                + LYRICS_ARTIST_ALBUM_NAME + " TEXT, "
                + LYRICS_TEXT + " TEXT)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // oldVersion picks the tables to add, each case creating the tables introduced after that
        // version; for example, upgrading from 3 creates only lyrics.
        switch ( oldVersion ){
            case 1 :
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + SONG_PRESET_TABLE_NAME
                        + "(" + SONG_PRESET_SONGID + " INTEGER PRIMARY KEY, " + SONG_PRESET_PRESET_NAME + " TEXT)"
                );

                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + EXCLUDE_FOLDER_TABLE_NAME
                        + "(" + EXCLUDE_FOLDER_FOLDER_NAME + " TEXT)"
                );

                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + LYRICS_TABLE_NAME
                        + "(" + LYRICS_SONG_ID + " INTEGER PRIMARY KEY NOT NULL, "
                        + LYRICS_SONG_NAME + " TEXT, "
                        + LYRICS_ARTIST_ALBUM_NAME + " TEXT, "
                        + LYRICS_TEXT + " TEXT)"
                );

                // Cases end with break instead of falling through, so each case repeats every
                // later table itself; adding a table means adding it to every earlier case.
                break ;
            case 2 :
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + EXCLUDE_FOLDER_TABLE_NAME
                        + "(" + EXCLUDE_FOLDER_FOLDER_NAME + " TEXT)"
                );
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + LYRICS_TABLE_NAME
                        + "(" + LYRICS_SONG_ID + " INTEGER PRIMARY KEY NOT NULL, "
                        + LYRICS_SONG_NAME + " TEXT, "
                        + LYRICS_ARTIST_ALBUM_NAME + " TEXT, "
                        + LYRICS_TEXT + " TEXT)"
                );

                break ;
            case 3 :
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + LYRICS_TABLE_NAME
                        + "(" + LYRICS_SONG_ID + " INTEGER PRIMARY KEY NOT NULL, "
                        + LYRICS_SONG_NAME + " TEXT, "
                        + LYRICS_ARTIST_ALBUM_NAME + " TEXT, "
                        + LYRICS_TEXT + " TEXT)"
                );

                break ;
        }

        // Runs for any oldVersion, including values the switch does not list, so every table
        // declared in onCreate exists after an upgrade.
        onCreate(db);
    }

    /**
     * Inserts the playlist at the first id from playlistID upward that no row uses yet; returns true.
     */
    public boolean createNewPlaylist(long playlistID, String playlistName, int playlistType){

        // Takes the writable database once; the probe queries and the insert all use it.
        SQLiteDatabase db = this.getWritableDatabase() ;
        ContentValues contentValues = new ContentValues();
        // Stays true while the probed id is taken.
        boolean searching=true;

        //Finding a suitable position
        while(searching){

            //The id is passed as a selection argument
            Cursor res = db.rawQuery("SELECT * FROM "+ PLAYLIST_TABLE_NAME+" WHERE "+ PLAYLIST_ID+"=?", new String[]{String.valueOf(playlistID)}) ;

            //if there is an entry, increment the value of counter
            if ( res.getCount() != 0 ) {
                // Probing moves upward one id at a time: a requested id of 5 with rows already at
                // 5 and 6 ends at 7.
                playlistID++;
            }

            else {
                searching=false;
            }
            res.close();
        }

        //Finding whether the desired position is free, if it is occurred, then this will insert the name in the desired position
        Cursor res = db.rawQuery("SELECT * FROM "+ PLAYLIST_TABLE_NAME +" WHERE "+ PLAYLIST_ID +"="+ playlistID, null) ;

        // The loop already stopped at an id with no row, so this query finds zero rows unless
        // another writer inserted in between; the method returns true either way.
        if ( res.getCount()==0 ) {
            contentValues.put(PLAYLIST_ID,playlistID);
            contentValues.put(PLAYLIST_NAME,playlistName);
            contentValues.put(PLAYLIST_TYPE,playlistType);
            db.insert(PLAYLIST_TABLE_NAME, null, contentValues);
        }
        res.close();
        return true ;
    }

    /**
     * Returns the largest playlist_id by sorting descending and reading the first row. The table
     * must hold at least one playlist, since the row is read without checking moveToNext's result.
     */
    public long getPlaylistNum(){
        SQLiteDatabase db = this.getWritableDatabase() ;
        Cursor res = db.rawQuery("SELECT * FROM "+ PLAYLIST_TABLE_NAME + " ORDER BY "+ PLAYLIST_ID +" DESC LIMIT 1" , null) ;
        res.moveToNext();
        long pid = res.getLong(res.getColumnIndex( PLAYLIST_ID )) ;
        res.close();
        return pid;
    }

    /**
     * Adds one song to several playlists. A non-negative id goes to SongDatabaseHelper with
     * songID, while a negative id gets a local playlist_song row holding customId. Each local row
     * is ranked one past the current last rank, queried per playlist, so a playlist with ranks 1
     * to 4 gets rank 5. Returns true without reporting insert results.
     */
    public boolean createPlaylistSongRelation( long customId, long songID, ArrayList<Long> playlistIDs ){
        SQLiteDatabase db = this.getWritableDatabase() ;

        for ( long playlistID : playlistIDs ){

            if ( playlistID >= 0 ){
                SongDatabaseHelper.addSongtoDefaultPlaylist(CustomApplication.getContext(), playlistID, songID);
            }
            else {
                ContentValues contentValues = new ContentValues();
                contentValues.put(SONG_ID, customId);
                contentValues.put(PLAYLIST_ID, playlistID);
                contentValues.put(PLAYLIST_SONG_RANK, getPersonalListLastRank(playlistID) + 1);
                db.insert(PLAYLIST_SONG_TABLE_NAME, null, contentValues);
            }

        }

        return true ;
    }

    /**
     * Adds songs to a playlist: a default playlist for ids >= 0, a personal playlist otherwise
     * @param playlistID the id of the playlist to add the songs to
     * @param personalSongIDs the list of songs to add to a personal playlist
     * @param defaultSongIDs the list of songs to add to a default playlist
     * @return return
     */
    public boolean addSongsToPlaylist( long playlistID , ArrayList<Long> personalSongIDs, ArrayList<Long> defaultSongIDs ){
        SQLiteDatabase db = this.getWritableDatabase() ;

        // Ids >= 0 belong to default playlists, negative ids to personal playlists
        if ( playlistID >= 0 ) {
            // On this branch personalSongIDs is not used, and on the other branch defaultSongIDs
            // is not used.
            SongDatabaseHelper.addSongtoDefaultPlaylist(CustomApplication.getContext(), playlistID, defaultSongIDs);
        }

        else{
            // The last rank is read again for every song, so songs added in one call take
            // consecutive ranks in list order: three songs added to a playlist whose last rank is
            // 2 get ranks 3, 4 and 5.
            for ( long songID : personalSongIDs ) {

                ContentValues contentValues = new ContentValues();
                contentValues.put(SONG_ID, songID);
                contentValues.put(PLAYLIST_ID, playlistID);
                contentValues.put(PLAYLIST_SONG_RANK, getPersonalListLastRank(playlistID) + 1);
                db.insert(PLAYLIST_SONG_TABLE_NAME, null, contentValues);
            }
        }

        return true ;
    }

    /**
     * Returns the highest rank in the playlist by sorting ascending and reading the last row, or 0
     * when the playlist has no rows, which makes the first added song rank 1.
     */
    public int getPersonalListLastRank( long playlistID ){

        SQLiteDatabase db = this.getWritableDatabase() ;
        int rank = 0;

        Cursor res = db.rawQuery("SELECT * FROM "+ PLAYLIST_SONG_TABLE_NAME
                +" WHERE "+ PLAYLIST_ID+"="+ playlistID
                +" ORDER BY "+ PLAYLIST_SONG_RANK,null) ;

        if ( res != null && res.getCount()>0 ) {
            res.moveToLast();
            rank = res.getInt(res.getColumnIndex(PLAYLIST_SONG_RANK));
        }
        if ( res != null )
            res.close() ;

        return rank ;
    }

    /**
     * Moves the song at rank initPos to finalPos and shifts the songs in between by one place, so
     * ranks stay consecutive. The song is identified by both its rank and songID.
     */
    public void movePersonalPlaylistPosition( long playlistID, int initPos, int finalPos, long songID ){

        SQLiteDatabase db = this.getWritableDatabase() ;

        Cursor res = db.rawQuery("SELECT * FROM "+ PLAYLIST_SONG_TABLE_NAME +" WHERE "+ PLAYLIST_ID+"="+ playlistID +" AND playlist_song_rank="+initPos,null);

        if ( res != null ) {
            res.moveToNext();

            // Moving up, for example from 5 to 2: ranks 2 to 4 each gain one and become 3 to 5,
            // freeing slot 2.
            if ( finalPos < initPos ){
                db.execSQL("UPDATE "+PLAYLIST_SONG_TABLE_NAME+" SET "+ PLAYLIST_SONG_RANK +"="+ PLAYLIST_SONG_RANK +"+1 WHERE "+ PLAYLIST_ID +"="+playlistID+" AND "+PLAYLIST_SONG_RANK+" BETWEEN "+finalPos+" AND "+(initPos-1));
            }

            else{
                // Moving down, for example from 2 to 5: ranks 3 to 5 each lose one and become 2 to
                // 4. When finalPos equals initPos the range initPos+1 to initPos is empty and
                // nothing shifts.
                db.execSQL("UPDATE "+PLAYLIST_SONG_TABLE_NAME+" SET "+ PLAYLIST_SONG_RANK +"="+ PLAYLIST_SONG_RANK +"-1 WHERE "+ PLAYLIST_ID +"="+playlistID+" AND "+PLAYLIST_SONG_RANK+" BETWEEN "+(initPos+1)+" AND "+finalPos);
            }
            // After the shift two rows share rank initPos: the moved song and the neighbour
            // shifted onto it. The songID condition picks the moved song and gives it finalPos.
            db.execSQL("UPDATE "+PLAYLIST_SONG_TABLE_NAME+" SET "+ PLAYLIST_SONG_RANK +"="+ finalPos +" WHERE "+ PLAYLIST_ID +"="+ playlistID +" AND "+ " "+ PLAYLIST_SONG_RANK +"="+ initPos+" AND "+ SONG_ID +"="+songID);
            res.close();
        }
    }

    /**
     * Deletes the entry at the given rank and pulls every later entry one place up, so removing
     * rank 3 from ranks 1 to 5 leaves 1 to 4.
     */
    public void removeSongfromPersonalPlaylist( long playlistID, long songID, int rank ){
        SQLiteDatabase db = this.getWritableDatabase() ;

        // The delete must come before the shift. Otherwise the former rank-4 entry would sit at
        // rank 3 and would also be deleted if it held the same song.
        db.execSQL("DELETE FROM "+ PLAYLIST_SONG_TABLE_NAME +" WHERE "+ PLAYLIST_ID +"="+ playlistID +" AND "+ SONG_ID +"="+ songID +" AND "+ PLAYLIST_SONG_RANK +"="+rank);
        db.execSQL("UPDATE "+PLAYLIST_SONG_TABLE_NAME+" SET "+ PLAYLIST_SONG_RANK+"="+ PLAYLIST_SONG_RANK+"-1 WHERE "+ PLAYLIST_ID +"="+ playlistID +" AND "+ PLAYLIST_SONG_RANK+" > "+rank);
    }

    /**
     * Returns the song ids of one playlist in rank order, or an empty list when the playlist has
     * no rows.
     */
    public ArrayList<Integer> getPlaylistSongs( long playlistID ){

        ArrayList<Integer> songIDs = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery("SELECT "+ SONG_ID +" FROM "+ PLAYLIST_SONG_TABLE_NAME +" WHERE "+ PLAYLIST_ID +"="+ playlistID +" ORDER BY "+ PLAYLIST_SONG_RANK, null);

        while (res.moveToNext()){
            songIDs.add(res.getInt(res.getColumnIndex(SONG_ID)));
        }
        res.close();

        return songIDs ;

    }

    /**
     * Only rows with playlist_type 2 are returned, each as a PlaylistObject built from id and
     * name; no matches give an empty list.
     */
    public ArrayList<PlaylistObject> getPersonalPlaylists(){

        ArrayList<PlaylistObject> personalPlaylists = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery("SELECT * FROM "+ PLAYLIST_TABLE_NAME +" WHERE "+ PLAYLIST_TYPE +"=2", null);

        while (res.moveToNext()){
            personalPlaylists.add(new PlaylistObject(res.getInt(res.getColumnIndex(PLAYLIST_ID)),res.getString(res.getColumnIndex(PLAYLIST_NAME))));
        }
        res.close();

        return personalPlaylists ;
    }

    /**
     * Reads the first matching row without checking that one exists, so the id must belong to a
     * stored playlist.
     */
    public String getPlaylistName(long playlistID){

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery("SELECT "+ PLAYLIST_NAME +" FROM "+ PLAYLIST_TABLE_NAME +" WHERE "+ PLAYLIST_ID +"="+playlistID,null) ;
        res.moveToNext();
        String playlistName = res.getString(res.getColumnIndex(PLAYLIST_NAME));
        res.close();
        return playlistName ;
    }

    public boolean editPlaylistName(long playlistID, String playlistName){

        SQLiteDatabase db = this.getWritableDatabase() ;
        // The new name is passed as a bind argument, so quotes in it need no escaping; true is
        // returned whether or not a row matched.
        db.execSQL("UPDATE "+ PLAYLIST_TABLE_NAME +" SET "+ PLAYLIST_NAME +"=? WHERE "+ PLAYLIST_ID +"="+playlistID, new Object[]{playlistName});
        return true ;
    }

    /**
     * playlistID is the playlist id; both the playlist row and its song relations are removed.
     */
    public boolean deletePlaylist(long playlistID){

        SQLiteDatabase db = this.getWritableDatabase() ;
        try {
            // The playlist row goes first, then its song entries. An exception in either logs the
            // trace and returns false, and if the second statement fails the playlist row is
            // already gone.
            db.execSQL("DELETE FROM " + PLAYLIST_TABLE_NAME + " WHERE " + PLAYLIST_ID + "=" + playlistID);
            db.execSQL("DELETE FROM " + PLAYLIST_SONG_TABLE_NAME + " WHERE " + PLAYLIST_ID + "=" + playlistID);
            return true;
        }
        catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Pairs the type-2 playlists with every row of playlist_song, whatever playlist it belongs to.
     * The autoincrement playlist_song_id is not copied, so a restore assigns new ones.
     */
    public PlaylistBackupObject getPlaylistBackup(){

        ArrayList<PlaylistObject> playlistObjects = getPersonalPlaylists() ;
        ArrayList<PlaylistSongRelationObject> playlistSongRelationObjects = new ArrayList<>() ;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery("SELECT * FROM "+ PLAYLIST_SONG_TABLE_NAME,null);

        while ( res.moveToNext() ){
            playlistSongRelationObjects.add(
                    new PlaylistSongRelationObject(
                            res.getLong(res.getColumnIndex(SONG_ID)),
                            res.getLong(res.getColumnIndex(PLAYLIST_ID)),
                            res.getInt(res.getColumnIndex(PLAYLIST_SONG_RANK))
                    )
            );
        }

        res.close();

        return new PlaylistBackupObject(playlistObjects,playlistSongRelationObjects) ;
    }

    /**
     * Replaces all song entries with the backup's and adds backed-up personal playlists that are
     * missing. The entry table is emptied first, so a failure there returns false before anything
     * else changes.
     */
    public boolean restorePlaylists( PlaylistBackupObject playlistBackupObject ){

        SQLiteDatabase db = this.getWritableDatabase() ;

        try {
            db.execSQL("DELETE FROM " + PLAYLIST_SONG_TABLE_NAME);
        }
        catch (Exception e){
            return false ;
        }

        for (PlaylistObject playlistObject : playlistBackupObject.getPersonalPlaylists()){
            // A personal playlist already stored under the same id is kept as it is, name
            // included. Only missing playlists whose data passes allDataPresent are created, with
            // type 2.
            Cursor res = db.rawQuery("SELECT * FROM "+ PLAYLIST_TABLE_NAME +" WHERE "+ PLAYLIST_TYPE +"= 2 AND "+PLAYLIST_ID+"="+playlistObject.getPlaylistID(), null) ;
            if ( res.getCount() == 0 && playlistObject.allDataPresent() ){
                createNewPlaylist(
                        playlistObject.getPlaylistID(),
                        playlistObject.getPlaylistName(),
                        2
                );
            }
            res.close();
        }

        // Entries are inserted with their backed-up ranks unchanged, and those failing
        // allDataPresent are skipped; insert results are not checked and the method returns true.
        for ( PlaylistSongRelationObject playlistSongRelationObject : playlistBackupObject.getPlaylistSongRelations() ){
            if ( playlistSongRelationObject.allDataPresent() ){
                ContentValues contentValues = new ContentValues();
                contentValues.put(SONG_ID,playlistSongRelationObject.getSongID());
                contentValues.put(PLAYLIST_ID,playlistSongRelationObject.getPlaylistID());
                contentValues.put(PLAYLIST_SONG_RANK,playlistSongRelationObject.getPlaylistSongRank());
                db.insert(PLAYLIST_SONG_TABLE_NAME,null,contentValues);
            }
        }

        return true ;
    }

    /**
     * Raises the play count for songID by one, or inserts a count of 1 the first time; a song with
     * count 4 goes to 5. The song must already have a row for the update branch to run.
     */
    public boolean updateMostPlayed(long songID){
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor res = db.rawQuery("SELECT * FROM "+ MOST_PLAYED_TABLE_NAME +" WHERE "+ SONG_ID +"="+songID,null);
        if ( res.getCount() >0 ) {
            res.moveToPosition(0);
            int frequency = res.getInt(res.getColumnIndex(MOST_PLAYED_SONG_FREQUENCY));

            ContentValues cv = new ContentValues();
            cv.put(MOST_PLAYED_SONG_ID, songID);
            cv.put(MOST_PLAYED_SONG_FREQUENCY, frequency + 1);
            db.update(MOST_PLAYED_TABLE_NAME, cv, MOST_PLAYED_SONG_ID + "=" + songID, null);
        }
        else{
            ContentValues cv = new ContentValues();
            cv.put(MOST_PLAYED_SONG_ID,songID);
            cv.put(MOST_PLAYED_SONG_FREQUENCY,1);
            db.insert(MOST_PLAYED_TABLE_NAME,null,cv);
        }
        res.close();

        return true ;
    }

    public void songDeleted(SongObject songObject){
    }

    /**
     * Walks play counts from highest to lowest and resolves each id through
     * SongDatabaseHelper.getSongByCustomID. Ids it cannot resolve are skipped and do not count
     * toward the limit.
     */
    public ArrayList<SongObject> getMostPlayed(){

        ArrayList<SongObject> mostPlayedSongObjects = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase() ;

        Cursor res = db.rawQuery("SELECT * FROM " + MOST_PLAYED_TABLE_NAME + " ORDER BY "+ MOST_PLAYED_SONG_FREQUENCY +" DESC", null) ;

        int counter = 0 ;
        while (res.moveToNext()){
            SongObject songObject = SongDatabaseHelper.getSongByCustomID(res.getLong(res.getColumnIndex(MOST_PLAYED_SONG_ID))) ;

            if ( songObject != null ) {
                mostPlayedSongObjects.add(songObject);
                counter++ ;
            }

            // The check runs after adding, so the loop stops once counter reaches 31, and the list
            // holds at most 31 songs.
            if ( counter > 30 ) {
                break ;
            }
        }
        res.close();

        return mostPlayedSongObjects ;
    }

    /**
     * Inserts the image name when checkAlbumArt finds no row for the album and otherwise
     * overwrites image_name; returns true in both cases.
     */
    public boolean putAlbumArtAlbumID(long albumID, String fileName){

        SQLiteDatabase db = this.getWritableDatabase() ;

        // Initially, check if the entry is already present or not
        if ( !checkAlbumArt(albumID) ){

            ContentValues cv = new ContentValues();
            cv.put(ALBUMART_ALBUMID,albumID);
            cv.put(ALBUMART_IMAGE_NAME,fileName);
            db.insert(ALBUMART_TABLE_NAME,null,cv);
        }

        else {
            ContentValues cv = new ContentValues();
            cv.put(ALBUMART_IMAGE_NAME,fileName);
            db.update(ALBUMART_TABLE_NAME,cv,ALBUMART_ALBUMID+"="+albumID,null);
        }

        return true ;
    }

    /**
     * Existence test by album id; getCount is used without moving the cursor.
     */
    public boolean checkAlbumArt(long albumID){

        SQLiteDatabase db = this.getReadableDatabase() ;
        Cursor cursor = db.rawQuery("SELECT * FROM "+ ALBUMART_TABLE_NAME + " WHERE "+ ALBUMART_ALBUMID +"="+ albumID, null ) ;

        boolean exists = cursor.getCount()>0 ;
        cursor.close();

        return exists ;

    }

    /**
     * Returns the stored image name, or an empty string when no row exists or the query throws, so
     * callers test for emptiness rather than null.
     */
    public String getImageName( long albumID ){

        try {

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + ALBUMART_TABLE_NAME + " WHERE " + ALBUMART_ALBUMID + "=" + albumID, null);
            if ( !cursor.moveToNext() ) {
                cursor.close();
                return "" ;
            }

            String imageName = cursor.getString(cursor.getColumnIndex(ALBUMART_IMAGE_NAME));
            cursor.close();
            return imageName;
        }
        catch (Exception e){
            return "" ;
        }
    }

    /**
     * This will remove the database entry if the image is not present in the app's external files directory
     */
    public void checkAlbumArtinMemory(){

        File filesDir = CustomApplication.getContext().getExternalFilesDir(null);
        ArrayList<String> internalImages = new ArrayList<>();
        ArrayList<String> idsToDelete = new ArrayList<>() ;
        try {
            if (filesDir != null) {
                // Only regular files are listed and subdirectories are skipped. If listFiles
                // returns null the loop throws, and the catch below logs it before any row is
                // deleted.
                for ( File f : filesDir.listFiles() ){

                    if ( f.isFile() )
                        internalImages.add(f.getName()) ;
                }
                SQLiteDatabase db = this.getWritableDatabase() ;
                Cursor res = db.rawQuery("SELECT * FROM "+ ALBUMART_TABLE_NAME,null);
                // Album ids are collected during the scan and deleted after it, so rows are not
                // removed while the cursor walks them.
                while ( res.moveToNext() ){
                    // Comparison is by exact file name, so a row stays only if a file with that
                    // name sits directly in the external files directory.
                    if ( !internalImages.contains(res.getString(res.getColumnIndex(ALBUMART_IMAGE_NAME))))
                        idsToDelete.add(res.getString(res.getColumnIndex(ALBUMART_ALBUMID))) ;
                }
                for ( String albumID : idsToDelete )
                    db.execSQL("DELETE FROM "+ ALBUMART_TABLE_NAME+" WHERE "+ ALBUMART_ALBUMID +"="+ albumID );
                res.close();
            }
        }
        catch (Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Returns the preset name stored for songID, or null when none exists; saveSongPreset and
     * removeSongPreset use that null to choose between insert, update and delete.
     */
    public String returnSongPreset( long songID ){

        SQLiteDatabase db = this.getReadableDatabase() ;

        Cursor res = db.rawQuery("SELECT * FROM "+ SONG_PRESET_TABLE_NAME+ " where "+ SONG_PRESET_SONGID +"="+songID, null);

        if ( res.getCount() == 0 ) {
            res.close();
            return null;
        }

        res.moveToNext() ;
        String presetName = res.getString(res.getColumnIndex(SONG_PRESET_PRESET_NAME)) ;
        res.close();
        return presetName ;
    }

    public boolean saveSongPreset(long songID, String presetName){

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            // No preset yet means a new row; otherwise only the name is replaced. Any exception
            // returns false.
            if (returnSongPreset(songID) == null) {

                ContentValues contentValues = new ContentValues();
                contentValues.put(SONG_PRESET_SONGID, songID);
                contentValues.put(SONG_PRESET_PRESET_NAME, presetName);
                db.insert(SONG_PRESET_TABLE_NAME, null, contentValues);

                return true;
            } else {

                ContentValues contentValues = new ContentValues();
                contentValues.put(SONG_PRESET_PRESET_NAME, presetName);
                db.update(SONG_PRESET_TABLE_NAME, contentValues, SONG_PRESET_SONGID + "=" + songID, null);

                return true;
            }
        }
        catch (Exception e){
            return false ;
        }
    }

    public boolean removeSongPreset(long songID){
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            // Returns false both when the song has no preset and when the delete throws, so
            // callers cannot tell the two apart.
            if (returnSongPreset(songID) == null) {
                return false;
            } else {

                db.execSQL("DELETE FROM "+ SONG_PRESET_TABLE_NAME +" WHERE "+ SONG_PRESET_SONGID +"="+songID );

                return true;
            }
        }
        catch (Exception e){
            return false ;
        }
    }

    /**
     * Inserts without checking for an existing row; adding the same folder twice stores two rows,
     * and getAllExcludedFolders then returns it twice.
     */
    public boolean addFolderExclusion( String folderName ){

        try{

            SQLiteDatabase db = this.getWritableDatabase() ;
            ContentValues cv = new ContentValues();
            cv.put(EXCLUDE_FOLDER_FOLDER_NAME, folderName);
            db.insert(EXCLUDE_FOLDER_TABLE_NAME,null,cv);
            return true ;
        }
        catch (Exception e)
        {
            return false ;
        }
    }

    /**
     * Exceptions are swallowed, and whatever was collected before the failure is returned, which
     * is an empty list at worst.
     */
    public ArrayList<String> getAllExcludedFolders() {
        ArrayList<String> folders = new ArrayList<>();
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery("SELECT * FROM " + EXCLUDE_FOLDER_TABLE_NAME, null);
            while (res.moveToNext()) {
                folders.add(res.getString(res.getColumnIndex(EXCLUDE_FOLDER_FOLDER_NAME)));
            }
            res.close();
        }
        catch (Exception e){

        }
        return folders ;
    }

    public boolean removeAllExcludedFolders(){

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            // Removes every exclusion in one statement; true means the statement ran without
            // throwing.
            db.execSQL("DELETE FROM "+ EXCLUDE_FOLDER_TABLE_NAME );
            return true;
        }
        catch (Exception e){
            return false ;
        }

    }

    /**
     * Adds or replaces lyrics by song id. A missing row is inserted with all four columns, and an
     * existing one has its name, artist/album and text replaced. The cursor is closed before
     * writing in both branches.
     */
    public boolean addLyrics( long songID, String songName, String artistAlbumName, String lyricsText ){

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor res = db.rawQuery("SELECT * FROM "+ LYRICS_TABLE_NAME +" WHERE "+ LYRICS_SONG_ID +"="+ songID, null ) ;
        if ( res.getCount() == 0 ) {
            res.close();

            try {
                ContentValues cv = new ContentValues();
                cv.put(LYRICS_SONG_ID, songID);
                cv.put(LYRICS_SONG_NAME, songName);
                cv.put(LYRICS_ARTIST_ALBUM_NAME, artistAlbumName);
                cv.put(LYRICS_TEXT, lyricsText);
                db.insert(LYRICS_TABLE_NAME, null, cv);

                return true;
            }
            catch (Exception e){
                return false ;
            }
        }
        else{
            res.close();

            try{
                ContentValues cv = new ContentValues();
                cv.put(LYRICS_SONG_NAME,songName);
                cv.put(LYRICS_ARTIST_ALBUM_NAME,artistAlbumName);
                cv.put(LYRICS_TEXT,lyricsText);
                db.update(LYRICS_TABLE_NAME,cv,LYRICS_SONG_ID+"="+songID,null) ;
                return true ;
            }
            catch (Exception e){
                return false ;
            }
        }

    }

    public boolean deleteLyrics( long songID ){
        try {
            SQLiteDatabase db = this.getWritableDatabase() ;
            // Deleting an id with no lyrics is not an error and still returns true.
            db.execSQL("DELETE FROM "+ LYRICS_TABLE_NAME +" WHERE "+ LYRICS_SONG_ID +"="+ songID);

            return true ;
        }

        catch ( Exception e ){
            return false ;
        }
    }

    /**
     * Returns null when no lyrics are stored. Otherwise it returns a three-element list ordered
     * text, song name, then artist/album name, which callers must read by position.
     */
    public List<String> getLyrics( long songID ){
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery("SELECT * FROM "+ LYRICS_TABLE_NAME + " WHERE "+ LYRICS_SONG_ID +"="+ songID , null);

        if ( res.getCount() == 0 ) {
            res.close();
            return null ;
        }
        else {
            res.moveToNext();

            List<String> list = new ArrayList<>();

            list.add(res.getString(res.getColumnIndex(LYRICS_TEXT)));
            list.add(res.getString(res.getColumnIndex(LYRICS_SONG_NAME)));
            list.add(res.getString(res.getColumnIndex(LYRICS_ARTIST_ALBUM_NAME)));
            res.close();

            return list;
        }
    }

    /**
     * An empty table returns null rather than an empty LyricsList, so callers need a null check
     * before use.
     */
    public LyricsList getAllLyrics(){
        SQLiteDatabase db = this.getReadableDatabase();
        LyricsList lyricsList = new LyricsList() ;
        ArrayList<Lyrics> lyricsArrayList = new ArrayList<>() ;
        Cursor res = db.rawQuery("SELECT * FROM "+ LYRICS_TABLE_NAME, null);

        if ( res.getCount() == 0 ) {
            res.close();
            return null ;
        }
        else {

            while ( res.moveToNext() ){
                lyricsArrayList.add(new Lyrics(res.getLong(res.getColumnIndex(LYRICS_SONG_ID)),res.getString(res.getColumnIndex(LYRICS_SONG_NAME)),res.getString(res.getColumnIndex(LYRICS_ARTIST_ALBUM_NAME)),res.getString(res.getColumnIndex(LYRICS_TEXT))));
            }
            res.close();
            lyricsList.setLyricsList(lyricsArrayList);

            return lyricsList ;
        }
    }

    /**
     * Merges a backup into the table: entries failing allDataPresent are skipped, new song ids go
     * through addLyrics, and existing ones are overwritten. Rows absent from the backup stay. An
     * exception ends the loop and returns false, while the entries already written remain.
     */
    public boolean restoreLyrics( LyricsList lyricsList ){

        SQLiteDatabase db = this.getWritableDatabase() ;

        try {
            for (Lyrics lyrics : lyricsList.getLyricsList()) {

                if (lyrics.allDataPresent()) {

                    Cursor res = db.rawQuery("SELECT * FROM " + LYRICS_TABLE_NAME + " WHERE " + LYRICS_SONG_ID + "=" + lyrics.getSongId(), null);

                    if ( res.getCount() == 0 ){
                        addLyrics(lyrics.getSongId(),lyrics.getSongName(),lyrics.getArtistAlbumName(),lyrics.getLyricsText());
                    }
                    else{
                        ContentValues contentValues = new ContentValues() ;
                        contentValues.put(LYRICS_SONG_NAME,lyrics.getSongName());
                        contentValues.put(LYRICS_ARTIST_ALBUM_NAME,lyrics.getArtistAlbumName());
                        contentValues.put(LYRICS_TEXT,lyrics.getLyricsText());
                        db.update(LYRICS_TABLE_NAME,contentValues,LYRICS_SONG_ID+"="+lyrics.getSongId(),null) ;
                    }
                    res.close();
                }
            }

            return true ;
        }

        catch (Exception e){
            e.printStackTrace();
            return false ;
        }
    }

    public boolean removeAllLyrics(){

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Clears the whole lyrics table; true means the statement ran without throwing.
            db.execSQL("DELETE FROM " + LYRICS_TABLE_NAME);
            return true;
        }

        catch (Exception e){
            return false ;
        }
    }

    /**
     * Rewrites a song's id from oldCustomId to newCustomId in playlist_song, most_played,
     * song_preset and lyrics. Each statement has its own try, so one that throws, for example
     * because newCustomId is already a key in a table where the id is the primary key, is logged
     * and the remaining tables are still updated.
     */
    public void updateCustomId(long newCustomId, long oldCustomId){

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.execSQL("UPDATE " + PLAYLIST_SONG_TABLE_NAME + " SET " + SONG_ID + "=" + newCustomId + " WHERE " + SONG_ID + "=" + oldCustomId);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try {
            db.execSQL("UPDATE " + MOST_PLAYED_TABLE_NAME + " SET " + MOST_PLAYED_SONG_ID + "=" + newCustomId + " WHERE " + MOST_PLAYED_SONG_ID + "=" + oldCustomId);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try {
            db.execSQL("UPDATE " + SONG_PRESET_TABLE_NAME + " SET " + SONG_PRESET_SONGID + "=" + newCustomId + " WHERE " + SONG_PRESET_SONGID + "=" + oldCustomId);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try {
            db.execSQL("UPDATE " + LYRICS_TABLE_NAME + " SET " + LYRICS_SONG_ID + "=" + newCustomId + " WHERE " + LYRICS_SONG_ID + "=" + oldCustomId);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Converts most_played keys from ids that SongDatabaseHelper.getSongfromID resolves to the
     * songs' custom ids. Ids are gathered and the cursor closed before any update, and songs that
     * cannot be found keep their old id.
     */
    @Deprecated
    public void mostPlayedToCustomID(){

        ArrayList<Long> songIDs = new ArrayList<>() ;

        SQLiteDatabase db = this.getWritableDatabase();

        // SONG_ID and MOST_PLAYED_SONG_ID spell the same column name, so this reads the table's
        // key.
        Cursor res = db.rawQuery("SELECT " + SONG_ID +" FROM "+MOST_PLAYED_TABLE_NAME,null );
        while ( res.moveToNext() ){
            songIDs.add(res.getLong(res.getColumnIndex(SONG_ID)));
        }
        res.close();

        Context context = CustomApplication.getContext() ;
        SongObject songObject;
        for ( long songID : songIDs ){
            songObject = SongDatabaseHelper.getSongfromID(context,songID);

            if ( songObject == null )
                continue;

            db.execSQL("UPDATE " + MOST_PLAYED_TABLE_NAME + " SET " + SONG_ID + "=" + songObject.getCustomId() + " WHERE " + SONG_ID + "=" + songID);
        }
    }

    /**
     * Applies the same conversion to playlist_song. DISTINCT means a song listed in several
     * playlists, or several times, is looked up once, and one UPDATE rewrites all its rows.
     */
    @Deprecated
    public void playListToCustomID(){

        ArrayList<Long> songIDs = new ArrayList<>() ;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor res = db.rawQuery("SELECT DISTINCT "+SONG_ID +" FROM "+PLAYLIST_SONG_TABLE_NAME,null );
        while ( res.moveToNext() ){
            songIDs.add(res.getLong(res.getColumnIndex(SONG_ID)));
        }

        Context context = CustomApplication.getContext() ;
        SongObject songObject;
        for ( long songID : songIDs ){
            songObject = SongDatabaseHelper.getSongfromID(context,songID);

            if ( songObject == null )
                continue;

            db.execSQL("UPDATE " + PLAYLIST_SONG_TABLE_NAME + " SET " + SONG_ID + "=" + songObject.getCustomId() + " WHERE " + SONG_ID + "=" + songID);
        }

        res.close();
    }

    /**
     * Applies the same conversion to lyrics keys. The WHERE clause uses SONG_ID, which names the
     * same column as LYRICS_SONG_ID.
     */
    @Deprecated
    public void lyricsToCustomID(){

        ArrayList<Long> songIDs = new ArrayList<>() ;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor res = db.rawQuery("SELECT DISTINCT "+SONG_ID +" FROM "+LYRICS_TABLE_NAME,null );
        while ( res.moveToNext() ){
            songIDs.add(res.getLong(res.getColumnIndex(SONG_ID)));
        }

        Context context = CustomApplication.getContext() ;
        SongObject songObject;
        for ( long songID : songIDs ){
            songObject = SongDatabaseHelper.getSongfromID(context,songID);

            if ( songObject == null )
                continue;

            db.execSQL("UPDATE " + LYRICS_TABLE_NAME + " SET " + LYRICS_SONG_ID + "=" + songObject.getCustomId() + " WHERE " + SONG_ID + "=" + songID);
        }

        res.close();
    }

    /**
     * Applies the same conversion to song_preset keys, leaving presets of unresolved songs under
     * their old id.
     */
    @Deprecated
    public void presetToCustomID(){

        SQLiteDatabase db = this.getReadableDatabase() ;


        ArrayList<Long> songIDs = new ArrayList<>() ;

        Cursor res = db.rawQuery("SELECT " + SONG_PRESET_SONGID +" FROM "+SONG_PRESET_TABLE_NAME,null );
        while ( res.moveToNext() ){
            songIDs.add(res.getLong(res.getColumnIndex(SONG_PRESET_SONGID)));
        }

        Context context = CustomApplication.getContext() ;
        SongObject songObject;
        for ( long songID : songIDs ){
            songObject = SongDatabaseHelper.getSongfromID(context,songID);

            if ( songObject == null )
                continue;

            db.execSQL("UPDATE " + SONG_PRESET_TABLE_NAME + " SET " + SONG_PRESET_SONGID + "=" + songObject.getCustomId() + " WHERE " + SONG_PRESET_SONGID + "=" + songID);
        }

        res.close();
    }

}
