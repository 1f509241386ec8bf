/*
 * Lets the user replace an album's cover art in one of two ways: a Last.fm search by album or by
 * artist, or an image picked from another app. Search results fill a two-column grid, and a tapped
 * result comes back through artSelected, which downloads the bitmap with Picasso and saves it. A
 * gallery pick arrives in onActivityResult and is scaled to three quarters of the screen width. It
 * is then shown as a preview and saved only when the confirm card is tapped. Both save paths write
 * a file named after the album ID, record that name in DatabaseHelper, dismiss the dialog and may
 * ask MainActivity to redisplay the art.
 */
package com.zalrevio.musicplayer.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.zalrevio.lastfmwrapper.LastFm;
import com.zalrevio.lastfmwrapper.models.Album;
import com.zalrevio.lastfmwrapper.models.AlbumSearchBaseModel;
import com.zalrevio.lastfmwrapper.models.ArtistInfo;
import com.zalrevio.lastfmwrapper.models.ArtistSearchBaseModel;
import com.zalrevio.musicplayer.CustomApplication;
import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.adapters.AlbumArtAdapter;
import com.zalrevio.musicplayer.others.CommonUtils;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the adapter's ArtSelectedListener, so the result grid reports the chosen image URL
 * back to this dialog.
 */
public class AlbumArtChangerDialogFragment extends DialogFragment implements AlbumArtAdapter.ArtSelectedListener
{

    View view;
    String artistName,albumName;
    /**
     * Album ID used both as the database key and as the base of the saved file name, for example
     * 42 becomes "42.jpg".
     */
    long albumID;
    /**
     * Screen size filled by getScreenDim in onStart; it sizes the dialog window and the scaled
     * gallery image.
     */
    int scrWidth,scrHeight;
    /**
     * When true, saving always refreshes the shown art; when false, it refreshes only if the album
     * matches the last played one.
     */
    boolean fromPlayscreen;
    MainActivity activity;
    Context context;
    /**
     * Kept in a field so the Picasso target stays reachable while the download runs, because
     * Picasso holds targets only weakly.
     */
    Target target;

    TextView searchByAlbum,searchByArtist,searchArt,fromGallery,lastFMlink,headingText;
    /**
     * Search mode toggled by the album and artist labels; it starts as an album search, matching
     * the album name placed in the edit box.
     */
    boolean albumSearch=true;

    ImageView albumSelectedImageView,artistSelectedImageView,downloadedArtImageView;
    LinearLayout selectSearchLayout;
    EditText searchEditText;

    RecyclerView imagesRecyclerView;

    RelativeLayout darkLayout;

    private static final int PICK_IMAGE_CODE=100;

    CardView selectArtCard;

    private LottieAnimationView lottieAnimationView;

    private LastFm lastFm;

    /**
     * The argument keys, including "from Playscreen" with its space, must match the reads in
     * onCreateView exactly.
     */
    public static AlbumArtChangerDialogFragment newInstance(String artistName,String albumName,long albumID,boolean fromPlayscreen){
        AlbumArtChangerDialogFragment albumArtChangerDialogFragment =new AlbumArtChangerDialogFragment();
        Bundle bundle=new Bundle();
        bundle.putString("artist",artistName);
        bundle.putString("album",albumName);
        bundle.putLong("albumID",albumID);
        bundle.putBoolean("from Playscreen",fromPlayscreen);
        albumArtChangerDialogFragment.setArguments(bundle);
        return albumArtChangerDialogFragment;
    }

    @Override
    public void onAttach(@NonNull Context c){
        super.onAttach(c);
        context=c;
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        activity=(MainActivity)c;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_albumartchanger,container,false);

        lastFm = new LastFm("YOUR_LASTFM_API_KEY", "YOUR_LASTFM_SECRET",context);

        int themeColor= SharedPreferenceHandler.getThemeColor(context);

        artistName = getArguments().getString("artist", null);
        albumName = getArguments().getString("album", null);
        albumID = getArguments().getLong("albumID");
        fromPlayscreen = getArguments().getBoolean("from Playscreen");

        selectSearchLayout=view.findViewById(R.id.select_search_layout);

