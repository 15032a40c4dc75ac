/*
 * Uploads through OSSUtils to a LocalOssServer that is started fresh for each test, with the
 * endpoint pointed at it. Each outcome is checked three ways: the objects the server stored, the
 * URLs or "fail" recorded by the callback, and the single AndroidFinishUpload message to Unity,
 * which carries the URL or "empty". Uploads finish asynchronously, hence the polling in
 * awaitUnity.
 */
package com.lorvevik.lecture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevik.lecture.utils.OSSUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oss.LocalOssServer;

public class OSSUtilsTest extends ToolHost {
    private static final String FOLDER = "lighten_lecture/upload_file/";
    /**
     * URL prefix that the tool reports for the upload folder; the object key is appended to it.
     */
    private static final String URL = "https://demo-bucket.oss.example/" + FOLDER;
    private LocalOssServer server;
    private final List<String> callbacks = new ArrayList<>();
    private final OSSUtils.Callback callback = new OSSUtils.Callback() {
        @Override
        public void onSuccess(String url) {
            callbacks.add(url);
        }

        @Override
        public void onFail() {
            callbacks.add("fail");
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new LocalOssServer();
        OSSUtils.setEndpoint(server.endpoint());
        OSSUtils.setGameObjectName("Main");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the upload's answer reaches Unity. */
    private void awaitUnity() throws InterruptedException {
        // Polls at most 400 times at 50 ms, about 20 seconds, and idles the main looper each round
        // so posted results get delivered; it stops at the first message.
        for (int i = 0; i < 400 && UnityPlayer.messages.isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void uploadByPathStoresJpegUnderMillisAndReportsUrl() throws Exception {
        File photo = writeJpeg(new File(tool.getCacheDir(), "photo.jpg"), 40, 30);
        long before = System.currentTimeMillis();
        OSSUtils.ossUpload(tool, "ak", "as", "token", photo.getPath(), callback);
        awaitUnity();

        assertEquals(1, server.objects.size());
        String key = server.objects.keySet().iterator().next();
        // The key is the folder, the current time in milliseconds and .jpg; the number is cut out
        // between the folder and the last four characters.
        assertTrue(key, key.matches(FOLDER + "\\d+\\.jpg"));
        long millis = Long.parseLong(key.substring(FOLDER.length(), key.length() - 4));
        // The time was taken between the call and now, so it falls inside the upload window.
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
        assertTrue(isJpeg(server.objects.get(key)));
        assertEquals(Collections.singletonList("Main.AndroidFinishUpload(" + URL + millis + ".jpg)"), UnityPlayer.messages);
        assertEquals(Collections.singletonList(URL + millis + ".jpg"), callbacks);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fileThatIsNoImageFailsAndUploadsNothing() throws Exception {
        File text = new File(tool.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "no picture".getBytes());
        OSSUtils.ossUpload(tool, "ak", "as", "token", text.getPath(), callback);
        awaitUnity();

        assertTrue(server.objects.isEmpty());
        assertEquals(Collections.singletonList("fail"), callbacks);
        assertEquals(Collections.singletonList("Main.AndroidFinishUpload(empty)"), UnityPlayer.messages);
    }

    @Test
    public void uploadByBytesStoresUnderGivenName() throws Exception {
        byte[] data = {1, 2, 3, 4};
        // The bytes are stored as given, under the name plus .jpg.
        OSSUtils.ossUpload(tool, "ak", "as", "token", "avatar", data, callback);
        awaitUnity();

        assertArrayEquals(data, server.objects.get(FOLDER + "avatar.jpg"));
        assertEquals(Collections.singletonList(URL + "avatar.jpg"), callbacks);
    }

    @Test
    public void uploadWithNothingListeningFails() throws Exception {
        // With the server stopped, nothing answers at the endpoint, so the upload fails.
        server.stop();
        OSSUtils.ossUpload(tool, "ak", "as", "token", "avatar", new byte[] {1}, callback);
        awaitUnity();

        assertEquals(Collections.singletonList("fail"), callbacks);
        assertEquals(Collections.singletonList("Main.AndroidFinishUpload(empty)"), UnityPlayer.messages);
    }

    @Test
    public void nullPathAsksForAPictureAndUploadsNothing() {
        OSSUtils.ossUpload(tool, "ak", "as", "token", null, callback);
        // No upload starts, so one idle is enough to show the toast.
        idle();

        assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());
        assertTrue(server.objects.isEmpty());
        // A null path gets no answer to Unity at all, not even "empty".
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}
