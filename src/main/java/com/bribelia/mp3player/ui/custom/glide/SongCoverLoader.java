/*
 * Glide stream loader that turns a SongModel into the bytes of the first picture in the file's
 * tag. SongGlideModule registers its Factory, Glide asks getResourceFetcher for a fetcher per
 * request, and loadData reads the tag with jaudiotagger when Glide runs the load.
 */
package com.bribelia.mp3player.ui.custom.glide;

import android.content.Context;

import com.bribelia.mp3player.ui.custom.glide.model.SongModel;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Reads the cover picture out of an audio file's tags for Glide. A file without one fails the
 * load, so the request shows its placeholder or error image.
 */
public class SongCoverLoader implements StreamModelLoader<SongModel> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final SongModel model, int width, int height) {
        return new DataFetcher<InputStream>() {
            @Override
            public InputStream loadData(Priority priority) throws Exception {
                // The whole tag is read and parsed on every load, and a file jaudiotagger cannot
                // read throws here, which fails the request the same way a missing cover does.
                Tag tag = AudioFileIO.read(new File(model.path)).getTag();
                Artwork artwork = tag == null ? null : tag.getFirstArtwork();
                if (artwork == null || artwork.getBinaryData() == null) {
                    throw new FileNotFoundException("No cover in " + model.path);
                }
                // The picture is served from memory, so cleanup and cancel have nothing to close.
                return new ByteArrayInputStream(artwork.getBinaryData());
            }

            @Override
            public void cleanup() {
            }

            @Override
            public String getId() {
                // Glide builds its cache key from this id, so requests for the same path share
                // cached results.
                return model.path;
            }

            @Override
            public void cancel() {
            }
        };
    }

    public static class Factory implements ModelLoaderFactory<SongModel, InputStream> {
        @Override
        public ModelLoader<SongModel, InputStream> build(Context context, GenericLoaderFactory factories) {
            // Each build returns a new loader that holds no state, so teardown has nothing to
            // release.
            return new SongCoverLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
