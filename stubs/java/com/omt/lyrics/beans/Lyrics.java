// Stand-in for com.omt.lyrics.beans.Lyrics (lyrics search library, not served by Maven Central): one found text.
package com.omt.lyrics.beans;

public class Lyrics {

    private final String text;

    public Lyrics(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
