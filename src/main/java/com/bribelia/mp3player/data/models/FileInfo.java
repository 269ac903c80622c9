package com.bribelia.mp3player.data.models;

/**
 * One entry of the folder-tree browser: a folder or an audio file (then song is set), with the
 * list's scroll state saved while a deeper folder is shown.
 */
public class FileInfo {
    private final String path;
    private final String name;
    public Song song;
    public int currentPosition;
    public int offsetPosition;

    public FileInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
