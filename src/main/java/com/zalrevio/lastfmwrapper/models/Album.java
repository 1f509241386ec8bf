/*
 * Gson model for one album in album.search results, each field mapped by its JSON key.
 */
package com.zalrevio.lastfmwrapper.models;

import com.google.gson.annotations.SerializedName;

/**
 * POJO
 */

public class Album {
    /**
     * Here the artist is a plain name string, not a nested object.
     */
    @SerializedName("artist") public String artist;
    @SerializedName("image") public Image[] image;
    @SerializedName("mbid") public String mbid;
    @SerializedName("name") public String name;
    @SerializedName("streamable") public String streamable;
    @SerializedName("url") public String url;
}
