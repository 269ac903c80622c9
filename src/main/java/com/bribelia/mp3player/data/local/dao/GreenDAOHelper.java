package com.bribelia.mp3player.data.local.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bribelia.mp3player.actions.FolderExclusion;
import com.bribelia.mp3player.data.local.prefs.AppPrefs;
import com.bribelia.mp3player.data.models.Folder;
import com.bribelia.mp3player.data.models.JoinSongWithPlayList;
import com.bribelia.mp3player.data.models.Playlist;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.data.models.sorts.PlaylistSort;
import com.bribelia.mp3player.data.models.sorts.SongSort;
import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.bribelia.mp3player.music.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: songs (from the scan), their folders with the hidden flag, playlists with
 * the song-playlist join table, and the play history (recently and most played, resume
 * positions). Every method is synchronized, so it may be called from worker threads and the main
 * thread alike. Changes that lists show are announced on the EventBus.
 */
public class GreenDAOHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "mp3player.db";
    private static final int DB_VERSION = 1;

    private static final String SONG_COLUMNS = "S._id, S.CURSOR_ID, S.TITLE, S.TRACK, S.YEAR, S.DURATION, S.DATA, "
            + "S.DATE_MODIFIED, S.ALBUM_ID, S.ALBUM_NAME, S.ARTIST_ID, S.ARTIST_NAME, S.FOLDER_ID, S.EXCLUDE";
    private static final String VISIBLE = "S.EXCLUDE = 0";

    private final Context context;

    public GreenDAOHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE SONG (_id INTEGER PRIMARY KEY AUTOINCREMENT, CURSOR_ID INTEGER, TITLE TEXT,"
                + " TRACK INTEGER, YEAR INTEGER, DURATION INTEGER, DATA TEXT UNIQUE NOT NULL, DATE_MODIFIED INTEGER,"
                + " ALBUM_ID INTEGER, ALBUM_NAME TEXT, ARTIST_ID INTEGER, ARTIST_NAME TEXT, FOLDER_ID INTEGER,"
                + " EXCLUDE INTEGER NOT NULL DEFAULT 0, PLAYED_POSITION INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE FOLDER (_id INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, PATH TEXT UNIQUE NOT NULL,"
                + " LAST_MODIFIED INTEGER, EXCLUDE INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE PLAYLIST (_id INTEGER PRIMARY KEY AUTOINCREMENT, PLAYLIST_NAME TEXT,"
                + " FAVORITE INTEGER NOT NULL DEFAULT 0, CREATED INTEGER, MODIFIED INTEGER)");
        db.execSQL("CREATE TABLE JOIN_SONG_WITH_PLAY_LIST (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " PLAYLIST_ID INTEGER NOT NULL, SONG_ID INTEGER NOT NULL, UNIQUE (PLAYLIST_ID, SONG_ID))");
        db.execSQL("CREATE TABLE HISTORY (SONG_ID INTEGER PRIMARY KEY, TIME_PLAYED INTEGER NOT NULL,"
                + " PLAY_COUNT INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static void post(EventType type) {
        EventBus.getDefault().post(new BusEvent(type));
    }

    // ---- reading songs

    private static String orderBy(SongSort sort, boolean desc) {
        String column;
        switch (sort == null ? SongSort.NAME : sort) {
            case ALBUM:
                column = "S.ALBUM_NAME COLLATE NOCASE";
                break;
            case ARTIST:
                column = "S.ARTIST_NAME COLLATE NOCASE";
                break;
            case DURATION:
                column = "S.DURATION";
                break;
            case DATE_MODIFIED:
                column = "S.DATE_MODIFIED";
                break;
            default:
                column = "S.TITLE COLLATE NOCASE";
                break;
        }
        return column + (desc ? " DESC" : " ASC");
    }

    private static Song readSong(Cursor c) {
        Song song = new Song(c.getInt(1), c.getString(2), c.getInt(3), c.getInt(4), c.getLong(5), c.getString(6),
                c.getLong(7), c.getInt(8), c.getString(9), c.getInt(10), c.getString(11));
        song.setId(c.getLong(0));
        song.setFolderId(c.isNull(12) ? null : c.getLong(12));
        song.setExclude(c.getInt(13) != 0);
        return song;
    }

    /** Songs of SONG S (joined with the given tables) matching where, in the given order. */
    private List<Song> querySongs(String from, String where, String orderBy, String... args) {
        List<Song> songs = new ArrayList<>();
        String sql = "SELECT " + SONG_COLUMNS + " FROM SONG S" + from + " WHERE " + where + " ORDER BY " + orderBy;
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                songs.add(readSong(c));
            }
        }
        return songs;
    }

    /** The visible songs (not in a hidden folder), by title. */
    public synchronized List<Song> getSongList() {
        return querySongs("", VISIBLE, orderBy(SongSort.NAME, false));
    }

    /** The Songs tab: the visible songs, less those shorter than the limit when hiding them is on. */
    public synchronized List<Song> getSongList(SongSort sort, boolean desc) {
        if (AppPrefs.isHideSong(context)) {
            return querySongs("", VISIBLE + " AND S.DURATION >= ?", orderBy(sort, desc),
                    String.valueOf(AppPrefs.getTimeToHideSong(context)));
        }
        return querySongs("", VISIBLE, orderBy(sort, desc));
    }

    public synchronized List<Song> getSongListInAlbum(String albumName, SongSort sort, boolean desc) {
        return querySongs("", VISIBLE + " AND S.ALBUM_NAME = ?", orderBy(sort, desc), albumName);
    }

    public synchronized List<Song> getSongListOfArtist(String artistName, SongSort sort, boolean desc) {
        return querySongs("", VISIBLE + " AND S.ARTIST_NAME = ?", orderBy(sort, desc), artistName);
    }

    /** All songs of a folder, hidden ones included; a null sort orders them by title. */
    public synchronized List<Song> getSongListInFolder(long folderId, SongSort sort, boolean desc) {
        return querySongs("", "S.FOLDER_ID = ?", orderBy(sort, desc),
                String.valueOf(folderId));
    }

    /** The visible songs of a stored playlist; a null sort keeps the order they were added in. */
    public synchronized List<Song> getSongListOfPlaylist(long playlistId, SongSort sort, boolean desc) {
        return querySongs(" JOIN JOIN_SONG_WITH_PLAY_LIST J ON J.SONG_ID = S._id",
                VISIBLE + " AND J.PLAYLIST_ID = ?", sort == null ? "J._id" : orderBy(sort, desc),
                String.valueOf(playlistId));
    }

    /** Recently played (playlist -1): the visible songs that were played. */
    public synchronized List<Song> getSongListInHistory(SongSort sort, boolean desc) {
        return querySongs(" JOIN HISTORY H ON H.SONG_ID = S._id", VISIBLE, orderBy(sort, desc));
    }

    public synchronized long getSongCountInHistory() {
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM SONG S JOIN HISTORY H ON H.SONG_ID = S._id WHERE " + VISIBLE, null)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /** Most played (playlist -2): the visible songs that were played, most often first. */
    public synchronized List<Song> getMostPlayedSongs() {
        return querySongs(" JOIN HISTORY H ON H.SONG_ID = S._id", VISIBLE + " AND H.PLAY_COUNT > 0",
                "H.PLAY_COUNT DESC, H.TIME_PLAYED DESC");
    }

    /** The song stored for a file, hidden or not; null when there is none. */
    public synchronized Song getSongByPath(String path) {
        List<Song> songs = querySongs("", "S.DATA = ?", "S._id", path);
        return songs.isEmpty() ? null : songs.get(0);
    }

    // ---- writing songs

    private static ContentValues songValues(Song song) {
        ContentValues values = new ContentValues();
        values.put("CURSOR_ID", song.cursorId);
        values.put("TITLE", song.title);
        values.put("TRACK", song.trackNumber);
        values.put("YEAR", song.year);
        values.put("DURATION", song.duration);
        values.put("DATA", song.data);
        values.put("DATE_MODIFIED", song.dateModified);
        values.put("ALBUM_ID", song.albumId);
        values.put("ALBUM_NAME", song.albumName);
        values.put("ARTIST_ID", song.artistId);
        values.put("ARTIST_NAME", song.artistName);
        values.put("FOLDER_ID", song.getFolderId());
        values.put("EXCLUDE", song.isExclude() ? 1 : 0);
        return values;
    }

    /**
     * Stores the scanned songs: a file already stored keeps its id (so playlists and history keep
     * it) and gets the new values; a new file is added. Each song gets its id.
     */
    public synchronized void saveSongs(List<Song> songs) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Song song : songs) {
                ContentValues values = songValues(song);
                long id = -1;
                try (Cursor c = db.rawQuery("SELECT _id FROM SONG WHERE DATA = ?", new String[]{song.data})) {
                    if (c.moveToFirst())
                        id = c.getLong(0);
                }
                if (id == -1) {
                    id = db.insert("SONG", null, values);
                } else {
                    db.update("SONG", values, "_id = ?", new String[]{String.valueOf(id)});
                }
                song.setId(id);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Writes changed songs (names, path) back; a song without an id is found by its path. */
    public synchronized void updateSongs(List<Song> songs) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Song song : songs) {
                if (song.getId() != null) {
                    db.update("SONG", songValues(song), "_id = ?", new String[]{String.valueOf(song.getId())});
                } else {
                    db.update("SONG", songValues(song), "DATA = ?", new String[]{song.data});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        post(EventType.SONG_LIST_CHANGED);
    }

    private void deleteSongRows(SQLiteDatabase db, String where, String... args) {
        String ids = "SELECT _id FROM SONG WHERE " + where;
        db.delete("JOIN_SONG_WITH_PLAY_LIST", "SONG_ID IN (" + ids + ")", args);
        db.delete("HISTORY", "SONG_ID IN (" + ids + ")", args);
        db.delete("SONG", where, args);
    }

    /** Drops the songs whose file is gone, with their playlist entries and history. */
    public synchronized void scanAndDeleteSongsDoestNotExist() {
        List<String> missing = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        try (Cursor c = db.rawQuery("SELECT DATA FROM SONG", null)) {
            while (c.moveToNext()) {
                if (!new File(c.getString(0)).exists())
                    missing.add(c.getString(0));
            }
        }
        db.beginTransaction();
        try {
            for (String path : missing) {
                deleteSongRows(db, "DATA = ?", path);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Drops a song deleted from storage, with its playlist entries and history. */
    public synchronized void deleteSong(Song song) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            deleteSongRows(db, "DATA = ?", song.data);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Hides (exclude true) or shows the given songs. */
    public synchronized void excludeSongs(List<Song> songs, boolean exclude) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("EXCLUDE", exclude ? 1 : 0);
        db.beginTransaction();
        try {
            for (Song song : songs) {
                db.update("SONG", values, "DATA = ?", new String[]{song.data});
                song.setExclude(exclude);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        post(EventType.SONG_LIST_CHANGED);
    }

    /** Deletes the songs of an album from the library (the files stay). */
    public synchronized boolean deleteAlbum(String albumName) {
        return deleteSongs("ALBUM_NAME = ?", albumName);
    }

    /** Deletes the songs of an artist from the library (the files stay). */
    public synchronized boolean deleteArtist(String artistName) {
        return deleteSongs("ARTIST_NAME = ?", artistName);
    }

    private boolean deleteSongs(String where, String arg) {
        SQLiteDatabase db = getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM SONG WHERE " + where, new String[]{arg})) {
                count = c.moveToFirst() ? c.getInt(0) : 0;
            }
            deleteSongRows(db, where, arg);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        post(EventType.SONG_LIST_CHANGED);
        return count > 0;
    }

    // ---- play history and resume positions

    /** Puts the song at the top of recently played and counts one more play of it. */
    public synchronized void addSongToHistory(Song song) {
        long songId = songId(song);
        if (songId < 0)
            return;
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO HISTORY (SONG_ID, TIME_PLAYED, PLAY_COUNT) VALUES (?, ?,"
                        + " 1 + IFNULL((SELECT PLAY_COUNT FROM HISTORY WHERE SONG_ID = ?), 0))",
                new Object[]{songId, System.currentTimeMillis(), songId});
        post(EventType.PLAYLIST_LIST_CHANGED); // Recently played and Most played follow the play
    }

    public synchronized void saveSongPlayedPosition(Song song, int positionMs) {
        ContentValues values = new ContentValues();
        values.put("PLAYED_POSITION", positionMs);
        getWritableDatabase().update("SONG", values, "DATA = ?", new String[]{song.data});
    }

    /** The position saved for the song, 0 when none. */
    public synchronized int getSongPlayedPosition(Song song) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT PLAYED_POSITION FROM SONG WHERE DATA = ?",
                new String[]{song.data})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** Forgets every saved resume position. */
    public synchronized void clearSongInPlayedPosition() {
        getWritableDatabase().execSQL("UPDATE SONG SET PLAYED_POSITION = 0");
    }

    /** The song's id, looked up by path when the song has none; -1 when it is not stored. */
    private long songId(Song song) {
        if (song.getId() != null)
            return song.getId();
        Song stored = getSongByPath(song.data);
        return stored == null ? -1 : stored.getId();
    }

    // ---- playlists

    private static Playlist readPlaylist(Cursor c) {
        return new Playlist(c.getLong(0), c.getString(1), c.getInt(2) != 0, c.getLong(3), c.getLong(4));
    }

    private List<Playlist> queryPlaylists(String where, String orderBy, String... args) {
        List<Playlist> playlists = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT _id, PLAYLIST_NAME, FAVORITE, CREATED, MODIFIED"
                + " FROM PLAYLIST WHERE " + where + " ORDER BY " + orderBy, args)) {
            while (c.moveToNext()) {
                playlists.add(readPlaylist(c));
            }
        }
        return playlists;
    }

    public synchronized Playlist getPlaylist(long id) {
        List<Playlist> playlists = queryPlaylists("_id = ?", "_id", String.valueOf(id));
        return playlists.isEmpty() ? null : playlists.get(0);
    }

    public synchronized Playlist getPlaylistByName(String name) {
        List<Playlist> playlists = queryPlaylists("PLAYLIST_NAME = ?", "_id", name);
        return playlists.isEmpty() ? null : playlists.get(0);
    }

    /**
     * The playlists tab: favourites first, then (when shown) recently played, most played and
     * recently added, then the user's playlists in the given order.
     */
    public synchronized List<Playlist> getPlaylistList(boolean desc, PlaylistSort sort, boolean showSmartPlaylists) {
        List<Playlist> playlists = new ArrayList<>(queryPlaylists("FAVORITE = 1", "_id"));
        if (showSmartPlaylists) {
            playlists.add(new Playlist(-1L, context.getString(R.string.s_recently_played), false, 0, 0));
            playlists.add(new Playlist(-2L, context.getString(R.string.s_most_played), false, 0, 0));
            playlists.add(new Playlist(-3L, context.getString(R.string.s_recently_added), false, 0, 0));
        }
        String column = sort == PlaylistSort.DATE_ADDED ? "CREATED"
                : sort == PlaylistSort.DATE_MODIFIED ? "MODIFIED" : "PLAYLIST_NAME COLLATE NOCASE";
        playlists.addAll(queryPlaylists("FAVORITE = 0", column + (desc ? " DESC" : " ASC")));
        return playlists;
    }

    /** One song of the playlist, whose art stands for it; null when it has none. */
    public synchronized Song getFirstSongOfPlaylist(long playlistId) {
        List<Song> songs;
        if (playlistId == -1) {
            songs = querySongs(" JOIN HISTORY H ON H.SONG_ID = S._id", VISIBLE, "H.TIME_PLAYED DESC");
        } else if (playlistId == -2) {
            songs = getMostPlayedSongs();
        } else if (playlistId == -3) {
            songs = querySongs("", VISIBLE, "S.DATE_MODIFIED DESC");
        } else {
            songs = getSongListOfPlaylist(playlistId, null, false);
        }
        return songs.isEmpty() ? null : songs.get(0);
    }

    private static ContentValues playlistValues(Playlist playlist) {
        ContentValues values = new ContentValues();
        values.put("PLAYLIST_NAME", playlist.getPlaylistName());
        values.put("FAVORITE", playlist.getFavorite() ? 1 : 0);
        values.put("CREATED", playlist.getCreated());
        values.put("MODIFIED", playlist.getModified());
        return values;
    }

    /** Stores a new playlist and gives it its id. */
    public synchronized void savePlayList(Playlist playlist) {
        playlist.setId(getWritableDatabase().insert("PLAYLIST", null, playlistValues(playlist)));
        post(EventType.PLAYLIST_LIST_CHANGED);
    }

    /** Writes a renamed playlist back. */
    public synchronized boolean updatePlayList(Playlist playlist) {
        playlist.setModified(System.currentTimeMillis());
        int rows = getWritableDatabase().update("PLAYLIST", playlistValues(playlist), "_id = ?",
                new String[]{String.valueOf(playlist.getId())});
        post(EventType.PLAYLIST_LIST_CHANGED);
        return rows > 0;
    }

    /** Deletes a playlist with its song entries (the songs stay). */
    public synchronized boolean deletePlayList(Playlist playlist) {
        SQLiteDatabase db = getWritableDatabase();
        String[] id = {String.valueOf(playlist.getId())};
        int rows;
        db.beginTransaction();
        try {
            db.delete("JOIN_SONG_WITH_PLAY_LIST", "PLAYLIST_ID = ?", id);
            rows = db.delete("PLAYLIST", "_id = ?", id);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        post(EventType.PLAYLIST_LIST_CHANGED);
        return rows > 0;
    }

    /** The favourites playlist; null until saveFavoritesPlaylist created it. */
    public synchronized Playlist getFavoritesPlaylist() {
        List<Playlist> playlists = queryPlaylists("FAVORITE = 1", "_id");
        return playlists.isEmpty() ? null : playlists.get(0);
    }

    public synchronized void saveFavoritesPlaylist() {
        if (getFavoritesPlaylist() == null) {
            long now = System.currentTimeMillis();
            savePlayList(new Playlist(null, context.getString(R.string.s_favorites), true, now, now));
        }
    }

    public synchronized boolean isExistSongInFavorites(long songId) {
        Playlist favorites = getFavoritesPlaylist();
        return favorites != null && isExistSongInPlayList(songId, favorites.getId());
    }

    public synchronized boolean isExistSongInPlayList(long songId, long playlistId) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM JOIN_SONG_WITH_PLAY_LIST"
                + " WHERE SONG_ID = ? AND PLAYLIST_ID = ?", new String[]{String.valueOf(songId), String.valueOf(playlistId)})) {
            return c.moveToFirst();
        }
    }

    private void touchPlaylist(SQLiteDatabase db, long playlistId) {
        ContentValues values = new ContentValues();
        values.put("MODIFIED", System.currentTimeMillis());
        db.update("PLAYLIST", values, "_id = ?", new String[]{String.valueOf(playlistId)});
    }

    /** Adds a song to a playlist; a song already in it is not added twice. */
    public synchronized void saveJoin(JoinSongWithPlayList join) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("PLAYLIST_ID", join.getPlaylistId());
        values.put("SONG_ID", join.getSongId());
        db.insertWithOnConflict("JOIN_SONG_WITH_PLAY_LIST", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        touchPlaylist(db, join.getPlaylistId());
    }

    /** Adds songs to a playlist, then tells its screens (the tab's counts too) to reload. */
    public synchronized void saveJoins(List<JoinSongWithPlayList> joins) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (JoinSongWithPlayList join : joins) {
                saveJoin(join);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (!joins.isEmpty()) {
            BusEvent event = new BusEvent(EventType.PLAYLIST_CHANGED);
            event.setId(joins.get(0).getPlaylistId());
            EventBus.getDefault().post(event);
        }
    }

    /** Takes a song out of a playlist (the song stays in the library). */
    public synchronized void removeSongFromPlaylist(long songId, long playlistId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("JOIN_SONG_WITH_PLAY_LIST", "SONG_ID = ? AND PLAYLIST_ID = ?",
                new String[]{String.valueOf(songId), String.valueOf(playlistId)});
        touchPlaylist(db, playlistId);
    }

    // ---- folders and hiding

    private static Folder readFolder(Cursor c) {
        Folder folder = new Folder(c.getString(1), c.getString(2), c.getLong(3));
        folder.setId(c.getLong(0));
        folder.setExclude(c.getInt(4) != 0);
        return folder;
    }

    private List<Folder> queryFolders(String where, String... args) {
        List<Folder> folders = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT _id, NAME, PATH, LAST_MODIFIED, EXCLUDE FROM FOLDER"
                + " WHERE " + where + " ORDER BY NAME COLLATE NOCASE", args)) {
            while (c.moveToNext()) {
                folders.add(readFolder(c));
            }
        }
        return folders;
    }

    /**
     * Stores a folder found by the scan, hidden when its path is in the excluded list, and gives
     * it its id; a folder already stored under that path keeps its id.
     */
    public synchronized void saveFolder(Folder folder) {
        folder.setExclude(FolderExclusion.getExcludedFolders(context).contains(folder.getPath()));
        ContentValues values = new ContentValues();
        values.put("NAME", folder.getName());
        values.put("PATH", folder.getPath());
        values.put("LAST_MODIFIED", folder.getLastModified());
        values.put("EXCLUDE", folder.isExclude() ? 1 : 0);
        SQLiteDatabase db = getWritableDatabase();
        long id = db.insertWithOnConflict("FOLDER", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            db.update("FOLDER", values, "PATH = ?", new String[]{folder.getPath()});
            id = queryFolders("PATH = ?", folder.getPath()).get(0).getId();
        }
        folder.setId(id);
    }

    /** Writes a renamed folder (name and path) back. */
    public synchronized void updateFolder(Folder folder) {
        ContentValues values = new ContentValues();
        values.put("NAME", folder.getName());
        values.put("PATH", folder.getPath());
        getWritableDatabase().update("FOLDER", values, "_id = ?", new String[]{String.valueOf(folder.getId())});
        post(EventType.FOLDER_LIST_CHANGED);
    }

    /** Drops a folder deleted from storage, with its songs. */
    public synchronized void deleteFolder(Folder folder) {
        SQLiteDatabase db = getWritableDatabase();
        String id = String.valueOf(folder.getId());
        db.beginTransaction();
        try {
            deleteSongRows(db, "FOLDER_ID = ?", id);
            db.delete("FOLDER", "_id = ?", new String[]{id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        post(EventType.FOLDER_LIST_CHANGED);
        post(EventType.SONG_LIST_CHANGED);
    }

    /** Folders are rebuilt by every scan. */
    public synchronized void deleteAllFolders() {
        getWritableDatabase().delete("FOLDER", null, null);
    }

    /** Drops a folder from the folder list (its files stay). */
    public synchronized void detachFolder(long folderId) {
        getWritableDatabase().delete("FOLDER", "_id = ?", new String[]{String.valueOf(folderId)});
        post(EventType.FOLDER_LIST_CHANGED);
    }

    public synchronized Folder getFolderByPath(String path) {
        List<Folder> folders = queryFolders("PATH = ?", path);
        return folders.isEmpty() ? null : folders.get(0);
    }

    /** The folders that are not hidden. */
    public synchronized List<Folder> getIncludeFolder() {
        return queryFolders("EXCLUDE = 0");
    }

    /** The hidden folders. */
    public synchronized List<Folder> getExcludeFolder() {
        return queryFolders("EXCLUDE = 1");
    }

    public synchronized boolean isExcludeFolder(long folderId) {
        List<Folder> folders = queryFolders("_id = ?", String.valueOf(folderId));
        return !folders.isEmpty() && folders.get(0).isExclude();
    }

    /** Hides (exclude true) or shows a folder and its songs. */
    public synchronized void excludeFolder(Folder folder, boolean exclude) {
        List<Folder> folders = new ArrayList<>();
        folders.add(folder);
        excludeFolders(folders, exclude);
    }

    public synchronized void excludeFolders(List<Folder> folders, boolean exclude) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("EXCLUDE", exclude ? 1 : 0);
        db.beginTransaction();
        try {
            for (Folder folder : folders) {
                String[] id = {String.valueOf(folder.getId())};
                db.update("FOLDER", values, "_id = ?", id);
                db.update("SONG", values, "FOLDER_ID = ?", id);
                folder.setExclude(exclude);
                folder.resetSongList();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        post(EventType.FOLDER_LIST_CHANGED);
        post(EventType.SONG_LIST_CHANGED);
    }
}
