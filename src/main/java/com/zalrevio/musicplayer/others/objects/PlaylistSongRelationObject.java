/*
 * Mutable link that places one song in one playlist at a given rank. allDataPresent checks that
 * both IDs are set before the link is used.
 */
package com.zalrevio.musicplayer.others.objects;

public class PlaylistSongRelationObject {

    private long songID;
    private long playlistID;
    /**
     * Position of the song within the playlist; nothing in this class limits its range.
     */
    private int playlistSongRank;

    public PlaylistSongRelationObject(long songID, long playlistID, int playlistSongRank) {
        this.songID = songID;
        this.playlistID = playlistID;
        this.playlistSongRank = playlistSongRank;
    }

    public long getSongID() {
        return songID;
    }

    public void setSongID(long songID) {
        this.songID = songID;
    }

    public long getPlaylistID() {
        return playlistID;
    }

    public void setPlaylistID(long playlistID) {
        this.playlistID = playlistID;
    }

    public int getPlaylistSongRank() {
        return playlistSongRank;
    }

    public void setPlaylistSongRank(int playlistSongRank) {
        this.playlistSongRank = playlistSongRank;
    }

    /**
     * Only the two IDs are checked: (7, 3, 0) and (7, 3, -1) both return true, while (0, 3, 2)
     * returns false. The rank is never validated.
     */
    public boolean allDataPresent() {
        return songID != 0 && playlistID != 0;
    }

}
