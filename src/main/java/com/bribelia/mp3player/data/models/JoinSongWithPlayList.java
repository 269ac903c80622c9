package com.bribelia.mp3player.data.models;

/**
 * One row of the join table between playlists and songs.
 */
public class JoinSongWithPlayList {
    private Long playlistId;
    private Long songId;

    public JoinSongWithPlayList() {
    }

    public Long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(Long playlistId) {
        this.playlistId = playlistId;
    }

    public Long getSongId() {
        return songId;
    }

    public void setSongId(Long songId) {
        this.songId = songId;
    }
}
