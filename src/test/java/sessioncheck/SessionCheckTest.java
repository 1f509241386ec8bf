package sessioncheck;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.objects.SongObject;
import com.zalrevio.musicplayer.service.MediaPlaybackService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.mediastore.MediaStoreProvider;
import stubs.mediastore.Mp3Files;
import stubs.mediastore.ServiceHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionCheckTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void controllerReachesSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = temp.newFolder("music");
        Mp3Files.write(new File(dir, "a.mp3"), "Alpha", "Art", "Alb", 1, 2000, "Rock", 40, null);
        Mp3Files.write(new File(dir, "b.mp3"), "Bravo", "Art", "Alb", 2, 2000, "Rock", 40, null);
        Mp3Files.write(new File(dir, "c.mp3"), "Charlie", "Art", "Alb", 3, 2000, "Rock", 40, null);
        MediaStoreProvider.install(app, dir);
        SongDatabaseHelper.updateCustomIDList();
        ServiceHost.install(app);

        final MediaBrowserCompat[] holder = new MediaBrowserCompat[1];
        final boolean[] connected = new boolean[1];
        holder[0] = new MediaBrowserCompat(app, new ComponentName(app, MediaPlaybackService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        connected[0] = true;
                    }
                }, null);
        holder[0].connect();
        idle();
        assertTrue(connected[0]);

        MediaControllerCompat controller = new MediaControllerCompat(app, holder[0].getSessionToken());
        final List<String> titles = new ArrayList<>();
        final List<Integer> states = new ArrayList<>();
        final List<Integer> queues = new ArrayList<>();
        final List<CharSequence> queueTitles = new ArrayList<>();
        controller.registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
                titles.add(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            }

            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                states.add(state.getState());
            }

            @Override
            public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
                queues.add(queue == null ? -1 : queue.size());
            }

            @Override
            public void onQueueTitleChanged(CharSequence title) {
                queueTitles.add(title);
            }
        });

        ArrayList<SongObject> songs = SongDatabaseHelper.getAllSongs(app);
        Bundle extras = new Bundle();
        extras.putInt("SongListType", 1);
        extras.putLong("SongID", songs.get(0).getSongID());
        extras.putString("Title", "All songs");
        controller.getTransportControls().playFromMediaId(String.valueOf(songs.get(0).getSongID()), extras);
        idle();
        System.out.println("titles=" + titles + " states=" + states + " queues=" + queues + " queueTitles=" + queueTitles);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        assertEquals("Alpha", controller.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertTrue(titles.contains("Alpha"));
        System.out.println("queue=" + controller.getQueue() + " queueTitle=" + controller.getQueueTitle()
                + " activity=" + controller.getSessionActivity());

        controller.getTransportControls().skipToNext();
        idle();
        System.out.println("titles=" + titles + " states=" + states);
        assertEquals("Bravo", controller.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Bravo", titles.get(titles.size() - 1));

        controller.getTransportControls().pause();
        idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, (int) states.get(states.size() - 1));

        controller.getTransportControls().play();
        idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        controller.getTransportControls().skipToPrevious();
        controller.getTransportControls().seekTo(5000);
        idle();
        System.out.println("titles=" + titles + " states=" + states + " pos=" + controller.getPlaybackState().getPosition());
    }

    @Test
    public void activityPath() throws Exception {
        start.AppStart app = testutil.TestLibrary.launch(temp);
        ArrayList<SongObject> songs = SongDatabaseHelper.getAllSongs(RuntimeEnvironment.getApplication());
        app.activity.songSelectedWithList(songs.get(1), songs, "All songs", 1);
        app.settle();
        MediaControllerCompat c = MediaControllerCompat.getMediaController(app.activity);
        System.out.println("activity: state=" + c.getPlaybackState().getState() + " title="
                + c.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE) + " want=" + songs.get(1).getTitle());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, c.getPlaybackState().getState());
        assertEquals(songs.get(1).getTitle(), c.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
