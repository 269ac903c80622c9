package com.bribelia.mp3player.ui.custom.glide.model;

/**
 * Glide model for the picture embedded in an audio file, given by the file's path.
 */
public class SongModel {
    public final String path;

    public SongModel(String path) {
        this.path = path;
    }
}
