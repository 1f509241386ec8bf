/*
 * Binds a list of SongObject rows to list-item views, with a letter index for fast scrolling, a
 * text filter and a per-row popup menu of song actions. Two lists are kept together: songList is
 * what is shown, and backupSongList is an unfiltered copy. filter rebuilds songList from the copy,
 * and every removal drops the song from both. A numeric list type chooses the second line of text,
 * whether the drag handle shows and which popup menu is used. Row taps go to the hosting
 * MainActivity along with the whole list. Deletions end in deleteSuccess, reached either from the
 * confirm dialog or from StorageHelper through deleted.
 */
package com.zalrevio.musicplayer.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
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
import androidx.core.content.FileProvider;

import com.andexert.library.RippleView;
import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.fragments.SongListFragment;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.helpers.SongDatabaseHelper;
import com.zalrevio.musicplayer.others.helpers.StorageHelper;
import com.zalrevio.musicplayer.others.helpers.StringHelper;
import com.zalrevio.musicplayer.others.objects.SongObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

public class SongListAdapter extends BaseAdapter implements SectionIndexer, StorageHelper.AdapterNotification {

    /**
     * Maps each section letter to a row position. Insertion order decides section order, and only
     * the first row with each initial is put, so each letter points at the start of its group.
     */
    private HashMap<String, Integer> mapIndex;
    /**
     * Gates both isEnabled and row taps, and is changed only through setEnabled.
     */
    private boolean enabled = true;
    /**
     * Copy of enabled taken in each row's click listener; the ripple-complete handler acts only
     * when both flags are true.
     */
    private boolean tempEnabled = true;
    /**
     * Section keys in row order; getSectionForPosition finds a row's section index here.
     */
    private ArrayList<String> sectionList;
    private ArrayList<SongObject> songList;
    /**
     * The same keys as an array for getSections; it stays null until setupSection has run.
     */
    private String[] sections;
    private Activity activity;
    private SongListFragment songListFragment;
    /**
     * Set only by the second constructor and used when a song is removed from a playlist.
     */
    private long playlistID;
    /**
     * One highlight flag per row, sized once at construction from the list length and indexed by
     * row position.
     */
    private boolean[] playing;
    /**
     * Type 5 shows the album instead of the artist; types 7, 8 and 9 show the drag handle and the
     * playlist menu; type 7 also picks the default-playlist removal call.
     */
    private int songListType;
    private ArrayList<SongObject> backupSongList;
    /**
     * Last row view handed out by getView; popup menus take their context from it.
     */
    private View view;
    /**
     * Read once at construction, so a theme change needs a new adapter.
     */
    private int themeColor;

    /**
     * When songList is null, every song is loaded through SongDatabaseHelper and the type is
     * forced to 1, whatever listType was passed.
     */
    public SongListAdapter(Activity activity, ArrayList<SongObject> songList,
                           SongListFragment songListFragment, int listType) {
        this.activity = activity;
        this.songList = songList;
        this.songListFragment = songListFragment;
        this.songListType = listType;
        if (songList == null) {
            this.songList = SongDatabaseHelper.getAllSongs(activity);
            songListType = 1;
        }
        // The flags and the backup copy are built from this.songList rather than the parameter, so
        // they also cover the list loaded in the null case.
        playing = new boolean[this.songList.size()];
        backupSongList = new ArrayList<>();
        backupSongList.addAll(this.songList);
        themeColor = SharedPreferenceHandler.getThemeColor(activity);
        setupSection();
    }

    /**
     * When songList is null, the playlist ID stored in preferences replaces the passed one, that
     * playlist's songs are loaded and the type becomes 7. setupSection is not called here, so
     * getSections returns an empty array until filter runs.
     */
    public SongListAdapter(Activity activity, ArrayList<SongObject> songList,
                           SongListFragment songListFragment, int listType, long playlistID) {
        this.activity = activity;
        this.songList = songList;
        this.songListFragment = songListFragment;
        this.songListType = listType;
        this.playlistID = playlistID;
        if (songList == null) {
            this.playlistID = SharedPreferenceHandler.getCurrentPlaylistDefaultPlaylistID(activity);
            this.songList = SongDatabaseHelper.getSongsforDefaultPlaylist(activity, this.playlistID);
            this.songListType = 7;
        }
        playing = new boolean[this.songList.size()];
        backupSongList = new ArrayList<>();
        backupSongList.addAll(this.songList);
        themeColor = SharedPreferenceHandler.getThemeColor(activity);
    }

