/*
 * Base for the Robolectric tests. Before each test it empties the static Instance field of six
 * tool classes by reflection, so no tool object outlives its test, and builds a fresh Tool
 * activity. The helpers run the main looper and write or recognize JPEG files.
 */
package com.lorvevik.lecture;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/** Starts the launcher activity as the host does, with the tools' singletons and Unity's messages cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class ToolHost {
    protected ActivityController<Tool> controller;
    protected Tool tool;

    @Before
    public void startTool() throws Exception {
        for (Class<?> tool : new Class<?>[] {BarTools.class, NewBarTools.class, MarketTool.class,
                PermissionManager.class, ShockTools.class, MyMusicTool.class}) {
            Field instance = tool.getDeclaredField("Instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        UnityPlayer.messages.clear();
        // setup() runs create, start, post-create, resume and visible, so the activity is live as
        // it is in the app.
        controller = Robolectric.buildActivity(Tool.class).setup();
        tool = controller.get();
    }

    protected static void idle() {
        // Runs every task already queued on the main looper, such as posted callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static File writeJpeg(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    protected static boolean isJpeg(byte[] data) {
        // A JPEG opens with the bytes 0xFF 0xD8; the check also requires at least three bytes.
        return data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
    }
}
