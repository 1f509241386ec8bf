// Stand-in for nothing of its own: it takes the place of Robolectric's MediaController shadow, which
// answers metadata, state and callbacks itself, so that Android's MediaController runs as on a device
// and talks to the session through its token (see MediaSessionShadow).
package stubs.mediasession;

import android.media.session.MediaController;

import org.robolectric.annotation.Implements;

@Implements(MediaController.class)
public class MediaControllerShadow {
}
