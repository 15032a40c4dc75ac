/*
 * Lets an Android activity pick a photo from the gallery or take one with the camera, then saves
 * it as a JPEG and hands the path to Unity and Java callers. showGallery and showCamera ask
 * PermissionUtil for permissions and pass it a callback that launches the picker or camera. The
 * host activity must forward its own onActivityResult here. That method decodes the image, applies
 * EXIF rotation on Android 7.0 and later, writes it to the CFileUtils folder and sends the path
 * onward. Two static fields carry state between calls, so startCamera must run before its result
 * arrives.
 */
package com.lorvevik.lecture.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class MediumUtils {

    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera shot; they
     * must differ from any other request code the host activity uses.
     */
    private static final int REQUEST_IMAGE_PICK = 1234;
    private static final int PHOTOGRAPH_CODE = 1233;
    /**
     * Unity object that receives GetTakeImagePath messages; while it is null, only the Java
     * callback is told.
     */
    private static String gameObjectName;
    /**
     * Content URI of the file the camera writes to. startCamera sets it and the PHOTOGRAPH_CODE
     * result reads it, so a second startCamera before that result replaces the first target.
     */
    private static Uri photoUri;

    public static void setGameObjectName(String name) {
        gameObjectName = name;
    }

    /**
     * Picks the permission set by API level: Android 14 and later ask for image access plus
     * user-selected media access, Android 13 for image access alone, and older versions for
     * external storage read and write. Each branch passes the same gallery-opening callback.
     */
    public static void showGallery(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            PermissionUtil.requestPermission(context, 10231, new PermissionUtil.IRequestPermissionCallback() {
                @Override
                public void call() {
                    startGallery(context);
                }
            }, PermissionEnum.READ_MEDIA_IMAGES, PermissionEnum.READ_MEDIA_VISUAL_USER_SELECTED);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionUtil.requestPermission(context, 10231, new PermissionUtil.IRequestPermissionCallback() {
                @Override
                public void call() {
                    startGallery(context);
                }
            }, PermissionEnum.READ_MEDIA_IMAGES);
        } else {
            PermissionUtil.requestPermission(context, 10231, new PermissionUtil.IRequestPermissionCallback() {
                @Override
                public void call() {
                    startGallery(context);
                }
            }, PermissionEnum.READ_EXTERNAL_STORAGE, PermissionEnum.WRITE_EXTERNAL_STORAGE);
        }
    }

    public static void showCamera(Context context) {
        PermissionUtil.requestPermission(context, 10232, new PermissionUtil.IRequestPermissionCallback() {
            @Override
            public void call() {
                startCamera(context);
            }
        }, PermissionEnum.CAMERA);
    }

    /**
     * An empty file is created first so the camera app writes the full image there instead of
     * returning a thumbnail. If file creation fails, the exception is printed and nothing is
     * launched, so no result ever comes back.
     */
    public static void startCamera(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try {
            photoFile = createImageFile(context);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (photoFile != null) {
            // getUriForFile throws IllegalArgumentException unless a FileProvider with this exact
            // authority is declared and its paths cover the pictures directory.
            photoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // startActivityForResult needs an Activity; with any other Context the intent is built
            // but never started.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, PHOTOGRAPH_CODE);
            }
        }
    }

    public static void startGallery(Context context) {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(galleryIntent, REQUEST_IMAGE_PICK);
        }
    }

    /**
     * createTempFile appends random characters to the prefix, so two calls within the same second
     * still get distinct files. If getExternalFilesDir returns null, createTempFile falls back to
     * the system temporary directory.
     */
    private static File createImageFile(Context context) throws IOException {
        // 创建图片文件名
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // 获取外部存储目录
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // 创建临时文件
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Acts only on RESULT_OK for the two picker codes and on RESULT_CANCELED for code 10237; every
     * other combination is ignored. When decoding or saving fails, imagePath is null and that null
     * is still passed to Unity and the callback.
     */
    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data, SuccessCallback callback) {
        if (resultCode == Activity.RESULT_OK) {
            // 处理从相机拍照的情况
            if (requestCode == PHOTOGRAPH_CODE) {
                // 从 photoUri 加载 Bitmap
                Bitmap bitmap = getBitmapFromUri(context, photoUri);
                // 保存图片并获取路径
                String imagePath = saveImage(context, bitmap);
                if (gameObjectName != null) {
                    UnityPlayer.UnitySendMessage(gameObjectName, "GetTakeImagePath", imagePath);
                }
                // 回调并传递图片路径
                if (callback != null) {
                    callback.callback(imagePath);
                }
            }
            // 处理从相册选择图片的情况
            else if (requestCode == REQUEST_IMAGE_PICK && data != null) {
                // 获取选中的图片的 Uri
                Uri imageUri = data.getData();
                // 从 Uri 加载 Bitmap
                Bitmap bitmap = getBitmapFromUri(context, imageUri);
                // 保存图片并获取路径
                String imagePath = saveImage(context, bitmap);
                if (gameObjectName != null) {
                    UnityPlayer.UnitySendMessage(gameObjectName, "GetTakeImagePath", imagePath);
                }
                // 回调并传递图片路径
                if (callback != null) {
                    callback.callback(imagePath);
                }
            }
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            // Code 10237 is handled only when it returns canceled, on Android 11 and later, and
            // only if all-files access is granted at that moment; then FileUtils.scanFiles runs
            // with this context.
            if (requestCode == 10237 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    FileUtils.scanFiles(context);
                }
            }
        }
    }

    /**
     * 从 Uri 加载 Bitmap
     *
     * @param context
     * @param uri
     * @return Bitmap
     */
    private static Bitmap getBitmapFromUri(Context context, Uri uri) {
        // Returns null when the stream cannot be opened, the data does not decode or an
        // IOException occurs; saveImage turns that null into a null path.
        Bitmap bitmap = null;
        try {
            // 从 Uri 获取 InputStream
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                // 通过 InputStream 解码 Bitmap
                bitmap = BitmapFactory.decodeStream(inputStream);
                // 关闭 InputStream
                inputStream.close();

                // 检查图片的旋转信息并进行旋转校正
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Rotation opens a second stream because decoding consumed the first. The
                    // ExifInterface constructor that reads a stream exists only from API 24, so
                    // older devices keep the unrotated image.
                    bitmap = rotateImageIfRequired(context, bitmap, uri);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * @param context  当前上下文
     * @param bitmap   要保存的图片
     * @return 保存的图片路径
     */
    private static String saveImage(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The folder string is joined to the file name with no separator, so it must already end
        // with one; mkdirs creates the folder on first use.
        String fileDir = CFileUtils.GetLorvevikFolder(context);
        FileOutputStream fileOutPutStream = null;
        String filePath = null;
        try {
            File file = new File(fileDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // 使用当前时间戳为图片名
            long timeStamp = System.currentTimeMillis();
            // Names come from the millisecond clock, e.g. 1712345678901.jpg; two saves in the same
            // millisecond would write the same file.
            String fileName = timeStamp + ".jpg";
            filePath = fileDir + fileName;
            fileOutPutStream = new FileOutputStream(filePath);//将要存储图片的路径
        } catch (FileNotFoundException e) {
            Log.i("Unity", Objects.requireNonNull(e.getMessage()));
            e.printStackTrace();
        }
        if (fileOutPutStream == null) {
            return null;
        }
        // Re-encodes at quality 100, so the saved file can be larger than the source even when the
        // source was already a JPEG.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutPutStream);
        try {
            fileOutPutStream.flush();
        } catch (IOException e) {
            Log.i("Unity", Objects.requireNonNull(e.getMessage()));
            e.printStackTrace();
        }
        try {
            fileOutPutStream.close();
        } catch (IOException e) {
            Log.i("Unity", Objects.requireNonNull(e.getMessage()));
            e.printStackTrace();
        }
        // Flush and close failures are only logged, so the path is returned even though the file
        // may be incomplete.
        return filePath;
    }

    /**
     * 检查并校正图片的旋转信息
     *
     * @param context
     * @param bitmap
     * @param uri
     * @return 校正后的 Bitmap
     */
    private static Bitmap rotateImageIfRequired(Context context, Bitmap bitmap, Uri uri) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            ExifInterface exifInterface = new ExifInterface(inputStream);
            inputStream.close();

            // Only the three pure rotations are handled. Mirrored and transposed orientations,
            // ORIENTATION_NORMAL and a missing tag all fall to default and return the bitmap as it
            // is.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            // 根据旋转信息对图片进行旋转
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotate(bitmap, 90);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotate(bitmap, 180);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotate(bitmap, 270);
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 旋转 Bitmap
     *
     * @param bitmap
     * @param degree 旋转角度
     * @return 旋转后的 Bitmap
     */
    private static Bitmap rotate(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // createBitmap sizes the result to the rotated bounds, so a 4000x3000 bitmap turned 90
        // degrees comes out 3000x4000; filtering smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Receives the saved image path, which is null when decoding or saving failed.
     */
    public interface SuccessCallback {
        void callback(String path);
    }
}
