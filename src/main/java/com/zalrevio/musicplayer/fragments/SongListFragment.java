/*
 * Shows the music library in four stacked list views: every song, a category list of artists,
 * albums, genres, folders or playlists, one category item's songs, and a drag-sortable playlist.
 * Each show… and set… method makes one of them visible, hides the others, and records which one in
 * listVisible. onCreateView loads all data and adapters, restores the saved category, and reopens
 * the last current playlist when that was not all songs. The adapters receive this fragment. The
 * public setNestedSongs, setFolderSong and setPlaylistNestedSong open an item by replacing
 * songList and songListAdapter. A floating menu switches the category, and an animated SearchView,
 * mirrored into an EditText, filters the list on show.
 */
package com.zalrevio.musicplayer.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.adapters.PrefListAdapter;
import com.zalrevio.musicplayer.adapters.SongListAdapter;
import com.zalrevio.musicplayer.others.CommonUtils;
import com.zalrevio.musicplayer.others.CustomListView;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.animation.SearchEditTextAnimation;
import com.zalrevio.musicplayer.others.helpers.ColorHelper;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.objects.AlbumObject;
import com.zalrevio.musicplayer.others.objects.ArtistObject;
import com.zalrevio.musicplayer.others.objects.Folder;
import com.zalrevio.musicplayer.others.objects.GenreObject;
import com.zalrevio.musicplayer.others.objects.PlaylistObject;
import com.zalrevio.musicplayer.others.objects.SongObject;
import com.zalrevio.musicplayer.others.playback.CustomDragListView;
import com.getbase.floatingactionbutton.AddFloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.mobeta.android.dslv.DragSortController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Holds all navigation state in fields that the view methods share: listVisible, pref, nested,
 * nestedPref, playlistVisible and wasDragListView. songListAdapter always points at the adapter
 * built last: the all-songs adapter at first, then whichever nested or playlist adapter was
 * opened.
 */
@SuppressWarnings("All")
public class SongListFragment extends Fragment {

    FrameLayout menuLayout, backForFab;
    ImageView menuImage, playListImage, searchImage, fabCover, fabCoverBlack;
    CustomListView allSongsListView, prefSongsListView, nestedSongsListView;
    CustomDragListView dragPlaylistView;
    /**
     * Codes for listVisible only. Category codes kept in pref and nestedPref are a separate set
     * (300 artists, 400 albums, 500 genres, 600 folders, 700 playlists), as setPrefText maps them.
     */
    private static final int
            PREF_SONG_LIST_VISIBLE = 200, ALL_SONG_LIST_VISIBLE = 100,
            NESTED_SONG_LIST_VISIBLE = 800, PLAYLIST_SONG_LIST_VISIBLE = 900,
            CURRENT_SONG_LIST_VISIBLE = 1000;
    EditText searchEdit;
    android.widget.SearchView searchView;
    TextView allMusicTab, prefMusicTab, getProText;
    LinearLayout swipeLayout, tabLayout;
    MainActivity activity;
    PrefListAdapter prefListAdapter;
    SongListAdapter songListAdapter;
    private int themeColor;
    View view;
    Context context;
    ArrayList<AlbumObject> albumList;
    ArrayList<ArtistObject> artistList;
    ArrayList<GenreObject> genreList;
    ArrayList<PlaylistObject> personalList;
    ArrayList<SongObject> songList, playlistSongList, currentSongList;
    boolean isSearchEditFocussed = false;
    /**
     * pref is the current category code and is replaced at startup by the saved value. scrWidth
     * and scrHeight are pixels from getScreenDim.
     */
    int listVisible = ALL_SONG_LIST_VISIBLE, scrWidth, scrHeight, pref;
    /**
     * nested is true once a category item or a current playlist is open. playlistVisible, set by
     * setPlaylistSongs, makes showPrefList reveal the drag list instead of the category list.
     * wasDragListView records that the last opened item lives in dragPlaylistView, and search,
     * selection and showNestedList read it.
     */
    boolean nested = false, playlistVisible = false, wasDragListView = false, searchEditTextOpen = false;
    /**
     * nestedPref is the category of the opened item and decides whether showNestedList shows the
     * sort fab. prefScrollPosition is the category list's first visible row when an item is
     * opened, and switchToPref scrolls back to it.
     */
    int nestedPref, prefScrollPosition;
    SharedPreferences listPreference;
    ArrayList<Folder> folderList;
    SharedPreferences.Editor editor;
    AddFloatingActionButton addToPlaylistFab;
    FloatingActionButton albumFab, artistFab, genreFab, personalFab, folderFab, sortAlbumArtistFab;
    FloatingActionsMenu playlistFabMenu;
    /**
     * albumId and artistId let albumArtistSortPressed reload the same item. The sign of
     * presentPlayListID picks the store the drop listener writes reorders to.
     */
    long albumId, artistId, presentPlayListID;
    DatabaseHelper databaseHelper;
    /**
     * appOpened makes setSongList jump to the saved position only on its first run;
     * setCurrentPlaylist also sets it. uiUpdatedOnAppStart is only ever set, in onStart.
     */
    boolean appOpened = false, uiUpdatedOnAppStart = false;
    private boolean isPremium;
    /**
     * Set and cleared only by the all-songs scroll listener, when it hides or shows the fab menu
     * at the list's bottom.
     */
    boolean invisibleForBottomScroll = false;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public SongListFragment() {

    }

