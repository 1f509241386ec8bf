/*
 * Immutable genre record that pairs a numeric genre ID with its name, both fixed in the
 * constructor and afterwards only read through getters.
 */
package com.zalrevio.musicplayer.others.objects;

/**
 * Class representing a single genre.
 * <p/>
 **/

public class GenreObject {

    private long genreID;
    private String genreName;


    public GenreObject(long genreID, String genreName) {
        this.genreID = genreID;
        this.genreName = genreName;
    }

    public long getGenreID() { return genreID; }

    public String getGenreName() { return genreName; }

}
