/*
 * Holds one artist's display data (name, track and album counts, cover Uri) and travels between
 * screens as a Parcelable. The Parcel constructor must read the fields in the same order that
 * writeToParcel writes them: string, int, int, Uri.
 */
package com.bribelia.mp3player.data.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An artist of the library, grouped from its songs by name (LibraryGrouper); not stored.
 */
public class Artist implements Parcelable {
    private String artistName;
    private int noOfTracks;
    private int noOfAlbums;
    private Uri albumArtUri;

    public Artist(String artistName, int noOfTracks, int noOfAlbums, Uri albumArtUri) {
        this.artistName = artistName;
        this.noOfTracks = noOfTracks;
        this.noOfAlbums = noOfAlbums;
        this.albumArtUri = albumArtUri;
    }

    protected Artist(Parcel in) {
        // The read order matches writeToParcel exactly. The Uri class loader lets readParcelable
        // rebuild the cover Uri.
        this(in.readString(), in.readInt(), in.readInt(), in.readParcelable(Uri.class.getClassLoader()));
    }

    public String getArtistName() {
        return artistName;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    /**
     * The counts are settable so that they can be filled in after the object is created.
     */
    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public int getNoOfAlbums() {
        return noOfAlbums;
    }

    public void setNoOfAlbums(int noOfAlbums) {
        this.noOfAlbums = noOfAlbums;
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
        dest.writeString(artistName);
        dest.writeInt(noOfTracks);
        dest.writeInt(noOfAlbums);
        dest.writeParcelable(albumArtUri, flags);
    }

    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };
}
