/*
 * View contract for the song list: it receives songs or a stop to the refresh spinner, exposes a
 * reload, and handles row clicks.
 */
package com.bribelia.mp3player.ui.songs;

import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.ui.base.BaseView;

import java.util.List;

public interface SongsView extends BaseView, SongClickListener {
    void showSongs(List<Song> songs);
    void hideRefresh();

    void refreshSongs();
}
