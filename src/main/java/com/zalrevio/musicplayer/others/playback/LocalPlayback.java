package com.zalrevio.musicplayer.others.playback;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.zalrevio.musicplayer.CustomApplication;
import com.zalrevio.musicplayer.others.DatabaseHelper;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;
import com.zalrevio.musicplayer.others.objects.SongObject;
import com.zalrevio.musicplayer.service.MediaPlaybackService;

import java.io.IOException;

/**
 * Playback backed by a single MediaPlayer. It tracks a PlaybackStateCompat state, follows audio
 * focus, pauses when audio becomes noisy, and attaches an Equalizer and BassBoost to the player's
 * audio session.
 */
public class LocalPlayback implements Playback, AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    private static final String TAG = "Local Playback";

    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED = 2;

    private static final float VOLUME_DUCK = 0.2f;
    private static final float VOLUME_NORMAL = 1.0f;

    private int mState;
    /**
     * This field is volatile, so position reads see writes made on another thread.
     */
    private volatile int mCurrentPosition;

    // Type of audio focus we have:
    private int audioFocus = AUDIO_NO_FOCUS_NO_DUCK;
    private final AudioManager mAudioManager;
    private MediaPlayer mediaPlayer;
    private QueueManager queueManager;

    // we have to hold the "Play when ready" here
    private boolean mPlayOnFocusGain;
    /**
     * This ID is only stored and returned here and is independent of mCurrentSong.
     */
    private long mCurrentSongID;

    private Callback playbackManagerCallback;

    private final Context mContext;
    private final WifiManager.WifiLock mWifiLock;
    private SongObject mCurrentSong;
    /**
     * On noisy audio, a CMD_PAUSE intent is sent to MediaPlaybackService instead of calling
     * pause() here.
     */
    private final BroadcastReceiver audioNoisyReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                Log.d(TAG, "Headphones disconnected");
                if (isPlaying()) {
                    Intent i = new Intent(context, MediaPlaybackService.class);
                    i.setAction("com.zalrevio.musicplayer.ACTION_CMD");
                    i.putExtra("CMD_NAME", "CMD_PAUSE");
                    mContext.startService(i);
                }
            }
        }
    };
    private volatile boolean audioNoisyReceiverRegistered;
    private String preset;
    private DatabaseHelper databaseHelper;
    private Equalizer equalizer;
    private BassBoost bassBoost;

    private int bandMax;
    private int bandMin;
    private static final short MAX_BASS_BOOST = 1000;

    public LocalPlayback(Context context, QueueManager queueManager) {
        this.mContext = context;
        this.queueManager = queueManager;
        this.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.mState = PlaybackStateCompat.STATE_NONE;

        // Create the Wifi lock (this does not acquire the lock, this just
        // creates it)
        this.mWifiLock = ((WifiManager) context
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "uAmp_lock");

        this.databaseHelper = new DatabaseHelper(context);

    }

    final private IntentFilter mAudioNoisyIntentFilter =
            new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);


    @Override
    public void start() {

    }

    @Override
    public void stop(boolean notifyCallback) {
        // The callback hears STOPPED before focus, the receiver and the player are released.
        mState = PlaybackStateCompat.STATE_STOPPED;
        if (notifyCallback && playbackManagerCallback != null) {
            playbackManagerCallback.onPlaybackStatusChanged(mState);
        }
        // The position is read before relaxResources nulls the player. Afterwards
        // getCurrentStreamPosition can only return this cached value.
        mCurrentPosition = getCurrentStreamPosition();
        // Give up Audio focus
        giveUpAudioFocus();
        unregisterAudioNoisyReceiver();
        // Relax all resources
        relaxResources(true);

    }

    @Override
    public void setState(int state) {
        this.mState = state;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public boolean isConnected() {
        // This always reports connected.
        return true;
    }

    @Override
    public boolean isPlaying() {
        // This counts as playing while a start is still pending (mPlayOnFocusGain), for example
        // during prepare or after a non-duckable focus loss. The noisy receiver can therefore
        // pause a player that is silent only because it lacks focus.
        return mPlayOnFocusGain || (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    @Override
    public void updateLastKnownStreamPosition() {
        if (mediaPlayer != null) {
            mCurrentPosition = mediaPlayer.getCurrentPosition();
        }
    }

    @Override
    public int getCurrentStreamPosition() {
        // Once the player is released, this returns the last cached position.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : mCurrentPosition;
    }

    @Override
    public void play(SongObject song) {
        mPlayOnFocusGain = true;
        tryToGetAudioFocus();
        boolean mediaHasChanged;
        registerAudioNoisyReceiver();

        // The first call seeds mCurrentSong so the comparison below has something to compare
        // against. Because mState is not PAUSED yet, that first call still loads the song.
        if (mCurrentSong == null) {
            mCurrentSong = song;
        }

        // Repeat mode forces a reload even for the same song, so a repeated track restarts from
        // position 0. A paused song still resumes where it was paused.
        if (song.getSongID() != mCurrentSong.getSongID() || (SharedPreferenceHandler.getRepeatMode(mContext) && mState != PlaybackStateCompat.STATE_PAUSED)) {
            mediaHasChanged = true;
            mCurrentSong = song;

        } else {
            mediaHasChanged = false;
        }

        if (mediaHasChanged) {
            mCurrentPosition = 0;
        }

        // The kept player is resumed only when paused, on the same song, with the player still
        // alive. Every other case reloads the song.
        if (mState == PlaybackStateCompat.STATE_PAUSED && !mediaHasChanged && mediaPlayer != null) {
            configMediaPlayerState();
        } else {
            // relaxResources(false) keeps the player and releases the Wifi lock.
            // createMediaPlayerIfNeeded then resets it, so setDataSource can be called again.
            mState = PlaybackStateCompat.STATE_STOPPED;
            relaxResources(false);

            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media
                    .EXTERNAL_CONTENT_URI, mCurrentSong.getSongID());

            try {
                createMediaPlayerIfNeeded();
                // BUFFERING is set before prepareAsync. onPrepared then runs
                // configMediaPlayerState, which starts playback because mPlayOnFocusGain is true.
                // For a reload of the same song with a saved position of 42000 ms, the prepared
                // player is at 0, so it seeks to 42000 and onSeekComplete starts it.
                mState = PlaybackStateCompat.STATE_BUFFERING;
                // The play count is recorded when loading begins, before setDataSource can throw.
                databaseHelper.updateMostPlayed(song.getCustomId());
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                mediaPlayer.setDataSource(CustomApplication.getContext(), uri);

                // Starts preparing the media player in the background. When it's done, it will call
                // our OnPreparedListener (that is, the onPrepared() method on this class, since we set
                // the listener to 'this').
                //
                // Until the media player is prepared, we *cannot* call start() on it!
                mediaPlayer.prepareAsync();

                // Hold a Wifi lock, which prevents the Wifi radio from going to
                // sleep while the song is playing.
                mWifiLock.acquire();

                if (playbackManagerCallback != null) {
                    playbackManagerCallback.onPlaybackStatusChanged(mState);
                }

            } catch (IOException ex) {

                // On IOException only onError is reported; no status change is sent. Nothing was
                // loaded, so no start is left pending.
                mState = PlaybackStateCompat.STATE_ERROR;
                mPlayOnFocusGain = false;
                Log.e(TAG, ex + "Exception playing song");
                if (playbackManagerCallback != null) {
                    playbackManagerCallback.onError(ex.getMessage());
                }
            }

        }
    }

    @Override
    public void pause() {
        // Only a PLAYING state actually pauses the player. From any other state this records
        // PAUSED and drops a start still pending from prepare or a lost focus.
        if (mState == PlaybackStateCompat.STATE_PLAYING) {
            // Pause media player and remember the position.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                // The saved position decides, on resume, between starting directly and seeking
                // first.
                mCurrentPosition = mediaPlayer.getCurrentPosition();
            }
            // while paused, retain the MediaPlayer but release the Wifi lock
            relaxResources(false);
        } else {
            mPlayOnFocusGain = false;
        }

        // Set the state
        mState = PlaybackStateCompat.STATE_PAUSED;

        // Inform the callback that the state has changed
        if (playbackManagerCallback != null) {
            playbackManagerCallback.onPlaybackStatusChanged(mState);
        }

        unregisterAudioNoisyReceiver();

    }

    @Override
    public void seekTo(int position) {
        Log.d(TAG, "seekTo called with " + position);

        // With no player, the position is kept. The next same-song load then seeks to it after
        // prepare.
        if (mediaPlayer == null) {
            // If we do not have a current media player, simply update the current position
            mCurrentPosition = position;
        } else {
            // Only a player that was playing becomes BUFFERING, so onSeekComplete restarts it. A
            // paused player seeks and stays paused.
            if (mediaPlayer.isPlaying()) {
                mState = PlaybackStateCompat.STATE_BUFFERING;
            }
            registerAudioNoisyReceiver();
            mediaPlayer.seekTo(position);

            // Inform the callback that the state has changed
            if (playbackManagerCallback != null) {
                playbackManagerCallback.onPlaybackStatusChanged(mState);
            }


        }
    }

    @Override
    public void setCallback(Callback callback) {
        this.playbackManagerCallback = callback;
    }

    @Override
    public void setCurrentStreamPosition(int position) {
        this.mCurrentPosition = position;
    }

    @Override
    public void setCurrentSongID(long songID) {
        this.mCurrentSongID = songID;
    }

    @Override
    public long getCurrentMediaId() {
        return this.mCurrentSongID;
    }

    private void tryToGetAudioFocus() {
        Log.d(TAG, "tryToGetAudioFocus");
        // A denied request records NO_FOCUS_NO_DUCK. configMediaPlayerState then won't start, and
        // mPlayOnFocusGain stays true until a GAIN arrives.
        if (audioFocus != AUDIO_FOCUSED) {
            int result = mAudioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocus = AUDIO_FOCUSED;
            } else audioFocus = AUDIO_NO_FOCUS_NO_DUCK;

        }
    }

    private void giveUpAudioFocus() {
        Log.d(TAG, "giveUpAudioFocus");
        // The flag is cleared only when the abandon request is granted.
        if (audioFocus == AUDIO_FOCUSED
                && mAudioManager.abandonAudioFocus(this)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocus = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    private void configMediaPlayerState() {
        Log.d(TAG, "configMediaPlayerState. audioFocus=" + audioFocus);
        // The effects are made once for the player's session and set again on every call, on
        // prepare, focus change and resume. With no player the calls throw and their own catch
        // blocks swallow the error.
        if (SharedPreferenceHandler.getEqualizerOn(CustomApplication.getContext())) {
            setEqualizer();
            setBassBoost();

        } else {
            // Turned off in Settings: the effects already made stop changing the sound.
            if (equalizer != null) equalizer.setEnabled(false);
            if (bassBoost != null) bassBoost.setEnabled(false);
        }
        // Without focus and without ducking, only a PLAYING state is paused. mPlayOnFocusGain is
        // left as it is.
        if (audioFocus == AUDIO_NO_FOCUS_NO_DUCK) {
            // If we don't have audio focus and can't duck, we have to pause.
            if (mState == PlaybackStateCompat.STATE_PLAYING) {
                pause();
            }
        } else { // we have audio focus:

            registerAudioNoisyReceiver();

            if (audioFocus == AUDIO_NO_FOCUS_CAN_DUCK) {
                if (mediaPlayer != null) {

                    // While ducking, playback continues at 0.2 volume.
                    mediaPlayer.setVolume(VOLUME_DUCK, VOLUME_DUCK); // we'll be relatively quiet
                }
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(VOLUME_NORMAL, VOLUME_NORMAL);
                }


            }

            // If we were playing when we lost focus, we need to resume playing.
            if (mPlayOnFocusGain) {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    Log.d(TAG, "configMediaPlayerState startMediaPlayer. seeking to " + mCurrentPosition);
                    // A player already at the saved position starts at once. Otherwise it seeks,
                    // stays BUFFERING, and onSeekComplete starts it.
                    if (mCurrentPosition == mediaPlayer.getCurrentPosition()) {
                        mediaPlayer.start();
                        mState = PlaybackStateCompat.STATE_PLAYING;
                    } else {
                        mediaPlayer.seekTo(mCurrentPosition);
                        mState = PlaybackStateCompat.STATE_BUFFERING;
                    }
                }
                // The flag is cleared once focus is held, whether or not a start was issued.
                mPlayOnFocusGain = false;
            }
        }
        if (playbackManagerCallback != null) {
            playbackManagerCallback.onPlaybackStatusChanged(mState);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "onAudioFocusChange. focusChange=" + focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // We have gained focus:
            audioFocus = AUDIO_FOCUSED;

        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // We have lost focus. If we can duck (low playback volume), we can keep playing.
            // Otherwise, we need to pause the playback.
            boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            audioFocus = canDuck ? AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;

            // If we are playing, we need to reset media player by calling configMediaPlayerState
            // with mAudioFocus properly set.
            if (mState == PlaybackStateCompat.STATE_PLAYING && !canDuck) {
                // If we don't have audio focus and can't duck, we save the information that
                // we were playing, so that we can resume playback once we get the focus back.
                mPlayOnFocusGain = true;
            }
        } else {
            Log.e(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: " + focusChange);
        }

        // This runs for every focus change, including ignored ones, so volume and state follow
        // audioFocus.
        configMediaPlayerState();

    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        Log.d(TAG, "onSeekComplete from MediaPlayer:" + player.getCurrentPosition());
        // Playback is started only after a seek that was issued while playing or resuming.
        if (mState == PlaybackStateCompat.STATE_BUFFERING) {
            registerAudioNoisyReceiver();
            this.mediaPlayer.start();
            mState = PlaybackStateCompat.STATE_PLAYING;
        }

        // Inform the callback that the state has changed
        if (playbackManagerCallback != null) {
            playbackManagerCallback.onPlaybackStatusChanged(mState);

        }

    }

    @Override
    public void onCompletion(MediaPlayer player) {
        Log.d(TAG, "onCompletion from MediaPlayer");
        if (playbackManagerCallback != null) {
            playbackManagerCallback.onCompletion();
        }


    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Log.e(TAG, "onPrepared from MediaPlayer");
        configMediaPlayerState();

    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.e(TAG, "Media player error: what=" + what + ", extra=" + extra);
        if (playbackManagerCallback != null) {
            playbackManagerCallback.onError("MediaPlayer error " + what +
                    " (" + extra + ")");

        }
        // Returning true means MediaPlayer will not also call onCompletion after this error.
        return true; // true indicates we handled the error
    }

    private void createMediaPlayerIfNeeded() {
        Log.d(TAG, "createMediaPlayerIfNeeded. needed? " + (mediaPlayer == null));
        // A new player gets its wake mode and listeners once. An existing player is reset to idle
        // so it can take a new data source.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            // Make sure the media player will acquire a wake-lock while
            // playing. If we don't do that, the CPU might go to sleep while the
            // song is playing, causing playback to stop.
            mediaPlayer.setWakeMode(mContext.getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);

            // we want the media player to notify us when it's ready preparing,
            // and when it's done playing:
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);

        } else {
            mediaPlayer.reset();
        }
    }

    @Override
    public void setCustomEqualizer(final Bundle bundle) {
        try {
            // The equalizer must already exist, which setEqualizer ensures. If it is null, the
            // outer catch swallows the error and no band changes.
            bandMin = equalizer.getBandLevelRange()[0];
            bandMax = equalizer.getBandLevelRange()[1];
            // offset between the stored bar values and the equalizer band levels
            int mean = (bandMax + Math.abs(bandMin)) / 2;
            int initialBand1 = 0;
            int initialBand2 = 0;
            int initialBand3 = 0;
            int initialBand4 = 0;
            int initialBand5 = 0;

            if (bundle.getBoolean("Initial Custom preset")) {
                int band1 = SharedPreferenceHandler.getCustomBand1(CustomApplication.getContext());
                int band2 = SharedPreferenceHandler.getCustomBand2(CustomApplication.getContext());
                int band3 = SharedPreferenceHandler.getCustomBand3(CustomApplication.getContext());
                int band4 = SharedPreferenceHandler.getCustomBand4(CustomApplication.getContext());
                int band5 = SharedPreferenceHandler.getCustomBand5(CustomApplication.getContext());

                // Integer.MIN_VALUE marks a band with no stored value, and that band is set to
                // level 0.
                initialBand1 = band1 == Integer.MIN_VALUE ? 0 : band1 - mean;
                initialBand2 = band2 == Integer.MIN_VALUE ? 0 : band2 - mean;
                initialBand3 = band3 == Integer.MIN_VALUE ? 0 : band3 - mean;
                initialBand4 = band4 == Integer.MIN_VALUE ? 0 : band4 - mean;
                initialBand5 = band5 == Integer.MIN_VALUE ? 0 : band5 - mean;

            } else {
                initialBand1 = bundle.getInt("Band Bar 1") - mean;
                initialBand2 = bundle.getInt("Band Bar 2") - mean;
                initialBand3 = bundle.getInt("Band Bar 3") - mean;
                initialBand4 = bundle.getInt("Band Bar 4") - mean;
                initialBand5 = bundle.getInt("Band Bar 5") - mean;
            }
            try {
                // Exactly five bands (0–4) are assumed. On an equalizer with fewer bands the call
                // throws, and the bands already set keep their new levels.
                equalizer.setBandLevel((short) 0, (short) initialBand1);
                equalizer.setBandLevel((short) 1, (short) initialBand2);
                equalizer.setBandLevel((short) 2, (short) initialBand3);
                equalizer.setBandLevel((short) 3, (short) initialBand4);
                equalizer.setBandLevel((short) 4, (short) initialBand5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setBassBoost(int strength) {
        try {

            if (bassBoost == null) {
                // This is created only when the player has none yet, bound to its session.
                // BassBoost strength ranges from 0 to 1000.
                bassBoost = new BassBoost(0, mediaPlayer.getAudioSessionId());
                bassBoost.setEnabled(true);
            }

            if (bassBoost != null && bassBoost.getStrengthSupported()) {
                bassBoost.setStrength((short) strength);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setEqualizer(String preset) {
        this.preset = preset;
        setEqualizerBands(preset);
    }

    private void setEqualizer() {
        try {
            // The band range is read from this equalizer and stored in preferences.
            if (equalizer == null) {
                equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
                // A new equalizer starts at default levels, whatever preset the last one had.
                preset = null;
            }
            equalizer.setEnabled(true);
            bandMin = equalizer.getBandLevelRange()[0];
            bandMax = equalizer.getBandLevelRange()[1];
            SharedPreferenceHandler.setBandMax(CustomApplication.getContext(), bandMax);
            SharedPreferenceHandler.setBandMin(CustomApplication.getContext(), bandMin);

            // Precedence is the song's stored preset, then the custom bands, then the global
            // equalizer mode.
            String songPreset = mCurrentSong != null ? databaseHelper.returnSongPreset(mCurrentSong.getCustomId()) : null;
            if (songPreset != null) {
                preset = songPreset;
                setEqualizerBands(songPreset);
            } else if (SharedPreferenceHandler.getIsPresetCustom(CustomApplication.getContext())) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("Initial Custom preset", true);
                setCustomEqualizer(bundle);

            } else {
                String equalizerMode = SharedPreferenceHandler.getEqualizerMode(CustomApplication.getContext());
                // The global mode is applied only when it differs from the last preset recorded in
                // preset for this equalizer.
                if (!equalizerMode.equals(preset)) {
                    setEqualizerBands(equalizerMode);
                    preset = equalizerMode;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBassBoost() {
        try {

            if (bassBoost == null)
                bassBoost = new BassBoost(0, mediaPlayer.getAudioSessionId());
            bassBoost.setEnabled(true);
            if (bassBoost != null && bassBoost.getStrengthSupported()) {
                bassBoost.setStrength(SharedPreferenceHandler.getBassBoostStrength(CustomApplication.getContext()));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setEqualizerBands(String presetName) {
        try {
            // Levels are in millibels. A null name throws in the switch and is swallowed, and any
            // unknown name gets the Normal levels.
            switch (presetName) {
                case "Normal":
                    Log.e(TAG, "Equalizer:Normal");
                    equalizer.setBandLevel((short) 0, (short) 300);
                    equalizer.setBandLevel((short) 1, (short) 0);
                    equalizer.setBandLevel((short) 2, (short) 0);
                    equalizer.setBandLevel((short) 3, (short) 0);
                    equalizer.setBandLevel((short) 4, (short) 300);
                    break;
                case "Rock":
                    Log.e(TAG, "Equalizer:Rock");
                    equalizer.setBandLevel((short) 0, (short) 500);
                    equalizer.setBandLevel((short) 1, (short) 300);
                    equalizer.setBandLevel((short) 2, (short) -100);
                    equalizer.setBandLevel((short) 3, (short) 300);
                    equalizer.setBandLevel((short) 4, (short) 500);
                    break;
                case "Flat":
                    Log.e(TAG, "Equalizer:Flat");
                    equalizer.setBandLevel((short) 0, (short) 0);
                    equalizer.setBandLevel((short) 1, (short) 0);
                    equalizer.setBandLevel((short) 2, (short) 0);
                    equalizer.setBandLevel((short) 3, (short) 0);
                    equalizer.setBandLevel((short) 4, (short) 0);
                    break;

                case "Classical":
                    Log.e(TAG, "Equalizer:Classical");
                    equalizer.setBandLevel((short) 0, (short) 500);
                    equalizer.setBandLevel((short) 1, (short) 300);
                    equalizer.setBandLevel((short) 2, (short) -200);
                    equalizer.setBandLevel((short) 3, (short) 400);
                    equalizer.setBandLevel((short) 4, (short) 400);
                    break;
                case "Dance":
                    Log.e(TAG, "Equalizer:Dance");
                    equalizer.setBandLevel((short) 0, (short) 600);
                    equalizer.setBandLevel((short) 1, (short) 0);
                    equalizer.setBandLevel((short) 2, (short) 200);
                    equalizer.setBandLevel((short) 3, (short) 400);
                    equalizer.setBandLevel((short) 4, (short) 100);
                    break;
                case "Folk":
                    Log.e(TAG, "Equalizer:Folk");
                    equalizer.setBandLevel((short) 0, (short) 300);
                    equalizer.setBandLevel((short) 1, (short) 300);
                    equalizer.setBandLevel((short) 2, (short) -200);
                    equalizer.setBandLevel((short) 3, (short) 200);
                    equalizer.setBandLevel((short) 4, (short) -100);
                    break;
                case "Heavy Metal":
                    Log.e(TAG, "Equalizer:Heavy Metal");
                    equalizer.setBandLevel((short) 0, (short) 400);
                    equalizer.setBandLevel((short) 1, (short) 100);
                    equalizer.setBandLevel((short) 2, (short) 900);
                    equalizer.setBandLevel((short) 3, (short) 300);
                    equalizer.setBandLevel((short) 4, (short) 0);
                    break;
                case "Hip Hop":
                    Log.e(TAG, "Equalizer:Hip Hop");
                    equalizer.setBandLevel((short) 0, (short) 500);
                    equalizer.setBandLevel((short) 1, (short) 300);
                    equalizer.setBandLevel((short) 2, (short) 0);
                    equalizer.setBandLevel((short) 3, (short) 100);
                    equalizer.setBandLevel((short) 4, (short) 300);
                    break;
                case "Jazz":
                    Log.e(TAG, "Equalizer:Jazz");
                    equalizer.setBandLevel((short) 0, (short) 400);
                    equalizer.setBandLevel((short) 1, (short) 200);
                    equalizer.setBandLevel((short) 2, (short) -200);
                    equalizer.setBandLevel((short) 3, (short) 200);
                    equalizer.setBandLevel((short) 4, (short) 500);
                    break;
                case "Pop":
                    Log.e(TAG, "Equalizer:Pop");
                    equalizer.setBandLevel((short) 0, (short) -100);
                    equalizer.setBandLevel((short) 1, (short) 200);
                    equalizer.setBandLevel((short) 2, (short) 500);
                    equalizer.setBandLevel((short) 3, (short) 100);
                    equalizer.setBandLevel((short) 4, (short) -200);
                    break;

                default:
                    Log.e(TAG, "Equalizer:Normal");
                    equalizer.setBandLevel((short) 0, (short) 300);
                    equalizer.setBandLevel((short) 1, (short) 0);
                    equalizer.setBandLevel((short) 2, (short) 0);
                    equalizer.setBandLevel((short) 3, (short) 0);
                    equalizer.setBandLevel((short) 4, (short) 300);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases resources used for playback. This includes the Wifi lock and possibly
     * the MediaPlayer with its audio effects.
     *
     * @param releaseMediaPlayer Indicates whether the Media Player should also be released or not
     */
    private void relaxResources(boolean releaseMediaPlayer) {
        Log.d(TAG, "relaxResources. releaseMediaPlayer=" + releaseMediaPlayer);
        // stop and release the Media Player, if it's available
        if (releaseMediaPlayer && mediaPlayer != null) {

            // The player is reset before release, and the field is nulled so later calls fall back
            // to cached values.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            // The effects belong to the player's session, so they go with it.
            if (equalizer != null) {
                equalizer.release();
                equalizer = null;
            }
            if (bassBoost != null) {
                bassBoost.release();
                bassBoost = null;
            }


        }

        // release the Wifi lock if held
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    private void registerAudioNoisyReceiver() {
        // The flag prevents registering twice. Unregistering wraps any exception from the
        // framework.
        if (!audioNoisyReceiverRegistered) {
            mContext.registerReceiver(audioNoisyReceiver, mAudioNoisyIntentFilter);
            audioNoisyReceiverRegistered = true;
        }
    }

    private void unregisterAudioNoisyReceiver() {
        try {

            if (audioNoisyReceiverRegistered) {
                mContext.unregisterReceiver(audioNoisyReceiver);
                audioNoisyReceiverRegistered = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
