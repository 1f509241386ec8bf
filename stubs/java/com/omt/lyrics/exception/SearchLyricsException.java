// Stand-in for com.omt.lyrics.exception.SearchLyricsException (lyrics search library, not served by Maven Central).
package com.omt.lyrics.exception;

public class SearchLyricsException extends Exception {

    public SearchLyricsException(String message) {
        super(message);
    }
}
