package stubs.lastfm;

import com.zalrevio.lastfmwrapper.LastFm;
import com.zalrevio.lastfmwrapper.models.Album;
import com.zalrevio.lastfmwrapper.models.ArtistInfo;
import com.zalrevio.lastfmwrapper.models.LoginResponse;
import com.zalrevio.lastfmwrapper.models.SimilarArtist;
import com.zalrevio.lastfmwrapper.models.Tag;
import com.zalrevio.lastfmwrapper.models.Track;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Example for the README, standing in for the app's own calls: runs each public LastFm method against
 * LastFmStandIn and prints what comes back, then a sign-in with a wrong password.
 */
public final class LastFmExample {
    public static void main(String[] args) {
        // The stand-in's server thread and OkHttp's dispatcher threads would keep the JVM alive.
        try {
            run();
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

    private static void run() throws Exception {
        // Before LastFm (and so BuildConfig) is first loaded.
        System.out.println("Last.fm stand-in at " + LastFmStandIn.startAndPoint());
        LastFm lastFm = new LastFm("YOUR_LASTFM_API_KEY", "YOUR_LASTFM_SECRET", null);

        show("getArtistInfo(\"Amber Coast\")", lastFm.getArtistInfo("Amber Coast"), result -> {
            ArtistInfo artist = result.artistInfo;
            StringBuilder text = new StringBuilder(" " + artist.name + " - " + artist.artistBio.summary);
            text.append("\n  tags:");
            for (Tag tag : artist.tags.tag) {
                text.append(' ').append(tag.name);
            }
            text.append("\n  similar:");
            for (SimilarArtist similar : artist.similar.artist) {
                text.append(' ').append(similar.name).append(" (").append(similar.image[2].imageUrl).append(')');
            }
            return text.toString();
        });
        show("searchAlbum(\"tide\")", lastFm.searchAlbum("tide"), result -> {
            StringBuilder text = new StringBuilder();
            for (Album album : result.albumSearch.albumMatches.albums) {
                text.append("\n  ").append(album.name).append(" by ").append(album.artist)
                        .append(" (").append(album.image[3].imageUrl).append(')');
            }
            return text.toString();
        });
        show("searchArtist(\"har\")", lastFm.searchArtist("har"), result -> {
            StringBuilder text = new StringBuilder();
            for (ArtistInfo artist : result.artistSearch.artistMatches.artist) {
                text.append("\n  ").append(artist.name).append(" (").append(artist.image[3].imageUrl).append(')');
            }
            return text.toString();
        });
        show("getTopTracksForArtist(\"Amber Coast\")", lastFm.getTopTracksForArtist("Amber Coast"), result -> {
            StringBuilder text = new StringBuilder();
            for (Track track : result.topTracks.track) {
                text.append("\n  ").append(track.name).append(", ").append(track.playCount).append(" plays");
            }
            return text.toString();
        });
        Function<LoginResponse, String> session =
                result -> " key " + result.key + ", name " + result.name + ", subscriber " + result.subscriber;
        show("signInUser(\"demo\", \"opensesame\")", lastFm.signInUser("demo", "opensesame"), session);
        show("signInUser(\"demo\", \"wrong\")", lastFm.signInUser("demo", "wrong"), session);
    }

    /** Enqueues the call like the app does and waits for its callback, which runs on an OkHttp thread. */
    private static <T> void show(String label, Call<T> call, Function<T, String> text) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                try {
                    System.out.println(label + ":" + (response.isSuccessful() ? text.apply(response.body())
                            : " HTTP " + response.code() + " " + response.errorBody().string()));
                } catch (IOException e) {
                    System.out.println(label + ": " + e);
                } finally {
                    done.countDown();
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable throwable) {
                System.out.println(label + " failed: " + throwable);
                done.countDown();
            }
        });
        done.await();
    }
}
