// Stand-in for a device's equalizer effect (android.media.audiofx.Equalizer): Robolectric's equalizer has five
// bands but a band level range of 0..0 and keeps levels per object, while a device reports a range in millibels
// and keeps one equalizer per playing session, whatever object sets it. This one reports -1500..1500 and keeps
// the levels it is given for the app's one playing session.
package stubs.audiofx;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.util.Arrays;

@Implements(Equalizer.class)
public class EqualizerShadow extends ShadowEqualizer {

    private static final short[] levels = new short[5];

    @Implementation
    protected short[] getBandLevelRange() {
        return new short[]{-1500, 1500};
    }

    @Implementation
    protected void setBandLevel(short band, short level) {
        levels[band] = level;
    }

    /** The level of each band as last set. */
    public static short[] bandLevels() {
        return levels.clone();
    }

    /** Back to a new device's flat bands (tests share this state). */
    public static void resetLevels() {
        Arrays.fill(levels, (short) 0);
    }
}
