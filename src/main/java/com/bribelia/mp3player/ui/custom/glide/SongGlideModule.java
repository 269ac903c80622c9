/*
 * Registers SongCoverLoader.Factory for SongModel-to-InputStream loads when Glide builds itself
 * from its manifest modules, and leaves every builder option at its default.
 */
package com.bribelia.mp3player.ui.custom.glide;

import android.content.Context;

import com.bribelia.mp3player.ui.custom.glide.model.SongModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Lets Glide load a SongModel; named in the manifest as a GlideModule.
 */
public class SongGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // After this, a Glide load of new SongModel(path) is resolved through SongCoverLoader.
        glide.register(SongModel.class, InputStream.class, new SongCoverLoader.Factory());
    }
}
