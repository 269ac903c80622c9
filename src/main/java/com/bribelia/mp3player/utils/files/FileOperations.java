package com.bribelia.mp3player.utils.files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;

import com.bribelia.mp3player.data.DataManager;
import com.bribelia.mp3player.data.models.Folder;
import com.bribelia.mp3player.data.models.Song;
import com.bribelia.mp3player.events.BusEvent;
import com.bribelia.mp3player.events.EventType;
import com.utility.SharedPreference;

import org.greenrobot.eventbus.EventBus;
import org.jaudiotagger.audio.SupportedFileFormat;

import java.io.File;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Audio files and folders on storage: which files are audio, renaming and deleting (through the
 * Storage Access Framework grant on an SD card, when plain file access is refused), the storage
 * roots and the file details shown to the user.
 */
public class FileOperations {
    /** The tree Uri of the SD card that the user granted (saved by BaseActivity). */
    private static final String TREE_URI = "com.tohsoft.music.mp3.mp3playerTREE_URI";
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "oga",
            "flac", "wma", "amr", "mid", "midi", "opus", "mka", "aif", "aiff");

    private static String extension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static boolean isMediaFile(File file) {
        return file.isFile() && AUDIO_EXTENSIONS.contains(extension(file.getName()));
    }

    /** True for a format whose tags cannot be read or written. */
    public static boolean isTagUnsupported(Context context, String path) {
        String extension = extension(path);
        for (SupportedFileFormat format : SupportedFileFormat.values()) {
            if (format.getFilesuffix().equals(extension))
                return false;
        }
        return true;
    }

    /** The primary storage root. */
    public static String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The root of a removable SD card, or null when there is none. */
    public static String getSecondaryStoragePath(Context context) {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null && dirs[i].getPath().contains("/Android/"))
                return dirs[i].getPath().substring(0, dirs[i].getPath().indexOf("/Android/"));
        }
        return null;
    }

    private static boolean isOnSecondaryStorage(Context context, String path) {
        String sdCard = getSecondaryStoragePath(context);
        return sdCard != null && path != null && path.startsWith(sdCard);
    }

    /** A song on the SD card is edited as an operation, which can wait for the storage grant. */
    public static boolean canUseService(Context context, Song song) {
        return isOnSecondaryStorage(context, song.data);
    }

    /** True when the item's file lies on the SD card and the user has not granted access to it. */
    public static boolean needsStorageAccess(Context context, Object item) {
        String path = item instanceof Song ? ((Song) item).data : item instanceof Folder ? ((Folder) item).getPath() : null;
        return isOnSecondaryStorage(context, path) && SharedPreference.getString(context, TREE_URI, "").isEmpty();
    }

    /** Asks the user to pick the SD card's root; the answer comes back to BaseActivity as request 1006. */
    public static void requestStorageAccess(Context context) {
        if (context instanceof Activity)
            ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1006);
    }

    /** True for the tree Uri of a removable volume's root. */
    public static boolean isValidTreeUri(String uri) {
        return uri.startsWith("content://com.android.externalstorage.documents/tree/")
                && uri.endsWith("%3A") && !uri.contains("/tree/primary");
    }

    /** The granted SD-card document of a file, or null. */
    private static DocumentFile documentFile(Context context, File file) {
        String sdCard = getSecondaryStoragePath(context);
        String treeUri = SharedPreference.getString(context, TREE_URI, "");
        if (sdCard == null || treeUri.isEmpty() || !file.getPath().startsWith(sdCard))
            return null;
        DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(treeUri));
        for (String part : file.getPath().substring(sdCard.length()).split("/")) {
            if (!part.isEmpty() && document != null)
                document = document.findFile(part);
        }
        return document;
    }

    /** Deletes the song's file, then its media row and its place in the library. */
    public static boolean deleteSong(Context context, Song song) {
        File file = new File(song.data);
        boolean deleted = file.delete() || !file.exists();
        if (!deleted) {
            DocumentFile document = documentFile(context, file);
            deleted = document != null && document.delete();
        }
        if (deleted) {
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.AudioColumns.DATA + " = ?", new String[]{song.data});
            DataManager.getInstance().getDbHelper().deleteSong(song);
        }
        return deleted;
    }

    /** Tells the screens that the library changed, so that they read it again. */
    public static void notifyMediaChanged(Context context) {
        EventBus.getDefault().post(new BusEvent(EventType.SONG_LIST_CHANGED));
    }

    public static FileOperationResult renameFolder(Context context, String newName, String folderPath) {
        File folder = new File(folderPath);
        File renamed = new File(folder.getParentFile(), newName);
        if (renamed.exists())
            return new FileOperationResult(false);
        boolean success = folder.renameTo(renamed);
        if (!success) {
            DocumentFile document = documentFile(context, folder);
            success = document != null && document.renameTo(newName);
        }
        return new FileOperationResult(success);
    }

    /** Deletes a folder with everything in it, and the media rows of its files. */
    public FileOperationResult delete(Context context, File file) {
        boolean success = deleteTree(file);
        if (!success) {
            DocumentFile document = documentFile(context, file);
            success = document != null && document.delete();
        }
        if (success) {
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.AudioColumns.DATA + " LIKE ?", new String[]{file.getPath() + "/%"});
        }
        return new FileOperationResult(success);
    }

    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /** A folder that can be read and is not hidden. */
    public static boolean isValidFolder(File folder) {
        return folder.canRead() && !folder.isHidden();
    }

    /** A folder whose media the system leaves out (it holds .nomedia). */
    public static boolean isExcludedFolder(File folder) {
        return new File(folder, ".nomedia").exists();
    }

    public static String formatFileSize(long bytes) {
        if (bytes < 1024)
            return bytes + " B";
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /** The file's extension in upper case, e.g. "MP3". */
    public static String getFileType(String path) {
        return extension(path).toUpperCase(Locale.US);
    }

    public static String getModifiedDate(String path, DateFormat dateFormat) {
        return dateFormat.format(new Date(new File(path).lastModified()));
    }

    /** The user's date format. */
    public static DateFormat getDateFormat(Context context) {
        return android.text.format.DateFormat.getMediumDateFormat(context);
    }
}
