/*
 * Feeds a ListView with one of five kinds of rows: artists, albums, genres, folders or playlists.
 * The kind is picked by the choice code 300, 400, 500, 600 or 700, together with the constructor
 * overload, whose unused last parameter only selects the list type. Each constructor keeps the
 * caller's list as the live list that rows read, copies it into a backup, and builds a
 * first-letter index that the SectionIndexer methods use for fast scrolling. filter rebuilds the
 * live list from the backup, and a tap on a row hands its id or folder to the SongListFragment.
 * Row menus let folders be excluded and playlists renamed or deleted, changing the live and backup
 * lists together.
 */
package com.zalrevio.musicplayer.adapters;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.andexert.library.RippleView;
import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.fragments.SongListFragment;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.helpers.StringHelper;
import com.zalrevio.musicplayer.others.objects.AlbumObject;
import com.zalrevio.musicplayer.others.objects.ArtistObject;
import com.zalrevio.musicplayer.others.objects.Folder;
import com.zalrevio.musicplayer.others.objects.GenreObject;
import com.zalrevio.musicplayer.others.objects.PlaylistObject;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

public class PrefListAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Only the list that matches choice is set; the others stay null, so every read of a list is
     * guarded by a choice check.
     */
    private ArrayList <ArtistObject> artistList;
    private ArrayList <AlbumObject> albumList;
    private ArrayList <GenreObject> genreList;
    private ArrayList <PlaylistObject> personalList;
    private ArrayList <Folder> folderList;
    /**
     * Row kind code: 300 artist, 400 album, 500 genre, 600 folder, 700 playlist. Any other value
     * gives a count of 0.
     */
    private int choice;
    private Context context;
    private SongListFragment songListFragment;
    /**
     * Gates both isEnabled and the tap action; starts true in every constructor.
     */
    private boolean enabled;
    private int themeColor;
    /**
     * Copies taken at construction. filter refills the live list from these, so a row removed for
     * good must be taken out of both lists.
     */
    private ArrayList <ArtistObject> backupArtistList;
    private ArrayList <AlbumObject> backupAlbumList;
    private ArrayList <GenreObject> backupGenreList;
    private ArrayList <PlaylistObject> backupPersonalList;
    private ArrayList <Folder> backupFolderList;
    /**
     * Uppercase initial or "#" mapped to the first position with that initial. The positions come
     * from the list in the order the constructor got it, and filter does not rebuild them.
     */
    private HashMap<String, Integer> mapIndex;
    /**
     * sectionList and sections hold the same keys in the same order, and an index into either is a
     * section number.
     */
    private ArrayList <String> sectionList;
    private String [] sections;
    /**
     * Copy of enabled taken when the row is clicked, read again when the ripple completes.
     */
    private boolean tempEnabled;
    /**
     * Only the album constructor creates this, so choice 400, which loads album art through it,
     * needs that constructor.
     */
    private DatabaseHelper databaseHelper;

    public PrefListAdapter(Context context, ArrayList <ArtistObject> artistList, int choice, SongListFragment songListFragment){
        this.enabled = true;
        this.context = context;
        this.artistList = artistList;
        this.choice = choice;
        this.songListFragment = songListFragment;
        // The backup is a new list, but the live list is the caller's own object, so filtering
        // later clears and refills the caller's list as well.
        backupArtistList = new ArrayList<>();
        backupArtistList.addAll(artistList);
        themeColor = SharedPreferenceHandler.getThemeColor(context);
        try {
            // LinkedHashMap keeps letters in first-seen order. Only the first position with each
            // initial is put, so each letter maps to the start of its group. For "Abba", "Ace",
            // "Bee" this gives A→0, B→2. Initials that are not letters share the "#" key.
            mapIndex = new LinkedHashMap<>();
            int i = 0;
            for (ArtistObject artistObject : artistList) {
                // An empty name makes substring throw. The catch then ends indexing early and
                // skips setupSection, leaving sections null.
                String initial = artistObject.getArtistName().substring(0, 1);
                if (!StringHelper.isAlpha(initial)) {
                    if (!mapIndex.containsKey("#")) mapIndex.put("#", i);
                } else {
                    if (!mapIndex.containsKey(initial.toUpperCase())) mapIndex.put(initial.toUpperCase(), i);
                }
                i++;

            }
            setupSection();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public PrefListAdapter(Context context, ArrayList <Folder> folderList, int choice, SongListFragment songListFragment, float dummy){
        this.enabled = true;
        this.context = context;
        this.folderList = folderList;
        this.choice = choice;
        this.songListFragment = songListFragment;
        backupFolderList = new ArrayList<>();
        backupFolderList.addAll(folderList);
        themeColor = SharedPreferenceHandler.getThemeColor(context);
        try {
            mapIndex = new LinkedHashMap<>();
            int i = 0;
            for (Folder folderObject : folderList) {
                // Folders index by their second character, not the first: for "/Rock" the initial
                // is "R".
                String initial = folderObject.folder.substring(1, 2);
                if (!StringHelper.isAlpha(initial)) {
                    if (!mapIndex.containsKey("#")) mapIndex.put("#", i);
                } else {
                    if (!mapIndex.containsKey(initial.toUpperCase())) mapIndex.put(initial.toUpperCase(), i);
                }
                i++;

            }
            setupSection();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public PrefListAdapter(Context context, ArrayList <AlbumObject> albumList, int choice, SongListFragment songListFragment, int dummy){
        this.enabled = true;
        this.context = context;
        this.albumList = albumList;
        this.choice = choice;
        this.songListFragment = songListFragment;
        backupAlbumList = new ArrayList<>();
        backupAlbumList.addAll(albumList);
        themeColor = SharedPreferenceHandler.getThemeColor(context);
        databaseHelper = new DatabaseHelper(context);
        try {
            mapIndex = new LinkedHashMap<>();
            int i = 0;
            for (AlbumObject albumObject : albumList) {
                // Same indexing as the artist constructor, keyed on album names.
                String initial = albumObject.getAlbumName().substring(0, 1);
                if (!StringHelper.isAlpha(initial)) {
                    if (!mapIndex.containsKey("#")) mapIndex.put("#", i);
                } else {
                    if (!mapIndex.containsKey(initial.toUpperCase())) mapIndex.put(initial.toUpperCase(), i);
                }
                i++;

            }
            setupSection();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public PrefListAdapter(Context context, ArrayList <GenreObject> genreList, int choice, SongListFragment songListFragment, String dummy){
        this.enabled = true;
        this.context = context;
        this.genreList = genreList;
        this.choice = choice;
        this.songListFragment = songListFragment;
        backupGenreList = new ArrayList<>();
        backupGenreList.addAll(genreList);
        themeColor = SharedPreferenceHandler.getThemeColor(context);
        try {
            mapIndex = new LinkedHashMap<>();
            int i = 0;
            for (GenreObject genreObject : genreList) {
                // Same indexing, keyed on genre names.
                String initial = genreObject.getGenreName().substring(0, 1);
                if (!StringHelper.isAlpha(initial)) {
                    if (!mapIndex.containsKey("#")) mapIndex.put("#", i);
                } else {
                    if (!mapIndex.containsKey(initial.toUpperCase())) mapIndex.put(initial.toUpperCase(), i);
                }
                i++;

            }
            setupSection();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public PrefListAdapter(Context context, ArrayList <PlaylistObject> personalList, int choice, SongListFragment songListFragment, boolean dummy){
        this.enabled = true;
        this.context = context;
        this.personalList = personalList;
        this.choice = choice;
        this.songListFragment = songListFragment;
        backupPersonalList = new ArrayList<>();
        backupPersonalList.addAll(personalList);
        themeColor = SharedPreferenceHandler.getThemeColor(context);
        try {
            mapIndex = new LinkedHashMap<>();
            int i = 0;
            for (PlaylistObject playlistObject : personalList) {
                // Same indexing, keyed on playlist names.
                String initial = playlistObject.getPlaylistName().substring(0, 1);

                if (!StringHelper.isAlpha(initial)) {
                    if (!mapIndex.containsKey("#")) mapIndex.put("#", i);
                } else {
                    if (!mapIndex.containsKey(initial.toUpperCase())) mapIndex.put(initial.toUpperCase(), i);
                }
                i++;

            }
            setupSection();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies the mapIndex keys in insertion order, so section i is the i-th distinct initial met
     * in the list. For "Abba", "Ace", "Bee" the sections are A, B; for "Bee", "10cc" they are B,
     * #.
     */
    private void setupSection() {
        try {
            Set<String> sectionLetters = mapIndex.keySet();
            sectionList = new ArrayList<>(sectionLetters);
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;

        // The context must be an Activity, or this cast throws.
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();

        // Inflates and looks up child views only for a new row. A recycled row reuses the Holder
        // stored in its tag.
        if(convertView == null) {

            holder = new Holder();

            // Album rows use a layout with an image view. Other rows leave albumArtImageView null
            // in their holder.
            if (choice == 400) {

                convertView = layoutInflater.inflate(R.layout.layout_choice_list_album, parent, false);
                holder.albumArtImageView = convertView.findViewById(R.id.album_art);
                // The tag is set only when the view is first made, so a reused view keeps the
                // position it was created for.
                holder.albumArtImageView.setTag(position);
            } else {
                convertView = layoutInflater.inflate(R.layout.layout_choice_list, parent, false);
            }

            holder.choiceTextView = convertView.findViewById(R.id.choice_name);
            holder.rippleView = convertView.findViewById(R.id.ripple_view);
            holder.menuDotsLayout = convertView.findViewById(R.id.menu_dots_layout);
            convertView.setTag(holder);


        } else
            holder = (Holder) convertView.getTag();


        // These are separate ifs, but at most one matches because choice holds a single code.
        if (choice == 300) {
            holder.choiceTextView.setText(artistList.get(position).getArtistName());
        }
        if (choice == 400) {
            AlbumObject albumObject = albumList.get(position);
            holder.choiceTextView.setText(albumObject.getAlbumName());
            loadAlbumArtIntoList(albumObject, holder);
        }
        if (choice == 500) {
            holder.choiceTextView.setText(genreList.get(position).getGenreName());
        }
        if (choice == 700){
            holder.choiceTextView.setText(personalList.get(position).getPlaylistName());
            // Playlists with id -1 or -2 get no menu, so they cannot be renamed or deleted from
            // here. Visibility is set both ways because rows are recycled.
            if (personalList.get(position).getPlaylistID() == -1 || personalList.get(position).getPlaylistID() == -2) {
                holder.menuDotsLayout.setVisibility(View.GONE);
            } else {
                holder.menuDotsLayout.setVisibility(View.VISIBLE);
            }
        }

        if (choice == 600) {

            // The folder must contain '/', or lastIndexOf returns -1 and substring throws. For
            // "/Music/Rock", lastSep is 6 and the prefix "/Music" is drawn at 70% size in the
            // folder colour, while "/Rock" keeps normal size.
            int lastSep = folderList.get(position).folder.lastIndexOf('/');
            String folderPrefix = folderList.get(position).folder.substring(0, lastSep);
            SpannableString spannable = new SpannableString(folderList.get(position).folder);
            spannable.setSpan(new RelativeSizeSpan(0.7f), 0, folderPrefix.length(), 0);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorFolderLeft)), 0, folderPrefix.length(), 0);
            holder.choiceTextView.setText(spannable);

            holder.menuDotsLayout.setVisibility(View.VISIBLE);
        }

        // Listeners are rebound on every getView and capture this row's position. The action runs
        // only when the adapter was enabled both at the tap and when the ripple finishes.
        holder.rippleView.setOnRippleCompleteListener(rippleView -> {
            if (enabled && tempEnabled) {
                if (choice == 300) {
                    songListFragment.setNestedSongs(artistList.get(position).getArtistID(), 300);
                }
                if (choice == 400) {
                    songListFragment.setNestedSongs(albumList.get(position).getAlbumID(), 400);
                }
                if (choice == 500) {
                    songListFragment.setNestedSongs(genreList.get(position).getGenreID(), 500);
                }
                if (choice == 700) {
                    songListFragment.setPlaylistNestedSong(personalList.get(position).getPlaylistID());
                }
                if (choice == 600) {
                    songListFragment.setFolderSong(folderList.get(position).folder);
                }
            }
        });
        // Records enabled at tap time in the shared tempEnabled field, which the ripple listener
        // reads afterwards.
        holder.rippleView.setOnClickListener(view ->
                tempEnabled = enabled );
        holder.rippleView.setDirectRippleColor(themeColor);

        // Only folder and playlist rows get a menu listener. Other rows have no menu handling
        // here.
        if (choice == 600){
            RelativeLayout menuAnchor = holder.menuDotsLayout;
            // Taken from the row view so the popup menu and the database helper use the view's own
            // context.
            final Context rowContext = convertView.getContext();
            holder.menuDotsLayout.setOnClickListener(view -> {

                PopupMenu popupMenu = new PopupMenu(rowContext, menuAnchor);
                popupMenu.getMenuInflater().inflate(R.menu.folder_dropdown, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(menuItem -> {
                    switch (menuItem.getItemId()) {
                        case R.id.exclude_folder_dropdown:
                            DatabaseHelper databaseHelper1 = new DatabaseHelper(rowContext);
                            // Excludes the path before the last '/' of fullFolder, so "/a/b/c"
                            // stores "/a/b". The display text in folder is not used here.
                            int lastSep = folderList.get(position).fullFolder.lastIndexOf('/');
                            String excludedPath = folderList.get(position).fullFolder.substring(0, lastSep);
                            databaseHelper1.addFolderExclusion(excludedPath);
                            // Removes by position from the live list, then removes that same
                            // object from the backup so clearing a filter does not bring the row
                            // back. The captured position is valid only while the live list is
                            // unchanged since this row was bound.
                            Folder removedFolder = folderList.remove(position);
                            backupFolderList.remove(removedFolder);
                            notifyDataSetChanged();
                            // Lets the fragment refresh its own folder data after the exclusion is
                            // stored.
                            songListFragment.setFolderList();
                            break;
                    }
                    return true;
                });
                popupMenu.show();
            });
        } else if (choice == 700){
            RelativeLayout menuAnchor = holder.menuDotsLayout;
            final Context rowContext = convertView.getContext();
           holder.menuDotsLayout.setOnClickListener(view -> {
               PopupMenu popupMenu = new PopupMenu(rowContext, menuAnchor);
               popupMenu.getMenuInflater().inflate(R.menu.playlist_dropdown, popupMenu.getMenu());
               popupMenu.setOnMenuItemClickListener(menuItem -> {
                   switch (menuItem.getItemId()) {
                       case R.id.edit_playlist_name_dropdown:
                           ((MainActivity) rowContext).showEditPlaylistNameFragment(personalList.get(position).getPlaylistID()
                                   , personalList.get(position).getPlaylistName());
                           break;
                       case R.id.delete_playlist_dropdown:
                           // The id and position come from the same row, as showDeleteDialog
                           // requires.
                           showDeleteDialog(personalList.get(position).getPlaylistID(), position);
                           break;
                   }
                   return true;
               });
               popupMenu.show();
           });
        }


        return convertView;
    }

    /**
     * Sets the album's picture in the row, preferring a saved custom image over the media store's
     * album art.
     */
    private void loadAlbumArtIntoList(AlbumObject albumObject, Holder holder) {

        // Shows the default art first, so a recycled row never shows the previous album while
        // loading.
        Picasso.get().load(R.drawable.ic_default_art).resize(100, 100).into(holder.albumArtImageView);

        // A custom image is a file in the app's external files directory, named by the database
        // entry for this album id.
        if (databaseHelper.checkAlbumArt(albumObject.getAlbumID())){
            File imgFile = new File(context.getExternalFilesDir(null)
                    + File.separator + databaseHelper.getImageName(albumObject.getAlbumID()));

            // A later into() on the same view replaces Picasso's earlier request for it, so only
            // the image chosen here ends up shown.
            Picasso.get().load(imgFile).placeholder(R.drawable.ic_default_art).resize(100, 100).into(holder.albumArtImageView);

        } else {

            // Media store album art is addressed by appending the album id, for example id 42
            // gives ".../albumart/42". The error image covers albums that have no art.
            Uri albumArtBaseUri = Uri.parse("content://media/external/audio/albumart");
            Uri albumArtUri = ContentUris.withAppendedId (albumArtBaseUri, albumObject.getAlbumID());

            Picasso.get().load(albumArtUri)
                    .placeholder(R.drawable.ic_default_art)
                    .error(R.drawable.ic_default_art)
                    .resize(100, 100).into(holder.albumArtImageView);

        }
    }


    @Override
    public int getCount() {
        // Returns the size of the live list, which shrinks under a filter. An unknown choice gives
        // 0 rows.
        if (choice == 300) {
            return artistList.size();
        } else if (choice == 400) {
            return albumList.size();
        } else if (choice == 500) {
            return genreList.size();
        } else if (choice == 700) {
            return personalList.size();
        } else if (choice == 600) {
            return folderList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (choice == 300) {
            return artistList.get(position);
        } else if (choice == 400) {
            return albumList.get(position);
        } else if (choice == 500) {
            return genreList.get(position);
        } else if (choice == 700) {
            return personalList.get(position);
        } else if (choice == 600) {
            return folderList.get(position);
        } else {
            // For an unknown choice this returns an Integer 0, not a list item.
            return 0;
        }
    }

    /**
     * Caches the views of one row. albumArtImageView is set only for album rows.
     */
    private class Holder{

        private TextView choiceTextView;
        private RippleView rippleView;
        RelativeLayout menuDotsLayout;
        private ImageView albumArtImageView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports the same state. setEnabled does not call notifyDataSetChanged.
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Passes the text to the filter for the current row kind. Each filter refreshes the list
     * itself.
     */
    public void filter(String filterText) {
        if (choice == 300){
            filterArtist(filterText);
        }

        if (choice == 400){
            filterAlbum(filterText);
        }

        if (choice == 500){
            filterGenre(filterText);
        }

        if (choice == 700){
            filterPlaylist(filterText);
        }

        if (choice == 600){
            filterFolder(filterText);
        }
    }

    private void filterArtist(String filterText) {

        // Matching is a case-insensitive substring test in the default locale, so "ro" keeps
        // "Rock" and "Metro". An empty text restores the whole backup in its original order.
        filterText = filterText.toLowerCase(Locale.getDefault());
        // The live list is rebuilt from scratch, so its previous contents, including earlier
        // filter results, are dropped.
        artistList.clear();
        if (filterText.length() == 0) {
            artistList.addAll(backupArtistList);
        } else {
            for (ArtistObject artist : backupArtistList) {
                if (artist.getArtistName().toLowerCase(Locale.getDefault()).contains(filterText)) {
                    artistList.add(artist);
                }
            }
        }
        notifyDataSetChanged();
    }

    //Album Filter
    private void filterAlbum(String filterText) {

        // Same steps as filterArtist, matching album names.
        filterText = filterText.toLowerCase(Locale.getDefault());
        albumList.clear();
        if (filterText.length() == 0) {
            albumList.addAll(backupAlbumList);
        } else {
            for (AlbumObject album : backupAlbumList) {
                if (album.getAlbumName().toLowerCase(Locale.getDefault()).contains(filterText)) {
                    albumList.add(album);
                }
            }
        }
        notifyDataSetChanged();
    }

    //GenreFilter
    private void filterGenre(String filterText) {

        // Same steps as filterArtist, matching genre names.
        filterText = filterText.toLowerCase(Locale.getDefault());
        genreList.clear();
        if (filterText.length() == 0) {
            genreList.addAll(backupGenreList);
        } else {
            for (GenreObject genre : backupGenreList) {
                if (genre.getGenreName().toLowerCase(Locale.getDefault()).contains(filterText)) {
                    genreList.add(genre);
                }
            }
        }
        notifyDataSetChanged();
    }

    //Playlist Filter
    private void filterPlaylist(String filterText) {

        // Same steps as filterArtist, matching playlist names.
        filterText = filterText.toLowerCase(Locale.getDefault());
        personalList.clear();
        if (filterText.length() == 0) {
            personalList.addAll(backupPersonalList);
        } else {
            for (PlaylistObject playlist : backupPersonalList) {
                if (playlist.getPlaylistName().toLowerCase(Locale.getDefault()).contains(filterText)) {
                    personalList.add(playlist);
                }
            }
        }
        notifyDataSetChanged();
    }

    //Folder Filter
    private void filterFolder(String filterText) {

        filterText = filterText.toLowerCase(Locale.getDefault());
        folderList.clear();
        if (filterText.length() == 0) {
            folderList.addAll(backupFolderList);
        } else {
            for (Folder folder : backupFolderList) {
                // Matches the display text in folder, not fullFolder.
                if (folder.folder.toLowerCase(Locale.getDefault()).contains(filterText)) {
                    folderList.add(folder);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        try {
            // sections is null when indexing stopped on an exception, and an empty array then
            // means no fast-scroll letters.
            if (sections == null) {
                return new Object[0];
            }

            return sections;
        } catch (Exception e) {
            return new Object[0];
        }
    }

    @Override
    public int getPositionForSection(int sectionIndex) {

        // Section index 0 and below map to position 0, where the first section starts. Others
        // read sections[sectionIndex], the same index getSectionForPosition gives.
        if (sectionIndex <= 0) {
            return 0;
        }

        try {
            // mapIndex.get gives null for a missing key, and unboxing it throws. That case, and an
            // index past the end of sections, both fall to the catch and return 0.
            return mapIndex.get(sections[sectionIndex]);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads the live list, so after a filter the section comes from the row now at this position.
     */
    @Override
    public int getSectionForPosition(int position) {

        try {

            String initial = "";

            if (choice == 300) {
                initial = artistList.get(position).getArtistName().substring(0, 1);
            }
            if (choice == 400) {
                initial = albumList.get(position).getAlbumName().substring(0, 1);
            }
            if (choice == 500) {
                initial = genreList.get(position).getGenreName().substring(0, 1);
            }
            if (choice == 700) {
                initial = personalList.get(position).getPlaylistName().substring(0, 1);
            }
            if (choice == 600) {
                // Uses the same second-character rule as the folder constructor, so the keys
                // match.
                initial = folderList.get(position).folder.substring(1, 2);
            }

            // Initials that are not letters all report the "#" section. Keys are uppercase.
            if (!StringHelper.isAlpha(initial)) {
                // indexOf returns -1 if the key was never indexed, and an empty name makes
                // substring throw, which returns 0.
                return sectionList.indexOf("#");
            } else {
                return sectionList.indexOf(initial.toUpperCase());
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * playlistID must belong to the row at position. Both the live and backup lists lose the row.
     */
    private void showDeleteDialog(long playlistID, int position){
        // The dialog is built on the adapter's context, which must be able to show an AlertDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.are_you_sure))
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.yes), (dialog, which) -> {
                    try {
                        boolean hasRemoved;

                        // Ids of 0 and above are deleted through SongDatabaseHelper, and negative
                        // ids through DatabaseHelper. Ids -1 and -2 do not arrive from the row
                        // menu because their menu is hidden.
                        if (playlistID >= 0) {
                            hasRemoved = SongDatabaseHelper.deletePlaylist(context, playlistID);
                        } else {
                            DatabaseHelper databaseHelper1 = new DatabaseHelper(context);
                            hasRemoved = databaseHelper1.deletePlaylist(playlistID);
                        }

                        // When nothing was deleted, or an exception is thrown, both lists are left
                        // unchanged and only a toast is shown.
                        if (hasRemoved){
                            // Removed from the backup too, so clearing a filter does not bring it back.
                            backupPersonalList.remove(personalList.remove(position));
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, context.getString(R.string.toast_error)
                                    , Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e){
                        Toast.makeText(context, context.getString(R.string.toast_error)
                                , Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(context.getString(R.string.no), (dialog, which) -> {

                });
        builder.create().show();
    }

}
