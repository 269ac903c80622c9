/*
 * Holds one album's display data (MediaStore id, name, artist, track count and cover Uri) and can
 * be passed between screens as a Parcelable. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them; changing one without the other shifts every later field.
 */
package com.bribelia.mp3player.data.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album of the library, grouped from its songs by name (LibraryGrouper); not stored.
 */
public class Album implements Parcelable {
    private int albumId;
    private String albumName;
    private String artistName;
    private int noOfTracks;
    private Uri albumArtUri;

    public Album(int albumId, String albumName, String artistName, int noOfTracks, Uri albumArtUri) {
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistName = artistName;
        this.noOfTracks = noOfTracks;
        this.albumArtUri = albumArtUri;
    }

    /**
     * Reads int, string, string, int, then the Uri, the same order as writeToParcel. The Uri class
     * loader is needed to rebuild the Uri.
     */
    protected Album(Parcel in) {
        this(in.readInt(), in.readString(), in.readString(), in.readInt(),
                in.readParcelable(Uri.class.getClassLoader()));
    }

    /** The MediaStore album id. */
    public int getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    /** The second line of an album row: its artist. */
    public String getAlbumInfo() {
        // Returns the same value as getArtistName; a change to the row's second line belongs here
        // only.
        return artistName;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    /**
     * The count can change after construction, for example while songs are being grouped.
     */
    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public Uri getAlbumArtUri() {
        return albumArtUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(albumId);
        dest.writeString(albumName);
        dest.writeString(artistName);
        dest.writeInt(noOfTracks);
        dest.writeParcelable(albumArtUri, flags);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
