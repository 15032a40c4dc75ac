package com.lorvevik.lecture.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CFileUtils {
    /**
     * The shared Pictures/Lorvevik folder where taken and picked images are saved, ending with the
     * separator.
     */
    public static String GetLorvevikFolder(Context context) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + File.separator + "Lorvevik" + File.separator;
    }
}