    /**
     * Runs before onCreateView, which relies on context and activity from here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must be MainActivity; any other activity makes this cast throw
        // ClassCastException.
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view must be assigned before initFab, which looks up the fab widgets on it.
        view = inflater.inflate(R.layout.fragment_songlist, container, false);

        // Read before initFab and every setColorFilter call below, all of which colour widgets
        // with it.
        themeColor = SharedPreferenceHandler.getThemeColor(context);
        initFab();

        // Fills scrWidth, which the search-open animation uses later.
        getScreenDim();

        databaseHelper = new DatabaseHelper(context);

        menuLayout = view.findViewById(R.id.menu_layout);
        menuImage = view.findViewById(R.id.menu_image);
        playListImage = view.findViewById(R.id.playlists_image);
        menuImage.setColorFilter(themeColor);
        playListImage.setColorFilter(themeColor);

        menuImage.setOnClickListener(view -> activity.animateLeftPanel(true));

        playListImage.setOnClickListener(view -> activity.animateRightPanel(true));

        // Private preferences file that setPreference writes the category code to.
        listPreference = context.getSharedPreferences("List Preference", Context.MODE_PRIVATE);

        allSongsListView = view.findViewById(R.id.allsongs_list);
        prefSongsListView = view.findViewById(R.id.prefsongs_list);
        nestedSongsListView = view.findViewById(R.id.nestedsongs_list);
        dragPlaylistView = view.findViewById(R.id.draggable_list);

        allMusicTab = view.findViewById(R.id.allmusiclist_text);
        prefMusicTab = view.findViewById(R.id.prefmusiclist_text);
        swipeLayout = view.findViewById(R.id.swipeup_layout);

        backForFab = view.findViewById(R.id.back_for_fab);

        // With nothing saved, the category list starts on artists (300).
        pref = listPreference.getInt("ListPreference", 300);

        // Top margin equal to the status bar height keeps the menu row below it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuLayout.getLayoutParams();
        params.setMargins(0, CommonUtils.getStatusBarHeight(getActivity()), 0, 0);
        menuLayout.setLayoutParams(params);

        // Order matters. setSongList creates songListAdapter, which showAllList notifies. The
        // category lists must exist before switchToPref hands one to an adapter. The scroll
        // listeners reference the fabs made by initFab. At this point listVisible is still all
        // songs, so setFolderList does not call switchToPref itself.
        setSongList();
        setArtistList();
        setGenreList();
        setAlbumList();
        setPersonalList();
        setFolderList();
        setListScrollListeners();
        setPrefText(pref);
        // switchToPref builds the saved category's adapter and makes the category list visible.
        // showAllList then switches back, so startup shows all songs with the category tab ready.
        switchToPref(pref);
        showAllList();

        // Reads the premium state from the activity and sets up the get-pro text.
        checkPremium();

        allMusicTab.setHorizontallyScrolling(false);
        // While the fab menu is expanded the tab does not switch lists, but the add and sort fabs
        // are still hidden.
        allMusicTab.setOnClickListener(view -> {
            if (!playlistFabMenu.isExpanded())
                showAllList();
            addToPlaylistFab.setVisibility(View.INVISIBLE);
            sortAlbumArtistFab.setVisibility(View.INVISIBLE);
        });

        prefMusicTab.setHorizontallyScrolling(false);
        // If an item was opened before, the tab returns to it rather than to the category list.
        prefMusicTab.setOnClickListener(view -> {
            if (!playlistFabMenu.isExpanded())
                if (nested) showNestedList();
                else showPrefList();
        });

        // Runs after showAllList, so a stored non-all-songs playlist replaces all songs as the
        // list on show.
        if (!SharedPreferenceHandler.getIsCurrentPlaylistAllSongs(context)) setCurrentPlaylist();

        tabLayout = view.findViewById(R.id.tab_layout);

        searchEdit = view.findViewById(R.id.search_edit);
        // This flag steers the two-way sync between searchEdit and searchView, so that text typed
        // in either side is not echoed back into the side it came from.
        searchEdit.setOnFocusChangeListener((view, focussed) -> isSearchEditFocussed = focussed);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only text typed while searchEdit has focus goes to the SearchView. setQuery with
                // false changes the query without submitting it. requestFocus keeps typing in the
                // EditText.
                if (isSearchEditFocussed) {
                    searchView.setQuery(s, false);
                    searchEdit.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchView = view.findViewById(R.id.search_searchview);
        searchImage = view.findViewById(R.id.search_image);

        searchImage.setOnClickListener(v -> {
            if (!playlistFabMenu.isExpanded())
                animateOpenSearchEditText();
        });

        searchImage.setColorFilter(themeColor);

        searchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Lower-cased with the default locale before any filter sees it, so "ABC" and
                // "abc" filter alike.
                newText = newText.toLowerCase(Locale.getDefault());

                try {

                    // Copies the query into searchEdit only when the user typed in the SearchView
                    // itself. With searchEdit unfocused, its watcher does not send the text back.
                    if (!isSearchEditFocussed) {
                        searchEdit.setText(newText);
                    }


                    // Only the first visible list, in this order, is filtered. The drag list is
                    // filtered through the songListAdapter field because that is the adapter
                    // attached to it.
                    if (allSongsListView.getVisibility() == View.VISIBLE)
                        ((SongListAdapter) allSongsListView.getAdapter()).filter(newText);
                    else if (nestedSongsListView.getVisibility() == View.VISIBLE)
                        ((SongListAdapter) nestedSongsListView.getAdapter()).filter(newText);
                    else if (dragPlaylistView.getVisibility() == View.VISIBLE)
                        songListAdapter.filter(newText);
                    else if (prefSongsListView.getVisibility() == View.VISIBLE)
                        ((PrefListAdapter) prefSongsListView.getAdapter()).filter(newText);

                    // When the last opened item was a drag playlist, its adapter also gets the
                    // query, even if another list is on show.
                    if (wasDragListView) {
                        songListAdapter.filter(newText);
                    }


                } catch (Exception e) {

                }

                // Returning false leaves query handling to the SearchView's default behaviour. Any
                // exception from the casts or filters above is swallowed, leaving the lists as
                // they were.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        // Finds the platform SearchView's close button by resource name, since it has no public id
        // in this layout.
        final int closeButtonId = searchView.getContext()
                .getResources()
                .getIdentifier("android:id/search_close_btn", null, null);

        ImageView closeButtonImage = searchView.findViewById(closeButtonId);
        // setOnClickListener replaces the button's own handler, so a click only clears searchEdit.
        // The watcher passes that on to the SearchView only while searchEdit has focus.
        closeButtonImage.setOnClickListener(view -> searchEdit.setText(""));

        return view;
    }

    /**
     * All four lists share one rule: hide the fab menu and its two cover images at the list's
     * bottom, and show them again when scrolled away.
     */
    private void setListScrollListeners() {

        allSongsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The bottom is reached when first + visible == total. The last check keeps lists
                // that fit on screen from ever hiding the fabs. Example: 50 rows with 10 visible
                // hides at first row 40 (40 + 10 == 50), while 8 rows with 8 visible never hides.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && totalItemCount > visibleItemCount) {
                    playlistFabMenu.setVisibility(View.INVISIBLE);
                    fabCover.setVisibility(View.INVISIBLE);
                    fabCoverBlack.setVisibility(View.INVISIBLE);
                    invisibleForBottomScroll = true;
                } else {
                    // Restores only if the menu is currently invisible, so ordinary scroll
                    // callbacks do not set visibility on every frame.
                    if (playlistFabMenu.getVisibility() == View.INVISIBLE) {
                        playlistFabMenu.setVisibility(View.VISIBLE);
                        fabCover.setVisibility(View.VISIBLE);
                        fabCoverBlack.setVisibility(View.VISIBLE);
                        invisibleForBottomScroll = false;
                    }
                }
            }
        });


        prefSongsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && totalItemCount > visibleItemCount) {
                    playlistFabMenu.setVisibility(View.INVISIBLE);
                    fabCover.setVisibility(View.INVISIBLE);
                    fabCoverBlack.setVisibility(View.INVISIBLE);
                } else {
                    if (playlistFabMenu.getVisibility() == View.INVISIBLE) {
                        playlistFabMenu.setVisibility(View.VISIBLE);
                        fabCover.setVisibility(View.VISIBLE);
                        fabCoverBlack.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        nestedSongsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && totalItemCount > visibleItemCount) {
                    playlistFabMenu.setVisibility(View.INVISIBLE);
                    fabCover.setVisibility(View.INVISIBLE);
                    fabCoverBlack.setVisibility(View.INVISIBLE);
                } else {
                    if (playlistFabMenu.getVisibility() == View.INVISIBLE) {
                        playlistFabMenu.setVisibility(View.VISIBLE);
                        fabCover.setVisibility(View.VISIBLE);
                        fabCoverBlack.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        dragPlaylistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The drag list also hides the add-to-playlist fab at the bottom, and shows it
                // again together with the menu.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && totalItemCount > visibleItemCount) {
                    playlistFabMenu.setVisibility(View.INVISIBLE);
                    fabCover.setVisibility(View.INVISIBLE);
                    fabCoverBlack.setVisibility(View.INVISIBLE);
                    addToPlaylistFab.setVisibility(View.INVISIBLE);
                } else {
                    if (playlistFabMenu.getVisibility() == View.INVISIBLE) {
                        playlistFabMenu.setVisibility(View.VISIBLE);
                        fabCover.setVisibility(View.VISIBLE);
                        fabCoverBlack.setVisibility(View.VISIBLE);
                        addToPlaylistFab.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    /**
     * Public so it can run again when the premium state changes. The click listener opens the pro
     * dialog whatever the state.
     */
    public void checkPremium() {
        isPremium = activity.isPremium();
        getProText = view.findViewById(R.id.get_pro);
        getProText.setOnClickListener(view -> activity.showProInfoDialog());
        if (isPremium) {
            getProText.setVisibility(View.INVISIBLE);
        } else {
            getProText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the search icon, both tabs and the swipe row right away. searchEdit and the get-pro
     * text change only when the animation ends.
     */
    private void animateOpenSearchEditText() {
        searchImage.setVisibility(View.GONE);
        prefMusicTab.setVisibility(View.INVISIBLE);
        allMusicTab.setVisibility(View.INVISIBLE);
        swipeLayout.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        // The animation gets scrWidth less a tenth; a 1080 px wide screen gives 972. Closing
        // passes 0.
        SearchEditTextAnimation animation = new SearchEditTextAnimation(searchView, scrWidth - (scrWidth / 10));
        animation.setDuration(300);
        searchView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                searchView.setEnabled(true);


                searchEdit.setVisibility(View.VISIBLE);
                getProText.setVisibility(View.INVISIBLE);

            }
        });

        // Set at once rather than when the animation ends, so isSearchOpen reports true while the
        // search is still opening.
        searchEditTextOpen = true;
    }

    public void animateCloseSearchEditText() {
        // Clears the query and every list filter before the close animation starts, so the lists
        // show all rows again.
        resetSearch();
        SearchEditTextAnimation animation = new SearchEditTextAnimation(searchView, 0);
        animation.setDuration(300);
        searchView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                searchView.setEnabled(false);
                searchView.setVisibility(View.GONE);

                searchImage.setVisibility(View.VISIBLE);
                prefMusicTab.setVisibility(View.VISIBLE);
                allMusicTab.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.VISIBLE);
                searchEdit.setVisibility(View.GONE);
                // The get-pro text comes back only for non-premium users, matching checkPremium.
                if (!isPremium)
                    getProText.setVisibility(View.VISIBLE);

            }
        });

        // Cleared right away, just as opening sets it before its animation ends.
        searchEditTextOpen = false;
    }

    /**
     * pos is a row of the list named by listVisible. Category and current-playlist modes are left
     * unchanged.
     */
    public void setListPositionWhenSelectedThroughSearch(int pos) {

        if (listVisible == ALL_SONG_LIST_VISIBLE)
            allSongsListView.setSelection(pos);
        else if (listVisible == NESTED_SONG_LIST_VISIBLE)
            nestedSongsListView.setSelection(pos);
        else if (listVisible == PLAYLIST_SONG_LIST_VISIBLE) {
            // In playlist mode, most-played and last-added use nestedSongsListView; the other
            // playlists use the drag list, which wasDragListView tells apart.
            if (wasDragListView)
                dragPlaylistView.setSelection(pos);
            else
                nestedSongsListView.setSelection(pos);
        }

    }

    /**
     * Mirrors onQueryTextChange with an empty query, so the visible list and the last drag
     * playlist's adapter drop their filters.
     */
    private void resetSearch() {

        // A focused searchEdit is left as typed; an unfocused one is cleared here directly,
        // because onQueryTextChange writes the query into it only while it is unfocused.
        if (!isSearchEditFocussed) {
            searchEdit.setText("");
        }
        searchView.setQuery("", false);

        if (allSongsListView.getVisibility() == View.VISIBLE)
            ((SongListAdapter) allSongsListView.getAdapter()).filter("");
        else if (nestedSongsListView.getVisibility() == View.VISIBLE)
            ((SongListAdapter) nestedSongsListView.getAdapter()).filter("");
        else if (dragPlaylistView.getVisibility() == View.VISIBLE)
            songListAdapter.filter("");
        else if (prefSongsListView.getVisibility() == View.VISIBLE)
            ((PrefListAdapter) prefSongsListView.getAdapter()).filter("");

        if (wasDragListView) {
            songListAdapter.filter("");
        }

    }

    public boolean isSearchOpen() {

        return searchEditTextOpen;

    }

    /**
     * Needs view and themeColor set first. Each category fab stores its code in pref, leaves any
     * opened item (nested and playlistVisible false), relabels the tab, rebuilds the category
     * adapter and collapses the menu.
     */
    private void initFab() {

        // Pressed state uses a darker shade of the theme colour, passing 2f to
        // ColorHelper.darkerColor.
        int pressedColor = ColorHelper.darkerColor(themeColor, 2f);

        addToPlaylistFab = view.findViewById(R.id.add_to_playlist);
        addToPlaylistFab.setColorNormal(themeColor);
        addToPlaylistFab.setColorPressed(pressedColor);
        // presentPlayListID is read at click time, so the dialog targets the playlist opened last.
        addToPlaylistFab.setOnClickListener(view -> activity.showMultiAddDialog(presentPlayListID));

        sortAlbumArtistFab = view.findViewById(R.id.sort_album_artist_fab);
        sortAlbumArtistFab.setColorNormal(themeColor);
        sortAlbumArtistFab.setColorPressed(pressedColor);
        sortAlbumArtistFab.setOnClickListener(view -> albumArtistSortPressed());

        folderFab = view.findViewById(R.id.folder_fab);
        folderFab.setTitle(getString(R.string.folders));
        folderFab.setOnClickListener(v -> {
            pref = 600;
            nested = false;
            playlistVisible = false;
            setPrefText(600);
            switchToPref(600);
            // switchToPref already calls showPrefList; this second call only repeats the same
            // visibility and tab styling.
            showPrefList();
            // Collapsing fires onMenuCollapsed below, which enables the lists again.
            playlistFabMenu.collapse();
        });

        albumFab = view.findViewById(R.id.album_fab);
        albumFab.setTitle(getString(R.string.albums));
        albumFab.setOnClickListener(v -> {
            pref = 400;
            nested = false;
            playlistVisible = false;
            setPrefText(400);
            switchToPref(400);
            showPrefList();
            playlistFabMenu.collapse();
        });

        genreFab = view.findViewById(R.id.genre_fab);
        genreFab.setTitle(getString(R.string.genres));
        genreFab.setOnClickListener(v -> {
            pref = 500;
            nested = false;
            playlistVisible = false;
            setPrefText(500);
            switchToPref(500);
            showPrefList();
            playlistFabMenu.collapse();
        });

        artistFab = view.findViewById(R.id.artist_fab);
        artistFab.setTitle(getString(R.string.artists));
        artistFab.setOnClickListener(v -> {
            pref = 300;
            nested = false;
            playlistVisible = false;
            setPrefText(300);
            switchToPref(300);
            showPrefList();
            playlistFabMenu.collapse();
        });

        personalFab = view.findViewById(R.id.personal_fab);
        personalFab.setTitle(getString(R.string.playlists));
        personalFab.setOnClickListener(v -> {
            pref = 700;
            nested = false;
            playlistVisible = false;
            setPrefText(700);
            switchToPref(700);
            showPrefList();
            playlistFabMenu.collapse();
        });

        playlistFabMenu = view.findViewById(R.id.playlist_fab);
        // While expanded, the lists and adapters are disabled, backForFab covers the screen, and
        // an open search is closed.
        playlistFabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                activity.setFabOpen(true);
                enableDisableComponents(false);
                backForFab.setVisibility(View.VISIBLE);
                if (isSearchOpen())
                    animateCloseSearchEditText();
            }

            @Override
            public void onMenuCollapsed() {
                activity.setFabOpen(false);
                enableDisableComponents(true);
                backForFab.setVisibility(View.INVISIBLE);
            }
        });
        fabCover = view.findViewById(R.id.fab_cover);
        fabCoverBlack = view.findViewById(R.id.fab_cover_black);
        fabCover.setColorFilter(themeColor);
    }

    /**
     * Chooses by pref, the category code, and does nothing outside albums and artists. The new
     * sort flag is saved before setNestedSongs reloads the item, because that reload reads the
     * flag again. The reload also closes search and builds a new songListAdapter.
     */
    private void albumArtistSortPressed() {

        // Example: with the album flag true, a press stores false and shows sort_alphabet.
        // setNestedSongs then reads false and sets that same icon.
        if (pref == 400) {
            boolean sortAlphabet = SharedPreferenceHandler.getAlbumSortAlphabet(context);
            if (sortAlphabet == true) {
                SharedPreferenceHandler.setAlbumSortAlphabet(context, false);
                sortAlbumArtistFab.setIcon(R.drawable.sort_alphabet);
            } else {
                SharedPreferenceHandler.setAlbumSortAlphabet(context, true);
                sortAlbumArtistFab.setIcon(R.drawable.sort_numeric);
            }
            setNestedSongs(albumId, 400);
            // Notifies the adapter setNestedSongs just created.
            songListAdapter.notifyDataSetChanged();
        } else if (pref == 300) {
            boolean sortByAlbum = SharedPreferenceHandler.getArtistSortAlbum(context);
            if (sortByAlbum == true) {
                SharedPreferenceHandler.setArtistSortAlbum(context, false);
                sortAlbumArtistFab.setIcon(R.drawable.sort_album);

            } else {
                SharedPreferenceHandler.setArtistSortAlbum(context, true);
                sortAlbumArtistFab.setIcon(R.drawable.sort_alphabet);
            }
            setNestedSongs(artistId, 300);
            songListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The all-songs adapter is fetched from its view because songListAdapter may hold a nested
     * adapter. Any exception, such as a null adapter, is swallowed, and the calls after it are
     * skipped.
     */
    public void enableDisableComponents(boolean enable) {
        try {
            allSongsListView.setEnabled(enable);
            prefSongsListView.setEnabled(enable);
            nestedSongsListView.setEnabled(enable);
            dragPlaylistView.setEnabled(enable);

            prefListAdapter.setEnabled(enable);
            songListAdapter.setEnabled(enable);
            ((SongListAdapter) allSongsListView.getAdapter()).setEnabled(enable);
        } catch (Exception e) {

        }
    }

    /**
     * Refreshes only songListAdapter, the adapter built last, not necessarily the all-songs one.
     */
    public void updateSongListPlayStatus() {
        songListAdapter.notifyDataSetChanged();
    }

    /**
     * Saves pref for the next onCreateView. apply writes asynchronously.
     */
    public void setPreference() {
        editor = listPreference.edit();
        editor.putInt("ListPreference", pref);
        editor.apply();
    }

    /**
     * Only sets the flag; nothing else reads it.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!uiUpdatedOnAppStart) {
            uiUpdatedOnAppStart = true;
        }
    }

    /**
     * White while the activity's panel is open, the theme colour otherwise.
     */
    public void changeMenuImage(boolean open) {
        if (open)
            menuImage.setColorFilter(Color.WHITE);
        else menuImage.setColorFilter(themeColor);
    }

    public void changePlaylistImage(boolean open) {
        if (open)
            playListImage.setColorFilter(Color.WHITE);
        else playListImage.setColorFilter(themeColor);
    }

    /**
     * Selected tab style: a round_edges background whose stroke is 3 px in the theme colour. The
     * cast requires that drawable to be a GradientDrawable.
     */
    public void showAllList() {
        listVisible = ALL_SONG_LIST_VISIBLE;
        allSongsListView.setVisibility(View.VISIBLE);
        prefSongsListView.setVisibility(View.GONE);
        nestedSongsListView.setVisibility(View.GONE);
        dragPlaylistView.setVisibility(View.GONE);

        allMusicTab.setBackground(ContextCompat.getDrawable(context, R.drawable.round_edges));
        ((GradientDrawable) allMusicTab.getBackground()).setStroke(3, themeColor);
        prefMusicTab.setBackground(new ColorDrawable(Color.TRANSPARENT));

        // Notifies songListAdapter, which is the all-songs adapter only while no item has been
        // opened.
        songListAdapter.notifyDataSetChanged();
    }

    private void showPrefList() {
        addToPlaylistFab.setVisibility(View.INVISIBLE);
        sortAlbumArtistFab.setVisibility(View.INVISIBLE);

        // After setPlaylistSongs, the category tab shows that playlist's drag list instead of the
        // list of playlists.
        if (playlistVisible) {
            listVisible = PLAYLIST_SONG_LIST_VISIBLE;
            dragPlaylistView.setVisibility(View.VISIBLE);
            nestedSongsListView.setVisibility(View.GONE);
            allSongsListView.setVisibility(View.GONE);
            prefSongsListView.setVisibility(View.GONE);
        } else {
            listVisible = PREF_SONG_LIST_VISIBLE;
            allSongsListView.setVisibility(View.GONE);
            prefSongsListView.setVisibility(View.VISIBLE);
            nestedSongsListView.setVisibility(View.GONE);
            dragPlaylistView.setVisibility(View.GONE);
        }

        prefMusicTab.setBackground(ContextCompat.getDrawable(context, R.drawable.round_edges));
        ((GradientDrawable) prefMusicTab.getBackground()).setStroke(3, themeColor);
        allMusicTab.setBackground(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Returns to the item opened last. wasDragListView decides between the drag list and the
     * nested list.
     */
    private void showNestedList() {
        if (wasDragListView) {
            listVisible = PLAYLIST_SONG_LIST_VISIBLE;
            allSongsListView.setVisibility(View.GONE);
            prefSongsListView.setVisibility(View.GONE);
            nestedSongsListView.setVisibility(View.GONE);
            dragPlaylistView.setVisibility(View.VISIBLE);
            prefMusicTab.setBackground(ContextCompat.getDrawable(context, R.drawable.round_edges));
            allMusicTab.setBackground(new ColorDrawable(Color.TRANSPARENT));
            songListAdapter.notifyDataSetChanged();
        } else {
            listVisible = NESTED_SONG_LIST_VISIBLE;

            allSongsListView.setVisibility(View.GONE);
            prefSongsListView.setVisibility(View.GONE);
            nestedSongsListView.setVisibility(View.VISIBLE);
            dragPlaylistView.setVisibility(View.GONE);

            prefMusicTab.setBackground(ContextCompat.getDrawable(context, R.drawable.round_edges));
            allMusicTab.setBackground(new ColorDrawable(Color.TRANSPARENT));

            songListAdapter.notifyDataSetChanged();

            // The sort fab applies only to album and artist items, as albumArtistSortPressed
            // handles just those.
            if (nestedPref == 400 || nestedPref == 300) {
                sortAlbumArtistFab.setVisibility(View.VISIBLE);
            } else {
                sortAlbumArtistFab.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Codes other than the five cases leave the tab text unchanged.
     */
    private void setPrefText(int pref) {
        switch (pref) {
            case 400:
                prefMusicTab.setText(getResources().getString(R.string.albums));
                break;

            case 300:
                prefMusicTab.setText(getResources().getString(R.string.artists));
                break;

            case 500:
                prefMusicTab.setText(getResources().getString(R.string.genres));
                break;

            case 600:
                prefMusicTab.setText(getResources().getString(R.string.folders));
                break;

            case 700:
                prefMusicTab.setText(getResources().getString(R.string.playlists));
                break;
        }
    }

    /**
     * Window size in pixels from the default display; only scrWidth is used in the code shown.
     */
    private void getScreenDim() {

        android.view.Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        scrWidth = size.x;
        scrHeight = size.y;

    }

    /**
     * True while the fab menu is expanded.
     */
    public boolean isFabOpen() {
        return playlistFabMenu.isExpanded();
    }

    public void collapseFab() {
        playlistFabMenu.collapse();
    }

    public boolean isNested() {
        return nested;
    }

    /**
     * Returns one of the listVisible codes, not a category code.
     */
    public int whichListVisible() {
        return listVisible;
    }

    /**
     * Returns the category code 300–700 currently chosen.
     */
    public int returnPref() {
        return pref;
    }

    /**
     * Builds the adapter that stays on allSongsListView. Later item openings replace only the
     * songList and songListAdapter fields, so this adapter can still be reached through the view.
     */
    private void setSongList() {

        songList = SongDatabaseHelper.getAllSongs(context);
        songListAdapter = new SongListAdapter(activity, songList, SongListFragment.this, 1);
        allSongsListView.setAdapter(songListAdapter);

        // The saved position is applied once per fragment instance; setCurrentPlaylist also sets
        // the flag.
        if (!appOpened) {
            allSongsListView.setSelection(SharedPreferenceHandler.getLastPosition(context));
            appOpened = true;
        }
    }

    /**
     * Each known code rebuilds the category adapter from its stored list and restores
     * prefScrollPosition. It also drops any opened item and shows the category list through
     * showPrefList. An unknown code only hides the sort fab.
     */
    public void switchToPref(int pref) {
        sortAlbumArtistFab.setVisibility(View.INVISIBLE);
        switch (pref) {
            case 300:
                prefListAdapter = new PrefListAdapter(context, artistList, 300, this);
                prefSongsListView.setAdapter(prefListAdapter);
                // prefScrollPosition is captured when an item is opened, so returning to a
                // category keeps its scroll place.
                prefSongsListView.setSelection(prefScrollPosition);
                nested = false;
                this.pref = 300;
                showPrefList();
                prefListAdapter.notifyDataSetChanged();
                break;

            case 400:
                prefListAdapter = new PrefListAdapter(context, albumList, 400, this, 0);
                prefSongsListView.setAdapter(prefListAdapter);
                prefSongsListView.setSelection(prefScrollPosition);
                nested = false;
                this.pref = 400;
                showPrefList();
                prefListAdapter.notifyDataSetChanged();
                break;

            case 500:
                prefListAdapter = new PrefListAdapter(context, genreList, 500, this, "");
                prefSongsListView.setAdapter(prefListAdapter);
                prefSongsListView.setSelection(prefScrollPosition);
                nested = false;
                this.pref = 500;
                showPrefList();
                prefListAdapter.notifyDataSetChanged();
                break;

            case 600:
                // Each category passes a trailing argument of a different type (none, 0, "", 5f,
                // true), which selects a different PrefListAdapter constructor.
                prefListAdapter = new PrefListAdapter(context, folderList, 600, this, 5f);
                prefSongsListView.setAdapter(prefListAdapter);
                prefSongsListView.setSelection(prefScrollPosition);
                nested = false;
                this.pref = 600;
                playlistVisible = false;
                setPrefText(600);
                showPrefList();
                prefListAdapter.notifyDataSetChanged();
                break;

            case 700:
                // Reloads playlists before building the adapter, so playlists added since startup
                // appear.
                setPersonalList();
                prefListAdapter = new PrefListAdapter(context, personalList, 700, this, true);
                prefSongsListView.setAdapter(prefListAdapter);
                prefSongsListView.setSelection(prefScrollPosition);
                nested = false;
                this.pref = 700;
                playlistVisible = false;
                setPrefText(700);
                showPrefList();
                prefListAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Each set…List loader replaces its field with a new list. A category adapter built earlier
     * keeps the old list until switchToPref runs again.
     */
    public void setArtistList() {

        artistList = SongDatabaseHelper.getAllArtists(context);

    }

    public void setAlbumList() {

        albumList = SongDatabaseHelper.getAllAlbums(context);
    }

    public void setGenreList() {

        genreList = SongDatabaseHelper.getAllGenre(context);
    }

    /**
     * Row order is two fixed entries, then default playlists, then personal ones from the local
     * database.
     */
    public void setPersonalList() {

        personalList = new ArrayList<>();
        // The ids -1 and -2 are the ones setPlaylistSongs handles as most played and last added.
        personalList.add(new PlaylistObject(-1L, "Most Played"));
        personalList.add(new PlaylistObject(-2L, "Last Added"));
        personalList.addAll(SongDatabaseHelper.getAllDefaultPlaylists(context));
        personalList.addAll(databaseHelper.getPersonalPlaylists());

    }

    /**
     * Builds one Folder per folder found among the audio rows that MediaStore marks as music,
     * sorted by name. Each Folder keeps its first song's full path, which setFolderSong receives
     * back.
     */
    public void setFolderList() {
        folderList = new ArrayList<>();
        ArrayList<String> excludedFolders = databaseHelper.getAllExcludedFolders();
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC + "!= 0",
                    null, MediaStore.Audio.Media.TITLE + " ASC");

            ArrayList<String> folderNames = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                    // A path with no '/' gives -1 here, and substring then throws. The outer catch
                    // ends the whole scan and closes the cursor, leaving folderList with only the
                    // entries collected so far, unsorted.
                    int lastIndex = path.lastIndexOf('/');
                    String folderPath = path.substring(0, lastIndex);

                    // Folder name is shown as "/parent/folder"
                    int firstIndex = folderPath.substring(0, folderPath.lastIndexOf('/')).lastIndexOf('/');
                    String folderName = folderPath.substring(firstIndex, lastIndex);

                    // Duplicates are judged by the short name, so two folders with the same parent
                    // and folder names keep only the first seen. Exclusions are matched against
                    // the full folder path.
                    if (!folderNames.contains(folderName) && !excludedFolders.contains(folderPath)) {
                        folderList.add(new Folder(path, folderName));
                        folderNames.add(folderName);
                    }
                }
                cursor.close();
            }
            // Case-insensitive order on each Folder's folder field.
            Collections.sort(folderList, (f1, f2) -> f1.folder.compareToIgnoreCase(f2.folder));
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) cursor.close();
        }
        // folderList is a new list, so a folder category already on show needs a new adapter to
        // display it.
        if (listVisible == PREF_SONG_LIST_VISIBLE && pref == 600) {
            switchToPref(pref);
        }
    }

    /**
     * Stores the path as the current playlist folder so setCurrentPlaylist can rebuild it on a
     * later start. The category list's scroll row is captured before that list is hidden.
     */
    public void setFolderSong(String path) {
        SharedPreferenceHandler.setCurrentPlaylistFolder(context, path);
        animateCloseSearchEditText();
        // Read while the category list is still visible, before it is set to GONE below.
        prefScrollPosition = prefSongsListView.getFirstVisiblePosition();
        nested = true;
        listVisible = NESTED_SONG_LIST_VISIBLE;
        // Replaces songList and songListAdapter, so later refreshList and updateSongListPlayStatus
        // calls act on the folder's songs.
        songList = SongDatabaseHelper.getSongsforFolder(context, path);
        songListAdapter = new SongListAdapter(activity, songList, SongListFragment.this, 10);
        nestedPref = 600;
        nestedSongsListView.setAdapter(songListAdapter);
        nestedSongsListView.setVisibility(View.VISIBLE);
        nestedSongsListView.setFastScrollAlwaysVisible(true);
        nestedSongsListView.setFastScrollEnabled(true);
        dragPlaylistView.setVisibility(View.GONE);
        allSongsListView.setVisibility(View.GONE);
        prefSongsListView.setVisibility(View.GONE);
        wasDragListView = false;
    }

    /**
     * The parameter shadows the field; setPlaylistSongs stores it in presentPlayListID.
     * listVisible is set first and nestedPref after the load.
     */
    public void setPlaylistNestedSong(long presentPlayListID) {
        animateCloseSearchEditText();
        listVisible = PLAYLIST_SONG_LIST_VISIBLE;
        prefScrollPosition = prefSongsListView.getFirstVisiblePosition();
        nested = true;
        // Also sets pref to 700, the tab text and playlistVisible, and picks the nested list or
        // the drag list.
        setPlaylistSongs(presentPlayListID);
        nestedPref = 700;

    }

    /**
     * Opens one artist, album or genre in nestedSongsListView. Album and artist ids are kept for
     * re-sorting, and each id is stored as the current playlist for the next start. With another
     * category code, the previous songListAdapter is attached again.
     */
    public void setNestedSongs(long id, int pref) {
        animateCloseSearchEditText();
        prefScrollPosition = prefSongsListView.getFirstVisiblePosition();
        nested = true;
        listVisible = NESTED_SONG_LIST_VISIBLE;
        // Genre builds no sort order and leaves the sort fab's visibility as it was.
        switch (pref) {
            case 400:
                albumId = id;
                SharedPreferenceHandler.setCurrentPlaylistAlbumID(context, id);
                boolean sortAlphabet = SharedPreferenceHandler.getAlbumSortAlphabet(context);
                songList = SongDatabaseHelper.getSongsforAlbum(context, id, sortAlphabet);
                songListAdapter = new SongListAdapter(activity, songList, SongListFragment.this, 4);
                sortAlbumArtistFab.setVisibility(View.VISIBLE);
                nestedPref = 400;
                // Uses the same flag-to-icon mapping as albumArtistSortPressed, so both paths show
                // one icon for a given stored flag.
                if (sortAlphabet == true) {
                    sortAlbumArtistFab.setIcon(R.drawable.sort_numeric);
                } else {
                    sortAlbumArtistFab.setIcon(R.drawable.sort_alphabet);
                }
                break;

            case 300:
                artistId = id;
                SharedPreferenceHandler.setCurrentPlaylistArtistID(context, id);
                boolean sortByAlbum = SharedPreferenceHandler.getArtistSortAlbum(context);
                songList = SongDatabaseHelper.getSongsforArtist(context, id, sortByAlbum);
                songListAdapter = new SongListAdapter(activity, songList, SongListFragment.this, 5);
                sortAlbumArtistFab.setVisibility(View.VISIBLE);
                nestedPref = 300;
                if (sortByAlbum == true) {
                    sortAlbumArtistFab.setIcon(R.drawable.sort_alphabet);
                } else {
                    sortAlbumArtistFab.setIcon(R.drawable.sort_album);
                }
                break;

            case 500:
                SharedPreferenceHandler.setCurrentPlaylistGenreID(context, id);
                songList = SongDatabaseHelper.getSongsforGenre(context, id);
                songListAdapter = new SongListAdapter(activity, songList, SongListFragment.this, 6);
                nestedPref = 500;
                break;
        }
        // Fast scroll is on for category items and off for most played and last added in the other
        // loaders.
        nestedSongsListView.setAdapter(songListAdapter);
        nestedSongsListView.setVisibility(View.VISIBLE);
        nestedSongsListView.setFastScrollAlwaysVisible(true);
        nestedSongsListView.setFastScrollEnabled(true);
        dragPlaylistView.setVisibility(View.GONE);
        allSongsListView.setVisibility(View.GONE);
        prefSongsListView.setVisibility(View.GONE);
        // Nested lists live in nestedSongsListView, so searches and selections must not go to the
        // drag list.
        wasDragListView = false;
    }

    /**
     * Checks the stored playlist kinds in a fixed order, and the first true flag wins. listVisible
     * becomes the current-list code, so refreshList edits currentSongList. If no flag is set, the
     * all-songs list stays shown, while nested, listVisible and the tabs still change.
     */
    private void setCurrentPlaylist() {
        sortAlbumArtistFab.setVisibility(View.INVISIBLE);
        nested = true;
        listVisible = CURRENT_SONG_LIST_VISIBLE;

        if (SharedPreferenceHandler.getIsCurrentPlaylistMostPlayed(context)) {

            currentSongList = databaseHelper.getMostPlayed();
            songListAdapter = new SongListAdapter(activity, currentSongList, SongListFragment.this, 2);
            nestedSongsListView.setAdapter(songListAdapter);
            nestedSongsListView.setVisibility(View.VISIBLE);
            allSongsListView.setVisibility(View.GONE);
            prefSongsListView.setVisibility(View.GONE);
            dragPlaylistView.setVisibility(View.GONE);
            nestedSongsListView.setFastScrollAlwaysVisible(false);
            nestedSongsListView.setFastScrollEnabled(false);
            // Scrolls the reopened list to the saved position.
            nestedSongsListView.setSelection(SharedPreferenceHandler.getLastPosition(context));
            wasDragListView = false;
            addToPlaylistFab.setVisibility(View.INVISIBLE);

        } else if (SharedPreferenceHandler.getIsCurrentPlaylistLastAdded(context)) {

            currentSongList = SongDatabaseHelper.getLastAddedPlaylist(context);
            songListAdapter = new SongListAdapter(activity, currentSongList, SongListFragment.this, 3);
            nestedSongsListView.setAdapter(songListAdapter);
            nestedSongsListView.setVisibility(View.VISIBLE);
            allSongsListView.setVisibility(View.GONE);
            prefSongsListView.setVisibility(View.GONE);
            dragPlaylistView.setVisibility(View.GONE);
            nestedSongsListView.setFastScrollAlwaysVisible(false);
            nestedSongsListView.setFastScrollEnabled(false);
            nestedSongsListView.setSelection(SharedPreferenceHandler.getLastPosition(context));
            wasDragListView = false;
            addToPlaylistFab.setVisibility(View.INVISIBLE);

        } else if (SharedPreferenceHandler.getIsCurrentPlaylistAlbum(context)) {

            albumId = SharedPreferenceHandler.getCurrentPlaylistAlbumID(context);
            currentSongList = SongDatabaseHelper.getSongsforAlbum(context, albumId, SharedPreferenceHandler.getAlbumSortAlphabet(context));
            songListAdapter = new SongListAdapter(activity, currentSongList, SongListFragment.this, 4);
            nestedSongsListView.setAdapter(songListAdapter);
            nestedSongsListView.setVisibility(View.VISIBLE);
            allSongsListView.setVisibility(View.GONE);
            prefSongsListView.setVisibility(View.GONE);
            dragPlaylistView.setVisibility(View.GONE);
            nestedSongsListView.setFastScrollAlwaysVisible(true);
            nestedSongsListView.setFastScrollEnabled(true);
            nestedSongsListView.setSelection(SharedPreferenceHandler.getLastPosition(context));
            wasDragListView = false;
            addToPlaylistFab.setVisibility(View.INVISIBLE);
            sortAlbumArtistFab.setVisibility(View.VISIBLE);

        } else if (SharedPreferenceHandler.getIsCurrentPlaylistArtist(context)) {

            artistId = SharedPreferenceHandler.getCurrentPlaylistArtistID(context);
            currentSongList = SongDatabaseHelper.getSongsforArtist(context, artistId, SharedPreferenceHandler.getArtistSortAlbum(context));
            songListAdapter = new SongListAdapter(activity, currentSongList, SongListFragment.this, 5);
            nestedSongsListView.setAdapter(songListAdapter);
            nestedSongsListView.setVisibility(View.VISIBLE);
            allSongsListView.setVisibility(View.GONE);
            prefSongsListView.setVisibility(View.GONE);
            dragPlaylistView.setVisibility(View.GONE);
            nestedSongsListView.setFastScrollAlwaysVisible(true);
            nestedSongsListView.setFastScrollEnabled(true);
            nestedSongsListView.setSelection(SharedPreferenceHandler.getLastPosition(context));
            wasDragListView = false;
            addToPlaylistFab.setVisibility(View.INVISIBLE);
            sortAlbumArtistFab.setVisibility(View.VISIBLE);

        } else if (SharedPreferenceHandler.getIsCurrentPlaylistGenre(context)) {

            currentSongList = SongDatabaseHelper.getSongsforGenre(context, SharedPreferenceHandler.getCurrentPlaylistGenreID(context));
            songListAdapter = new SongListAdapter(activity, currentSongList, SongListFragment.this, 6);
            nestedSongsListView.setAdapter(songListAdapter);
            nestedSongsListView.setVisibility(View.VISIBLE);
            allSongsListView.setVisibility(View.GONE);
            prefSongsListView.setVisibility(View.GONE);
            dragPlaylistView.setVisibility(View.GONE);
            nestedSongsListView.setFastScrollAlwaysVisible(true);
            nestedSongsListView.setFastScrollEnabled(true);
            nestedSongsListView.setSelection(SharedPreferenceHandler.getLastPosition(context));
            wasDragListView = false;
            addToPlaylistFab.setVisibility(View.INVISIBLE);

        } else if (SharedPreferenceHandler.getIsCurrentPlaylistFolder(context)) {

            currentSongList = SongDatabaseHelper.getSongsforFolder(context, SharedPreferenceHandler.getCurrentPlaylistFolder(context));
            songListAdapter = new SongListAdapter(activity, currentSongList, SongListFragment.this, 10);
            nestedSongsListView.setAdapter(songListAdapter);
            nestedSongsListView.setVisibility(View.VISIBLE);
            allSongsListView.setVisibility(View.GONE);
            prefSongsListView.setVisibility(View.GONE);
            dragPlaylistView.setVisibility(View.GONE);
            nestedSongsListView.setFastScrollAlwaysVisible(true);
            nestedSongsListView.setFastScrollEnabled(true);
            nestedSongsListView.setSelection(SharedPreferenceHandler.getLastPosition(context));
            wasDragListView = false;
            addToPlaylistFab.setVisibility(View.INVISIBLE);

        } else if (SharedPreferenceHandler.getIsCurrentPlaylistDefaultPlaylist(context)) {

            presentPlayListID = SharedPreferenceHandler.getCurrentPlaylistDefaultPlaylistID(context);
            currentSongList = SongDatabaseHelper.getSongsforDefaultPlaylist(context, presentPlayListID);
            songListAdapter = new SongListAdapter(activity, currentSongList, SongListFragment.this, 7, presentPlayListID);
            // An empty or null list hides the drag view and attaches no adapter. The drop listener
            // is still set up.
            if (currentSongList != null && currentSongList.size() != 0) {
                dragPlaylistView.setVisibility(View.VISIBLE);
                dragPlaylistView.setAdapter(songListAdapter);
            } else {
                dragPlaylistView.setVisibility(View.INVISIBLE);
            }
            nestedSongsListView.setVisibility(View.GONE);
            allSongsListView.setVisibility(View.GONE);
            prefSongsListView.setVisibility(View.GONE);
            // Called even when the adapter was not attached.
            dragPlaylistView.setSelection(SharedPreferenceHandler.getLastPosition(context));
            initDragListView(currentSongList);
            wasDragListView = true;
            addToPlaylistFab.setVisibility(View.VISIBLE);

        } else if (SharedPreferenceHandler.getIsCurrentPlaylistPersonalPlaylist(context)) {

            presentPlayListID = SharedPreferenceHandler.getCurrentPlaylistPersonalPlaylistID(context);
            // Stored ids are resolved one by one, and ids with no matching song are skipped, so
            // the list can be shorter than the saved playlist.
            ArrayList<Integer> ids = databaseHelper.getPlaylistSongs(presentPlayListID);
            currentSongList = new ArrayList<>();
            for (int i : ids) {
                SongObject song = SongDatabaseHelper.getSongByCustomID(i);
                if (song != null) {
                    currentSongList.add(song);
                }
            }
            songListAdapter = new SongListAdapter(activity, currentSongList, SongListFragment.this, 8, presentPlayListID);
            if (currentSongList != null && currentSongList.size() != 0) {
                dragPlaylistView.setVisibility(View.VISIBLE);
                dragPlaylistView.setAdapter(songListAdapter);
            } else {
                dragPlaylistView.setVisibility(View.INVISIBLE);
            }
            nestedSongsListView.setVisibility(View.GONE);
            allSongsListView.setVisibility(View.GONE);
            prefSongsListView.setVisibility(View.GONE);
            dragPlaylistView.setSelection(SharedPreferenceHandler.getLastPosition(context));
            initDragListView(currentSongList);
            wasDragListView = true;
            addToPlaylistFab.setVisibility(View.VISIBLE);

        } else if (SharedPreferenceHandler.getIsCurrentPlaylistPanelPlaylist(context)) {

            presentPlayListID = SharedPreferenceHandler.getCurrentPlaylistPanelPlaylistID(context);
            ArrayList<Integer> ids = databaseHelper.getPlaylistSongs(presentPlayListID);
            currentSongList = new ArrayList<>();
            for (int i : ids) {
                SongObject song = SongDatabaseHelper.getSongByCustomID(i);
                if (song != null) {
                    currentSongList.add(song);
                }
            }
            songListAdapter = new SongListAdapter(activity, currentSongList, SongListFragment.this, 9, presentPlayListID);
            if (currentSongList != null && currentSongList.size() != 0) {
                dragPlaylistView.setVisibility(View.VISIBLE);
                dragPlaylistView.setAdapter(songListAdapter);
            } else {
                dragPlaylistView.setVisibility(View.INVISIBLE);
            }
            nestedSongsListView.setVisibility(View.GONE);
            allSongsListView.setVisibility(View.GONE);
            prefSongsListView.setVisibility(View.GONE);
            dragPlaylistView.setSelection(SharedPreferenceHandler.getLastPosition(context));
            initDragListView(currentSongList);
            wasDragListView = true;
            addToPlaylistFab.setVisibility(View.VISIBLE);

        }

        prefMusicTab.setBackground(ContextCompat.getDrawable(context, R.drawable.round_edges));
        allMusicTab.setBackground(new ColorDrawable(Color.TRANSPARENT));
        // Prevents setSongList from later jumping to the saved position meant for this list.
        appOpened = true;

    }

    /**
     * Loads playlist id into playlistSongList and sets pref to 700 and playlistVisible. Dispatch
     * by id: -1 and -2 use nestedSongsListView, and every other id uses the drag list. For
     * example, -5003 is a panel playlist (mode 9), -150 a personal one (mode 8), and 42 a default
     * one (mode 7). The add fab is shown first and hidden again only for -1 and -2.
     */
    public void setPlaylistSongs(long id) {
        addToPlaylistFab.setVisibility(View.VISIBLE);
        sortAlbumArtistFab.setVisibility(View.INVISIBLE);
        presentPlayListID = id;

        // Most played and last added store no playlist id in preferences.
        if (id == -1L) {

            playlistSongList = databaseHelper.getMostPlayed();
            songListAdapter = new SongListAdapter(activity, playlistSongList, SongListFragment.this, 2);
            nestedSongsListView.setAdapter(songListAdapter);
            prefMusicTab.setText(getResources().getString(R.string.playlists));
            pref = 700;
            dragPlaylistView.setVisibility(View.GONE);
            nestedSongsListView.setVisibility(View.VISIBLE);
            nestedSongsListView.setFastScrollAlwaysVisible(false);
            nestedSongsListView.setFastScrollEnabled(false);
            allSongsListView.setVisibility(View.GONE);
            prefSongsListView.setVisibility(View.GONE);
            wasDragListView = false;
            addToPlaylistFab.setVisibility(View.INVISIBLE);

        } else if (id == -2L) {

            playlistSongList = SongDatabaseHelper.getLastAddedPlaylist(context);
            songListAdapter = new SongListAdapter(activity, playlistSongList, SongListFragment.this, 3);
            nestedSongsListView.setAdapter(songListAdapter);
            prefMusicTab.setText(getResources().getString(R.string.playlists));
            pref = 700;
            dragPlaylistView.setVisibility(View.GONE);
            nestedSongsListView.setVisibility(View.VISIBLE);
            nestedSongsListView.setFastScrollAlwaysVisible(false);
            nestedSongsListView.setFastScrollEnabled(false);
            allSongsListView.setVisibility(View.GONE);
            prefSongsListView.setVisibility(View.GONE);
            wasDragListView = false;
            addToPlaylistFab.setVisibility(View.INVISIBLE);

        } else if (id < -100L) {

            // Any id below -100 reads its song ids from DatabaseHelper and resolves them one by
            // one, skipping any id with no matching song.
            ArrayList<Integer> ids = databaseHelper.getPlaylistSongs(id);
            playlistSongList = new ArrayList<>();
            for (int i : ids) {
                SongObject song = SongDatabaseHelper.getSongByCustomID(i);
                if (song != null) {
                    playlistSongList.add(song);
                }
            }
            // The range -5011 to -5000 lies inside the below -100 branch. It is stored as a panel
            // playlist and puts the playlist's own name on the tab.
            if (id >= -5011 && id <= -5000) {
                songListAdapter = new SongListAdapter(activity, playlistSongList, SongListFragment.this, 9, id);
                SharedPreferenceHandler.setCurrentPlaylistPanelPlaylistID(context, id);
                prefMusicTab.setText(databaseHelper.getPlaylistName(id));
            } else {
                songListAdapter = new SongListAdapter(activity, playlistSongList, SongListFragment.this, 8, id);
                SharedPreferenceHandler.setCurrentPlaylistPersonalPlaylistID(context, id);
                prefMusicTab.setText(getResources().getString(R.string.playlists));
            }
            // An empty list hides the drag view and leaves its previous adapter attached.
            if (playlistSongList != null && playlistSongList.size() != 0) {
                dragPlaylistView.setVisibility(View.VISIBLE);
                dragPlaylistView.setAdapter(songListAdapter);
            } else {
                dragPlaylistView.setVisibility(View.INVISIBLE);
            }
            // playlistSongList is handed to initDragListView, so drag reorders edit the same list
            // the new adapter shows.
            pref = 700;
            nestedSongsListView.setVisibility(View.GONE);
            allSongsListView.setVisibility(View.GONE);
            prefSongsListView.setVisibility(View.GONE);
            initDragListView(playlistSongList);
            wasDragListView = true;

        } else {

            SharedPreferenceHandler.setCurrentPlaylistDefaultPlaylistID(context, id);

            playlistSongList = SongDatabaseHelper.getSongsforDefaultPlaylist(context, id);
            songListAdapter = new SongListAdapter(activity, playlistSongList, SongListFragment.this, 7, id);
            if (playlistSongList != null && playlistSongList.size() != 0) {
                dragPlaylistView.setVisibility(View.VISIBLE);
                dragPlaylistView.setAdapter(songListAdapter);
            } else {
                dragPlaylistView.setVisibility(View.INVISIBLE);
            }
            prefMusicTab.setText(getResources().getString(R.string.playlists));
            pref = 700;
            nestedSongsListView.setVisibility(View.GONE);
            allSongsListView.setVisibility(View.GONE);
            prefSongsListView.setVisibility(View.GONE);
            initDragListView(playlistSongList);
            wasDragListView = true;
        }

        prefMusicTab.setBackground(ContextCompat.getDrawable(context, R.drawable.round_edges));
        allMusicTab.setBackground(new ColorDrawable(Color.TRANSPARENT));
        // Makes a later showPrefList reveal the drag list instead of the category list.
        playlistVisible = true;
    }

    /**
     * songs must be the list the attached adapter shows, since the drop listener reorders it in
     * place. Each call replaces the drop and touch listeners with a new controller.
     */
    private void initDragListView(ArrayList<SongObject> songs) {
        // presentPlayListID is read when the drop happens, not when the listener is set.
        dragPlaylistView.setDropListener((from, to) -> {
            SongObject movedSong = songs.get(from);
            // Ids of 0 and above go to SongDatabaseHelper with 0-based rows. Negative ids go to
            // DatabaseHelper with 1-based rows plus the song's custom id, so dragging row 2 to row
            // 0 passes 3 and 1.
            if (presentPlayListID >= 0)
                SongDatabaseHelper.moveDefaultPlaylistPosition(context, presentPlayListID, from, to);
            else databaseHelper.movePersonalPlaylistPosition(presentPlayListID, from + 1, to + 1, movedSong.getCustomId());
            // Remove then insert at the target: [A,B,C] dragged 0→2 becomes [B,C] and then
            // [B,C,A].
            songs.remove(from);
            songs.add(to, movedSong);
            songListAdapter.notifyDataSetChanged();
        });

        // Drags start only from the drag_handle_image view once the finger moves. Rows can be
        // reordered but not removed.
        DragSortController controller = new DragSortController(dragPlaylistView);
        controller.setDragHandleId(R.id.drag_handle_image);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DRAG);

        dragPlaylistView.setFloatViewManager(controller);
        dragPlaylistView.setOnTouchListener(controller);
        dragPlaylistView.setDragEnabled(true);
    }

    /**
     * The row of the song in the list on show, or -1 when it is not there. All songs keep their
     * own adapter, as songListAdapter may hold a nested list opened before.
     */
    public int positionOf(long songID) {
        // A linear scan over the adapter's current rows, returning the first match. Example: if
        // rows hold song ids 7, 9, 9, then 9 gives 1 and 4 gives -1.
        SongListAdapter adapter = listVisible == ALL_SONG_LIST_VISIBLE ? (SongListAdapter) allSongsListView.getAdapter() : songListAdapter;
        for (int i = 0; i < adapter.getCount(); i++)
            if (((SongObject) adapter.getItem(i)).getSongID() == songID)
                return i;
        return -1;
    }

    /**
     * The position indexes the list that matches listVisible, all songs their own adapter's rows
     * (songList may hold a nested list opened before); in every other mode it indexes songList.
     * An out-of-range position is caught and only logged.
     */
    public void refreshList(String title, String artist, int position) {
        try {
            if (listVisible == PLAYLIST_SONG_LIST_VISIBLE) {
                playlistSongList.get(position).setSongName(title);
                playlistSongList.get(position).setSongArtist(artist);
            } else if (listVisible == CURRENT_SONG_LIST_VISIBLE) {
                currentSongList.get(position).setSongName(title);
                currentSongList.get(position).setSongArtist(artist);
            } else if (listVisible == ALL_SONG_LIST_VISIBLE) {
                // Goes through the view's adapter, so the position counts that adapter's rows,
                // filtered or not.
                SongListAdapter allSongs = (SongListAdapter) allSongsListView.getAdapter();
                ((SongObject) allSongs.getItem(position)).setSongName(title);
                ((SongObject) allSongs.getItem(position)).setSongArtist(artist);
                allSongs.notifyDataSetChanged();
            } else {
                songList.get(position).setSongName(title);
                songList.get(position).setSongArtist(artist);
            }

            // Notified in every mode, even when songListAdapter does not show the list just
            // edited.
            songListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the references set in onAttach; any listener or method that uses context or activity
     * after this sees null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        activity = null;
        context = null;
    }
}