        searchByAlbum=view.findViewById(R.id.select_album_text);
        searchByArtist=view.findViewById(R.id.select_artist_text);
        searchArt=view.findViewById(R.id.search_art_textview);

        albumSelectedImageView=view.findViewById(R.id.album_selected_image);
        artistSelectedImageView=view.findViewById(R.id.artist_selected_image);

        searchEditText=view.findViewById(R.id.search_edittext);
        headingText=view.findViewById(R.id.heading_text);

        lottieAnimationView=view.findViewById(R.id.downloading_indicator);

        lastFMlink=view.findViewById(R.id.lastfm_link_text);

        fromGallery=view.findViewById(R.id.gallery_art_textview);

        imagesRecyclerView=view.findViewById(R.id.images_recycler_view);

        downloadedArtImageView=view.findViewById(R.id.downloaded_imageview);

        darkLayout=view.findViewById(R.id.dark_layout);

        selectArtCard=view.findViewById(R.id.select_art_cardview);

        // Prefills the box for the default album mode; the two label listeners swap in the album
        // or artist name and move the tick image.
        searchEditText.setText(albumName);
        headingText.setTextColor(themeColor);

        lastFMlink.setClickable(true);
        lastFMlink.setMovementMethod(LinkMovementMethod.getInstance());
        // The flag-taking Html.fromHtml overload exists only from API 24, so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            lastFMlink.setText(Html.fromHtml("Source <a href='http://www.last.fm/home'> LastFM </a>",Html.FROM_HTML_MODE_LEGACY));
        else
            lastFMlink.setText(Html.fromHtml("Source <a href='http://www.last.fm/home'> LastFM </a>"));

        searchByAlbum.setOnClickListener(v -> {
            albumSearch =true;
            searchEditText.setText(albumName);
            albumSelectedImageView.setVisibility(View.VISIBLE);
            artistSelectedImageView.setVisibility(View.GONE);
            CommonUtils.hideKeyboard(context,v);
        });

        searchByArtist.setOnClickListener(v -> {
            albumSearch =false;
            searchEditText.setText(artistName);
            artistSelectedImageView.setVisibility(View.VISIBLE);
            albumSelectedImageView.setVisibility(View.GONE);
            CommonUtils.hideKeyboard(context,v);
        });

        searchArt.setOnClickListener(v -> downloadAlbumArt(albumSearch));

        fromGallery.setOnClickListener(v-> selectAlbumArt());

