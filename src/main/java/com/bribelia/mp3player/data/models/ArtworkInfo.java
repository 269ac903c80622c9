package com.bribelia.mp3player.data.models;

import android.graphics.Bitmap;

/**
 * The cover to write into an album's files by the tag editor; a null artwork removes it.
 */
public class ArtworkInfo {
    private final long albumId;
    private final Bitmap artwork;

    public ArtworkInfo(long albumId, Bitmap artwork) {
        this.albumId = albumId;
        this.artwork = artwork;
    }

    public long getAlbumId() {
        return albumId;
    }

    public Bitmap getArtwork() {
        return artwork;
    }
}
