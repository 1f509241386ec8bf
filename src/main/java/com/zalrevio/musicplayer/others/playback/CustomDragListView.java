package com.zalrevio.musicplayer.others.playback;

import android.content.Context;
import android.util.AttributeSet;

import com.mobeta.android.dslv.DragSortListView;

/**
 * Playlist list whose rows are reordered by dragging their handle. The controller and drop
 * listener are installed by SongListFragment.
 */
public class CustomDragListView extends DragSortListView {

    public CustomDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
