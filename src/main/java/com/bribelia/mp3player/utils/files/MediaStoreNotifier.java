package com.bribelia.mp3player.utils.files;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.bribelia.mp3player.data.models.Song;

/**
 * Keeps the device's media database in step with changes the app makes to audio files.
 */
public class MediaStoreNotifier {

    /** Asks the media scanner to index a file. */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** Writes the song's title, album, artist and path into its media row; true when it was found. */
    public static boolean update(Context context, Song song) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.AudioColumns.TITLE, song.title);
        values.put(MediaStore.Audio.AudioColumns.ALBUM, song.albumName);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, song.artistName);
        values.put(MediaStore.Audio.AudioColumns.DATA, song.data);
        try {
            return context.getContentResolver().update(ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.cursorId), values, null, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
