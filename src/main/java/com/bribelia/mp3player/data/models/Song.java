/*
 * Holds one audio file's tags and its two identities: cursorId from MediaStore and id from the
 * app's database, plus the folder it belongs to and an exclude flag. Tag fields are public and
 * also have getters. Equality and hashing use only the file path, so list lookups such as indexOf
 * and equals, and hash-based collections, treat two Song objects for the same file as one,
 * whatever their ids or tags.
 */
package com.bribelia.mp3player.data.models;

import java.io.File;

/**
 * One audio file of the library: the MediaStore row it came from (cursorId) and its row in the
 * app's database (id). The file path (data) is unique.
 */
public class Song {
    /**
     * Null until the song has a row in the app's database.
     */
    private Long id;
    /**
     * The MediaStore row id. -1 marks the "no song" value that AppPrefs and MusicService use.
     */
    public int cursorId;
    public String title;
    public int trackNumber;
    public int year;
    public long duration;
    public String data;
    /**
     * dateModified and duration are plain numbers taken as given; this class does not convert
     * them.
     */
    public long dateModified;
    public int albumId;
    public String albumName;
    public int artistId;
    public String artistName;
    private Long folderId;
    private boolean exclude;

    public Song(int cursorId, String title, int trackNumber, int year, long duration, String data,
                long dateModified, int albumId, String albumName, int artistId, String artistName) {
        this.cursorId = cursorId;
        this.title = title;
        this.trackNumber = trackNumber;
        this.year = year;
        this.duration = duration;
        this.data = data;
        this.dateModified = dateModified;
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistId = artistId;
        this.artistName = artistName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public int getYear() {
        return year;
    }

    public long getDuration() {
        return duration;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /** The file name with its extension, e.g. "song.mp3". */
    public String getNameFile() {
        // new File throws NullPointerException when data is null, so this needs a path. For
        // example, "/music/a/song.mp3" gives "song.mp3".
        return new File(data).getName();
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public Long getFolderId() {
        return folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    public boolean isExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    /** Two songs are the same when they point at the same file. */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Song))
            return false;
        Song other = (Song) o;
        // Compares only the paths: two null paths are equal, and ids, cursorId and tags are
        // ignored.
        return data == null ? other.data == null : data.equals(other.data);
    }

    @Override
    public int hashCode() {
        // Matches equals: hashes the path only, 0 for a null path, so equal songs always hash
        // alike.
        return data == null ? 0 : data.hashCode();
    }
}
