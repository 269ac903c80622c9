/*
 * Callbacks a presenter uses to push albums and a grid-or-list layout to the album screen.
 */
package com.bribelia.mp3player.ui.album.list;

import com.bribelia.mp3player.data.models.Album;
import com.bribelia.mp3player.ui.base.BaseView;

import java.util.List;

public interface AlbumView extends AlbumListener, BaseView {
    void showAlbums(List<Album> albumList);

    void setGridLayout(boolean isGrid);
}
