package com.bribelia.mp3player.utils.permission;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for storage access; the answer comes back to the activity's onRequestPermissionsResult
 * under REQUEST_STORAGE_PERMISSION.
 */
public class PermissionHelper {
    public static final int REQUEST_STORAGE_PERMISSION = 1001;

    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
    }
}
