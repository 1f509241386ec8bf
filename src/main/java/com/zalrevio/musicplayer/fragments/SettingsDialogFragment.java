/*
 * Full-screen settings dialog whose switches load their state from SharedPreferenceHandler and
 * write each change straight back, some also telling MainActivity to apply it at once or to offer
 * a restart. Text rows either run database clean-ups through a DatabaseHelper created with the
 * view, open other dialogs through MainActivity, or open a color picker whose result goes to the
 * activity as the new theme. A premium check on the activity gates the colored-background switch
 * and decides whether the pro label shows.
 */
package com.zalrevio.musicplayer.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.ImageFilter;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

public class SettingsDialogFragment extends DialogFragment {
    Context context;
    MainActivity activity;
    View view;
    /**
     * Created anew in each onCreateView with the attached context; both clear actions use it.
     */
    DatabaseHelper databaseHelper;
    TextView headingText, rotateDiskText, clearLyrics, clearExcludeFolders, changeThemeColor,
            changeFont, floatingLyrics, backupRestoreLyrics, backupRestorePlaylists, proText;
    Switch rotateDiskSwitch, swipeEnableSwitch, equalizerSwitch, screenSwitch,
            lyricsScrollSwitch, replaceRotatingDisk, colorBackGroundSwitch;

    public SettingsDialogFragment() {
        // Required empty public constructor
    }

    public static SettingsDialogFragment newInstance() {
        return new SettingsDialogFragment();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Requires the host to be MainActivity; almost every listener here calls into it.
        activity = (MainActivity)context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_settings, container, false);

        //The database helper object
        databaseHelper = new DatabaseHelper(context);

        //Apply the theme color to the heading
        int themeColor = SharedPreferenceHandler.getThemeColor(context);
        headingText = view.findViewById(R.id.header_text);
        headingText.setTextColor(themeColor);

        /*
         *Initialise the views
         */
        rotateDiskText = view.findViewById(R.id.rotate_disk_text);
        rotateDiskSwitch = view.findViewById(R.id.rotate_disk_switch);
        // Each switch gets its stored state before its listener is attached, so setting the
        // initial state fires no toast, no preference write and no restart prompt.
        rotateDiskSwitch.setChecked(SharedPreferenceHandler.getRotateDisk(context));

