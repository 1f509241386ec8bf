/*
 * Top level of the album.search response, whose results key leads to the matches.
 */
package com.zalrevio.lastfmwrapper.models;

import com.google.gson.annotations.SerializedName;

/**
 * POJO
 */

public class AlbumSearchBaseModel {
    @SerializedName("results")public AlbumSearch albumSearch;
}
