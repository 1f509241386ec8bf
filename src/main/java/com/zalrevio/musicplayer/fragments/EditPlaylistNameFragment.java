/*
 * Shows a dialog that renames a playlist. newInstance packs the playlist ID and current name into
 * the arguments, and onCreateView reads them back and prefills the text field. Save trims the
 * input, refuses an empty name with a toast, and writes the new name. A negative ID goes through
 * DatabaseHelper and gets a "saved" toast; any other ID goes through SongDatabaseHelper. Both
 * paths then call activity.resetPlaylists and dismiss. onStart stretches the dialog window to the
 * full screen size.
 */
package com.zalrevio.musicplayer.fragments;

import android.content.Context;
import android.graphics.Color;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;

public class EditPlaylistNameFragment extends DialogFragment {
    Context context;
    MainActivity activity;
    View view;
    private int scrWidth, scrHeight;
    private EditText playlistNameEditText;
    private TextView cancelTextView, saveTextView;
    private long playlistID;
    private String oldPlaylistName;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        activity = (MainActivity) context;
    }

    public static EditPlaylistNameFragment newInstance(long playlistID, String oldPlaylistName) {
        EditPlaylistNameFragment fragment = new EditPlaylistNameFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("playlistId", playlistID);
        bundle.putString("oldPlaylistName", oldPlaylistName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_editplaylistname, container, false);
        // getArguments is only set by newInstance, so creating the fragment any other way leaves
        // it null here.
        playlistID = getArguments().getLong("playlistId");
        oldPlaylistName = getArguments().getString("oldPlaylistName");
        playlistNameEditText = view.findViewById(R.id.playlist_name_edit);
        cancelTextView = view.findViewById(R.id.cancel_text_view);
        saveTextView = view.findViewById(R.id.save_text_view);
        playlistNameEditText.setText(oldPlaylistName);

        //Button click listeners
        cancelTextView.setOnClickListener(view -> dismiss());
        // One DatabaseHelper is built per view creation and captured by the save listener below.
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        saveTextView.setOnClickListener(view -> {
            String newPlaylistName = playlistNameEditText.getText().toString().trim();
            // Trimming first means a name of only spaces counts as empty and is rejected, leaving
            // the dialog open.
            if (TextUtils.isEmpty(newPlaylistName)) {
                Toast.makeText(context, R.string.toast_playlist_name_not_empty, Toast.LENGTH_LONG).show();
            } else {
                if (playlistID < 0) {
                    databaseHelper.editPlaylistName(playlistID, newPlaylistName);
                    Toast.makeText(context, R.string.saved, Toast.LENGTH_LONG).show();
                    activity.resetPlaylists();
                    dismiss();
                } else {
                    SongDatabaseHelper.editPlaylistName(context, playlistID, newPlaylistName);
                    activity.resetPlaylists();
                    dismiss();
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, so the window sizing is
        // skipped.
        if (getDialog() == null)
            return;
        getScreenDim();
        //Setting width & height of the Dialog
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes first means only width and height change; the other
        // window settings are kept.
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.height = scrHeight;
        params.width = scrWidth;
        getDialog().getWindow().setAttributes(params);
        // Replaces the window's default background with a transparent one, so only the inflated
        // layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void getScreenDim() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        scrWidth = size.x;
        scrHeight = size.y;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
        context = null;
    }
}
