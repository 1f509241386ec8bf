// Stand-in for com.omt.lyrics.beans.LyricsServiceBean (lyrics search library, not served by Maven Central):
// the song a lyrics search is for.
package com.omt.lyrics.beans;

public class LyricsServiceBean {

    private String songName;
    private String songArtist;
    private String songAlbum;

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSongArtist() {
        return songArtist;
    }

    public void setSongArtist(String songArtist) {
        this.songArtist = songArtist;
    }

    public String getSongAlbum() {
        return songAlbum;
    }

    public void setSongAlbum(String songAlbum) {
        this.songAlbum = songAlbum;
    }
}
