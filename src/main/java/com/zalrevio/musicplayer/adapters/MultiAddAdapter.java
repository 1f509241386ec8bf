/*
 * Lists songs as checkboxes in a dialog for adding several songs to a playlist at once. Tick state
 * lives in the checked array, which has one slot per song position and is sized from the list at
 * construction. Each tap stores the new state there and reports the song's custom ID, song ID and
 * state to the dialog fragment.
 */
package com.zalrevio.musicplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.fragments.MultiAddToPlaylistDialogFragment;
import com.zalrevio.musicplayer.others.objects.SongObject;

import java.util.ArrayList;

public class MultiAddAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SongObject> songList;
    private View view;
    private boolean checked[];
    private MultiAddToPlaylistDialogFragment multiAddToPlaylistDialogFragment;

    public MultiAddAdapter(Context context, ArrayList<SongObject> songList, MultiAddToPlaylistDialogFragment multiAddToPlaylistDialogFragment) {
        this.context = context;
        this.songList = songList;
        // Every song starts unticked, since a new boolean array holds false.
        checked = new boolean[songList.size()];
        this.multiAddToPlaylistDialogFragment = multiAddToPlaylistDialogFragment;
    }

    @Override
    public int getCount() {
        return songList == null ? 0 : songList.size();
    }

    @Override
    public Object getItem(int position) {
        return songList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();

        View view = convertView;
        if(view == null){
            LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
            view = layoutInflater.inflate(R.layout.layout_multi_add_list,parent,false);
            this.view = view;
        }

        this.view = view;

        holder.checkBox = view.findViewById(R.id.checkbox);
        // Restoring the state from checked on every bind keeps a reused row from showing the tick
        // of the song it showed before.
        holder.checkBox.setChecked(checked[position]);
        holder.checkBox.setText(songList.get(position).getSongName());
        holder.checkBox.setOnClickListener(v -> {
            // isChecked already reflects the tap here, so the array records the new state before
            // the fragment is told.
            checked[position] = holder.checkBox.isChecked();
            multiAddToPlaylistDialogFragment.addRemoveSong(songList.get(position).getCustomId(), songList.get(position).getSongID(), checked[position]);
        });

        return view;
    }

    private class Holder{
        CheckBox checkBox;
    }

}
