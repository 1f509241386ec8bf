/*
 * Top level of the artist.search response, whose results key leads to the matches.
 */
package com.zalrevio.lastfmwrapper.models;

import com.google.gson.annotations.SerializedName;

/**
 * POJO
 */

public class ArtistSearchBaseModel {
    @SerializedName("results")public ArtistSearch artistSearch;
}
