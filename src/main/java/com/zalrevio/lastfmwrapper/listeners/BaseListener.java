package com.zalrevio.lastfmwrapper.listeners;

/**
 * Base listener for failures
 */

public interface BaseListener {
    /**
     * Shared error callback that every listener inherits. It receives the thrown cause.
     */
    void failure(Throwable throwable);
}
