/*
 * Lets the user type or edit a song's lyrics and store them, or leave for another lyrics screen or
 * an in-app web search. newInstance opens an empty editor, and newEditInstance opens one
 * pre-filled with existing lyrics. Save trims the text, refuses empty input and stores it under
 * the song's custom id. It then opens LyricsTextDialogFragment with the outcome as its saved flag,
 * so a failed store is retried when that dialog opens. Cancel and search-again both return to the
 * lyrics dialog and differ only in the boolean they pass.
 */
package com.zalrevio.musicplayer.fragments;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.helpers.StringHelper;
import com.zalrevio.musicplayer.others.objects.SongObject;

public class OwnLyricsDialogFragment extends DialogFragment{

    MainActivity activity;
    Context context;
    private int scrWidth, scrHeight;
    long songId;
    String song;
    String artist;
    String album;
    String lyrics;

    View view;
    EditText lyricsEditText;
    TextView cancelText, saveText, openInBuiltBrowser, searchAgain;
    DatabaseHelper databaseHelper;

    public static OwnLyricsDialogFragment newInstance(long songId, String song, String artist, String album){

        OwnLyricsDialogFragment fragment = new OwnLyricsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("songId", songId);
        bundle.putString("song", song);
        bundle.putString("artist", artist);
        bundle.putString("album", album);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as newInstance plus the lyrics, which onCreateView puts into the editor when they are
     * not empty.
     */
    public static OwnLyricsDialogFragment newEditInstance(long songId, String song, String artist, String album, String lyrics){

        OwnLyricsDialogFragment fragment = new OwnLyricsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("songId", songId);
        bundle.putString("song", song);
        bundle.putString("artist", artist);
        bundle.putString("album", album);
        bundle.putString("lyrics", lyrics);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        this.context = context;
        // The cast requires the host to be MainActivity.
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.fragment_own_lyrics, container, false);
        databaseHelper = new DatabaseHelper(context);

        songId = getArguments().getLong("songId");
        song = getArguments().getString("song");
        artist = getArguments().getString("artist");
        album = getArguments().getString("album");
        // Null for instances made by newInstance, which leaves the editor empty.
        lyrics = getArguments().getString("lyrics");

        lyricsEditText = view.findViewById(R.id.lyrics_edit_text);
        cancelText = view.findViewById(R.id.cancel);
        saveText = view.findViewById(R.id.save);
        openInBuiltBrowser = view.findViewById(R.id.open_browser);
        searchAgain = view.findViewById(R.id.search_again);

        if (!TextUtils.isEmpty(lyrics))
            lyricsEditText.setText(lyrics);

        saveText.setOnClickListener(view -> {
            // Trimmed, so text made of only spaces or line breaks counts as empty and shows the
            // error instead.
            String lyricsText = lyricsEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(lyricsText)){
                boolean saved;
                SongObject songObject = SongDatabaseHelper.getSongfromID(context, songId);
                if (songObject != null){
                    long customId = songObject.getCustomId();
                    // The result goes on to the text dialog as its saved flag; false makes that
                    // dialog try to store the lyrics again.
                    saved = databaseHelper.addLyrics(customId, song, artist, lyricsText);
                    activity.showTextLyricsDialog(lyricsText, songId, song, artist, album, saved);
                }else
                    Toast.makeText(context, R.string.toast_error, Toast.LENGTH_SHORT).show();
                // Runs even when the song was not found, so the editor closes after the error
                // toast.
                dismiss();
            }else
                lyricsEditText.setError(getString(R.string.cannot_be_empty));
        });

        cancelText.setOnClickListener(view -> {
            // Passes false where searchAgain passes true; otherwise the two buttons do the same.
            activity.showLyricsDialog(songId, song, artist, album, false);
            dismiss();
        });

        searchAgain.setOnClickListener(view -> {
            activity.showLyricsDialog(songId, song, artist, album, true);
            dismiss();
        });

        // Opens the search page inside the app, not in an outside browser.
        openInBuiltBrowser.setOnClickListener(view -> activity.startInBuiltBrowser(generateUrl()));

        return view;
    }

    /**
     * Joins the cleaned song and artist with '+', appends '+lyrics' and prefixes the search
     * address, then turns every space into '+'. For example, cleaned values 'My Song' and 'The
     * Band' give q=My+Song+The+Band+lyrics.
     */
    private String generateUrl(){
        StringBuilder urlString = new StringBuilder();
        urlString.append(StringHelper.cleanString(song));
        urlString.append("+");
        urlString.append(StringHelper.cleanString(artist));
        urlString.append("+lyrics");
        urlString = new StringBuilder("https://www.google.co.in/search?q=" + urlString.toString());
        return urlString.toString().replace(" ", "+");
    }

    @Override
    public void onStart(){
        super.onStart();
        if (getDialog() == null)
            return;
        // Fills the size fields used just below, making the dialog cover the whole display.
        getScreenDim();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.height = scrHeight;
        params.width = scrWidth;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    private void getScreenDim() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        scrWidth = size.x;
        scrHeight = size.y;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        activity = null;
        context = null;
    }
}
