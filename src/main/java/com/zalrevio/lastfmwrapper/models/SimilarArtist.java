package com.zalrevio.lastfmwrapper.models;

import com.google.gson.annotations.SerializedName;

/**
 * POJO
 */

public class SimilarArtist {
    /**
     * One entry of artist.getinfo's similar list. Missing keys leave null.
     */
    @SerializedName("image") public Image[] image;
    @SerializedName("name") public String name;
    @SerializedName("url") public String url;
}
