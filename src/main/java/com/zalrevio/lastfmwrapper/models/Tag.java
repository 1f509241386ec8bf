/*
 * Holds one tag of an artist, with its name and URL.
 */
package com.zalrevio.lastfmwrapper.models;

import com.google.gson.annotations.SerializedName;

/**
 * POJO
 */

public class Tag {
    @SerializedName("name") public String name;
    @SerializedName("url") public String url;
}
