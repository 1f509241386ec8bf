/*
 * Immutable album record that pairs a numeric album ID with its name, both fixed in the
 * constructor and afterwards only read through getters.
 */
package com.zalrevio.musicplayer.others.objects;

/**
 * Class representing a single album.
 * <p/>
 **/

public class AlbumObject {

    private long albumID;
    private String albumName;


    public AlbumObject(long albumID, String albumName) {
        this.albumID = albumID;
        this.albumName = albumName;
    }

    public long getAlbumID() { return albumID; }

    public String getAlbumName() { return albumName; }

}
