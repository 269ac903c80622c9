/*
 * Holds one folder row of the app's database and lazily loads its songs through DataManager's
 * database helper. getSongList reads the list once and caches it; resetSongList drops the cache so
 * the next call reads the database again. Only id, name, path, lastModified and exclude travel
 * through a Parcel; the cached song list does not, so a folder that was passed between screens
 * reloads its songs on first use.
 */
package com.bribelia.mp3player.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.bribelia.mp3player.data.DataManager;

import java.util.List;

/**
 * A folder that holds songs, stored in the app's database; its path is unique. The song list is
 * read from the database on first use and kept until resetSongList.
 */
public class Folder implements Parcelable {
    /**
     * Null until the folder is stored and given its row id.
     */
    private Long id;
    private String name;
    private String path;
    private long lastModified;
    private boolean exclude;
    private List<Song> songList;

    public Folder(String name, String path, long lastModified) {
        this.name = name;
        this.path = path;
        this.lastModified = lastModified;
    }

    protected Folder(Parcel in) {
        // A leading byte marks whether an id follows: 0 means null, 1 means a long is next. This
        // matches writeToParcel.
        id = in.readByte() == 0 ? null : in.readLong();
        name = in.readString();
        path = in.readString();
        lastModified = in.readLong();
        exclude = in.readByte() != 0;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean isExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    /** All songs of the folder, hidden ones included, in title order; null while it has no id. */
    public List<Song> getSongList() {
        // Reads only when nothing is cached and the folder has an id. If the read returns null,
        // the next call tries again.
        if (songList == null && id != null) {
            songList = DataManager.getInstance().getDbHelper().getSongListInFolder(id, null, false);
        }
        return songList;
    }

    public void resetSongList() {
        songList = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A nullable Long cannot be written directly, so a presence byte comes first.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(lastModified);
        // The boolean is written as one byte, 1 or 0, and read back by comparing it with 0.
        dest.writeByte((byte) (exclude ? 1 : 0));
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };
}
