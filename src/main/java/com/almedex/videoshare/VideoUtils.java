/*
 * Reports at run time whether the app holds the storage-write permission.
 */
package com.almedex.videoshare;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public class VideoUtils {
    /**
     * True when the app may write the video file: WRITE_EXTERNAL_STORAGE is granted.
     */
    public static boolean isPermitted(Activity activity) {
        // When no IPC call is in progress, this checks the app's own grant.
        return activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
