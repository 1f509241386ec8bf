package com.zalrevio.musicplayer.others.playback;

import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Callbacks from playback to the
 * {@link com.zalrevio.musicplayer.service.MediaPlaybackService}.
 */
public interface MediaPlaybackServiceCallback {

    /**
     * Called when playback starts.
     */
    void onPlaybackStart();

    /**
     * Called when playback stops.
     */
    void onPlaybackStop();

    /**
     * Called when a notification is required.
     */
    void onNotificationRequired();

    /**
     * Called on 'playbackState' change.
     *
     * @param newState - state to propagate.
     */
    void onPlaybackStateUpdated(PlaybackStateCompat newState);
}
