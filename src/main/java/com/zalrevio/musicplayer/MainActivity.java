package com.zalrevio.musicplayer;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mpatric.mp3agic.ID3v2;
import com.omt.lyrics.SearchLyrics;
import com.omt.lyrics.beans.Lyrics;
import com.omt.lyrics.beans.LyricsServiceBean;
import com.omt.lyrics.exception.SearchLyricsException;
import com.zalrevio.lastfmwrapper.LastFm;
import com.zalrevio.lastfmwrapper.models.Artist;
import com.zalrevio.lastfmwrapper.models.ArtistBio;
import com.zalrevio.lastfmwrapper.models.SimilarArtist;
import com.zalrevio.lastfmwrapper.models.Tag;
import com.zalrevio.musicplayer.adapters.SimilarArtistsAdapter;
import com.zalrevio.musicplayer.fragments.AddToPlaylistDialogFragment;
import com.zalrevio.musicplayer.fragments.AlbumArtChangerDialogFragment;
import com.zalrevio.musicplayer.fragments.ArtistInformationFragment;
import com.zalrevio.musicplayer.fragments.BackupRestoreFragment;
import com.zalrevio.musicplayer.fragments.ChangeFontDialogFragment;
import com.zalrevio.musicplayer.fragments.CreateNewPlaylistDialogFragment;
import com.zalrevio.musicplayer.fragments.EditPlaylistNameFragment;
import com.zalrevio.musicplayer.fragments.EditTagDialogFragment;
import com.zalrevio.musicplayer.fragments.EqualizerDialogFragment;
import com.zalrevio.musicplayer.fragments.LyricsTextDialogFragment;
import com.zalrevio.musicplayer.fragments.MultiAddToPlaylistDialogFragment;
import com.zalrevio.musicplayer.fragments.OwnLyricsDialogFragment;
import com.zalrevio.musicplayer.fragments.PlayScreenFragment;
import com.zalrevio.musicplayer.fragments.RightPanelFragment;
import com.zalrevio.musicplayer.fragments.SetTimerFragment;
import com.zalrevio.musicplayer.fragments.SettingsDialogFragment;
import com.zalrevio.musicplayer.fragments.SongListFragment;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.ImageFilter;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.helpers.StringHelper;
import com.zalrevio.musicplayer.others.objects.SongFile;
import com.zalrevio.musicplayer.others.objects.SongObject;
import com.zalrevio.musicplayer.service.LyricsDownloadService;
import com.zalrevio.musicplayer.service.MediaPlaybackService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import stubs.store.AppStore;

/**
 * Hosts the song list and the play screen as two pages, the left menu panel, the right playlist
 * panel and every dialog. The UI is built only once the storage permission is granted, because
 * SongDatabaseHelper reads the media store on its first use; the playback service is connected
 * after that.
 */
public class MainActivity extends AppCompatActivity {

    private static final int STORAGE_PERMISSION_REQUEST = 1;
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String FONT_DIALOG_TAG = "change font";

    /**
     * Read once from its preference before the play screen is made; a change needs a restart.
     */
    public boolean replaceDisk;
    public boolean leftPanelOut = false, rightPanelOut = false;

    private SongListFragment songListFragment;
    private PlayScreenFragment playScreenFragment;
    private AddToPlaylistDialogFragment addToPlaylistDialogFragment;
    private ViewPager pager;
    private View leftPanel, rightPanel, artistInfoContainer;
    private ImageView backgroundImage;
    private AlertDialog restartDialog;
    private Typeface typeface;
    private boolean fabOpen = false;

