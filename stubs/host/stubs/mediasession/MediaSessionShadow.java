// Stand-in for the part of Android's media-session system service that creates a session: the
// MediaSession made by the app gets an in-process SessionRecord as its binder and a token whose controller
// binder is that record, so controllers built from the token reach this session.
package stubs.mediasession;

import android.content.Context;
import android.media.session.ISessionCallback;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(MediaSession.class)
public class MediaSessionShadow {

    @RealObject
    private MediaSession realSession;

    @Implementation
    protected void __constructor__(Context context, String tag, Bundle sessionInfo) {
        Shadow.invokeConstructor(MediaSession.class, realSession, ClassParameter.from(Context.class, context),
                ClassParameter.from(String.class, tag), ClassParameter.from(Bundle.class, sessionInfo));
        ISessionCallback callback = ReflectionHelpers.getField(realSession, "mCbStub");
        SessionRecord record = new SessionRecord(callback);
        MediaSession.Token token = new MediaSession.Token(Process.myUid(), record.controller);
        ReflectionHelpers.setField(realSession, "mBinder", record.session);
        ReflectionHelpers.setField(realSession, "mSessionToken", token);
        ReflectionHelpers.setField(realSession, "mController", new MediaController(context, token));
    }
}
