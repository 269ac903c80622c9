/*
 * Returns the first RECENTLY_ADDED_LIMIT songs of the DAO's list sorted by modification date,
 * descending; a shorter list is returned as received.
 */
package com.bribelia.mp3player.pservices.loaders;

import android.content.Context;

import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.data.models.sorts.SongSort;

import java.util.ArrayList;
import java.util.List;

/**
 * The "recently added" list: the library's newest songs by file date, newest first.
 */
public class LocalSongHelper {
    public static final int RECENTLY_ADDED_LIMIT = 50;

    public static List<Song> getRecentlyAddedSongs(Context context) {
        List<Song> songs = DataManager.getInstance().getDbHelper().getSongList(SongSort.DATE_MODIFIED, true);
        if (songs.size() > RECENTLY_ADDED_LIMIT) {
            // subList is only a view of the full list, so it is copied into a list of its own.
            return new ArrayList<>(songs.subList(0, RECENTLY_ADDED_LIMIT));
        }
        return songs;
    }
}
