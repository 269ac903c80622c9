/*
 * Callbacks the presenter uses to give the fragment a loaded playlist and to report a finished
 * copy, alongside the song click callbacks.
 */
package com.bribelia.mp3player.ui.playlist.details;

import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.ui.base.BaseView;
import com.bribelia.mp3player.ui.songs.SongClickListener;

public interface PlaylistDetailsView extends BaseView, SongClickListener {
    void showPlaylist(Playlist playlist);

    void onPlaylistCopied();
}
