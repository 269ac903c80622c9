package com.bribelia.mp3player.ui.player;

import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.ui.base.BaseView;

import java.util.List;

/**
 * The player screen as its presenter sees it.
 */
public interface PlayerView extends BaseView {
    /**
     * Shows the chosen background, a drawable resource.
     */
    void loadBackground(int background);

    void setPlaylists(List<Playlist> playlists);
}
