/*
 * Fills a dialog list with playlist names, each row having a mark that shows whether the playlist
 * is selected. The selected IDs are held by the dialog fragment: binding asks it through isInList,
 * and a tap flips the row's mark and calls addToList or removeFromList, so the marks and the
 * fragment's selection stay in step.
 */
package com.zalrevio.musicplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.fragments.AddToPlaylistDialogFragment;
import com.zalrevio.musicplayer.others.objects.PlaylistObject;

import java.util.ArrayList;

public class DialogPlaylistListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<PlaylistObject> playlistObjects;
    private AddToPlaylistDialogFragment addToPlaylistDialogFragment;

    public DialogPlaylistListAdapter(Context context, ArrayList<PlaylistObject> playlistObjects, AddToPlaylistDialogFragment addToPlaylistDialogFragment){
        this.context = context;
        this.playlistObjects = playlistObjects;
        this.addToPlaylistDialogFragment = addToPlaylistDialogFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if(view == null){
            // Inflates only when no row is offered for reuse. The context must be an Activity for
            // this cast to succeed.
            LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
            view = layoutInflater.inflate(R.layout.layout_addtoplaylist_dialog_item,parent,false);
        }

        // The views are looked up again on every bind, whether the row is new or reused.
        TextView textView = view.findViewById(R.id.dialog_playlist_item_text);
        ImageView selectedImage = view.findViewById(R.id.dialog_playlist_selected_image);
        // A recycled row may still show the mark from another playlist, so on every bind the mark
        // is set from the playlists the fragment holds as ticked.
        selectedImage.setVisibility(addToPlaylistDialogFragment.isInList(playlistObjects.get(position).getPlaylistID()) ? View.VISIBLE : View.GONE);

        textView.setText(playlistObjects.get(position).getPlaylistName());

        // Tapping toggles the selection mark and adds or removes the playlist.
        view.setOnClickListener(v -> {
            ImageView tappedSelectedImage = v.findViewById(R.id.dialog_playlist_selected_image);
            // The current visibility of the tapped row's mark decides the direction: a hidden mark
            // means the playlist is added, and a shown mark means it is removed.
            if(tappedSelectedImage.getVisibility() == View.GONE) {
                tappedSelectedImage.setVisibility((View.VISIBLE));
                addToPlaylistDialogFragment.addToList(playlistObjects.get(position).getPlaylistID());
            }
            else {
                tappedSelectedImage.setVisibility((View.GONE));
                addToPlaylistDialogFragment.removeFromList(playlistObjects.get(position).getPlaylistID());
            }
        });

        return view;
    }

    @Override
    public int getCount() {
        return playlistObjects.size();
    }

    @Override
    public Object getItem(int i) {
        return playlistObjects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the position as the ID, while getItem returns the PlaylistObject itself.
        return i;
    }
}
