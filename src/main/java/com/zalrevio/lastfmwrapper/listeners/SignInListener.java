package com.zalrevio.lastfmwrapper.listeners;

/**
 * Listener to return response
 */
public interface SignInListener extends BaseListener {
    /**
     * Takes no argument, so no LoginResponse content reaches the listener.
     */
    void success();
}
