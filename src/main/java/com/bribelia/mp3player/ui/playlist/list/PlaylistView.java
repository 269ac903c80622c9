/*
 * Screen contract for the playlist list: it shows playlists and receives item callbacks.
 */
package com.bribelia.mp3player.ui.playlist.list;

import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.ui.base.BaseView;

import java.util.List;

public interface PlaylistView extends BaseView, PlaylistItemListener
{

	void showPlaylists(List<Playlist> playlists);

}
