package com.zalrevio.lastfmwrapper.api;

/**
 * Relative paths of the API endpoints
 */
class Urls {
    static final String GET_METHODS = "2.0/";
    /**
     * With no leading slash, Retrofit appends the path to the base URL. POSTs carry format=json in
     * the query string.
     */
    static final String POST_METHODS = "2.0/?format=json";
}