        return view;
    }

    /**
     * Opens any app that returns an image; if no such app exists, a toast is shown instead of a
     * crash.
     */
    private void selectAlbumArt(){
        Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent,PICK_IMAGE_CODE);
        }catch (ActivityNotFoundException e){
            Toast.makeText(context,getString(R.string.toast_no_app_handle), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results from other request codes, from a cancelled pick and from an empty
        // intent.
        if(requestCode==PICK_IMAGE_CODE && resultCode== Activity.RESULT_OK && data!=null){
            Bitmap bitmap=null;
            try {
                InputStream inputStream = context.getContentResolver().openInputStream(data.getData());
                bitmap=BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                // decodeStream returns null for a file that is not a readable image.
                if (bitmap==null){
                    Toast.makeText(context,R.string.toast_error, Toast.LENGTH_LONG).show();
                    return;
                }
                // Keeps the aspect ratio at three quarters of the screen width, for example a 1080
                // px screen and a 1000x1500 image give 810x1215. It relies on scrWidth having been
                // set in onStart.
                bitmap=Bitmap.createScaledBitmap(bitmap,scrWidth*3/4,getImageHeight(bitmap,scrWidth*3/4),true);
                Uri uri=data.getData();
                String fileName=null,uriString=uri.toString(),extension;
                File uriFile=new File(uriString);
                // The display name comes from the content provider for content URIs, or from the
                // path for file URIs; any other scheme leaves it null and falls to the error
                // toast.
                if (uriString.startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        cursor = context.getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else if (uriString.startsWith("file://")) {
                    fileName = uriFile.getName();
                }

                if (fileName!=null){
                    int dotIndex=fileName.lastIndexOf('.');
                    // names without an extension are treated as unsupported
                    extension=dotIndex>=0?fileName.substring(dotIndex,fileName.length()).trim():"";
                    // The match is case-sensitive, so ".JPG" or ".PNG" goes to the toast branch.
                    if (extension.equals(".png") || extension.equals(".jpeg") || extension.equals(".jpg"))
                        albumArtSelected(bitmap,albumID,extension);
                    else
                        Toast.makeText(context,"PNG, JPEG and JPG only!", Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(context,R.string.toast_error, Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private int getImageHeight(Bitmap bitmap, int width) {
        // The height-to-width ratio is computed in float before multiplying, then truncated;
        // integer division would give 0 for any landscape image.
        return (int)((float) bitmap.getHeight() / bitmap.getWidth() * width);

    }

    /**
     * The typed text overwrites albumName or artistName, so the save toast later shows the
     * searched name. An empty box only sets an error on the field, and no request is sent.
     */
    private void downloadAlbumArt(boolean albumSearch)
    {
        CommonUtils.hideKeyboard(context,view);

        if(isOnline())
        {
            if(albumSearch)
            {
                albumName=searchEditText.getText().toString().trim();

                if(albumName.equalsIgnoreCase("") || albumName.length()<1)
                    searchEditText.setError(context.getString(R.string.cannot_be_empty));

                else {

                    // last fm
                    lastFm.searchAlbum(albumName).enqueue(new Callback<AlbumSearchBaseModel>() {
                        @Override
                        public void onResponse(@NonNull Call<AlbumSearchBaseModel> call, @NonNull Response<AlbumSearchBaseModel> response) {
                            // onDestroy clears context, so responses that arrive after the dialog
                            // is gone are dropped here.
                            if(context!=null)
                            {
                                AlbumSearchBaseModel albumSearchBaseModel=response.body();
                                try
                                {
                                    // A null body, null fields along the chain or an empty albums
                                    // array all throw, and the catch sends each of these cases to
                                    // the not-found state.
                                    if(albumSearchBaseModel.albumSearch.albumMatches.albums[0].image!=null)
                                    {

                                        showDownloadedAlbumImages(albumSearchBaseModel);
                                    }
                                    else
                                    {
                                        showArtNotFoundUI();
                                    }
                                }catch (Exception e){
                                    showArtNotFoundUI();
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<AlbumSearchBaseModel> call, @NonNull Throwable t) {
                         showArtNotFoundUI();
                        }
                    });

                    // Runs right after enqueue; Retrofit delivers its callbacks on the main thread
                    // later, so the loading state always appears before the result replaces it.
                    showArtDownloadingUI();

                }
            }

            else {

                artistName=searchEditText.getText().toString().trim();

                if(artistName.equalsIgnoreCase("") || artistName.length()<1)
                    searchEditText.setError(context.getString(R.string.cannot_be_empty));
                else{
                    // last fm

                    lastFm.searchArtist(artistName).enqueue(new Callback<ArtistSearchBaseModel>() {
                        @Override
                        public void onResponse(@NonNull Call<ArtistSearchBaseModel> call, @NonNull Response<ArtistSearchBaseModel> response) {
                            if(context!=null)
                            {
                                ArtistSearchBaseModel artistSearchBaseModel=response.body();
                                try
                                {
                                    // Same handling as the album branch: only a non-empty match
                                    // list whose first artist has images opens the grid.
                                    if(artistSearchBaseModel!=null && artistSearchBaseModel.artistSearch.artistMatches.artist[0].image!=null)
                                    {
                                        showDownloadedArtistImages(artistSearchBaseModel);
                                    }
                                    else
                                    {
                                        showArtNotFoundUI();
                                    }
                                }catch (Exception e){
                                    showArtNotFoundUI();
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<ArtistSearchBaseModel> call, @NonNull Throwable t) {
                            showArtNotFoundUI();
                        }
                    });

                    showArtDownloadingUI();

                }

            }
        }
        else Toast.makeText(context,context.getString(R.string.toast_internet_required), Toast.LENGTH_LONG).show();
    }

    /**
     * Hides every input, including the gallery option, and shows only the playing loading
     * animation; the other show methods undo this.
     */
    private void showArtDownloadingUI()
    {
        searchEditText.setVisibility(View.GONE);
        selectSearchLayout.setVisibility(View.GONE);
        searchArt.setVisibility(View.GONE);
        fromGallery.setVisibility(View.GONE);
        headingText.setVisibility(View.GONE);
        lastFMlink.setVisibility(View.GONE);
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();
        imagesRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Stops the animation and puts the search controls back so the user can edit the text and
     * retry.
     */
    private void showArtNotFoundUI()
    {
        searchEditText.setVisibility(View.VISIBLE);
        selectSearchLayout.setVisibility(View.VISIBLE);
        headingText.setVisibility(View.VISIBLE);
        lastFMlink.setVisibility(View.VISIBLE);
        lottieAnimationView.cancelAnimation();
        lottieAnimationView.setVisibility(View.GONE);
        searchArt.setVisibility(View.VISIBLE);
        try {
            Toast.makeText(context, R.string.toast_no_image_found, Toast.LENGTH_LONG).show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showDownloadedAlbumImages(AlbumSearchBaseModel albumSearchBaseModel)
    {
        lottieAnimationView.cancelAnimation();
        lottieAnimationView.setVisibility(View.GONE);
        headingText.setVisibility(View.VISIBLE);
        headingText.setText(R.string.select);
        imagesRecyclerView.setVisibility(View.VISIBLE);
        // The list is copied from the response array; passing this makes taps arrive in
        // artSelected.
        AlbumArtAdapter albumArtAdapter=new AlbumArtAdapter(context,new ArrayList<Album>(Arrays.asList(albumSearchBaseModel.albumSearch.albumMatches.albums)),this,true);
        imagesRecyclerView.setLayoutManager(new GridLayoutManager(context,2));
        imagesRecyclerView.setAdapter(albumArtAdapter);
    }

    private void showDownloadedArtistImages(ArtistSearchBaseModel artistSearchBaseModel){
        lottieAnimationView.cancelAnimation();
        lottieAnimationView.setVisibility(View.GONE);
        headingText.setVisibility(View.VISIBLE);
        headingText.setText(R.string.select);
        imagesRecyclerView.setVisibility(View.VISIBLE);
        // Same grid as the album results, built from the artist matches with the adapter's artist
        // constructor.
        AlbumArtAdapter albumArtAdapter=new AlbumArtAdapter(context,new ArrayList<ArtistInfo>(Arrays.asList(artistSearchBaseModel.artistSearch.artistMatches.artist)),this,1);
        imagesRecyclerView.setLayoutManager(new GridLayoutManager(context,2));
        imagesRecyclerView.setAdapter(albumArtAdapter);
    }

    /**
     * Counts a network that is still connecting as online; a null active network means offline.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //noinspection deprecation
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    @Override
    public void onStart(){
        super.onStart();
        // Returns when no dialog exists, which happens when the fragment is shown as a plain
        // embedded fragment.
        if(getDialog()==null)
            return;
        getScreenDim();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the current window attributes so that only the size changes, to the full screen
        // dimensions. The transparent background leaves the layout's own views as the only visible
        // frame.
        layoutParams.copyFrom(getDialog().getWindow().getAttributes());
        layoutParams.height=scrHeight;
        layoutParams.width=scrWidth;
        getDialog().getWindow().setAttributes(layoutParams);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    private void getScreenDim()
    {
        Display display=activity.getWindowManager().getDefaultDisplay();
        Point size =new Point();
        display.getSize(size);
        scrWidth= size.x;
        scrHeight= size.y;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Clearing these lets pending network and image callbacks detect the teardown through the
        // context null checks.
        activity=null;
        context=null;
    }

    /**
     * Shows the loading state, then saves on success or returns to the search controls on failure.
     */
    private void downloadAndSaveSelectedArt(String urlString){
        showArtDownloadingUI();
        target=new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                saveImage(bitmap,urlString);
            }
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                showArtNotFoundUI();
            }
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.get().load(urlString).into(target);
    }

    private void saveImage(Bitmap bitmap,String url)
    {
        if(context!=null)
        {
            String path=null;
            boolean pngName;
            // Treats the URL as PNG when its second-to-last character is 'n', as in "cover.png";
            // any other ending gets a ".jpg" name.
            pngName= url.charAt(url.length() - 2) == 'n';
            path=pngName?albumID+".png":albumID+".jpg";
            // Files go into the app-specific external directory, and createNewFile leaves an
            // existing file for the same album to be overwritten by the stream.
            File file = new File(CustomApplication.getContext().getExternalFilesDir(null), path);
            try {
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (Exception e) {
                Toast.makeText(context,R.string.toast_error, Toast.LENGTH_LONG).show();
                // On a write failure the dialog closes without touching the database, so the
                // earlier art mapping remains.
                getDialog().dismiss();
                return;
            }
            DatabaseHelper databaseHelper=new DatabaseHelper(CustomApplication.getContext());
            path=pngName?albumID+".png":albumID+".jpg";
            databaseHelper.putAlbumArtAlbumID(albumID,path);
            Toast.makeText(context,context.getString(R.string.toast_album_art_for)+" "+albumName+" "+ context.getString(R.string.toast_updated), Toast.LENGTH_LONG).show();
            getDialog().dismiss();
            // From the play screen the new art is always shown. From a song list it is shown only
            // when this album is the last played one, and the preference flag records that the
            // playing art changed.
            if(fromPlayscreen)
                activity.showSavedAlbumArt(albumID);
            else
            {
                if(albumID== SharedPreferenceHandler.getLastAlbum(context))
                {
                    activity.showSavedAlbumArt(albumID);
                    SharedPreferenceHandler.setPlayingAlbumArtChangedFromSonglist(context,true);
                }
            }
        }
    }

    /**
     * Only builds the preview and the confirm action; nothing is written until selectArtCard is
     * tapped. The albumID parameter shadows the field, and the lambda captures it along with the
     * bitmap and extension.
     */
    public void albumArtSelected(Bitmap bitmap,long albumID,String extension)
    {
        searchEditText.setVisibility(View.GONE);
        selectSearchLayout.setVisibility(View.GONE);
        searchArt.setVisibility(View.GONE);
        fromGallery.setVisibility(View.GONE);
        headingText.setVisibility(View.GONE);
        lastFMlink.setVisibility(View.GONE);

        downloadedArtImageView.setImageBitmap(bitmap);
        downloadedArtImageView.setVisibility(View.VISIBLE);
        darkLayout.setVisibility(View.VISIBLE);
        selectArtCard.setVisibility(View.VISIBLE);
        lottieAnimationView.cancelAnimation();
        lottieAnimationView.setVisibility(View.GONE);

        selectArtCard.setOnClickListener(v-> {
            // The extension keeps its leading dot, so ID 42 with ".png" becomes "42.png"; the same
            // string is stored in the database below.
            String path=albumID+extension;
            File file = new File(CustomApplication.getContext().getExternalFilesDir(null), path);
            try {
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context,R.string.toast_error, Toast.LENGTH_LONG).show();
                return;
            }
            DatabaseHelper databaseHelper = new DatabaseHelper(CustomApplication.getContext());
            databaseHelper.putAlbumArtAlbumID(albumID,albumID+extension);
            // Unlike saveImage, no spaces are added around albumName in this message.
            Toast.makeText(context,context.getString(R.string.toast_album_art_for)+albumName+
                    context.getString(R.string.toast_updated), Toast.LENGTH_LONG).show();
            getDialog().dismiss();
            if(fromPlayscreen)
                activity.showSavedAlbumArt(albumID);
            else
            {
                if(albumID== SharedPreferenceHandler.getLastAlbum(context))
                {
                    activity.showSavedAlbumArt(albumID);
                    SharedPreferenceHandler.setPlayingAlbumArtChangedFromSonglist(context,true);

                }
            }
        });
    }

    @Override
    public void artSelected(String selectedURL)
    {
        downloadAndSaveSelectedArt(selectedURL);
    }
}
