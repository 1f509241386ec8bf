/*
 * Drives the now-playing screen: it wires the playback buttons, seek bar, panel toggles and text
 * links to the hosting MainActivity and its media controller, and shows the current song's title,
 * artist and album art. Song changes arrive through updateData(MediaMetadataCompat, boolean) and
 * state changes through updatePlayState, which also pause or resume the optional disk rotation.
 * Album art is decoded on an RxJava io thread, scaled to a third of the screen width in a second
 * io pass and applied on the main thread, with a theme tint when only the placeholder drawable
 * could be loaded. A single-thread scheduler posts seek bar ticks to a main-thread Handler, and
 * each tick extrapolates the position from the last playback state. The songID, albumID and name
 * fields form the shared current-song record that the click handlers read.
 */
package com.zalrevio.musicplayer.fragments;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.others.CommonUtils;
import com.zalrevio.musicplayer.others.CustomImageView;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.animation.CustomRotateAnimation;
import com.zalrevio.musicplayer.others.helpers.ColorHelper;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.helpers.StringHelper;
import com.zalrevio.musicplayer.others.helpers.TransitionHelper;
import com.zalrevio.musicplayer.others.objects.SongObject;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The host must be a MainActivity, since onAttach casts the context to it; panel toggles, dialogs
 * and fallback playback are all delegated to that activity.
 */
public class PlayScreenFragment extends Fragment {

    Context context;
    /**
     * Period between seek bar refreshes, in milliseconds, used as the fixed rate in
     * scheduleSeekBarUpdate.
     */
    private static final long PROGRESS_UPDATE_INTERVAL = 1000;
    /**
     * Delay in milliseconds before the first refresh after each scheduling, so the bar catches up
     * quickly after a seek or song change.
     */
    private static final long PROGRESS_UPDATE_INITIAL_INTERVAL = 100;
    MainActivity activity;
    View view;

    /**
     * Display size in pixels, filled by getScreenDim; resizeComponents and resizeDiskImage derive
     * every art and disk size from scrWidth.
     */
    int scrWidth, scrHeight;
    int themeColor;

    /**
     * A value of -1 marks no known song or album: add-to-playlist checks songID, and the edit and
     * lyrics handlers check albumID. updateData() and updateData(long) set 0 instead when the
     * library is empty.
     */
    long songID = -1, albumID = -1;
    String songName, artistName, albumName;
    /**
     * Forced to false whenever replaceDisk is set, both in onCreateView and in changeDiskRotation,
     * so rotation never runs on the replaced layout.
     */
    boolean rotateDisk;
    /**
     * Written inside each decoding callable on the io thread and read by its subscriber on the
     * main thread; true means the placeholder was loaded and must be tinted with themeColor.
     */
    boolean applyTheme;
    /**
     * Options with inSampleSize 2, set in onCreateView and reused for most placeholder decodes.
     */
    BitmapFactory.Options options;
    CustomRotateAnimation diskRotateAnim;

    /**
     * Copied from the activity at view creation; when true the disk image is hidden, the art is
     * enlarged and rotation stays off.
     */
    boolean replaceDisk;
    /**
     * Guards onStart so the last song is restored only on the first start of this fragment
     * instance, not on every return to the foreground.
     */
    boolean uiUpdatedOnAppStart = false;

    /**
     * A single background thread that only schedules ticks; the actual view updates are posted to
     * mHandler.
     */
    private final ScheduledExecutorService mExecutorService =
            Executors.newSingleThreadScheduledExecutor();
    /**
     * Bound to the looper of the thread that constructs the fragment, which is where
     * mUpdateProgressTask then runs.
     */
    private final Handler mHandler = new Handler();
    /**
     * The pending periodic tick; each scheduleSeekBarUpdate call cancels it before replacing it.
     */
    private ScheduledFuture<?> mScheduleFuture;
    /**
     * Last state passed to updatePlayState; updateProgress extrapolates the bar position from it,
     * and nothing is drawn while it is null.
     */
    private PlaybackStateCompat mLastPlaybackState;
    /**
     * Metadata of the song currently shown; updateData compares media IDs against it so repeated
     * callbacks for the same song do not reload art or restart the ticker.
     */
    private MediaMetadataCompat currentSongMetadata;

    android.widget.FrameLayout albumArtFrame;
    android.widget.FrameLayout menuLayout;
    ImageView playListImage, menuImage, albumArtImage,diskImage,playPauseImage;
    CustomImageView prevImage, nextImage, addToPlaylistImage, editImage,shuffleImage,repeatImage;
    TextView songNameText, artistNameText,endTime,startTime,equalizerText,lyricsText;
    SeekBarCompat seekBar;
    DatabaseHelper databaseHelper;

    /**
     * Empty public constructor, which the framework needs to re-create the fragment.
     */
    public PlayScreenFragment() {
    }

