/*
 * Builds Glide bitmap requests for a song's artwork. loadSong picks the model: a SongModel built
 * from the song's data path when thumbnail is set, otherwise an album-art URI from the album id.
 * SongRequestBuilder collects the manager, song and thumbnail flag, and SongRequest turns them
 * into a bitmap request with fixed size, placeholder, fade and a signature. Disk caching is turned
 * off for every request built here.
 */
package com.bribelia.mp3player.pservices.covers;

import android.graphics.Bitmap;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.util.AlbumArtKeys;
import com.bribelia.mp3player.ui.custom.glide.model.SongModel;

public class SongImages {

    /**
     * DiskCacheStrategy.NONE skips Glide's disk cache, so each request decodes from the source or
     * uses the memory cache.
     */
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy cacheStrategy = com.bumptech.glide.load.engine.DiskCacheStrategy.NONE;

    public static DrawableTypeRequest<?> loadSong(RequestManager requestManager, Song song, boolean thumbnail) {
        // The thumbnail flag chooses the source: true reads through the song's file path, and
        // false reads the album-art URI, which is shared by every song on that album.
        if (thumbnail) {
            return requestManager.load(new SongModel(song.data));
        } else
            return requestManager.load(AlbumArtKeys.getAlbumArtUri(song.albumId));
    }

    public static class SongRequestBuilder {
        public static SongRequestBuilder create(RequestManager requestManager, Song song) {
            return new SongRequestBuilder(requestManager, song);
        }

        private SongRequestBuilder(RequestManager requestManager, Song song) {
            this.requestManager = requestManager;
            this.song = song;
        }

        final RequestManager requestManager;
        final Song song;
        /**
         * This flag defaults to false, so the album-art URI is used unless setThumbnail(true) is
         * called.
         */
        boolean thumbnail;

        public SongRequest build() {
            return new SongRequest(this);
        }

        public SongRequestBuilder setThumbnail(boolean thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }
    }

    public static class SongRequest {
        private final SongRequestBuilder builder;

        public SongRequest(SongRequestBuilder builder) {
            this.builder = builder;
        }

        /**
         * Requests are fixed at 400x400 with a fade-in and the ic_img_song_default placeholder.
         */
        public com.bumptech.glide.BitmapRequestBuilder<?, Bitmap> build() {
            // The request is built again on each call, reusing the builder's manager, song and
            // flag.
            return loadSong(builder.requestManager, builder.song, builder.thumbnail)
                    .asBitmap()
                    .diskCacheStrategy(SongImages.cacheStrategy)
                    .override(400, 400)
                    .placeholder(R.drawable.ic_img_song_default)
                    .animate(android.R.anim.fade_in)
                    .signature(createSignature(builder.song));
        }
    }

    public static Key createSignature(Song song) {
        // The signature changes when the song's dateModified changes, so Glide treats an edited
        // file as a new cache entry.
        return new com.bumptech.glide.signature.MediaStoreSignature("", song.dateModified, 0);

    }
}
