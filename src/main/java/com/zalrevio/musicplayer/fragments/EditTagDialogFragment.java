/*
 * Shows a dialog for editing a song's title, artist and album. newInstance stores the song's ID,
 * current tags, file path and list position as arguments. onCreateView reads them, loads the
 * SongObject by ID, wraps the path in a SongFile and prefills the three fields. Save compares the
 * trimmed entries with the originals and closes if none changed. Otherwise it hands the
 * SongObject, new tags and position to activity.editTag. onStart sizes the dialog window to the
 * full screen.
 */
package com.zalrevio.musicplayer.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.objects.SongFile;
import com.zalrevio.musicplayer.others.objects.SongObject;

public class EditTagDialogFragment extends DialogFragment {
    Context context;
    MainActivity activity;
    View view;
    private int scrWidth,scrHeight;
    EditText songEditText,artistEditText,albumEditText;
    TextView saveText, headingText;
    long songId;
    String song, artist, album, songPath, songEdited, artistEdited, albumEdited;
    /**
     * The song's index in the caller's list, passed through unchanged to activity.editTag.
     */
    int position;
    SongObject songObject;
    SongFile songFile;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context=context;
        activity=(MainActivity)context;
    }

    public static EditTagDialogFragment newInstance(long songId,String song,String artist,String album,String path,int position){
        EditTagDialogFragment fragment=new EditTagDialogFragment();
        Bundle bundle=new Bundle();
        bundle.putLong("songId", songId);
        bundle.putLong("songId", songId);
        bundle.putString("song", song);
        bundle.putString("artist", artist);
        bundle.putString("album", album);
        bundle.putString("path", path);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_edit_tags,container,false);
        // The heading text is tinted with the saved theme colour.
        int themeColor = SharedPreferenceHandler.getThemeColor(context);

        songId = getArguments().getLong("songId");
        song = getArguments().getString("song");
        artist = getArguments().getString("artist");
        album = getArguments().getString("album");
        songPath = getArguments().getString("path");
        position = getArguments().getInt("position");

        // The SongObject is fetched from the database by ID. The passed-in tag strings are only
        // used to fill the fields and to detect changes.
        songObject=SongDatabaseHelper.getSongfromID(context,songId);
        if (songPath == null)
            dismiss();
        songFile=new SongFile(songPath);

        songEditText=view.findViewById(R.id.song_name_edittext);
        albumEditText=view.findViewById(R.id.album_name_edittext);
        artistEditText=view.findViewById(R.id.artist_name_edittext);
        saveText=view.findViewById(R.id.save);

        headingText=view.findViewById(R.id.heading_text);
        headingText.setTextColor(themeColor);

        saveText.setOnClickListener(view -> {
            songEdited= songEditText.getText().toString().trim();
            albumEdited= albumEditText.getText().toString().trim();
            artistEdited= artistEditText.getText().toString().trim();
            // The edits are trimmed but the originals are not. If the title was "Song" and the
            // user types "Song  ", they compare equal and nothing is saved. A null original never
            // equals the edited text, so it always counts as changed.
            if(songEdited.equals(song)&&albumEdited.equals(album)&&artistEdited.equals(artist))
                dismiss();
            else
                setEditedTags();
        });
        songEditText.setText(song);
        albumEditText.setText(album);
        artistEditText.setText(artist);
        return view;
    }

    /**
     * activity.editTag receives the tags in title, album, artist order, which differs from the
     * title, artist, album order used by newInstance.
     */
    private void setEditedTags() {
        activity.editTag(songObject, songEdited, albumEdited, artistEdited, position);
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // As in other dialogs, getDialog is null when the fragment is not shown as a dialog, and
        // sizing is skipped.
        if(getDialog()==null)
            return;
        getScreenDim();
        //Setting width&height of the Dialog
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Only width and height are overridden; the other window attributes are copied over
        // unchanged.
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.height=scrHeight;
        params.width=scrWidth;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    /**
     * Fills scrWidth and scrHeight with the default display's size in pixels, read through the
     * attached activity.
     */
    private void getScreenDim(){
        Display display=activity.getWindowManager().getDefaultDisplay();
        Point size=new Point();
        display.getSize(size);
        scrWidth=size.x;
        scrHeight=size.y;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // References to the host are dropped when the fragment is destroyed.
        activity=null;
        context=null;
    }
}
