package com.bribelia.mp3player.ui.playlist.list;

import android.view.View;

import com.bribelia.mp3player.data.models.Playlist;

/**
 * Callbacks for a playlist item: a click with its view and position, or an options request.
 */
public interface PlaylistItemListener
{
	void onItemClick(View view, Playlist playlist, int position);

	void onPlaylistOptionsClick(Playlist playlist);
}
