/*
 * Uploads an image to Alibaba Cloud OSS with temporary STS credentials and reports the public
 * object URL, or a failure, to a Java callback and to a Unity game object. The path overload
 * decodes the file, re-encodes it as JPEG bytes and calls the byte overload with a
 * millisecond-timestamp name. The byte overload rebuilds the shared static client from the current
 * endpoint on every call, then starts an asynchronous put under folderPath/upload_file. Results
 * are posted to the UI thread of the context, which must be an Activity for anyone to be notified.
 */
package com.lorvevik.lecture.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OSSUtils {
    //OSS
    private static OSSClient oss;
    /**
     * Unity object that receives AndroidFinishUpload with the URL on success or the literal string
     * empty on failure; null skips those messages.
     */
    private static String gameObjectName;
    /**
     * Read by initOSS on every upload, so a setEndpoint call takes effect from the next upload on.
     * It is also the only entry in the CNAME exclude list.
     */
    private static String endpoint = "https://oss-cn-beijing.aliyuncs.com";
    /**
     * Top-level prefix of every object key and of the returned URL.
     */
    private static final String folderPath = "lighten_lecture";

    public static void setGameObjectName(String name) {
        gameObjectName = name;
    }

    public static void setEndpoint(String url) {
        endpoint = url;
    }

    /**
     * Rebuilds the static client on each upload, so every upload uses the credentials passed with
     * it.
     */
    private static void initOSS(Context context, String ak, String as, String token) {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(60 * 1000); // 连接超时
        conf.setSocketTimeout(60 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        conf.setHttpDnsEnable(false); // 不开启httpdns
        OSSLog.enableLog();

        // STS credentials come in three parts: access key id, secret and security token.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ak, as, token);

        ClientConfiguration clientConfiguration = new ClientConfiguration();
        List<String> excludeCnames = new ArrayList<>();
        // Listing the endpoint in the CNAME exclude list makes the SDK treat it as a standard OSS
        // endpoint rather than a custom domain.
        excludeCnames.add(endpoint);
        clientConfiguration.setCustomCnameExcludeList(excludeCnames); // 设置CNAME例外列表

        // oss为全局变量，endpoint是一个OSS区域地址
        oss = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider, clientConfiguration);
    }

    /**
     * A null path only shows a toast and returns, so neither the callback nor Unity is told. An
     * unreadable or undecodable file, by contrast, is reported as a failure.
     */
    public static void ossUpload(Context context, String ak, String as, String token, String filePath, Callback callback) {
        if (filePath == null) {
            Toast.makeText(context, "请先选择图片", Toast.LENGTH_SHORT).show();
            return;
        }

        byte[] byteFile = convertImageToByte(filePath);
        if (byteFile == null) {
            // Reported as a failed upload, as onFailure below does.
            if (callback != null) {
                callback.onFail();
            }
            if (gameObjectName != null) {
                UnityPlayer.UnitySendMessage(gameObjectName, "AndroidFinishUpload", "empty");
            }
            return;
        }
        // The current time in milliseconds becomes the file name, giving a key such as
        // lighten_lecture/upload_file/1712345678901.jpg.
        ossUpload(context, ak, as, token, System.currentTimeMillis() + "", byteFile, callback);
    }

    public static void ossUpload(Context context, String ak, String as, String token, String filename, byte[] byteFile, Callback callback) {

        // The client must be built before asyncPutObject below, which reads the static field.
        initOSS(context, ak, as, token);

        // 异步上传。
        String key = filename + ".jpg";
        String mFolderPath = "upload_file/";
        String objectName = mFolderPath + key;

        // The key built here and the path in resultUrl come from the same parts and must be
        // changed together to stay in step.
        PutObjectRequest put = new PutObjectRequest("demo-bucket", folderPath + "/" + objectName, byteFile);
        // The URL is assembled locally before the upload starts; it is not taken from the SDK
        // result.
        String resultUrl = "https://demo-bucket.oss.example/" + folderPath + "/" + objectName;

        // The put completes on an SDK thread; both handlers switch to the UI thread before calling
        // the callback or Unity.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // 上传成功。
                if (callback != null && context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> callback.onSuccess(resultUrl));
                }

                // With a non-Activity context neither notification is posted, so a success goes
                // unreported.
                if (gameObjectName != null && context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> UnityPlayer.UnitySendMessage(gameObjectName, "AndroidFinishUpload", resultUrl));
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常。
                if (callback != null && context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> callback.onFail());
                }

                // Failure sends the literal empty to Unity, the same marker the path overload
                // sends when the file cannot be read.
                if (gameObjectName != null && context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> UnityPlayer.UnitySendMessage(gameObjectName, "AndroidFinishUpload", "empty"));
                }
            }
        });
    }

    /**
     * @param filePath 文件路径
     * @return 二进制文件
     */
    private static byte[] convertImageToByte(String filePath) {
        // Re-encodes the decoded image at quality 100 even if the file is already a JPEG. If the
        // file cannot be opened or decoded, null is returned and the upload fails.
        FileInputStream fin = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // convert file into byte array
            fin = new FileInputStream(filePath);
            // decodeStream yields null for data that is not an image; returning null here makes
            // the caller report a failure.
            Bitmap bitmap = BitmapFactory.decodeStream(fin);
            if (bitmap == null) {
                return null;
            }
            // Quality 100 keeps the re-encode near lossless, so the upload can be larger than the
            // original file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block closes the input stream on every path, including the early null
            // returns.
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return stream.toByteArray();
    }

    /**
     * onSuccess receives the URL assembled before the upload; onFail carries no detail about the
     * cause.
     */
    public interface Callback {
        void onSuccess(String url);

        void onFail();
    }

}
