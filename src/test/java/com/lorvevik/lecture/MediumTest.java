/*
 * Drives MediumUtils' camera, gallery and all-files flows through the launcher activity under
 * Robolectric. Each flow asks PermissionUtil for permissions and starts an activity for a result.
 * It finishes when receiveResult feeds that result to Tool.onActivityResult, and a permission
 * answer reaches PermissionUtil the same way. A saved image is reported to Unity as one message
 * whose argument is a JPEG path inside the Lorvevik folder, or null when saving fails.
 */
package com.lorvevik.lecture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lorvevik.lecture.utils.CFileUtils;
import com.lorvevik.lecture.utils.MediumUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

public class MediumTest extends ToolHost {
    private ShadowActivity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots across tests, and each test has its own storage folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Makes every message to Unity start with "Main.", which the assertions below rely on.
        MediumUtils.setGameObjectName("Main");
        activity = shadowOf(tool);
    }

    /** Answers the permission dialog that the activity started, as the system does. */
    private String[] answerPermissions(int... results) {
        // Under Robolectric, ActivityCompat.requestPermissions shows up as an activity started for
        // a result; its intent carries only the names that were missing.
        Intent dialog = activity.getNextStartedActivityForResult().intent;
        String[] names = dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // The results must follow the order of the names; a single denied entry is enough for
        // PermissionUtil to drop the callback.
        activity.receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return names;
    }

    private void assertSavedImageSent() throws Exception {
        assertEquals(1, UnityPlayer.messages.size());
        String message = UnityPlayer.messages.get(0);
        String prefix = "Main.GetTakeImagePath(" + CFileUtils.GetLorvevikFolder(tool);
        assertTrue(message, message.startsWith(prefix) && message.endsWith(".jpg)"));
        // Strips the prefix and the closing parenthesis, leaving the bare path, which must hold a
        // JPEG.
        String path = message.substring("Main.GetTakeImagePath(".length(), message.length() - 1);
        assertTrue(isJpeg(Files.readAllBytes(new File(path).toPath())));
    }

    /** Grants the camera, opens it and writes a photo where it asks for one, as the camera app does. */
    private Intent takePhoto() throws Exception {
        // Granting first means PermissionUtil runs the callback at once, so the next started
        // activity is the capture intent rather than a permission dialog.
        shadowOf(tool.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MediumUtils.showCamera(tool);
        Intent camera = activity.getNextStartedActivityForResult().intent;
        try (OutputStream out = tool.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return camera;
    }

    @Test
    public void photoWithCameraGrantedIsSavedAndSentToUnity() throws Exception {
        Intent camera = takePhoto();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.toString(), output.toString().startsWith("content://com.lorvevik.lecture.FileProvider/"));

        // Null data suffices because the photo already sits behind EXTRA_OUTPUT.
        activity.receiveResult(camera, Activity.RESULT_OK, null);
        assertSavedImageSent();
    }

    @Test
    public void cameraWaitsForThePermissionResult() {
        MediumUtils.showCamera(tool);
        // Without a grant, the camera permission is requested under code 10232 instead of the
        // camera being opened.
        assertEquals(10232, activity.getLastRequestedPermission().requestCode);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        // A denial starts nothing; the second call below asks again and goes on once the
        // permission is granted.
        assertNull(activity.getNextStartedActivityForResult());

        MediumUtils.showCamera(tool);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, activity.getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void galleryPickIsSavedAndACancelSendsNothing() throws Exception {
        MediumUtils.showGallery(tool);
        // The gallery asks for both media permissions in this order, and answering both as granted
        // lets the pick intent start.
        assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED},
                answerPermissions(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED));
        Intent pick = activity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A cancelled pick sends no message, not even a null path.
        activity.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(UnityPlayer.messages.isEmpty());

        // A file under the app's external Pictures folder, exposed through the same FileProvider
        // authority, serves as the picked item.
        File picture = writeJpeg(new File(tool.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picked.jpg"), 30, 20);
        Uri uri = FileProvider.getUriForFile(tool, "com.lorvevik.lecture.FileProvider", picture);
        activity.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertSavedImageSent();
    }

    @Test
    public void photoThatCannotBeSavedSendsNoPath() throws Exception {
        File folder = new File(CFileUtils.GetLorvevikFolder(tool));
        folder.getParentFile().mkdirs();
        // A plain file where the Lorvevik folder should be keeps the folder from being created, so
        // the photo cannot be saved and Unity gets null.
        assertTrue(folder.createNewFile());
        activity.receiveResult(takePhoto(), Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList("Main.GetTakeImagePath(null)"), UnityPlayer.messages);
    }

    @Test
    public void allFilesReturnScansTheFolderOnlyForAStorageManager() throws Exception {
        // Adds external storage so the Lorvevik folder can be written and scanned.
        ShadowEnvironment.addExternalDir("sdcard");
        File saved = writeJpeg(new File(CFileUtils.GetLorvevikFolder(tool), "1.jpg"), 10, 10);
        Intent settings = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
        tool.startActivityForResult(settings, 10237);

        AppOpsManager appOps = (AppOpsManager) tool.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                tool.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Both results are RESULT_CANCELED, so only the manage-external-storage app-op mode
        // decides the scan: nothing is scanned while the mode is errored.
        activity.receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                tool.getPackageName(), AppOpsManager.MODE_ALLOWED);
        activity.receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Once the mode is allowed, exactly the one saved file is scanned.
        assertEquals(Collections.singleton(saved.getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());
    }
}
