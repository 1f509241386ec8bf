/*
 * Shows the name of a single preset in a small fragment, one instance per name, such as one page
 * of a set of presets.
 */
package com.zalrevio.musicplayer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalrevio.musicplayer.R;

public class PresetFragment extends Fragment {
    View view;
    TextView presetTextView;

    /**
     * The name travels in the argument bundle, so it survives re-creation of the fragment.
     */
    public static PresetFragment newInstance(String presetName){
        PresetFragment fragment = new PresetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("preset", presetName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.fragment_preset, container, false);
        // Read back with the same key that newInstance used.
        String presetName = getArguments().getString("preset");
        presetTextView = view.findViewById(R.id.preset_text);
        presetTextView.setText(presetName);
        return view;
    }

}
