package com.lorvevik.lecture.utils;

import android.Manifest;

/**
 * The runtime permissions that MediumUtils asks for, each with its android.Manifest name.
 */
public enum PermissionEnum {
    CAMERA(Manifest.permission.CAMERA),
    READ_MEDIA_IMAGES(Manifest.permission.READ_MEDIA_IMAGES),
    READ_MEDIA_VISUAL_USER_SELECTED(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED),
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    public final String permission;

    PermissionEnum(String permission) {
        this.permission = permission;
    }
}