    /**
     * Keeps the context and its MainActivity cast; any other host type makes the cast throw
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = (MainActivity) context;
    }


    /**
     * Inflates the layout, reads theme and disk settings, binds views and listeners, then measures
     * the screen and sizes the art. getScreenDim must run before resizeComponents, which reads
     * scrWidth.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_playscreen, container, false);

        databaseHelper = new DatabaseHelper(context);
        
        themeColor = SharedPreferenceHandler.getThemeColor(context);
        // Rotation is disabled when the disk is replaced, regardless of the saved rotation
        // preference.
        replaceDisk = activity.replaceDisk;
        rotateDisk = SharedPreferenceHandler.getRotateDisk(context);
        if (replaceDisk) rotateDisk = false;

        albumArtImage = view.findViewById(R.id.albumart_image);
        albumArtFrame = view.findViewById(R.id.albumart_frame);
        diskImage = view.findViewById(R.id.disc_image);
        menuLayout = view.findViewById(R.id.menu_layout);
        menuImage = view.findViewById(R.id.menu_image);
        playListImage = view.findViewById(R.id.playlists_image);
        playPauseImage = view.findViewById(R.id.pause_play_image);
        prevImage = view.findViewById(R.id.prev_image);
        nextImage = view.findViewById(R.id.next_image);
        artistNameText = view.findViewById(R.id.artist_name_text);
        songNameText = view.findViewById(R.id.song_name_text);
        seekBar = view.findViewById(R.id.seek_bar);
        startTime = view.findViewById(R.id.start_time);
        endTime = view.findViewById(R.id.end_time);
        addToPlaylistImage = view.findViewById(R.id.add_to_playlist_imageview);
        editImage = view.findViewById(R.id.edit_imageview);
        repeatImage = view.findViewById(R.id.repeat_imageview);
        shuffleImage = view.findViewById(R.id.shuffle_imageview);
        equalizerText = view.findViewById(R.id.equalizer_text);
        lyricsText = view.findViewById(R.id.lyrics_text);


        //Places the menu layout below the status bar
        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) menuLayout.getLayoutParams();
        // The status bar height becomes the menu layout's top margin.
        int heightStatusBar = CommonUtils.getStatusBarHeight( getActivity() );
        params.setMargins(0, heightStatusBar,0,0);
        menuLayout.setLayoutParams(params);
        // The progress track uses a darker shade of the theme colour, and the thumb uses the theme
        // colour itself.
        seekBar.setProgressColor(ColorHelper.darkerColor(themeColor,2));
        seekBar.setThumbColor(themeColor);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds, so dividing by 1000 gives whole seconds for the
                // label; for example 83500 becomes 83 seconds, shown as minutes and seconds.
                startTime.setText(DateUtils.formatElapsedTime(progress/1000));
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the ticker while the user drags, so periodic updates don't pull the thumb
                // away from the finger.
                stopSeekBarUpdate();
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks to the dragged position in milliseconds, then resumes the ticker. Before the
                // controller is connected there is nothing to seek in.
                MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
                if (controller != null) controller.getTransportControls().seekTo(seekBar.getProgress());
                scheduleSeekBarUpdate();
            }
        });

        // Each init method attaches listeners to views bound above, so these calls must follow the
        // findViewById lines.
        initPanelButtonsFunc();
        initMusicControlsFunc();
        initAddToPlaylistFunc();
        initAddToPlaylistFunc();
        initEditDetailsFunc();
        initLyricsFunc();
        initArtistNameFunc();
        initEqualizerFunc();
        initRepeatFunc();
        initShuffleFunc();
        // With inSampleSize 2 the placeholder decodes at half width and half height, a quarter of
        // the pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = 2;

        //Gives scrWidth and ScrHeights values
        getScreenDim();
        if (rotateDisk) {
            //Sets rotation animation to disk, (initially paused)
            rotateDiskAnim();
        }
        // Sizes the art and disk views from scrWidth, which getScreenDim has just filled.
        resizeComponents();

        return view;
    }

    /**
     * Tints both panel buttons and opens the left or right panel only when it isn't already out,
     * so repeated taps don't restart the slide animation.
     */
    private void initPanelButtonsFunc(){
        menuImage.setColorFilter(themeColor);
        playListImage.setColorFilter(themeColor);


        menuImage.setOnClickListener(v -> {
            if(!activity.leftPanelOut) activity.animateLeftPanel(true);
        });

        playListImage.setOnClickListener(v -> {
            if(!activity.rightPanelOut) activity.animateRightPanel(true);
        });
    }

