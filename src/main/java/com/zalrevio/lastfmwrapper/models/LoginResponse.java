/*
 * Fields of the sign-in response: key, name and subscriber, all held as strings.
 */
package com.zalrevio.lastfmwrapper.models;

import com.google.gson.annotations.SerializedName;

/**
 * POJO
 */

public class LoginResponse {
    @SerializedName("key") public String key;
    @SerializedName("name") public String name;
    @SerializedName("subscriber") public String subscriber;
}
