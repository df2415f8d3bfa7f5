/*
 * Asks for runtime access to external storage and the camera. fromActivity binds an Activity, and
 * requestPermissions shows the system prompt only when the device runs Android 6.0 or later and at
 * least one of the three permissions is still missing.
 */
package com.ralvino.util;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 权限申请,Android 6.0 及以上申请存储和相机权限
 */
public class PermissionRequester {
    Activity activity;

    public static PermissionRequester fromActivity(Activity activity) {
        PermissionRequester requester = new PermissionRequester();
        requester.activity = activity;
        return requester;
    }

    public void requestPermissions() {
        // Runtime permission checks exist only from Android 6.0 (M) on. On older versions,
        // permissions declared at install time already apply, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storage_write_locationPermission1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            int storage_read_locationPermission2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int camera_locationPermission2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            ContextCompat.checkSelfPermission(activity, Manifest.permission.CHANGE_WIFI_STATE);
            // Zero is PackageManager.PERMISSION_GRANTED, so any non-zero result means that
            // permission is still missing.
            if (storage_write_locationPermission1 != 0 || storage_read_locationPermission2 != 0 ||
                camera_locationPermission2 != 0) {
                // All three permissions are requested together. The user's answer is delivered to
                // the activity's onRequestPermissionsResult with request code 123.
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                        },
                        123);
            }
        }
    }
}
