/*
 * Wraps the artist array found under artistmatches.
 */
package com.zalrevio.lastfmwrapper.models;

import com.google.gson.annotations.SerializedName;

/**
 * POJO
 */

public class ArtistMatches {
    @SerializedName("artist")public ArtistInfo[] artist;
}
