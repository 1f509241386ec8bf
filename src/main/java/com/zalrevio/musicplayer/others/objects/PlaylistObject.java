/*
 * Playlist record holding an ID and a name, with a completeness check that looks only at the name.
 */
package com.zalrevio.musicplayer.others.objects;

import android.text.TextUtils;

public class PlaylistObject {

    private long playlistID;
    private String playlistName;

    public PlaylistObject(long playlistID, String playlistName) {
        this.playlistID = playlistID;
        this.playlistName = playlistName;
    }

    public long getPlaylistID() {
        return playlistID;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    /**
     * The ID is not checked, so a playlist with ID 0 and a non-empty name counts as complete,
     * while a null or "" name does not.
     */
    public boolean allDataPresent() {
        return !TextUtils.isEmpty(playlistName);
    }
}
