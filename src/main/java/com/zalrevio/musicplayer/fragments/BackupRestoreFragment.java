/*
 * Lets the user back up and restore either saved lyrics or playlists from a full-screen dialog,
 * with the mode taken from the int argument given to newInstance. A backup reads everything from
 * DatabaseHelper, turns it into JSON with Gson, and writes it on an I/O thread to a dated
 * ".crimson" file in a "Crimson" folder on external storage. A restore opens the system picker,
 * checks that the chosen name ends in ".crimson", reads the text, parses it into the matching
 * backup object and hands it to DatabaseHelper on an I/O thread. Each background job reports back
 * on the main thread with a toast and hides the shared progress dialog.
 */
package com.zalrevio.musicplayer.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.objects.LyricsList;
import com.zalrevio.musicplayer.others.objects.PlaylistBackupObject;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BackupRestoreFragment extends DialogFragment {
    /**
     * Mode values for newInstance; the class only ever compares against LYRICS_TYPE.
     */
    public static final int LYRICS_TYPE = 1;
    public static final int PLAYLISTS_TYPE  =2;
    /**
     * Bundle key under which newInstance stores the mode and onCreateView reads it back.
     */
    private static final String RESTORE_TYPE_INTENT = "restore_type_intent";

    DatabaseHelper databaseHelper;
    View view;
    Context context;
    TextView headingTextView, backupTextView, restoreTextView;
    private int scrWidth,scrHeight;
    MainActivity activity;
    /**
     * One progress dialog shared by every backup and restore: shown before a job starts and
     * dismissed in both its success and its error callback.
     */
    ProgressDialog progressDialog;
    /**
     * Set in onCreateView and read again by writeToFile on the I/O thread to choose the file name
     * prefix.
     */
    private int type;
    /**
     * The background backups and restores, cancelled in onDestroy so that no result reaches a
     * destroyed fragment.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Request codes that tell onActivityResult which picker answered, and so whether the file is
     * parsed as lyrics or as playlists.
     */
    private static final int PICK_LYRICS_FILE_CODE = 945;
    private static final int PICK_PLAYLIST_FILE_CODE = 946;


    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        context = ctx;
        activity=(MainActivity) context;
    }

    /**
     * Passes the mode through the arguments bundle, which Android keeps when it recreates the
     * fragment, instead of through a constructor.
     */
    public static BackupRestoreFragment newInstance(int fragmentType) {
        BackupRestoreFragment fragment = new BackupRestoreFragment();
        Bundle args = new Bundle();
        args.putInt(RESTORE_TYPE_INTENT,fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_backup_restore_lyrics, container, false);
        int themeColor = SharedPreferenceHandler.getThemeColor(context);
        // Any value other than LYRICS_TYPE is handled as playlist mode throughout this
        // class.
        type = getArguments().getInt(RESTORE_TYPE_INTENT);

        databaseHelper = new DatabaseHelper(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.working_on_update));
        progressDialog.setCancelable(false);

        headingTextView = view.findViewById(R.id.heading_text);
        backupTextView = view.findViewById(R.id.backup_text);
        restoreTextView = view.findViewById(R.id.restore_text);

        headingTextView.setTextColor(themeColor);

        if (type==LYRICS_TYPE){
            headingTextView.setText(R.string.backup_restore_lyrics);
        }
        else {
            headingTextView.setText(R.string.backup_restore_playlist);

        }


        // Each click checks type, so the same two buttons start either the lyrics flow or the
        // playlist flow.
        backupTextView.setOnClickListener(view -> {
            if (type == LYRICS_TYPE)
                backupLyrics();
            else
                showBackupPlaylistDialog();
        });

        restoreTextView.setOnClickListener(view -> {
            if (type==LYRICS_TYPE)
                selectLyricsFile();
            else
                showRestorePlaylistDialog();
        });

        return view;
    }

    /**
     * A null result from getAllLyrics is treated as nothing saved, so only a toast is shown and no
     * file is written; otherwise the JSON is built on the main thread and only the file write goes
     * to the I/O thread.
     */
    private void backupLyrics() {
        LyricsList lyricsList = databaseHelper.getAllLyrics();

        if (lyricsList==null){
            Toast.makeText(context,R.string.no_saved_lyrics,Toast.LENGTH_LONG).show();
        }else {
            String json = new Gson().toJson(lyricsList);
            progressDialog.show();
            subscriptions.add(Single.fromCallable(()->writeToFile(json))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            .subscribe(fileName -> {
                // writeToFile returns null when writing failed, so null is shown as an error;
                // otherwise the toast shows the folder and the generated name.
                if (fileName==null)
                    Toast.makeText(context,R.string.toast_error,Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context,getString(R.string.saved_at)+" Internal/Crimson/"+fileName,Toast.LENGTH_LONG).show();

                progressDialog.dismiss();
            },throwable -> {
                    progressDialog.dismiss();
                    Toast.makeText(context,R.string.toast_error,Toast.LENGTH_SHORT).show();
            }));
        }
    }

    /**
     * Accepts content of any MIME type, so the extension check in onActivityResult is what filters
     * the user's choice; with no app able to pick content, a toast is shown instead.
     */
    private void selectLyricsFile(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*"); //all files
        try {
            startActivityForResult(intent, PICK_LYRICS_FILE_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, getString(R.string.toast_no_app_handle), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for confirmation first; only the positive button starts backupPlaylists, while cancel
     * or tapping outside just closes the dialog.
     */
    private void showBackupPlaylistDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.backup_playlist_note))
                .setCancelable(true)
                .setPositiveButton("Ok", (dialog, id) -> {
                    backupPlaylists();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {

                 }).create();
         builder.create().show();
    }

    /**
     * Works like backupLyrics but has no empty check, so whatever getPlaylistBackup returns is
     * serialized and written.
     */
    private void backupPlaylists() {
        PlaylistBackupObject playlistBackupObject = databaseHelper.getPlaylistBackup();

        String json = new Gson().toJson(playlistBackupObject);
        progressDialog.show();
        subscriptions.add(Single.fromCallable(()->writeToFile(json))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileName -> {
                    if (fileName==null)
                        Toast.makeText(context,R.string.toast_error,Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(context,getString(R.string.saved_at)+" Internal/Crimson/"+fileName,Toast.LENGTH_LONG).show();

                    progressDialog.dismiss();
                },throwable -> {
                    progressDialog.dismiss();
                    Toast.makeText(context,R.string.toast_error,Toast.LENGTH_SHORT).show();
                }));

    }

    /**
     * Shows a note before the picker; only the positive button goes on to selectPlaylistFile.
     */
    private void showRestorePlaylistDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.restore_playlist_note))
                .setCancelable(true)
                .setPositiveButton("Ok", (dialog, id) -> {
                    selectPlaylistFile();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> { }).create();
        builder.create().show();

    }

    private void selectPlaylistFile(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*"); //all files
        try {
            startActivityForResult(intent, PICK_PLAYLIST_FILE_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, getString(R.string.toast_no_app_handle), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Reads the whole content through the ContentResolver, which serves both content and file
     * URIs. readLine drops line breaks and they are not added back, so lines are joined directly,
     * which JSON tolerates because breaks between tokens are only whitespace. On an IOException,
     * including a missing file from openInputStream, the error is logged and whatever was read so
     * far is returned, possibly an empty string.
     */
    private String readTextFile(Uri uri) {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(context.getContentResolver().openInputStream(uri)));
            String line = "";
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }
        return builder.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            String uriString = uri.toString();
            File uriFile = new File(uriString);
            String filename=null;

            // For content URIs the name comes from the provider's DISPLAY_NAME column, because the
            // URI path need not hold the real file name; for file URIs the last path segment is
            // used, and any other scheme leaves filename null.
            if (uriString.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        filename = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (uriString.startsWith("file://")) {
                filename = uriFile.getName();
            }

            // if filename is null then it is invalid file
            if (filename==null){
                Toast.makeText(context,R.string.toast_error,Toast.LENGTH_LONG).show();
                return;
            }

            // if wrong backup file provided
            int dotIndex = filename.lastIndexOf('.');
            if (dotIndex < 0){
                Toast.makeText(context,R.string.lyrics_backup_file_error,Toast.LENGTH_LONG).show();
                return;
            }
            String fileExtension=  filename.substring(dotIndex, filename.length());
            if (!fileExtension.trim().equals(".crimson")){
                Toast.makeText(context,R.string.lyrics_backup_file_error,Toast.LENGTH_LONG).show();
                return;
            }

            String text = readTextFile(uri);
            Gson gson = new Gson();
            // Any request code other than the lyrics one is restored as playlists. Content that is
            // not JSON is refused like a file of another kind.
            try {
                if (requestCode==PICK_LYRICS_FILE_CODE){
                    restoreLyrics(gson.fromJson(text,LyricsList.class));
                }else {
                    restorePlaylist(gson.fromJson(text, PlaylistBackupObject.class));
                }
            } catch (JsonSyntaxException e) {
                Toast.makeText(context,R.string.lyrics_backup_file_error,Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs DatabaseHelper.restoreLyrics on the I/O thread; its boolean result picks the success or
     * error toast, a thrown exception also ends in the error toast, and the progress dialog is
     * dismissed on each of these paths.
     */
    private void restoreLyrics(LyricsList lyricsList) {
        progressDialog.show();
        subscriptions.add(Single.fromCallable(()->databaseHelper.restoreLyrics(lyricsList))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status ->
                {
                    if (status){
                    Toast.makeText(context,R.string.restored,Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                    else {
                        Toast.makeText(context,R.string.toast_error,Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                },throwable -> {
                    Toast.makeText(context,R.string.toast_error,Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }));
    }


    /**
     * Same flow as restoreLyrics, with DatabaseHelper.restorePlaylists doing the work.
     */
    private void restorePlaylist(PlaylistBackupObject playlistBackupObject) {
        progressDialog.show();
        subscriptions.add(Single.fromCallable(()->databaseHelper.restorePlaylists(playlistBackupObject))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status ->
                {
                    if (status){
                        Toast.makeText(context,R.string.restored,Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                    else {
                        Toast.makeText(context,R.string.toast_error,Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                },throwable -> {
                    Toast.makeText(context,R.string.toast_error,Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }));
    }


    /**
     * Runs on the I/O thread. The name is the mode prefix plus today's date as a two-digit day,
     * two-digit month and four-digit year, so a second backup of the same mode on the same day
     * writes to the same name, and FileWriter without the append flag replaces the earlier
     * content. Returns that name, or null on any exception.
     */
    private String writeToFile( String json){
        String fileName;
        if (type == LYRICS_TYPE){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            fileName = "lyrics-backup-" + simpleDateFormat.format(Calendar.getInstance().getTime())+".crimson";
        }else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            fileName = "playlists-backup-" + simpleDateFormat.format(Calendar.getInstance().getTime())+".crimson";
        }

        // mkdirs returns false both when creation fails and when the folder already exists, so the
        // result is only logged; a folder that really can't be made shows up as an exception from
        // FileWriter below.
        File dir = new File(Environment.getExternalStorageDirectory(), "Crimson");
        if(!dir.mkdirs())
            Log.d("DDDD","Directory not created");

        FileWriter out = null;
        try {
            out = new FileWriter(new File(dir, fileName));
            out.append(json);
            out.flush();
            out.close();
        } catch (Exception e) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
        return fileName;
    }

    @Override
    public void onStart() {

        super.onStart();
        if (getDialog() == null) {
            return;
        }
        getScreenDim();

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getDialog().getWindow().getAttributes());
        layoutParams.height = scrHeight;
        layoutParams.width = scrWidth;
        getDialog().getWindow().setAttributes(layoutParams);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Stores the default display's size in pixels in scrWidth and scrHeight for onStart.
     */
    private void getScreenDim() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        scrWidth = size.x;
        scrHeight = size.y;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the running backup or restore, then drops the references to the activity.
        subscriptions.unsubscribe();
        activity = null;
        context = null;
    }
}
