/*
 * Wraps the cloud-storage calls behind callback listeners. Each public method calls onStart,
 * encrypts its query values with UtilAes, sends the request through UtilHttp, and gets the answer
 * through a CloudObserver subclass. CloudObserver turns a code-0 reply into a trimmed string for
 * onData, which parses it and calls onSuccess; other codes, JSON errors and network failures go to
 * onError. Video URLs are signed one channel at a time, each request started from the previous
 * reply, and the growing result list is the only state carried from step to step. Deletion instead
 * builds an encrypted JSON body and uses its own observer with a different listener type.
 */
package libp.camera.player;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.player.data.CloudData;
import libp.camera.player.data.CloudDate;
import libp.camera.player.listener.OnCmNaItemsDeleteListener;
import libp.camera.player.listener.OnResult1Listener;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilLog;

/**
 * 云存储：云存日期、云存事件列表、云存视频签名地址、删除云存事件（服务端 v2/cloudOrder 接口）。
 * 查询参数 AES 加密（调用方已加密的 cmsgId 原样传递），请求体为 {"data":AES(json)}；应答 data 为解密后的 JSON：
 * 日期为 ["yyyy-MM-dd",...]，事件为 {"Events":[{"StartTime","EndTime","Thumbnail","EventId","VideoURL","Data"}],"Context"}，
 * 签名地址为 {"SignedVideoURL":url}。
 */
public class NCloud {

    private static final String TAG = "NCloud";
    /** 签名地址有效期（秒） */
    private static final long SIGNED_URL_EXPIRE_SECONDS = 3600;

    /**
     * Only logs; it sets up no state, so the other methods do not depend on it being called.
     */
    public static void init() {
        UtilLog.logDebug(TAG, "init");
    }

