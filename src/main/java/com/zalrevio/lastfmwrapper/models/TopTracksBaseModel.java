/*
 * Top level of the artist.gettoptracks response, keyed by toptracks.
 */
package com.zalrevio.lastfmwrapper.models;

import com.google.gson.annotations.SerializedName;

/**
 * POJO
 */
public class TopTracksBaseModel {
    @SerializedName("toptracks")public TopTracks topTracks;
}
