package com.bribelia.mp3player.utils.files;

/**
 * The outcome of a file operation on storage.
 */
public class FileOperationResult {
    private final boolean success;

    public FileOperationResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
