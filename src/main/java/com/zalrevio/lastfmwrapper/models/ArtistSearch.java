/*
 * Holds the artistmatches object inside artist search results.
 */
package com.zalrevio.lastfmwrapper.models;

import com.google.gson.annotations.SerializedName;

/**
 * POJO
 */

public class ArtistSearch {
    @SerializedName("artistmatches")public ArtistMatches artistMatches;
}
