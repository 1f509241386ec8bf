/*
 * Shows five equalizer sliders and stores their positions as a custom preset. setSeekBars works
 * out the band level range once, caching it in SharedPreferenceHandler, and scales every slider to
 * it. It then restores each saved position, or centres it if none is saved. Releasing a slider
 * copies its progress into the matching band field and calls updateBands. updateBands persists all
 * five values and, while the session is playing, forwards them through the transport controls. The
 * fields band1 to band5 hold the state shared between the listeners and updateBands.
 */
package com.zalrevio.musicplayer.fragments;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;

public class CustomPresetFragment extends Fragment {
    Context context;
    MainActivity activity;
    View view;
    /**
     * Screen size in pixels, filled by getScreenDim and read by onStart.
     */
    int scrWidth,scrHeight;
    LinearLayout customPresetLayout;
    MediaControllerCompat.TransportControls controls;
    MediaControllerCompat mediaControllerCompat;

    SeekBar seekBar1,seekBar2,seekBar3,seekBar4,seekBar5;
    /**
     * band1 to band5 hold slider progress values from 0 to the sliders' max, not raw equalizer
     * levels.
     */
    int bandMin,bandMax,band1,band2,band3,band4,band5;

    public static CustomPresetFragment newInstance(){
        CustomPresetFragment fragment=new CustomPresetFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context=context;
        activity=(MainActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_custom_preset,container,false);
        customPresetLayout=view.findViewById(R.id.custom_preset_layout);
        // If no media controller is attached to the activity yet, the exception is swallowed and
        // controls and mediaControllerCompat stay null, which updateBands checks before sending
        // anything.
        try {
            controls = MediaControllerCompat.getMediaController(activity).getTransportControls();
        }catch (Exception e){}
        mediaControllerCompat = MediaControllerCompat.getMediaController(activity);
        seekBar1=view.findViewById(R.id.custom_seekbar1);
        seekBar2=view.findViewById(R.id.custom_seekbar2);
        seekBar3=view.findViewById(R.id.custom_seekbar3);
        seekBar4=view.findViewById(R.id.custom_seekbar4);
        seekBar5=view.findViewById(R.id.custom_seekbar5);
        setSeekBars();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The preset area is sized to two thirds of five sevenths of the screen height, using
        // integer division. For example, a height of 2100 gives 1500 and then 1000.
        getScreenDim();
        int height=scrHeight*5/7;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height*2/3);
        customPresetLayout.setLayoutParams(params);
    }

    private void setSeekBars(){
        try{
            // A stored min of Integer.MAX_VALUE together with a stored max of Integer.MIN_VALUE
            // marks a range that was never probed. Only then is a throwaway player and equalizer
            // created.
            if(SharedPreferenceHandler.getBandMin(context)==Integer.MAX_VALUE&& SharedPreferenceHandler.getBandMax(context)==Integer.MIN_VALUE){
                MediaPlayer mediaPlayer=new MediaPlayer();
                // The Equalizer is attached to the new player's audio session with priority 100,
                // only to read getBandLevelRange, which gives the lowest and highest level.
                Equalizer equalizer=new Equalizer(100,mediaPlayer.getAudioSessionId());
                bandMin=equalizer.getBandLevelRange()[0];
                bandMax=equalizer.getBandLevelRange()[1];
                SharedPreferenceHandler.setBandMax(context,bandMax);
                SharedPreferenceHandler.setBandMin(context,bandMin);
                Log.e("DD",equalizer.getBandLevelRange()[0]+" "+equalizer.getBandLevelRange()[1]);
                // Both objects hold native audio resources, so they are released once the range
                // has been cached.
                equalizer.release();
                mediaPlayer.release();
            }else{
                bandMin=SharedPreferenceHandler.getBandMin(context);
                bandMax=SharedPreferenceHandler.getBandMax(context);
            }
            // Maps the range onto SeekBar's 0-based scale. For example, -1500..1500 gives a max of
            // 3000, and the maxProgress/2 default of 1500 sits at the middle of the range.
            int maxProgress=bandMax+ Math.abs(bandMin);
            seekBar1.setMax(maxProgress);
            seekBar2.setMax(maxProgress);
            seekBar3.setMax(maxProgress);
            seekBar4.setMax(maxProgress);
            seekBar5.setMax(maxProgress);
            // A stored value of Integer.MIN_VALUE means the band was never saved, so the slider
            // starts centred. A max of 3000, for example, gives 1500.
            band1=SharedPreferenceHandler.getCustomBand1(context);
            if(band1==Integer.MIN_VALUE)
                band1=maxProgress/2;
            seekBar1.setProgress(band1);
            band2=SharedPreferenceHandler.getCustomBand2(context);
            if(band2==Integer.MIN_VALUE)
                band2=maxProgress/2;
            seekBar2.setProgress(band2);
            band3=SharedPreferenceHandler.getCustomBand3(context);
            if(band3==Integer.MIN_VALUE)
                band3=maxProgress/2;
            seekBar3.setProgress(band3);
            band4=SharedPreferenceHandler.getCustomBand4(context);
            if(band4==Integer.MIN_VALUE)
                band4=maxProgress/2;
            seekBar4.setProgress(band4);
            band5=SharedPreferenceHandler.getCustomBand5(context);
            if(band5==Integer.MIN_VALUE)
                band5=maxProgress/2;
            seekBar5.setProgress(band5);
            // Only onStopTrackingTouch acts, so one save and one send happen per finished drag,
            // not per step. The listeners are attached after the setProgress calls, so restoring
            // the saved values triggers no update.
            seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    band1=seekBar.getProgress();
                    updateBands();
                }
            });
            seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    band2=seekBar.getProgress();
                    updateBands();
                }
            });
            seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    band3=seekBar.getProgress();
                    updateBands();
                }
            });
            seekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    band4=seekBar.getProgress();
                    updateBands();
                }
            });
            seekBar5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    band5=seekBar.getProgress();
                    updateBands();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
     }

     /**
      * All five band values are written on every call, even when only one slider moved. This keeps
      * the stored preset matching the sliders as a whole.
      */
     private void updateBands(){
        Log.e("Custom","Update");
         SharedPreferenceHandler.setCustomBand1(context,band1);
         SharedPreferenceHandler.setCustomBand2(context,band2);
         SharedPreferenceHandler.setCustomBand3(context,band3);
         SharedPreferenceHandler.setCustomBand4(context,band4);
         SharedPreferenceHandler.setCustomBand5(context,band5);
         // The controller is null when none was attached, and getPlaybackState can be null before
         // any state has been published, so both are checked before reading the state.
         if (mediaControllerCompat != null&&mediaControllerCompat.getPlaybackState() != null&&mediaControllerCompat.getPlaybackState().getState()==PlaybackStateCompat.STATE_PLAYING){
             // The bundle carries all five progress values under fixed keys, with the "Initial
             // Custom preset" flag set to false. It is sent as the extras of a playFromSearch call
             // whose query is "Custom Equalizer".
             Bundle bundleCustom = new Bundle();
             bundleCustom.putBoolean("Initial Custom preset",false);
             bundleCustom.putInt("Band Bar 1",band1);
             bundleCustom.putInt("Band Bar 2",band2);
             bundleCustom.putInt("Band Bar 3",band3);
             bundleCustom.putInt("Band Bar 4",band4);
             bundleCustom.putInt("Band Bar 5",band5);
             try {
                 if (controls != null)
                     controls.playFromSearch("Custom Equalizer", bundleCustom);
             }catch (Exception e){}
         }
     }

    /**
     * Reads the default display's size in pixels into scrWidth and scrHeight. It needs the
     * activity, so it only works between onAttach and onDestroy.
     */
    private void getScreenDim(){
        Display  display=activity.getWindowManager().getDefaultDisplay();
        Point size=new Point();
        display.getSize(size);
        scrWidth=size.x;
        scrHeight=size.y;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity and context references are dropped here, so any later callback that reads
        // them would see null.
        activity=null;
        context=null;
    }
}
