/*
 * Keeps every user setting and a little playback state in the app's default shared preferences,
 * one key per value, behind static getters and setters. Each getter supplies its own default, so a
 * key that was never written still gives a usable value. Writes go through the small put helpers,
 * which use apply. Sort choices are stored as enum constant names, the shown tabs as a
 * comma-separated list of indices, and the current song as a JSON object. MusicService writes and
 * reads the current song so that widgets and the next start of the service can show it.
 */
package com.bribelia.mp3player.data.local.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.data.models.sorts.AlbumSort;
import com.bribelia.mp3player.data.models.sorts.ArtistSort;
import com.bribelia.mp3player.data.models.sorts.PlaylistSort;
import com.bribelia.mp3player.data.models.sorts.SongSort;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings, one key each, in the default shared preferences. Durations and times are in
 * milliseconds.
 */
public class AppPrefs {
    private static final String SONG_SORT = "SONG_SORT";
    private static final String SONG_SORT_DESC = "SONG_SORT_DESC";
    private static final String ALBUM_SORT = "ALBUM_SORT";
    private static final String ALBUM_SORT_DESC = "ALBUM_SORT_DESC";
    private static final String ARTIST_SORT = "ARTIST_SORT";
    /**
     * The artist list stores its direction as ascending, while the song, album and playlist lists
     * store descending, so this key alone defaults to true.
     */
    private static final String ARTIST_SORT_ASC = "ARTIST_SORT_ASC";
    private static final String PLAYLIST_SORT = "PLAYLIST_SORT";
    private static final String PLAYLIST_SORT_DESC = "PLAYLIST_SORT_DESC";
    private static final String SMART_PLAYLIST_SHOWN = "SMART_PLAYLIST_SHOWN";
    /**
     * Holds a JSON object written by setCurrentSong and read back by getCurrentSong; the two use
     * the same field keys.
     */
    private static final String CURRENT_SONG = "CURRENT_SONG";
    private static final String ALBUM_GRID_MODE = "ALBUM_GRID_MODE";
    private static final String FADE_ENABLED = "FADE_ENABLED";
    private static final String SHAKE_TO_CHANGE = "SHAKE_TO_CHANGE";
    private static final String LOCK_SCREEN_ENABLED = "LOCK_SCREEN_ENABLED";
    private static final String HIDE_SONG = "HIDE_SONG";
    private static final String TIME_TO_HIDE_SONG = "TIME_TO_HIDE_SONG";
    private static final String REMEMBER_POSITION = "REMEMBER_POSITION";
    private static final String SLEEP_TIMER_END_TIME = "SLEEP_TIMER_END_TIME";
    /**
     * Despite the key's name, the stored comma-separated indices are the tabs that are shown (see
     * getShownTabs).
     */
    private static final String HIDDEN_TABS = "HIDDEN_TABS";
    private static final String FIRST_OPEN = "FIRST_OPEN";
    /**
     * Wall-clock milliseconds from System.currentTimeMillis at the last save; 0 when it was never
     * saved.
     */
    private static final String LAST_INTERSTITIAL_TIME = "LAST_INTERSTITIAL_TIME";

    /**
     * Called afresh by every accessor, so no Context or SharedPreferences instance is held by this
     * class.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * getter called right after sees the new value.
     */
    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    // ---- song sort
    public static SongSort getSongSort(Context context) {
        // Defaults to NAME when nothing is stored; a stored name that matches no SongSort constant
        // makes valueOf throw IllegalArgumentException. The album, artist and playlist sort
        // getters work the same way.
        return SongSort.valueOf(prefs(context).getString(SONG_SORT, SongSort.NAME.name()));
    }

    public static void setSongSort(Context context, SongSort sort) {
        putString(context, SONG_SORT, sort.name());
    }

    public static boolean isSongSortDesc(Context context) {
        // False by default, so the list starts in ascending order.
        return prefs(context).getBoolean(SONG_SORT_DESC, false);
    }

    public static void setSongSortDesc(Context context, boolean desc) {
        putBoolean(context, SONG_SORT_DESC, desc);
    }

    // ---- album sort
    public static AlbumSort getAlbumSort(Context context) {
        return AlbumSort.valueOf(prefs(context).getString(ALBUM_SORT, AlbumSort.NAME.name()));
    }

