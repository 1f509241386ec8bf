/*
 * Holds one song's metadata: IDs, name, artist, album, duration, year, path, album ID and artist
 * ID. It implements Parcelable so it can travel in Android Parcels. writeToParcel and the Parcel
 * constructor must read and write the fields in the same order, and CREATOR calls that constructor
 * to rebuild instances. Only the name and artist can change after construction.
 */
package com.zalrevio.musicplayer.others.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class representing a single song.
 * <p/>
 **/

public class SongObject implements Parcelable {

    private long songID;
    private String songName;
    private String songArtist;
    private String songAlbum;
    private long songDuration;
    private int songYear;
    private String songPath;
    private long albumID;
    private long artistID;

    public SongObject(long songID, String songName, String songArtist, String songAlbum, long songDuration, int songYear, String songPath, long albumID, long artistID) {
        this.songID = songID;
        this.songName = songName;
        this.songArtist = songArtist;
        this.songAlbum = songAlbum;
        this.songDuration = songDuration;
        this.songYear = songYear;
        this.songPath = songPath;
        this.albumID = albumID;
        this.artistID = artistID;
    }

    public long getSongID() {
        return songID;
    }

    public String getSongName() {
        return songName;
    }

    public String getSongArtist() {
        return songArtist;
    }

    public String getSongAlbum() {
        return songAlbum;
    }

    public long getSongDuration() {
        return songDuration;
    }

    public int getSongYear() {
        return songYear;
    }

    public String getSongPath() {
        return songPath;
    }

    /**
     * Returns a boxed Long created by autoboxing the primitive field, unlike the other numeric
     * getters. The same applies to getArtistID.
     */
    public Long getAlbumID() {
        return albumID;
    }

    public Long getArtistID() {
        return artistID;
    }

    /**
     * Name and artist are the only mutable fields. Changing either one also changes the value
     * returned by getCustomId.
     */
    public void setSongArtist(String songArtist) {
        this.songArtist = songArtist;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    /**
     * Android uses this factory to turn Parcel data back into SongObject instances and to allocate
     * typed arrays.
     */
    public static final Creator<SongObject> CREATOR = new Creator<SongObject>() {
        @Override
        public SongObject createFromParcel(Parcel parcel) {
            return new SongObject(parcel);
        }

        @Override
        public SongObject[] newArray(int i) {
            return new SongObject[i];
        }
    };

    /**
     * Reads four strings, then four longs, then one int, in exactly the order writeToParcel writes
     * them. Reordering either side without the other would put values into the wrong fields.
     */
    protected SongObject(Parcel parcel) {
        songName = parcel.readString();
        songArtist = parcel.readString();
        songAlbum = parcel.readString();
        songPath = parcel.readString();
        songID = parcel.readLong();
        songDuration = parcel.readLong();
        albumID = parcel.readLong();
        artistID = parcel.readLong();
        songYear = parcel.readInt();
    }

    /**
     * Widens the String hash of name+artist+album to a long. Songs with equal names, artists and
     * albums share an ID, as do splits that join to the same text: "ab"+"c"+"d" and "a"+"bc"+"d"
     * collide. A null field concatenates as "null".
     */
    public long getCustomId() {
        return (songName + songArtist + songAlbum).hashCode();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcelled data contains only strings and primitives, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(songName);
        dest.writeString(songArtist);
        dest.writeString(songAlbum);
        dest.writeString(songPath);
        dest.writeLong(songID);
        dest.writeLong(songDuration);
        dest.writeLong(albumID);
        dest.writeLong(artistID);
        dest.writeInt(songYear);
    }
}
