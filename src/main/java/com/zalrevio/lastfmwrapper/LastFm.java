/*
 * Wraps Retrofit services for the Last.fm web API. The constructor stores the key and secret and
 * builds two services, one on the secure base URL and one on the plain one. Lookups and searches
 * send a fixed method name, the search text, the key and format=json as query parameters. Sign-in
 * posts a User built from the credentials, key and secret through the secure service. Each method
 * returns a Retrofit Call that sends nothing until the caller executes or enqueues it.
 */
package com.zalrevio.lastfmwrapper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zalrevio.lastfmwrapper.api.LastFmApiService;
import com.zalrevio.lastfmwrapper.models.AlbumSearchBaseModel;
import com.zalrevio.lastfmwrapper.models.Artist;
import com.zalrevio.lastfmwrapper.models.ArtistSearchBaseModel;
import com.zalrevio.lastfmwrapper.models.LoginResponse;
import com.zalrevio.lastfmwrapper.models.TopTracksBaseModel;
import com.zalrevio.lastfmwrapper.models.User;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This is how the client would interface with the web service
 */
public class LastFm {
    //Fields
    private LastFmApiService apiServiceSecure;
    private LastFmApiService apiService;

    private String apiKey;
    private String secret;
    Context context;
    //Constructor
    public LastFm(String apiKey, String secret, Context context) {
        this.apiKey = apiKey;
        this.secret = secret;
        this.context = context;

        // Both services are built once, here. The factories are static and read only BuildConfig,
        // so the key and secret are added per call instead.
        apiServiceSecure = getSecureClient();
        apiService = getClient();
    }

    //Methods
    public Call<Artist> getArtistInfo(String artist) {
        // The method string picks the Last.fm operation, since every lookup shares one path.
        return apiService.getArtistInfo("artist.getinfo", artist, apiKey, "json");
    }

    public Call<AlbumSearchBaseModel> searchAlbum(String album) {
        return apiService.getAlbumSearchResults("album.search", album, apiKey, "json");
    }

    public Call<ArtistSearchBaseModel> searchArtist(String artist) {
        return apiService.getArtistSearchResults("artist.search", artist, apiKey, "json");
    }

    public Call<TopTracksBaseModel> getTopTracksForArtist(String artist) {
        return apiService.getTopTracksForArtist("artist.gettoptracks", artist, apiKey, "json");
    }

    public Call<LoginResponse> signInUser(String username, String password) {
        // Goes through the secure service, so the password and secret travel in the form body to
        // the secure base URL.
        return apiServiceSecure.signIn(new User(username, password, apiKey, secret));
    }

    //Factories
    /**
     * Last.fm reads the parameters of a POST as form fields, so a request object's Gson fields are sent
     * as a form, not as a JSON body.
     */
    private static final Converter.Factory FORM_FIELDS = new Converter.Factory() {
        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                Annotation[] methodAnnotations, Retrofit retrofit) {
            // Returned for every body type, so this handles all @Body parameters. Because it is
            // added before GsonConverterFactory, Gson is left only the responses.
            return value -> {
                FormBody.Builder form = new FormBody.Builder();
                // Gson leaves out null fields by default, so an unset field is not sent. Each
                // value must be a JSON primitive, or getAsString throws. For example,
                // {"name":"a","n":5} becomes name=a and n=5.
                for (Map.Entry<String, JsonElement> field : new Gson().toJsonTree(value).getAsJsonObject().entrySet()) {
                    form.add(field.getKey(), field.getValue().getAsString());
                }
                return form.build();
            };
        }
    };

    private static LastFmApiService getSecureClient() {
        return new Retrofit.Builder()
                .baseUrl(BuildConfig.LASTFM_ENDPOINT_SECURE)
                .addConverterFactory(FORM_FIELDS)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(LastFmApiService.class);
    }

    /**
     * Same as getSecureClient except that it uses the plain endpoint from BuildConfig.
     */
    private static LastFmApiService getClient() {
        return new Retrofit.Builder()
                .baseUrl(BuildConfig.LASTFM_ENDPOINT)
                .addConverterFactory(FORM_FIELDS)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(LastFmApiService.class);
    }
}
