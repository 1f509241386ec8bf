package com.zalrevio.lastfmwrapper.models;

import com.google.gson.annotations.SerializedName;

/**
 * POJO
 */

public class Image {
    /**
     * The URL arrives under "#text". Last.fm sends "" when it has no picture of that size.
     */
    @SerializedName("#text") public String imageUrl;
}
