/*
 * Callback that gets an artist's info, or a failure through BaseListener.
 */
package com.zalrevio.lastfmwrapper.listeners;

import com.zalrevio.lastfmwrapper.models.Artist;

/**
 * Listener to return response
 */
public interface ArtistInfoListener extends BaseListener {
    void success(Artist result);
}
