/*
 * Lets the user pick an equalizer preset and a bass boost strength for the audio playing through
 * the host activity's media session, shown as a full-screen dialog. An eleven-page ViewPager
 * drives the choice: selecting one of the first ten pages draws that preset's five-band bar chart,
 * stores its name as the equalizer mode in SharedPreferenceHandler and, while a song plays, sends
 * it to the playback service through TransportControls.playFromSearch; the last page switches to a
 * custom mode. A checkbox saves or removes the shown preset for the current song in
 * DatabaseHelper, keyed by the custom id that SongDatabaseHelper returns for the song's media id.
 * onCreateView opens on the song's saved preset, else on the stored mode, and onStart then sizes
 * the window, chart and pager to the screen. onAttach must run first, since setup reads the
 * activity it stores.
 */
package com.zalrevio.musicplayer.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.objects.SongObject;
import com.sdsmdg.harjot.crollerTest.Croller;
import com.viewpagerindicator.LinePageIndicator;

import org.eazegraph.lib.charts.BarChart;
import org.eazegraph.lib.models.BarModel;

/**
 * Most fields are filled once in onCreateView and read later by the click, progress and page
 * listeners. onStart and onDestroy also depend on how far that setup got before any dismissal.
 */
public class EqualizerDialogFragment extends DialogFragment {

    /**
     * The host, cast to MainActivity in onAttach; a host of another type throws ClassCastException
     * there. It is set back to null in onDestroy.
     */
    MainActivity activity;

    /**
     * Same object as activity, kept as a Context for resources, toasts and preference calls; also
     * nulled in onDestroy.
     */
    Context context;
    /**
     * Root view inflated in onCreateView; the checkbox, knob, pager, indicator and chart are all
     * found inside it.
     */
    View view;

    /**
     * Screen size in pixels, filled by getScreenDim just before onStart uses it.
     */
    int scrHeight, scrWidth;

    /**
     * Preset graph; stays null when onCreateView dismisses before reaching its lookup, and onStart
     * checks for that.
     */
    BarChart barChart;

    /**
     * One Bundle is reused for every playFromSearch command, so keys put for one command ("Bass
     * Boost", "Preset", "Initial Custom preset") remain and travel with later ones. For example,
     * after a bass boost change the next "Equalizer" command also carries the "Bass Boost" value.
     */
    Bundle bundle;
    /**
     * Per-song preset toggle; its enabled state follows whether a known song is playing, and it is
     * hidden on the custom page.
     */
    CheckBox presetCheckbox;
    ViewPager presetViewPager;
    ViewPagerAdapter viewPagerAdapter;
    /**
     * Stays null when the controller lookup in onCreateView throws; the places that send commands
     * check it, directly or through currentlyPlayingSongID.
     */
    MediaControllerCompat.TransportControls controls;
    MediaControllerCompat mediaControllerCompat;
    /**
     * Read once in onCreateView, so every media id read (page changes, saving, removing) uses the
     * song that was current when the dialog opened.
     */
    MediaMetadataCompat mediaMetadataCompat;

    /**
     * Name of the named preset last shown, read by the checkbox listener; the custom page leaves
     * it unchanged.
     */
    String selectedPreset;

    /**
     * Holds per-song presets keyed by a song's custom id.
     */
    DatabaseHelper databaseHelper;

