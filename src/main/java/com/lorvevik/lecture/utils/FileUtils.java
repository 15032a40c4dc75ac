package com.lorvevik.lecture.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public class FileUtils {
    /**
     * Hands every file of the Lorvevik folder to the media scanner, so the gallery shows them.
     */
    public static void scanFiles(Context context) {
        File[] files = new File(CFileUtils.GetLorvevikFolder(context)).listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        MediaScannerConnection.scanFile(context, paths, null, null);
    }
}
