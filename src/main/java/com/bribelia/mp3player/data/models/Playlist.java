package com.bribelia.mp3player.data.models;

import com.bribelia.mp3player.data.DataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist stored in the app's database; the favourites list is one flagged favorite. The
 * built-in lists have the ids -1 (recently played), -2 (most played) and -3 (recently added)
 * and are never stored. The song list is read from the database on first use and kept until
 * resetSongList.
 */
public class Playlist {
    private Long id;
    private String playlistName;
    private boolean favorite;
    private long created;
    private long modified;
    private List<Song> songList;
    private Song songAvatar;

    public Playlist() {
    }

    public Playlist(Long id, String playlistName, boolean favorite, long created, long modified) {
        this.id = id;
        this.playlistName = playlistName;
        this.favorite = favorite;
        this.created = created;
        this.modified = modified;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    /** The name shown to the user; built-in lists are created with their localized name. */
    public String getShowedPlaylistName() {
        return playlistName;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    /** The songs of a stored playlist, less those in hidden folders, in the order they were added. */
    public List<Song> getSongList() {
        if (songList == null && id != null && id >= 0) {
            songList = DataManager.getInstance().getDbHelper().getSongListOfPlaylist(id, null, false);
        }
        return songList;
    }

    public void resetSongList() {
        songList = null;
    }

    /** The songs the playlist shows (songs in hidden folders are left out); never null. */
    public List<Song> getSongShowInPlaylist() {
        List<Song> songs = getSongList();
        return songs != null ? songs : new ArrayList<Song>();
    }

    public Song getSongAvatar() {
        return songAvatar;
    }

    public void setSongAvatar(Song songAvatar) {
        this.songAvatar = songAvatar;
    }
}