    /**
     * Rebuilds the fast-scroll index from the current songList. For example, the names "Art",
     * "1up", "Bee", "Ace" give sections A, #, B with A→0, #→1, B→2.
     */
    private void setupSection() {
        // Any exception is printed and ends the loop early, for example an empty song name, since
        // "".substring(0, 1) throws. In that case sectionList and sections keep the values from
        // the previous run, or stay null on the first run.
        try {
            // Creating HashMap with section and positions
            int i = 0;
            // A fresh map on each call, so letters from an earlier filter result do not carry
            // over.
            mapIndex = new LinkedHashMap<>();
            for (SongObject songObject : songList) {
                String initial = songObject.getSongName().substring(0, 1);
                // Every initial that StringHelper.isAlpha rejects falls into the single "#"
                // section.
                if (!StringHelper.isAlpha(initial)) {
                    if (!mapIndex.containsKey("#")) mapIndex.put("#", i);
                } else {
                    // Upper-casing puts "apple" and "Art" in the same A section.
                    if (!mapIndex.containsKey(initial.toUpperCase())) mapIndex.put(initial.toUpperCase(), i);
                }
                // i advances for every row, so each stored value is the row index in songList.
                i++;
            }

            //Converting the section letters into a List
            Set<String> sectionLetters = mapIndex.keySet();
            sectionList = new ArrayList<>(sectionLetters);
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position doubles as the ID, so IDs shift whenever filter or a removal changes the list.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Inflates a row only when convertView is null, but looks up the child views and rebinds every
     * listener on each call. The listeners capture position, so they act on whatever songList
     * holds at that index when they fire. Any failure while binding is printed and the row is
     * still returned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder = new Holder();
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.layout_song_list, parent, false);
            view = convertView;
        }
        view = convertView;
        try {
            holder.songNameTextView = view.findViewById(R.id.song_name);
            holder.songArtistOrAlbumTextView = convertView.findViewById(R.id.song_artist_album);
            holder.rippleView = convertView.findViewById(R.id.ripple_view);
            holder.menuDotsLayout = convertView.findViewById(R.id.menu_dots_layout);
            holder.dragHandle = convertView.findViewById(R.id.drag_handle_image);
            try {
                holder.songNameTextView.setText(songList.get(position).getSongName());
                holder.songNameTextView.setTextColor(themeColor);
                // Album text for type 5; artist text for every other type.
                if (songListType == 5) {
                    holder.songArtistOrAlbumTextView.setText(songList.get(position).getSongAlbum());
                } else {
                    holder.songArtistOrAlbumTextView.setText(songList.get(position).getSongArtist());
                }
                // Only the playlist types 7, 8 and 9 show a drag handle; every other type hides it
                // with GONE so it takes no space.
                if (songListType == 7 || songListType == 8 || songListType == 9) {
                    holder.dragHandle.setVisibility(View.VISIBLE);
                } else
                    holder.dragHandle.setVisibility(View.GONE);

                // The popup is built on each tap of the dots, so the menu reflects the current
                // list type.
                holder.menuDotsLayout.setOnClickListener(v -> {
                    PopupMenu popup = new PopupMenu(view.getContext(), holder.menuDotsLayout);
                    // Playlist types use a menu that adds a remove-from-playlist entry to the same
                    // song actions.
                    if (songListType == 8 || songListType == 9 || songListType == 7) {
                        popup.getMenuInflater().inflate(R.menu.song_dropdown_playlist, popup.getMenu());
                        popup.setOnMenuItemClickListener(menuItem -> {
                            switch (menuItem.getItemId()) {

                                case R.id.addtoplaylist_dropdown:

                                    ((MainActivity) activity).showAddtoPlaylistDialog(songList.get(position).getSongID());

                                    break;

                                case R.id.artistinfo_dropdown: {
                                    // The artist name is passed through StringHelper.cleanString
                                    // before it reaches the dialog.
                                    String artist = StringHelper.cleanString(songList.get(position).getSongArtist());
                                    ((MainActivity) activity).showArtistInfoDialog(artist);
                                }
                                break;

                                case R.id.share_dropdown:
                                    shareSong(position);
                                    break;

                                case R.id.edittag_dropdown:
                                    SongObject songObject = songList.get(position);
                                    File file = new File(songObject.getSongPath());
                                    // Files on the external SD card get a toast instead of the tag
                                    // editor; delete uses the same check.
                                    if (StorageHelper.isOnExtSdCard(file, activity)) {
                                        Toast.makeText(activity, activity.getString(R.string.cannot_edit_sd), Toast.LENGTH_LONG).show();
                                    } else {
                                        ((MainActivity) activity).showEditTagsDialog(songObject.getSongID(), songObject.getSongName(), songObject.getSongArtist(), songObject.getSongAlbum(), songObject.getSongPath(), position);
                                    }
                                    break;

                                case R.id.albumart_dropdown: {
                                    String album = StringHelper.cleanString(songList.get(position).getSongAlbum());
                                    String artist = StringHelper.cleanString(songList.get(position).getSongArtist());
                                    ((MainActivity) activity).showAlbumArtChangerDialog(artist, album, songList.get(position).getAlbumID(), false);
                                }
                                break;

                                case R.id.remove_from_playlist_dropdown:
                                    // Type 7 removes the song from the default playlist by song
                                    // ID. The other playlist types go through DatabaseHelper with
                                    // the custom ID and position + 1.
                                    if (songListType == 7) {
                                        SongDatabaseHelper.deleteSongfromDefaultPlaylist(activity, playlistID, songList.get(position).getSongID());
                                        // songList.remove returns the removed song, which is then
                                        // removed from the backup by equality, because indexes
                                        // differ while a filter is active.
                                        backupSongList.remove(songList.remove(position));
                                        notifyDataSetChanged();
                                    } else {
                                        DatabaseHelper databaseHelper = new DatabaseHelper(activity);
                                        databaseHelper.removeSongfromPersonalPlaylist(playlistID, songList.get(position).getCustomId(), position + 1);
                                        backupSongList.remove(songList.remove(position));
                                        notifyDataSetChanged();
                                    }
                                    break;

                                case R.id.delete_dropdown:
                                    // Deletion only goes ahead after the confirm dialog.
                                    file = new File(songList.get(position).getSongPath());
                                    if (StorageHelper.isOnExtSdCard(file, activity)) {
                                        Toast.makeText(activity, activity.getString(R.string.cannot_edit_sd), Toast.LENGTH_LONG).show();
                                    } else
                                        showDeleteDialog(position);
                                    break;
                            }
                            return true;
                        });
                    } else {
                        // Non-playlist types get the same actions except removal from a playlist.
                        popup.getMenuInflater().inflate(R.menu.song_dropdown, popup.getMenu());
                        popup.setOnMenuItemClickListener(menuItem -> {
                            switch (menuItem.getItemId()) {
                                case R.id.addtoplaylist_dropdown:
                                    ((MainActivity) activity).showAddtoPlaylistDialog(songList.get(position).getSongID());
                                    break;

                                case R.id.share_dropdown:
                                    shareSong(position);
                                    break;

                                case R.id.artistinfo_dropdown: {
                                    String artist = StringHelper.cleanString(songList.get(position).getSongArtist());
                                    ((MainActivity) activity).showArtistInfoDialog(artist);
                                }
                                break;

                                case R.id.edittag_dropdown:
                                    SongObject songObject = songList.get(position);
                                    File file = new File(songObject.getSongPath());
                                    if (StorageHelper.isOnExtSdCard(file, activity)) {
                                        Toast.makeText(activity, activity.getString(R.string.cannot_edit_sd), Toast.LENGTH_LONG).show();
                                    } else {
                                        ((MainActivity) activity).showEditTagsDialog(songObject.getSongID(), songObject.getSongName(), songObject.getSongArtist(), songObject.getSongAlbum(), songObject.getSongPath(), position);
                                    }
                                    break;

                                case R.id.albumart_dropdown: {
                                    String album = StringHelper.cleanString(songList.get(position).getSongAlbum());
                                    String artist = StringHelper.cleanString(songList.get(position).getSongArtist());
                                    ((MainActivity) activity).showAlbumArtChangerDialog(artist, album, songList.get(position).getAlbumID(), false);
                                }
                                break;

                                case R.id.delete_dropdown:
                                    file = new File(songList.get(position).getSongPath());
                                    if (StorageHelper.isOnExtSdCard(file, activity)) {
                                        Toast.makeText(activity, activity.getString(R.string.cannot_edit_sd), Toast.LENGTH_LONG).show();
                                    } else
                                        showDeleteDialog(position);
                                    break;

                            }
                            return true;
                        });
                    }
                    popup.show();
                });

                // When the stored last song's ID equals this row's custom ID, this row becomes the
                // only one flagged as playing.
                if (SharedPreferenceHandler.getLastSong(activity).longValue() == songList.get(position).getCustomId()) {
                    Arrays.fill(playing, false);
                    playing[position] = true;
                }

                // This overrides the theme color set above: only the flagged row keeps it, and
                // every other row turns white.
                if (playing[position]) {
                    holder.songNameTextView.setTextColor(themeColor);
                } else
                    holder.songNameTextView.setTextColor(ContextCompat.getColor(activity, R.color.white));

                // Hands the song and the whole list to the activity, then closes the search field.
                // The song is captured first, and its index is looked up again afterward, because
                // songList may differ after animateCloseSearchEditText. For example, with 3
                // filtered rows and a size of 120 afterward, a song now at index 40 gets
                // playing[40] set, and the list is moved to 40 because the sizes differ.
                holder.rippleView.setOnRippleCompleteListener(rippleView -> {
                    if (enabled && tempEnabled) {
                        ((MainActivity) activity).songSelectedWithList(songList.get(position), songList, "Now Playing", songListType);
                        int sizeBeforeClose = songList.size();
                        final SongObject selectedSong = songList.get(position);
                        songListFragment.animateCloseSearchEditText();
                        int sizeAfterClose = songList.size();
                        songListFragment.setPreference();
                        Arrays.fill(playing, false);
                        playing[songList.indexOf(selectedSong)] = true;
                        // Colors this row directly, then notifyDataSetChanged redraws every row
                        // from the playing flags.
                        holder.songNameTextView.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                        notifyDataSetChanged();
                        if (sizeBeforeClose != sizeAfterClose) {
                            songListFragment.setListPositionWhenSelectedThroughSearch(songList.indexOf(selectedSong));
                        }
                    }
                });
                // Records enabled at click time for the ripple-complete check.
                holder.rippleView.setOnClickListener(view -> tempEnabled = enabled);
                holder.rippleView.setDirectRippleColor(themeColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return songList.size();
    }

    @Override
    public Object getItem(int i) {
        return songList.get(i);
    }

    /**
     * All rows share one flag, so disabling affects the whole list at once.
     */
    @Override
    public boolean isEnabled(int position) {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * Before setupSection has run, an empty array stands in for the sections.
     */
    @Override
    public Object[] getSections() {
        try {
            if (sections == null)
                return new Object[0];
            else
                return sections;
        } catch (Exception e) {
            return new Object[0];
        }
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Section index 0 (or below) maps to the top, where the first section starts. For example,
        // with sections [A, B, C], index 2 returns the position stored for "C". A missing key fails
        // on unboxing and yields 0.
        if (sectionIndex <= 0)
            return 0;
        try {
            return mapIndex.get(sections[sectionIndex]);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the index of the row's initial in sectionList. With sections [A, #, B], a row named
     * "bee" gives "B" and returns 2. indexOf returns -1 for an initial with no section, and an
     * exception returns 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        try {
            String initial = songList.get(position).getSongName().substring(0, 1);

            if (!StringHelper.isAlpha(initial))
                return sectionList.indexOf("#");
            else
                return sectionList.indexOf(initial.toUpperCase());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Case-insensitive substring match on song names against the unfiltered backup, using the
     * default locale. For example, "be" keeps "Bee" and "Maybe", and an empty text restores every
     * song. The sections are rebuilt before the list is redrawn so the fast-scroll index matches.
     */
    public void filter(String filterText) {
        filterText = filterText.toLowerCase(Locale.getDefault());
        // The same ArrayList passed to the constructor is emptied and refilled in place, so
        // anything else holding that reference sees the filtered rows.
        songList.clear();
        if (filterText.length() == 0)
            songList.addAll(backupSongList);
        else {
            for (SongObject songObject : backupSongList) {
                if (songObject.getSongName().toLowerCase(Locale.getDefault()).contains(filterText))
                    songList.add(songObject);
            }
        }
        setupSection();
        notifyDataSetChanged();
    }

    /**
     * Shares the song's file through the FileProvider.
     */
    private void shareSong(int position) {
        // If the file no longer exists on disk, nothing happens and no message is shown.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        Log.e("SHARE", Environment.getExternalStorageDirectory().getPath() + songList.get(position).getSongPath());
        final File songFile = new File(songList.get(position).getSongPath());
        if (songFile.exists()) {
            // FileProvider throws if the path lies outside the provider's configured roots. That
            // error becomes a toast.
            try {
                intent.setType("audio/*");
                // The stream is a content URI built from the authority in the
                // file_provider_authority string resource.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), songFile));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing Music");
                intent.putExtra(Intent.EXTRA_TEXT, "Sharing Music");
                activity.startActivity(Intent.createChooser(intent, "Share File"));
            } catch (Exception e) {
                Toast.makeText(activity, R.string.toast_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * "Yes" runs delete, and any exception becomes a toast; "No" only closes the dialog.
     */
    private void showDeleteDialog(final int pos) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(activity.getString(R.string.are_you_sure))
                .setCancelable(true)
                .setPositiveButton(activity.getString(R.string.yes), (dialog, id) -> {
                    try {
                        delete(pos);
                    } catch (Exception e) {
                        Toast.makeText(activity, activity.getString(R.string.toast_error), Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(activity.getString(R.string.no), (dialog, id) -> {
                })
                .create();
        alertDialogBuilder.create().show();
    }

    /**
     * The database entry and the row are removed only if File.delete returns true; otherwise a
     * toast is shown and the list is unchanged.
     */
    private void delete(int position) {
        try {
            File file = new File(songList.get(position).getSongPath());
            if (file.delete()) {
                SongDatabaseHelper.deleteSongFromList(songList.get(position));
                deleteSuccess(position, file);
            } else
                Toast.makeText(activity, activity.getString(R.string.toast_error), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(activity, activity.getString(R.string.toast_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Drops the song from both lists, redraws the list, then broadcasts a media-scanner scan
     * request for the deleted file's URI.
     */
    private void deleteSuccess(int position, File file) {
        SongObject removedSong = songList.remove(position);
        // The backup list is unfiltered, so remove by object rather than by index
        backupSongList.remove(removedSong);
        notifyDataSetChanged();
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Callback from StorageHelper.AdapterNotification. The position comes from indexOf, so a song
     * not in songList gives -1, and remove(-1) throws.
     */
    @Override
    public void deleted(SongObject songObject) {
        deleteSuccess(songList.indexOf(songObject), new File(songObject.getSongPath()));
    }

    /**
     * View references for one row; getView makes a new one on each call, and its lambdas capture
     * it.
     */
    private class Holder {
        TextView songNameTextView, songArtistOrAlbumTextView;
        RelativeLayout menuDotsLayout;
        RippleView rippleView;
        ImageView dragHandle;
    }

}
