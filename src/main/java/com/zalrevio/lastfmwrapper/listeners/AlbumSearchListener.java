/*
 * Callback for an album search result, with failures going through BaseListener.
 */
package com.zalrevio.lastfmwrapper.listeners;

import com.zalrevio.lastfmwrapper.models.AlbumSearchBaseModel;

/**
 * Listener to return response
 */
public interface AlbumSearchListener extends BaseListener {
    /**
     * Receives the decoded album search response.
     */
    void success(AlbumSearchBaseModel result);
}
