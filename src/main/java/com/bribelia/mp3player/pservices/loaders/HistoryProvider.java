package com.bribelia.mp3player.pservices.loaders;

import android.content.Context;

import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.models.Song;

import java.util.List;

/**
 * The "most played" list: songs the music service counted as played, the most played first.
 */
public class HistoryProvider {

    public static List<Song> getMostPlayedSongs(Context context) {
        return DataManager.getInstance().getDbHelper().getMostPlayedSongs();
    }
}