    /**
     * Play/pause toggles based on the controller's current state, while previous and next only
     * skip while playing or paused. Without a controller or playback state, or in any other state,
     * each button asks the activity to start playback from the database instead.
     */
    private void initMusicControlsFunc() {

        playPauseImage.setOnClickListener(v -> {
            MediaControllerCompat controllerCompat = MediaControllerCompat.getMediaController(activity);
            if(controllerCompat != null && controllerCompat.getPlaybackState() != null) {
                if (controllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                    MediaControllerCompat.getMediaController(activity).getTransportControls().pause();
                    // The icon and the disk rotation change right away rather than waiting for
                    // updatePlayState to report the new state.
                    setPlayingImages(false);
                    if (rotateDisk) diskRotateAnim.pause();
                } else if (controllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {
                    MediaControllerCompat.getMediaController(activity).getTransportControls().play();
                    setPlayingImages(true);
                    if (rotateDisk) diskRotateAnim.resume();
                }else{
                    //No usable playback state, start playing from the database
                    activity.playSongfromDatabase();
                    playPauseImage.setColorFilter(SharedPreferenceHandler.getThemeColor(context));
                    setPlayingImages(true);
                }
            }else{
                //No usable media controller, start playing from the database
                activity.playSongfromDatabase();
                playPauseImage.setColorFilter(SharedPreferenceHandler.getThemeColor(context));
                setPlayingImages(true);
            }
        });
        // Initial tint; setPlayingImages applies it again each time it swaps the drawable.
        playPauseImage.setColorFilter(themeColor);


        prevImage.setOnClickListener(v -> {
            MediaControllerCompat controllerCompat = MediaControllerCompat.getMediaController(activity);
            if(controllerCompat != null && controllerCompat.getPlaybackState() != null){
                int state = controllerCompat.getPlaybackState().getState();
                if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED)
                    MediaControllerCompat.getMediaController(activity).getTransportControls().skipToPrevious();
                else activity.playSongfromDatabase();
            }else activity.playSongfromDatabase();
        });

        // Mirrors the previous button, but skips forward.
        nextImage.setOnClickListener(v -> {
            MediaControllerCompat controllerCompat = MediaControllerCompat.getMediaController(activity);
            if(controllerCompat != null && controllerCompat.getPlaybackState() != null){
                int state = controllerCompat.getPlaybackState().getState();
                if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED)
                    MediaControllerCompat.getMediaController(activity).getTransportControls().skipToNext();
                else activity.playSongfromDatabase();
            }else activity.playSongfromDatabase();
        });
    }

    /**
     * Shows the invalid-song toast while songID is -1; otherwise opens the playlist dialog for the
     * current song.
     */
    private void initAddToPlaylistFunc() {
        addToPlaylistImage.setOnClickListener(v -> {
            if(songID == -1)Toast.makeText(context, context.getString(R.string.toast_invalid_song), Toast.LENGTH_LONG).show();
            else activity.showAddtoPlaylistDialog(songID);
        });
    }

    /**
     * Popup with two actions, change album art and edit tags; both refuse with the invalid-album
     * toast while albumID is -1.
     */
    private void initEditDetailsFunc(){
        editImage.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(context, editImage);
            popup.getMenuInflater().inflate(R.menu.playscreen_more_dropdown, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.changealbumart_dropdown:
                        if(albumID == -1) Toast.makeText(context, context.getString(R.string.toast_invalid_album), Toast.LENGTH_LONG).show();
                        else{
                            // The cleaned names are written back to the fields, so later handlers
                            // see the cleaned values too.
                            albumName = StringHelper.cleanString(albumName);
                            artistName = StringHelper.cleanString(artistName);
                            activity.showAlbumArtChangerDialog(artistName, albumName, albumID, false);
                        }
                        break;

                    case  R.id.edittag_dropdown:
                        if (albumID == -1) Toast.makeText(context, context.getString(R.string.toast_invalid_album), Toast.LENGTH_LONG).show();
                        else{
                            // Tags are read fresh from the song database rather than from the
                            // cached fields, which also supplies the song's file path; a null
                            // result shows the invalid-album toast.
                            SongObject object = SongDatabaseHelper.getSongfromID(context, songID);
                            if(object == null) Toast.makeText(context, context.getString(R.string.toast_invalid_album), Toast.LENGTH_LONG).show();
                            else  activity.showEditTagsDialog(songID, object.getSongName(), object.getSongArtist(), object.getSongAlbum(), object.getSongPath(), -1);
                        }
                }
                return true;
            });
            popup.show();
        });
    }
    
    /**
     * The stored preference decides the state: the icon is tinted when shuffle is on, and each tap
     * flips the stored flag, shows a toast and updates the tint to match.
     */
    private void initShuffleFunc(){
        if(SharedPreferenceHandler.getShuffleMode(context)) shuffleImage.setColorFilter(themeColor);
        else shuffleImage.clearColorFilter();
        
        shuffleImage.setOnClickListener(v -> {
            if(SharedPreferenceHandler.getShuffleMode(context)){
                SharedPreferenceHandler.setShuffleMode(context, false);
                Toast.makeText(context, context.getString(R.string.toast_shuffle_off), Toast.LENGTH_LONG).show();
                shuffleImage.clearColorFilter();
            }else{
                SharedPreferenceHandler.setShuffleMode(context, true);
                Toast.makeText(context, context.getString(R.string.toast_shuffle_on), Toast.LENGTH_LONG).show();
                shuffleImage.setColorFilter(themeColor);
            }
        });
    }

    /**
     * The same toggle pattern as shuffle, applied to the repeat preference.
     */
    private void initRepeatFunc(){
        if(SharedPreferenceHandler.getRepeatMode(context)) repeatImage.setColorFilter(themeColor);
        else repeatImage.clearColorFilter();

        repeatImage.setOnClickListener(v -> {
            if(SharedPreferenceHandler.getRepeatMode(context)){
                SharedPreferenceHandler.setRepeatMode(context, false);
                Toast.makeText(context, context.getString(R.string.toast_repeat_off), Toast.LENGTH_LONG).show();
                repeatImage.clearColorFilter();
            }else{
                SharedPreferenceHandler.setRepeatMode(context, true);
                Toast.makeText(context, context.getString(R.string.toast_repeat_on), Toast.LENGTH_LONG).show();
                repeatImage.setColorFilter(themeColor);
            }
        });

    }

    private void initLyricsFunc(){

        // Only recolours the label while it is pressed; returning false leaves the event
        // unconsumed, so the click listener below still fires.
        lyricsText.setOnTouchListener((v, motionEvent) -> {
            switch (motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN : lyricsText.setTextColor(themeColor);break;
                case MotionEvent.ACTION_UP : lyricsText.setTextColor(Color.WHITE);break;
            }
            return false;
        });

        // Looks up the song's custom ID, then any saved lyrics for it. With none saved the user
        // can enter lyrics; otherwise the stored text is shown with the stored title and artist.
        // If the song lookup returns null, the tap does nothing.
        lyricsText.setOnClickListener(v -> {
            if(albumID == -1) Toast.makeText(context, context.getString(R.string.toast_invalid_album), Toast.LENGTH_LONG).show();
            else{
                SongObject object = SongDatabaseHelper.getSongfromID(context, songID);
                if(object != null){
                    long customID = object.getCustomId();

                    List<String> info = databaseHelper.getLyrics(customID);
                    if (info == null) {
                        activity.showOwnLyricsDialog(songID, songName, artistName, albumName);
                    } else {
                        showSavedLyrics(info.get(0), songID, info.get(1), info.get(2), albumName);
                    }
                }
            }
        });

    }

    /**
     * Forwards stored lyrics to the activity's text dialog with the final flag true, where
     * showLyricsDialog passes false.
     */
    private void showSavedLyrics(String  lyrics, long songID, String songName, String artistName, String albumName) {
        activity.showTextLyricsDialog(lyrics, songID, songName, artistName, albumName, true);
    }

    /**
     * Records the fetch time, cleans the artist and album, removes the cleaned artist name from
     * the title and cleans the result; for example the title "Alpha Beta" with artist "Alpha"
     * becomes " Beta" before cleaning. Any exception, such as from a null songName, shows the
     * invalid-album toast.
     */
    private void showLyricsDialog() {
        try {
            SharedPreferenceHandler.setLyricsFetchTime(getContext(), Calendar.getInstance().getTimeInMillis());
            artistName = StringHelper.cleanString(artistName);
            albumName = StringHelper.cleanString(albumName);

            songName = songName.replace(artistName, "");
            songName = StringHelper.cleanString(songName);
            activity.showLyricsDialog(songID, songName, artistName, albumName, false);
        } catch (Exception ex) {
            Toast.makeText(context, context.getString(R.string.toast_invalid_album), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The artist name is drawn in the theme colour and darkened while pressed; a tap opens the
     * artist info dialog with the cleaned name, which is also stored back into artistName.
     */
    private void initArtistNameFunc(){
        artistNameText.setTextColor(themeColor);
        artistNameText.setOnTouchListener((v, motionEvent) -> {
            switch (motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN : artistNameText.setTextColor(ColorHelper.darkerColor(themeColor,2));break;
                case MotionEvent.ACTION_UP : artistNameText.setTextColor(themeColor);break;
            }
            return false;
        });

        artistNameText.setOnClickListener(v -> {
            artistName = StringHelper.cleanString(artistName);
            activity.showArtistInfoDialog(StringHelper.cleanString(artistName));
        });
    }

    /**
     * Opens the equalizer dialog only while the equalizer preference is on; otherwise it shows a
     * disabled toast.
     */
    private void initEqualizerFunc(){
        equalizerText.setOnTouchListener((v, motionEvent) -> {
            switch (motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN : equalizerText.setTextColor(themeColor);break;
                case MotionEvent.ACTION_UP : equalizerText.setTextColor(Color.WHITE);break;
            }
            return false;
        });

        equalizerText.setOnClickListener(v -> {
            if(SharedPreferenceHandler.getEqualizerOn(context))
                activity.showEqualizerDialog();
            else Toast.makeText(context, getString(R.string.disabled), Toast.LENGTH_LONG).show();
        });
    }

    /**
     * Applies a new rotation setting at runtime, with replaceDisk overriding the request to false.
     * When enabled, it builds a fresh paused animation on the frame and resumes it only if the
     * controller reports playing; when disabled, it pauses any existing animation.
     */
    public  void changeDiskRotation(boolean rotate){
        rotateDisk = rotate;
        if(replaceDisk) rotateDisk = false;
        if (rotateDisk) {
            rotateDiskAnim();
            MediaControllerCompat controllerCompat = MediaControllerCompat.getMediaController(activity);
            if(controllerCompat != null && controllerCompat.getPlaybackState() != null) {
                if(diskRotateAnim != null) {
                    if (rotate && controllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING)
                        diskRotateAnim.resume();
                    else diskRotateAnim.pause();
                }
            }
        } else if (diskRotateAnim != null) {
            diskRotateAnim.pause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Any exception during the restore is swallowed, leaving the views as inflated.
        try {
            if (!uiUpdatedOnAppStart) {
                uiUpdatedOnAppStart = true;

                //Without a saved album show the first song, otherwise restore the last played one
                if (SharedPreferenceHandler.getLastAlbum(context) == 0) {
                    updateData();
                } else {

                    // The song ID falls back to the alphabetically first song when the saved
                    // custom ID no longer resolves; if that is also null, songID keeps its
                    // previous value.
                    albumID = SharedPreferenceHandler.getLastAlbum(context);
                    SongObject songObject = SongDatabaseHelper.getSongByCustomID(SharedPreferenceHandler.getLastSong(context));
                    if (songObject != null) {
                        songID = songObject.getSongID();
                    } else {
                        SongObject firstSong = SongDatabaseHelper.getFirstSongAlphabetically(context);
                        if (firstSong != null) songID = firstSong.getSongID();
                    }

                    // Decoding runs on the io scheduler and the result is delivered on the main
                    // thread. The callable sets applyTheme before returning, and the subscriber
                    // reads it to choose whether to tint. The subscriber also sets the restored
                    // song's labels, as views are only touched on the main thread.
                    Single<Bitmap> single = Single.fromCallable(() -> {
                        Bitmap bmp ;

                        // A stored image in the app's external files directory takes precedence;
                        // otherwise the MediaStore album art URI for this album ID is tried.
                        if(databaseHelper.checkAlbumArt(albumID)) {
                            BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                            bmpOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            bmp = BitmapFactory.decodeFile(context.getExternalFilesDir(null) + File.separator + databaseHelper.getImageName(albumID), bmpOptions);
                        }else{
                            Uri pictureUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumID);
                            InputStream inputStream = null;
                            try {
                                // A missing art entry leaves inputStream null, so decodeStream
                                // returns null and the placeholder branch below is taken.
                                inputStream = context.getContentResolver().openInputStream(pictureUri);
                            } catch (FileNotFoundException e) {
                            }
                            bmp = BitmapFactory.decodeStream(inputStream);
                            if (inputStream != null) inputStream.close();
                        }

                        if (bmp == null) {
                            applyTheme = true;
                            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.temp_back, options);
                        }else{
                            applyTheme = false;
                        }

                        return bmp;
                    });

                    single
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                        // updateData(long) also sets songID and albumID again from
                                        // the resolved song record, after the values set above.
                                        updateData(SharedPreferenceHandler.getLastSong(context));
                                        setAlbumArtImage(result, applyTheme);
                                    },
                                    Throwable::printStackTrace);
                }
            }
        }catch(Exception ex) {
        }
    }

    /**
     * Re-reads the last album and song from preferences and reloads the art. Unlike onStart, the
     * preference reads and ID updates run inside the callable on the io thread, and the labels are
     * not changed.
     */
    public void updateDiskImageonArtChangefromSongList() {
        try {
            Single<Bitmap> single = Single.fromCallable(() -> {
                albumID = SharedPreferenceHandler.getLastAlbum(context);
                SongObject songObject = SongDatabaseHelper.getSongByCustomID(SharedPreferenceHandler.getLastSong(context));
                if (songObject != null) {
                    songID = songObject.getSongID();
                } else {
                    SongObject firstSong = SongDatabaseHelper.getFirstSongAlphabetically(context);
                    if (firstSong != null) songID = firstSong.getSongID();
                }

                Bitmap bmp ;
                if(databaseHelper.checkAlbumArt(albumID)) {
                    BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                    bmpOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bmp = BitmapFactory.decodeFile(context.getExternalFilesDir(null) + File.separator + databaseHelper.getImageName(albumID), bmpOptions);
                }else{
                    Uri pictureUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumID);
                    InputStream inputStream = null;
                    try {
                        inputStream = context.getContentResolver().openInputStream(pictureUri);
                    } catch (FileNotFoundException e) {
                    }
                    bmp = BitmapFactory.decodeStream(inputStream);
                    if (inputStream != null) inputStream.close();
                }

                if (bmp == null) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.temp_back, options);
                    applyTheme = true;
                }else{
                    applyTheme = false;
                }
                return bmp;
            });

            single
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> setAlbumArtImage(result, applyTheme),
                            Throwable::printStackTrace);

        } catch (Exception ex) {
        }
    }

    /**
     * Handles metadata from the controller. A change of media ID triggers a full refresh: IDs and
     * names from the metadata, labels (optionally animated), art for the last saved album, and the
     * seek bar's maximum and end time. The same ID leaves everything unchanged. The playback
     * controls are re-enabled on every call except the first.
     */
    public void updateData(MediaMetadataCompat metadataCompat, boolean changeTextWithAnimation) {
        boolean newSong = false;

        if(currentSongMetadata == null){
            currentSongMetadata = metadataCompat;
            newSong = true;
        }else{
            // A missing media ID reads as "000", so two ID-less metadata objects count as the same
            // song.
            String currentID = currentSongMetadata.getBundle().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "000");
            String newID = metadataCompat.getBundle().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "000");

            enableDisableComponents(true);

            if(!currentID.equals(newID)){
                newSong = true;
            }else{
                newSong = false;
            }
        }

        if(newSong) {
            currentSongMetadata = metadataCompat;

            try {
                // The media ID is parsed as the song ID; a non-numeric ID throws and the catch
                // skips the rest of the refresh, although currentSongMetadata has already been
                // replaced.
                songID = Long.valueOf(metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
                albumID = SongDatabaseHelper.getAlbumIDBySongID(context,songID);
                songName = metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
                artistName = metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
                albumName = metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);

                if (changeTextWithAnimation) {
                    TransitionHelper.TextViewAnimatedChange(context, songNameText, songName);
                    TransitionHelper.TextViewAnimatedChange(context, artistNameText, artistName);
                }else {
                    songNameText.setText(songName);
                    artistNameText.setText(artistName);
                }
                // The art comes from the last album saved in preferences, read once here and
                // captured by the callable.
                final long lastAlbumID = SharedPreferenceHandler.getLastAlbum(context);

                Single<Bitmap> single = Single.fromCallable(() -> {
                    Bitmap bmp ;

                    if(databaseHelper.checkAlbumArt(lastAlbumID)) {
                        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                        bmpOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        bmp = BitmapFactory.decodeFile(context.getExternalFilesDir(null) + File.separator + databaseHelper.getImageName(lastAlbumID), bmpOptions);
                    }else{
                        Uri pictureUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), lastAlbumID);
                        InputStream inputStream = null;
                        try {
                            inputStream = context.getContentResolver().openInputStream(pictureUri);
                        } catch (FileNotFoundException e) {
                        }
                        bmp = BitmapFactory.decodeStream(inputStream);
                        if (inputStream != null) inputStream.close();
                    }

                    if (bmp == null) {
                        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.temp_back, options);
                        applyTheme = true;
                    }else{
                        applyTheme = false;
                    }
                    return bmp;
                });

                single
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> setAlbumArtImage(result, applyTheme),
                                Throwable::printStackTrace);

                // Duration is in milliseconds and becomes the seek bar maximum, so progress and
                // maximum share units; for example 215000 gives an end label of 215 seconds, that
                // is 3:35.
                int duration = (int)  metadataCompat.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
                seekBar.setMax(duration);
                endTime.setText(DateUtils.formatElapsedTime(duration/1000));
                // Restarts the ticker so the bar follows the new song from its first refresh.
                scheduleSeekBarUpdate();

            } catch (Exception ex) {
            }
        }
    }

    // This is called from onStart() when app is freshly started to update the UI
    public void updateData() {
        try {
            SongObject object = SongDatabaseHelper.getFirstSongAlphabetically(context);
            if (object == null) { //Databse is empty
                songNameText.setText("");
                artistNameText.setText("");

                // The IDs become 0 here, not -1, so the -1 checks in the click handlers don't fire
                // for an empty library.
                songID = 0;
                albumID = 0;
                albumName = "";
                artistName = "";
                songName = "";

                // Only the placeholder is decoded, so applyTheme is always true on this path.
                Single<Bitmap> single = Single.fromCallable(() -> {
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.temp_back, options);
                    applyTheme = true;

                    return bmp;
                });

                single
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> setAlbumArtImage(result, applyTheme),
                                Throwable::printStackTrace);

            } else {
                songID = object.getSongID();
                albumID = object.getAlbumID();
                songNameText.setText(object.getSongName());
                artistNameText.setText(object.getSongArtist());

                albumName = object.getSongAlbum();
                artistName = object.getSongArtist();
                songName = object.getSongName();

                // Stored art goes through setDiskImage; otherwise the MediaStore art is tried,
                // falling back to the tinted placeholder.
                if(databaseHelper.checkAlbumArt(albumID)) setDiskImage(albumID);
                else{
                    Single<Bitmap> single = Single.fromCallable(() -> {
                        Bitmap bmp ;
                        Uri pictureUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), object.getAlbumID());
                        InputStream inputStream  = null;
                        try {
                            inputStream = context.getContentResolver().openInputStream(pictureUri);
                        } catch (FileNotFoundException e) {
                        }
                        bmp = BitmapFactory.decodeStream(inputStream);
                        if (inputStream != null) inputStream.close();
                        if(bmp == null){
                            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.temp_back, options);
                            applyTheme = true;
                        }else{
                            applyTheme = false;
                        }

                        return bmp;
                    });

                    single
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> setAlbumArtImage(result, applyTheme),
                                    Throwable::printStackTrace);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Resolves the song for a saved custom ID, falling back to the alphabetically first song, then
     * fetches it again by song ID to fill the labels and fields. With no song at all, the labels
     * are cleared and the IDs set to 0. Album art is left unchanged.
     */
    public void updateData(long customID) {
        try {
            SongObject object = SongDatabaseHelper.getSongByCustomID(customID);

            // This local shadows the field; only the this.songID writes below update the shared
            // state.
            long songID;

            if (object != null) {
                songID = object.getSongID();
            } else {
                SongObject firstSong = SongDatabaseHelper.getFirstSongAlphabetically(context);
                if (firstSong != null) songID = firstSong.getSongID();
                else songID = -1;
            }

            SongObject songObject = SongDatabaseHelper.getSongfromID(context, songID);
            if (songObject != null) {
                songNameText.setText(songObject.getSongName());
                artistNameText.setText(songObject.getSongArtist());

                songName = songObject.getSongName();
                albumName = songObject.getSongAlbum();
                artistName = songObject.getSongArtist();
                this.songID = songObject.getSongID();
                this.albumID = songObject.getAlbumID();

            } else { //Databse is empty
                songNameText.setText("");
                artistNameText.setText("");
                this.songID = 0;
                this.albumID = 0;
            }

        } catch (Exception ex) {
        }
    }


    /**
     * Reacts only when a different state object arrives; the comparison is by reference, not by
     * content. Playing shows the pause icon and resumes rotation, paused does the reverse, and any
     * other state is only stored for updateProgress.
     */
    public void updatePlayState(PlaybackStateCompat state) {
        if (mLastPlaybackState != state) {
            mLastPlaybackState = state;

            try{
                if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
                    setPlayingImages(true);
                    if(rotateDisk)  diskRotateAnim.resume();
                } else if (state.getState() == PlaybackStateCompat.STATE_PAUSED) {
                    setPlayingImages(false);
                    if(rotateDisk)  diskRotateAnim.pause();
                }
            }catch (Exception e)
            {
            }
        }
    }

    //Sets the pause of play state of all imges related to play pause UI
    private void setPlayingImages(boolean isPlaying) {
        // While playing, the button shows the pause drawable, since a tap would then pause.
        if (isPlaying) {
            playPauseImage.setImageDrawable(ContextCompat.getDrawable(context ,R.drawable.pause));
        } else {
            playPauseImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.play));
        }
        playPauseImage.setColorFilter(themeColor);
    }

    /**
     * open true shows a white icon and disables the playback controls; false restores the
     * theme colour and enables them.
     */
    public void changeMenuImage(boolean open) {
        try {
            if (open) {
                menuImage.setColorFilter(Color.WHITE);
            } else {
                menuImage.setColorFilter(themeColor);
            }
            enableDisableComponents(!open);
        } catch (Exception ex) {

        }
    }

    /**
     * Works the same way as changeMenuImage for the playlist button: white, with the controls
     * disabled, while its panel is open.
     */
    public void changePlaylistImage(boolean open) {
        try {
            if (open) {
                playListImage.setColorFilter(Color.WHITE);
            } else {
                playListImage.setColorFilter(themeColor);
            }
            enableDisableComponents(!open);
        } catch (Exception ex) {

        }
    }

    /**
     * Turns play/pause, previous, next and the seek bar on or off together; the panel buttons,
     * shuffle, repeat and text links are not affected.
     */
    public void enableDisableComponents(boolean enable) {
        try {
            playPauseImage.setEnabled(enable);
            nextImage.setEnabled(enable);
            prevImage.setEnabled(enable);

            seekBar.setEnabled(enable);
            seekBar.setClickable(enable);

        } catch (Exception ex) {

        }
    }

    /**
     * Replaces the current-song fields and labels from a SongObject without touching the album art
     * or the seek bar; a null object throws inside the try and the call has no effect.
     */
    public void setSongDetails(SongObject object) {
        try {
            songID = object.getSongID();
            albumID = object.getAlbumID();
            songName = object.getSongName();
            artistName = object.getSongArtist();
            albumName = object.getSongAlbum();

            songNameText.setText(songName);
            artistNameText.setText(artistName);

        } catch (Exception ex) {
        }
    }

    //Seekbar functions
    private void scheduleSeekBarUpdate() {
        // Cancels any running ticker first, so at most one periodic task exists at a time.
        stopSeekBarUpdate();
        // After onDestroy shuts the executor down, scheduling is skipped instead of being rejected
        // by the executor.
        if (!mExecutorService.isShutdown()) {
            mScheduleFuture = mExecutorService.scheduleAtFixedRate(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The executor thread only posts. The first tick comes 100 ms after
                            // scheduling and later ones every 1000 ms, and updateProgress runs on
                            // mHandler's thread, where views may be touched.
                            mHandler.post(mUpdateProgressTask);
                        }
                    }, PROGRESS_UPDATE_INITIAL_INTERVAL,
                    PROGRESS_UPDATE_INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    private void stopSeekBarUpdate() {
        if (mScheduleFuture != null) {
            // Passing false lets a tick that is already running finish; that tick only posts the
            // runnable.
            mScheduleFuture.cancel(false);
        }
    }

    private void updateProgress() {
        // No playback state received yet means there is no position to show.
        if (mLastPlaybackState == null) {
            return;
        }
        long currentPosition = mLastPlaybackState.getPosition();
        if (mLastPlaybackState.getState() != PlaybackStateCompat.STATE_PAUSED) {
            // Calculate the elapsed time between the last position update and now and unless
            // paused, we can assume (delta * speed) + current position is approximately the
            // latest position. This ensure that we do not repeatedly call the getPlaybackState()
            // on MediaControllCompat.
            long timeDelta = SystemClock.elapsedRealtime() -
                    mLastPlaybackState.getLastPositionUpdateTime();
            // For example, a position of 30000 ms, a last update 2500 ms ago and a speed of 1.0
            // give progress 32500.
            currentPosition += (int) timeDelta * mLastPlaybackState.getPlaybackSpeed();
        }
        seekBar.setProgress((int) currentPosition);
    }

    /**
     * A single instance, so every tick posts the same runnable.
     */
    private final Runnable mUpdateProgressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    //Seekbar functions (ends)

    public void setDiskImage(final long albumID) {
        // Decodes the stored art for albumID at half size, falls back to the placeholder decoded
        // with the same options, then passes the bitmap and the placeholder flag to
        // setAlbumArtImage.
        try {
            Single<Bitmap> single = Single.fromCallable(() -> {
                Bitmap bmp ;
                BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                bmpOptions.inSampleSize = 2;
                bmpOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bmp = BitmapFactory.decodeFile(context.getExternalFilesDir(null) + File.separator + databaseHelper.getImageName(albumID), bmpOptions);

                if (bmp == null) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.temp_back, bmpOptions);
                    applyTheme = true;
                }else{
                    applyTheme = false;
                }

                return bmp;
            });

            single
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> setAlbumArtImage(result, applyTheme),
                            Throwable::printStackTrace);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The public entry for any art bitmap; isPlaceholder decides whether the theme tint is applied
     * after scaling.
     */
    public void setAlbumArtImage(Bitmap bmp,boolean isPlaceholder) {
        resizeDiskImage(bmp, isPlaceholder);
    }

    //This function gets a bmp then resizes it according to the screen width
    private void resizeDiskImage(Bitmap bmp,final boolean isPlaceholder) {

        // Scales the bitmap so its shorter side is a third of the screen width, keeping the aspect
        // ratio. With scrWidth 1080, a 500x800 bitmap becomes 360x576 and a 1000x500 bitmap
        // becomes 720x360.
        Single<Bitmap> single = Single.fromCallable(() -> {
            float width, height;
            float bmpHeight = bmp.getHeight();
            float bmpWidth = bmp.getWidth();

            if (bmpHeight > bmpWidth) {
                width = scrWidth / 3;
                height = (bmpHeight / bmpWidth) * width;
            } else {
                height = scrWidth / 3;
                width = (bmpWidth / bmpHeight) * height;
            }

            // With filter set to false, scaling samples the nearest pixels without smoothing.
            return Bitmap.createScaledBitmap(bmp, (int) width, (int) height, false);
        });
        single
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> setResizedDiskImage(result, isPlaceholder),
                        Throwable::printStackTrace);
    }
    //Sets the resized Disk image
    private void setResizedDiskImage(Bitmap bmp,boolean isPlaceholder) {
        // Pauses rotation before the swap. Only while playing is the transition variant that takes
        // the animation and rotateDisk used; otherwise the plain transition runs.
        try {
            if (diskRotateAnim != null) {
                if(rotateDisk) diskRotateAnim.pause();
            }

            MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
            if(controller != null && controller.getPlaybackState() != null) {
                if (controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                    TransitionHelper.ImageViewAnimatedChange(context, albumArtImage, bmp, diskRotateAnim, rotateDisk);
                }else{
                    TransitionHelper.ImageViewAnimatedChange(context, albumArtImage, bmp);
                }
            }else TransitionHelper.ImageViewAnimatedChange(context, albumArtImage, bmp);

            // The placeholder is tinted with the theme colour, and real art has any earlier tint
            // removed.
            if(isPlaceholder)albumArtImage.setColorFilter(themeColor);
            else  albumArtImage.clearColorFilter();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the default display size in pixels through the activity, so it depends on onAttach
     * having set activity.
     */
    private void getScreenDim() {
        Display display;
        Point size;

        display = activity.getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);
        scrWidth = size.x;
        scrHeight = size.y;
    }
    /**
     * Sizes are fractions of the screen width. With the disk, the art is 40% and the disk 80%,
     * both square, so scrWidth 1080 gives 432 and 864. Replacing the disk hides it and makes the
     * art 70%, which is 756 at that width.
     */
    private void resizeComponents() {

        if (!replaceDisk) {
            android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams((scrWidth * 4 / 10) , (scrWidth * 4 /10));
            albumArtImage.setLayoutParams(params);

            params.gravity=Gravity.CENTER;
            android.widget.FrameLayout.LayoutParams params2 = new android.widget.FrameLayout.LayoutParams((scrWidth * 4 / 5) , (scrWidth * 4 /5));
            params2.gravity=Gravity.CENTER;
            diskImage.setLayoutParams(params2);

        } else {
            diskImage.setVisibility(View.INVISIBLE);
            android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams((scrWidth * 7 / 10), (scrWidth * 7 /10));
            albumArtImage.setLayoutParams(params);
        }


    }

    /**
     * Builds an endless linear rotation from 0 to 359 degrees around the view's centre, one turn
     * every 3000 ms, starts it on the frame holding the art and pauses it at once, so it turns
     * only once playback resumes it. Each call replaces diskRotateAnim.
     */
    private void rotateDiskAnim() {

        if (rotateDisk) {
            try {
                diskRotateAnim = new CustomRotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                diskRotateAnim.setInterpolator(new LinearInterpolator());
                diskRotateAnim.setRepeatCount(Animation.INFINITE);
                diskRotateAnim.setDuration(3000);

                albumArtFrame.startAnimation(diskRotateAnim);
                diskRotateAnim.pause();

            } catch (Exception ex) {
            }
        }
    }

    /**
     * Shows the rotating-disk hint only once, a second after the call, with an action that opens
     * settings; the flag is saved right away, so later calls do nothing.
     */
    public void showSnackBar(){
        if(!SharedPreferenceHandler.getReplaceDiskInfo(getContext())){
            new Handler().postDelayed(() -> {
                Snackbar.make(view, R.string.dont_like_rotating_disk_info, Snackbar.LENGTH_LONG)
                        .setAction( R.string.settings, v -> activity.showSettingsDialog())
                        .setActionTextColor(themeColor)
                        .show();
            }, 1000);

            SharedPreferenceHandler.setReplaceDiskInfo(context,true);
        }
    }

    /**
     * Overwrites the cached names and both labels, leaving the IDs, album art and seek bar as they
     * are.
     */
    public void refreshList(String songName, String artistName, String albumName){
        this.songName = songName;
        this.artistName = artistName;
        this.albumName = albumName;
        songNameText.setText(this.songName);
        artistNameText.setText(this.artistName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The seek bar ticker's thread ends with the fragment.
        mExecutorService.shutdown();
        // Clears the activity and context references so the destroyed fragment no longer holds the
        // activity.
        activity = null;
        context = null;
    }

}
