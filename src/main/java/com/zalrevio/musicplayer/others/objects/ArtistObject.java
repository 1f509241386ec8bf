/*
 * Immutable artist record that pairs a numeric artist ID with its name, both fixed in the
 * constructor and afterwards only read through getters.
 */
package com.zalrevio.musicplayer.others.objects;

/**
 * Class representing a single artist.
 * <p/>
 **/

public class ArtistObject {

    private long artistID;
    private String artistName;


    public ArtistObject(long artistID, String artistName) {
        this.artistID = artistID;
        this.artistName = artistName;
    }

    public long getArtistID() { return artistID; }

    public String getArtistName() { return artistName; }

}