    private MediaBrowserCompat mediaBrowser;
    private boolean browserConnecting = false;
    /**
     * A play request made before the controller exists is kept here and sent in onConnected.
     */
    private boolean playPending = false;
    private Bundle pendingSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (hasStoragePermission()) {
            SharedPreferenceHandler.setStoragePermissionGranted(this, true);
            buildUi();
        } else {
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, STORAGE_PERMISSION_REQUEST);
        }
    }

    private boolean hasStoragePermission() {
        for (String permission : STORAGE_PERMISSIONS)
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != STORAGE_PERMISSION_REQUEST)
            return;
        boolean granted = hasStoragePermission();
        SharedPreferenceHandler.setStoragePermissionGranted(this, granted);
        if (granted) {
            buildUi();
        } else {
            // Without the storage permission there is no library to show.
            Toast.makeText(this, R.string.main_storage_permission, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Runs once the storage permission is held: start-up duties, then the pages, the panels and the
     * connection to the playback service.
     */
    private void buildUi() {
        createPanelPlaylists();
        if (SharedPreferenceHandler.getScreenOn(this))
            setScreenOn(true);
        ImageFilter.colorBack = SharedPreferenceHandler.getColorBackGround(this);
        // The stored font is applied to every fragment view, including rows added to lists later.
        typeface = loadTypeface(SharedPreferenceHandler.getFont(this));
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle savedInstanceState) {
                v.getViewTreeObserver().addOnGlobalLayoutListener(() -> applyFont(v));
            }
        }, true);

        backgroundImage = findViewById(R.id.main_background_image);
        if (ImageFilter.colorBack)
            findViewById(R.id.main_root).setBackgroundColor(SharedPreferenceHandler.getThemeColor(this));
        artistInfoContainer = findViewById(R.id.main_artist_info);

        leftPanel = findViewById(R.id.main_left_panel);
        findViewById(R.id.main_settings_text).setOnClickListener(v -> showSettingsDialog());
        findViewById(R.id.main_sleep_timer_text).setOnClickListener(v ->
                SetTimerFragment.newInstance().show(getSupportFragmentManager(), "set timer"));
        findViewById(R.id.main_fetch_lyrics_text).setOnClickListener(v ->
                startService(new Intent(this, LyricsDownloadService.class)));
        applyFont(leftPanel);

        rightPanel = findViewById(R.id.main_right_panel);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_right_panel, new RightPanelFragment()).commit();

        // PlayScreenFragment reads this field when its view is made.
        replaceDisk = SharedPreferenceHandler.getReplaceRotatingDisk(this);
        pager = findViewById(R.id.main_pager);
        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        // The play screen offers its rotating-disk hint (once) when it is turned to.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 1 && hasView(playScreenFragment))
                    playScreenFragment.showSnackBar();
            }
        });

        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, MediaPlaybackService.class),
                connectionCallback, null);
        connect();
    }

    /**
     * The twelve built-in playlists of the right panel, -5000 to -5006 by time and -5007 to -5011 by
     * mood, are stored once. Type 1 keeps them out of the personal playlist list (type 2).
     */
    private void createPanelPlaylists() {
        if (SharedPreferenceHandler.defaultPlaylistsCreated(this))
            return;
        int[] names = {R.string.workout, R.string.shower, R.string.work, R.string.travel, R.string.party,
                R.string.stoned, R.string.sleep, R.string.romantic, R.string.sad, R.string.happy,
                R.string.aggressive, R.string.relaxed};
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        for (int i = 0; i < names.length; i++)
            databaseHelper.createNewPlaylist(-5000L - i, getString(names[i]), 1);
        SharedPreferenceHandler.setDefaultPlaylistsCreated(this, true);
    }

    private Typeface loadTypeface(String font) {
        try {
            return Typeface.createFromAsset(getAssets(), font);
        } catch (RuntimeException e) {
            // A missing asset leaves the system font in place.
            return null;
        }
    }

    private void applyFont(View view) {
        if (typeface == null)
            return;
        if (view instanceof TextView) {
            if (((TextView) view).getTypeface() != typeface)
                ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                applyFont(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Page 0 is the song list and page 1 the play screen. The fragments are taken from
     * instantiateItem, so fragments the framework restores are picked up as well.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {
        MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new SongListFragment() : new PlayScreenFragment();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0)
                songListFragment = (SongListFragment) fragment;
            else
                playScreenFragment = (PlayScreenFragment) fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private static boolean hasView(Fragment fragment) {
        return fragment != null && fragment.getView() != null;
    }

    //Connection to the playback service

    @Override
    protected void onStart() {
        super.onStart();
        connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        if (controller != null)
            controller.unregisterCallback(controllerCallback);
        if (mediaBrowser != null)
            mediaBrowser.disconnect();
        browserConnecting = false;
    }

    private void connect() {
        // connect() may not be called again while a connection is being made or held.
        if (mediaBrowser != null && !browserConnecting) {
            browserConnecting = true;
            mediaBrowser.connect();
        }
    }

    private final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            MediaControllerCompat controller;
            try {
                controller = new MediaControllerCompat(MainActivity.this, mediaBrowser.getSessionToken());
            } catch (RemoteException e) {
                e.printStackTrace();
                return;
            }
            MediaControllerCompat.setMediaController(MainActivity.this, controller);
            controller.registerCallback(controllerCallback);
            if (controller.getMetadata() != null && hasView(playScreenFragment))
                playScreenFragment.updateData(controller.getMetadata(), false);
            if (controller.getPlaybackState() != null && hasView(playScreenFragment))
                playScreenFragment.updatePlayState(controller.getPlaybackState());

            if (pendingSelection != null) {
                Bundle extras = pendingSelection;
                pendingSelection = null;
                playFromMediaId(extras);
            } else if (playPending) {
                playPending = false;
                controller.getTransportControls().play();
            }
        }

        @Override
        public void onConnectionFailed() {
            browserConnecting = false;
        }

        @Override
        public void onConnectionSuspended() {
            browserConnecting = false;
        }
    };

    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // Without this the play screen's icons, disk and seek bar never follow playback.
            if (state != null && hasView(playScreenFragment))
                playScreenFragment.updatePlayState(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (metadata == null)
                return;
            if (hasView(playScreenFragment))
                playScreenFragment.updateData(metadata, true);
            if (hasView(songListFragment))
                songListFragment.updateSongListPlayStatus();
        }
    };

    /**
     * Plays the saved session: with no current song the service rebuilds its queue from the last
     * song and the saved current-playlist flags. Without a controller it connects first.
     */
    public void playSongfromDatabase() {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        if (controller != null) {
            controller.getTransportControls().play();
        } else {
            playPending = true;
            connect();
        }
    }

    /**
     * songListType is the adapter mode (1 all songs, 2 most played, 3 last added, 4 album, 5 artist,
     * 6 genre, 7 default playlist, 8 personal playlist, 9 panel playlist, 10 folder). Its flag is set
     * and all the others cleared, then the service builds the same list and plays the song. The list
     * itself is not sent: the service reads it from the database by type.
     */
    public void songSelectedWithList(SongObject song, ArrayList<SongObject> list, String title, int songListType) {
        SharedPreferenceHandler.setIsCurrentPlaylistAllSongs(this, songListType == 1);
        SharedPreferenceHandler.setIsCurrentPlaylistMostPlayed(this, songListType == 2);
        SharedPreferenceHandler.setIsCurrentPlaylistLastAdded(this, songListType == 3);
        SharedPreferenceHandler.setIsCurrentPlaylistAlbum(this, songListType == 4);
        SharedPreferenceHandler.setIsCurrentPlaylistArtist(this, songListType == 5);
        SharedPreferenceHandler.setIsCurrentPlaylistGenre(this, songListType == 6);
        SharedPreferenceHandler.setIsCurrentPlaylistDefaultPlaylist(this, songListType == 7);
        SharedPreferenceHandler.setIsCurrentPlaylistPersonalPlaylist(this, songListType == 8);
        SharedPreferenceHandler.setIsCurrentPlaylistPanelPlaylist(this, songListType == 9);
        SharedPreferenceHandler.setIsCurrentPlaylistFolder(this, songListType == 10);

        Bundle extras = new Bundle();
        extras.putInt("SongListType", songListType);
        extras.putLong("SongID", song.getSongID());
        extras.putString("Title", title);
        playFromMediaId(extras);
    }

    private void playFromMediaId(Bundle extras) {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        if (controller == null) {
            pendingSelection = extras;
            connect();
            return;
        }
        // The media id is not read by the service; the extras choose the list and the song.
        controller.getTransportControls().playFromMediaId(String.valueOf(extras.getLong("SongID")), extras);
    }

    public PlaybackStateCompat getPlaybackState() {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        return controller == null ? null : controller.getPlaybackState();
    }

    //Sleep timer

    public void setTimeTimer(int hours, int minutes) {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        if (controller == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putInt("Hours", hours);
        bundle.putInt("Minutes", minutes);
        controller.getTransportControls().playFromSearch("Time", bundle);
    }

    public void setSongTimer(int numSongs) {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        if (controller == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putInt("Num of Songs", numSongs);
        controller.getTransportControls().playFromSearch("Song", bundle);
    }

    /**
     * The service ignores the uri; playFromUri only needs a non-empty one. It cancels both kinds of
     * timer.
     */
    public void disableTimer() {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        if (controller != null)
            controller.getTransportControls().playFromUri(Uri.parse("timer://disable"), null);
        else
            SharedPreferenceHandler.setTimerStatus(this, false);
    }

    //Panels and back

    public void animateLeftPanel(boolean open) {
        if (leftPanel == null)
            return;
        if (open && rightPanelOut)
            animateRightPanel(false);
        leftPanel.setVisibility(open ? View.VISIBLE : View.GONE);
        leftPanelOut = open;
        if (hasView(songListFragment))
            songListFragment.changeMenuImage(open);
        if (hasView(playScreenFragment))
            playScreenFragment.changeMenuImage(open);
    }

    public void animateRightPanel(boolean open) {
        if (rightPanel == null)
            return;
        if (open && leftPanelOut)
            animateLeftPanel(false);
        rightPanel.setVisibility(open ? View.VISIBLE : View.GONE);
        rightPanelOut = open;
        if (hasView(songListFragment))
            songListFragment.changePlaylistImage(open);
        if (hasView(playScreenFragment))
            playScreenFragment.changePlaylistImage(open);
    }

    public void setFabOpen(boolean open) {
        fabOpen = open;
    }

    /**
     * Back closes, in this order: the artist information, an open panel, the floating action menu,
     * the search and a nested list. Only then does the activity close.
     */
    @Override
    public void onBackPressed() {
        Fragment artistInfo = getSupportFragmentManager().findFragmentById(R.id.main_artist_info);
        if (artistInfo != null) {
            getSupportFragmentManager().beginTransaction().remove(artistInfo).commit();
            artistInfoContainer.setVisibility(View.GONE);
        } else if (leftPanelOut) {
            animateLeftPanel(false);
        } else if (rightPanelOut) {
            animateRightPanel(false);
        } else if (fabOpen && hasView(songListFragment)) {
            songListFragment.collapseFab();
        } else if (hasView(songListFragment) && songListFragment.isSearchOpen()) {
            songListFragment.animateCloseSearchEditText();
        } else if (hasView(songListFragment) && songListFragment.isNested()) {
            // Goes back from the nested list to its category, at the saved scroll position.
            songListFragment.switchToPref(songListFragment.returnPref());
        } else {
            super.onBackPressed();
        }
    }

    //Playlists

    public void playlistSelected(long playlistId) {
        animateRightPanel(false);
        pager.setCurrentItem(0);
        songListFragment.setPlaylistNestedSong(playlistId);
    }

    public void showPlaylist(long playlistID) {
        songListFragment.setPlaylistSongs(playlistID);
    }

    /**
     * customId goes to the local playlists (negative ids) and songID to the media store playlists.
     */
    public boolean createPlaylistSongRelation(long customId, long songID, ArrayList<Long> playlistIDs) {
        return new DatabaseHelper(this).createPlaylistSongRelation(customId, songID, playlistIDs);
    }

    public void reInitPersonalPlaylist() {
        if (addToPlaylistDialogFragment != null && addToPlaylistDialogFragment.isAdded())
            addToPlaylistDialogFragment.reInitPersonalAdapter();
        resetPlaylists();
    }

    public void resetPlaylists() {
        // 200 is the category list and 700 the playlists category of SongListFragment.
        if (songListFragment.whichListVisible() == 200 && songListFragment.returnPref() == 700)
            songListFragment.switchToPref(700);
        else
            songListFragment.setPersonalList();
    }

    public void reInitFolderList() {
        songListFragment.setFolderList();
    }

    public void showMultiAddDialog(long playlistID) {
        MultiAddToPlaylistDialogFragment.newInstance(playlistID).show(getSupportFragmentManager(), "multi add");
    }

    public void showCreateNewPlaylistDialog() {
        new CreateNewPlaylistDialogFragment().show(getSupportFragmentManager(), "create playlist");
    }

    public void showEditPlaylistNameFragment(long playlistID, String oldPlaylistName) {
        EditPlaylistNameFragment.newInstance(playlistID, oldPlaylistName).show(getSupportFragmentManager(), "edit playlist name");
    }

    public void showAddtoPlaylistDialog(long songID) {
        // Kept so that reInitPersonalPlaylist can refresh it after a playlist is created.
        addToPlaylistDialogFragment = AddToPlaylistDialogFragment.newInstance(songID);
        addToPlaylistDialogFragment.show(getSupportFragmentManager(), "add to playlist");
    }

    //Tags, art and artist information

    public void showEditTagsDialog(long songID, String song, String artist, String album, String path, int position) {
        EditTagDialogFragment.newInstance(songID, song, artist, album, path, position).show(getSupportFragmentManager(), "edit tags");
    }

    /**
     * Writes the tags into the MP3 file, moves the user data keyed by the old custom id to the new
     * one, asks the media store to rescan the file and refreshes the lists. position is -1 when the
     * edit came from the play screen.
     */
    public void editTag(SongObject songObject, String song, String album, String artist, int position) {
        SongFile songFile = songObject == null ? null : new SongFile(songObject.getSongPath());
        ID3v2 tag = songFile == null ? null : songFile.getTags();
        if (tag == null) {
            Toast.makeText(this, R.string.toast_error, Toast.LENGTH_LONG).show();
            return;
        }
        tag.setTitle(song);
        tag.setAlbum(album);
        tag.setArtist(artist);
        songFile.setTags(tag);
        if (!songFile.save()) {
            Toast.makeText(this, R.string.toast_error, Toast.LENGTH_LONG).show();
            return;
        }

        long oldCustomId = songObject.getCustomId();
        long newCustomId = new SongObject(songObject.getSongID(), song, artist, album, songObject.getSongDuration(),
                songObject.getSongYear(), songObject.getSongPath(), songObject.getAlbumID(), songObject.getArtistID()).getCustomId();
        new DatabaseHelper(this).updateCustomId(newCustomId, oldCustomId);
        boolean current = SharedPreferenceHandler.getLastSong(this) == oldCustomId;
        if (current)
            SharedPreferenceHandler.setLastSong(this, newCustomId, SharedPreferenceHandler.getLastPosition(this));

        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(songObject.getSongPath()))));
        // Posted behind the scan request, so the caches are rebuilt from the rescanned entry.
        new Handler().post(SongDatabaseHelper::updateCustomIDList);

        // From the play screen the song's row is looked up in the list on show.
        if (position == -1)
            position = songListFragment.positionOf(songObject.getSongID());
        if (position != -1)
            songListFragment.refreshList(song, artist, position);
        if (current)
            playScreenFragment.refreshList(song, artist, album);
        Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
    }

    public void showAlbumArtChangerDialog(String artist, String album, long albumID, boolean fromPlayscreen) {
        AlbumArtChangerDialogFragment.newInstance(artist, album, albumID, fromPlayscreen).show(getSupportFragmentManager(), "album art");
    }

    /**
     * Shows the album art just saved for albumID on the play screen's disk and as the background.
     */
    public void showSavedAlbumArt(long albumID) {
        if (hasView(playScreenFragment))
            playScreenFragment.setDiskImage(albumID);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        backgroundImage.setImageBitmap(BitmapFactory.decodeFile(getExternalFilesDir(null) + File.separator
                + new DatabaseHelper(this).getImageName(albumID), options));
    }

    /**
     * Looks the artist up on Last.fm and shows the result, with tiles of similar artists, over the
     * pages; Back closes it.
     */
    public void showArtistInfoDialog(String artist) {
        new LastFm("YOUR_LASTFM_API_KEY", "YOUR_LASTFM_SECRET", this).getArtistInfo(artist).enqueue(new Callback<Artist>() {
            @Override
            public void onResponse(Call<Artist> call, Response<Artist> response) {
                if (getSupportFragmentManager().isDestroyed())
                    return;
                Artist body = response.body();
                if (body == null || body.artistInfo == null || body.artistInfo.artistBio == null) {
                    Toast.makeText(MainActivity.this, R.string.toast_error, Toast.LENGTH_LONG).show();
                    return;
                }
                ArtistBio bio = body.artistInfo.artistBio;
                StringBuilder tags = new StringBuilder();
                if (body.artistInfo.tags != null && body.artistInfo.tags.tag != null)
                    for (Tag tag : body.artistInfo.tags.tag)
                        tags.append(tags.length() == 0 ? "" : ", ").append(tag.name);
                ArrayList<SimilarArtist> similarArtists = new ArrayList<>();
                if (body.artistInfo.similar != null && body.artistInfo.similar.artist != null)
                    similarArtists.addAll(Arrays.asList(body.artistInfo.similar.artist));
                ((RecyclerView) findViewById(R.id.main_similar_artists)).setAdapter(new SimilarArtistsAdapter(MainActivity.this, similarArtists));
                artistInfoContainer.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_artist_info, ArtistInformationFragment.newInstance(bio.summary, bio.content, tags.toString()))
                        .commitAllowingStateLoss();
            }

            @Override
            public void onFailure(Call<Artist> call, Throwable t) {
                if (!getSupportFragmentManager().isDestroyed())
                    Toast.makeText(MainActivity.this, R.string.toast_internet_required, Toast.LENGTH_LONG).show();
            }
        });
    }

    //Lyrics

    public void showOwnLyricsDialog(long songID, String song, String artist, String album) {
        OwnLyricsDialogFragment.newInstance(songID, song, artist, album).show(getSupportFragmentManager(), "own lyrics");
    }

    public void showEditLyricsDialog(long songId, String song, String artist, String album, String lyrics) {
        OwnLyricsDialogFragment.newEditInstance(songId, song, artist, album, lyrics).show(getSupportFragmentManager(), "edit lyrics");
    }

    public void showTextLyricsDialog(String lyrics, long songID, String song, String artist, String album, boolean saved) {
        LyricsTextDialogFragment.newInstance(lyrics, songID, song, artist, album, saved, isPremium())
                .show(getSupportFragmentManager(), "lyrics text");
    }

    /**
     * Searches the lyrics source for this one song off the main thread. Found lyrics are shown
     * unsaved, so the text dialog stores them; otherwise the user is offered to enter their own.
     */
    public void showLyricsDialog(long songId, String song, String artist, String album, boolean searchByAlbumOnly) {
        Single.fromCallable(() -> searchLyrics(song, artist, album, searchByAlbumOnly))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lyrics -> {
                    if (getSupportFragmentManager().isDestroyed())
                        return;
                    if (!lyrics.isEmpty()) {
                        showTextLyricsDialog(lyrics, songId, song, artist, album, false);
                    } else {
                        Toast.makeText(this, R.string.main_no_lyrics_found, Toast.LENGTH_LONG).show();
                        showOwnLyricsDialog(songId, song, artist, album);
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * The search LyricsDownloadService makes for each song: by artist first, then by album. With
     * byAlbumOnly only the album search runs. Returns "" when nothing is found.
     */
    private static String searchLyrics(String song, String artist, String album, boolean byAlbumOnly) {
        String artistName = StringHelper.cleanString(artist);
        String albumName = StringHelper.cleanString(album);
        String songName = StringHelper.cleanString(song.replace(artistName, ""));
        for (int attempt = byAlbumOnly ? 1 : 0; attempt < 2; attempt++) {
            LyricsServiceBean lyricsServiceBean = new LyricsServiceBean();
            lyricsServiceBean.setSongName(songName);
            if (attempt == 0)
                lyricsServiceBean.setSongArtist(artistName);
            else
                lyricsServiceBean.setSongAlbum(albumName);
            try {
                List<Lyrics> lyrics = new SearchLyrics().searchLyrics(lyricsServiceBean);
                if (lyrics != null && lyrics.size() > 0)
                    return lyrics.get(0).getText();
            } catch (SearchLyricsException e) {
                // No lyrics this way; the album search follows.
            }
        }
        return "";
    }

    /**
     * Shows the current song's stored lyrics in a small window over other apps; a tap closes it.
     */
    public void showFloatingLyrics() {
        if (!isPremium()) {
            showProInfoDialog();
            return;
        }
        List<String> info = new DatabaseHelper(this).getLyrics(SharedPreferenceHandler.getLastSong(this));
        if (info == null) {
            Toast.makeText(this, R.string.main_no_lyrics_found, Toast.LENGTH_LONG).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            return;
        }
        TextView lyricsView = new TextView(getApplicationContext());
        lyricsView.setText(info.get(0));
        lyricsView.setTextColor(Color.WHITE);
        lyricsView.setBackgroundColor(0xCC000000);
        lyricsView.setPadding(24, 24, 24, 24);
        lyricsView.setMaxLines(12);
        if (typeface != null)
            lyricsView.setTypeface(typeface);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 3 / 4, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        lyricsView.setOnClickListener(v -> windowManager.removeView(lyricsView));
        windowManager.addView(lyricsView, params);
    }

    public void startInBuiltBrowser(String url) {
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        new AlertDialog.Builder(this)
                .setView(webView)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    //Settings and appearance

    public void showSettingsDialog() {
        SettingsDialogFragment.newInstance().show(getSupportFragmentManager(), "settings");
    }

    public void showEqualizerDialog() {
        EqualizerDialogFragment.newInstance().show(getSupportFragmentManager(), "equalizer");
    }

    public void showChangeFontDialog() {
        ChangeFontDialogFragment.newInstance().show(getSupportFragmentManager(), FONT_DIALOG_TAG);
    }

    public void showBackupRestoreLyrics() {
        BackupRestoreFragment.newInstance(BackupRestoreFragment.LYRICS_TYPE).show(getSupportFragmentManager(), "backup lyrics");
    }

    public void showBackupRestorePlaylists() {
        BackupRestoreFragment.newInstance(BackupRestoreFragment.PLAYLISTS_TYPE).show(getSupportFragmentManager(), "backup playlists");
    }

    /**
     * Fonts are a pro feature. null means no font was picked.
     */
    public void changeFont(String font) {
        if (!isPremium()) {
            showProInfoDialog();
            return;
        }
        if (font == null)
            return;
        SharedPreferenceHandler.setFont(this, font);
        Fragment fontDialog = getSupportFragmentManager().findFragmentByTag(FONT_DIALOG_TAG);
        if (fontDialog != null)
            ((DialogFragment) fontDialog).dismiss();
        typeface = loadTypeface(font);
        applyFont(getWindow().getDecorView());
    }

    /**
     * Every view reads the theme colour when it is made, so the activity is recreated.
     */
    public void changeTheme(int color) {
        SharedPreferenceHandler.setThemeColor(this, color);
        recreate();
    }

    public void changeDiskRotation(boolean rotate) {
        if (hasView(playScreenFragment))
            playScreenFragment.changeDiskRotation(rotate);
    }

    public void setScreenOn(boolean on) {
        if (on)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Settings may ask several times in a row; a prompt already on screen is not stacked.
     */
    public void showRestartDialog() {
        if (restartDialog != null && restartDialog.isShowing())
            return;
        restartDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.main_restart_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> recreate())
                .setNegativeButton(R.string.no, null)
                .show();
    }

    //Premium

    public boolean isPremium() {
        return AppStore.isPurchased(this);
    }

    public void showProInfoDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_pro_title)
                .setMessage(R.string.main_pro_info)
                .setPositiveButton(R.string.main_buy, (dialog, which) -> {
                    AppStore.purchase(this);
                    if (isPremium() && hasView(songListFragment))
                        songListFragment.checkPremium();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
