/*
 * Artist details read from artist.getinfo and also used for each entry of the artist search
 * matches.
 */
package com.zalrevio.lastfmwrapper.models;

import com.google.gson.annotations.SerializedName;

/**
 * POJO
 */

public class ArtistInfo {
    @SerializedName("bio") public ArtistBio artistBio;
    @SerializedName("image") public Image[] image;
    @SerializedName("name") public String name;
    @SerializedName("similar") public Similar similar;
    @SerializedName("tags") public Tags tags;
    @SerializedName("url") public String url;

    /**
     * Turning an artist into a string shows only its name, which is null when the response had
     * none.
     */
    @Override
    public String toString() {
        return name;
    }
}