    public static void setAlbumSort(Context context, AlbumSort sort) {
        putString(context, ALBUM_SORT, sort.name());
    }

    public static boolean isAlbumSortDesc(Context context) {
        return prefs(context).getBoolean(ALBUM_SORT_DESC, false);
    }

    public static void setAlbumSortDesc(Context context, boolean desc) {
        putBoolean(context, ALBUM_SORT_DESC, desc);
    }

    // ---- artist sort
    public static ArtistSort getArtistSort(Context context) {
        return ArtistSort.valueOf(prefs(context).getString(ARTIST_SORT, ArtistSort.NAME.name()));
    }

    public static void setArtistSort(Context context, ArtistSort sort) {
        putString(context, ARTIST_SORT, sort.name());
    }

    /** The artist list's direction. */
    public static boolean isAscending(Context context) {
        return prefs(context).getBoolean(ARTIST_SORT_ASC, true);
    }

    public static void setAscending(Context context, boolean ascending) {
        putBoolean(context, ARTIST_SORT_ASC, ascending);
    }

    // ---- playlist sort
    public static PlaylistSort getPlaylistSortCase(Context context) {
        return PlaylistSort.valueOf(prefs(context).getString(PLAYLIST_SORT, PlaylistSort.NAME.name()));
    }

    public static void setPlaylistSortCase(Context context, PlaylistSort sort) {
        putString(context, PLAYLIST_SORT, sort.name());
    }

    public static boolean isPlaylistSortDesc(Context context) {
        return prefs(context).getBoolean(PLAYLIST_SORT_DESC, false);
    }

    public static void setPlaylistSortDesc(Context context, boolean desc) {
        putBoolean(context, PLAYLIST_SORT_DESC, desc);
    }

    /** Whether the built-in lists (recently played, most played, recently added) are listed. */
    public static boolean isSmartPlaylistShown(Context context) {
        // True by default, so the built-in lists show until hideSmartPlaylist is called.
        return prefs(context).getBoolean(SMART_PLAYLIST_SHOWN, true);
    }

    public static void showSmartPlaylist(Context context) {
        putBoolean(context, SMART_PLAYLIST_SHOWN, true);
    }

    public static void hideSmartPlaylist(Context context) {
        putBoolean(context, SMART_PLAYLIST_SHOWN, false);
    }

