/*
 * Mutable holder for a song's lyrics, keyed by song ID and carrying the song and artist/album
 * names. It can be built empty and filled through setters, and allDataPresent reports whether
 * every field has been supplied.
 */
package com.zalrevio.musicplayer.others.objects;

import android.text.TextUtils;

public class Lyrics {

    /**
     * Starts at 0, which allDataPresent treats as "no song", so an instance built with the
     * no-argument constructor stays incomplete until setSongId is called.
     */
    private long songId = 0;
    private String songName;
    private String artistAlbumName;
    private String lyricsText;

    public Lyrics() {
    }

    public Lyrics(long songId, String songName, String artistAlbumName, String lyricsText) {
        this.songId = songId;
        this.songName = songName;
        this.artistAlbumName = artistAlbumName;
        this.lyricsText = lyricsText;
    }

    public long getSongId() {
        return songId;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getArtistAlbumName() {
        return artistAlbumName;
    }

    public void setArtistAlbumName(String artistAlbumName) {
        this.artistAlbumName = artistAlbumName;
    }

    public String getLyricsText() {
        return lyricsText;
    }

    public void setLyricsText(String lyricsText) {
        this.lyricsText = lyricsText;
    }

    /**
     * TextUtils.isEmpty counts both null and "" as empty. For example, Lyrics(5, "Song", "Artist",
     * "") returns false because the lyrics text is empty, and Lyrics(0, ...) fails whatever the
     * strings hold.
     */
    public boolean allDataPresent() {
        return songId != 0 && !TextUtils.isEmpty(songName) && !TextUtils.isEmpty(artistAlbumName) && !TextUtils.isEmpty(lyricsText);
    }

}
