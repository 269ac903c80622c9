/*
 * Callback through which artist list items report a click, with its view and position, or a
 * selection.
 */
package com.bribelia.mp3player.ui.artist.list;

import android.view.View;

import com.bribelia.mp3player.data.models.Artist;

public interface ArtistClickListener {

    void onArtistMenuClick(View view, Artist artist, int position);

    void onArtistSelected(Artist artist);
}
