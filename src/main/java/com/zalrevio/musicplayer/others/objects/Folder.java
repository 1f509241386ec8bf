/*
 * Pairs two strings, fullFolder and folder, as public mutable fields; the constructor takes
 * fullFolder first.
 */
package com.zalrevio.musicplayer.others.objects;

public class Folder {
    public String folder;
    public String fullFolder;
    
    public Folder(String fullFolder, String folder) {
    	this.fullFolder = fullFolder;
    	this.folder = folder;
    }
}
