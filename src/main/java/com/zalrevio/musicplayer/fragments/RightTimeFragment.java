/*
 * Shows seven preset activity tiles and turns each tap into a playlist request on the host
 * MainActivity. The tiles are wired once in onCreateView, each to its own fixed id from -5000 to
 * -5006 in tile order. The host reference set in onAttach is dropped in onDestroy.
 */
package com.zalrevio.musicplayer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;

public class RightTimeFragment extends Fragment {
    Context context;
    MainActivity activity;
    LinearLayout workoutLayout, showerLayout, workLayout, travelLayout,
            partyLayout, stonedLayout, sleepLayout;
    View view;

    public RightTimeFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast fails with ClassCastException unless the host is MainActivity; every tile
        // listener calls into it.
        activity = (MainActivity)context;

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_right_time, container, false);
        // All seven ids must exist in fragment_right_time; a missing one makes findViewById return
        // null, and attaching its listener below then throws.
        workoutLayout = view.findViewById(R.id.workout_layout);
        showerLayout = view.findViewById(R.id.shower_layout);
        workLayout = view.findViewById(R.id.work_layout);
        travelLayout = view.findViewById(R.id.travel_layout);
        partyLayout = view.findViewById(R.id.party_layout);
        stonedLayout = view.findViewById(R.id.stoned_layout);
        sleepLayout = view.findViewById(R.id.sleep_layout);

        // Each layout opens its built-in playlist by its fixed negative id
        workoutLayout.setOnClickListener(view -> activity.playlistSelected(-5000L));
        showerLayout.setOnClickListener(view -> activity.playlistSelected(-5001L));
        workLayout.setOnClickListener(view -> activity.playlistSelected(-5002L));
        travelLayout.setOnClickListener(view -> activity.playlistSelected(-5003L));
        partyLayout.setOnClickListener(view -> activity.playlistSelected(-5004L));
        stonedLayout.setOnClickListener(view -> activity.playlistSelected(-5005L));
        sleepLayout.setOnClickListener(view -> activity.playlistSelected(-5006L));



        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing both fields here means they are only valid between onAttach and onDestroy, so
        // the tile listeners must only fire in that window.
        activity = null;
        context = null;
    }

}
