/*
 * Shows a list of similar artists, each with a square picture and a name, and opens the artist's
 * url in a viewing activity when a row is tapped. The constructor first removes, from the given
 * list itself, every artist without a usable third image entry, so binding can read image[2]
 * without checks. It then sets every picture's side to half the screen width, which each
 * ViewHolder applies when it is created.
 */
package com.zalrevio.musicplayer.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.lastfmwrapper.models.SimilarArtist;
import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;

public class SimilarArtistsAdapter extends RecyclerView.Adapter<SimilarArtistsAdapter.ViewHolder> {

    /**
     * Pictures are decoded at 150 by 150 px and then stretched to imageDimension on screen.
     */
    private final static int PREVIEW_IMAGE_SIZE = 150;
    private ArrayList<SimilarArtist> similarArtistList;
    private Context context;
    private int imageDimension;

    public SimilarArtistsAdapter(Context context, ArrayList<SimilarArtist> similarArtistList) {
        this.context = context;
        this.similarArtistList = similarArtistList;
        clearListWithNoArtistArt();
        // For a screen 1080 px wide, each picture is 540 px square.
        imageDimension = getScreenWidth() / 2;
    }

    //clear the list without artist art
    private void clearListWithNoArtistArt() {
        Iterator<SimilarArtist> iterator = similarArtistList.iterator();
        while (iterator.hasNext()) {
            SimilarArtist similarArtist = iterator.next();
            // The length check comes first, so image[2] is read only when it exists. The iterator
            // removes entries from the caller's list in place.
            if (similarArtist.image.length < 3 || TextUtils.isEmpty(similarArtist.image[2].imageUrl))
                iterator.remove();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.similar_artist_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.artistName.setText(similarArtistList.get(position).name);

        //load the artist image
        Picasso.get().load(similarArtistList.get(position).image[2].imageUrl)
                .resize(PREVIEW_IMAGE_SIZE, PREVIEW_IMAGE_SIZE).centerCrop().config(Bitmap.Config.RGB_565).into(holder.artistImage);

        // open the lastFM artist page
        holder.itemView.setOnClickListener(view -> {
            // The listener captures position when the row is bound. The url must parse into
            // something an activity can open, or startActivity throws.
            String url = similarArtistList.get(position).url;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);

        });
    }

    @Override
    public int getItemCount() {
        return similarArtistList == null ? 0 : similarArtistList.size();
    }

    /**
     * Non-static, so it can read the adapter's imageDimension.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView artistImage;
        TextView artistName;

        public ViewHolder(View itemView) {
            super(itemView);

            artistImage = itemView.findViewById(R.id.artist_image);
            // Width and height are set equal, so the picture is always square.
            artistImage.getLayoutParams().width = imageDimension;
            artistImage.getLayoutParams().height = imageDimension;

            artistName = itemView.findViewById(R.id.artist_name_text_view);
        }
    }

    private int getScreenWidth() {
        // The context must be a MainActivity for this cast to work.
        Display display = ((MainActivity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
}
