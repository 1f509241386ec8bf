/*
 * Shows a song's lyrics in a full-screen dialog with a themed heading and buttons for floating
 * lyrics, editing and deleting. Arguments from newInstance are read back in onCreateDialog, and
 * lyrics not yet stored are written to the database right away. When lyrics scrolling is enabled,
 * a task posted 100 ms later either starts timed auto-scrolling (if playback is playing) or makes
 * a single jump to the current position. Both paths map elapsed playback time onto the content
 * height. Auto-scrolling pauses while a finger is on the text, and onDestroy cancels its timer.
 */
package com.zalrevio.musicplayer.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.helpers.ColorHelper;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.helpers.StringHelper;
import com.zalrevio.musicplayer.others.objects.SongObject;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class LyricsTextDialogFragment extends DialogFragment{

    /**
     * Milliseconds of playback before scrolling starts; both scroll methods subtract it from the
     * elapsed time, so the text stays at the top for the first 20 seconds of a song.
     */
    private static final long LYRICS_SCROLL_DELAY = 20000;
    MainActivity activity;
    Context context;
    String lyrics;
    long songId;
    String song;
    String artist;
    String album;
    boolean premiumPurchased;
    PlaybackStateCompat playbackStateCompat;

    View view;
    TextView lyricsTextView, headingTextView, heading2TextView, floatingLyrics, editLyrics, deleteLyrics;
    ScrollView lyricsScrollView;
    DatabaseHelper databaseHelper;
    int themeColor;
    /**
     * False means saveLyrics runs while the dialog is being built.
     */
    boolean saved;

    int scrollPositionX, scrollPositionY;
    /**
     * Written by the touch listener and read on every tick; ticks that arrive while it is true are
     * dropped, not queued, so scrolling resumes from wherever the finger left the text.
     */
    boolean scrollViewTouched = false;
    Subscription autoScrollSubscription;

    /**
     * Every value goes into the argument bundle so it survives re-creation of the fragment;
     * onCreateDialog reads it back with the same keys.
     */
    public static LyricsTextDialogFragment newInstance(String lyrics, long songId, String song, String artist, String album, boolean saved, boolean premiumPurchased){
        LyricsTextDialogFragment fragment = new LyricsTextDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("lyrics", lyrics);
        bundle.putBoolean("saved", saved);
        bundle.putLong("songId", songId);
        bundle.putString("song", song);
        bundle.putString("artist", artist);
        bundle.putString("album", album);
        bundle.putBoolean("premium", premiumPurchased);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        this.context = context;
        // The cast requires the host to be MainActivity; any other host throws ClassCastException.
        activity = (MainActivity) context;
    }

    @Override
    public Dialog onCreateDialog(final Bundle bundle){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        view = activity.getLayoutInflater()
                .inflate(R.layout.fragment_lyrics_text, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        databaseHelper = new DatabaseHelper(context);
        themeColor = SharedPreferenceHandler.getThemeColor(context);

        lyrics = getArguments().getString("lyrics");
        saved = getArguments().getBoolean("saved");
        songId = getArguments().getLong("songId");
        song = getArguments().getString("song");
        artist = getArguments().getString("artist");
        album = getArguments().getString("album");
        premiumPurchased = getArguments().getBoolean("premium");

        lyricsTextView = view.findViewById(R.id.lyrics_textview);
        headingTextView = view.findViewById(R.id.lyrics_heading);
        heading2TextView = view.findViewById(R.id.lyrics_heading2);
        floatingLyrics = view.findViewById(R.id.floating_lyrics);
        editLyrics = view.findViewById(R.id.edit_lyrics_text);
        deleteLyrics = view.findViewById(R.id.delete_lyrics_text);

        lyricsTextView.setText(lyrics);

        // Removes the artist's text from the song title before cleaning it, so a title that
        // contains the artist name shows only the rest.
        headingTextView.setText(StringHelper.cleanString(song.replace(artist, "")));
        headingTextView.setTextColor(themeColor);
        heading2TextView.setText(artist);
        heading2TextView.setTextColor(ColorHelper.darkerColor(themeColor, 2.0f));

        floatingLyrics.setOnClickListener(v -> activity.showFloatingLyrics());

        // Stores the lyrics under the song's custom id the first time they are shown.
        if (!saved)
            saveLyrics();

        editLyrics.setOnClickListener(v -> {
            activity.showEditLyricsDialog(songId, song, artist, album, lyrics);
            dismiss();
        });

        deleteLyrics.setOnClickListener(v -> showDeleteDialog());

        // A snapshot taken once; the delayed task and elapsedMusicTime both work from this state,
        // not from a fresh one.
        playbackStateCompat = activity.getPlaybackState();

        if (SharedPreferenceHandler.getLyricsScrollEnabled(context)){
            // Both paths read the scroll view child's height, which is only set once the dialog
            // has been laid out, so the work is posted a little later.
            new Handler().postDelayed(() -> {
                if (playbackStateCompat != null && playbackStateCompat.getState() == PlaybackStateCompat.STATE_PLAYING){
                    setupLyricsAutoScroll();
                }else {
                    adjustLyricsScrollHeight();
                }
            }, 100);
        }

        return dialog;
    }

    /**
     * Example: duration 200000 ms, elapsed 60000, child height 4000 px. It jumps 800 px, leaving
     * 3200 px over 140000 ms. That is 22 px/s, one 1 px step every 45 ms, capped at 3080 ticks.
     */
    private void setupLyricsAutoScroll() {
        try {
            lyricsScrollView = view.findViewById(R.id.lyrics_scroll_view);
            SongObject songObject = SongDatabaseHelper.getSongfromID(context, songId);
            // Falls back to 210000 ms when the song id is not found.
            long duration = (songObject != null) ? songObject.getSongDuration() : 210000;
            long elapsedTime = elapsedMusicTime();
            long remainingTime;
            int scrollOffset = 0;
            long startDelay = 0;
            // The content's full height is the total distance scrolled over the song.
            int childHeight = lyricsScrollView.getChildAt(0).getHeight();

            // After the delay the view jumps to the share already played; before it, scrolling
            // waits out the rest of the delay and the whole height is spread over the time left
            // after it.
            if (elapsedTime > LYRICS_SCROLL_DELAY){
                scrollOffset = (int) (childHeight * (elapsedTime - LYRICS_SCROLL_DELAY) / duration);
                remainingTime = duration - elapsedTime;
            }else {
                startDelay = LYRICS_SCROLL_DELAY - elapsedTime;
                remainingTime = duration - LYRICS_SCROLL_DELAY;
            }
            int remainingScroll = childHeight - scrollOffset;
            lyricsScrollView.scrollBy(0, scrollOffset);

            int scrollStep = 1;
            // Example for the waiting branch: elapsed 5000 ms, duration 200000, height 4000 give
            // startDelay 15000, remainingTime 180000 and 4000000 / 180000 = 22 px/s.
            int pixelsPerSecond = (int ) (remainingScroll * 1000 / remainingTime);
            scrollPositionX = lyricsScrollView.getScrollX();
            scrollPositionY = lyricsScrollView.getScrollY();

            // Zero when less than one pixel is left per second, e.g. 100 px over 180000 ms gives
            // 100000 / 180000 = 0; then only the initial jump is applied.
            if (pixelsPerSecond == 0){
                return;
            }

            // Ticks come every 1000/rate ms after startDelay and are emitted on the main thread,
            // so onNext can touch views. The count is capped at the pixels the rate covers in the
            // remaining time.
            autoScrollSubscription = Observable.interval(1000 / pixelsPerSecond, TimeUnit.MILLISECONDS)
                    .delay(startDelay, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .limit((int)(remainingTime * pixelsPerSecond / 1000))
                    .subscribe(new Subscriber<Long>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Long tick) {
                            if (!scrollViewTouched) {
                                lyricsScrollView.smoothScrollBy(0, scrollStep);
                            }
                        }
                    });
            // Returns false so the ScrollView still handles the gesture itself and the user can
            // scroll by hand.
            lyricsScrollView.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // User touched the lyrics, pause auto scrolling
                        scrollViewTouched = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Touch released, resume auto scrolling
                        scrollViewTouched = false;
                        break;
                }
                return false;
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Projects the position forward from the last update: position 30000, updated 2000 ms ago at
     * speed 1.0, gives 32000 ms. Requires playbackStateCompat to be set; callers run it inside try
     * blocks.
     */
    private long elapsedMusicTime(){
        return (long) (
                playbackStateCompat.getPosition()
                        + (
                        (int)(SystemClock.elapsedRealtime() - playbackStateCompat.getLastPositionUpdateTime())
                                * playbackStateCompat.getPlaybackSpeed())
        );
    }

    /**
     * Applies the same jump formula as setupLyricsAutoScroll once, with no timer, for when
     * playback is not playing.
     */
    private void adjustLyricsScrollHeight() {
        try {
            lyricsScrollView = view.findViewById(R.id.lyrics_scroll_view);
            SongObject songObject = SongDatabaseHelper.getSongfromID(context, songId);
            long duration = (songObject != null) ? songObject.getSongDuration() : 210000;
            long elapsedTime = elapsedMusicTime();
            int scrollOffset = 0;
            int childHeight = lyricsScrollView.getChildAt(0).getHeight();

            if (elapsedTime > LYRICS_SCROLL_DELAY)
                scrollOffset = (int) (childHeight * (elapsedTime - LYRICS_SCROLL_DELAY) / duration);

            lyricsScrollView.scrollBy(0, scrollOffset);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation; only the positive button deletes, and the negative button or
     * cancelling leaves everything as it is.
     */
    private void showDeleteDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.are_you_sure)).setCancelable(true)
                .setPositiveButton(context.getString(R.string.yes), (dialog, id) -> deleteLyricsFromDatabase())
                .setNegativeButton(context.getString(R.string.no), (dialog, id) -> {

                }).create();
        builder.create().show();
    }

    /**
     * The dialog stays open with an error toast when the song is not found or the delete fails,
     * and closes only on success.
     */
    private void deleteLyricsFromDatabase(){
        SongObject songObject = SongDatabaseHelper.getSongfromID(context, songId);
        if (songObject != null){
            if (!databaseHelper.deleteLyrics(songObject.getCustomId()))
                Toast.makeText(context, R.string.toast_error, Toast.LENGTH_SHORT).show();
            else
                dismiss();
        }else
            Toast.makeText(context, R.string.toast_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keyed by the song's custom id; a failure only shows a toast and the dialog still opens.
     */
    private void saveLyrics(){
        SongObject songObject = SongDatabaseHelper.getSongfromID(context, songId);
        if (songObject != null) {
            long customId = songObject.getCustomId();
            if (!databaseHelper.addLyrics(customId, song, artist, lyrics))
                Toast.makeText(context, getString(R.string.toast_error), Toast.LENGTH_LONG).show();
        }else
            Toast.makeText(context, getString(R.string.toast_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStart(){
        super.onStart();
        if (getDialog() == null)
            return;
        // Full-screen window with a transparent background, so only the inflated layout's own
        // background is visible.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops ticks from scrolling a view that no longer exists; it stays null when
        // auto-scrolling never started or returned early.
        if (autoScrollSubscription != null)
            autoScrollSubscription.unsubscribe();
        activity = null;
        context = null;
    }
}
