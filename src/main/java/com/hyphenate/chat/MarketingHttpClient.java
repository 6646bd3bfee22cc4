/*
 * Sends the customer-service SDK's REST calls to the base address returned by
 * ChatClient.kefuRestServer(), mostly on a shared pool of ten threads, and reports each outcome to
 * a ValueCallBack: onSuccess with the raw response body, or onError with a code and a message.
 * Marketing tasks move through a fixed order. asyncDelivered stores a task as "delivered",
 * asyncOpened moves delivered tasks to "opened", and asyncReplied deletes opened ones; each step
 * is sent as a PUT. A failed PUT is stored as a RequestInfo row under the key "marketing" so that
 * asyncRequest can send it again later. Visitor user ids come from KefuDBManager first, with a
 * remote lookup as fallback, and that lookup runs under one shared lock. The other methods are
 * separate GET, POST or multipart requests that share the same response handling: null response
 * gives -1, any 2xx status is success, and any other status is passed on as the error code.
 */
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.helpdesk.callback.ValueCallBack;
import com.hyphenate.helpdesk.httpclient.HttpClient;
import com.hyphenate.helpdesk.httpclient.HttpRequestBuilder;
import com.hyphenate.helpdesk.httpclient.HttpResponse;
import com.hyphenate.helpdesk.util.AESUtils;
import com.hyphenate.helpdesk.util.Log;
import com.hyphenate.util.EMLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members. The private constructor throws, so every entry point is a static
 * method and all shared state is in the static fields below.
 */
final class MarketingHttpClient {

    private static final String TAG = "MarketingHttpClient";
	/**
	 * Ten worker threads shared by every asynchronous method in this class. When all ten are busy,
	 * further tasks wait in the pool's queue. Nothing in this class shuts the pool down, so its
	 * threads stay alive once created.
	 */
	private static ExecutorService sendThreadPool = Executors.newFixedThreadPool(10);

	/**
	 * Written only in getLastestSession, and only after the server returns a latest session that
	 * has a session id for that conversation.
	 */
	public static String currentConversationId;
    /**
     * Guards the sequence "read the stored visitor user id, and fetch it remotely if it is empty".
     * getLastestSession, getSystemOfficialAccount and sendMarketingStatusChanged all use it, so
     * two threads cannot both miss the stored id and both run getVisitorIdFromRemote at the same
     * moment.
     */
    private static final Object lock = new Object();
    /**
     * 20000 ms, i.e. 20 seconds. It is public and not final, so a change affects only HttpClient
     * instances configured after the change. Many methods below ignore it and set a literal 8000
     * ms connect timeout.
     */
    public static int DEFAULT_CONNECTION_TIMEOUT = 20000; //连接超时的默认值
    /**
     * 120000 ms, i.e. two minutes, used as the read timeout for almost every request here. The
     * conversion progress poll uses 180 seconds instead, uploadVecFile uses 360 seconds, and
     * asyncGetLoginFlag uses 8 seconds.
     */
    public static int DEFAULT_READ_TIMEOUT = 120000; //读取超时的默认值
    /**
     * lineEnd, twoHyphens and boundary frame the multipart bodies of the upload methods. The
     * opening delimiter is "--*****\r\n" and the closing one is "\r\n--*****--\r\n". They only
     * work if boundary matches the one sent in the Content-Type header.
     */
    private static String lineEnd = "\r\n";
    private static String twoHyphens = "--";
    private static String boundary = "*****";
    /**
     *禁止类初始化
     */
    private MarketingHttpClient() {
        // Throwing here, rather than only keeping the constructor private, also stops instances
        // being created through reflection.
        throw new IllegalAccessError("not support constructor new object");
    }

