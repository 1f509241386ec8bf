// Stand-in for a device's bass-boost effect (android.media.audiofx.BassBoost): Robolectric's generic effect
// answers 0 to every parameter it was not given, so its bass boost reports no strength support. This one
// supports a strength, as devices do, and keeps the strength it is given for the app's one playing session.
package stubs.audiofx;

import android.media.audiofx.BassBoost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

@Implements(BassBoost.class)
public class BassBoostShadow extends ShadowAudioEffect {

    private static short strength;

    @Implementation
    protected boolean getStrengthSupported() {
        return true;
    }

    @Implementation
    protected void setStrength(short strength) {
        BassBoostShadow.strength = strength;
    }

    /** The strength as last set. */
    public static short strength() {
        return strength;
    }

    /** Back to no strength (tests share this state). */
    public static void resetStrength() {
        strength = 0;
    }
}
