/*
 * Bundles the two lists needed to back up playlists: the playlists themselves and the
 * song-to-playlist relations that refer to them by playlist ID. Both lists are set in the
 * constructor and can be replaced through setters.
 */
package com.zalrevio.musicplayer.others.objects;

import java.util.List;

public class PlaylistBackupObject {

    private List<PlaylistObject> personalPlaylists;

    private List<PlaylistSongRelationObject> playlistSongRelations;

    /**
     * Stores the given list references as they are, so later changes the caller makes to those
     * lists show through the getters.
     */
    public PlaylistBackupObject(List<PlaylistObject> personalPlaylists, List<PlaylistSongRelationObject> playlistSongRelations) {
        this.personalPlaylists = personalPlaylists;
        this.playlistSongRelations = playlistSongRelations;
    }

    public List<PlaylistObject> getPersonalPlaylists() {
        return personalPlaylists;
    }

    public void setPersonalPlaylists(List<PlaylistObject> personalPlaylists) {
        this.personalPlaylists = personalPlaylists;
    }

    public List<PlaylistSongRelationObject> getPlaylistSongRelations() {
        return playlistSongRelations;
    }

    public void setPlaylistSongRelations(List<PlaylistSongRelationObject> playlistSongRelations) {
        this.playlistSongRelations = playlistSongRelations;
    }

}