	/**
	 * Reports every marketing task of this conversation that is still "delivered" as opened. The
	 * database rows are updated first, on the caller's thread. Then one pool task per id sends the
	 * PUT, and a failed PUT is queued as a RequestInfo for asyncRequest. The method returns
	 * immediately for an empty id or when no delivered tasks exist.
	 */
	static void asyncOpened(final String conversationId) {
        if(TextUtils.isEmpty(conversationId)) {
            return;
        }
        final String visitorId;
        // The visitor id is the text before the first "#|". For example "user1#|abc" gives
        // "user1", and an id without "#|" is used whole. The same split appears in asyncDelivered,
        // asyncReplied and the session lookups below.
        if(conversationId.contains("#|")) {
            visitorId = conversationId.substring(0, conversationId.indexOf("#|"));
        }else {
            visitorId = conversationId;
        }

        // The ids must be read before the status update on the next lines. After that update, this
        // query for "delivered" would return nothing.
        List<String> marketingIdList = KefuDBManager.getInstance().getMarketingIdsByConversationId(conversationId, "delivered");
        if(marketingIdList == null || marketingIdList.isEmpty()) {
            return;
        }
        // The status changes before any PUT succeeds, so a later call cannot pick up the same
        // tasks again. If the PUT then fails, the onError branch keeps the report alive through
        // the RequestInfo queue.
        KefuDBManager.getInstance().updateMarketingInfoStatusByConversationId(conversationId, "delivered", "opened");
        for(final String marketingId : marketingIdList) {
            // Each task gets its own pool job. marketingId and visitorId are final so the
            // anonymous classes can capture them.
            sendThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // sendMarketingOpened only builds the URL. It passes it to
                    // sendMarketingStatusChanged, which submits the actual PUT as a second pool
                    // job, so this outer job ends almost at once.
                    sendMarketingOpened(marketingId, visitorId, new ValueCallBack<String>() {
                        @Override
                        public void onSuccess(String value) {

                        }

                        @Override
                        public void onError(int error, String errorMsg) {
                            // This rebuilds the URL that sendMarketingOpened formats. Because host
                            // comes first in the argument list, %2$s takes the tenant id and %3$s
                            // the marketing id, giving
                            // <host>/v1/webimplugin/tenants/<tenant>/marketing-tasks/<id>/opened.
                            String path = "/marketing-tasks/%3$s/opened";
                            String host = ChatClient.getInstance().kefuRestServer();
                            String appKey = ChatClient.getInstance().tenantId();
                            final String requestUrl = String.format(host + "/v1/webimplugin/tenants/%2$s" + path, host, appKey, marketingId);
                            // The RequestInfo holds what asyncRequest needs to resend the PUT: the
                            // finished URL, and in params the visitor id, which becomes toUser
                            // again on replay.
                            RequestInfo requestInfo = new RequestInfo();
                            requestInfo.key = "marketing";
                            requestInfo.url = requestUrl;
                            requestInfo.params = visitorId;
                            // onError is also called for an empty tenant id and for a failed login
                            // check. So those cases are queued for replay as well, not only
                            // network failures.
                            KefuDBManager.getInstance().addRequestInfo(requestInfo);
                        }
                    });
                }
            });
        }
    }

    /**
     * Stores one newly delivered marketing task as "delivered" and reports it on a pool thread.
     * Unlike asyncOpened and asyncReplied, it does not query existing rows; it handles only the
     * single id passed in. Either id being empty makes it return with no database write.
     */
    static void asyncDelivered(final String marketingId, final String conversationId) {
        if(TextUtils.isEmpty(marketingId) || TextUtils.isEmpty(conversationId)) {
            return;
        }
        // The row is stored before the network call, so asyncOpened can later find this id under
        // "delivered" even if the PUT below fails.
        KefuDBManager.getInstance().addMarketingInfo(marketingId, conversationId, "delivered");
        final String visitorId;
        if(conversationId.contains("#|")) {
            visitorId = conversationId.substring(0, conversationId.indexOf("#|"));
        }else {
            visitorId = conversationId;
        }

        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Like the opened case, this job only formats the URL. The PUT itself runs in a
                // further pool job started by sendMarketingStatusChanged.
                sendMarketingDelivered(marketingId, visitorId, new ValueCallBack<String>() {
                    @Override
                    public void onSuccess(String value) {

                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        // Same retry queuing as in asyncOpened, with the path ending in
                        // /delivered. %2$s is the tenant id and %3$s the marketing id.
                        String path = "/marketing-tasks/%3$s/delivered";
                        String host = ChatClient.getInstance().kefuRestServer();
                        String appKey = ChatClient.getInstance().tenantId();
                        final String requestUrl = String.format(host + "/v1/webimplugin/tenants/%2$s" + path, host, appKey, marketingId);
                        RequestInfo requestInfo = new RequestInfo();
                        requestInfo.key = "marketing";
                        requestInfo.url = requestUrl;
                        requestInfo.params = visitorId;
                        KefuDBManager.getInstance().addRequestInfo(requestInfo);
                    }
                });
            }
        });
    }

    /**
     * Last step for marketing tasks. Tasks already "opened" for this conversation are reported as
     * replied, and their rows are deleted instead of moved to another status. A task therefore
     * reaches this report at most once through this method.
     */
    static void asyncReplied(String conversationId) {
        if(TextUtils.isEmpty(conversationId)) {
            return;
        }
        final String visitorId;
        if(conversationId.contains("#|")) {
            visitorId = conversationId.substring(0, conversationId.indexOf("#|"));
        }else {
            visitorId = conversationId;
        }
        
        // Only opened tasks are selected. A task that is still "delivered", because it was never
        // opened, is not reported as replied here.
        List<String> marketingIdList = KefuDBManager.getInstance().getMarketingIdsByConversationId(conversationId, "opened");
        if(marketingIdList == null || marketingIdList.isEmpty()) {
            return;
        }
        // The rows are deleted before the PUTs are sent. From this point a failure survives only
        // as the RequestInfo queued in onError.
        KefuDBManager.getInstance().deleteMarketingInfoByConversationId(conversationId, "opened");
        for(final String marketingId : marketingIdList) {
            sendThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    sendMarketingReplied(marketingId, visitorId, new ValueCallBack<String>() {
                        @Override
                        public void onSuccess(String value) {

                        }

                        @Override
                        public void onError(int error, String errorMsg) {
                            // Same retry queuing as asyncOpened, with the path ending in /replied.
                            String path = "/marketing-tasks/%3$s/replied";
                            String host = ChatClient.getInstance().kefuRestServer();
                            String appKey = ChatClient.getInstance().tenantId();
                            final String requestUrl = String.format(host + "/v1/webimplugin/tenants/%2$s" + path, host, appKey, marketingId);
                            RequestInfo requestInfo = new RequestInfo();
                            requestInfo.key = "marketing";
                            requestInfo.url = requestUrl;
                            requestInfo.params = visitorId;
                            KefuDBManager.getInstance().addRequestInfo(requestInfo);
                        }
                    });
                }
            });
        }
    }

    /**
     * Resends every stored request with the key "marketing". The rows are read on the caller's
     * thread, and each PUT runs on the pool through sendMarketingStatusChanged. A row is deleted
     * only when its own PUT returns 2xx; a failed row stays for the next call.
     */
    static void asyncRequest() {
	    try{
            List<RequestInfo> requestInfoList = KefuDBManager.getInstance().getRequestInfoByKey("marketing");
            if(requestInfoList == null || requestInfoList.isEmpty()) {
                return;
            }
            // Rows are submitted one after another without waiting for results. Each row stays in
            // the table until its own onSuccess deletes it.
            for(final RequestInfo requestInfo : requestInfoList) {
                // params is the visitor id saved by the marketing onError handlers. It is passed
                // on as toUser, and sendMarketingStatusChanged resolves it to a visitor user id
                // again.
                sendMarketingStatusChanged(requestInfo.url, requestInfo.params, new ValueCallBack<String>() {
                    @Override
                    public void onSuccess(String value) {
                        // requestInfo.id identifies the stored row. Deleting it inside onSuccess
                        // ties removal to a 2xx response.
                        KefuDBManager.getInstance().deleteRequestInfoById(requestInfo.id);
                    }

                    // Failure does nothing, so the row is left in place for the next asyncRequest
                    // call.
                    @Override
                    public void onError(int error, String errorMsg) {
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * GETs the evaluteSolveWord option for one service session and passes the raw body to the
     * callback. Everything, including the null-tenant check, runs inside the pool job, so the
     * callback is always called on a pool thread.
     */
    public static void asyncEvalSolveWord(final String tenantId, final String sessionId, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null tenant id is reported as onError(-1, ...) and no request is made. An
                    // empty string is not caught here and is used in the URL as is.
                    if (tenantId == null) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "tenantid is null");
                        }
                    } else {

                        // Positional arguments: %1$s is the host, %2$s the tenant id and %3$s the
                        // session id. The session id is put into the query string without URL
                        // encoding.
                        Object[] params = {ChatClient.getInstance().kefuRestServer(), tenantId, sessionId};
                        String remoteUrl = String.format("%1$s/v1/webimplugin/tenants/%2$s/options/evaluteSolveWord?serviceSessionId=%3$s", params);
                        EMLog.d(TAG, "asyncProblemSolvingOnServiceSessionResolved request url:" + remoteUrl);
                        // A new HttpClient is created for each request and given its own timeouts.
                        // The 8000 ms connect timeout is shorter than DEFAULT_CONNECTION_TIMEOUT.
                        HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                        httpClient.setConnectTimeout(8000);
                        httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                        HttpRequestBuilder requestBuilder = httpClient.get(remoteUrl);
                        // execute can return null. That case gives onError(-1, "response is
                        // null"), separate from status errors, which pass the HTTP status as the
                        // code.
                        HttpResponse response = requestBuilder.execute();
                        if (response == null) {
                            if (maCallBack != null) {
                                maCallBack.onError(-1, "response is null");
                            }
                        } else {
                            int status_code = response.getStatusCode();
                            // Any status from 200 to 299 counts as success and the body is read
                            // only in this branch. Any other status goes to onError with the
                            // status as the code; for example, 404 gives onError(404, "status_code
                            // = 404").
                            if (status_code >= 200 && status_code < 300) {
                                StringBuffer buffer = new StringBuffer();
                                response.read(buffer);
                                final String result = buffer.toString();
                                if (maCallBack != null) {
                                    maCallBack.onSuccess(result);
                                }
                            } else if (maCallBack != null) {
                                maCallBack.onError(status_code, "status_code = " + status_code);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a network failure inside execute, ends in
                    // onError(-1, "error->" + e). An exception thrown by onSuccess itself is also
                    // caught here, so the callback then also gets an onError after its onSuccess.
                    e.printStackTrace();
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e);
                    }
                }
            }
        });
    }

    /**
     * Same flow as asyncEvalSolveWord, but GETs the GreetingMsgEnquiryInvite option for one
     * service session and returns the raw body.
     */
    public static void asyncGreetingMsgEnquiryInvite(final String tenantId, final String sessionId, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tenantId == null) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "tenantid is null");
                        }
                    } else {

                        // %1$s is the host, %2$s the tenant id and %3$s the session id, which goes
                        // unencoded into the serviceSessionId query parameter.
                        Object[] params = {ChatClient.getInstance().kefuRestServer(), tenantId, sessionId};
                        String remoteUrl = String.format("%1$s/v1/webimplugin/tenants/%2$s/options/GreetingMsgEnquiryInvite?serviceSessionId=%3$s", params);
                        EMLog.d(TAG, "asyncProblemSolvingOnServiceSessionResolved request url:" + remoteUrl);
                        HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                        httpClient.setConnectTimeout(8000);
                        httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                        HttpRequestBuilder requestBuilder = httpClient.get(remoteUrl);
                        // A null response, a non-2xx status and an exception are reported in three
                        // separate ways, exactly as in asyncEvalSolveWord.
                        HttpResponse response = requestBuilder.execute();
                        if (response == null) {
                            if (maCallBack != null) {
                                maCallBack.onError(-1, "response is null");
                            }
                        } else {
                            int status_code = response.getStatusCode();
                            if (status_code >= 200 && status_code < 300) {
                                StringBuffer buffer = new StringBuffer();
                                response.read(buffer);
                                final String result = buffer.toString();
                                if (maCallBack != null) {
                                    maCallBack.onSuccess(result);
                                }
                            } else if (maCallBack != null) {
                                maCallBack.onError(status_code, "status_code = " + status_code);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e);
                    }
                }
            }
        });
    }

    /**
     * POSTs a stop request for one visitor's service session. The visitor and session ids are sent
     * both in the URL path and in a JSON body.
     */
    public static void asyncCecClose(final String tenantId, final String visitorId, final String serviceSessionId, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tenantId == null) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "tenantid is null");
                        }
                    } else {
                        // A null id is left out of the JSON body, but the URL path is built from
                        // the same values. String.format writes a null there as the text "null".
                        JSONObject jsonObject = new JSONObject();
                        if (visitorId != null) {
                            jsonObject.put("visitorId", visitorId);
                        }
                        if (serviceSessionId != null) {
                            jsonObject.put("serviceSessionId", serviceSessionId);
                        }
                        // %3$s is the visitor id and %4$s the service session id; both are placed
                        // in path segments without URL encoding.
                        Object[] params = {ChatClient.getInstance().kefuRestServer(), tenantId, visitorId, serviceSessionId};
                        String remoteUrl = String.format("%1$s/v1/webimplugin/tenants/%2$s/visitors/%3$s/servicesessions/%4$s/stop", params);
                        EMLog.d(TAG, "asyncCecClose request url:" + remoteUrl);
                        HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                        httpClient.setConnectTimeout(8000);
                        httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                        HttpRequestBuilder requestBuilder = httpClient.post(remoteUrl);
                        // Content-Type is set both as a header and through content(...), and both
                        // say application/json.
                        requestBuilder.header("Content-Type", "application/json");
                        // getBytes() with no charset uses the platform default, which on Android
                        // is UTF-8.
                        requestBuilder.content(jsonObject.toString().getBytes(), "application/json");
                        HttpResponse response = requestBuilder.execute();
                        if (response == null) {
                            if (maCallBack != null) {
                                maCallBack.onError(-1, "response is null");
                            }
                        } else {
                            int status_code = response.getStatusCode();
                            if (status_code >= 200 && status_code < 300) {
                                StringBuffer buffer = new StringBuffer();
                                response.read(buffer);
                                final String result = buffer.toString();
                                if (maCallBack != null) {
                                    maCallBack.onSuccess(result);
                                }
                            } else if (maCallBack != null) {
                                maCallBack.onError(status_code, "status_code = " + status_code);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e);
                    }
                }
            }
        });
    }

    /**
     * POSTs the visitor's initial language setting for the tenant and returns the raw body. A null
     * tenantId is not rejected here, so it appears as "null" in the path. This method uses the
     * 20-second DEFAULT_CONNECTION_TIMEOUT instead of 8000 ms.
     */
    public static void asyncInitLanguage(final String tenantId, final String language, final String orgNameAndAppName, final String username, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Object[] params = {ChatClient.getInstance().kefuRestServer(), tenantId};
                    String remoteUrl = String.format("%1$s/v1/webimplugin/tenants/%2$s/visitors/init-language/set", params);
                    EMLog.d(TAG, "asyncInitLanguage request url:" + remoteUrl);

                    HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                    httpClient.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
                    httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                    HttpRequestBuilder requestBuilder = httpClient.post(remoteUrl);
                    requestBuilder.header("Content-Type", "application/json");

                    // Only non-null fields go into the body, so with all three null the body is
                    // "{}". orgNameAndAppName is sent under the key appkey and username under
                    // visitorUserName.
                    JSONObject jsonObject = new JSONObject();
                    if (language != null) {
                        jsonObject.put("language", language);
                    }
                    if (orgNameAndAppName != null) {
                        jsonObject.put("appkey", orgNameAndAppName);
                    }
                    if (username != null) {
                        jsonObject.put("visitorUserName", username);
                    }

                    requestBuilder.content(jsonObject.toString().getBytes(), "application/json");

                    HttpResponse httpResponse = requestBuilder.execute();
                    if (null == httpResponse) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "response is null");
                        }
                    } else {
                        int status_code = httpResponse.getStatusCode();
                        // The status is logged before it is checked, so failed statuses also
                        // appear in the log.
                        EMLog.d(TAG, "asyncInitLanguage status_code:" + status_code);
                        if (status_code >= 200 && status_code < 300) {
                            StringBuffer buffer = new StringBuffer();
                            httpResponse.read(buffer);
                            final String result = buffer.toString();
                            if (maCallBack != null) {
                                maCallBack.onSuccess(result);
                            }
                        } else if (maCallBack != null) {
                            maCallBack.onError(status_code, "status_code = " + status_code);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (maCallBack != null) {
                        // e.toString() gives the exception class name and message, the same text
                        // that "error->" + e produces in the other methods.
                        maCallBack.onError(-1, "error->" + e.toString());
                    }
                }
            }
        });
    }

    /**
     * GETs the tenant-wide problemSolvingOnServiceSessionResolved option. No session id is sent,
     * so the result applies to the tenant as a whole.
     */
    public static void asyncProblemSolvingOnServiceSessionResolved(final String tenantId, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tenantId == null) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "tenantid is null");
                        }
                    } else {

                        // Only two arguments: %1$s is the host and %2$s the tenant id.
                        Object[] params = {ChatClient.getInstance().kefuRestServer(), tenantId};
                        String remoteUrl = String.format("%1$s/v1/webimplugin/tenants/%2$s/options/problemSolvingOnServiceSessionResolved", params);
                        EMLog.d(TAG, "asyncProblemSolvingOnServiceSessionResolved request url:" + remoteUrl);
                        HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                        httpClient.setConnectTimeout(8000);
                        httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                        HttpRequestBuilder requestBuilder = httpClient.get(remoteUrl);
                        HttpResponse response = requestBuilder.execute();
                        if (response == null) {
                            if (maCallBack != null) {
                                maCallBack.onError(-1, "response is null");
                            }
                        } else {
                            int status_code = response.getStatusCode();
                            if (status_code >= 200 && status_code < 300) {
                                StringBuffer buffer = new StringBuffer();
                                response.read(buffer);
                                final String result = buffer.toString();
                                if (maCallBack != null) {
                                    maCallBack.onSuccess(result);
                                }
                            } else if (maCallBack != null) {
                                maCallBack.onError(status_code, "status_code = " + status_code);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e);
                    }
                }
            }
        });
    }

    /**
     * GETs resolution parameters for one service session. It sends org name, app name, current
     * user name and access token in the query string for the server to identify the caller.
     */
    public static void asyncResolutionParams(final String tenantId, final String sessionId, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tenantId == null) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "tenantid is null");
                        }
                    } else {
                        // appKey is expected in the form org#app. A null appKey ends in
                        // onError(100, "appkey is not set"), the only place in this class that
                        // uses the code 100.
                        final String appkey = ChatClient.getInstance().appKey();
                        if (appkey == null) {
                            EMLog.e(TAG, "appkey is not set");
                            if (maCallBack != null) {
                                maCallBack.onError(100, "appkey is not set");
                            }
                        } else {
                            // split("#") on "org#app" gives ["org", "app"]. A key without '#'
                            // makes index 1 throw ArrayIndexOutOfBoundsException, which the catch
                            // below reports as onError(-1, ...).
                            final String orgName = appkey.split("#")[0];
                            final String appName = appkey.split("#")[1];
                            final String userName = ChatClient.getInstance().currentUserName();
                            final String token = ChatClient.getInstance().accessToken();
                            final String host = ChatClient.getInstance().kefuRestServer();
                            Object[] params = {host, tenantId, sessionId, orgName, appName, userName, token};
                            // The seven arguments fill, in order, host, tenant, session, org, app,
                            // user and token. None of them is URL-encoded.
                            String remoteUrl = String.format("%1$s/v1/webimplugin/tenants/%2$s/resolutionparams?serviceSessionId=%3$s&orgName=%4$s&appName=%5$s&userName=%6$s&token=%7$s", params);
                            // 日志中不输出 token
                            String logUrl = String.format("%1$s/v1/webimplugin/tenants/%2$s/resolutionparams?serviceSessionId=%3$s", host, tenantId, sessionId);
                            // The logged URL stops after serviceSessionId, so the user name and
                            // token are not written to the log.
                            EMLog.d(TAG, "asyncResolutionParams request url:" + logUrl);
                            HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                            httpClient.setConnectTimeout(8000);
                            httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                            // get(...) and execute() are chained because no headers or parameters
                            // are added to this request.
                            HttpResponse response = httpClient.get(remoteUrl).execute();
                            if (response == null) {
                                if (maCallBack != null) {
                                    maCallBack.onError(-1, "response is null");
                                }
                            } else {
                                int status_code = response.getStatusCode();
                                if (status_code >= 200 && status_code < 300) {
                                    StringBuffer buffer = new StringBuffer();
                                    response.read(buffer);
                                    final String result = buffer.toString();
                                    if (maCallBack != null) {
                                        maCallBack.onSuccess(result);
                                    }
                                } else if (maCallBack != null) {
                                    maCallBack.onError(status_code, "status_code = " + status_code);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e);
                    }
                }
            }
        });
    }

    /**
     * POSTs the caller's JSON evaluation string unchanged to the kefurtc enquiry endpoint. jsonStr
     * is neither parsed nor checked; a null value throws NullPointerException at getBytes, which
     * is reported as onError(-1, ...).
     */
    public static void asyncSubmitEvaluate(final String tenantId, final String jsonStr, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tenantId == null) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "tenantid is null");
                        }
                    } else {
                        Object[] params = {ChatClient.getInstance().kefuRestServer(), tenantId};
                        // This path uses the kefurtc prefix and the singular "tenant", unlike the
                        // webimplugin paths above.
                        String remoteUrl = String.format("%1$s/v1/kefurtc/tenant/%2$s/enquiry/visitor/submit", params);
                        EMLog.d(TAG, "asyncSubmitEvaluate request url:" + remoteUrl);
                        HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                        httpClient.setConnectTimeout(8000);
                        httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                        HttpRequestBuilder requestBuilder = httpClient.post(remoteUrl);
                        requestBuilder.header("Content-Type", "application/json");
                        requestBuilder.content(jsonStr.getBytes(), "application/json");
                        HttpResponse response = requestBuilder.execute();
                        if (response == null) {
                            if (maCallBack != null) {
                                maCallBack.onError(-1, "response is null");
                            }
                        } else {
                            int status_code = response.getStatusCode();
                            if (status_code >= 200 && status_code < 300) {
                                StringBuffer buffer = new StringBuffer();
                                response.read(buffer);
                                final String result = buffer.toString();
                                if (maCallBack != null) {
                                    maCallBack.onSuccess(result);
                                }
                            } else if (maCallBack != null) {
                                maCallBack.onError(status_code, "status_code = " + status_code);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e);
                    }
                }
            }
        });
    }

    /**
     * GETs the tenant's info document and passes the body on unchanged; nothing from it is parsed
     * or stored here.
     */
    public static void asyncGetInfo(final String tenantId, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tenantId == null) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "tenantid is null");
                        }
                    } else {
                        Object[] params = {ChatClient.getInstance().kefuRestServer(), tenantId};
                        String remoteUrl = String.format("%1$s/v1/webimplugin/tenants/%2$s/info", params);
                        EMLog.d(TAG, "asyncGetInfo request url:" + remoteUrl);
                        HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                        httpClient.setConnectTimeout(8000);
                        httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                        HttpResponse response = httpClient.get(remoteUrl).execute();
                        if (response == null) {
                            if (maCallBack != null) {
                                maCallBack.onError(-1, "response is null");
                            }
                        } else {
                            int status_code = response.getStatusCode();
                            if (status_code >= 200 && status_code < 300) {
                                StringBuffer buffer = new StringBuffer();
                                response.read(buffer);
                                final String result = buffer.toString();
                                if (maCallBack != null) {
                                    maCallBack.onSuccess(result);
                                }
                            } else if (maCallBack != null) {
                                maCallBack.onError(status_code, "status_code = " + status_code);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e);
                    }
                }
            }
        });
    }

    /**
     * Runs the request on the calling thread instead of the pool and blocks for up to the connect
     * and read timeouts. It must therefore not be called on the Android main thread, where network
     * access throws NetworkOnMainThreadException.
     */
    public static void getWaitNumber(String tenantId, String sessionId, ValueCallBack<String> maCallBack) {
        try {
            if (tenantId == null) {
                if (maCallBack != null) {
                    maCallBack.onError(-1, "tenantid is null");
                }
            } else {
                Object[] params = {ChatClient.getInstance().kefuRestServer(), tenantId, sessionId};
                // %3$s is the session id, placed as a path segment before /waiting without URL
                // encoding.
                String remoteUrl = String.format("%1$s/v1/kefurtc/tenant/%2$s/webim/session/%3$s/waiting", params);
                EMLog.d(TAG, "asyncGetWaitNumber request url:" + remoteUrl);
                HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                httpClient.setConnectTimeout(8000);
                httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                HttpRequestBuilder requestBuilder = httpClient.get(remoteUrl);
                requestBuilder.header("Content-Type", "application/x-www-form-urlencoded");
                HttpResponse response = requestBuilder.execute();
                if (response == null) {
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "response is null");
                    }
                } else {
                    int status_code = response.getStatusCode();
                    if (status_code >= 200 && status_code < 300) {
                        StringBuffer buffer = new StringBuffer();
                        response.read(buffer);
                        final String result = buffer.toString();
                        if (maCallBack != null) {
                            maCallBack.onSuccess(result);
                        }
                    } else if (maCallBack != null) {
                        maCallBack.onError(status_code, "status_code = " + status_code);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (maCallBack != null) {
                maCallBack.onError(-1, "error->" + e);
            }
        }
    }

    /**
     * Blocking POST, with no body, that closes one visitor's session on the kefurtc path.
     * asyncCloseVec below sends the same request from a pool job.
     */
    public static void closeVec(String tenantId, String techchannelinfo, String visitorkey, ValueCallBack<String> maCallBack) {
        try {
            if (tenantId == null) {
                if (maCallBack != null) {
                    maCallBack.onError(-1, "tenantid is null");
                }
            } else {
                Object[] params = {ChatClient.getInstance().kefuRestServer(), tenantId, techchannelinfo, visitorkey};
                // techchannelinfo and visitorkey are placed into path segments as given, without
                // URL encoding.
                String remoteUrl = String.format("%1$s/v1/kefurtc/tenant/%2$s/session/%3$s/visitor/%4$s/close", params);
                EMLog.d(TAG, "asyncCloseVec request url:" + remoteUrl);
                HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                httpClient.setConnectTimeout(8000);
                httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                HttpRequestBuilder requestBuilder = httpClient.post(remoteUrl);
                requestBuilder.header("Content-Type", "application/x-www-form-urlencoded");
                HttpResponse response = requestBuilder.execute();
                if (response == null) {
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "response is null");
                    }
                } else {
                    int status_code = response.getStatusCode();
                    if (status_code >= 200 && status_code < 300) {
                        StringBuffer buffer = new StringBuffer();
                        response.read(buffer);
                        final String result = buffer.toString();
                        if (maCallBack != null) {
                            maCallBack.onSuccess(result);
                        }
                    } else if (maCallBack != null) {
                        maCallBack.onError(status_code, "status_code = " + status_code);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (maCallBack != null) {
                maCallBack.onError(-1, "error->" + e);
            }
        }
    }

    /**
     * Same request as closeVec, but run on a pool thread so the caller is not blocked. Results
     * arrive through the callback on that pool thread.
     */
    public static void asyncCloseVec(final String tenantId, final String techchannelinfo, final String visitorkey, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tenantId == null) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "tenantid is null");
                        }
                    } else {
                        // %3$s is the channel info and %4$s the visitor key, both unencoded, as in
                        // closeVec.
                        Object[] params = {ChatClient.getInstance().kefuRestServer(), tenantId, techchannelinfo, visitorkey};
                        String remoteUrl = String.format("%1$s/v1/kefurtc/tenant/%2$s/session/%3$s/visitor/%4$s/close", params);
                        EMLog.d(TAG, "asyncCloseVec request url:" + remoteUrl);
                        HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                        httpClient.setConnectTimeout(8000);
                        httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                        HttpRequestBuilder requestBuilder = httpClient.post(remoteUrl);
                        requestBuilder.header("Content-Type", "application/x-www-form-urlencoded");
                        HttpResponse response = requestBuilder.execute();
                        if (response == null) {
                            if (maCallBack != null) {
                                maCallBack.onError(-1, "response is null");
                            }
                        } else {
                            int status_code = response.getStatusCode();
                            if (status_code >= 200 && status_code < 300) {
                                StringBuffer buffer = new StringBuffer();
                                response.read(buffer);
                                final String result = buffer.toString();
                                if (maCallBack != null) {
                                    maCallBack.onSuccess(result);
                                }
                            } else if (maCallBack != null) {
                                maCallBack.onError(status_code, "status_code = " + status_code);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e);
                    }
                }
            }
        });
    }

    /**
     * POSTs a close-chat report for a visitor on the kefurtc path. techchannelinfo is URL-encoded
     * because it goes into the query string; username is inserted without encoding.
     */
    public static void asyncVecOfflineReport(final String tenantId, final String techchannelinfo, final String username, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tenantId == null) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "tenantid is null");
                        }
                    } else {
                        // URLEncoder.encode turns '#' into %23 and spaces into '+'. For example
                        // "org#app#user" becomes "org%23app%23user". Without this, the first '#'
                        // would end the query and start a URL fragment. The one-argument form uses
                        // the platform default charset.
                        String qTechchannelinfo = URLEncoder.encode(techchannelinfo);
                        Object[] params = {ChatClient.getInstance().kefuRestServer(), tenantId, qTechchannelinfo, username};
                        // The query key here is the lower-case username, while
                        // asyncCecOfflineReport sends userName.
                        String remoteUrl = String.format("%1$s/v1/kefurtc/tenant/%2$s/visitors/closechat?techChannelInfo=%3$s&username=%4$s", params);
                        // This request URL is logged at error level, unlike most others, which log
                        // at debug level.
                        EMLog.e(TAG, "asyncVecOfflineReport request url:" + remoteUrl);
                        HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                        httpClient.setConnectTimeout(8000);
                        httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                        HttpRequestBuilder requestBuilder = httpClient.post(remoteUrl);
                        requestBuilder.header("Content-Type", "application/json");
                        HttpResponse response = requestBuilder.execute();
                        if (response == null) {
                            if (maCallBack != null) {
                                maCallBack.onError(-1, "response is null");
                            }
                        } else {
                            int status_code = response.getStatusCode();
                            if (status_code >= 200 && status_code < 300) {
                                StringBuffer buffer = new StringBuffer();
                                response.read(buffer);
                                final String result = buffer.toString();
                                if (maCallBack != null) {
                                    maCallBack.onSuccess(result);
                                }
                            } else if (maCallBack != null) {
                                maCallBack.onError(status_code, "status_code = " + status_code);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e);
                    }
                }
            }
        });
    }

    /**
     * Same close-chat report as asyncVecOfflineReport, but on the webimplugin tenants path and
     * with the query key userName.
     */
    public static void asyncCecOfflineReport(final String tenantId, final String techchannelinfo, final String username, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tenantId == null) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "tenantid is null");
                        }
                    } else {
                        // Encoded for the same reason as in asyncVecOfflineReport, so that '#' and
                        // other reserved characters stay inside the techChannelInfo value.
                        String qTechchannelinfo = URLEncoder.encode(techchannelinfo);
                        Object[] params = {ChatClient.getInstance().kefuRestServer(), tenantId, qTechchannelinfo, username};
                        String remoteUrl = String.format("%1$s/v1/webimplugin/tenants/%2$s/visitors/closechat?techChannelInfo=%3$s&userName=%4$s", params);
                        EMLog.d(TAG, "asyncCecOfflineReport request url:" + remoteUrl);
                        HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                        httpClient.setConnectTimeout(8000);
                        httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                        HttpRequestBuilder requestBuilder = httpClient.post(remoteUrl);
                        requestBuilder.header("Content-Type", "application/json");
                        HttpResponse response = requestBuilder.execute();
                        if (response == null) {
                            if (maCallBack != null) {
                                maCallBack.onError(-1, "response is null");
                            }
                        } else {
                            int status_code = response.getStatusCode();
                            if (status_code >= 200 && status_code < 300) {
                                StringBuffer buffer = new StringBuffer();
                                response.read(buffer);
                                final String result = buffer.toString();
                                if (maCallBack != null) {
                                    maCallBack.onSuccess(result);
                                }
                            } else if (maCallBack != null) {
                                maCallBack.onError(status_code, "status_code = " + status_code);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e);
                    }
                }
            }
        });
    }

    /**
     * POSTs a business result report, with body {"type": ..., "result": {...}}, for one visitor
     * from a pool thread. resultReporting below is the blocking version of the same request.
     */
    public static void asyncResultReporting(final String tenantId, final String visitorId, final String type, final JSONObject resultObj, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tenantId == null) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "tenantid is null");
                        }
                    } else {

                        // The path puts the visitor before the tenant, so here %2$s is visitorId
                        // and %3$s is tenantId, the reverse of most other methods. The result is
                        // .../visitor/<visitor>/tenant/<tenant>/business/report.
                        Object[] params = {ChatClient.getInstance().kefuRestServer(), visitorId, tenantId};
                        String remoteUrl = String.format("%1$s/v1/kefurtc/visitor/%2$s/tenant/%3$s/business/report", params);
                        EMLog.d(TAG, "asyncResultReporting request url:" + remoteUrl);
                // The same URL is logged a second time through the helpdesk Log class.
                Log.e("rrrrrrrr","asyncResultReporting remoteUrl = " + remoteUrl);
                        HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                        httpClient.setConnectTimeout(8000);
                        httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                        HttpRequestBuilder requestBuilder = httpClient.post(remoteUrl);
                        requestBuilder.header("Content-Type", "application/json");

                        // A null type or resultObj is left out of the body instead of being sent
                        // as JSON null.
                        JSONObject jsonObject = new JSONObject();
                        if (type != null) {
                            jsonObject.put("type", type);
                        }
                        if (resultObj != null) {
                            jsonObject.put("result", resultObj);
                        }
                        requestBuilder.content(jsonObject.toString().getBytes(), "application/json");

                        HttpResponse response = requestBuilder.execute();
                        if (response == null) {
                            if (maCallBack != null) {
                                maCallBack.onError(-1, "response is null");
                            }
                        } else {
                            int status_code = response.getStatusCode();
                            if (status_code >= 200 && status_code < 300) {
                                StringBuffer buffer = new StringBuffer();
                                response.read(buffer);
                                final String result = buffer.toString();
                                if (maCallBack != null) {
                                    maCallBack.onSuccess(result);
                                }
                            } else if (maCallBack != null) {
                                maCallBack.onError(status_code, "status_code = " + status_code);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e);
                    }
                }
            }
        });
    }

    /**
     * Blocking form of asyncResultReporting that runs on the caller's thread.
     * asyncUploadSignatureImage calls it from its own pool job after an upload succeeds, so that
     * report uses the upload's callback.
     */
    public static void resultReporting(String tenantId, String visitorId, String type, JSONObject resultObj, ValueCallBack<String> maCallBack) {
        try {
            if (tenantId == null) {
                if (maCallBack != null) {
                    maCallBack.onError(-1, "tenantid is null");
                }
            } else {
                Object[] params = {ChatClient.getInstance().kefuRestServer(), visitorId, tenantId};
                String remoteUrl = String.format("%1$s/v1/kefurtc/visitor/%2$s/tenant/%3$s/business/report", params);
                EMLog.d(TAG, "resultReporting request url:" + remoteUrl);
                HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                httpClient.setConnectTimeout(8000);
                httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                HttpRequestBuilder requestBuilder = httpClient.post(remoteUrl);
                requestBuilder.header("Content-Type", "application/json");

                JSONObject jsonObject = new JSONObject();
                // In org.json, put with a null value removes the key, so a null type or resultObj
                // is left out of the body here too, just as with the explicit checks in
                // asyncResultReporting.
                jsonObject.put("type", type);
                jsonObject.put("result", resultObj);
                requestBuilder.content(jsonObject.toString().getBytes(), "application/json");

                HttpResponse response = requestBuilder.execute();
                if (response == null) {
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "response is null");
                    }
                } else {
                    int status_code = response.getStatusCode();
                    if (status_code >= 200 && status_code < 300) {
                        StringBuffer buffer = new StringBuffer();
                        response.read(buffer);
                        final String result = buffer.toString();
                        if (maCallBack != null) {
                            maCallBack.onSuccess(result);
                        }
                    } else if (maCallBack != null) {
                        maCallBack.onError(status_code, "status_code = " + status_code);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (maCallBack != null) {
                maCallBack.onError(-1, "error->" + e);
            }
        }
    }

    /**
     * GETs the web plugin style settings for a channel. tenantId is only checked for null and does
     * not appear in the URL, which depends on techchannelinfo alone.
     */
    public static void asyncInitStyle(final String tenantId, final String techchannelinfo, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tenantId == null) {
                        if (maCallBack != null) {
                            // The log line and onError run only when a callback is present, so a
                            // null tenant with a null callback returns silently.
                            EMLog.e(TAG, "asyncInitStyle tenantId is null");
                            maCallBack.onError(-1, "tenantid is null");
                        }
                    } else {
                        String host = ChatClient.getInstance().kefuRestServer();
                        // techchannelinfo is placed into the path without encoding, unlike the
                        // offline report methods, which encode it for the query string.
                        final String remoteUrl =  String.format("%1$s/v1/kefurtc/visitor/plugin/webim/%2$s", host, techchannelinfo);
                        EMLog.e(TAG, "asyncInitStyle request url:" + remoteUrl);

                        HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                        httpClient.setConnectTimeout(8000);
                        httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                        HttpRequestBuilder requestBuilder = httpClient.get(remoteUrl);
                        requestBuilder.header("Content-Type", "application/x-www-form-urlencoded");

                        HttpResponse httpResponse = requestBuilder.execute();
                        if(null == httpResponse) {
                            if (maCallBack != null) {
                                EMLog.e(TAG, "asyncInitStyle httpResponse: requestBuilder.execute() result is null.");
                                maCallBack.onError(-1, "response is null");
                            }
                        }else {

                            int status_code = httpResponse.getStatusCode();
                            if (status_code >= 200 && status_code < 300) {
                                StringBuffer buffer = new StringBuffer();
                                httpResponse.read(buffer);
                                final String result = buffer.toString();
                                if (maCallBack != null) {
                                    // The full body is logged at error level before being passed
                                    // on, and only when a callback exists.
                                    EMLog.e(TAG, "asyncInitStyle result:" + result);
                                    maCallBack.onSuccess(result);
                                }
                            } else if (maCallBack != null) {
                                maCallBack.onError(status_code, "status_code = " + status_code);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    EMLog.e(TAG, "asyncInitStyle error:" + e.toString());
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e);
                    }
                }
            }
        });
    }

    /**
     * GETs the tenant's grayscale feature list and passes the raw body on. asyncGetEnableReport
     * uses it to find the visitorLeave entry.
     */
    static void asyncGetTenantIdFunctionIcons(String tenantId, ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Object[] params = {ChatClient.getInstance().kefuRestServer()};
                    // The URL is built before the null check. A null id is concatenated into the
                    // URL as "null", but the request is then skipped by the check below.
                    String remoteUrl = String.format("%1$s/v1/grayscale/tenants/" + tenantId, params);
                    if (tenantId == null) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "tenantid is null");
                        }
                    } else {
                        EMLog.d(TAG, "asyncGetTenantIdFunctionIcons remoteUrl:" + remoteUrl);
                        HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                        httpClient.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
                        httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                        HttpRequestBuilder httpRequestBuilder = httpClient.get(remoteUrl);
                        HttpResponse httpResponse = httpRequestBuilder.execute();
                        if (null == httpResponse) {
                            if (maCallBack != null) {
                                maCallBack.onError(-1, "response is null");
                            }
                        } else {
                            int status_code = httpResponse.getStatusCode();
                            EMLog.d(TAG, "asyncGetTenantIdFunctionIcons status_code:" + status_code);
                            if (status_code >= 200 && status_code < 300) {
                                StringBuffer buffer = new StringBuffer();
                                httpResponse.read(buffer);
                                final String result = buffer.toString();
                                EMLog.d(TAG, "asyncGetTenantIdFunctionIcons result:" + result);
                                if (maCallBack != null) {
                                    maCallBack.onSuccess(result);
                                }
                            } else if (maCallBack != null) {
                                maCallBack.onError(status_code, "status_code = " + status_code);
                            }
                        }
                    }
                } catch (Exception e) {

                    // Unlike most catches here, this one does not print the stack trace; only the
                    // callback is told of the failure.
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e);
                    }
                }
            }
        });
    }

	/**
	 * GETs the tenant's settingShareScreen option and returns the raw body; nothing is parsed or
	 * stored here.
	 */
	public static void asyncGetSettingShareScreen(final String tenantId, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tenantId == null) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "tenantid is null");
                        }
                    } else {

                        // %1$s is the host and %2$s the tenant id; the option name is fixed in the
                        // path.
                        Object[] params = {ChatClient.getInstance().kefuRestServer(), tenantId};
                        String remoteUrl = String.format("%1$s/v1/webimplugin/tenants/%2$s/options/settingShareScreen", params);
                        EMLog.d(TAG, "asyncGetSettingShareScreen request url:" + remoteUrl);
                        HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                        httpClient.setConnectTimeout(8000);
                        httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                        HttpResponse response = httpClient.get(remoteUrl).execute();
                        if (response == null) {
                            if (maCallBack != null) {
                                maCallBack.onError(-1, "response is null");
                            }
                        } else {
                            int status_code = response.getStatusCode();
                            if (status_code >= 200 && status_code < 300) {
                                StringBuffer buffer = new StringBuffer();
                                response.read(buffer);
                                final String result = buffer.toString();
                                if (maCallBack != null) {
                                    maCallBack.onSuccess(result);
                                }
                            } else if (maCallBack != null) {
                                maCallBack.onError(status_code, "status_code = " + status_code);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e);
                    }
                }
            }
        });
    }

    /**
     * GETs waiting-queue data for the session in conversationInfo. The tenant id is taken from
     * ChatClient, not from the caller, and is sent as a query parameter together with the queue
     * and session ids.
     */
    static void asyncGetWaitCount(final ConversationInfo conversationInfo, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Object[] params1 = {ChatClient.getInstance().kefuRestServer()};
                    final String remoteUrl = String.format("%1$s/v1/visitors/waitings/data", params1);
                    final String tenantId = ChatClient.getInstance().tenantId();
                    if (tenantId == null) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "tenantid is null");
                        }
                    } else {
                        HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                        httpClient.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
                        httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                        HttpRequestBuilder requestBuilder = httpClient.get(remoteUrl);
                        requestBuilder.param("tenantId", tenantId);
                        // String.valueOf turns the numeric skill_group_id into its decimal text,
                        // so a queue id of 12 is sent as queueId=12.
                        requestBuilder.param("queueId", String.valueOf(conversationInfo.skill_group_id));
                        requestBuilder.param("serviceSessionId", conversationInfo.session_id);

                        HttpResponse response = requestBuilder.execute();
                        if (response == null) {
                            if (maCallBack != null) {
                                maCallBack.onError(-1, "response is null");
                            }
                        } else {
                            int status_code = response.getStatusCode();
                            EMLog.d(TAG, "asyncGetWaitCount status_code:" + status_code);
                            if (status_code >= 200 && status_code < 300) {
                                StringBuffer buffer = new StringBuffer();
                                response.read(buffer);
                                final String result = buffer.toString();
                                if (maCallBack != null) {
                                    maCallBack.onSuccess(result);
                                }
                            } else if (maCallBack != null) {
                                maCallBack.onError(status_code, "status_code = " + status_code);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A null conversationInfo throws NullPointerException inside the try and is
                    // reported here as onError(-1, ...). This catch prints no stack trace.
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e);
                    }
                }
            }
        });
    }

    /**
     * GETs the agent's typing-state text for a session. Unlike the other methods, onSuccess
     * receives only entity.input_state_tips, not the raw body.
     */
    static void asyncGetAgentState(final ConversationInfo conversationInfo, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    Object[] params = {ChatClient.getInstance().kefuRestServer(), conversationInfo.session_id};
                    final String remoteUrl = String.format("%1$s/v1/webimplugin/sessions/%2$s/agent-input-state", params);
                    final String appkey = ChatClient.getInstance().appKey();
                    final String token = ChatClient.getInstance().accessToken();
                    final String userName = ChatClient.getInstance().currentUserName();

                    HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                    httpClient.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
                    httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                    HttpRequestBuilder requestBuilder = httpClient.get(remoteUrl);
                    // appKey must contain '#'. A null key or one without '#' throws inside the try
                    // and is reported as onError(-1, "error:" + message).
                    requestBuilder.param("orgName", appkey.split("#")[0]);
                    requestBuilder.param("appName", appkey.split("#")[1]);
                    requestBuilder.param("userName", userName);
                    requestBuilder.param("token", token);
                    // The tenant id is read from ChatClient at request time and sent as a
                    // parameter; no null check is made first.
                    requestBuilder.param("tenantId", ChatClient.getInstance().tenantId());
                    HttpResponse response = requestBuilder.execute();
                    if (response == null) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "error: response is null");
                        }
                    } else {
                        int status_code = response.getStatusCode();
                        EMLog.d(TAG, "asyncGetAgentState status_code:" + status_code);
                        if (status_code >= 200 && status_code < 300) {
                            StringBuffer buffer = new StringBuffer();
                            response.read(buffer);
                            final String result = buffer.toString();
                            // A 2xx body without an "entity" object makes getJSONObject throw,
                            // which goes to the catch. optString returns "" when input_state_tips
                            // is missing, so onSuccess can receive an empty string.
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject entity = jsonObject.getJSONObject("entity");
                            final String input_state_tips = entity.optString("input_state_tips");
                            if (maCallBack != null) {
                                maCallBack.onSuccess(input_state_tips);
                            }
                        } else if (maCallBack != null) {
                            maCallBack.onError(status_code, "status_code = " + status_code);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (maCallBack != null) {
                        // e.getMessage() can be null, in which case the message becomes
                        // "error:null".
                        maCallBack.onError(-1, "error:" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Runs the blocking getVisitorIdAndVecSessionId on a pool thread, so the caller is not
     * blocked. getVisitorId(String, ValueCallBack) is the form that runs on the caller's thread.
     */
    public static void asyncVisitorId(final String conversationId, final ValueCallBack<String> callBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                getVisitorIdAndVecSessionId(conversationId, callBack);
            }
        });

    }

	/**
	 * POSTs, with no body, to mark a visitor's service-session messages as read. visitorUser fills
	 * the servicesessions path segment, and the raw body is passed to the callback.
	 */
	public static void asyncMarkAllMessagesAsRead(String tenantId, String visitorUser, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    if (tenantId == null) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "tenantid is null");
                        }
                    } else {
                        Object[] params = {ChatClient.getInstance().kefuRestServer(), tenantId, visitorUser};
                        // %3$s, the visitor user, goes into the path without encoding.
                        String remoteUrl = String.format("%1$s/v1/webimplugin/tenants/%2$s/servicesessions/%3$s/read", params);
                        EMLog.d(TAG, "asyncMarkAllMessagesAsRead request url:" + remoteUrl);
                        HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                        httpClient.setConnectTimeout(8000);
                        httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                        HttpRequestBuilder requestBuilder = httpClient.post(remoteUrl);
                        HttpResponse response = requestBuilder.execute();
                        if (response == null) {
                            if (maCallBack != null) {
                                maCallBack.onError(-1, "response is null");
                            }
                        } else {
                            int status_code = response.getStatusCode();
                            if (status_code >= 200 && status_code < 300) {
                                StringBuffer buffer = new StringBuffer();
                                response.read(buffer);
                                final String result = buffer.toString();
                                if (maCallBack != null) {
                                    maCallBack.onSuccess(result);
                                }
                            } else if (maCallBack != null) {
                                maCallBack.onError(status_code, "status_code = " + status_code);
                            }
                        }
                    }
                } catch (Exception e) {
					e.printStackTrace();
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e);
                    }
                }
            }
        });
	}

    /**
     * Despite the "get" prefix, this is asynchronous: it GETs the tenant's skill-group menu for a
     * visitor on a pool thread and returns the raw body.
     */
    public static void getSkillGroupMenuWithVisitorUserName(String tenantId, String visitorUserName, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tenantId == null) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "tenantid is null");
                        }
                    } else {

                        Object[] params = {ChatClient.getInstance().kefuRestServer(), tenantId, visitorUserName};
                        // visitorUserName is inserted into the query string without URL encoding.
                        String remoteUrl = String.format("%1$s/v1/webimplugin/tenants/%2$s/skillgroup-menu?visitorUserName=%3$s", params);
                        EMLog.d(TAG, "asyncInitStyle request url:" + remoteUrl);
                        HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                        httpClient.setConnectTimeout(8000);
                        httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                        HttpResponse response = httpClient.get(remoteUrl).execute();
                        if (response == null) {
                            if (maCallBack != null) {
                                maCallBack.onError(-1, "response is null");
                            }
                        } else {
                            int status_code = response.getStatusCode();
                            if (status_code >= 200 && status_code < 300) {
                                StringBuffer buffer = new StringBuffer();
                                response.read(buffer);
                                final String result = buffer.toString();
                                if (maCallBack != null) {
                                    maCallBack.onSuccess(result);
                                }
                            } else if (maCallBack != null) {
                                maCallBack.onError(status_code, "status_code = " + status_code);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e);
                    }
                }
            }
        });
	}

    /**
     * GETs the visitorKeepaliveHeartbeatDelay option and passes the raw body to the caller. The
     * tenant segment is the literal "0" passed as %2$s, not the current tenant id.
     */
    public static void asyncGetReportTimer(final ValueCallBack<String> callBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Object[] params = {ChatClient.getInstance().kefuRestServer(), "0"};
                    String remoteUrl = String.format("%1$s/v1/webimplugin/tenants/%2$s/options/visitorKeepaliveHeartbeatDelay", params);
                    EMLog.d(TAG, "asyncGetReportTimer request url:" + remoteUrl);
                    HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                    httpClient.setConnectTimeout(8000);
                    httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                    HttpResponse response = httpClient.get(remoteUrl).execute();
                    if (response == null) {
                        if (callBack != null) {
                            callBack.onError(-1, "response is null");
                        }
                    } else {
                        int status_code = response.getStatusCode();
                        if (status_code >= 200 && status_code < 300) {
                            StringBuffer buffer = new StringBuffer();
                            response.read(buffer);
                            final String result = buffer.toString();
                            if (callBack != null) {
                                callBack.onSuccess(result);
                            }
                        } else if (callBack != null) {
                            callBack.onError(status_code, "status_code = " + status_code);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onError(-1, "error->" + e);
                    }
                }
            }
        });
    }

    /**
     * Version without a callback: it fetches the same option and applies it through
     * parseReportTimer, which sets ChatClient's report timer. A null response, a non-2xx status or
     * an exception is only logged or ignored; the caller is never told.
     */
    static void asyncGetReportTimer() {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Object[] params = {ChatClient.getInstance().kefuRestServer(), ChatClient.getInstance().tenantId()};
                    // The format string already contains tenant 0, so neither value in params is
                    // used. String.format ignores extra arguments and the result is just the host
                    // plus the path.
                    String remoteUrl = String.format("%1$s/v1/webimplugin/tenants/0/options/visitorKeepaliveHeartbeatDelay", params);
                    EMLog.d(TAG, "asyncGetReportTimer request url:" + remoteUrl);
                    HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                    httpClient.setConnectTimeout(8000);
                    httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                    HttpResponse response = httpClient.get(remoteUrl).execute();
                    if (response != null) {
                        int status_code = response.getStatusCode();
                        if (status_code >= 200 && status_code < 300) {
                            StringBuffer buffer = new StringBuffer();
                            response.read(buffer);
                            final String result = buffer.toString();
                            parseReportTimer(result);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "parseReportTimer error = " + e.getMessage());
                }
            }
        });
    }

    /**
     * 根据公众号id和会话id获取最新的会话信息
     */
    static synchronized ConversationInfo getLastestSession(String officialAccountId, String conversationId) {
        // Returns the latest session for an official account in this conversation, attaching it to
        // the conversation when it has a session id. It returns null when no visitor user id can
        // be found, the response is null or non-2xx, the body has no entity, or any exception
        // occurs. The method is synchronized on the class, so two calls never overlap.
        final String visitorId;
        if(conversationId.contains("#|")) {
            visitorId = conversationId.substring(0, conversationId.indexOf("#|"));
        }else {
            visitorId = conversationId;
        }

        String visitorUserId = null;
        // The stored-id read and the remote fallback happen together under lock, so a thread that
        // saves an id makes it visible to the next thread instead of both fetching it.
        synchronized (lock) {
            // The stored lookup uses the full conversation id. The remote fallback is given the
            // shortened visitorId and saves its result under that shorter id.
            visitorUserId = KefuDBManager.getInstance().getVisitorUserId(conversationId);
            if (TextUtils.isEmpty(visitorUserId)) {
                visitorUserId = MarketingHttpClient.getVisitorIdFromRemote(visitorId);
            }
        }

        // Without a visitor user id there is no URL to request, so the method returns null before
        // any HTTP work.
        if(TextUtils.isEmpty(visitorUserId)) {
            return null;
        }

        try {
            String path = "/v1/webimplugin/tenants/%2$s/visitors/%3$s/official-accounts/%4$s/latest-session";
            String host = ChatClient.getInstance().kefuRestServer();
            String tenantId = ChatClient.getInstance().tenantId();
            // %1$s is the host, %2$s the tenant, %3$s the visitor user id and %4$s the official
            // account id, all placed in path segments.
            final String url = String.format("%1$s" + path, host, tenantId, visitorUserId, officialAccountId);
            final String appkey = ChatClient.getInstance().appKey();
            final String token = ChatClient.getInstance().accessToken();
            final String userName = ChatClient.getInstance().currentUserName();

            HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
            httpClient.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
            httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
            HttpRequestBuilder requestBuilder = httpClient.get(url);
            // appKey is split at '#' into org and app names, so a null key or one without '#'
            // throws, and the catch makes the method return null.
            requestBuilder.param("orgName", appkey.split("#")[0]);
            requestBuilder.param("appName", appkey.split("#")[1]);
            requestBuilder.param("userName", userName);
            requestBuilder.param("token", token);
            HttpResponse response = requestBuilder.execute();
            if (response == null) {
                return null;
            } else {
                int status_code = response.getStatusCode();
                EMLog.d(TAG, "getLastestSession status_code:" + status_code);
                if (status_code >= 200 && status_code < 300) {
                    StringBuffer buffer = new StringBuffer();
                    response.read(buffer);
                    final String result = buffer.toString();
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing entity, or one that is JSON null, means no latest session exists.
                    // The method returns null instead of an empty ConversationInfo.
                    if(!jsonObject.has("entity") || jsonObject.isNull("entity")) {
                        return null;
                    }

                    JSONObject entityObj = jsonObject.getJSONObject("entity");
                    ConversationInfo conversationInfo = new ConversationInfo();
                    // Each field is copied only when the key is present; an absent key leaves the
                    // ConversationInfo default. getString and getLong throw if a present key has
                    // the wrong type.
                    if(entityObj.has("session_id")) {
                        conversationInfo.session_id = entityObj.getString("session_id");
                    }
                    if(entityObj.has("visitor_id")) {
                        conversationInfo.visitor_id = entityObj.getString("visitor_id");
                    }
                    if(entityObj.has("skill_group_id")) {
                        conversationInfo.skill_group_id = entityObj.getLong("skill_group_id");
                    }

                    if(entityObj.has("state")) {
                        conversationInfo.state = entityObj.getString("state");
                    }
                    // Only a session with an id is attached to the conversation and recorded in
                    // currentConversationId. The object is returned either way.
                    if(null != conversationInfo.session_id) {
                        // If getConversation returns null, the resulting NullPointerException is
                        // caught below and the method returns null, even though the request
                        // succeeded.
                        ChatClient.getInstance().chatManager().getConversation(conversationId).setConversationInfo(conversationInfo);
                        currentConversationId = conversationId;
                    }

                    return conversationInfo;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a non-2xx status or any caught exception.
        return null;
    }

    /**
     * Finds the first official account of type SYSTEM among the visitor's accounts, attaches it to
     * the conversation and returns it. It returns null when the visitor id cannot be found, the
     * request fails, or no SYSTEM entry exists. It is synchronized like getLastestSession and uses
     * the same lock for the visitor id lookup.
     */
    public static synchronized OfficialAccount getSystemOfficialAccount(String conversationId) {
        final String visitorId;
        if(conversationId.contains("#|")) {
            visitorId = conversationId.substring(0, conversationId.indexOf("#|"));
        }else {
            visitorId = conversationId;
        }

        String visitorUserId = null;
        synchronized (lock) {
            visitorUserId = KefuDBManager.getInstance().getVisitorUserId(conversationId);
            if (TextUtils.isEmpty(visitorUserId)) {
                visitorUserId = MarketingHttpClient.getVisitorIdFromRemote(visitorId);
            }
        }

        if(TextUtils.isEmpty(visitorUserId)) {
            return null;
        }
        try {
            String path = "/v1/webimplugin/tenants/%2$s/visitors/%3$s/official-accounts";
            String host = ChatClient.getInstance().kefuRestServer();
            String tenantId = ChatClient.getInstance().tenantId();
            // %2$s is the tenant and %3$s the visitor user id; no official account id is needed,
            // because the whole list is fetched.
            final String url = String.format("%1$s" + path, host, tenantId, visitorUserId);
            final String appkey = ChatClient.getInstance().appKey();
            final String token = ChatClient.getInstance().accessToken();
            final String userName = ChatClient.getInstance().currentUserName();

            HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
            httpClient.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
            httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
            HttpRequestBuilder requestBuilder = httpClient.get(url);
            requestBuilder.param("orgName", appkey.split("#")[0]);
            requestBuilder.param("appName", appkey.split("#")[1]);
            requestBuilder.param("userName", userName);
            requestBuilder.param("token", token);
            HttpResponse response = requestBuilder.execute();
            if (response == null) {
                return null;
            } else {
                int status_code = response.getStatusCode();
                EMLog.d(TAG, "getSystemOfficialAccount status_code:" + status_code);
                if (status_code >= 200 && status_code < 300) {
                    StringBuffer buffer = new StringBuffer();
                    response.read(buffer);
                    final String result = buffer.toString();
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing or JSON-null entities array gives null, the same as an array with
                    // no SYSTEM entry.
                    if(!jsonObject.has("entities") || jsonObject.isNull("entities")) {
                        return null;
                    }

                    JSONArray jsonArray = jsonObject.getJSONArray("entities");
                    // The loop returns on the first SYSTEM entry, so only that one is attached
                    // even if the server lists several.
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject entityObj = jsonArray.getJSONObject(i);
                        // getString("type") throws for an entry without a type. That stops the
                        // whole search in the catch and returns null, instead of skipping just
                        // that entry.
                        if(entityObj.getString("type").equals("SYSTEM")) {
                            OfficialAccount account = new OfficialAccount();

                            // official_account_id is required, because getString throws without
                            // it; img and name are optional.
                            account.setId(entityObj.getString("official_account_id"));

                            if(entityObj.has("img")) {
                                account.setImg(entityObj.getString("img"));
                            }
                            if(entityObj.has("name")) {
                                account.setName(entityObj.getString("name"));
                            }
                            // The type is set from the literal that matched, not read back from
                            // the entry.
                            account.setType("SYSTEM");
                            ChatClient.getInstance().chatManager().getConversation(conversationId).setOfficialAccount(account);
                            return account;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocking visitor lookup on the caller's thread; asyncVisitorId runs the same call on the
     * pool.
     */
    public static void getVisitorId(String conversationId, final ValueCallBack<String> callBack) {
        getVisitorIdAndVecSessionId(conversationId, callBack);
    }

    /**
     * POSTs the text the visitor is typing, with a timestamp, for the session in conversationInfo.
     * Authentication is an Authorization header built from the access token, not query parameters.
     */
    static void postMessagePredict(final String content, final ConversationInfo conversationInfo, final ValueCallBack<String> callBack) {

        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Login and tenant are checked inside the pool job and before the try, so these
                // two errors also arrive through the callback on a pool thread.
                if (!ChatClient.getInstance().isLoggedInBefore()) {
                    if(null != callBack) {
                        callBack.onError(-1, "no login");
                    }
                    return;
                }

                String tenantId = ChatClient.getInstance().tenantId();
                if (TextUtils.isEmpty(tenantId)) {
                    if(null != callBack) {
                        callBack.onError(-1, "tenantId is null");
                    }
                    return;
                }

                try {
                    // Only the session id from conversationInfo goes into the path. A null
                    // conversationInfo throws inside the try and becomes onError(-1, message).
                    Object[] parms = {ChatClient.getInstance().kefuRestServer(), conversationInfo.session_id};
                    String host = String.format("%1$s/v1/webimplugin/servicesessions/%2$s/messagePredict", parms);
                    final String url = host;

                    HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                    HttpRequestBuilder requestBuilder = httpClient.post(url);

                    // The Authorization value is a fixed scheme prefix followed by the current
                    // access token.
                    final String header = "Easemob IM " + ChatClient.getInstance().accessToken();
                    requestBuilder.header("Authorization", header);
                    requestBuilder.header("Content-Type", "application/json");

                    JSONObject jsonObject = new JSONObject();
                    if(null != conversationInfo.visitor_id) {
                        jsonObject.put("visitor_user_id", conversationInfo.visitor_id);
                    }
                    // content is added even when null; org.json then removes the key, so the body
                    // has no content field.
                    jsonObject.put("content", content);
                    // The timestamp is the client clock in milliseconds since the epoch.
                    jsonObject.put("timestamp", System.currentTimeMillis());

                    requestBuilder.content(jsonObject.toString().getBytes(), "application/json");
                    // No timeouts are set on this client, so it uses whatever HttpClient has by
                    // default. A null response causes a NullPointerException on the next line,
                    // which the catch reports as onError(-1, ...).
                    HttpResponse response = requestBuilder.execute();
                    int status_code = response.getStatusCode();

                    // Only exactly 200 counts as success here, so 201 or 204 goes to onError. The
                    // error code is always -1, and the status appears only in the message, for
                    // example "statusCode:500".
                    if(status_code == 200) {
                        StringBuffer buffer = new StringBuffer();
                        response.read(buffer);
                        if(null != callBack) {
                            callBack.onSuccess(buffer.toString());
                        }
                    } else {
                        if(null != callBack) {
                            callBack.onError(-1, "statusCode:"+status_code);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(null != callBack) {
                        callBack.onError(-1, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Asks the whiteboard conversion endpoint to sign a file URL for a call and returns the raw
     * body. tokenEncrypt is sent unchanged as the Authorization header, and visitorId is not used
     * anywhere in the request.
     */
    static void asyncFileSignName(final String visitorId, final String tokenEncrypt, final int sessionId, final String url, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse httpResponse = null;
                try {

                    final String tenantId = ChatClient.getInstance().tenantId();

                    if (tenantId == null) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "tenantid is null");
                        }
                    } else {
                        Object[] params = {ChatClient.getInstance().kefuRestServer(), tenantId, sessionId};
                        // %3$d needs an integer argument. sessionId is an int and is boxed to
                        // Integer, so 42 gives .../call/42/conversion/sign.
                        final String remoteUrl = String.format("%1$s/v1/agorartc/tenant/%2$s/whiteboard/call/%3$d/conversion/sign", params);
                        EMLog.d(TAG, "asyncFileSignName request url:" + remoteUrl);
                        HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                        httpClient.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
                        httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                        HttpRequestBuilder requestBuilder = httpClient.get(remoteUrl);
                        requestBuilder.header("Content-Type", "application/json");
                        final String header = tokenEncrypt;
                        requestBuilder.header("Authorization", header);

                        JSONObject jsonObject = new JSONObject();
                        // The URL is stored under the key "urls" as a single string, not as a JSON
                        // array.
                        jsonObject.put("urls", url);

                        requestBuilder.content(jsonObject.toString().getBytes(), "application/json");
                        httpResponse = requestBuilder.execute();
                        if (httpResponse == null) {
                            if (maCallBack != null) {
                                maCallBack.onError(-1, "response is null");
                            }
                        } else {
                            int status_code = httpResponse.getStatusCode();
                            if (status_code >= 200 && status_code < 300) {
                                StringBuffer result = new StringBuffer();
                                httpResponse.read(result);
                                if (maCallBack != null) {
                                    // onSuccess receives the whole response body as read, without
                                    // parsing it.
                                    final String toUrl = result.toString();
                                    maCallBack.onSuccess(toUrl);
                                }
                            } else if (maCallBack != null) {
                                maCallBack.onError(status_code, "status_code = " + status_code);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e);
                    }
                }
            }
        });
    }

    /**
     * POSTs an empty JSON object to a call's conversion endpoint. The tenant segment of the path
     * comes from the app id parameter, not from ChatClient.
     */
    static void asyncWhiteboardFileConversion(final String tokenEncrypt, final String agoraAppId, final String sessionId, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    final String agoraUrl = ChatClient.getInstance().kefuRestServer();
                    final String agoraRtcTenantID = agoraAppId;

                    final String callID = sessionId;
                    final String tenantId = ChatClient.getInstance().tenantId();

                    Object[] params = {agoraUrl, agoraRtcTenantID, callID};

                    // %3$s is used because sessionId is a String here; the int-based conversion
                    // methods below use %3$d.
                    String host = String.format("%1$s/v1/agorartc/tenant/%2$s/whiteboard/call/%3$s/conversion", params);
                    final String url = host;

                    // The tenant id from ChatClient is only checked for null and is not used in
                    // the URL.
                    if (tenantId == null) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "tenantid is null");
                        }
                    } else {
                        HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                        httpClient.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
                        httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                        HttpRequestBuilder requestBuilder = httpClient.post(url);
                        requestBuilder.header("Content-Type", "application/json");
                        final String header = tokenEncrypt;
                        requestBuilder.header("Authorization", header);

                        String empty = "{}";
                        // An empty object is sent so that the POST carries a valid JSON body of
                        // content type application/json.
                        requestBuilder.content(empty.getBytes(), "application/json");

                        HttpResponse response = requestBuilder.execute();
                        if (response == null) {
                            if (maCallBack != null) {
                                maCallBack.onError(-1, "response is null");
                            }
                        } else {
                            int status_code = response.getStatusCode();
                            // The status is logged under the label asyncGetWhiteboardRoomId, not
                            // this method's name.
                            EMLog.d(TAG, "asyncGetWhiteboardRoomId status_code:" + status_code);
                            if (status_code >= 200 && status_code < 300) {
                                StringBuffer buffer = new StringBuffer();
                                response.read(buffer);
                                final String result = buffer.toString();
                                if (maCallBack != null) {
                                    maCallBack.onSuccess(result);
                                }
                            } else if (maCallBack != null) {
                                maCallBack.onError(status_code, "status_code = " + status_code);
                            }
                        }
                    }
                } catch (Exception e) {

                    // This catch prints no stack trace; only the callback is told.
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e);
                    }
                }
            }
        });
    }

	/**
	 * Starts conversion of an uploaded whiteboard resource by POSTing {"resource": _id, "type":
	 * type} to the call's conversion endpoint with the given Authorization value. No tenant check
	 * is made; the app id parameter fills the tenant segment.
	 */
	static void asyncFileConverted(final String _id, final String tokenEncrypt, final int sessionId, final String agoraAppId, final String type, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    final String agoraUrl = ChatClient.getInstance().kefuRestServer();
                    final String agoraRtcTenantID = agoraAppId;
                    final int callID = sessionId;

                    Object[] params = {agoraUrl, agoraRtcTenantID, callID};

                    // %3$d formats the int call id, for example 9 gives .../call/9/conversion.
                    String host = String.format("%1$s/v1/agorartc/tenant/%2$s/whiteboard/call/%3$d/conversion", params);
                    final String url = host;

                    HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                    httpClient.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
                    httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                    HttpRequestBuilder requestBuilder = httpClient.post(url);
                    requestBuilder.header("Content-Type", "application/json");
                    final String header = tokenEncrypt;
                    requestBuilder.header("Authorization", header);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("resource", _id);
                    jsonObject.put("type", type);
                    requestBuilder.content(jsonObject.toString().getBytes(), "application/json");

                    HttpResponse response = requestBuilder.execute();
                    if (response == null) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "response is null");
                        }
                    } else {
                        int status_code = response.getStatusCode();
                        EMLog.d(TAG, "asyncGetWhiteboardRoomId status_code:" + status_code);
                        if (status_code >= 200 && status_code < 300) {
                            StringBuffer buffer = new StringBuffer();
                            response.read(buffer);
                            final String result = buffer.toString();
                            if (maCallBack != null) {
                                maCallBack.onSuccess(result);
                            }
                        } else if (maCallBack != null) {
                            maCallBack.onError(status_code, "status_code = " + status_code);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e.toString());
                    }
                }
            }
        });
    }

	/**
	 * Blocking poll of one file's conversion progress, run on the caller's thread. The read
	 * timeout is raised to 180 * 1000 = 180000 ms, i.e. three minutes.
	 */
	static void asyncFileConvertedProgress(String tenantId, String authorization, int sessionId, String type, String fileUuid, ValueCallBack<String> callBack) {
        try {

            final String agoraUrl = ChatClient.getInstance().kefuRestServer();
            final String agoraRtcTenantID = tenantId;
            final int callID = sessionId;
            final String uuid = fileUuid;

            Object[] params1 = {agoraUrl, agoraRtcTenantID, callID, uuid, type};
            // %4$s is the file uuid and %5$s the conversion type in the query. For example, call
            // 7, uuid u1 and type t give .../call/7/conversion/u1?type=t.
            String path = "/v1/agorartc/tenant/%2$s/whiteboard/call/%3$d/conversion/%4$s?type=%5$s";
            String remoteUrl = String.format("%1$s" + path, params1);
            EMLog.d(TAG, "asyncFileConvertedProgress request url:" + remoteUrl);

            HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
            httpClient.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
            httpClient.setReadTimeout(180 * 1000);
            HttpRequestBuilder requestBuilder = httpClient.get(remoteUrl);
            requestBuilder.header("Content-Type", "application/x-www-form-urlencoded");
            // The caller's authorization string is sent unchanged; nothing is added in front of
            // it.
            requestBuilder.header("Authorization", authorization);

            HttpResponse response = requestBuilder.execute();
            if (response == null) {
                if (callBack != null) {
                    callBack.onError(-1, "response is null");
                }
            } else {
                int status_code = response.getStatusCode();
                if (status_code >= 200 && status_code < 300) {
                    StringBuffer buffer = new StringBuffer();
                    response.read(buffer);
                    final String result = buffer.toString();
                    if (callBack != null) {
                        callBack.onSuccess(result);
                    }
                } else if (callBack != null) {
                    callBack.onError(status_code, "status_code = " + status_code);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.onError(-1, "error->" + e);
            }
        }
    }
	
	/**
	 * Uploads a local file as one multipart/form-data part named "file" to a call's conversion
	 * upload endpoint, using HttpURLConnection directly. The response body, with its lines joined,
	 * is passed to onSuccess.
	 */
	static void asyncUploadFile(String filePath, String token, int sessionId, String tenantId, ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Object[] params = {ChatClient.getInstance().kefuRestServer(), tenantId, sessionId};
                    // %3$d is the int session id, so the parameter must stay an int for this
                    // format to work.
                    String remoteUrl = String.format("%1$s/v1/agorartc/tenant/%2$s/whiteboard/call/%3$d/conversion/upload", params);
                    EMLog.d(TAG, "asyncUploadFile request url:" + remoteUrl);
                    // A missing file fails at the FileInputStream below with
                    // FileNotFoundException, which is reported as onError(-1, ...).
                    File file = new File(filePath);
                    URL url = new URL(remoteUrl);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
                    con.setReadTimeout(DEFAULT_READ_TIMEOUT);
                    con.setUseCaches(false);
                    con.setRequestProperty("Connection", "Keep-Alive");
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Authorization", token);
                    con.setRequestProperty("Charset", "utf-8");
                    con.setDoInput(true);
                    // The boundary in this header must match the delimiters written to the body
                    // below.
                    con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    // The absolute local path is also sent as a request header named "file".
                    con.setRequestProperty("file", file.getAbsolutePath());
                    // getOutputStream opens the connection, so every request property must be set
                    // before this line. Setting one afterwards throws IllegalStateException.
                    DataOutputStream dos = new DataOutputStream(con.getOutputStream());
                    // Writes the opening delimiter "--*****\r\n". The part headers follow, then an
                    // empty line, then the raw file bytes.
                    dos.write((twoHyphens + boundary + lineEnd).getBytes());
                    /** 发送文件数据 **/
                    dos.write(("Content-Disposition: form-data; name=\"file\";filename=\"" + file.getName() + "\"" + lineEnd).getBytes());
					// CommonUtils.getMIMEType supplies the part's Content-Type, and the double
					// lineEnd ends the part headers.
					dos.write(("Content-Type: " + CommonUtils.getMIMEType(file) + lineEnd + lineEnd).getBytes());
                    DataInputStream fis = new DataInputStream(new FileInputStream(file));
                    // The file is copied in 1024-byte chunks; a 2500-byte file is written as 1024,
                    // 1024 and then 452 bytes.
                    byte[] buffer = new byte[1024];
                    int length = -1;
                    while ((length = fis.read(buffer)) != -1) {
                        dos.write(buffer, 0, length);
                    }
                    // The closing delimiter starts with lineEnd so the file bytes end before the
                    // boundary, and ends with "--" to mark the last part.
                    dos.write((lineEnd + twoHyphens + boundary + twoHyphens + lineEnd).getBytes());
                    dos.flush();
                    dos.close();
                    fis.close();
                    // On Android, getInputStream throws for an error status. That lands in the
                    // catch, so onSuccess is reached only when the response body can be read.
                    InputStream inputStream = con.getInputStream();
                    con.connect();
                    con.getResponseCode();
                    StringBuilder sb = new StringBuilder();
                    // Lines are joined without separators, so a multi-line body loses its line
                    // breaks.
                    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                    String line = null;
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    in.close();
                    inputStream.close();
                    if (maCallBack != null) {
                        maCallBack.onSuccess(sb.toString());
                        Log.e("", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e.toString());
                    }
                }
            }
        });
    }

    /**
     * Uploads a signature image as multipart form data, checks the server's JSON reply, and then
     * reports an elecsign_end result with the returned file URL through resultReporting, using the
     * same callback. onSuccess therefore carries the report's response, not the upload's.
     */
    public static void asyncUploadSignatureImage(final File file, final String token, final String tenantId, final String flowId, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Object[] params = {ChatClient.getInstance().kefuRestServer(), tenantId};
                    // %2$s is the tenantId parameter, which here sets the upload path only.
                    String remoteUrl = String.format("%1$s/v1/Service/vec/visitor/Tenant/%2$s/MediaFiles", params);
                    EMLog.d(TAG, "asyncUploadSignatureImage request url:" + remoteUrl);
                    URL url = new URL(remoteUrl);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
                    con.setReadTimeout(DEFAULT_READ_TIMEOUT);
                    con.setUseCaches(false);
                    con.setRequestProperty("Connection", "Keep-Alive");
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Authorization", token);
                    con.setRequestProperty("Charset", "utf-8");
                    con.setDoInput(true);
                    con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    con.setRequestProperty("file", file.getAbsolutePath());
                    DataOutputStream dos = new DataOutputStream(con.getOutputStream());
                    dos.write((twoHyphens + boundary + lineEnd).getBytes());
                    /** 发送文件数据 **/
                    dos.write(("Content-Disposition: form-data; name=\"file\";filename=\"" + file.getName() + "\"" + lineEnd).getBytes());
                    dos.write(("Content-Type: " + CommonUtils.getMIMEType(file) + lineEnd + lineEnd).getBytes());
                    DataInputStream fis = new DataInputStream(new FileInputStream(file));
                    byte[] buffer = new byte[1024];
                    int length = -1;
                    while ((length = fis.read(buffer)) != -1) {
                        dos.write(buffer, 0, length);
                    }
                    dos.write((lineEnd + twoHyphens + boundary + twoHyphens + lineEnd).getBytes());
                    dos.flush();
                    dos.close();
                    fis.close();
                    con.connect();
                    int responseCode = con.getResponseCode();
                    // Only 200 is accepted. Any other code, 201 included, goes to onError with the
                    // code itself, and nothing is reported.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        if (maCallBack != null) {
                            maCallBack.onError(responseCode, "responseCode = " + responseCode);
                        }
                        return;
                    }
                    InputStream inputStream = con.getInputStream();
                    StringBuilder sb = new StringBuilder();
                    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                    String line = null;
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    in.close();
                    inputStream.close();
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    // 缺少任一字段时抛出异常
                    jsonObject.getString("uuid");
                    jsonObject.getString("contentType");
                    // Of the four required fields only url is used; it becomes the url of the
                    // reported result.
                    String fileUrl = jsonObject.getString("url");
                    jsonObject.getString("fileName");
                    JSONObject resultObj = new JSONObject();
                    // The report carries type "elecsign" and a result of {flowId, action
                    // "elecsign_end", url}.
                    resultObj.put("flowId", flowId);
                    resultObj.put("action", "elecsign_end");
                    resultObj.put("url", fileUrl);
                    // The tenant id here comes from ChatClient, not from the tenantId parameter
                    // used in the upload URL, and the visitor id comes from
                    // VecConfig.newVecConfig().
                    resultReporting(ChatClient.getInstance().tenantId(), VecConfig.newVecConfig().getVisitorId(), "elecsign", resultObj, maCallBack);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (maCallBack != null) {
                        maCallBack.onError(-1, e.toString());
                    }
                }
            }
        });
    }

    /**
     * Blocking multipart upload of a local file to a caller-supplied URL, with no Authorization
     * header. The read timeout is 360 * 1000 = 360000 ms, i.e. six minutes.
     */
    static void uploadVecFile(String remoteUrl, String filePath, ValueCallBack<String> maCallBack) {
        try {
            EMLog.d(TAG, "uploadVecFile request url:" + remoteUrl);
            File file = new File(filePath);
            URL url = new URL(remoteUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
            con.setReadTimeout(360 * 1000);
            con.setUseCaches(false);
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestMethod("POST");
            con.setRequestProperty("Charset", "utf-8");
            con.setDoInput(true);
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            // As in asyncUploadFile, the absolute path also goes into a "file" request header, and
            // all properties are set before getOutputStream.
            con.setRequestProperty("file", file.getAbsolutePath());
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            dos.write((twoHyphens + boundary + lineEnd).getBytes());
            /** 发送文件数据 **/
            dos.write(("Content-Disposition: form-data; name=\"file\";filename=\"" + file.getName() + "\"" + lineEnd).getBytes());
            dos.write(("Content-Type: " + CommonUtils.getMIMEType(file) + lineEnd + lineEnd).getBytes());
            DataInputStream fis = new DataInputStream(new FileInputStream(file));
            byte[] buffer = new byte[1024];
            int length = -1;
            // Same 1024-byte copy loop and delimiters as the other upload methods, so the body is
            // framed by the same fixed boundary.
            while ((length = fis.read(buffer)) != -1) {
                dos.write(buffer, 0, length);
            }
            dos.write((lineEnd + twoHyphens + boundary + twoHyphens + lineEnd).getBytes());
            dos.flush();
            dos.close();
            fis.close();
            // An error status makes getInputStream throw, which turns into onError(-1, ...).
            // onSuccess gets the body lines joined without separators.
            InputStream inputStream = con.getInputStream();
            con.connect();
            con.getResponseCode();
            StringBuilder sb = new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String line = null;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            in.close();
            inputStream.close();
            if (maCallBack != null) {
                maCallBack.onSuccess(sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (maCallBack != null) {
                maCallBack.onError(-1, "error->" + e.toString());
            }
        }
    }


    /**
     * Looks up a MIME type for the file name in the JDK's FileNameMap. An unknown extension and a
     * failed lookup both return application/octet-stream.
     */
    private static String guessMimeType(String fileUrl) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentType = null;
        try {
            contentType = fileNameMap.getContentTypeFor(fileUrl);
        } catch (Exception e) {
            return "application/octet-stream";
        }
        if (contentType == null) {
            return "application/octet-stream";
        } else {
            return contentType;
        }
    }

    /**
     * Generates a key of keySize bits from an AES KeyGenerator. With a seed, the generator gets a
     * SecureRandom built from the seed's bytes; with a null seed it uses its default randomness,
     * so each call gives a different key. Returns null only when AES is unavailable.
     */
    private static byte[] getSecretKey(final String seed, final int keySize) {
        KeyGenerator keyGenerator = null;
        try {
            keyGenerator = KeyGenerator.getInstance("AES");
            if (null == seed) {
                keyGenerator.init(keySize);
            } else {
                keyGenerator.init(keySize, new SecureRandom(seed.getBytes()));
            }
            SecretKey key = keyGenerator.generateKey();
            return key.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Asynchronous GET of the skill-group menu, narrowed by org, app, conversation id and visitor
     * user name. Tenant and appKey are read from ChatClient, and an empty value for either ends in
     * onError(-1, ...) before any request.
     */
    public static void getAppRelevanceSkillGroupMenuWithVisitorUserName(final String conversationId, final String visitorUserName, final ValueCallBack<String> maCallBack) {
        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String tenantId = ChatClient.getInstance().tenantId();
                    if (TextUtils.isEmpty(tenantId)) {
                        if (null != maCallBack) {
                            maCallBack.onError(-1, "tenantid is null");
                        }
                        return;
                    }

                    final String appkey = ChatClient.getInstance().appKey();
                    if (TextUtils.isEmpty(appkey)) {
                        if (null != maCallBack) {
                            maCallBack.onError(-1, "appkey is null");
                        }
                        return;
                    }

                    // The six arguments are host, tenant, org, app, conversation id and visitor
                    // user name. The conversation id goes into the IM number query parameter, and
                    // nothing is URL-encoded.
                    Object[] params = {ChatClient.getInstance().kefuRestServer(), tenantId, appkey.split("#")[0], appkey.split("#")[1], conversationId, visitorUserName};
                    String remoteUrl = String.format("%1$s/v1/webimplugin/tenants/%2$s/skillgroup-menu?orgName=%3$s&appName=%4$s&easeMobIMNumber=%5$s&visitorUserName=%6$s", params);
                    EMLog.d(TAG, "asyncInitStyle request url:" + remoteUrl);
                    HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                    httpClient.setConnectTimeout(8000);
                    httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                    HttpResponse response = httpClient.get(remoteUrl).execute();
                    if (response == null) {
                        if (maCallBack != null) {
                            maCallBack.onError(-1, "response is null");
                        }
                    } else {
                        int status_code = response.getStatusCode();
                        if (status_code >= 200 && status_code < 300) {
                            StringBuffer buffer = new StringBuffer();
                            response.read(buffer);
                            final String result = buffer.toString();
                            if (maCallBack != null) {
                                maCallBack.onSuccess(result);
                            }
                        } else if (maCallBack != null) {
                            maCallBack.onError(status_code, "status_code = " + status_code);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (maCallBack != null) {
                        maCallBack.onError(-1, "error->" + e);
                    }
                }
            }
        });
    }

	/**
	 * Blocking. It strips the "#|" suffix from the agent user id, asks the server for the
	 * visitor's userId through getVisitorId, and calls onSuccess with that id, or onError(-1,
	 * "visitorId = null") when the lookup gives an empty string. Only the user id is returned,
	 * whatever the method name suggests.
	 */
	public static void getVisitorIdAndVecSessionId(String agentUserId, ValueCallBack<String> callBack) {
        final String visitorId;
        if(agentUserId.contains("#|")) {
            visitorId = agentUserId.substring(0, agentUserId.indexOf("#|"));
        }else {
            visitorId = agentUserId;
        }


        // getVisitorId returns "" for every failure, so an empty result is the only failure
        // signal. The variable holds the userId string, not a JSON object.
        String entityObj = getVisitorId(visitorId);
        if(TextUtils.isEmpty(entityObj)) {
            if(null != callBack) {
                callBack.onError(-1, "visitorId = null");
            }

            return;
        }

        if(null != callBack) {

            callBack.onSuccess(entityObj);
        }
	}

    /**
     * Same remote lookup as getVisitorIdFromRemote, but the result is not saved to the database.
     * It returns "" when not logged in, when there is no tenant, on a null or non-2xx response,
     * when there is no entity, or on any exception.
     */
    private static String getVisitorId(String conversationId) {
        if (!ChatClient.getInstance().isLoggedInBefore()) {
            // 未登录无法获取访客
            EMLog.e(TAG, "get visitor but not login");
            return "";
        }

        final String tenantId = ChatClient.getInstance().tenantId();
        if(TextUtils.isEmpty(tenantId)) {
            return "";
        }

        try {
            String host = ChatClient.getInstance().kefuRestServer();
            String path = "/v1/webimplugin/tenants/%2$s/visitors";
            final String remoteUrl = String.format(host + path, host, tenantId);
            final String appkey = ChatClient.getInstance().appKey();
            final String token = ChatClient.getInstance().accessToken();
            final String userName = ChatClient.getInstance().currentUserName();
            // The channel info is appKey + "#" + id; for example "org#app" and "user1" give
            // "org#app#user1". It is passed through param, not formatted into the URL.
            final String techchannelinfo = appkey + "#" + conversationId;

            HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
            httpClient.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
            httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
            HttpRequestBuilder requestBuilder = httpClient.get(remoteUrl);
            requestBuilder.param("orgName", appkey.split("#")[0]);
            requestBuilder.param("appName", appkey.split("#")[1]);
            requestBuilder.param("userName", userName);
            requestBuilder.param("token", token);
            requestBuilder.param("techChannelInfo", techchannelinfo);

            HttpResponse response = requestBuilder.execute();
            if (null != response) {
                int status_code = response.getStatusCode();
                EMLog.d(TAG, "getVisitorIdFromRemote status_code:" + status_code);
                if (status_code >= 200 && status_code < 300) {
                    StringBuffer buffer = new StringBuffer();
                    response.read(buffer);
                    final String result = buffer.toString();
                    JSONObject jsonObject =  new JSONObject(result);
                    if(jsonObject.has("entity")) {
                        JSONObject entityObj = jsonObject.getJSONObject("entity");
                        // A present entity without a userId makes getString throw, and the catch
                        // turns that into the final "" return.
                        return entityObj.getString("userId");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Blocking POST of a caller-built JSON string to the tenant's upload endpoint. Returns true
     * only for a 2xx status, and false for a null tenant, a null response, any other status or an
     * exception.
     */
    static boolean reportSdk(final String tenantId, final String content) {
        if (tenantId == null) {
            return false;
        } else {
            try {
                String host = ChatClient.getInstance().kefuRestServer();
                String path = "/v1/appvc/tenants/%2$s/upload";
                // host is joined into the format string, and %2$s takes the tenant id, the second
                // argument.
                String remoteUrl = String.format(host + path, host, tenantId);
                EMLog.e(TAG, "reportSdk request url:" + remoteUrl);
                HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                httpClient.setConnectTimeout(8000);
                httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);

                HttpRequestBuilder requestBuilder = httpClient.post(remoteUrl);
                requestBuilder.header("Content-Type", "application/json");
                // A null content throws NullPointerException at getBytes, which the catch turns
                // into false.
                requestBuilder.content(content.getBytes(), "application/json");

                HttpResponse httpResponse = requestBuilder.execute();
                if (httpResponse == null) {
                    EMLog.e(TAG, "reportSdk error httpResponse is null.");
                    return false;
                }

                int status_code = httpResponse.getStatusCode();
                if (status_code >= 200 && status_code < 300) {
                    StringBuffer buffer = new StringBuffer();
                    httpResponse.read(buffer);
                    final String result = buffer.toString();
                    // The body is read only for logging; the return value depends on the status
                    // alone.
                    EMLog.e(TAG, "reportSdk result:" + result);
                    return true;
                }
                return false;

            } catch (Exception e) {
                e.printStackTrace();
                EMLog.e(TAG, "reportSdk error:" + e.getMessage());
                return false;
            }
        }
    }

    /**
     * Reads the heartbeat delay from a response shaped {"status": "OK", "entities":
     * [{"optionValue": n}]} and passes n to ChatClient.setReportTimer. Any other shape returns
     * without changing anything. Every exception is caught inside, so the declared
     * RuntimeException never leaves this method.
     */
    private static void parseReportTimer(String data) throws RuntimeException {
        Log.e(TAG, "parseReportTimer = " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            if(!jsonObject.has("status")){
                return;
            }

            String status = jsonObject.getString("status");
            // The comparison ignores case, so "ok" and "Ok" are accepted as well.
            if(!"OK".equalsIgnoreCase(status)){
                return;
            }

            if(!jsonObject.has("entities")){
                return;
            }

            JSONArray jsonArray = jsonObject.getJSONArray("entities");
            // Only the first entity is read; an empty array leaves the timer unchanged.
            if (jsonArray.length() > 0) {
                JSONObject data1 = (JSONObject) jsonArray.getJSONObject(0);
                // getLong accepts a number or a numeric string, for example 30000 or "30000". A
                // missing or non-numeric optionValue throws JSONException, which is caught below.
                long optionValue = data1.getLong("optionValue");
                ChatClient.getInstance().setReportTimer(optionValue);
            }

        } catch (Exception e) {
            e.printStackTrace();
			Log.e(TAG, "getSettingShareScreen error = " + e.getMessage());
        }
    }

    /**
     * Builds the opened-status URL for one marketing task and hands it on. A missing tenant is
     * reported through the callback, and in asyncOpened that callback queues the request for
     * replay.
     */
    private static void sendMarketingOpened(final String marketingTaskId, final String toUser, final ValueCallBack<String> callBack) {
        String tenantId = ChatClient.getInstance().tenantId();
        if (TextUtils.isEmpty(tenantId)) {
            if (null != callBack) {
                callBack.onError(-1, "tenantid isnot nullable");
            }
            return;
        }
        final String path = "/v1/webimplugin/tenants/%2$s/marketing-tasks/%3$s/opened";
        final String host = ChatClient.getInstance().kefuRestServer();
        // With tenant T and task 5, the URL is
        // <host>/v1/webimplugin/tenants/T/marketing-tasks/5/opened; host is both part of the
        // format string and the unused first argument.
        final String remoteUrl = String.format(host + path, host, tenantId, marketingTaskId);

        sendMarketingStatusChanged(remoteUrl, toUser, callBack);
    }

    /**
     * Same as sendMarketingOpened, for the delivered status.
     */
    private static void sendMarketingDelivered(final String marketingTaskId, final String toUser, final ValueCallBack<String> callBack) {
        String tenantId = ChatClient.getInstance().tenantId();
        if (TextUtils.isEmpty(tenantId)) {
            if (null != callBack) {
                callBack.onError(-1, "tenantid isnot nullable");
            }
            return;
        }
        final String path = "/v1/webimplugin/tenants/%2$s/marketing-tasks/%3$s/delivered";
        final String host = ChatClient.getInstance().kefuRestServer();
        final String remoteUrl = String.format(host + path, host, tenantId, marketingTaskId);

        sendMarketingStatusChanged(remoteUrl, toUser, callBack);
    }

    /**
     * Same as sendMarketingOpened, for the replied status.
     */
    private static void sendMarketingReplied(final String marketingTaskId, final String toUser, final ValueCallBack<String> callBack) {
        String tenantId = ChatClient.getInstance().tenantId();
        if (TextUtils.isEmpty(tenantId)) {
            if (null != callBack) {
                callBack.onError(-1, "tenantid isnot nullable");
            }
            return;
        }
        final String path = "/v1/webimplugin/tenants/%2$s/marketing-tasks/%3$s/replied";
        final String host = ChatClient.getInstance().kefuRestServer();
        final String remoteUrl = String.format(host + path, host, tenantId, marketingTaskId);

        sendMarketingStatusChanged(remoteUrl, toUser, callBack);
    }

    /**
     * The single sender for all three marketing statuses and for asyncRequest replays. It checks
     * login on the caller's thread, then on a pool thread finds the visitor user id and PUTs
     * {"visitor_id": ...} to remoteUrl with org, app, user and token parameters.
     */
    private static void sendMarketingStatusChanged(final String remoteUrl, final String toUser, final ValueCallBack<String> callBack) {
        // The login check runs before the job is queued, so a logged-out caller gets onError at
        // once on its own thread.
        if (!ChatClient.getInstance().isLoggedInBefore()) {
            if (null != callBack) {
                callBack.onError(-1, "please login first");
            }

            return;
        }

        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String visitorId = null;
                    // Uses the same lock as the session lookups, so concurrent status reports for
                    // one visitor start one remote lookup, and later ones find the id it saved.
                    synchronized (lock) {
                        visitorId = KefuDBManager.getInstance().getVisitorUserId(toUser);
                        if (TextUtils.isEmpty(visitorId)) {
                            visitorId = MarketingHttpClient.getVisitorIdFromRemote(toUser);
                        }
                    }

                    // Without a visitor user id no request is made; for the marketing callers,
                    // this onError queues the request for replay.
                    if(TextUtils.isEmpty(visitorId)) {
                        if (null != callBack) {
                            callBack.onError(-1, "visitorid is null");
                        }
                        return;
                    }

                    final String userName = ChatClient.getInstance().currentUserName();
                    final String token = ChatClient.getInstance().accessToken();
                    final String appkey = ChatClient.getInstance().appKey();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("visitor_id", visitorId);

                    HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                    httpClient.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
                    httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                    // PUT is used here, unlike the other requests in this class, and the JSON body
                    // carries only visitor_id.
                    HttpRequestBuilder requestBuilder = httpClient.put(remoteUrl);
                    requestBuilder.param("orgName", appkey.split("#")[0]);
                    requestBuilder.param("appName", appkey.split("#")[1]);
                    requestBuilder.param("userName", userName);
                    requestBuilder.param("token", token);
                    requestBuilder.content(jsonObject.toString().getBytes(), "application/json");

                    HttpResponse response = requestBuilder.execute();
                    // A null response throws NullPointerException here, and the catch reports it
                    // as onError(-1, "error:" + message).
                    int status_code = response.getStatusCode();
                    EMLog.d(TAG, "marketing status_code:" + status_code);
                    if (status_code >= 200 && status_code < 300) {
                        StringBuffer buffer = new StringBuffer();
                        response.read(buffer);
                        final String result = buffer.toString();

                        if (null != callBack) {
                            callBack.onSuccess(result);
                        }
                    } else {
                        if (null != callBack) {
                            // A non-2xx status is reported with code -1 and a fixed message; the
                            // actual status appears only in the log line above.
                            callBack.onError(-1, "send marketing status fail");
                        }
                    }
                } catch (Exception e) {
                    if (null != callBack) {
                        callBack.onError(-1, "error:" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Fetches the tenant's grayscale list and reports whether its visitorLeave entry has status
     * "enable", also storing that flag in VecConfig. The parameter value is used as the tenant id
     * in the URL.
     */
    public static void asyncGetEnableReport(String orgNameAndAppNameWithEmchat, final ValueCallBack<Boolean> callBack) {
        final String tenantId = orgNameAndAppNameWithEmchat;
        if(TextUtils.isEmpty(tenantId)) {
            EMLog.e(TAG, "init asyncGetTenantIdFunctionIcons tenantId is null.");
            // An empty id returns without calling the callback at all.
            return;
        }
        asyncGetTenantIdFunctionIcons(tenantId, new ValueCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                try {
                    JSONObject serverGlobalResponse = new JSONObject(value);
                    if(!serverGlobalResponse.has("status")){
                        if(null != callBack) {
                            callBack.onError(-1, "status is error.");
                        }
                        return;
                    }
                    String status = serverGlobalResponse.getString("status");
                    // A status other than "ok", in any case, is an error, not a false result.
                    if(!"ok".equalsIgnoreCase(status)){
                        if(null != callBack) {
                            callBack.onError(-1, "status is no.");
                        }
                        return;
                    }
                    if(!serverGlobalResponse.has("entities")){
                        if(null != callBack) {
                            callBack.onError(-1, "entities is error.");
                        }

                        return;
                    }
                    // Starts as false, so a list without a visitorLeave entry, or whose entry has
                    // no status, reports false.
                    boolean isEnableReport = false;
                    JSONArray jsonArray = serverGlobalResponse.getJSONArray("entities");
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        // getJSONObject does not return null, so this check and the repeated one
                        // below do not filter anything.
                        if(item == null){
                            continue;
                        }
                        if(null == item || !item.has("grayName")){
                            continue;
                        }
                        // Matching ignores case and stops at the first visitorLeave entry, even
                        // one that has no status.
                        if(!"visitorLeave".equalsIgnoreCase(item.getString("grayName"))){
                            continue;
                        }
                        if(item.has("status")){
                            isEnableReport = "enable".equalsIgnoreCase(item.getString("status"));
                            // VecConfig is updated only when the entry has a status; otherwise it
                            // keeps its previous value.
                            VecConfig.newVecConfig().setEnableReport(isEnableReport);
                        }
                        break;
                    }
                    if(null != callBack) {

                        callBack.onSuccess(isEnableReport);
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught here, so any other exception from this callback
                    // propagates to the code that called onSuccess.
                    e.printStackTrace();
                    if(null != callBack) {
                        callBack.onError(-1, e.getMessage());
                    }

					 EMLog.e(TAG, "asyncGetTenantIdFunctionIcons --> JSONException e = " + e.toString());
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                // Network and status errors from the grayscale request are logged and passed on
                // unchanged.
                EMLog.e(TAG, "asyncGetTenantIdFunctionIcons --> error = " + error + ", errorMsg = " + errorMsg);
                if(null != callBack) {

                    callBack.onError(error, errorMsg);
                }
            }
        });
    }

    /**
     * POSTs an encrypted check to the checkBeforLogin endpoint and reports the boolean entity of
     * an "ok" reply. The raw JSON reply is stored in VecConfig.value before its status is
     * examined.
     */
    static void asyncGetLoginFlag(String tenant_appkey, String tenantId, final ValueCallBack<Boolean> callBack) {

        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                HttpURLConnection httpURLConnection = null;
                OutputStream outputStream = null;
                BufferedReader bufferedReader = null;
                try {
                    final String url = ChatClient.getInstance().kefuRestServer();
                    final String path = "/v1/kefurtc/app/checkBeforLogin";
                    // url is both part of the format string and its only argument. The path has no
                    // placeholders, so the result is just url + path.
                    final String remoteUrl = String.format(url + path, url);

                            // postParams is "username=<tenant_appkey>&tenantId=<id>" when
                            // tenant_appkey is not empty, and just "tenantId=<id>" otherwise. For
                            // example, "a" and "7" give "username=a&tenantId=7".
                            String postParams = "";
                            if(!TextUtils.isEmpty(tenant_appkey)) {

                                postParams += "username=" + tenant_appkey + "&";
                            }
                            postParams += "tenantId=" + tenantId;

                            // The plain parameters are encrypted with AESUtils.aesEncrypt and then
                            // URL-encoded, so the encrypted text can be placed in a form body
                            // without changes.
                            String sign = URLEncoder.encode(AESUtils.aesEncrypt(postParams), "utf-8");

                            EMLog.e(TAG, "asyncGetLoginFlag url = " + remoteUrl);
                            EMLog.e(TAG, "asyncGetLoginFlag value = " + postParams);
                            // 创建url资源
                            URL urlRes = new URL(remoteUrl);
                            // 建立http连接
                            httpURLConnection = (HttpsURLConnection) urlRes.openConnection();
                            // 设置允许输出
                            httpURLConnection.setDoOutput(true);
                            // Input and output are both enabled, because the sign is written to
                            // and the reply read from the same connection.
                            httpURLConnection.setDoInput(true);
                            // 设置不用缓存
                            httpURLConnection.setUseCaches(false);
                            // 设置传递方式
                            httpURLConnection.setRequestMethod("POST");
                            // 设置请求内容类型
                            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                            // 8000 ms for both connect and read, shorter than either class
                            // default.
                            httpURLConnection.setConnectTimeout(8000);
                            httpURLConnection.setReadTimeout(8000);
                            // 连接
                            httpURLConnection.connect();
                            // 获取输出流
                            outputStream = httpURLConnection.getOutputStream();
                            String value = String.format("sign=%1$s", sign);
                            EMLog.e(TAG, "asyncGetLoginFlag sign = " + value);
                            // The body sent is "sign=<encoded>&version=2"; the value logged just
                            // above leaves out the version part.
                            outputStream.write(String.format("sign=%1$s&version=2", sign).getBytes("utf-8"));
                            outputStream.flush();
                            outputStream.close();
                            // getResponseCode finishes the exchange after the body is flushed.
                            // Anything other than 200 ends in onError with that code.
                            int responseCode = httpURLConnection.getResponseCode();
                            EMLog.e(TAG, "asyncGetLoginFlag responseCode = " + responseCode);
                            if(responseCode != HttpURLConnection.HTTP_OK) {
                                if(null != callBack) {

                                    callBack.onError(responseCode, "responseCode = " + responseCode);
                                }
                                return;
                            }

                            InputStream inputStream = httpURLConnection.getInputStream();
                            // InputStreamReader without a charset uses the platform default, which
                            // is UTF-8 on Android.
                            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                            String line = null;
                            while ((line = bufferedReader.readLine()) != null) {
                                builder.append(line);
                            }

                            // With no callback the reply is read but not parsed, so
                            // VecConfig.value is not updated either.
                            if(null == callBack) {
                                return;
                            }
                            try {
                                JSONObject serverGlobalResponse = new JSONObject(builder.toString());
                                // Stored before the status check, so VecConfig.value is also set
                                // when the reply reports failure.
                                VecConfig.value = serverGlobalResponse.toString();
                                EMLog.e(TAG, "asyncGetLoginFlag onSuccess = " + serverGlobalResponse);
                                Log.e(TAG, "asyncGetLoginFlag onSuccess = " + serverGlobalResponse);
                                // A reply with no status, or with a status other than "ok", is
                                // reported as onSuccess(false), not as an error.
                                if(!serverGlobalResponse.has("status")) {
                                    callBack.onSuccess(false);
                                } else {
                                    if("ok".equalsIgnoreCase(serverGlobalResponse.getString("status"))){

                                        // getBoolean accepts true/false and the strings
                                        // "true"/"false". Anything else throws, and the inner
                                        // catch reports it with the HTTP code, which is 200 at
                                        // this point.
                                        callBack.onSuccess(serverGlobalResponse.getBoolean("entity"));

                                    } else {

                                        callBack.onSuccess(false);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                callBack.onError(responseCode, e.getMessage());
                            }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(null != callBack) {

                        callBack.onError(-1, e.getMessage());
                    }

                    Log.e("ppppppppppp", "error = " + e.getMessage());
				} finally {

                    // Only the reader is closed in finally; the output stream was closed after
                    // writing, and the connection is not disconnected here.
                    if(null != bufferedReader) {

                        try {

                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

	/**
	 * Returns the file name's extension when it is one of the listed types, compared with case,
	 * and "" otherwise. For example, "a.b.pdf" gives "pdf", "photo.PNG" gives "" and "README"
	 * gives "".
	 */
	public static String getFileTypeByFilePath(File file){

        //1.获取文件后缀
       String absolutePath = file.getName();
       // lastIndexOf returns -1 when there is no dot, so substring(0) returns the whole name,
       // which then matches none of the types.
       String   fileType = absolutePath.substring(absolutePath.lastIndexOf(".") + 1);
        //2.判断文件类型
        try {
            //图片
            if ("png".equals(fileType))   return "png";
            if ("jpg".equals(fileType))   return "jpg";
            //视频
            if ("mp4".equals(fileType))   return "mp4";
            //音频
            if ("mp3".equals(fileType))   return "mp3";

            //文档类型
            if ("pptx".equals(fileType))  return "pptx";
            if ("ppt".equals(fileType))   return "ppt";
            if ("pdf".equals(fileType))   return "pdf";
            if ("doc".equals(fileType))   return "doc";
            if ("docx".equals(fileType))  return "docx";
            if ("xlsx".equals(fileType))  return "xlsx";
            if ("txt".equals(fileType))   return "txt";
            if ("webp".equals(fileType))   return "webp";

            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "application/octet-stream";
        }
    }

    /**
     * Encrypts the UTF-8 bytes of content with a 128-bit key from getSecretKey(seed, 128), using
     * the provider's default mode and padding for "AES". Returns null on any of the caught crypto
     * or encoding exceptions. A null key makes SecretKeySpec throw IllegalArgumentException, which
     * is not caught and reaches the caller.
     */
    public static byte[] encrypt(final String content, final String seed) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(getSecretKey(seed, 128), "AES");
            final Cipher cipher = Cipher.getInstance("AES");
            final byte[] byteContent = content.getBytes("utf-8");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            final byte[] result = cipher.doFinal(byteContent);
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocking multipart POST of string fields plus an optional file part. On 200 it returns the
     * response body decoded with encode; on any other status it returns an empty string; when an
     * exception is thrown before the return, it returns null.
     */
    public static String doPostSubmitBody(String urlPath, Map<String,String> params,String uploadFile, byte[] fileData,String encode  ){
        BufferedInputStream bis = null;
        DataOutputStream ds = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        HttpURLConnection conn = null;
        final String MULTIPART_FROM_DATA="multipart/form-data";
        // The boundary is "#", so each part opens with "--#\r\n" and the form closes with
        // "--#--\r\n", matching the Content-Type header below.
        final String BOUNDARY="#";
        try {
            URL url = new URL(urlPath);
            conn =     (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);//允许输入
            conn.setDoOutput(true);//允许输出
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);//不使用缓存
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Content-Type",MULTIPART_FROM_DATA + "; boundary=" + BOUNDARY);
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30)");
            // Connecting explicitly before getOutputStream means every request property must
            // already be set at this point.
            conn.connect();
            ds = new DataOutputStream(conn.getOutputStream());
            //输出key，value值
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> et : params.entrySet()) {
                    String key = et.getKey();
                    // Each value is URL-encoded with encode before writing, so "a b" is sent as
                    // "a+b". writeBytes keeps only the low byte of each char, which loses nothing
                    // once the text is URL-encoded ASCII.
                    Object value = params.get(key);
                    ds.writeBytes("--" + BOUNDARY + "\r\n");
                    ds.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + "\r\n");
                    ds.writeBytes("\r\n");
                    ds.writeBytes(URLEncoder.encode(value.toString(), encode));
                    ds.writeBytes("\r\n");
                }
            }
            //输出文件
             if (fileData != null&&fileData.length>0) {
                // The file part is written only for non-empty data. Its filename is uploadFile
                // from the last separator onward, so "/sd/x.png" gives "/x.png" with the separator
                // kept. A name with no separator makes substring(-1) throw, and the method returns
                // null.
                ds.writeBytes("--" + BOUNDARY + "\r\n");
                ds.writeBytes("Content-Disposition: form-data; name=\"uploadFile\"; filename=\"" + uploadFile.substring(uploadFile.lastIndexOf(File.separatorChar)) + "\"" + "\r\n");
                ds.writeBytes("\r\n");
               ds.write(fileData);
               ds.writeBytes( "\r\n");
            }
            // The closing delimiter ends the form after all fields and the optional file part.
            ds.writeBytes("--" + BOUNDARY + "--" + "\r\n");//表单结束
            ds.flush();

            // 获取输入流对象，请求服务器的返回
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                // Read in 1024*8 = 8192-byte chunks, and only for 200; any other status leaves os
                // empty.
                bis = new BufferedInputStream(conn.getInputStream());
                byte[] buffer = new byte[1024*8];
                int day = -1;
                while ((day = bis.read(buffer)) != -1) {
                    os.write(buffer,0,day);
                    os.flush();
                }
            }
            // The collected bytes are decoded with the same encode used for the field values.
            String result = new String(os.toByteArray(), encode);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                ds.close();
                bis.close();
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

	/**
	 * Finds the visitor's server-side userId by channel info and saves it with
	 * KefuDBManager.saveVisitorInfo under the id passed in, so later getVisitorUserId lookups with
	 * that same id skip the network. Returns "" for every failure.
	 */
	private static String getVisitorIdFromRemote(String conversationId) {
        if (!ChatClient.getInstance().isLoggedInBefore()) {
            EMLog.e(TAG, "get visitor but not login");
            // 未登录无法获取访客
            return "";
        }

        final String tenantId = ChatClient.getInstance().tenantId();
        if(TextUtils.isEmpty(tenantId)) {
            return "";
        }

        try {
            String host = ChatClient.getInstance().kefuRestServer();
            String path = "/v1/webimplugin/tenants/%2$s/visitors";
            final String remoteUrl = String.format(host + path, host, tenantId);
            final String appkey = ChatClient.getInstance().appKey();
            final String token = ChatClient.getInstance().accessToken();
            final String userName = ChatClient.getInstance().currentUserName();
            // The channel info is appKey + "#" + conversationId, the same form that getVisitorId
            // sends.
            final String techchannelinfo = appkey + "#" + conversationId;

            HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
            httpClient.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
            httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
            HttpRequestBuilder requestBuilder = httpClient.get(remoteUrl);
            requestBuilder.param("orgName", appkey.split("#")[0]);
            requestBuilder.param("appName", appkey.split("#")[1]);
            requestBuilder.param("userName", userName);
            requestBuilder.param("token", token);
            requestBuilder.param("techChannelInfo", techchannelinfo);

            HttpResponse response = requestBuilder.execute();
            if (null == response) {
                return "";
            } else {
                int status_code = response.getStatusCode();
                EMLog.d(TAG, "getVisitorIdFromRemote status_code:" + status_code);
                if (status_code >= 200 && status_code < 300) {
                    StringBuffer buffer = new StringBuffer();
                    response.read(buffer);
                    final String result = buffer.toString();
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.has("entity")) {
                        JSONObject entityObj = jsonObject.getJSONObject("entity");
                        String userIdStr = entityObj.getString("userId");

                        // Saved before returning, while callers still hold lock, so the next
                        // caller under that lock finds it in the database.
                        KefuDBManager.getInstance().saveVisitorInfo(conversationId, userIdStr);

                        return userIdStr;
                    }else {

                        return "";
                    }
                } else {

                    return "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Despite "save" in its name, this sends a GET to the visitor's saveVisitorRegion path with
     * org, app, user and token parameters, and passes the raw body to the callback on a pool
     * thread.
     */
    static void saveVisitorRegion(String visitorId, final ValueCallBack<String> callBack) {

        sendThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String tenantId = ChatClient.getInstance().tenantId();
                    final String url = ChatClient.getInstance().kefuRestServer();
                    final String path = "/v1/webimplugin/tenants/%2$s/visitors/%3$s/saveVisitorRegion";
                    // %2$s is the tenant and %3$s the visitor id. Neither is checked for null; a
                    // null is written as "null" in the path.
                    final String remoteUrl = String.format(url + path, url, tenantId, visitorId);
                    EMLog.e(TAG, "asyncGetReportTimer request url:" + remoteUrl);
                    Log.e("ppppppppppp", "saveVisitorRegion remoteUrl = " + remoteUrl);
                    final String appkey = ChatClient.getInstance().appKey();
                    final String token = ChatClient.getInstance().accessToken();
                    final String userName = ChatClient.getInstance().currentUserName();

                    HttpClient httpClient = new HttpClient(EMClient.getInstance().getContext());
                    httpClient.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
                    httpClient.setReadTimeout(DEFAULT_READ_TIMEOUT);
                    HttpRequestBuilder requestBuilder = httpClient.get(remoteUrl);
                    requestBuilder.param("orgName", appkey.split("#")[0]);
                    requestBuilder.param("appName", appkey.split("#")[1]);
                    requestBuilder.param("userName", userName);
                    requestBuilder.param("token", token);
                    HttpResponse httpResponse = requestBuilder.execute();
                    if (httpResponse == null) {
                        if (callBack != null) {
                            callBack.onError(-1, "httpResponse = null.");
                        }
                    } else {
                        int status_code = httpResponse.getStatusCode();
                        // The status is logged before the 2xx check, so failures are also
                        // recorded.
                        Log.e("ppppppppppp", "saveVisitorRegion = " + status_code);
                        if (status_code >= 200 && status_code < 300) {
                            StringBuffer buffer = new StringBuffer();
                            httpResponse.read(buffer);
                            final String data = buffer.toString();
                            Log.e("ppppppppppp", "saveVisitorRegion result = " + data);
                            if (callBack != null) {
                                callBack.onSuccess(data);
                            }
                        } else {
                            if (callBack != null) {
                                callBack.onError(status_code, "status_code = " + status_code);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("ppppppppppp", "saveVisitorRegion error = " + e.getMessage());
                    e.printStackTrace();
                    // e.getMessage() may be null, and in that case the callback receives a null
                    // message.
                    if (callBack != null) {
                        callBack.onError(-1, e.getMessage());
                    }
                    Log.e(TAG, "saveVisitorRegion error = " + e.getMessage());
                }
            }
        });
    }

}
