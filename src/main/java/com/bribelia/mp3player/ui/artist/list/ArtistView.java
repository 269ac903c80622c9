/*
 * Combines artist click callbacks and the base view contract with showArtists, which delivers a
 * new artist list.
 */
package com.bribelia.mp3player.ui.artist.list;

import com.bribelia.mp3player.data.models.Artist;
import com.bribelia.mp3player.ui.base.BaseView;

import java.util.List;

public interface ArtistView extends ArtistClickListener, BaseView {

    void showArtists(List<Artist> artists);

}
