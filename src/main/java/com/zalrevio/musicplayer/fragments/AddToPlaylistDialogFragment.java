/*
 * Shows a dialog where the user picks playlists for one song and then links the song to each
 * picked playlist. The song ID comes in through the arguments bundle that newInstance sets.
 * onCreateView builds three groups, mood, time and personal, and each has a card, a heading and a
 * list. Each list gets a DialogPlaylistListAdapter that is handed this fragment. addToList,
 * removeFromList and isInList keep the shared playlistIDs selection. Confirming sends the song's
 * custom ID, song ID and selection to MainActivity. onStart stretches the window to the display
 * size with a transparent background.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.adapters.DialogPlaylistListAdapter;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.objects.PlaylistObject;
import com.zalrevio.musicplayer.others.objects.SongObject;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;

import java.util.ArrayList;

public class AddToPlaylistDialogFragment extends DialogFragment {

    MainActivity activity;
    Context context;
    View view;
    /**
     * At most one of these flags is true at a time, because every card listener and
     * reInitPersonalAdapter sets all three together; all false means every group is collapsed.
     */
    boolean moodSelected = false, timeSelected = false, personalSelected = false;
    long songID;
    /**
     * IDs the user has picked in this dialog, shared by all three groups; addToList keeps it free
     * of duplicates.
     */
    ArrayList<Long> playlistIDs;
    ExpandableHeightListView moodListView, timeListView, personalListView;
    TextView createNewView, moodText, timeText, personalText;
    ArrayList<PlaylistObject> moodList, timeList, personalList;
    DialogPlaylistListAdapter moodAdapter, timeAdapter, personalAdapter;
    DatabaseHelper databaseHelper;
    ImageView cancelImage, okImage;
    LinearLayout mainLayout;
    /**
     * Display size in pixels, filled by getScreenDim just before onStart applies it to the window.
     */
    int scrWidth, scrHeight;
    CardView moodCard, timeCard, personalCard;

    /**
     * The fragment framework needs a public no-argument constructor to recreate the fragment,
     * which is why the song ID travels in the arguments and not through a constructor.
     */
    public AddToPlaylistDialogFragment() {
    }

    /**
     * Use this factory rather than the constructor, since onCreateView reads "songID" from the
     * arguments and fails if none were set.
     */
    public static AddToPlaylistDialogFragment newInstance(long songID) {
        AddToPlaylistDialogFragment dialogFragment = new AddToPlaylistDialogFragment();
        Bundle args = new Bundle();
        args.putLong("songID", songID);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast assumes the host is MainActivity; attaching to any other activity throws
        // ClassCastException here.
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_addtoplaylist, container, false);

        // A fresh list on every view creation, so a recreated view starts with nothing selected.
        playlistIDs = new ArrayList<>();

        songID = getArguments().getLong("songID");

        databaseHelper = new DatabaseHelper(context);

        moodListView = view.findViewById(R.id.dialog_mood_listview);
        timeListView = view.findViewById(R.id.dialog_time_listview);
        personalListView = view.findViewById(R.id.dialog_personal_listview);

        createNewView = view.findViewById(R.id.dialog_create_new);
        // Only asks the activity to show its create-playlist dialog; this dialog is not dismissed
        // here.
        createNewView.setOnClickListener(view -> activity.showCreateNewPlaylistDialog());

        // Expanded lists measure all their rows instead of scrolling on their own, so each group
        // shows every entry at once.
        moodListView.setExpanded(true);
        timeListView.setExpanded(true);
        personalListView.setExpanded(true);

        moodText = view.findViewById(R.id.mood_text);
        timeText = view.findViewById(R.id.time_text);
        personalText = view.findViewById(R.id.personal_text);

        cancelImage = view.findViewById(R.id.dialog_cancel);
        okImage = view.findViewById(R.id.dialog_ok);

        // Cancel goes through the same method with false, which only dismisses and links nothing.
        cancelImage.setOnClickListener(view -> addToPlaylists(false));

        okImage.setOnClickListener(view -> addToPlaylists(true));

        mainLayout = view.findViewById(R.id.dialog_main_layout);

        moodCard = view.findViewById(R.id.mood_cardview);
        // Accordion toggle: with mood open, tapping time opens time and hides mood; tapping time
        // again hides all three groups and headings.
        moodCard.setOnClickListener(view -> {
            if (!moodSelected) {
                moodSelected = true;
                timeSelected = false;
                personalSelected = false;

                moodListView.setVisibility(View.VISIBLE);
                timeListView.setVisibility(View.GONE);
                personalListView.setVisibility(View.GONE);

                moodText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
                personalText.setVisibility(View.GONE);
            } else {
                moodSelected = false;
                timeSelected = false;
                personalSelected = false;

                moodListView.setVisibility(View.GONE);
                timeListView.setVisibility(View.GONE);
                personalListView.setVisibility(View.GONE);

                moodText.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                personalText.setVisibility(View.GONE);
            }
        });

        timeCard = view.findViewById(R.id.time_cardview);
        timeCard.setOnClickListener(view -> {
            if (!timeSelected) {
                moodSelected = false;
                timeSelected = true;
                personalSelected = false;

                moodListView.setVisibility(View.GONE);
                timeListView.setVisibility(View.VISIBLE);
                personalListView.setVisibility(View.GONE);

                moodText.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
                personalText.setVisibility(View.GONE);
            } else {
                moodSelected = false;
                timeSelected = false;
                personalSelected = false;

                moodListView.setVisibility(View.GONE);
                timeListView.setVisibility(View.GONE);
                personalListView.setVisibility(View.GONE);

                moodText.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                personalText.setVisibility(View.GONE);
            }
        });

        personalCard = view.findViewById(R.id.personal_cardview);
        personalCard.setOnClickListener(view -> {
            if (!personalSelected) {
                moodSelected = false;
                timeSelected = false;
                personalSelected = true;

                moodListView.setVisibility(View.GONE);
                timeListView.setVisibility(View.GONE);
                personalListView.setVisibility(View.VISIBLE);

                moodText.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                personalText.setVisibility(View.VISIBLE);
            } else {
                moodSelected = false;
                timeSelected = false;
                personalSelected = false;

                moodListView.setVisibility(View.GONE);
                timeListView.setVisibility(View.GONE);
                personalListView.setVisibility(View.GONE);

                moodText.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                personalText.setVisibility(View.GONE);
            }
        });

        initMoodAdapter();

        initTimeAdapter();

        initPersonalAdapter();

        return view;
    }

    /**
     * Mood entries are built in code, not read from the database; names come from string resources
     * so they follow the device language.
     */
    private void initMoodAdapter(){

        moodList = new ArrayList<>();
        // The mood IDs -5007 to -5011 continue after the time IDs -5000 to -5006, so no two
        // built-in entries share a value in playlistIDs.
        moodList.add(new PlaylistObject(-5007L, getString(R.string.romantic)));
        moodList.add(new PlaylistObject(-5008L, getString(R.string.sad)));
        moodList.add(new PlaylistObject(-5009L, getString(R.string.happy)));
        moodList.add(new PlaylistObject(-5010L, getString(R.string.aggressive)));
        moodList.add(new PlaylistObject(-5011L, getString(R.string.relaxed)));

        moodAdapter = new DialogPlaylistListAdapter(context, moodList, this);
        moodListView.setAdapter(moodAdapter);
    }

    private void initTimeAdapter(){

        timeList = new ArrayList<>();
        timeList.add(new PlaylistObject(-5000L, getString(R.string.workout)));
        timeList.add(new PlaylistObject(-5001L, getString(R.string.shower)));
        timeList.add(new PlaylistObject(-5002L, getString(R.string.work)));
        timeList.add(new PlaylistObject(-5003L, getString(R.string.travel)));
        timeList.add(new PlaylistObject(-5004L, getString(R.string.party)));
        timeList.add(new PlaylistObject(-5005L, getString(R.string.stoned)));
        timeList.add(new PlaylistObject(-5006L, getString(R.string.sleep)));

        timeAdapter = new DialogPlaylistListAdapter(context, timeList, this);
        timeListView.setAdapter(timeAdapter);
    }

    private void initPersonalAdapter(){

        // Default playlists come first and the user's personal playlists are appended to that same
        // returned list.
        personalList = SongDatabaseHelper.getAllDefaultPlaylists(context);
        personalList.addAll(databaseHelper.getPersonalPlaylists());

        personalAdapter = new DialogPlaylistListAdapter(context, personalList, this);
        personalListView.setAdapter(personalAdapter);
    }

    /**
     * Rebuilds the personal list from current database data and forces that group open whatever
     * was shown before; playlistIDs is kept, so earlier picks survive the refresh.
     */
    public void reInitPersonalAdapter(){

        personalList = SongDatabaseHelper.getAllDefaultPlaylists(context);
        personalList.addAll(databaseHelper.getPersonalPlaylists());

        personalAdapter = new DialogPlaylistListAdapter(context, personalList, this);
        personalListView.setAdapter(personalAdapter);

        moodSelected = false;
        timeSelected = false;
        personalSelected = true;

        moodListView.setVisibility(View.GONE);
        timeListView.setVisibility(View.GONE);
        personalListView.setVisibility(View.VISIBLE);

        moodText.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
        personalText.setVisibility(View.VISIBLE);
    }

    /**
     * Both branches dismiss first. On confirm, the song is looked up by ID; if the lookup returns
     * null nothing is linked and no toast appears.
     */
    public void addToPlaylists(boolean confirmed){

        if (confirmed){

            getDialog().dismiss();

            SongObject songObject = SongDatabaseHelper.getSongfromID(context, songID);

            if (songObject != null){
                // The activity takes both the custom ID and the plain song ID together with the
                // whole selection, which may be empty if nothing was ticked.
                long songCustomId = songObject.getCustomId();

                // The boolean result only picks the message: success shows a long toast, failure a
                // short one.
                if (activity.createPlaylistSongRelation(songCustomId, songID, playlistIDs)){
                    Toast.makeText(context, context.getString(R.string.toast_song_added_to_playlist), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.toast_error_adding_playlist), Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            getDialog().dismiss();
        }
    }

    public void addToList(long playlistID){

        // Adding 7 twice leaves playlistIDs as [7], so each playlist is passed on once.
        if (!playlistIDs.contains(playlistID)){
            playlistIDs.add(playlistID);
        }
    }

    /**
     * Reports whether an ID is currently picked, by a linear search of playlistIDs.
     */
    public boolean isInList(long playlistID){

        return playlistIDs.contains(playlistID);
    }

    public void removeFromList(long playlistID){

        if (playlistIDs.contains(playlistID)){
            // Boxing explicitly makes this call remove(Object), so it removes by value; an int
            // argument would select remove(int) and remove by position instead.
            playlistIDs.remove(Long.valueOf(playlistID));
        }
    }

    @Override
    public void onStart(){
        super.onStart();

        // DialogFragment has no dialog when it is used as an embedded fragment, so window sizing
        // is skipped in that case.
        if (getDialog() == null){
            return;
        }

        getScreenDim();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps every other window setting and changes only
        // the width and height.
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.height = scrHeight;
        params.width = scrWidth;
        getDialog().getWindow().setAttributes(params);
        // A transparent window background means only the inflated layout's own drawing shows on
        // screen.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void getScreenDim() {

        // The default display's size from the activity's window manager, in pixels, is used as the
        // dialog's full width and height.
        final Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        scrWidth = point.x;
        scrHeight = point.y;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Clears the references taken in onAttach so the destroyed fragment no longer holds the
        // activity; later calls that use them would throw NullPointerException.
        activity = null;
        context = null;
    }
}
