package com.bribelia.mp3player.pservices.covers;

import android.graphics.Bitmap;

import com.bumptech.glide.d_2;
import com.bumptech.glide.j;
import com.bumptech.glide.load.c_2;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.music.R;
import com.bribelia.mp3player.pservices.util.AlbumArtKeys;
import com.bribelia.mp3player.ui.custom.glide.model.SongModel;

public class SongImages {

    /**
     * Glide disk caching is turned off for every song image request built here.
     */
    public static final com.bumptech.glide.load.b.b_2 cacheStrategy = com.bumptech.glide.load.b.b_2.NONE;

    /**
     * A thumbnail request loads from the song's file path through SongModel. A full request loads
     * the album art URI for the song's albumId.
     */
    public static d_2 loadSong(j requestManager, Song song, boolean thumbnail) {
        if (thumbnail) {
            return requestManager.a(new SongModel(song.data));
        } else
            return requestManager.a(AlbumArtKeys.getAlbumArtUri(song.albumId));
    }

    /**
     * Only the thumbnail flag is optional. It defaults to false, which means the album art URI is
     * used.
     */
    public static class SongRequestBuilder {
        public static SongRequestBuilder create(j requestManager, Song song) {
            return new SongRequestBuilder(requestManager, song);
        }

        private SongRequestBuilder(j requestManager, Song song) {
            this.requestManager = requestManager;
            this.song = song;
        }

        final j requestManager;
        final Song song;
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
         * Requests are fixed at 400x400 with a fade-in. ic_img_song_default is set through c().
         */
        public com.bumptech.glide.a_2<?, Bitmap> build() {
            com.bumptech.glide.a_2<?, Bitmap> request;
            request = loadSong(builder.requestManager, builder.song, builder.thumbnail)
                    .l()
                    .a(SongImages.cacheStrategy)
                    .a(400, 400)
                    .c(R.drawable.ic_img_song_default)
                    .a(android.R.anim.fade_in)
                    .a(createSignature(builder.song));
            return request;
        }
    }

    /**
     * The signature is keyed on dateModified. Changing the song's file gives it a new cache
     * identity even though the model key is the same.
     */
    public static c_2 createSignature(Song song) {
        return new com.bumptech.glide.h.c("", song.dateModified, 0);

    }
}
