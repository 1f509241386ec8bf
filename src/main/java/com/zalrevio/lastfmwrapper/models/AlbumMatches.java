/*
 * Wraps the album array found under albummatches.
 */
package com.zalrevio.lastfmwrapper.models;

import com.google.gson.annotations.SerializedName;

/**
 * POJO
 */
public class AlbumMatches {
    @SerializedName("album")public Album[] albums;
}
