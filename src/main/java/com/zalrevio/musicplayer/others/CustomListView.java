package com.zalrevio.musicplayer.others;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for the song and category lists. getAdapter returns the adapter that was set, unwrapped.
 */
public class CustomListView extends ListView {

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
