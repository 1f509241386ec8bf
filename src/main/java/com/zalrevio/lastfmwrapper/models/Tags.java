/*
 * Wraps the tag array under an artist's tags key.
 */
package com.zalrevio.lastfmwrapper.models;

import com.google.gson.annotations.SerializedName;

/**
 * POJO
 */

public class Tags {
    @SerializedName("tag") public Tag[] tag;
}
