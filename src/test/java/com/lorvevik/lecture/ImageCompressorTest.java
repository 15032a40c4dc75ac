/*
 * Checks ImageCompressor.compress on real files. For a picture it writes a JPEG with a
 * 32-character letter-and-digit name beside the original, deletes the original and returns the new
 * path. For anything else it hands back the given path and leaves the file alone.
 */
package com.lorvevik.lecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.lorvevik.lecture.utils.ImageCompressor;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

public class ImageCompressorTest extends ToolHost {
    /** Compresses a picture of the given size and checks the new file's name, place and size. */
    private void assertCompressed(int width, int height, int expectedWidth, int expectedHeight) throws Exception {
        File original = writeJpeg(new File(tool.getCacheDir(), "photo.jpg"), width, height);
        File compressed = new File(ImageCompressor.compress(original.getPath()));

        assertFalse(original.exists());
        assertEquals(original.getParentFile(), compressed.getParentFile());
        assertTrue(compressed.getName(), compressed.getName().matches("[A-Za-z0-9]{32}\\.jpg"));
        assertTrue(isJpeg(Files.readAllBytes(compressed.toPath())));
        // inJustDecodeBounds fills outWidth and outHeight without decoding any pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed.getPath(), bounds);
        assertEquals(expectedWidth, bounds.outWidth);
        assertEquals(expectedHeight, bounds.outHeight);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fileThatIsNoImageIsLeftAsItIs() throws Exception {
        File text = new File(tool.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "no picture".getBytes());
        assertEquals(text.getPath(), ImageCompressor.compress(text.getPath()));
        assertTrue(text.exists());
    }

    @Test
    public void largePhotoIsDecodedAtSampleSizeFour() throws Exception {
        // Both sides are divided by four: 3000/4 = 750 and 4000/4 = 1000.
        assertCompressed(3000, 4000, 750, 1000);
    }

    @Test
    public void pictureThatFitsIsReencodedAtFullSize() throws Exception {
        // It already fits, so the sides stay unchanged, but the file is still rewritten under a
        // new name.
        assertCompressed(400, 300, 400, 300);
    }

    @Test
    public void tallPictureIsSampledForItsHeightLimitedTarget() throws Exception {
        // A sample size of two gives 1000/2 = 500 by 2000/2 = 1000.
        assertCompressed(1000, 2000, 500, 1000);
    }
}
