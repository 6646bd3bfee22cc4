/*
 * Static helpers for HTTP transfers: an asynchronous OkHttp download that writes a response body
 * into a file, an RxJava fetch of HLS key bytes over HttpURLConnection delivered on the Android
 * main thread, and a blocking file upload by POST or PUT. The two asynchronous calls report
 * through an IResultListener, while the upload returns a boolean. Each call builds its own client
 * or connection, so no state is shared between calls beyond the constants.
 */
package com.fenrevo.iotvideo.utils;

import android.text.TextUtils;

import com.fenrevo.iotvideo.utils.rxjava.IResultListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * 网络工具类
 * <p>
 */
public final class NetUtils {

    private static final String TAG = "NetUtils";

    /**
     * Error codes passed to IResultListener.onError; downloadFile uses both, while getHlsSecretKey
     * reports every failure, including network ones, with NET_ERROR_INPUT_PARAMS.
     */
    public static final int NET_ERROR_INPUT_PARAMS = -1; //入参错误
    public static final int NET_ERROR_DOWNLOAD_EXCEPTION = -2; //下载异常

    private static final String CHARSET = "utf-8"; // 设置编码
    private static final int TIME_OUT = 100 * 1000000; // 超时时间

    public static final String SUCCESS = "1";
    public static final String FAILURE = "0";

    /**
     * 下载文件
     * @param url 资源地址
     * @param saveDirect 文件保存目标路径（目录）
     * @param fileName 文件名
     * @param listener 回调监听器
     */
    public static void downloadFile(String url, final String saveDirect, final String fileName, final IResultListener<String> listener) {
        LogUtils.i(TAG, "downloadFile:" + url);
        // Rejected arguments are reported synchronously on the caller's thread before any request
        // is made; the listener may be null, so every callback below is guarded.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(saveDirect) || TextUtils.isEmpty(fileName)) {
            LogUtils.e(TAG, "synDownLoadTsFile failure:params invalid");
            if (listener != null) {
                listener.onError(NET_ERROR_INPUT_PARAMS, "input params invalid");
            }
            return;
        }

