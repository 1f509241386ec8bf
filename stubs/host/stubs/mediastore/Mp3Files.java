// Stand-in for a device's music files: writes a real MP3 (silent MPEG-1 Layer III frames, so players and
// mp3agic read a true length) with an ID3v2 tag, for the media store stand-in to scan.
package stubs.mediastore;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class Mp3Files {

    /** One frame: 32 kbit/s, 48 kHz, mono, no CRC: 144 * 32000 / 48000 = 96 bytes holding 1152 samples (24 ms). */
    private static final int FRAME_BYTES = 96, SAMPLES = 1152, RATE = 48000;

    private Mp3Files() {
    }

    /**
     * Writes file (making its folders) as an MP3 of the given length in seconds. genre must be an ID3v1
     * genre name (e.g. "Rock", "Pop", "Jazz"); albumImage (PNG bytes) may be null.
     */
    public static void write(File file, String title, String artist, String album, int track, int year, String genre,
                             int seconds, byte[] albumImage) throws Exception {
        file.getAbsoluteFile().getParentFile().mkdirs();
        File raw = new File(file.getPath() + ".raw");
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x14;
        frame[3] = (byte) 0xC0;
        try (OutputStream out = new FileOutputStream(raw)) {
            for (long i = 0; i * SAMPLES < (long) seconds * RATE; i++)
                out.write(frame);
        }
        Mp3File mp3 = new Mp3File(raw);
        ID3v2 tag = new ID3v24Tag();
        tag.setTitle(title);
        tag.setArtist(artist);
        tag.setAlbum(album);
        tag.setTrack(String.valueOf(track));
        tag.setYear(String.valueOf(year));
        tag.setGenreDescription(genre);
        if (albumImage != null)
            tag.setAlbumImage(albumImage, "image/png");
        mp3.setId3v2Tag(tag);
        file.delete();
        mp3.save(file.getPath());
        raw.delete();
    }
}
