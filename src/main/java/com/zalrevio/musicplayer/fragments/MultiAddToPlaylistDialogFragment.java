/*
 * Lets the user pick songs from the whole library and add them to one playlist in a single step.
 * Every song is listed through MultiAddAdapter, which reports each check or uncheck back through
 * addRemoveSong. That keeps two parallel id lists up to date. Pressing save writes both lists to
 * the database for the playlist given to newInstance, opens that playlist in the activity and
 * closes the dialog. onStart sizes the window to the full display size.
 */
package com.zalrevio.musicplayer.fragments;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.adapters.MultiAddAdapter;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.objects.SongObject;

import java.util.ArrayList;

public class MultiAddToPlaylistDialogFragment extends DialogFragment {

    Context context;
    MainActivity activity;

    private View view;
    private ListView songListView;
    private TextView saveText, headingText;

    private DatabaseHelper databaseHelper;
    private ArrayList<SongObject> songList;

    private long playlistID;
    /**
     * Parallel lists: an entry at one index in each describes the same song, as custom id and song
     * id.
     */
    private ArrayList<Long> selectedCustomIDs, selectedSongIDs;

    int scrWidth, scrHeight;

    public static MultiAddToPlaylistDialogFragment newInstance(long playlistID){

        MultiAddToPlaylistDialogFragment fragment = new MultiAddToPlaylistDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("playlistID", playlistID);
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
        view = inflater.inflate(R.layout.fragment_multi_add_to_playlist, container, false);
        databaseHelper = new DatabaseHelper(context);
        int themeColor = SharedPreferenceHandler.getThemeColor(context);

        headingText = view.findViewById(R.id.heading);
        headingText.setTextColor(themeColor);

        saveText = view.findViewById(R.id.save);
        // playlistID is read when the button is pressed, so setting it a few lines later is
        // enough.
        saveText.setOnClickListener(v -> {
            databaseHelper.addSongsToPlaylist(playlistID, selectedCustomIDs, selectedSongIDs);
            activity.showPlaylist(playlistID);
            dismiss();
        });

        songListView = view.findViewById(R.id.song_listview);

        playlistID = getArguments().getLong("playlistID");

        // Loads every song, so the list shows the whole library, not just songs already outside
        // the playlist.
        songList = SongDatabaseHelper.getAllSongs(context);

        songListView.setAdapter(new MultiAddAdapter(context, songList, MultiAddToPlaylistDialogFragment.this));

        // These lists must exist before the adapter reports any selection through
        // addRemoveSong.
        selectedCustomIDs = new ArrayList<>();
        selectedSongIDs = new ArrayList<>();

        return view;
    }

    @Override
    public void onStart(){
        super.onStart();
        if (getDialog() == null)
            return;

        // Must run first, since the size fields it fills are applied just below.
        getScreenDim();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        // Width and height come from the display size, so the dialog covers the screen.
        params.height = scrHeight;
        params.width = scrWidth;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    private void getScreenDim(){
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        scrWidth = size.x;
        scrHeight = size.y;
    }

    /**
     * Called by the adapter for each toggle. Removal goes by value, because a boxed Long picks
     * remove(Object) over remove(int), and it drops only the first equal entry. Adding the same
     * song twice stores it twice.
     */
    public void addRemoveSong(long customID, long songID, boolean add){
        if (add){
            selectedCustomIDs.add(customID);
            selectedSongIDs.add(songID);
        }else {
            selectedCustomIDs.remove(customID);
            selectedSongIDs.remove(songID);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        activity = null;
        context = null;
    }

}
