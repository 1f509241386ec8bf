package com.zalrevio.musicplayer.others.playback;

import android.os.Bundle;

import com.zalrevio.musicplayer.others.objects.SongObject;

/**
 * Contract for the player that PlaybackManager drives. State values are passed as plain ints, and
 * events come back through the Callback registered with setCallback.
 */
public interface Playback {

    void start();

    void stop(boolean notifyListeners);

    void setState(int state);

    int getState();

    boolean isConnected();

    boolean isPlaying();

    int getCurrentStreamPosition();

    void setCurrentStreamPosition(int pos);

    void updateLastKnownStreamPosition();

    void play(SongObject item);

    void pause();

    void seekTo(int position);

    void setCallback(Callback callback);

    void setCurrentSongID(long songID);

    void setEqualizer(String name);

    void setCustomEqualizer (Bundle bundle);

    void setBassBoost(int strength);
    long getCurrentMediaId();

    /**
     * Events from the player back to its owner. PlaybackManager implements this and republishes
     * them as media session state.
     */
    interface Callback {
        /**
         * On current music completed.
         */
        void onCompletion();

        /**
         * on Playback status changed
         * Implementations can use this callback to update
         * playback state on the media sessions.
         */
        void onPlaybackStatusChanged(int state);

        void setCurrentSongID(long songID);

        /**
         * @param error to be added to the PlaybackState
         */
        void onError(String error);


    }

}
