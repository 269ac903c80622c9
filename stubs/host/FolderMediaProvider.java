package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's media database (a host part, not the app's code): a ContentProvider
 * for the authority "media" that lists the audio files under one folder, with the columns filled
 * from each file's own tags (jaudiotagger). Queries take the caller's projection, selection and
 * order; update writes title, artist, album, year and track into the file (and moves it when
 * _data changes, or follows it when the caller has moved it); delete deletes the files. The app does not register it: the tests and the start
 * command do, for MediaStore.AUTHORITY, after setting folder.
 */
public class FolderMediaProvider extends ContentProvider {
    /** The folder whose audio files (subfolders included) the media database lists. */
    public static File folder;

    /** Ids stay the same for a path, an album or an artist as long as the process runs. */
    private static final Map<String, Long> ids = new HashMap<>();

    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "title", "artist", "album",
            "artist_id", "album_id", "track", "year", "duration", "date_added", "date_modified", "size",
            "mime_type", "is_music"};

    private static synchronized long idOf(String key) {
        Long id = ids.get(key);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(key, id);
        }
        return id;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static void listAudio(File dir, List<File> files) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null)
            return;
        for (File child : children) {
            String name = child.getName().toLowerCase();
            if (child.isDirectory())
                listAudio(child, files);
            else if (name.endsWith(".mp3") || name.endsWith(".m4a") || name.endsWith(".ogg")
                    || name.endsWith(".flac") || name.endsWith(".wav"))
                files.add(child);
        }
    }

    /** The leading digits of a tag value ("3/12" gives 3), 0 when there are none. */
    private static int leadingNumber(String value) {
        int end = 0;
        while (value != null && end < value.length() && Character.isDigit(value.charAt(end)))
            end++;
        return end == 0 ? 0 : Integer.parseInt(value.substring(0, end));
    }

    /** An in-memory table of the folder's audio files as they are now. */
    private static SQLiteDatabase index() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " artist TEXT, album TEXT, artist_id INTEGER, album_id INTEGER, track INTEGER, year INTEGER,"
                + " duration INTEGER, date_added INTEGER, date_modified INTEGER, size INTEGER, mime_type TEXT,"
                + " is_music INTEGER)");
        List<File> files = new ArrayList<>();
        listAudio(folder, files);
        Collections.sort(files);
        for (File file : files) {
            ContentValues row = new ContentValues();
            row.put("_id", idOf("file:" + file.getAbsolutePath()));
            row.put("_data", file.getAbsolutePath());
            row.put("_display_name", file.getName());
            row.put("date_added", file.lastModified() / 1000);
            row.put("date_modified", file.lastModified() / 1000);
            row.put("size", file.length());
            row.put("mime_type", "audio/mpeg");
            row.put("is_music", 1);
            String title = file.getName().replaceFirst("\\.[^.]*$", "");
            String artist = "<unknown>";
            String album = file.getParentFile().getName();
            try {
                AudioFile audioFile = AudioFileIO.read(file);
                Tag tag = audioFile.getTag();
                if (tag != null) {
                    if (!tag.getFirst(FieldKey.TITLE).isEmpty())
                        title = tag.getFirst(FieldKey.TITLE);
                    if (!tag.getFirst(FieldKey.ARTIST).isEmpty())
                        artist = tag.getFirst(FieldKey.ARTIST);
                    if (!tag.getFirst(FieldKey.ALBUM).isEmpty())
                        album = tag.getFirst(FieldKey.ALBUM);
                    row.put("track", leadingNumber(tag.getFirst(FieldKey.TRACK)));
                    row.put("year", leadingNumber(tag.getFirst(FieldKey.YEAR)));
                }
                row.put("duration", Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000));
            } catch (Exception e) {
                row.put("duration", 0);
            }
            row.put("title", title);
            row.put("artist", artist);
            row.put("album", album);
            row.put("artist_id", idOf("artist:" + artist));
            row.put("album_id", idOf("album:" + album));
            db.insert("audio", null, row);
        }
        return db;
    }

    /** The selection, narrowed to one row when the Uri ends with an id. */
    private static String where(Uri uri, String selection) {
        String id = uri.getLastPathSegment();
        if (id == null || !id.matches("\\d+"))
            return selection;
        return "_id = " + Long.parseLong(id) + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor result = new MatrixCursor(columns);
        SQLiteDatabase db = index();
        try (Cursor c = db.query("audio", columns, where(uri, selection), selectionArgs, null, null, sortOrder)) {
            while (c.moveToNext()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    int type = c.getType(i);
                    row[i] = type == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(i)
                            : type == Cursor.FIELD_TYPE_NULL ? null : c.getString(i);
                }
                result.addRow(row);
            }
        } finally {
            db.close();
        }
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    /** The files of the rows that the Uri and selection name. */
    private static List<File> matching(Uri uri, String selection, String[] selectionArgs) {
        List<File> files = new ArrayList<>();
        SQLiteDatabase db = index();
        try (Cursor c = db.query("audio", new String[]{"_data"}, where(uri, selection), selectionArgs, null, null, null)) {
            while (c.moveToNext())
                files.add(new File(c.getString(0)));
        } finally {
            db.close();
        }
        return files;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        FieldKey[] keys = {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.YEAR, FieldKey.TRACK};
        String[] columns = {"title", "artist", "album", "year", "track"};
        String movedTo = values.getAsString("_data");
        String id = uri.getLastPathSegment();
        // The app moved the row's file itself: the row keeps its id under the new path.
        if (movedTo != null && id != null && id.matches("\\d+") && new File(movedTo).exists())
            ids.put("file:" + new File(movedTo).getAbsolutePath(), Long.parseLong(id));
        int count = 0;
        for (File file : matching(uri, selection, selectionArgs)) {
            try {
                AudioFile audioFile = AudioFileIO.read(file);
                Tag tag = audioFile.getTagOrCreateAndSetDefault();
                for (int i = 0; i < keys.length; i++) {
                    if (values.containsKey(columns[i]) && values.get(columns[i]) != null)
                        tag.setField(keys[i], values.getAsString(columns[i]));
                }
                audioFile.commit();
                String newPath = values.getAsString("_data");
                if (newPath != null && !newPath.equals(file.getAbsolutePath()) && file.renameTo(new File(newPath)))
                    ids.put("file:" + newPath, idOf("file:" + file.getAbsolutePath()));
                count++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (File file : matching(uri, selection, selectionArgs)) {
            if (file.delete())
                count++;
        }
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** A file already under the folder gets its row's Uri; nothing else can be added. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values == null ? null : values.getAsString("_data");
        if (path == null || !new File(path).exists())
            return null;
        Uri row = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, idOf("file:" + path));
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public String getType(Uri uri) {
        return "audio/mpeg";
    }
}