    // ---- the playing song, for the widgets
    /** The last song the player played; a song with cursorId -1 when there is none. */
    public static Song getCurrentSong(Context context) {
        // Null until setCurrentSong has run once, which leads straight to the fallback song below.
        String json = prefs(context).getString(CURRENT_SONG, null);
        if (json != null) {
            try {
                JSONObject o = new JSONObject(json);
                // getInt and getLong throw JSONException when a key is missing, which lands in the
                // catch and gives the fallback. Text fields use optString with a null fallback
                // because setCurrentSong's put drops a key whose value is null, so a null title,
                // path or name reads back as null.
                Song song = new Song(o.getInt("cursorId"), o.optString("title", null), o.getInt("track"),
                        o.getInt("year"), o.getLong("duration"), o.optString("data", null),
                        o.getLong("dateModified"), o.getInt("albumId"), o.optString("albumName", null),
                        o.getInt("artistId"), o.optString("artistName", null));
                // The database id is optional: setCurrentSong writes it only when the song has
                // one.
                if (o.has("id"))
                    song.setId(o.getLong("id"));
                return song;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The "no song" value: cursorId, albumId and artistId are -1, text fields are empty and
        // numbers are 0. Callers test cursorId against -1.
        return new Song(-1, "", 0, 0, 0, "", 0, -1, "", -1, "");
    }

    public static void setCurrentSong(Context context, Song song) {
        try {
            // The keys written here must match those read in getCurrentSong; renaming one on only
            // one side loses that field.
            JSONObject o = new JSONObject();
            o.put("cursorId", song.cursorId);
            o.put("title", song.title);
            o.put("track", song.trackNumber);
            o.put("year", song.year);
            o.put("duration", song.duration);
            o.put("data", song.data);
            o.put("dateModified", song.dateModified);
            o.put("albumId", song.albumId);
            o.put("albumName", song.albumName);
            o.put("artistId", song.artistId);
            o.put("artistName", song.artistName);
            // Left out for a song that has no database row, so getCurrentSong leaves its id null.
            if (song.getId() != null)
                o.put("id", song.getId());
            putString(context, CURRENT_SONG, o.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ---- settings switches
    public static boolean isAlbumGridMode(Context context) {
        // Albums show as a grid by default.
        return prefs(context).getBoolean(ALBUM_GRID_MODE, true);
    }

    public static void setAlbumGridMode(Context context, boolean grid) {
        putBoolean(context, ALBUM_GRID_MODE, grid);
    }

    public static boolean isFadeEnabled(Context context) {
        return prefs(context).getBoolean(FADE_ENABLED, false);
    }

    public static void setFadeEnabled(Context context, boolean enabled) {
        putBoolean(context, FADE_ENABLED, enabled);
    }

    public static boolean isShakeToChange(Context context) {
        return prefs(context).getBoolean(SHAKE_TO_CHANGE, false);
    }

    public static void setShakeToChange(Context context, boolean enabled) {
        putBoolean(context, SHAKE_TO_CHANGE, enabled);
    }

    public static boolean isLockScreenEnabled(Context context) {
        return prefs(context).getBoolean(LOCK_SCREEN_ENABLED, false);
    }

    public static void setLockScreenEnabled(Context context, boolean enabled) {
        putBoolean(context, LOCK_SCREEN_ENABLED, enabled);
    }

    /** Whether songs shorter than getTimeToHideSong are left out of the song list. */
    public static boolean isHideSong(Context context) {
        return prefs(context).getBoolean(HIDE_SONG, false);
    }

    public static void setHideSong(Context context, boolean hide) {
        putBoolean(context, HIDE_SONG, hide);
    }

    public static long getTimeToHideSong(Context context) {
        // The default threshold is 30000 ms, that is 30 seconds.
        return prefs(context).getLong(TIME_TO_HIDE_SONG, 30000);
    }

    public static void setTimeToHideSong(Context context, long timeMs) {
        putLong(context, TIME_TO_HIDE_SONG, timeMs);
    }

    public static boolean isRememberPosition(Context context) {
        return prefs(context).getBoolean(REMEMBER_POSITION, false);
    }

    public static void setRememberPosition(Context context, boolean remember) {
        putBoolean(context, REMEMBER_POSITION, remember);
    }

    /** SystemClock.elapsedRealtime at which the sleep timer ends; 0 when none is set. */
    public static long getSleepTimerEndTime(Context context) {
        return prefs(context).getLong(SLEEP_TIMER_END_TIME, 0);
    }

    public static void setSleepTimerEndTime(Context context, long endTime) {
        putLong(context, SLEEP_TIMER_END_TIME, endTime);
    }

    /**
     * Indices into R.array.titles of the main tabs that are shown (the settings dialog checks
     * them); all six by default.
     */
    public static Integer[] getShownTabs(Context context) {
        // With nothing stored, all six tab indices 0 to 5 are returned.
        String value = prefs(context).getString(HIDDEN_TABS, "0,1,2,3,4,5");
        List<Integer> tabs = new ArrayList<>();
        for (String index : value.split(",")) {
            // An empty stored string (written when setShownTabs got an empty array) splits into
            // one empty piece, which is skipped, so the result is an empty array.
            if (!index.isEmpty())
                tabs.add(Integer.valueOf(index));
        }
        return tabs.toArray(new Integer[0]);
    }

    public static void setShownTabs(Context context, Integer[] tabs) {
        StringBuilder value = new StringBuilder();
        // Joins with commas and no trailing comma; for example {0, 2, 5} is stored as "0,2,5".
        for (Integer index : tabs) {
            if (value.length() > 0)
                value.append(",");
            value.append(index);
        }
        putString(context, HIDDEN_TABS, value.toString());
    }

    public static boolean isFirstOpen(Context context) {
        // True until setFirstOpen(context, false) is called.
        return prefs(context).getBoolean(FIRST_OPEN, true);
    }

    public static void setFirstOpen(Context context, boolean firstOpen) {
        putBoolean(context, FIRST_OPEN, firstOpen);
    }

    public static long getLastInterstitialTime(Context context) {
        return prefs(context).getLong(LAST_INTERSTITIAL_TIME, 0);
    }

    public static void saveLastInterstitialTime(Context context) {
        // Records the current wall-clock time, which getLastInterstitialTime then returns.
        putLong(context, LAST_INTERSTITIAL_TIME, System.currentTimeMillis());
    }
}
