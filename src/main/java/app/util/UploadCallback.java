/*
 * Callback for an Alibaba Cloud OSS object upload. It reports progress in bytes, failure with the
 * client and service exceptions, or success with the result and uploaded path, and each call
 * passes along a CallbackWrapper.
 */
package app.util;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import chat.model.CallbackWrapper;

public interface UploadCallback {
    void onFailure(PutObjectRequest putRequest, ClientException clientExcepion, ServiceException serviceException, CallbackWrapper wrapper);

    void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize, CallbackWrapper wrapper);

    void onSuccess(PutObjectRequest putRequest, PutObjectResult putResult, String uploadedPath, CallbackWrapper wrapper);

}
