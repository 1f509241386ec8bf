/*
 * Shows a full-screen dialog that asks for a playlist name and, on create, adds a playlist through
 * DatabaseHelper and then asks MainActivity to reload its personal playlists. A name that is empty
 * or all whitespace is refused with a toast and the dialog stays open. onStart sizes the window to
 * the display the same way the font dialog does.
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.others.DatabaseHelper;

public class CreateNewPlaylistDialogFragment extends DialogFragment {

    TextView createView, cancelView;
    EditText playlistNameEdit;
    DatabaseHelper databaseHelper;
    View view;
    Context context;
    MainActivity activity;
    /**
     * Next free ID, one more than the playlist count reported by DatabaseHelper.
     */
    long playlistID;
    String playlistName;

    private int scrWidth, scrHeight;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        activity = (MainActivity)context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_createnewplaylist, container, false);
        playlistNameEdit = view.findViewById(R.id.playlist_name_edit);

        createView = view.findViewById(R.id.create);
        cancelView = view.findViewById(R.id.cancel);

        // On the keyboard's done action only the soft keyboard is hidden; returning true marks the
        // action as handled, and nothing is created until the create button is tapped.
        playlistNameEdit.setOnEditorActionListener((view, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                InputMethodManager imm = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return true;
            }
            return false;
        });

        cancelView.setOnClickListener(view -> {
            dismiss();
        });

        createView.setOnClickListener(view -> {
            createPlaylist();
        });

        return view;
    }

    /**
     * A new DatabaseHelper is built on every tap of create.
     */
    private void createPlaylist(){
        databaseHelper = new DatabaseHelper(context);

        // trim makes a name of spaces count as empty, so it is refused like a blank field.
        if (playlistNameEdit.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(context, context.getString(R.string.toast_playlist_name_not_empty),
                    Toast.LENGTH_LONG).show();
        }
        else {
            playlistName = playlistNameEdit.getText().toString().trim();
            // Example: with 3 playlists reported the new one gets ID 4.
            playlistID = databaseHelper.getPlaylistNum() + 1L;
            databaseHelper.createNewPlaylist(playlistID, playlistName,2);
            Toast.makeText(context, playlistName
                    + context.getString(R.string.toast_created), Toast.LENGTH_LONG).show();
            // Dismiss comes before the activity reload; activity was kept from onAttach, so the
            // call below still has a target.
            dismiss();
            activity.reInitPersonalPlaylist();
        }
    }

    /**
     * Stretches the dialog window to the display size and clears its background, as in the font
     * dialog.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        getScreenDim();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.height = scrHeight;
        params.width = scrWidth;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void getScreenDim() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        scrWidth = size.x;
        scrHeight = size.y;
    }

    /**
     * Drops the references to the activity and context once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
        context = null;
    }
}
