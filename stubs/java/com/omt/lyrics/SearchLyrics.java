// Stand-in for com.omt.lyrics.SearchLyrics (lyrics search library, not served by Maven Central). The library
// searched lyrics web sites; this stand-in searches a local folder instead.
//
// The folder is named by the Java system property "lyrics.dir". It holds UTF-8 text files named
// "<artist> - <song>.txt" or "<album> - <song>.txt", matched without regard to case against the bean's
// song name and its artist or album (whichever is set; artist first when both are). A found file's whole
// content is the lyrics text. Nothing found gives an empty list; an unset or missing folder throws
// SearchLyricsException.
package com.omt.lyrics;

import com.omt.lyrics.beans.Lyrics;
import com.omt.lyrics.beans.LyricsServiceBean;
import com.omt.lyrics.exception.SearchLyricsException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SearchLyrics {

    public List<Lyrics> searchLyrics(LyricsServiceBean bean) throws SearchLyricsException {
        String dir = System.getProperty("lyrics.dir");
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null)
            throw new SearchLyricsException("No lyrics folder: " + dir);

        List<Lyrics> found = new ArrayList<>();
        for (String by : new String[]{bean.getSongArtist(), bean.getSongAlbum()}) {
            if (by == null || bean.getSongName() == null)
                continue;
            String name = by + " - " + bean.getSongName() + ".txt";
            for (File file : files) {
                if (file.isFile() && file.getName().equalsIgnoreCase(name))
                    found.add(new Lyrics(read(file)));
            }
        }
        return found;
    }

    private static String read(File file) throws SearchLyricsException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new SearchLyricsException("Cannot read " + file);
        }
    }
}
