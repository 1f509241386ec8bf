/*
 * Declares the Retrofit endpoints of the Last.fm API that LastFm calls. The four lookups are GETs
 * on the same 2.0/ path, told apart by the method query parameter, and each names the model its
 * JSON response is read into. The two POSTs send a request object as the body.
 */
package com.zalrevio.lastfmwrapper.api;

import com.google.gson.JsonObject;
import com.zalrevio.lastfmwrapper.models.AlbumSearchBaseModel;
import com.zalrevio.lastfmwrapper.models.Artist;
import com.zalrevio.lastfmwrapper.models.ArtistSearchBaseModel;
import com.zalrevio.lastfmwrapper.models.LoginResponse;
import com.zalrevio.lastfmwrapper.models.NowPlaying;
import com.zalrevio.lastfmwrapper.models.TopTracksBaseModel;
import com.zalrevio.lastfmwrapper.models.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Interface for accessing the Last.fm API with Retrofit
 */

public interface LastFmApiService {
    /**
     * Retrofit URL-encodes each query value and leaves out a parameter whose argument is null.
     */
    @GET(Urls.GET_METHODS)
    Call<Artist> getArtistInfo(@Query("method") String method, @Query("artist") String artist, @Query("api_key") String apiKey, @Query("format")String format);

    @GET(Urls.GET_METHODS)
    Call<AlbumSearchBaseModel> getAlbumSearchResults(@Query("method") String method, @Query("album")String album, @Query("api_key")String apiKey, @Query("format")String format);

    @GET(Urls.GET_METHODS)
    Call<ArtistSearchBaseModel> getArtistSearchResults(@Query("method")String method, @Query("artist")String artist, @Query("api_key")String apiKey, @Query("format")String format);

    @GET(Urls.GET_METHODS)
    Call<TopTracksBaseModel> getTopTracksForArtist(@Query("method") String method, @Query("artist") String artist, @Query("api_key") String apiKey, @Query("format") String format);

    /**
     * LastFm sends the body's Gson fields as form fields. format=json comes from the path constant, not a
     * parameter.
     */
    @POST(Urls.POST_METHODS)
    Call<LoginResponse> signIn(@Body User user);

    /**
     * The response stays an untyped JsonObject, so callers read its fields by name.
     */
    @POST(Urls.POST_METHODS)
    Call<JsonObject> updateNowPlaying(@Body NowPlaying nowPlaying);
}
