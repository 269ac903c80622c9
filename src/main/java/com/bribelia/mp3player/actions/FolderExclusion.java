/*
 * Keeps the list of excluded folder paths as one JSON array string in shared preferences, under a
 * single fixed key whose default is an empty array. Each add or remove call reads the whole array,
 * changes it and writes all of it back, so a change stored by another caller between that read and
 * that write would be overwritten. Parse errors are logged and leave the stored value as it was.
 */
package com.bribelia.mp3player.actions;

import android.content.Context;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FolderExclusion {

    public static void addExcludedFolder(Context context, String folder) {
        if (context == null || folder == null)
            return;

        String folderJSONStr = SharedPreference.getString(context, "com.tohsoft.music.mp3.mp3playerEXCLUDE_FOLDERS", "[]");

        try {
            JSONArray folders = new JSONArray(folderJSONStr);
            // Appends without looking for an existing entry, so adding the same path twice stores
            // it twice.
            folders.put(folder);
            SharedPreference.setString(context, "com.tohsoft.music.mp3.mp3playerEXCLUDE_FOLDERS", folders.toString());
        } catch (JSONException e) {
            DebugLog.loge(e);
        }
    }

    public static void removeExcludedFolder(Context context, String folder) {
        if (context == null || folder == null)
            return;

        String folderJSONStr = SharedPreference.getString(context, "com.tohsoft.music.mp3.mp3playerEXCLUDE_FOLDERS", "[]");

        try {
            JSONArray folders = new JSONArray(folderJSONStr);
            JSONArray tmpFolders = new JSONArray();
            // Copies each entry that is not equal to the path into a new array, so every copy of a
            // repeated path is dropped; a path that is not in the list leaves it unchanged.
            for (int i = 0; i < folders.length(); i++) {
                if (!folders.get(i).equals(folder))
                    tmpFolders.put(folders.get(i));
            }
            SharedPreference.setString(context, "com.tohsoft.music.mp3.mp3playerEXCLUDE_FOLDERS", tmpFolders.toString());
        } catch (JSONException e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Returns an empty list for a null context. If parsing fails partway through, the paths read
     * before the failure are still returned.
     */
    public static List<String> getExcludedFolders(Context context) {
        List<String> folderPaths = new ArrayList<>();

        if (context == null)
            return folderPaths;

        String folderJSONStr = SharedPreference.getString(context, "com.tohsoft.music.mp3.mp3playerEXCLUDE_FOLDERS", "[]");

        try {
            JSONArray folders = new JSONArray(folderJSONStr);
            for (int i = 0; i < folders.length(); i++) {
                DebugLog.loge("folder: " + folders.getString(i));
                folderPaths.add(folders.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return folderPaths;
    }
}
