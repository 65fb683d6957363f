/*
 * Fetches temporary credentials from the server first, then builds an OSS client from them and
 * starts an asynchronous put of the local file under a generated key. The STS response supplies
 * both the client's credentials and the bucket and endpoint for the public URL, so each upload
 * makes its own credential request. Progress, success and failure are re-posted through a
 * main-looper handler before reaching UploadCallback. A failed credential request reaches
 * onFailure with a null request and a null service exception.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.sd.huolient.beans.AliYunStsInfoBean;

import app.network.LoadingObserver;
import app.network.RetrofitFactory;
import app.network.RxTransformers;
import chat.model.CallbackWrapper;

/**
 * Uploads a local file to Aliyun OSS with STS credentials from /oss/getStsInfo. Every callback
 * runs on the main thread and gets back the wrapper it was given; success reports the object's URL.
 */
public class OssUploader {

    /**
     * Used to move every upload callback onto the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void upload(Context context, CallbackWrapper wrapper, String localPath, UploadCallback callback) {
        uploadFile(context, wrapper, localPath, callback);
    }

    public static void uploadFile(Context context, final CallbackWrapper wrapper, final String localPath, final UploadCallback callback) {
        final Context app = context.getApplicationContext();
        RetrofitFactory.getMainService().getStsInfo()
                .compose(RxTransformers.applyActivityMainTransform(app))
                .subscribe(new LoadingObserver<AliYunStsInfoBean>(app) {
                    @Override
                    public void onSuccess(AliYunStsInfoBean sts) {
                        put(app, sts, wrapper, localPath, callback);
                    }

                    @Override
                    public void onFailure(Throwable e, String msg) {
                        // The message and cause are wrapped in a ClientException, so credential
                        // failures arrive through the same callback signature as upload failures.
                        callback.onFailure(null, new ClientException(msg, e), null, wrapper);
                    }
                });
    }

    private static void put(Context app, AliYunStsInfoBean sts, final CallbackWrapper wrapper, String localPath, final UploadCallback callback) {
        OSSClient oss = new OSSClient(app, sts.getEndpoint(),
                new OSSStsTokenCredentialProvider(sts.getAccessKeyId(), sts.getAccessKeySecret(), sts.getSecurityToken()));
        int dot = localPath.lastIndexOf('.');
        // The key is the MD5 of the path plus the current time, so repeat uploads of one file get
        // distinct keys. The extension is added only when the last dot lies after the last slash:
        // "/sdcard/pic.jpg" keeps ".jpg", while "/sdcard/a.b/clip" gets none.
        String key = FileUtils.digest(localPath + System.currentTimeMillis()) + (dot > localPath.lastIndexOf('/') ? localPath.substring(dot) : "");
        // The object's address: the bucket's own host on Aliyun, else the endpoint's path.
        Uri endpoint = Uri.parse(sts.getEndpoint());
        final String url = OSSUtils.isOssOriginHost(endpoint.getHost())
                ? endpoint.getScheme() + "://" + sts.getBucket() + "." + endpoint.getEncodedAuthority() + "/" + key
                : sts.getEndpoint() + "/" + key;
        PutObjectRequest request = new PutObjectRequest(sts.getBucket(), key, localPath);
        // Progress values come straight from the SDK as bytes sent so far and the total.
        request.setProgressCallback((req, current, total) -> MAIN.post(() -> callback.onProgress(req, current, total, wrapper)));
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest req, PutObjectResult result) {
                // The URL was fixed before the upload started; the result is passed along unread.
                MAIN.post(() -> callback.onSuccess(req, result, url, wrapper));
            }

            @Override
            public void onFailure(PutObjectRequest req, ClientException clientException, ServiceException serviceException) {
                MAIN.post(() -> callback.onFailure(req, clientException, serviceException, wrapper));
            }
        });
    }
}
