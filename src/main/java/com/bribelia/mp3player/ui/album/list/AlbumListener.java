package com.bribelia.mp3player.ui.album.list;

import android.view.View;

import com.bribelia.mp3player.data.models.Album;

/**
 * Row callbacks of the album list: a tap opens the album, the more button opens its menu.
 */
public interface AlbumListener {
    void onAlbumSelected(Album album);

    void onAlbumMenuClick(View view, Album album, int position);
}
