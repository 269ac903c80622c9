package com.bribelia.mp3player.pservices.util;

import android.content.ContentUris;
import android.net.Uri;

/**
 * Where the media database keeps each album's art.
 */
public class AlbumArtKeys {
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART, albumId);
    }
}