    /**
     * 云存日期
     * @param timeOffset 设备时区与 UTC 的偏移（秒），日期按该时区的 0 点换算
     */
    public static void getCloudDates(String tid, int timeOffset, OnResult1Listener<List<CloudDate>> listener, int tVersion) {
        listener.onStart();
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().describeCloudStorageDate(UtilAes.encrypt(tid)),
                new CloudObserver(listener) {
                    @Override
                    void onData(String data) throws JSONException {
                        // Accepts three reply shapes: an empty reply gives no dates, an object
                        // gives its "Data" array, and anything else is read as a bare array.
                        JSONArray array = data.isEmpty() ? new JSONArray() : data.startsWith("{") ? new JSONObject(data).getJSONArray("Data") : new JSONArray(data);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        TimeZone timeZone = TimeZone.getTimeZone("UTC");
                        // The zone keeps its "UTC" id but takes the device's offset, so each date
                        // parses to the device's local midnight; with timeOffset 28800 (8 hours),
                        // that instant is 28800 seconds before UTC midnight of the same day.
                        timeZone.setRawOffset(timeOffset * 1000);
                        format.setTimeZone(timeZone);
                        List<CloudDate> dates = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                // A date that fails to parse is logged and skipped, so the other
                                // dates are still returned; dividing by 1000 turns milliseconds
                                // into the seconds CloudDate takes.
                                dates.add(new CloudDate(format.parse(array.getString(i)).getTime() / 1000));
                            } catch (ParseException e) {
                                UtilLog.logError(TAG, "getCloudDates " + e);
                            }
                        }
                        listener.onSuccess(dates);
                    }
                }, 1);
    }

    /**
     * 云存事件列表
     * @param startTime 开始时间（秒）
     * @param endTime 结束时间（秒）
     * @param type 事件类型
     * @param count 条数
     * @param pagedId 上一页应答的 Context，第一页为空
     */
    public static void getCloudData(String tid, long startTime, long endTime, String type, int count, String pagedId,
                                    OnResult1Listener<List<CloudData>> listener, int tVersion) {
        listener.onStart();
        // Every query value is encrypted, and a null pagedId or type is sent as an encrypted empty
        // string, so the first page has no Context.
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().describeCloudStorageEvents(UtilAes.encrypt(tid),
                        UtilAes.encrypt(String.valueOf(startTime)), UtilAes.encrypt(String.valueOf(endTime)),
                        UtilAes.encrypt(pagedId == null ? "" : pagedId), UtilAes.encrypt(String.valueOf(count)),
                        UtilAes.encrypt(type == null ? "" : type)),
                new CloudObserver(listener) {
                    @Override
                    void onData(String data) throws JSONException {
                        // An empty reply becomes an empty object, so the loop below finds no
                        // Events and the listener gets an empty list rather than an error.
                        JSONObject root = data.isEmpty() ? new JSONObject() : new JSONObject(data);
                        JSONArray events = root.optJSONArray("Events");
                        // The same page Context is copied into every item, so the caller can ask
                        // for the next page from any item of this page.
                        String context = root.optString("Context");
                        List<CloudData> list = new ArrayList<>();
                        for (int i = 0; events != null && i < events.length(); i++) {
                            JSONObject event = events.getJSONObject(i);
                            CloudData cloudData = new CloudData();
                            // optInt and optLong give 0 and optString gives an empty string when a
                            // field is missing, so a partial event still becomes an item.
                            cloudData.startTime = event.optInt("StartTime");
                            cloudData.endTime = event.optInt("EndTime");
                            cloudData.thumbnail = event.optString("Thumbnail");
                            cloudData.eventId = event.optString("EventId");
                            cloudData.eventType = event.optString("EventId");
                            cloudData.videoURL = event.optString("VideoURL");
                            cloudData.data = event.optString("Data");
                            cloudData.alarmType = event.optLong("AlarmType");
                            cloudData.context = context;
                            list.add(cloudData);
                        }
                        listener.onSuccess(list);
                    }
                }, 1);
    }

    /**
     * 云存视频地址；多路录像的开始时间、结束时间与地址以 ";" 连接，按路依次返回签名地址
     */
    public static void getVideoUrls(String tid, String startTime, String endTime, String videoURL,
                                    OnResult1Listener<List<String>> listener, int tVersion) {
        getVideoUrlsByMsg(null, tid, startTime, endTime, videoURL, listener, tVersion);
    }

    /**
     * 按云存消息取视频地址
     * @param cmsgId 消息 id（调用方已加密），无消息时为 null
     */
    public static void getVideoUrlsByMsg(String cmsgId, String tid, String startTime, String endTime, String videoURL,
                                         OnResult1Listener<List<String>> listener, int tVersion) {
        listener.onStart();
        // startTime and endTime split without a limit, so trailing empty pieces are dropped; the
        // number of start pieces sets how many URLs get signed.
        String[] starts = startTime.split(";");
        String[] ends = endTime.split(";");
        // The -1 limit keeps empty pieces, so URL slots stay aligned with the start times; a null
        // videoURL becomes one empty slot.
        String[] urls = (videoURL == null ? "" : videoURL).split(";", -1);
        // The empty list is both the result and the progress counter for the recursive signing
        // below.
        signNext(cmsgId, tid, starts, ends, urls, new ArrayList<>(), listener);
    }

    /**
     * Signs the channel whose index equals signed.size(), then calls itself from the reply, so
     * requests run one after another and never in parallel.
     */
    private static void signNext(String cmsgId, String tid, String[] starts, String[] ends, String[] urls,
                                 List<String> signed, OnResult1Listener<List<String>> listener) {
        int i = signed.size();
        // Once every start time has a signed URL, the whole list goes to onSuccess; if any request
        // fails, CloudObserver calls onError and the chain stops with no partial list.
        if (i >= starts.length) {
            listener.onSuccess(signed);
            return;
        }
        // The expiry is worked out again for each request, as now plus 3600 seconds; at 1000 s
        // since the epoch it is "4600".
        String expireTime = String.valueOf(System.currentTimeMillis() / 1000 + SIGNED_URL_EXPIRE_SECONDS);
        // A channel with no URL slot sends an encrypted empty string.
        String url = i < urls.length ? urls[i] : "";
        // When there are fewer end times than start times, the last end is reused: with starts
        // "10;20" and ends "30", both channels end at 30.
        String end = i < ends.length ? ends[i] : ends[ends.length - 1];
        // cmsgId is passed as given, without UtilAes, because the caller has already encrypted it;
        // it is null when the lookup is by time and address.
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().generateSignedVideoUrl(cmsgId, UtilAes.encrypt(url),
                        UtilAes.encrypt(tid), UtilAes.encrypt(starts[i]), UtilAes.encrypt(end), UtilAes.encrypt(expireTime)),
                new CloudObserver(listener) {
                    @Override
                    void onData(String data) throws JSONException {
                        // Takes SignedVideoURL from an object reply, or uses the whole reply as
                        // the URL when it is not an object.
                        signed.add(data.startsWith("{") ? new JSONObject(data).getString("SignedVideoURL") : data);
                        signNext(cmsgId, tid, starts, ends, urls, signed, listener);
                    }
                }, 1);
    }

    /**
     * 6 个参数：按时间与地址取视频地址（getVideoUrls）；7 个参数：按消息取视频地址（getVideoUrlsByMsg）
     */
    public static void getVideoPlayAddress(String tid, String startTime, String endTime, String videoURL,
                                           OnResult1Listener<List<String>> listener, int tVersion) {
        getVideoUrls(tid, startTime, endTime, videoURL, listener, tVersion);
    }

    public static void getVideoPlayAddress(String cmsgId, String tid, String startTime, String endTime, String videoURL,
                                           OnResult1Listener<List<String>> listener, int tVersion) {
        getVideoUrlsByMsg(cmsgId, tid, startTime, endTime, videoURL, listener, tVersion);
    }

    /**
     * 删除云存事件，成功回调删除的条数
     */
    public static void deleteCloudEvents(String tid, List<CloudData> items, OnResult1Listener<Integer> listener, int tVersion) {
        // Only the EventId of each item is sent to the server.
        List<String> eventIds = new ArrayList<>();
        for (CloudData item : items) {
            eventIds.add(item.eventId);
        }
        listener.onStart();
        deleteItems(tid, eventIds, new OnCmNaItemsDeleteListener() {
            @Override
            public void onSuccess(int code) {
                // Reports how many items were asked for, not a count taken from the reply, since
                // deleteItems passes back no count.
                listener.onSuccess(items.size());
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        }, tVersion);
    }

    /**
     * 删除云存条目
     * @param fileKeys 云存事件 EventId
     */
    public static void deleteItems(String tid, List<String> fileKeys, OnCmNaItemsDeleteListener listener, int tVersion) {
        Map<String, String> body = new HashMap<>();
        body.put("tid", tid);
        // The event ids travel as a JSON array string inside the body map, and the map is then
        // serialized and encrypted as a whole.
        body.put("eventIds", new JSONArray(fileKeys).toString());
        String data = UtilAes.encrypt(UtilGson.toJson(body));
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().deleteCloudStorageEvent(UtilHttp.getInstance().buildDataMap(data)),
                new HttpObserver(null, false) {
                    @Override
                    public boolean shouldShowErrorToast() {
                        return false;
                    }

                    @Override
                    public void onNext(HttpBody body) {
                        super.onNext(body);
                        // A -401 reply reaches neither callback of this listener, so the caller
                        // gets no result in that case.
                        if (body.code == 0) {
                            listener.onSuccess(0);
                        } else if (body.code != -401) {
                            listener.onError(body.code, body.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Network failures are reported with code -1 and the exception text.
                        listener.onError(-1, e.toString());
                    }
                }, 1);
    }

    /**
     * 云存应答：code 0 时把解密后的 data 交给 onData，其他 code 与网络错误回调 onError（-401 由 HttpObserver 处理）
     */
    private abstract static class CloudObserver extends HttpObserver {
        /**
         * Typed with a wildcard because only onError is called here; each subclass calls onSuccess
         * on the typed listener it captured.
         */
        private final OnResult1Listener<?> listener;

        CloudObserver(OnResult1Listener<?> listener) {
            super(null, false);
            this.listener = listener;
        }

        abstract void onData(String data) throws JSONException;

        @Override
        public boolean shouldShowErrorToast() {
            return false;
        }

        @Override
        public void onNext(HttpBody body) {
            // The base HttpObserver runs first, before this class reads the code.
            super.onNext(body);
            if (body.code == 0) {
                // The cast relies on data arriving as the decrypted text once HttpObserver has
                // processed it.
                String data = (String) body.data;
                try {
                    // A null or empty payload becomes "", and trimming lets the startsWith("{")
                    // checks in onData see the first real character.
                    onData(TextUtils.isEmpty(data) ? "" : data.trim());
                } catch (JSONException e) {
                    UtilLog.logError(TAG, "data " + e);
                    // A malformed payload is reported with code -1, so the listener still gets
                    // exactly one outcome.
                    listener.onError(-1, e.toString());
                }
            } else if (body.code != -401) {
                listener.onError(body.code, body.msg);
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            listener.onError(-1, e.toString());
        }
    }
}
