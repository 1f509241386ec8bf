/*
 * Reads and rewrites ID3 tags of an MP3 file at a fixed path using mp3agic. getTags parses the
 * file and keeps the parsed Mp3File in a field that getMp3File, setTags and save then use. getTags
 * must therefore be called first, because before that the field is null. save writes to a sibling
 * temporary file and then swaps it in place of the original.
 */
package com.zalrevio.musicplayer.others.objects;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.IOException;

public class SongFile {

    private String fileName;
    private Mp3File file;

    public SongFile(String name) {
        fileName = name;
    }

    /**
     * Parses the file again on every call and replaces the stored Mp3File. Returns the existing
     * ID3v2 tag if there is one, null if the file has only an ID3v1 tag or could not be parsed,
     * and a new empty ID3v2.4 tag if the file has no tag at all.
     */
    public ID3v2 getTags() {
        try {
            file = new Mp3File(fileName);
        } catch (IOException | UnsupportedTagException | InvalidDataException e) {
            e.printStackTrace();
            file = null;
        }
        if (file != null) {
            if (file.hasId3v2Tag())
                return file.getId3v2Tag();
            if (file.hasId3v1Tag())
                return null;
            return new ID3v24Tag();
        }
        return null;
    }

    public Mp3File getMp3File() {
        return file;
    }

    public void setTags(ID3v2 tag) {
        file.setId3v2Tag(tag);
    }

    public boolean save() {
        try {
            // Writes to the file name with "tmp" appended, deletes the original, then renames the
            // temporary file into place. If the delete fails, it returns false and leaves both the
            // original and the temporary file on disk.
            file.save(fileName + "tmp");
            File tempFile = new File(fileName + "tmp");
            if (new File(fileName).delete()) {
                return tempFile.renameTo(new File(fileName));
            } else {
                return false;
            }
        } catch (IOException | NotSupportedException e) {
            e.printStackTrace();
            return false;
        }
    }
}
