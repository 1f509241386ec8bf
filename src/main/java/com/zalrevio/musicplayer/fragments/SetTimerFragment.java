/*
 * Full-screen dialog that lets the user start a sleep timer, either after a span of hours and
 * minutes or after a number of songs, or stop a timer that is already running. The shared flag
 * timeTimer picks the mode. The two mode tabs flip it and swap which picker, tick image and prompt
 * text show, and the set button reads it to decide which picker to check and which MainActivity
 * method to call. When the view is built, the stored timer status chooses between the
 * running-timer layout, which offers only the disable button, and the set-timer layout. onStart
 * then stretches the dialog window to the display size.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.helpers.ColorHelper;

public class SetTimerFragment extends DialogFragment {
    View view;
    Context context;
    MainActivity activity;

    TextView bySongsText,byTimeText,timerText, headingText;
    ImageView bySongSelectedImageView, byTimeSelectedImageView;
    com.shawnlin.numberpicker.NumberPicker hourPicker, minutePicker;
    com.shawnlin.numberpicker.NumberPicker numSongPicker;
    CardView setTimerCardView, disableTimerCardView;


    LinearLayout timePickerLayout, songPickerLayout;
    /**
     * Defaults to true, so a fresh dialog opens in time mode; it is not saved to instance state,
     * so a re-created dialog starts in time mode again.
     */
    boolean timeTimer = true;   //Boolean to check if the timer should be set by time or number of songs
    /**
     * Filled by getScreenDim in onStart and used as the dialog window size in pixels.
     */
    private int scrHeight, scrWidth;


    public SetTimerFragment() {
        // Required empty public constructor
    }


    /**
     * Takes no arguments; everything the dialog shows is read from shared preferences and the host
     * activity when the view is built.
     */
    public static SetTimerFragment newInstance() {
        return new SetTimerFragment();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast requires the host to be MainActivity, because the set and disable buttons call
        // timer methods on it.
        activity = (MainActivity)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_sleeptimer_selector, container, false);
        // The theme color tints the heading, and a darker shade of it (factor 2f) draws the
        // divider lines of all three pickers.
        int color = SharedPreferenceHandler.getThemeColor(context);

        timePickerLayout = view.findViewById(R.id.time_spinner_layout);
        songPickerLayout = view.findViewById(R.id.songs_spinner_layout);
        byTimeText = view.findViewById(R.id.by_time_text);
        bySongsText = view.findViewById(R.id.by_songs_text);
        timerText = view.findViewById(R.id.timer_text);
        byTimeSelectedImageView = view.findViewById(R.id.by_time_selected_image);
        bySongSelectedImageView = view.findViewById(R.id.by_songs_selected_image);

        hourPicker  = view.findViewById(R.id.hour_picker);
        minutePicker = view.findViewById(R.id.minute_picker);
        numSongPicker = view.findViewById(R.id.num_songs_picker);

        setTimerCardView = view.findViewById(R.id.set_timer_cardview);
        disableTimerCardView = view.findViewById(R.id.disable_timer_cardview);

        headingText = view.findViewById(R.id.heading_text);
        headingText.setTextColor(color);

        hourPicker.setDividerColor(ColorHelper.darkerColor(color, 2f));
        minutePicker.setDividerColor(ColorHelper.darkerColor(color, 2f));
        numSongPicker.setDividerColor(ColorHelper.darkerColor(color, 2f));


        byTimeText.setOnClickListener(view -> {
            timerText.setText(getResources().getString(R.string.set_time));
            timeTimer = true;
            timePickerLayout.setVisibility(View.VISIBLE);
            songPickerLayout.setVisibility(View.GONE);
            byTimeSelectedImageView.setVisibility(View.VISIBLE);
            bySongSelectedImageView.setVisibility(View.GONE);
            // The set button's RelativeLayout rule is rebuilt on each tab switch so that it sits
            // below whichever picker is now shown.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.time_spinner_layout);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            setTimerCardView.setLayoutParams(layoutParams);
        });

        bySongsText.setOnClickListener(view -> {
            timerText.setText(getResources().getString(R.string.set_songs));
            timeTimer = false;
            timePickerLayout.setVisibility(View.GONE);
            songPickerLayout.setVisibility(View.VISIBLE);
            byTimeSelectedImageView.setVisibility(View.GONE);
            bySongSelectedImageView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.songs_spinner_layout);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            setTimerCardView.setLayoutParams(layoutParams);
        });

        // In time mode, 0 h 0 min is refused with a toast and the dialog stays open, while for
        // example 1 h 30 min calls setTimeTimer(1, 30) and dismisses. In song mode, a count of 0
        // is refused the same way, and 5 calls setSongTimer(5).
        setTimerCardView.setOnClickListener(view -> {
            if(timeTimer) {
                int hours = hourPicker.getValue();
                int minutes = minutePicker.getValue();
                if(hours == 0  && minutes == 0){
                    Toast.makeText(context,
                            context.getString(R.string.toast_min_one_min), Toast.LENGTH_LONG).show();
                }else {
                    activity.setTimeTimer(hours, minutes);
                    dismiss();
                }
            }else{
                int numSongs = numSongPicker.getValue();
                if(numSongs == 0){
                    Toast.makeText(context,
                            context.getString(R.string.toast_min_one_song), Toast.LENGTH_LONG).show();
                }else {
                    activity.setSongTimer(numSongs);
                    dismiss();

                }
            }


        });
        disableTimerCardView.setOnClickListener(view -> {
            // Resets the layout to set mode before the timer is stopped and the dialog closes.
            showSetTimerViews();
            activity.disableTimer();
            dismiss();
        });

        // The stored timer status picks the starting layout; this runs after every view has been
        // looked up, so both layout methods can toggle them.
        if(SharedPreferenceHandler.getTimerStatus(context)){
            showRunningTimerViews();
        }else{
            showSetTimerViews();
        }
        return view;
    }

    /**
     * Hides every control for choosing a timer, leaving only the disable button.
     */
    private void showRunningTimerViews(){
        bySongsText.setVisibility(View.GONE);
        byTimeText.setVisibility(View.GONE);
        bySongSelectedImageView.setVisibility(View.GONE);
        byTimeSelectedImageView.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);
        setTimerCardView.setVisibility(View.GONE);
        timePickerLayout.setVisibility(View.GONE);
        songPickerLayout.setVisibility(View.GONE);
        disableTimerCardView.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the chooser for the mode in timeTimer, doing what the matching tab listener does,
     * and hides the disable button.
     */
    private void showSetTimerViews(){
        bySongsText.setVisibility(View.VISIBLE);
        byTimeText.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.VISIBLE);
        setTimerCardView.setVisibility(View.VISIBLE);

        if(timeTimer){
            timePickerLayout.setVisibility(View.VISIBLE);
            byTimeSelectedImageView.setVisibility(View.VISIBLE);
            songPickerLayout.setVisibility(View.GONE);
            bySongSelectedImageView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.time_spinner_layout);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            setTimerCardView.setLayoutParams(layoutParams);
        }
        else{
            songPickerLayout.setVisibility(View.VISIBLE);
            bySongSelectedImageView.setVisibility(View.VISIBLE);
            timePickerLayout.setVisibility(View.GONE);
            byTimeSelectedImageView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.songs_spinner_layout);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                setTimerCardView.setLayoutParams(layoutParams);
        }
        disableTimerCardView.setVisibility(View.GONE);
    }

    @Override
    public void onStart(){
        super.onStart();

        // getDialog is null when the fragment is embedded as a plain fragment rather than shown as
        // a dialog, so there is no window to size.
        if (getDialog() == null)
            return;

        getScreenDim();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the current window attributes first so that only height and width change.
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.height = scrHeight;
        params.width = scrWidth;
        getDialog().getWindow().setAttributes(params);

        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void getScreenDim(){
        // Display.getSize reports the usable display size in pixels, which can leave out system
        // decoration such as the navigation bar.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        scrWidth = size.x;
        scrHeight = size.y;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With both fields nulled, the button listeners must only fire while the fragment is
        // attached.
        activity = null;
        context = null;
    }
}
