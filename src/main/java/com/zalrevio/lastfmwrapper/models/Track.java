/*
 * Gson model for one entry in an artist's top tracks.
 */
package com.zalrevio.lastfmwrapper.models;

import com.google.gson.annotations.SerializedName;

/**
 * POJO
 */

public class Track {
    @SerializedName("image") public Image[] image;
    /**
     * Listeners and playcount are held as strings, so callers must parse them before doing any
     * arithmetic.
     */
    @SerializedName("listeners") public String listeners;
    @SerializedName("mbid") public String mbid;
    @SerializedName("name") public String name;
    @SerializedName("playcount")  public String playCount;
    @SerializedName("streamable") public String streamable;
    @SerializedName("url") public String url;
}
