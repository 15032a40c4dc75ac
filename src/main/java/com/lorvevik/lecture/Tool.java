/*
 * Unity host activity that records itself in toolActivity when created and passes activity and
 * permission results on to MediumUtils and PermissionUtil, so their flows finish on the activity
 * that started them.
 */
package com.lorvevik.lecture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorvevik.lecture.utils.MediumUtils;
import com.lorvevik.lecture.utils.PermissionUtil;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Launcher activity: the Unity host that the plug-in's tools run in.
 */
public class Tool extends UnityPlayerActivity {
    public static Activity toolActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static so the tools can reach the live activity; each onCreate overwrites it.
        toolActivity = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MediumUtils.onActivityResult(this, requestCode, resultCode, data, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, grantResults);
    }
}
