package com.zalrevio.musicplayer.others.objects;

import java.util.List;

/**
 * Holds every saved lyrics entry for the backup file. Gson writes it as {"lyricsList":[...]}.
 */
public class LyricsList {

    private List<Lyrics> lyricsList;

    public List<Lyrics> getLyricsList() {
        return lyricsList;
    }

    public void setLyricsList(List<Lyrics> lyricsList) {
        this.lyricsList = lyricsList;
    }
}
