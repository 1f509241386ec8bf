/*
 * Top level of the artist.getinfo response, whose artist key holds the details.
 */
package com.zalrevio.lastfmwrapper.models;

import com.google.gson.annotations.SerializedName;

/**
 * POJO
 */

public class Artist {
    @SerializedName("artist") public ArtistInfo artistInfo;
}
