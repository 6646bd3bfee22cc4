/*
 * Builds one shared Retrofit/OkHttp client for the app's JSON API and sends every call through an
 * interceptor that adds encrypted auth headers, replaces the scheme, host and port with the chosen
 * server, and sets per-endpoint timeouts. The server and credentials come from mutable fields set
 * by callers, which fall back to values kept in shared preferences, with an optional "env_select"
 * override. request and upload subscribe on the shared thread pool, deliver on the main thread and
 * resubscribe on error. getH5Zip asks the API for the current H5 bundle and checks it against the
 * zip and per-file MD5 records on disk; on any mismatch it hands off to retryDownloadH5Zip, which
 * downloads, verifies, unzips and stores new hashes.
 */
package libp.camera.http;

import android.app.Activity;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ZipUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilConst;
import libp.camera.tool.UtilLanguage;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilOkhttp;
import libp.camera.tool.UtilSSLValue;
import libp.camera.tool.UtilSharedPre;
import libp.camera.tool.UtilThreadPool;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class UtilHttp {

    /**
     * Created on the first getInstance call; every caller shares it, so setters here affect all
     * later requests.
     */
    private static UtilHttp instance;
    /**
     * Serves as the Retrofit base host and as the interceptor's fallback host, always on port
     * 8463.
     */
    private final String host = "api.vendor.example";
    private final String mqttHost = "mqtt.vendor.example";
    private final HttpApi api;
    /**
     * Read by the interceptor on every request, where an empty string means not set. token and
     * domain are refilled from preferences while they are empty.
     */
    private String token = "", domainKey = "", domain = "", appName = "", appLang = "", secretId = "", secretKey = "";

    private UtilHttp() {

        // 初始化retrofit
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.addInterceptor(createInterceptor());
        // All three branches of interceptRequest set connect, read and write timeouts on the
        // chain, so these client-level values are always overridden for calls made through this
        // client.
        okHttpClientBuilder.connectTimeout(8, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(10, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(8, TimeUnit.SECONDS);
        okHttpClientBuilder.retryOnConnectionFailure(true);
        // Must run before build() because it changes the builder. If it fails, the builder keeps
        // the platform's default TLS setup.
        configureSsl(okHttpClientBuilder);
        // Only path resolution depends on this base URL, since interceptRequest replaces scheme,
        // host and port on every request.
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClientBuilder.build())
                .baseUrl(String.format("https://%s:8463/", host))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        api = retrofit.create(HttpApi.class);
    }

    // 创建拦截器
    private Interceptor createInterceptor() {

        return chain -> {

            return interceptRequest(chain);

        };
    }

    // 获取单例
    public static UtilHttp getInstance() {
        // The first call builds the client and later calls return the same object.
        if (instance == null) {
            synchronized (UtilHttp.class) {
                if (instance == null) {
                    instance = new UtilHttp();
                }
            }
        }
        return instance;
    }

    // 拦截请求
    private Response interceptRequest(Interceptor.Chain chain) throws IOException {

        // 更新头部
        Request.Builder requestBuilder = chain.request().newBuilder();
        // While no token is set, preferences are read again on each request, so a token stored
        // later is picked up without calling setToken.
        if (TextUtils.isEmpty(token)) token = UtilSharedPre.getString2("SHARE_TOKEN_USER", "");
        // Uses the same preference key that setDomain writes: the prefix plus the lower-cased
        // domainKey.
        if (TextUtils.isEmpty(domain) && !TextUtils.isEmpty(domainKey))
            domain = UtilSharedPre.getString2(String.format("%s%s", "SHARE_DOMAIN_USER", domainKey.toLowerCase()), "");
        // The current time in milliseconds is encrypted with UtilAes like the token and the
        // secrets. When no token is found, the encrypted empty string is still sent.
        String timestamp = UtilAes.encrypt(String.valueOf(System.currentTimeMillis()));
        requestBuilder.addHeader("timestamp", timestamp);
        requestBuilder.addHeader("token", UtilAes.encrypt(token));
        requestBuilder.addHeader("app-name", appName);
        requestBuilder.addHeader("app-version", AppUtils.getAppVersionName());
        UtilLog.debug("times", "timestamp : " + timestamp);
        // The token value is masked in the log and only its presence is shown.
        UtilLog.debug("times", "token : " + (TextUtils.isEmpty(token) ? "" : "***"));
        UtilLog.debug("times", "app-name : " + appName);
        UtilLog.debug("times", "app-version : " + AppUtils.getAppVersionName());
        // A language set through appLang takes priority over the device language from
        // UtilLanguage.
        requestBuilder.addHeader("app-lang", !TextUtils.isEmpty(appLang) ? appLang : UtilLanguage.getLanguage());
        // The secret headers are sent only when both the id and the key are non-empty.
        if (!TextUtils.isEmpty(secretId) && !TextUtils.isEmpty(secretKey)) {
            requestBuilder.addHeader("secret-id", UtilAes.encrypt(secretId));
            requestBuilder.addHeader("secret-key", UtilAes.encrypt(secretKey));
        }
        HttpUrl baseUrl;
        // A custom environment uses the stored URL as it stands unless it equals the default host
        // string. In every other case the user's domain is used only if it carries the expected
        // suffix, otherwise the default host.
        if (isCustomEnv()) {
            String deBugUrl = UtilSharedPre.getString2("env_select", getDefaultHost());
            if (deBugUrl.equals(getDefaultHost())) {
                if (!TextUtils.isEmpty(domain) && domain.contains(".vendor.example"))
                    baseUrl = HttpUrl.get(String.format("https://%s:8463/", domain));
                else baseUrl = HttpUrl.get(String.format("https://%s:8463/", getDefaultHost()));
            } else {
                // isCustomEnv has already confirmed that this value parses, so HttpUrl.get does
                // not throw here.
                baseUrl = HttpUrl.get(deBugUrl);
            }
        } else {
            if (!TextUtils.isEmpty(domain) && domain.contains(".vendor.example"))
                baseUrl = HttpUrl.get(String.format("https://%s:8463/", domain));
            else
                baseUrl = HttpUrl.get(String.format("https://%s:8463/", getDefaultHost()));
        }
        HttpUrl newUrl = chain.request().url().newBuilder()
                .scheme(baseUrl.scheme())
                .host(baseUrl.host())
                .port(baseUrl.port())
                .build();
        Request newRequest = requestBuilder.url(newUrl).build();

        String url = newRequest.url().toString();
        String httpMethod = newRequest.method();
        // Device binding gets the longest read timeout (65 s) and a 15 s connect timeout. The
        // matching is by substring on the full URL, so a query string containing the path text
        // would also match.
        if (httpMethod.equalsIgnoreCase("POST") && url.contains("v1/device/bind_d")) {
            return chain.withWriteTimeout(10, TimeUnit.SECONDS)
                    .withConnectTimeout(15, TimeUnit.SECONDS)
                    .withReadTimeout(65, TimeUnit.SECONDS)
                    .proceed(newRequest);
        } else if (httpMethod.equalsIgnoreCase("POST") && url.contains("v1/pay/payPalPay")) {
            // The payment call gets a 25 s read timeout.
            return chain.withWriteTimeout(10, TimeUnit.SECONDS)
                    .withReadTimeout(25, TimeUnit.SECONDS)
                    .withConnectTimeout(10, TimeUnit.SECONDS)
                    .proceed(newRequest);
        } else {
            // All other requests get a 20 s read timeout and 10 s connect and write timeouts.
            return chain.withReadTimeout(20, TimeUnit.SECONDS)
                    .withConnectTimeout(10, TimeUnit.SECONDS)
                    .withWriteTimeout(10, TimeUnit.SECONDS)
                    .proceed(newRequest);
        }
    }

    // 设置证书
    private void configureSsl(OkHttpClient.Builder okHttpClientBuilder) {
        InputStream caInputStream = null;
        try {
            // The certificate text from UtilSSLValue is parsed as an X.509 certificate.
            caInputStream = new ByteArrayInputStream(UtilSSLValue.getCertificate().getBytes());
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Certificate certificate = certificateFactory.generateCertificate(caInputStream);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null makes an empty keystore. The resulting trust manager trusts only
            // this one certificate, so a server chain not anchored in it fails the TLS handshake.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            // The first trust manager from the default factory is cast to X509TrustManager, which
            // OkHttp needs next to the socket factory.
            okHttpClientBuilder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagerFactory.getTrustManagers()[0]);
            okHttpClientBuilder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        } catch (Exception e) {
            // Any parsing or setup failure is only logged, and the client is then built with
            // default trust.
            UtilLog.error(UtilHttp.class.getSimpleName(), " http setCert : " + e.toString());
        } finally {
            if (caInputStream != null) {
                try {
                    caInputStream.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    // 获取应用名称
    public String getAppName() {
        return appName;
    }

    // 构建数据映射
    public Map buildDataMap(String encryptedData) {
        // Wraps an already encrypted payload under the single key "data" in a raw, untyped
        // HashMap.
        Map dataMap = new HashMap();
        dataMap.put("data", encryptedData);
        return dataMap;
    }

    // 获取H5压缩包
    public HttpObserver getH5Zip(Activity activity) {
        // The H5 root is created up front so that the later zip write and unzip have a parent
        // directory.
        File parentDir = new File(UtilConst.h5Dir);
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        HttpObserver httpObserver = new HttpObserver(activity, false) {
            @Override
            public boolean shouldShowErrorToast() {
                // This check runs in the background, so API errors show no toast.
                return false;
            }

            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                // A -401 reply stops here after the base class has handled it. Codes other than 0
                // are ignored.
                if (body.code == -401) return;
                if (body.code == 0) {
                    // data must be a JSON string with fileUrl and md5. A missing key throws and is
                    // logged by the catch below.
                    if (TextUtils.isEmpty((CharSequence) body.data)) return;
                    try {
                        JSONObject jsonObject = new JSONObject((String) body.data);
                        String fileUrl = jsonObject.getString("fileUrl");
                        String fileMd5 = jsonObject.getString("md5");
                        // Files are unpacked into a "souce" subdirectory, the same path that
                        // getLocalFileUrl points into, so both names must stay in step.
                        File h5SourceDir = new File(String.format(Locale.ENGLISH, "%s%ssouce", UtilConst.h5Dir, File.separator));
                        String h5ZipMd5 = UtilSharedPre.getString2("SHARE_H5_ZIP_MD5", "");
                        String h5FileMd5 = UtilSharedPre.getString2("SHARE_H5_FILE_MD5", "");
                        UtilLog.debug(UtilHttp.class.getSimpleName(), " getH5Zip fileUrl : " + fileUrl + " , md5 : " + fileMd5 + " , h5ZipMd5 : " + h5ZipMd5);
                        File[] sources = h5SourceDir.exists() ? h5SourceDir.listFiles() : null;
                        // The bundle is downloaded again if the server MD5 differs from the last
                        // installed zip, if there is no per-file record, or if the directory is
                        // missing or empty.
                        if (!h5ZipMd5.equalsIgnoreCase(fileMd5) || TextUtils.isEmpty(h5FileMd5) || sources == null || sources.length == 0) {
                            // With retryCount 2 and count 0, up to four download attempts run,
                            // because the retry test is count <= retryCount.
                            retryDownloadH5Zip(fileUrl, fileMd5, h5SourceDir, 2, 0);
                        } else {
                            JSONObject h5FileMd5Json = new JSONObject(h5FileMd5);
                            // Every regular file is listed recursively and must match the hash
                            // stored under its absolute path. A file with no entry is compared
                            // with "" and fails, while recorded files that are missing from disk
                            // are not checked.
                            List<File> files = FileUtils.listFilesInDirWithFilter(h5SourceDir, f -> {
                                return f.isFile();
                            }, true);
                            boolean isfileVerify = true;
                            for (File f : files) {
                                String fileKey = f.getAbsolutePath();
                                if (!FileUtils.getFileMD5ToString(f).equalsIgnoreCase(h5FileMd5Json.has(fileKey) ? h5FileMd5Json.getString(fileKey) : "")) {
                                    isfileVerify = false;
                                    break;
                                }
                            }
                            UtilLog.debug(UtilHttp.class.getSimpleName(), " getH5Zip  isfileVerify  : " + isfileVerify);
                            if (!isfileVerify)
                                retryDownloadH5Zip(fileUrl, fileMd5, h5SourceDir, 2, 0);
                        }
                    } catch (Exception e) {
                        UtilLog.error(UtilHttp.class.getSimpleName(), " getH5Zip e : " + e);
                    }
                }
            }
        };
        // The version query itself is resubscribed up to two times on error.
        getInstance().request(getInstance().getApi().getH5NewVersion(), httpObserver, 2);
        // Returned so that the caller can dispose of it.
        return httpObserver;
    }

    // 重试下载H5压缩包
    private void retryDownloadH5Zip(String fileUrl, String fileMd5, File h5SourceDir, int retryCount, int count) {
        // The zip path is fixed, and any earlier file is removed so that a new download does not
        // append to stale data.
        File saveFile = new File(String.format(Locale.ENGLISH, "%s%sh5.zip", UtilConst.h5Dir, File.separator));
        if (saveFile.exists()) saveFile.delete();
        // enqueue returns at once, and the callback runs on an OkHttp worker thread.
        UtilOkhttp.getInstance().newCall(fileUrl).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged and schedules no further attempt, so retries
                // happen only from onResponse.
                UtilLog.error(UtilHttp.class.getSimpleName(), " downloadH5Zip onFailure : " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                UtilLog.debug(UtilHttp.class.getSimpleName(), " downloadH5Zip onResponse isSuccessful : " + response.isSuccessful() + " , body is null" + (response.body() == null));
                boolean isSuccess = false;
                // A non-success status or an empty body skips saving and goes straight to the
                // retry check.
                if (response.isSuccessful() && response.body() != null) {
                    InputStream inputStream = null;
                    FileOutputStream outputStream = null;
                    try {
                        inputStream = response.body().byteStream();
                        outputStream = new FileOutputStream(saveFile);
                        byte[] buffer = new byte[1024 * 10];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    } catch (Exception e) {
                        UtilLog.error(UtilHttp.class.getSimpleName(), " downloadH5Zip onResponse e : " + e);
                    } finally {
                        try {
                            if (outputStream != null) {
                                outputStream.flush();
                                outputStream.close();
                            }
                            if (inputStream != null) inputStream.close();
                        } catch (IOException e) {
                            UtilLog.error(UtilHttp.class.getSimpleName(), " downloadH5Zip onResponse close : " + e);
                        }
                    }
                    // The hash is checked even if the copy failed part way, so a truncated file
                    // gives a mismatch and leads to a retry.
                    String saveFileMd5 = FileUtils.getFileMD5ToString(saveFile);
                    if (saveFileMd5.equalsIgnoreCase(fileMd5)) {
                        try {
                            // The old bundle is wiped first so that leftover files cannot fail the
                            // next per-file verification.
                            if (h5SourceDir.exists()) {
                                FileUtils.deleteAllInDir(h5SourceDir);
                                h5SourceDir.delete();
                            }
                            List<File> files = ZipUtils.unzipFile(saveFile, h5SourceDir);
                            JSONObject json = new JSONObject();
                            for (File f : files) {
                                if (f.isFile()) {
                                    // Keyed by absolute path, the same key getH5Zip uses to look
                                    // up each file's expected hash.
                                    json.put(f.getAbsolutePath(), FileUtils.getFileMD5ToString(f));
                                }
                            }
                            // Both hashes are saved only after a full unzip, and isSuccess is set
                            // only after that, so any exception leaves the flag false and triggers
                            // a retry.
                            UtilSharedPre.putString("SHARE_H5_ZIP_MD5", saveFileMd5);
                            UtilSharedPre.putString("SHARE_H5_FILE_MD5", json.toString());
                            isSuccess = true;
                            UtilLog.debug(UtilHttp.class.getSimpleName(), " downloadH5Zip onResponse downloadSuccess ");
                        } catch (Exception e) {
                            UtilLog.error(UtilHttp.class.getSimpleName(), " downloadH5Zip onResponse unzipFile : " + e);
                        }
                    }
                    // The zip is deleted whether or not it verified, because only the unpacked
                    // files are kept.
                    saveFile.delete();
                }
                // The next attempt is posted to the main thread after 3000 ms. It only enqueues a
                // call, so the main thread is not blocked.
                if (!isSuccess && count <= retryCount)
                    ThreadUtils.runOnUiThreadDelayed(() -> retryDownloadH5Zip(fileUrl, fileMd5, h5SourceDir, retryCount, count + 1), 3000);
            }
        });
    }

    // 获取API
    public HttpApi getApi() {
        return api;
    }

    // 获取本地文件URL
    public String getLocalFileUrl(String fileName) {
        return String.format("file://%s%ssouce/" + fileName, UtilConst.h5Dir, File.separator);
    }

    // 获取默认主机
    public String getDefaultHost() {
        return host;
    }

    // 获取 MQTT 服务器（2.0 设备上报；设置 mqtt_select 可指向其他服务器，如 tcp://127.0.0.1:1883）
    public String getMqttServer() {
        // A stored "mqtt_select" value replaces the default SSL endpoint on port 8883.
        return UtilSharedPre.getString2("mqtt_select", String.format("ssl://%s:8883", mqttHost));
    }

    // 获取域名
    public String getDomain() {
        // Does the same lazy preference lookup as interceptRequest, so it returns the domain that
        // requests will use.
        if (TextUtils.isEmpty(domain) && !TextUtils.isEmpty(domainKey))
            domain = UtilSharedPre.getString2(String.format("%s%s", "SHARE_DOMAIN_USER", domainKey.toLowerCase()), "");
        return domain;
    }

    // 设置应用名称
    public void setAppName(String appName) {
        this.appName = appName;
    }

    // 设置令牌
    public void setToken(String token) {
        this.token = token;
    }

    // 设置域名
    public void setDomain(String domain, String domainKey) {
        // The domain is kept non-null. It is saved only when both values are set, so clearing it
        // leaves the stored copy, which the interceptor reloads on the next request while
        // domainKey is set.
        if (TextUtils.isEmpty(domain)) domain = "";
        this.domain = domain;
        this.domainKey = domainKey;
        if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(domainKey))
            UtilSharedPre.putString(String.format("%s%s", "SHARE_DOMAIN_USER", domainKey.toLowerCase()), domain);
    }

    // 上传
    public void upload(int type, DisposableObserver observer, int retryCount, MultipartBody.Part part, String... args) {
        // type:0、用户头像;1、APP文件;2、设备图片
        if (type == 0) {
            // The user id has all double quotes removed, so "\"42\"" becomes "42". Type 2 reads
            // args[1], and any type other than 0, 1 or 2 never subscribes the observer.
            if (args[0].contains("\""))
                args[0] = args[0].replace("\"", "");
            // Uses the same scheduling and retry chain as request.
            api.uploadUserImage(args[0], part).subscribeOn(Schedulers.from(UtilThreadPool.getExecutor())).unsubscribeOn(Schedulers.from(UtilThreadPool.getExecutor())).observeOn(AndroidSchedulers.mainThread()).retry(retryCount).subscribe(observer);
        } else if (type == 1) {
            api.uploadAppFile(args[0], part).subscribeOn(Schedulers.from(UtilThreadPool.getExecutor())).unsubscribeOn(Schedulers.from(UtilThreadPool.getExecutor())).observeOn(AndroidSchedulers.mainThread()).retry(retryCount).subscribe(observer);
        } else if (type == 2) {
            api.uploadDevicePosImage(args[0], args[1], part).subscribeOn(Schedulers.from(UtilThreadPool.getExecutor())).unsubscribeOn(Schedulers.from(UtilThreadPool.getExecutor())).observeOn(AndroidSchedulers.mainThread()).retry(retryCount).subscribe(observer);
        }
    }

    // 请求
    public void request(Observable observable, DisposableObserver observer, int retryCount) {
        // retry(n) resubscribes after an error, and with Retrofit observables each resubscription
        // sends the HTTP call again. The observer gets onError only after n+1 failures, always on
        // the main thread.
        observable.subscribeOn(Schedulers.from(UtilThreadPool.getExecutor())).unsubscribeOn(Schedulers.from(UtilThreadPool.getExecutor())).observeOn(AndroidSchedulers.mainThread()).retry(retryCount).subscribe(observer);
    }

    // 为真代表是自定义环境
    // (the setting env_select holds the base URL of the server to use, e.g. http://127.0.0.1:8463/)
    public boolean isCustomEnv() {
        // Any parseable URL in "env_select" counts as a custom environment. An empty or malformed
        // value returns false.
        return HttpUrl.parse(UtilSharedPre.getString2("env_select", "")) != null;
    }
}
