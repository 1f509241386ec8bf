/*
 * Callback for an artist's top tracks, with failures going through BaseListener.
 */
package com.zalrevio.lastfmwrapper.listeners;

import com.zalrevio.lastfmwrapper.models.TopTracksBaseModel;

/**
 * Listener to return response
 */
public interface TopTracksForArtistListener extends BaseListener {
    /**
     * Receives the decoded top tracks response.
     */
    void success(TopTracksBaseModel result);
}
