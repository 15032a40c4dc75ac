package com.lorvevik.lecture.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a callback once the given permissions are granted: at once when they already are, else
 * after the launcher activity hands the request's result to onRequestPermissionsResult.
 */
public class PermissionUtil {
    private static final Map<Integer, IRequestPermissionCallback> callbacks = new HashMap<>();

    public static void requestPermission(Context context, int requestCode, IRequestPermissionCallback callback, PermissionEnum... permissions) {
        List<String> missing = new ArrayList<>();
        for (PermissionEnum permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission.permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission.permission);
            }
        }
        if (missing.isEmpty()) {
            callback.call();
            return;
        }
        callbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), requestCode);
    }

    /**
     * The callback kept for requestCode runs only when every permission was granted; an empty
     * result means the request was interrupted.
     */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        IRequestPermissionCallback callback = callbacks.remove(requestCode);
        if (callback == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        callback.call();
    }

    public interface IRequestPermissionCallback {
        void call();
    }
}