    /**
     * Creates the dialog with an empty arguments Bundle; nothing here reads it.
     */
    public static EqualizerDialogFragment newInstance() {
        EqualizerDialogFragment fragment = new EqualizerDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Runs before onCreateView, so activity and context are set by the time the views and
     * listeners are built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = (MainActivity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the dialog, not the container, receives the returned
            // view.
            view = inflater.inflate(R.layout.fragment_equalizer, container, false);

            // Opened per dialog and used by the page listener and the save and remove helpers.
            databaseHelper = new DatabaseHelper(context);

            presetCheckbox = view.findViewById(R.id.preset_check);

            // getMediaController returns null when the activity has no controller set, and calling
            // getTransportControls on that throws; the catch leaves controls null and the null
            // check below then dismisses.
            try {
                controls = MediaControllerCompat.getMediaController(activity).getTransportControls();
            } catch (Exception e) {
                //do nothing
            }

            mediaControllerCompat = MediaControllerCompat.getMediaController(activity);
            // With no controller the rest of setup is skipped, yet the method still returns the
            // inflated view while the dialog closes.
            if (mediaControllerCompat == null) {
                dismiss();
            } else {

                mediaMetadataCompat = mediaControllerCompat.getMetadata();

                // A missing playback state counts as not playing. The checkbox starts disabled
                // with a toast when nothing plays; the first page selection below sets its enabled
                // state again by the same test, plus whether the song is found.
                if (mediaControllerCompat.getPlaybackState() == null || mediaControllerCompat.getPlaybackState().getState() != PlaybackStateCompat.STATE_PLAYING) {
                    presetCheckbox.setEnabled(false);
                    Toast.makeText(context, context.getString(R.string.toast_song_play_preset), Toast.LENGTH_LONG).show();
                } else {
                    presetCheckbox.setEnabled(true);
                }


                bundle = new Bundle();

                // The child fragment manager makes the preset pages belong to this dialog's
                // fragment rather than to the activity.
                viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

                // A tap saves or removes the per-song preset. The saved name is the shown page's
                // preset, which onPageSelected or the first page's setup stores in selectedPreset.
                presetCheckbox.setOnClickListener(view -> {
                    if (presetCheckbox.isChecked()) {
                        saveSongPreset(selectedPreset);
                    } else {
                        removeSongPreset();
                    }
                });

                // The knob starts at the stored strength.
                Croller bassBoostCroller = view.findViewById(R.id.bass_boost);
                bassBoostCroller.setProgress(SharedPreferenceHandler.getBassBoostStrength(context));
                // The strength is stored on every change even when nothing plays; only the command
                // to the service depends on playback.
                bassBoostCroller.setOnProgressChangedListener(newValue -> {

                    SharedPreferenceHandler.setBassBoostStrength(context, newValue);

                    // Equalizer commands reach the playback service through playFromSearch
                    if (mediaControllerCompat.getPlaybackState() != null && mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                        if (controls != null) {
                            // The bundle key and the query string are both "Bass Boost".
                            bundle.putInt("Bass Boost", newValue);
                            controls.playFromSearch("Bass Boost", bundle);
                        }
                    }
                });


                presetViewPager = view.findViewById(R.id.preset_viewpager);
                presetViewPager.setAdapter(viewPagerAdapter);

                LinePageIndicator indicator = view.findViewById(R.id.indicator);
                // The line indicator follows the pager's current page.
                indicator.setViewPager(presetViewPager);

                // Only onPageSelected does work; the scrolling callbacks are left empty.
                ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                        // Stays -1 unless a song is playing, controls is non-null and the media id
                        // maps to a known song. The cases below read -1 as no song, and because it
                        // is only replaced inside the controls check, they call controls without
                        // checking it again.
                        long currentlyPlayingSongID = -1;

                        if (mediaControllerCompat.getPlaybackState() != null && mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                            if (controls != null) {

                                // A null or non-numeric media id makes Long.valueOf throw
                                // NumberFormatException.
                                long songId = Long.valueOf(mediaMetadataCompat.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
                                SongObject songObject = SongDatabaseHelper.getSongfromID(context, songId);
                                if (songObject != null) {
                                    // Per-song presets are keyed by this custom id, not by the
                                    // media id.
                                    currentlyPlayingSongID = songObject.getCustomId();
                                }
                            }
                        }

                        // Page positions must stay in step with ViewPagerAdapter.getItem, the name
                        // switch in onCreateView and the names drawPresetChart knows.
                        switch (position) {
                            // Pages 0 to 9 share one pattern: uncheck, draw the chart, store the
                            // name as the mode, clear the custom flag and remember the name. Then,
                            // for a known playing song, they send the preset, enable the checkbox
                            // and check it only when the song's saved preset is this one. Example:
                            // a song saved as Rock shows checked on page 9 and unchecked on page
                            // 8.
                            case 0: {
                                // setChecked does not trigger the checkbox's OnClickListener, so
                                // clearing and restoring the check here never saves or removes a
                                // song preset.
                                presetCheckbox.setChecked(false);
                                drawPresetChart("Normal");
                                SharedPreferenceHandler.setEqualizerMode(context, "Normal");
                                SharedPreferenceHandler.setIsPresetCustom(context, false);
                                selectedPreset = "Normal";

                                if (currentlyPlayingSongID != -1) {
                                    // The "Preset" key is overwritten on each selection; the query
                                    // string "Equalizer" marks it as a preset change.
                                    bundle.putString("Preset", "Normal");
                                    controls.playFromSearch("Equalizer", bundle);
                                    presetCheckbox.setEnabled(true);

                                    String selectedSongPreset = databaseHelper.returnSongPreset(currentlyPlayingSongID);
                                    if ("Normal".equals(selectedSongPreset)) {
                                        presetCheckbox.setChecked(true);
                                    }

                                } else {
                                    presetCheckbox.setEnabled(false);
                                }
                            }
                            break;

                            // Same steps as page 0, for Classical.
                            case 1: {
                                presetCheckbox.setChecked(false);
                                drawPresetChart("Classical");
                                SharedPreferenceHandler.setEqualizerMode(context, "Classical");
                                SharedPreferenceHandler.setIsPresetCustom(context, false);
                                selectedPreset = "Classical";

                                if (currentlyPlayingSongID != -1) {
                                    bundle.putString("Preset", "Classical");
                                    controls.playFromSearch("Equalizer", bundle);
                                    presetCheckbox.setEnabled(true);

                                    String selectedSongPreset = databaseHelper.returnSongPreset(currentlyPlayingSongID);
                                    if ("Classical".equals(selectedSongPreset)) {
                                        presetCheckbox.setChecked(true);
                                    }

                                } else {
                                    presetCheckbox.setEnabled(false);
                                }
                            }
                            break;

                            case 2: {
                                presetCheckbox.setChecked(false);
                                drawPresetChart("Dance");
                                SharedPreferenceHandler.setEqualizerMode(context, "Dance");
                                SharedPreferenceHandler.setIsPresetCustom(context, false);
                                selectedPreset = "Dance";

                                if (currentlyPlayingSongID != -1) {
                                    bundle.putString("Preset", "Dance");
                                    controls.playFromSearch("Equalizer", bundle);
                                    presetCheckbox.setEnabled(true);

                                    String selectedSongPreset = databaseHelper.returnSongPreset(currentlyPlayingSongID);
                                    if ("Dance".equals(selectedSongPreset)) {
                                        presetCheckbox.setChecked(true);
                                    }

                                } else {
                                    presetCheckbox.setEnabled(false);
                                }
                            }
                            break;

                            case 3: {
                                presetCheckbox.setChecked(false);
                                drawPresetChart("Flat");
                                SharedPreferenceHandler.setEqualizerMode(context, "Flat");
                                SharedPreferenceHandler.setIsPresetCustom(context, false);
                                selectedPreset = "Flat";

                                if (currentlyPlayingSongID != -1) {
                                    bundle.putString("Preset", "Flat");
                                    controls.playFromSearch("Equalizer", bundle);
                                    presetCheckbox.setEnabled(true);

                                    String selectedSongPreset = databaseHelper.returnSongPreset(currentlyPlayingSongID);
                                    if ("Flat".equals(selectedSongPreset)) {
                                        presetCheckbox.setChecked(true);
                                    }

                                } else {
                                    presetCheckbox.setEnabled(false);
                                }
                            }
                            break;

                            case 4: {
                                presetCheckbox.setChecked(false);
                                drawPresetChart("Folk");
                                SharedPreferenceHandler.setEqualizerMode(context, "Folk");
                                SharedPreferenceHandler.setIsPresetCustom(context, false);
                                selectedPreset = "Folk";

                                if (currentlyPlayingSongID != -1) {
                                    bundle.putString("Preset", "Folk");
                                    controls.playFromSearch("Equalizer", bundle);
                                    presetCheckbox.setEnabled(true);

                                    String selectedSongPreset = databaseHelper.returnSongPreset(currentlyPlayingSongID);
                                    if ("Folk".equals(selectedSongPreset)) {
                                        presetCheckbox.setChecked(true);
                                    }

                                } else {
                                    presetCheckbox.setEnabled(false);
                                }
                            }
                            break;

                            case 5: {
                                presetCheckbox.setChecked(false);
                                drawPresetChart("Heavy Metal");
                                SharedPreferenceHandler.setEqualizerMode(context, "Heavy Metal");
                                SharedPreferenceHandler.setIsPresetCustom(context, false);
                                selectedPreset = "Heavy Metal";

                                if (currentlyPlayingSongID != -1) {
                                    bundle.putString("Preset", "Heavy Metal");
                                    controls.playFromSearch("Equalizer", bundle);
                                    presetCheckbox.setEnabled(true);

                                    String selectedSongPreset = databaseHelper.returnSongPreset(currentlyPlayingSongID);
                                    if ("Heavy Metal".equals(selectedSongPreset)) {
                                        presetCheckbox.setChecked(true);
                                    }

                                } else {
                                    presetCheckbox.setEnabled(false);
                                }
                            }
                            break;

                            case 6: {
                                presetCheckbox.setChecked(false);
                                drawPresetChart("Hip Hop");
                                SharedPreferenceHandler.setEqualizerMode(context, "Hip Hop");
                                SharedPreferenceHandler.setIsPresetCustom(context, false);
                                selectedPreset = "Hip Hop";

                                if (currentlyPlayingSongID != -1) {
                                    bundle.putString("Preset", "Hip Hop");
                                    controls.playFromSearch("Equalizer", bundle);
                                    presetCheckbox.setEnabled(true);

                                    String selectedSongPreset = databaseHelper.returnSongPreset(currentlyPlayingSongID);
                                    if ("Hip Hop".equals(selectedSongPreset)) {
                                        presetCheckbox.setChecked(true);
                                    }

                                } else {
                                    presetCheckbox.setEnabled(false);
                                }
                            }
                            break;

                            case 7: {
                                presetCheckbox.setChecked(false);
                                drawPresetChart("Jazz");
                                SharedPreferenceHandler.setEqualizerMode(context, "Jazz");
                                SharedPreferenceHandler.setIsPresetCustom(context, false);
                                selectedPreset = "Jazz";

                                if (currentlyPlayingSongID != -1) {
                                    bundle.putString("Preset", "Jazz");
                                    controls.playFromSearch("Equalizer", bundle);
                                    presetCheckbox.setEnabled(true);

                                    String selectedSongPreset = databaseHelper.returnSongPreset(currentlyPlayingSongID);
                                    if ("Jazz".equals(selectedSongPreset)) {
                                        presetCheckbox.setChecked(true);
                                    }

                                } else {
                                    presetCheckbox.setEnabled(false);
                                }
                            }
                            break;

                            case 8: {
                                presetCheckbox.setChecked(false);
                                drawPresetChart("Pop");
                                SharedPreferenceHandler.setEqualizerMode(context, "Pop");
                                SharedPreferenceHandler.setIsPresetCustom(context, false);
                                selectedPreset = "Pop";

                                if (currentlyPlayingSongID != -1) {
                                    bundle.putString("Preset", "Pop");
                                    controls.playFromSearch("Equalizer", bundle);
                                    presetCheckbox.setEnabled(true);

                                    String selectedSongPreset = databaseHelper.returnSongPreset(currentlyPlayingSongID);
                                    if ("Pop".equals(selectedSongPreset)) {
                                        presetCheckbox.setChecked(true);
                                    }

                                } else {
                                    presetCheckbox.setEnabled(false);
                                }
                            }
                            break;

                            case 9: {
                                presetCheckbox.setChecked(false);
                                drawPresetChart("Rock");
                                SharedPreferenceHandler.setEqualizerMode(context, "Rock");
                                SharedPreferenceHandler.setIsPresetCustom(context, false);
                                selectedPreset = "Rock";

                                if (currentlyPlayingSongID != -1) {
                                    bundle.putString("Preset", "Rock");
                                    controls.playFromSearch("Equalizer", bundle);
                                    presetCheckbox.setEnabled(true);

                                    String selectedSongPreset = databaseHelper.returnSongPreset(currentlyPlayingSongID);
                                    if ("Rock".equals(selectedSongPreset)) {
                                        presetCheckbox.setChecked(true);
                                    }

                                } else {
                                    presetCheckbox.setEnabled(false);
                                }
                            }
                            break;

                            // The custom page hides the chart and checkbox and sets the custom
                            // flag, but leaves the stored mode and selectedPreset as they were.
                            // The last named preset therefore stays stored, and onCreateView reads
                            // it back on the next opening. The checkbox state is not touched
                            // because it is hidden here.
                            case 10: {
                                barChart.setVisibility(View.INVISIBLE);
                                presetCheckbox.setVisibility(View.INVISIBLE);
                                SharedPreferenceHandler.setIsPresetCustom(context, true);
                                if (currentlyPlayingSongID != -1) {
                                    bundle.putBoolean("Initial Custom preset", true);
                                    controls.playFromSearch("Custom Equalizer", bundle);

                                }
                            }
                            break;

                            default: {
                                presetCheckbox.setChecked(false);
                                drawPresetChart("Normal");
                                SharedPreferenceHandler.setEqualizerMode(context, "Normal");
                                SharedPreferenceHandler.setIsPresetCustom(context, false);
                                selectedPreset = "Normal";

                                if (currentlyPlayingSongID != -1) {
                                    bundle.putString("Preset", "Normal");
                                    controls.playFromSearch("Equalizer", bundle);
                                    presetCheckbox.setEnabled(true);

                                    String selectedSongPreset = databaseHelper.returnSongPreset(currentlyPlayingSongID);
                                    if ("Normal".equals(selectedSongPreset)) {
                                        presetCheckbox.setChecked(true);
                                    }

                                } else {
                                    presetCheckbox.setEnabled(false);
                                }
                            }
                        }
                    }
                };
                // The listener is added before the starting page is chosen below, so that choice
                // runs it.
                presetViewPager.addOnPageChangeListener(pageChangeListener);

                // The chart must be looked up before any setCurrentItem call below. That call can
                // fire onPageSelected synchronously, and onPageSelected calls drawPresetChart,
                // which uses barChart.
                barChart = view.findViewById(R.id.barchart);

                // Opening page: the custom flag wins; otherwise the playing song's saved preset is
                // used, then the stored mode.
                if (SharedPreferenceHandler.getIsPresetCustom(context)) {
                    presetViewPager.setCurrentItem(10);
                } else {
                    String selectedSongPreset = null;
                    if (mediaControllerCompat.getPlaybackState() != null && mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                        if (controls != null) {

                            // Same song lookup as the page listener; a song not found leaves
                            // customId at -1, which is still passed to returnSongPreset.
                            long songId = Long.valueOf(mediaMetadataCompat.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
                            SongObject songObject = SongDatabaseHelper.getSongfromID(context, songId);
                            long customId = -1;
                            if (songObject != null) {
                                customId = songObject.getCustomId();
                            }

                            selectedSongPreset = databaseHelper.returnSongPreset(customId);
                        }
                    }

                    // Null when nothing plays, when controls is null, or when the lookup gave
                    // null; the stored mode is used then.
                    if (selectedSongPreset == null) {
                        selectedSongPreset = SharedPreferenceHandler.getEqualizerMode(context);
                    }

                    // Maps a name to its page; any unknown name opens page 0. Example: "Jazz"
                    // moves the pager from 0 to 7, which fires onPageSelected(7) and stores and
                    // draws Jazz.
                    switch (selectedSongPreset) {
                        case "Normal":
                            presetViewPager.setCurrentItem(0);
                            break;
                        case "Classical":
                            presetViewPager.setCurrentItem(1);
                            break;
                        case "Dance":
                            presetViewPager.setCurrentItem(2);
                            break;
                        case "Flat":
                            presetViewPager.setCurrentItem(3);
                            break;
                        case "Folk":
                            presetViewPager.setCurrentItem(4);
                            break;
                        case "Heavy Metal":
                            presetViewPager.setCurrentItem(5);
                            break;
                        case "Hip Hop":
                            presetViewPager.setCurrentItem(6);
                            break;
                        case "Jazz":
                            presetViewPager.setCurrentItem(7);
                            break;
                        case "Pop":
                            presetViewPager.setCurrentItem(8);
                            break;
                        case "Rock":
                            presetViewPager.setCurrentItem(9);
                            break;
                        default:
                            presetViewPager.setCurrentItem(0);
                    }
                }
                // ViewPager fires onPageSelected only when the item changes. Selecting page 0 when
                // the pager is already on 0 fires nothing, so the page callback is run here.
                if (presetViewPager.getCurrentItem() == 0) {
                    pageChangeListener.onPageSelected(0);
                }
                // For a built-in preset the page callback has already drawn it and saved its name
                // as the mode, so this call draws the same preset again.
                drawPresetChart(SharedPreferenceHandler.getEqualizerMode(context));
                // In custom mode the page callback never set selectedPreset, so this gives it the
                // last named mode; for a named page it is the name already set.
                selectedPreset = SharedPreferenceHandler.getEqualizerMode(context);


                // This must come after drawPresetChart, because drawPresetChart always makes the
                // chart and checkbox visible. Custom mode has no preset graph or per-song checkbox.
                if (SharedPreferenceHandler.getIsPresetCustom(context)) {
                    barChart.setVisibility(View.INVISIBLE);
                    presetCheckbox.setVisibility(View.INVISIBLE);
                }
            }

            return view;
        } catch (Exception e) {
            // Any exception during setup, such as a bad media id during the first page selection,
            // closes the dialog and falls back to the base class view.
            dismiss();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Draws a five-band chart with bars labelled 60, 230, 910, 4k and 14k and a fixed height per
     * band for each named preset, alternating two colours. It first makes the chart and checkbox
     * visible, even for a name with no branch, which then keeps whatever bars were drawn before.
     * Example: "Flat" draws 15 on every band, while "Normal" lifts the two outer bands to 18.
     */
    private void drawPresetChart(String presetName) {

        barChart.setVisibility(View.VISIBLE);
        presetCheckbox.setVisibility(View.VISIBLE);

        if (presetName.equals("Normal")) {

            // Clearing first keeps each preset's five bars from adding to the previous chart.
            barChart.clearChart();
            barChart.addBar(new BarModel("60", 18, Color.parseColor("#CCC6C5C5")));
            barChart.addBar(new BarModel("230", 15, Color.parseColor("#CCEFEEEE")));
            barChart.addBar(new BarModel("910", 15, Color.parseColor("#CCC6C5C5")));
            barChart.addBar(new BarModel("4k", 15, Color.parseColor("#CCEFEEEE")));
            barChart.addBar(new BarModel("14k", 18, Color.parseColor("#CCC6C5C5")));
            barChart.startAnimation();


        } else if (presetName.equals("Classical")) {

            barChart.clearChart();
            barChart.addBar(new BarModel("60", 20, Color.parseColor("#CCC6C5C5")));
            barChart.addBar(new BarModel("230", 18, Color.parseColor("#CCEFEEEE")));
            barChart.addBar(new BarModel("910", 13, Color.parseColor("#CCC6C5C5")));
            barChart.addBar(new BarModel("4k", 19, Color.parseColor("#CCEFEEEE")));
            barChart.addBar(new BarModel("14k", 19, Color.parseColor("#CCC6C5C5")));
            barChart.startAnimation();

        } else if (presetName.equals("Dance")) {

            barChart.clearChart();
            barChart.addBar(new BarModel("60", 21, Color.parseColor("#CCC6C5C5")));
            barChart.addBar(new BarModel("230", 15, Color.parseColor("#CCEFEEEE")));
            barChart.addBar(new BarModel("910", 17, Color.parseColor("#CCC6C5C5")));
            barChart.addBar(new BarModel("4k", 19, Color.parseColor("#CCEFEEEE")));
            barChart.addBar(new BarModel("14k", 16, Color.parseColor("#CCC6C5C5")));
            barChart.startAnimation();


        } else if (presetName.equals("Flat")) {

            barChart.clearChart();
            barChart.addBar(new BarModel("60", 15, Color.parseColor("#CCC6C5C5")));
            barChart.addBar(new BarModel("230", 15, Color.parseColor("#CCEFEEEE")));
            barChart.addBar(new BarModel("910", 15, Color.parseColor("#CCC6C5C5")));
            barChart.addBar(new BarModel("4k", 15, Color.parseColor("#CCEFEEEE")));
            barChart.addBar(new BarModel("14k", 15, Color.parseColor("#CCC6C5C5")));
            barChart.startAnimation();


        } else if (presetName.equals("Folk")) {

            barChart.clearChart();
            barChart.addBar(new BarModel("60", 18, Color.parseColor("#CCC6C5C5")));
            barChart.addBar(new BarModel("230", 18, Color.parseColor("#CCEFEEEE")));
            barChart.addBar(new BarModel("910", 13, Color.parseColor("#CCC6C5C5")));
            barChart.addBar(new BarModel("4k", 17, Color.parseColor("#CCEFEEEE")));
            barChart.addBar(new BarModel("14k", 14, Color.parseColor("#CCC6C5C5")));
            barChart.startAnimation();

        } else if (presetName.equals("Heavy Metal")) {

            barChart.clearChart();
            barChart.addBar(new BarModel("60", 19, Color.parseColor("#CCC6C5C5")));
            barChart.addBar(new BarModel("230", 16, Color.parseColor("#CCEFEEEE")));
            barChart.addBar(new BarModel("910", 24, Color.parseColor("#CCC6C5C5")));
            barChart.addBar(new BarModel("4k", 18, Color.parseColor("#CCEFEEEE")));
            barChart.addBar(new BarModel("14k", 15, Color.parseColor("#CCC6C5C5")));
            barChart.startAnimation();


        } else if (presetName.equals("Hip Hop")) {

            barChart.clearChart();
            barChart.addBar(new BarModel("60", 20, Color.parseColor("#CCC6C5C5")));
            barChart.addBar(new BarModel("230", 18, Color.parseColor("#CCEFEEEE")));
            barChart.addBar(new BarModel("910", 15, Color.parseColor("#CCC6C5C5")));
            barChart.addBar(new BarModel("4k", 16, Color.parseColor("#CCEFEEEE")));
            barChart.addBar(new BarModel("14k", 18, Color.parseColor("#CCC6C5C5")));
            barChart.startAnimation();

        } else if (presetName.equals("Jazz")) {

            barChart.clearChart();
            barChart.addBar(new BarModel("60", 19, Color.parseColor("#CCC6C5C5")));
            barChart.addBar(new BarModel("230", 17, Color.parseColor("#CCEFEEEE")));
            barChart.addBar(new BarModel("910", 13, Color.parseColor("#CCC6C5C5")));
            barChart.addBar(new BarModel("4k", 17, Color.parseColor("#CCEFEEEE")));
            barChart.addBar(new BarModel("14k", 20, Color.parseColor("#CCC6C5C5")));
            barChart.startAnimation();

        } else if (presetName.equals("Pop")) {

            barChart.clearChart();
            barChart.addBar(new BarModel("60", 14, Color.parseColor("#CCC6C5C5")));
            barChart.addBar(new BarModel("230", 17, Color.parseColor("#CCEFEEEE")));
            barChart.addBar(new BarModel("910", 20, Color.parseColor("#CCC6C5C5")));
            barChart.addBar(new BarModel("4k", 16, Color.parseColor("#CCEFEEEE")));
            barChart.addBar(new BarModel("14k", 13, Color.parseColor("#CCC6C5C5")));
            barChart.startAnimation();

        } else if (presetName.equals("Rock")) {

            barChart.clearChart();
            barChart.addBar(new BarModel("60", 20, Color.parseColor("#CCC6C5C5")));
            barChart.addBar(new BarModel("230", 18, Color.parseColor("#CCEFEEEE")));
            barChart.addBar(new BarModel("910", 14, Color.parseColor("#CCC6C5C5")));
            barChart.addBar(new BarModel("4k", 18, Color.parseColor("#CCEFEEEE")));
            barChart.addBar(new BarModel("14k", 20, Color.parseColor("#CCC6C5C5")));
            barChart.startAnimation();

        }

    }


    /**
     * Called from the checkbox click with selectedPreset. Resolves the song from the metadata
     * snapshot, saves the preset under its custom id and shows a toast built from the preset name
     * and a string resource. A song that is not found, or a false result from the database save,
     * shows the error toast instead; the checkbox keeps its new state either way.
     */
    private void saveSongPreset(String newPreset) {

        // Same media id to custom id lookup as the page listener, with the same
        // NumberFormatException on a null or non-numeric id.
        long songId = Long.valueOf(mediaMetadataCompat.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
        SongObject songObject = SongDatabaseHelper.getSongfromID(context, songId);
        if (songObject != null) {

            if (databaseHelper.saveSongPreset(songObject.getCustomId(), newPreset)) {
                Toast.makeText(context, newPreset + context.getString(R.string.toast_set_for_song), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getString(R.string.toast_error), Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(context, context.getString(R.string.toast_error), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Counterpart of saveSongPreset for an unchecked box: removes the saved preset for the song's
     * custom id and toasts the outcome, with the error toast when the song is not found or removal
     * returns false.
     */
    private void removeSongPreset() {
        long songId = Long.valueOf(mediaMetadataCompat.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
        SongObject songObject = SongDatabaseHelper.getSongfromID(context, songId);
        if (songObject != null) {

            if (databaseHelper.removeSongPreset(songObject.getCustomId())) {
                Toast.makeText(context, context.getString(R.string.toast_equalizer_pref_removed), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getString(R.string.toast_error), Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(context, context.getString(R.string.toast_error), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Runs after onCreateView, once the dialog window exists, so the window size can be set here.
     */
    @Override
    public void onStart() {
        super.onStart();

        // getDialog returns null when this fragment is hosted as an ordinary fragment with
        // showsDialog off. There is no window to size then. barChart is null when onCreateView
        // dismissed the dialog before looking it up, and that dialog is closing.
        if (getDialog() == null || barChart == null)
            return;

        // The screen size is read again on each start.
        getScreenDim();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // copyFrom keeps the window's other attributes so that only the size is replaced.
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.height = scrHeight;
        params.width = scrWidth;

        getDialog().getWindow().setAttributes(params);
        // A transparent window background leaves only the layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The chart is a quarter of the screen height with a top margin of a fifth. Example: a
        // 1920-pixel-high screen gives a 480-pixel chart and a 384-pixel margin. These new params
        // carry no RelativeLayout rules, so any positioning rules set in the XML layout for this
        // view are replaced.
        RelativeLayout.LayoutParams barChartParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, params.height / 4);
        barChartParams.setMargins(0, params.height / 5, 0, 0);
        barChart.setLayoutParams(barChartParams);

        // The pager gets four sevenths of the height with integer division, e.g. 1920 * 4 / 7 =
        // 1097 pixels; like the chart, it loses any layout rules from the XML.
        RelativeLayout.LayoutParams viewPagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (params.height * 4) / 7);
        presetViewPager.setLayoutParams(viewPagerParams);
    }

    /**
     * Reads the default display's size in pixels into scrWidth and scrHeight; getSize reports the
     * area available to the app, which can be smaller than the physical screen.
     */
    private void getScreenDim() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point sizeOfScreen = new Point();
        display.getSize(sizeOfScreen);
        scrWidth = sizeOfScreen.x;
        scrHeight = sizeOfScreen.y;
    }

    /**
     * Drops the host references taken in onAttach once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        activity = null;
        context = null;
    }


    /**
     * Supplies the eleven pages. Positions 0 to 9 are PresetFragment instances for the named
     * presets in the same order as onPageSelected, and position 10 is CustomPresetFragment.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        /**
         * Called when the pager needs a page fragment it does not already hold, so each call
         * builds a new instance for that position.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return PresetFragment.newInstance("Normal");
                case 1:
                    return PresetFragment.newInstance("Classical");
                case 2:
                    return PresetFragment.newInstance("Dance");
                case 3:
                    return PresetFragment.newInstance("Flat");
                case 4:
                    return PresetFragment.newInstance("Folk");
                case 5:
                    return PresetFragment.newInstance("Heavy Metal");
                case 6:
                    return PresetFragment.newInstance("Hip Hop");
                case 7:
                    return PresetFragment.newInstance("Jazz");
                case 8:
                    return PresetFragment.newInstance("Pop");
                case 9:
                    return PresetFragment.newInstance("Rock");
                case 10:
                    return CustomPresetFragment.newInstance();
                default:
                    return PresetFragment.newInstance("Normal");

            }


        }

        /**
         * The count fixes the positions the pager can reach, 0 to 10; adding a page means updating
         * this, getItem and both switches in onCreateView.
         */
        @Override
        public int getCount() {
            return 11;
        }
    }
}
