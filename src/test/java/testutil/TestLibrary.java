/*
 * Writes five tagged MP3 files into a folder and, through launch, starts the app on a new music
 * subfolder of a JUnit temporary folder; write alone builds the same folder without starting the
 * app.
 */
package testutil;

import org.junit.rules.TemporaryFolder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import start.AppStart;
import stubs.mediastore.Mp3Files;

/**
 * The music every test starts with: five songs by two artists on three albums in three folders and
 * three genres, launched through the app's start. Only the album "Tidewater" carries embedded art.
 */
public final class TestLibrary {

    private TestLibrary() {
    }

    public static AppStart launch(TemporaryFolder temp) throws Exception {
        return AppStart.launch(write(temp.newFolder("music")));
    }

    public static File write(File dir) throws Exception {
        // One blue picture is made once and given to both Tidewater tracks; the other tracks pass
        // null and carry none.
        byte[] art = png(Color.BLUE.getRGB());
        Mp3Files.write(new File(dir, "Rock/one.mp3"), "Morning Light", "Amber Coast", "Tidewater", 1, 2001, "Rock", 40, art);
        Mp3Files.write(new File(dir, "Rock/two.mp3"), "Salt Lines", "Amber Coast", "Tidewater", 2, 2001, "Rock", 45, art);
        // Filed under Rock but tagged Pop, so folders and genres do not match one to one.
        Mp3Files.write(new File(dir, "Rock/three.mp3"), "Low Tide", "Amber Coast", "Low Tide Hymns", 1, 2003, "Pop", 50, null);
        Mp3Files.write(new File(dir, "Jazz/four.mp3"), "Blue Hour", "Night Harbour", "Harbour Lights", 1, 2010, "Jazz", 55, null);
        // A folder nested inside Jazz, which makes the third folder.
        Mp3Files.write(new File(dir, "Jazz/More/five.mp3"), "Anchor", "Night Harbour", "Harbour Lights", 2, 2010, "Jazz", 60, null);
        return dir;
    }

    private static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++)
            for (int y = 0; y < 40; y++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
