package com.bribelia.mp3player.ui.playlist.list;

import android.view.View;

import com.bribelia.mp3player.data.models.Playlist;

/**
 * Callbacks for a playlist item: a click that opens it, or its more button with its view and
 * position.
 */
public interface PlaylistItemListener
{
	void openPlaylist(Playlist playlist);

	void onPlaylistMoreClicked(View view, Playlist playlist, int position);
}
