/*
 * Checks and requests write and read access to external storage together. The request runs
 * asynchronously, and its answer arrives in the activity's onRequestPermissionsResult under
 * PERMISSION_REQUEST_CODE.
 */
package com.pelmenex.storysaver.Classes;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Checks and asks for the storage permissions; the result comes back to the activity's
 * onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
 */
public class Permission {
    public static final int PERMISSION_REQUEST_CODE = 200;
    Activity activity;

    public Permission(Activity activity) {
        this.activity = activity;
    }

    public boolean checkPermission() {
        // Returns true only when both permissions are granted.
        return ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission() {
        // Asks for both permissions in a single request; a permission already granted is not asked
        // for again.
        ActivityCompat.requestPermissions(activity, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }
}
