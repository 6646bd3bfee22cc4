/*
 * One eagerly built client is shared, so its connection pool and threads are reused; newCall only
 * prepares a GET request, which the caller must execute or enqueue.
 */
package libp.camera.tool;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Plain downloads by URL (H5 package, encrypted images) on one shared client.
 */
public class UtilOkhttp {

    private static final UtilOkhttp instance = new UtilOkhttp();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static UtilOkhttp getInstance() {
        return instance;
    }

    public Call newCall(String url) {
        // An unparsable URL makes url() throw IllegalArgumentException to the caller.
        return client.newCall(new Request.Builder().url(url).build());
    }
}