        // 异步下载
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        // enqueue runs the request and these callbacks on OkHttp's own worker threads, so the
        // listener is called off the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                if (listener != null) {
                    listener.onError(NET_ERROR_DOWNLOAD_EXCEPTION, e.getMessage());
                }
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                byte[] buf = new byte[2048];
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                File file = null;
                boolean isSuccess = false;
                // The result of mkdirs is not checked; if the directory cannot be made,
                // createNewFile throws below and the catch turns it into an error callback.
                File dir = new File(saveDirect); //创建文件目录
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                try {
                    is = response.body() != null ? response.body().byteStream() : null;
                    // A status such as 404 becomes an IOException so it takes the same catch path
                    // and ends in the "download failure" callback.
                    if (!response.isSuccessful()) {
                        throw new IOException("http status " + response.code());
                    }
                    file = new File(dir, fileName);
                    // An existing file with the same name is replaced rather than appended to.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    fileOutputStream = new FileOutputStream(file);
                    // With a null body the loop is skipped, leaving an empty file that is still
                    // reported as success.
                    if (is != null) {
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, len);
                        }
                    }
                    fileOutputStream.flush();
                    isSuccess = true;
                } catch (Exception e) {
                    LogUtils.e(TAG, "downloadFile failure:" + e.getMessage());
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            LogUtils.e(TAG, "downloadFile stream close exception:" + e.getMessage());
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            // A failed close of the output stream marks the download as failed,
                            // since the file on disk may be incomplete.
                            isSuccess = false;
                            LogUtils.e(TAG, "downloadFile close exception:" + e.getMessage());
                        }
                    }
                }
                // The listener is called only after both streams are closed, so the reported
                // absolute path names a finished file.
                if (isSuccess) {
                    if (listener != null) {
                        listener.onSuccess(file.getAbsolutePath());
                    }
                } else if (listener != null) {
                    listener.onError(NET_ERROR_DOWNLOAD_EXCEPTION, "download failure");
                }
            }
        });
    }

    /**
     * 获取HLS的密钥信息
     * @param keyUrl 密钥数据地址
     * @param listener 回调监听器
     */
    public static void getHlsSecretKey(final String keyUrl, final IResultListener<byte[]> listener) {
        // The listener is required here because the result has no other outlet; without one the
        // call only logs and returns.
        if (TextUtils.isEmpty(keyUrl) || listener == null) {
            LogUtils.e(TAG, "getHlsSecretKey failure:keyUrl is null");
            if (listener != null) {
                listener.onError(NET_ERROR_INPUT_PARAMS, "params is invalid");
            } else {
                LogUtils.e(TAG, "getHlsSecretKey failure:listener is invalid");
            }
            return;
        }
        // subscribe runs on the io scheduler and the result is delivered on the main thread by
        // observeOn.
        Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(ObservableEmitter<byte[]> emitter) {
                byte[] keyData = null;
                try {
                    URL url = new URL(keyUrl);
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    conn.connect();
                    // Only HTTP 200 yields data; any other status, or a 200 with an empty body
                    // where bos stays at size 0, leaves keyData null and ends in an error.
                    if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                        InputStream is = conn.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            bos.write(buf, 0, len);
                        }
                        if (bos.size() > 0) {
                            keyData = bos.toByteArray();
                        }
                    }
                } catch (MalformedURLException e) {
                    LogUtils.e(TAG, "getHlsSecretKey url exception:" + e.getMessage());
                } catch (IOException e) {
                    LogUtils.e(TAG, "getHlsSecretKey io exception:" + e.getMessage());
                }
                // Once onError terminates the stream the emitter ignores later calls, so the
                // trailing onComplete only takes effect after onNext.
                if (keyData != null) {
                    emitter.onNext(keyData);
                } else {
                    emitter.onError(new Throwable("download key failure"));
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<byte[]>() {
            @Override
            public void accept(byte[] bytes) {
                listener.onSuccess(bytes);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // The Throwable's message is "download key failure" for every failure raised in
                // subscribe.
                listener.onError(NET_ERROR_INPUT_PARAMS, throwable.getMessage());
            }
        });
    }

    /**
     * 上传文件(post方式)
     * @param filePath 文件路径
     * @param url 网络地址
     * @return 是否上传成功
     */
    public static boolean uploadFileWithSyn(String filePath, String url) {
        // Passing a null method selects POST in the three-argument overload.
        return uploadFileWithSyn(filePath, url, null);
    }

    /**
     * 上传文件
     * @param filePath 文件路径
     * @param url 网络地址
     * @param method HTTP的请求方法，目前暂时支持 POST , PUT 方式
     * @return 是否上传成功
     */
    public static boolean uploadFileWithSyn(String filePath, String url, String method) {
        // Runs synchronously and blocks the calling thread until the upload finishes, so it must
        // be called off the main thread, where Android rejects network access.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(url)) {
            LogUtils.e(TAG, "uploadFileToServer failure:file path or requestURL is null");
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            LogUtils.e(TAG, "uploadFileToServer failure:file is not exist");
            return false;
        }
        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse("binary/octet-stream");
        // The request body streams the file's contents with the binary/octet-stream media type.
        RequestBody requestBody = RequestBody.create(file, mediaType);
        Request.Builder requestBuilder = new Request.Builder();
        // A fresh random UUID is placed in the Authorization header on every call.
        requestBuilder.header("Authorization", "Client-ID " + UUID.randomUUID()).url(url);
        // The method is compared case-insensitively, so "put" selects PUT; any other value such as
        // "PATCH" returns false before a request is sent.
        if (TextUtils.isEmpty(method) || method.toUpperCase().equals("POST")) {
            requestBuilder.post(requestBody);
        } else if (method.toUpperCase().equals("PUT")){
            requestBuilder.put(requestBody);
        } else {
            LogUtils.e(TAG, "uploadFileWithSyn invalid http method");
            return false;
        }
        Request request = requestBuilder.build();
        Response response = null;
        try {
            // An IOException leaves response null, which the return below turns into false.
            response = client.newCall(request).execute();
        } catch (IOException e) {
            LogUtils.e(TAG, "uploadFileWithSyn exception:" + e.getMessage());
        }
        // Any 2xx status counts as success; other statuses return false without logging.
        return response != null && response.isSuccessful();
    }
}
