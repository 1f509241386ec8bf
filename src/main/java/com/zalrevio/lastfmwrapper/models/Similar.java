package com.zalrevio.lastfmwrapper.models;

import com.google.gson.annotations.SerializedName;

/**
 * POJO
 */

public class Similar {
    /**
     * The "artist" array holds the similar artists. It is null if the key is missing.
     */
    @SerializedName("artist") public SimilarArtist[] artist;
}
