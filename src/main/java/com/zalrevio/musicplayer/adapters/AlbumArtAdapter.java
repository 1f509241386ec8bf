/*
 * Shows a grid of cover images for either albums or artists and reports the large image URL of the
 * tapped one to a listener. Each constructor first drops from the given list every entry without
 * usable images at index 2 and 3, sets the mode flag, and fixes the cell size at half the screen
 * width. Binding loads the index 2 image as a small preview, while a tap passes on the index 3
 * URL, so the filtering keeps both lookups in range.
 */
package com.zalrevio.musicplayer.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.lastfmwrapper.models.Album;
import com.zalrevio.lastfmwrapper.models.ArtistInfo;
import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;

public class AlbumArtAdapter  extends RecyclerView.Adapter<AlbumArtAdapter.ViewHolder>{

    private Context context;
    private ArrayList<Album> albumList;
    private ArrayList<ArtistInfo> artistList;
    private ArtSelectedListener listener;
    /**
     * True when built with the album list. Every later method picks albumList or artistList by
     * this flag, and the other list stays null.
     */
    private boolean albumType;

    private int imageDimension;

    private static final int PREVIEW_IMAGE_SIZE = 150;

    // The last parameter only tells this constructor apart from the artist one.
    public AlbumArtAdapter(Context context, ArrayList<Album> albumList, ArtSelectedListener listener, boolean overloadMarker){
        this.context = context;
        this.albumList = albumList;
        this.listener = listener;

        clearListWithNoAlbumArt();
        albumType = true;

        // Needs context to be assigned first, since getScreenWidth reads the display from it. For
        // example, a 1080 pixel wide screen gives square cells of 540.
        imageDimension = getScreenWidth()/2;
    }

    // The last parameter only tells this constructor apart from the album one.
    public AlbumArtAdapter(Context context, ArrayList<ArtistInfo> artistList, ArtSelectedListener listener, int overloadMarker){
        this.context = context;
        this.artistList = artistList;
        this.listener = listener;

        clearListWithNoArtistArt();
        albumType = false;

        imageDimension = getScreenWidth()/2;
    }

    public interface ArtSelectedListener{
        void artSelected(String url);
    }

    /**
     * Removes entries from the caller's list in place, using the iterator so removal during the
     * walk is allowed. An album is kept only if it has at least four images and both the third and
     * fourth URLs are non-empty, so one with three images or an empty fourth URL is removed.
     */
    private void clearListWithNoAlbumArt() {
        Iterator<Album> iterator = albumList.iterator();
        while (iterator.hasNext()){
            Album album = iterator.next();
            if(album.image.length > 3){
                if(TextUtils.isEmpty(album.image[2].imageUrl) || TextUtils.isEmpty(album.image[3].imageUrl))
                    iterator.remove();
            } else iterator.remove();
        }
    }

    /**
     * Applies the same rule to artists: four or more images, with non-empty URLs at index 2 and 3.
     */
    private void clearListWithNoArtistArt() {
        Iterator<ArtistInfo> iterator = artistList.iterator();
        while (iterator.hasNext()){
            ArtistInfo artistInfo = iterator.next();
            if(artistInfo.image.length > 3){
                if(TextUtils.isEmpty(artistInfo.image[2].imageUrl) || TextUtils.isEmpty(artistInfo.image[3].imageUrl))
                    iterator.remove();
            } else iterator.remove();
        }
    }

    @NonNull
    @Override
    public AlbumArtAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_art_list,parent,false);
        return new AlbumArtAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumArtAdapter.ViewHolder holder, int position) {
        // The preview is scaled to 150 by 150 and center-cropped, and is decoded as RGB_565, which
        // uses two bytes per pixel instead of four.
        if(albumType)
            Picasso.get()
                    .load(albumList.get(position).image[2].imageUrl)
                    .config(Bitmap.Config.RGB_565)
                    .resize(PREVIEW_IMAGE_SIZE, PREVIEW_IMAGE_SIZE)
                    .centerCrop()
                    .into(holder.artImageView);
        else Picasso.get()
                .load(artistList.get(position).image[2].imageUrl)
                .config(Bitmap.Config.RGB_565)
                .resize(PREVIEW_IMAGE_SIZE, PREVIEW_IMAGE_SIZE)
                .centerCrop()
                .into(holder.artImageView);

        holder.itemView.setOnClickListener(v -> {
            if(albumType)
                listener.artSelected(albumList.get(position).image[3].imageUrl);
            else listener.artSelected(artistList.get(position).image[3].imageUrl);
        });
    }

    @Override
    public int getItemCount() {
        if(albumType)
            return (albumList != null ? albumList.size() : 0);
        else return (artistList != null ? artistList.size() : 0);
    }

    /**
     * An inner class, so it can read imageDimension and make each cell's image view square when
     * the holder is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView artImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            artImageView = itemView.findViewById(R.id.art_image);
            artImageView.getLayoutParams().width = imageDimension;
            artImageView.getLayoutParams().height = imageDimension;
        }
    }

    private int getScreenWidth() {
        // Requires the context to be a MainActivity, or the cast throws ClassCastException.
        // Returns the display width in pixels.
        Display display = ((MainActivity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
}
