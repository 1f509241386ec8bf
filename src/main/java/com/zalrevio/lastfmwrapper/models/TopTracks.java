/*
 * Holds the track array inside the toptracks object.
 */
package com.zalrevio.lastfmwrapper.models;

import com.google.gson.annotations.SerializedName;

/**
 * POJO
 */
public class TopTracks {
    @SerializedName("track")public Track[] track;
}
