package com.zalrevio.lastfmwrapper.models;

import android.text.TextUtils;

import com.zalrevio.lastfmwrapper.util.LastFmUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body for track.updateNowPlaying
 */
public class NowPlaying {
    /**
     * Gson skips static fields, so only the instance field method is serialized.
     */
    private static final String METHOD = "track.updateNowPlaying";
    @Expose
    @SerializedName("method")
    String method;
    @Expose
    @SerializedName("artist")
    private String artist;
    @Expose
    @SerializedName("track")
    private String track;
    @Expose
    @SerializedName("album")
    private String album;
    @Expose
    @SerializedName("context")
    private String context;
    /**
     * -1 means unset. While trackNumber or duration stays -1, the signature leaves it out.
     */
    @Expose
    @SerializedName("trackNumber")
    private int trackNumber = -1;
    @Expose
    @SerializedName("mbid")
    private String mbid;
    @Expose
    @SerializedName("albumArtist")
    private String albumArtist;
    @Expose
    @SerializedName("duration")
    private int duration = -1;
    @Expose
    @SerializedName("sk")
    private String sk;
    @Expose
    @SerializedName("api_key")
    private String apiKey;
    @Expose
    @SerializedName("api_sig")
    private String apiSig;

    // Parameters are appended in alphabetical order of their names, then the secret
    private String getMethodSignature(String secret) {
        // Reordering the appends changes the hash. For example, album "A", api_key "k", artist "B",
        // sk "s" and secret "x" give "albumAapi_keykartistBmethodtrack.updateNowPlayingsksx".
        StringBuilder builder = new StringBuilder();
        // A null or empty optional string drops both its name and its value.
        if (!TextUtils.isEmpty(album)) {
            builder.append("album");
            builder.append(album);
        }
        if (!TextUtils.isEmpty(albumArtist)) {
            builder.append("albumArtist");
            builder.append(albumArtist);
        }
        // api_key, artist, method and sk are always appended. A null value appears as the text "null".
        builder.append("api_key");
        builder.append(apiKey);
        builder.append("artist");
        builder.append(artist);
        if (!TextUtils.isEmpty(context)) {
            builder.append("context");
            builder.append(context);
        }
        if (duration != -1) {
            builder.append("duration");
            builder.append(duration);
        }
        if (!TextUtils.isEmpty(mbid)) {
            builder.append("mbid");
            builder.append(mbid);
        }
        builder.append("method");
        builder.append(METHOD);
        builder.append("sk");
        builder.append(sk);
        if (!TextUtils.isEmpty(track)) {
            builder.append("track");
            builder.append(track);
        }
        if (trackNumber != -1) {
            builder.append("trackNumber");
            builder.append(trackNumber);
        }
        builder.append(secret);
        // Names and values are joined with no separators before hashing.
        return LastFmUtil.md5(builder.toString());
    }
}
