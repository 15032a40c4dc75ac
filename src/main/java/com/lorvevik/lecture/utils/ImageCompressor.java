package com.lorvevik.lecture.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks an image file to roughly 612x816 by sampled decoding, re-encodes it as JPEG and replaces
 * the original file with a randomly named copy.
 */
public class ImageCompressor {

    private static final float MAX_SIZE = 300F;
    /**
     * 质量80%
     */
    private static final float MAX_QUALITY = 80F;

    /**
     * The first decode reads only the bounds, so the bitmap it returns is null and is overwritten
     * below. Example: a 3000x4000 photo has ratio 0.75 and targets 612x816. Its sample size is 4,
     * so it decodes at 750x1000. On OutOfMemoryError, or when the file does not decode, the untouched
     * input path is returned.
     */
    public static String compress(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        float multiple = (float) outWidth / outHeight;
        // 目标尺寸不超过 612x816
        if (outHeight > 816f || outWidth > 612f) {
            // For a tall image, height is the limiting side. For example, 1000x2000 gives multiple
            // 0.408, so the target is 408x816.
            if (multiple < 0.75f) { // taller than 3:4
                multiple = 816f / outHeight;
                outHeight = 816;
                outWidth = (int) (multiple * outWidth);
            } else if (multiple > 0.75f) { // wider than 3:4
                multiple = 612f / outWidth;
                outHeight = (int) (multiple * outHeight);
                outWidth = 612;
            } else { // exactly 3:4
                outHeight = 816;
                outWidth = 612;
            }
        }
        // The sample size is a power of two, so the decoded bitmap can be up to twice the target
        // on each side. It is never scaled down exactly.
        options.inSampleSize = calculateInSampleSize(options, outWidth, outHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap == null) {
                return filePath;
            }
            //在压缩一次质量
            return saveBitmapToFile(filePath, bitmap);
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            return filePath;
        }
    }

    /**
     * Returns 1 when the source already fits. Otherwise it doubles while both half-dimensions
     * divided by the sample still reach the target. For 3000x4000 against 612x816 that gives 1,
     * then 2, then 4, and stops at 375 < 612.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        //图片高度信息
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        int inSampleSize = 1;
        //如果目标大小小于原始图片 开始计算压缩属性
        if (outHeight > reqHeight || outWidth > reqWidth) {
            int halfHeight = outHeight / 2;
            int halfWidth = outWidth / 2;
            //如果2倍采样后仍然满足条件则计算继续
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 保存压缩后的图片并删除原文件
     *
     * @param filePath 文件路径
     * @param bitmap   压缩的Bitmap
     * @return 新的文件路径
     */
    private static String saveBitmapToFile(String filePath, Bitmap bitmap) {
        try {
            File oldFile = new File(filePath);
            // The new file goes in the same directory. If the path has no '/', lastIndexOf gives
            // -1 and the name becomes relative.
            String newFilePath = filePath.substring(0, filePath.lastIndexOf("/") + 1) + StringUtils.getRandomString(32) + ".jpg";
            FileOutputStream fos = new FileOutputStream(newFilePath);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bitmap.compress(Bitmap.CompressFormat.JPEG, (int) MAX_QUALITY, bos);
            bos.flush();
            bos.close();
            bitmap.recycle();
            // The original is deleted only after the new file is written. On an IOException it is
            // kept and its path is returned.
            oldFile.delete();
            return newFilePath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }
}
