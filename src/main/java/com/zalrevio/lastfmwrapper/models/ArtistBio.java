/*
 * Holds the content and summary texts of an artist's bio block.
 */
package com.zalrevio.lastfmwrapper.models;

import com.google.gson.annotations.SerializedName;

/**
 * POJO
 */

public class ArtistBio {
    @SerializedName("content") public String content;
    @SerializedName("summary")  public String summary;
}
