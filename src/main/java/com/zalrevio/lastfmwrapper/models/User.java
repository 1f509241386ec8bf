package com.zalrevio.lastfmwrapper.models;

import com.zalrevio.lastfmwrapper.util.LastFmUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body for auth.getMobileSession
 */
public class User {
    /**
     * Gson skips static fields, so only the instance field method is serialized.
     */
    private static final String METHOD = "auth.getMobileSession";
    @Expose
    @SerializedName("method")
    String method;
    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("password")
    private String password;
    @Expose
    @SerializedName("api_key")
    private String apiKey;
    @Expose
    @SerializedName("api_sig")
    private String apiSig;

    /**
     * The secret only goes into the signature; it is not kept, so it is never sent.
     */
    public User(String username, String password, String apiKey, String secret) {
        this.method = METHOD;
        this.username = username;
        this.password = password;
        this.apiKey = apiKey;
        // Parameters in alphabetical order of their names, then the secret.
        this.apiSig = LastFmUtil.md5("api_key" + apiKey + "method" + METHOD + "password" + password
                + "username" + username + secret);
    }
}
