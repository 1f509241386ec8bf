/*
 * Checks the Last.fm wrapper against a local server that LastFmStandIn.startAndPoint starts once,
 * when the class loads. The returned base URL, BASE, is also the prefix expected on every image
 * link in the answers. One test sends each kind of request through a LastFm instance: artist info,
 * album search, artist search, top tracks and mobile sign-in. It then checks fields deep in the
 * parsed bodies. A second test checks LastFmUtil.md5 and the signed form fields that a User
 * serializes to. The third shows that Gson leaves absent JSON levels null and that error answers
 * carry no body.
 */
package com.zalrevio.lastfmwrapper;

import com.google.gson.Gson;
import com.zalrevio.lastfmwrapper.models.AlbumSearchBaseModel;
import com.zalrevio.lastfmwrapper.models.Artist;
import com.zalrevio.lastfmwrapper.models.ArtistInfo;
import com.zalrevio.lastfmwrapper.models.ArtistSearchBaseModel;
import com.zalrevio.lastfmwrapper.models.LoginResponse;
import com.zalrevio.lastfmwrapper.models.TopTracksBaseModel;
import com.zalrevio.lastfmwrapper.models.User;
import com.zalrevio.lastfmwrapper.util.LastFmUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import stubs.lastfm.LastFmStandIn;

import static org.junit.Assert.*;

/**
 * The Last.fm library against the stand-in server, and the rules its answers and requests rest on.
 * Robolectric runs it because Retrofit takes android-all's classes for an Android device.
 */
@RunWith(RobolectricTestRunner.class)
public class LastFmTest {
    /**
     * Shared by every test; image URLs in answers are compared as BASE plus a path, so the checks
     * hold whatever address the server was given.
     */
    private static final String BASE;

    static {
        try {
            BASE = LastFmStandIn.startAndPoint();
        } catch (Exception e) {
            // A static initializer cannot throw checked exceptions, so a failed start is wrapped
            // here and surfaces as an ExceptionInInitializerError for every test in the class.
            throw new IllegalStateException(e);
        }
    }

    private final LastFm lastFm = new LastFm("YOUR_LASTFM_API_KEY", "YOUR_LASTFM_SECRET", null);

    @Test
    public void eachCallAgainstTheStandIn() throws Exception {
        ArtistInfo artist = lastFm.getArtistInfo("Amber Coast").execute().body().artistInfo;
        assertEquals("Amber Coast", artist.name);
        assertTrue(artist.artistBio.summary.startsWith("Amber Coast is a four-piece indie band"));
        assertEquals("dream pop", artist.tags.tag[1].name);
        assertEquals("Paper Lanterns", artist.similar.artist[1].name);
        assertEquals(BASE + "images/paper-lanterns.png", artist.similar.artist[1].image[2].imageUrl);

        AlbumSearchBaseModel albums = lastFm.searchAlbum("tide").execute().body();
        assertEquals("Low Tide Hymns", albums.albumSearch.albumMatches.albums[1].name);
        assertEquals("Amber Coast", albums.albumSearch.albumMatches.albums[1].artist);
        assertEquals(BASE + "images/low-tide-hymns.png", albums.albumSearch.albumMatches.albums[1].image[3].imageUrl);

        ArtistSearchBaseModel artists = lastFm.searchArtist("har").execute().body();
        // The artist match is compared through its toString, which the assert requires to give the
        // bare name.
        assertEquals("Night Harbour", artists.artistSearch.artistMatches.artist[0].toString());

        TopTracksBaseModel tracks = lastFm.getTopTracksForArtist("Amber Coast").execute().body();
        assertEquals("Low Tide", tracks.topTracks.track[1].name);
        // Play counts arrive as strings, so the expected value is the text "98020", not a number.
        assertEquals("98020", tracks.topTracks.track[1].playCount);

        LoginResponse session = lastFm.signInUser("demo", "opensesame").execute().body();
        // A session key has the same shape as an md5 digest: exactly 32 lowercase hex digits.
        assertTrue(session.key.matches("[0-9a-f]{32}"));
        assertEquals("demo", session.name);
        assertEquals("0", session.subscriber);
        Response<LoginResponse> refused = lastFm.signInUser("demo", "wrong").execute();
        // A wrong password comes back as HTTP 403; Retrofit then gives a null body() and puts the
        // error payload in errorBody instead.
        assertEquals(403, refused.code());
        assertNull(refused.body());
    }

    @Test
    public void signatures() {
        // 32 lowercase hex digits, leading zeros kept.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", LastFmUtil.md5(""));
        // This digest begins with a zero byte, so a conversion that dropped leading zeros would
        // yield 30 digits instead of 32.
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", LastFmUtil.md5("363"));
        // The sign-in's form fields: parameters by name, then the secret, signed; the secret itself is not sent.
        assertEquals("{\"method\":\"auth.getMobileSession\",\"username\":\"U\",\"password\":\"P\",\"api_key\":\"K\","
                        + "\"api_sig\":\"9cff2a6b600c06a4692c9d0bbc5c2c0f\"}",
                new Gson().toJson(new User("U", "P", "K", "S")));
    }

    @Test
    public void missingLevelsAreNull() throws Exception {
        Gson gson = new Gson();
        // Each nesting level is left out in turn, and Gson leaves the missing object or array null
        // rather than empty, so code reading these models must null-check every step down.
        assertNull(gson.fromJson("{}", AlbumSearchBaseModel.class).albumSearch);
        assertNull(gson.fromJson("{\"results\":{}}", AlbumSearchBaseModel.class).albumSearch.albumMatches);
        assertNull(gson.fromJson("{\"results\":{\"artistmatches\":{}}}", ArtistSearchBaseModel.class)
                .artistSearch.artistMatches.artist);
        assertNull(gson.fromJson("{\"toptracks\":{}}", TopTracksBaseModel.class).topTracks.track);
        ArtistInfo bare = gson.fromJson("{\"artist\":{\"name\":\"X\"}}", Artist.class).artistInfo;
        assertNull(bare.artistBio);
        // An artist object with no fields still parses, and its toString then returns null instead
        // of throwing.
        assertNull(gson.fromJson("{\"artist\":{}}", Artist.class).artistInfo.toString());

        // An unknown artist is an error answer: no body at all. A search without matches has an empty list.
        Response<Artist> unknown = lastFm.getArtistInfo("Nobody").execute();
        assertFalse(unknown.isSuccessful());
        assertNull(unknown.body());
        // A query with no matches still gets an albums array, of length 0, unlike the absent
        // levels parsed above, which stay null.
        assertEquals(0, lastFm.searchAlbum("zzz").execute().body().albumSearch.albumMatches.albums.length);
    }
}
