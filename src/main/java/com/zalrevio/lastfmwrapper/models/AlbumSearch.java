/*
 * Holds the albummatches object inside album search results.
 */
package com.zalrevio.lastfmwrapper.models;

import com.google.gson.annotations.SerializedName;

/**
 * POJO
 */
public class AlbumSearch {
    @SerializedName("albummatches")public AlbumMatches albumMatches;
}
