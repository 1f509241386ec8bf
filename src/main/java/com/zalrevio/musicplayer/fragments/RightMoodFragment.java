/*
 * Offers five mood tiles. Tapping a tile asks the host activity to open a playlist by a fixed
 * negative id, one id per tile. The fragment keeps nothing else and drops its activity and context
 * references in onDestroy.
 */
package com.zalrevio.musicplayer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;

public class RightMoodFragment extends Fragment {

    MainActivity activity;
    Context context;
    View view;

    LinearLayout romanticLayout;
    LinearLayout sadLayout;
    LinearLayout aggressiveLayout;
    LinearLayout relaxedLayout;
    LinearLayout happyLayout;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        this.context = context;
        // The cast requires the host to be MainActivity; the click handlers call it directly.
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.fragment_right_mood, container, false);
        relaxedLayout = view.findViewById(R.id.relaxed_layout);
        romanticLayout = view.findViewById(R.id.romantic_layout);
        aggressiveLayout = view.findViewById(R.id.aggressive_layout);
        happyLayout = view.findViewById(R.id.happy_layout);
        sadLayout = view.findViewById(R.id.sad_layout);

        // Each tile passes its own fixed id from the -5007 to -5011 range; changing one changes
        // which playlist that tile opens.
        romanticLayout.setOnClickListener(v -> activity.playlistSelected(-5007L));

        sadLayout.setOnClickListener(v -> activity.playlistSelected(-5008L));

        happyLayout.setOnClickListener(v -> activity.playlistSelected(-5009L));

        aggressiveLayout.setOnClickListener(v -> activity.playlistSelected(-5010L));

        relaxedLayout.setOnClickListener(v -> activity.playlistSelected(-5011L));

        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the fragment no longer holds on to the activity once destroyed.
        activity = null;
        context = null;
    }
}