        replaceRotatingDisk = view.findViewById(R.id.replace_disk_switch);
        boolean replaceDisk = SharedPreferenceHandler.getReplaceRotatingDisk(context);
        replaceRotatingDisk.setChecked(replaceDisk);
        // While the disk is replaced, the rotation switch is disabled and its label greyed, so
        // rotation cannot be toggled from this screen.
        if(replaceDisk){
            rotateDiskSwitch.setEnabled(false);
            rotateDiskText.setTextColor(ContextCompat.getColor(context, R.color.textGrey));
        }
        // Each flip saves the value, sets the rotation switch's enabled state and label color to
        // match, and asks for a restart.
        replaceRotatingDisk.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferenceHandler.setReplaceRotatingDisk(context, isChecked);
            if(isChecked){
                rotateDiskSwitch.setEnabled(false);
                rotateDiskText.setTextColor(ContextCompat.getColor(context, R.color.textGrey));
            }else {
                rotateDiskSwitch.setEnabled(true);
                rotateDiskText.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
            activity.showRestartDialog();
        });

        rotateDiskSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferenceHandler.setRotateDisk(context, isChecked);
            // Rotation is applied to the activity at once as well as stored, unlike the
            // replace-disk setting, which goes through the restart prompt.
            activity.changeDiskRotation(isChecked);
            if(isChecked)
                Toast.makeText(context, context.getString(R.string.toast_rotation_enabled), Toast.LENGTH_LONG).show();
            else
                Toast.makeText(context, context.getString(R.string.toast_rotation_disabled), Toast.LENGTH_LONG).show();
        });

        swipeEnableSwitch = view.findViewById(R.id.swipe_enable_switch);
        swipeEnableSwitch.setChecked(SharedPreferenceHandler.getSwipeEnable(context));
        swipeEnableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferenceHandler.setSwipeEnable(context, isChecked);
            if(isChecked)
                Toast.makeText(context, context.getString(R.string.toast_swipe_on), Toast.LENGTH_LONG).show();
            else
                Toast.makeText(context, context.getString(R.string.toast_swipe_off), Toast.LENGTH_LONG).show();
        });

        equalizerSwitch = view.findViewById(R.id.equalizer_enable_switch);
        equalizerSwitch.setChecked(SharedPreferenceHandler.getEqualizerOn(context));
        equalizerSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                SharedPreferenceHandler.setEqualizerOn(getContext(), isChecked));

        screenSwitch = view.findViewById(R.id.screen_enable_switch);
        screenSwitch.setChecked(SharedPreferenceHandler.getScreenOn(context));
        // The screen setting is applied through the activity first and then stored.
        screenSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            activity.setScreenOn(isChecked);
            SharedPreferenceHandler.setScreenOn(getContext(), isChecked);
        });

        lyricsScrollSwitch = view.findViewById(R.id.lyrics_scroll_switch);
        lyricsScrollSwitch.setChecked(SharedPreferenceHandler.getLyricsScrollEnabled(context));
        lyricsScrollSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                SharedPreferenceHandler.setLyricsScrollEnabled(getContext(), isChecked));

        clearExcludeFolders = view.findViewById(R.id.clear_excluded_folders_text);
        // On success the folder list is rebuilt and the left panel animated with false before the
        // dialog closes; a false return from the helper only shows the error toast and keeps the
        // dialog open.
        clearExcludeFolders.setOnClickListener((view) -> {

                if(databaseHelper.removeAllExcludedFolders()) {
                    activity.reInitFolderList();
                    activity.animateLeftPanel(false);
                    dismiss();
                    Toast.makeText(context, getString(R.string.cleared), Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(context,  getString(R.string.toast_error), Toast.LENGTH_LONG).show();
        });

        clearLyrics = view.findViewById(R.id.clear_lyrics_text);
        clearLyrics.setOnClickListener(view -> {
                // Same success and failure handling as the folder clean-up, with no other screen
                // refreshed.
                if(databaseHelper.removeAllLyrics()){
                    dismiss();
                    Toast.makeText(context, getString(R.string.cleared), Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(context, getString(R.string.toast_error), Toast.LENGTH_LONG).show();
        });


        changeThemeColor = view.findViewById(R.id.change_theme);
        changeThemeColor.setOnClickListener(view -> showColorDialog());

        changeFont = view.findViewById(R.id.change_font);
        // This dialog closes once the font dialog has been requested.
        changeFont.setOnClickListener(view -> {
            activity.showChangeFontDialog();
            dismiss();
        });

        floatingLyrics = view.findViewById(R.id.floating_lyrics);
        floatingLyrics.setOnClickListener(view -> activity.showFloatingLyrics());

        colorBackGroundSwitch = view.findViewById(R.id.color_back_switch);
        colorBackGroundSwitch.setChecked(SharedPreferenceHandler.getColorBackGround(context));
        colorBackGroundSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Turning the switch on without premium shows the pro info dialog and calls
            // setChecked(false), which re-enters this listener with isChecked false and stores
            // false; each call of the listener ends at the restart prompt.
            if(isChecked){
                if(activity.isPremium()){
                    SharedPreferenceHandler.setColorBackGround(context, true);
                    // The static flag in ImageFilter is set together with the preference, so code
                    // reading that flag sees the new value at once.
                    ImageFilter.colorBack = true;
                }else{
                    activity.showProInfoDialog();
                    colorBackGroundSwitch.setChecked(false);
                }
            }else{
                SharedPreferenceHandler.setColorBackGround(context, false);
                ImageFilter.colorBack = false;
            }
            activity.showRestartDialog();
        });

        backupRestoreLyrics = view.findViewById(R.id.backup_restore_lyrics);
        backupRestoreLyrics.setOnClickListener( view -> activity.showBackupRestoreLyrics());

        backupRestorePlaylists = view.findViewById(R.id.backup_restore_playlist);
        backupRestorePlaylists.setOnClickListener( view -> activity.showBackupRestorePlaylists());

        proText = view.findViewById(R.id.pro_text);
        proText.setTextColor(themeColor);
        // The pro label is shown only to users without premium.
        if(activity.isPremium()){
            proText.setVisibility(View.GONE);
        }else {
            proText.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Builds a flower-style wheel with density 10, a lightness slider and no alpha slider. Only
     * the OK button acts, handing the picked color to changeTheme; live selection and cancel do
     * nothing.
     */
    private void showColorDialog(){
        ColorPickerDialogBuilder
                .with(context)
                .setTitle(R.string.change_theme_color)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(10)
                .setOnColorSelectedListener(selectedColor -> {

                })
                .setPositiveButton("OK", (dialog, selectedColor, allColors) -> activity.changeTheme(selectedColor))
                .setNegativeButton(R.string.cancel, (dialog, which) -> {

                })
                .showAlphaSlider(false)
                .showLightnessSlider(true)
                .build()
                .show();
    }




    @Override
    public void onStart(){
        super.onStart();

        if (getDialog() == null)
            return;

        // Stretches the window to fill its parent and clears the default background, so the dialog
        // covers the screen and only the layout's own background shows.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this the listeners above would find null references, so they rely on running only
        // while the fragment is attached.
        activity = null;
        context = null;
    }
}
