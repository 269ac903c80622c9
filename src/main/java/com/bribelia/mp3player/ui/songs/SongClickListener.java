/*
 * Callbacks for a tap on a song row and on its more button, each given the row's list position.
 */
package com.bribelia.mp3player.ui.songs;

import android.view.View;

import com.bribelia.mp3player.data.models.Song;

public interface SongClickListener {
    void onSongClick(Song song, int position);

    void onSongMoreClick(View view, Song song, int position);
}
