/*
 * Hosts a two-page ViewPager whose pages are a time fragment and a mood fragment, with two text
 * tabs above it that mirror the current page. The tabs and the pager stay in step from both sides:
 * tapping a tab moves the pager, and a swipe reaches onPageSelected, which restyles the tabs. The
 * host context is cast to MainActivity on attach and dropped again on destroy.
 */
package com.zalrevio.musicplayer.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.helpers.ColorHelper;

public class RightPanelFragment extends Fragment{
    /**
     * Set in onAttach and cleared in onDestroy; the tab listeners read it to load the rounded
     * drawable, so they rely on the fragment still being attached.
     */
    Context context;
    MainActivity activity;
    ViewPager panelPager;
    TextView moodText, timeText;
    View view;
    ViewPagerAdapter viewPagerAdapter;
    public RightPanelFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than MainActivity.
        activity = (MainActivity)context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_right_panel, container, false);
        timeText = view.findViewById(R.id.time_paneltext);
        moodText = view.findViewById(R.id.mood_paneltext);

        panelPager = view.findViewById(R.id.panel_pager);
        // Tints the whole panel with the stored theme color after passing it through
        // ColorHelper.halfTransparentColor.
        view.setBackgroundColor(ColorHelper.halfTransparentColor(SharedPreferenceHandler.getThemeColor(context)));
        // The child fragment manager nests the two page fragments inside this fragment rather than
        // in the activity.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        panelPager.setAdapter(viewPagerAdapter);
        panelPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one tab carries the rounded-edge background at a time: page 0 highlights
                // the time tab and page 1 the mood tab, and any other position leaves both tabs
                // untouched.
                if(position == 0){
                    timeText.setBackground(ContextCompat.getDrawable(context, R.drawable.round_edges_panel));
                    moodText.setBackground(new ColorDrawable(Color.TRANSPARENT));
                }
                else if(position == 1){
                    timeText.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    moodText.setBackground(ContextCompat.getDrawable(context, R.drawable.round_edges_panel));

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        timeText.setOnClickListener(view -> {
            // Smooth-scrolls to page 0; the backgrounds are also set here so the highlight changes
            // at once, before the page change callback arrives.
            panelPager.setCurrentItem( 0, true);
            timeText.setBackground(ContextCompat.getDrawable(context, R.drawable.round_edges_panel));
            moodText.setBackground(new ColorDrawable(Color.TRANSPARENT));
        });
        moodText.setOnClickListener(view -> {
            panelPager.setCurrentItem(1, true);
            timeText.setBackground(new ColorDrawable(Color.TRANSPARENT));
            moodText.setBackground(ContextCompat.getDrawable(context, R.drawable.round_edges_panel));
        });

        return view;
    }

    /**
     * Replaces the context used for drawables and theme lookups; onAttach overwrites it again on
     * the next attach.
     */
    public void setContext(Context context){
        this.context = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the activity and context references; nothing in this fragment should use them
        // after this point.
        activity = null;
        context = null;
    }

    //Created an adapter class to manage the time and mood fragment. This essentially provide
    //left and right swipe features by setting custom fragments to the view pager
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Pages are built by getItem only when the pager first needs each one.
         */
        ViewPagerAdapter(FragmentManager fragmentManager){
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // With getCount fixed at 2, only positions 0 and 1 are requested, so the default
            // branch just falls back to the time page.
            switch (position){
                case 0: return new RightTimeFragment();
                case 1: return new RightMoodFragment();
                default:return new RightTimeFragment();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
