/*
 * Keeps the list of songs being played and the position of the current one, and turns them into
 * the queue items and metadata a media session shows. setSelectedSongList loads a list and picks
 * the start song. skipQueuePosition then moves through it, either in order or through a
 * ShuffleHelper, and honours the repeat preference. Each change is reported to the
 * MetadataUpdateListener and saved to preferences on a background thread. updateMetadata builds
 * the current song's metadata, including album art, and passes it to the listener. The listener is
 * expected to call back into playback, for example by starting the song at the new index.
 */
package com.zalrevio.musicplayer.others.playback;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import com.zalrevio.musicplayer.CustomApplication;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.ImageFilter;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.helpers.ShuffleHelper;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.objects.SongObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class QueueManager {

    private static final String TAG = QueueManager.class.getSimpleName();

    private Context context;
    private Resources mResources;
    private MetadataUpdateListener metadataUpdateListener;
    private List<MediaSessionCompat.QueueItem> mPlayingQueue;
    private int currentIndex;
    private int orderedCurrentIndex;
    private ArrayList<SongObject> playingArrayList;
    private MediaMetadataCompat currentSongMetadata;
    private SongObject currentSongObject;
    private ShuffleHelper shuffleHelper;
    private DatabaseHelper databaseHelper;
    /**
     * Halves each decoded dimension of the fallback drawable, a quarter of the pixels; only the
     * content-resolver branch of buildMetadata uses it, as the file branch declares its own.
     */
    BitmapFactory.Options options;

    public QueueManager(Context context, Resources resources, MetadataUpdateListener metadataUpdateListener) {
        this.context = context;
        this.metadataUpdateListener = metadataUpdateListener;
        this.mResources = resources;
        this.mPlayingQueue = Collections.synchronizedList(new ArrayList<>());
        this.currentIndex = 0;
        databaseHelper = new DatabaseHelper(context);
        options = new BitmapFactory.Options();
        options.inSampleSize = 2;

    }

    SongObject getCurrentMusicObject() {
        return currentSongObject;
    }

    /**
     * Treats an unset list as empty, so skipQueuePosition can bail out before touching
     * playingArrayList.
     */
    private int getCurrentQueueSize() {
        if (playingArrayList == null) {
            return 0;
        }
        return playingArrayList.size();
    }

    /**
     * Moves by amount: positive means next, negative means previous. Shuffle and repeat are read
     * from preferences on every call, so a toggle takes effect on the next skip. Returns false
     * only when the song list is empty or not set.
     */
    boolean skipQueuePosition(int amount) {

        if (getCurrentQueueSize() == 0) {
            return false;
        }

        // The helper is created lazily from the current position on the first skip after shuffle
        // is switched on. When shuffle is switched off, the position is restored to the index
        // recorded before shuffling began.
        if (SharedPreferenceHandler.getShuffleMode(context) && shuffleHelper == null) {
            shuffleHelper = new ShuffleHelper(playingArrayList.size(), currentIndex);
        } else if (!SharedPreferenceHandler.getShuffleMode(context) && shuffleHelper != null) {
            currentIndex = shuffleHelper.lastPlayedIndexBeforeShuffle;
            shuffleHelper = null;
        }

        if (SharedPreferenceHandler.getRepeatMode(context)) {
            //if the repeat mode is turned on
            //don't move the index to next
        } else {
            // Range rule: a negative index clamps to 0 and any other wraps by the list size. With
            // 5 songs, from 4 with amount 1 gives 5 % 5 = 0, the first song; from 0 with amount -1
            // gives -1, which stays at 0 rather than wrapping to the end.
            int index;

            if (shuffleHelper == null) {
                //if shuffle mode is turned off
                index = currentIndex + amount;

            } else {
                if (amount > 0) {
                    //if the next button was pressed
                    index = shuffleHelper.getNextIndex();
                } else {
                    //if the previous button was pressed
                    index = shuffleHelper.getPreviousIndex();
                }
            }
            if (index < 0) {
                index = 0;
            } else {
                index %= getCurrentQueueSize();
            }

            currentIndex = index;
        }


        // With repeat on, the index is unchanged, so the same song is reloaded and reported again.
        currentSongObject = playingArrayList.get(currentIndex);

        // Reported before the song is persisted; the listener may start playback right away.
        metadataUpdateListener.onCurrentQueueIndexUpdated(currentIndex);

        Executors.newSingleThreadExecutor().execute(() -> {
            SharedPreferenceHandler.setLastAlbum(context, currentSongObject.getAlbumID());
            SharedPreferenceHandler.setLastSong(context, currentSongObject.getCustomId(), currentIndex);
        });
        Log.e(TAG, "SKIPPED");
        return true;

    }

    void updateMetadata() {

        if (getCurrentMusicObject() != null) {
            currentSongMetadata = buildMetadata();
            metadataUpdateListener.onMetadataChanged(currentSongMetadata);
        }

    }

    /**
     * Replaces the whole playing list and drops any shuffle state. The start song is found by song
     * ID, not by position. If the list has no such ID, the first song is used. If the list is
     * empty, every song from SongDatabaseHelper is loaded instead.
     */
    void setSelectedSongList(long selectedSongID, ArrayList<SongObject> songList, String
            listTitle) {

        shuffleHelper = null;
        try {

            playingArrayList = songList;

            currentIndex = 0;
            currentSongObject = null;
            int i = 0;
            for (SongObject songObject : playingArrayList) {
                if (songObject.getSongID() == selectedSongID) {
                    currentSongObject = songObject;
                    currentIndex = i;
                    break;
                }
                i++;
            }
            if (playingArrayList.size() == 0) {
                currentIndex = 0;
                // If the database also returns no songs, get(0) throws. The catch below only
                // prints it, so the queue and listener are left untouched.
                playingArrayList = SongDatabaseHelper.getAllSongs(context);
                currentSongObject = playingArrayList.get(currentIndex);
            }
            // Falls back to the first song when the list does not hold the selected one.
            if (currentSongObject == null) {
                currentSongObject = playingArrayList.get(0);
                currentIndex = 0;
            }

            // Queue items must be rebuilt from the new list so their IDs match its positions
            // before the index is reported.
            mPlayingQueue = buildQueue(playingArrayList);


            metadataUpdateListener.onQueueUpdated(listTitle, mPlayingQueue);
            metadataUpdateListener.onCurrentQueueIndexUpdated(currentIndex);


            // currentSongObject and currentIndex are read when the task runs, not when it is
            // queued, so a skip in between saves the newer song.
            Executors.newSingleThreadExecutor().execute(() -> {
                if (currentSongObject != null) {
                    SharedPreferenceHandler.setLastAlbum(context, currentSongObject.getAlbumID());
                    SharedPreferenceHandler.setLastSong(context, currentSongObject.getCustomId(), currentIndex);
                }
            });
            updateMetadata();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Each item's queue ID is its position in the list, 0 to n-1, which is the same index
     * onCurrentQueueIndexUpdated reports. The media ID is the song ID as text. A null list gives
     * null, not an empty list.
     */
    private List<MediaSessionCompat.QueueItem> buildQueue(ArrayList<SongObject> songs) {

        List<MediaSessionCompat.QueueItem> queueList = null;
        if (songs != null) {

            queueList = new ArrayList<>();

            int count = 0;

            for (SongObject songObject : songs) {
                MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
                builder.setMediaId(String.valueOf(songObject.getSongID()));
                builder.setTitle(songObject.getSongName());
                builder.setSubtitle(songObject.getSongArtist());

                queueList.add(new MediaSessionCompat.QueueItem(builder.build(), count++));
            }

        }

        return queueList;
    }

    /**
     * Album art is taken from a stored image file when the database has an entry for the album.
     * Otherwise it comes from the media store's album-art URI. If either decode yields no bitmap,
     * the default drawable is tinted with the theme colour and used instead. Any exception is
     * printed and whatever was already put in the builder is returned. With no current song the
     * metadata is empty.
     */
    private MediaMetadataCompat buildMetadata() {

        Bitmap albumArt;

        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();

        try {
            if (currentSongObject != null) {
                Uri artUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), currentSongObject.getAlbumID());
                builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(currentSongObject.getSongID()))
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, currentSongObject.getSongArtist())
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentSongObject.getSongArtist())
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentSongObject.getSongName())
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, currentSongObject.getSongDuration())
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, currentSongObject.getSongAlbum());

                if (databaseHelper.checkAlbumArt(currentSongObject.getAlbumID())) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    albumArt = BitmapFactory.decodeFile(CustomApplication.getContext().getExternalFilesDir(null) + File.separator + databaseHelper.getImageName(currentSongObject.getAlbumID()), options);
                    if (albumArt == null) {
                        albumArt = BitmapFactory.decodeResource(mResources, R.drawable.temp_back, options);
                        albumArt = ImageFilter.tintImage(albumArt, SharedPreferenceHandler.getThemeColor(context));
                    }

                    builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
                } else {
                    // A missing album-art entry leaves the stream null. decodeStream then returns
                    // null, which sends it down the default-image path.
                    InputStream in = null;
                    try {
                        in = context.getContentResolver().openInputStream(artUri);
                    } catch (FileNotFoundException e) {
                        //not an album art
                    }

                    albumArt = BitmapFactory.decodeStream(in);
                    if (in != null) in.close();
                    if (albumArt == null) {
                        albumArt = BitmapFactory.decodeResource(mResources, R.drawable.temp_back, options);
                        albumArt = ImageFilter.tintImage(albumArt, SharedPreferenceHandler.getThemeColor(context));

                        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
                    } else
                        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return builder.build();
    }

    /**
     * Implemented by the playback service; each method is called on the thread that called into
     * QueueManager.
     */
    public interface MetadataUpdateListener {
        void onMetadataChanged(MediaMetadataCompat metadata);

        void onQueueUpdated(String listTitle, List<MediaSessionCompat.QueueItem> newQueue);

        void onCurrentQueueIndexUpdated(int queueIndex);


    }


}
