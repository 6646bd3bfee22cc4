/*
 * Hosts a web page for managing who a device is shared with, and bridges that page to the app's
 * encrypted HTTP API. onCreate packs the caller's host devices into a JSON string that the page
 * reads through the injected "injectedAndroid" object. Calls from the page then drive share-list
 * fetches, permission edits, unsharing and image decryption. Results go back by loading
 * javascript: URLs that call named page functions with one escaped string argument.
 * selectedDeviceId, devName and sharedDeviceId are set only when a share list loads, so the
 * permission and unshare calls rely on requestShareList succeeding first, and authConfigs caches
 * permission strings between calls.
 */
package libm.cameraapp.main.my.act.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.ThreadUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import libm.cameraapp.main.R;

import libp.camera.com.ComWebAct;
import libp.camera.data.data.UserDevice;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilOkhttp;
import libp.camera.tool.UtilToast;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebDeviceSharesAct extends ComWebAct {

    /**
     * Device whose share list was last loaded; loadAuthConfig and confirmAuthConfigAction use it,
     * and it stays 0 until fetchShareList succeeds.
     */
    private long selectedDeviceId;
    /**
     * Set together with selectedDeviceId on a successful share-list load; unshareAction stamps it
     * into the data echoed back to the page.
     */
    private long sharedDeviceId;
    /**
     * Device name sent as "devName" in the unshare request, taken from the last successful
     * share-list request.
     */
    private String devName;
    /**
     * Signed-in user's id from the launching intent, defaulting to 0; it is sent with share-list
     * and unshare requests.
     */
    private long userId;
    /**
     * Maps device id (boxed Long) to a map of shared user id to that user's authConfig string;
     * filled by share-list loads and successful permission updates.
     */
    private HashMap authConfigs = new HashMap<Long, HashMap>();
    /**
     * JSON from the page's last unshare request, with deviceId added; it is echoed to the page
     * when the server confirms.
     */
    private String unshareData= "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras are read once here; the device list is expected as a Serializable List of
        // UserDevice.
        userId = getIntent().getExtras().getLong("EXTRA_USER_ID", 0);
        List<UserDevice> list = (List<UserDevice>) getIntent().getExtras().getSerializable("EXTRA_DEVICE_LIST");

        // The interface is registered before loadUrl so the page can call getDeviceList as soon as
        // it runs.
        binding.webView.addJavascriptInterface(new H5JspHandler(), "injectedAndroid");

        try {
            // With no devices the page still gets a payload, with "data" as an empty string
            // instead of an array.
            if(list == null || list.size() == 0){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", "");
                jsonObject.put("language", language);
                tag = jsonObject.toString();
                binding.webView.loadUrl(url);
                return;
            }
            // Only devices the user hosts are offered. A non-empty list with no host devices
            // yields an empty "data" array, not the empty-string form above.
            JSONArray jsonArray = new JSONArray();
            for (UserDevice userDevice : list) {
                if (userDevice.isHost()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("deviceID", userDevice.device.getId());
                    jsonObject.put("deviceName", userDevice.device.getDevName());
                    jsonObject.put("devType", userDevice.device.getDevType());
                    jsonArray.put(jsonObject);
                }
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", jsonArray);
            jsonObject.put("language", language);

            // tag holds the payload that getDeviceList hands to the page.
            tag = jsonObject.toString();
            binding.webView.loadUrl(url);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the users a device is shared with, caches each user's authConfig under deviceId, and
     * passes the whole response to the page's shareList function.
     */
    private void fetchShareList(long deviceId,String deviceName) {

        HttpObserver<HttpBody> httpObserver = new HttpObserver<HttpBody>(this, true) {

            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                // For -401 nothing more is done here after the base observer has seen the body.
                if (body.code == -401)
                    return;

                if (body.code == 0) {
                    try {// data 是解密后的 JSON 文本，解析后放回，页面拿到的是列表本身而不是它的字符串
                        String result = UtilGson.toJson(body);

                        JSONObject shareList = new JSONObject(result);
                        shareList.put("data", parsedData(body.data));
                        shareList.put("language", language);
                        shareList.put("isSharedConfigAvailable", "1");
                        shareList.put("deviceId", deviceId);

                        // Both device fields and devName change only on success, so a failed fetch
                        // leaves the previously selected device in place.
                        sharedDeviceId = deviceId;

                        UtilLog.d(WebDeviceSharesAct.class.getSimpleName(),"shareList success:"+shareList);
                        // authConfigs is a raw HashMap, so the cast is needed; the deviceId key is
                        // autoboxed to Long, matching later lookups by selectedDeviceId.
                        HashMap<Long, String> authConfigMap = (HashMap<Long, String>) authConfigs.get(deviceId);
                        if (authConfigMap == null) {
                            authConfigMap = new HashMap<>();
                            authConfigs.put(deviceId, authConfigMap);
                        }
                        JSONArray dataArray = shareList.getJSONArray("data");
                        if (dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = dataArray.getJSONObject(i);
                                // This local shadows the userId field, so the signed-in user's id
                                // is not changed. A missing "user", "id" or "authConfig" field
                                // throws, ends the loop and skips the shareList call, but entries
                                // already stored stay cached.
                                Long userId = dataObject.getJSONObject("user").getLong("id");
                                String authConfig = dataObject.getString("authConfig");
                                UtilLog.d(WebDeviceSharesAct.class.getSimpleName(), "shareList authConfig : " + authConfig);
                                authConfigMap.put(userId, authConfig);
                            }
                        }
                        Object[] argsDeviceId = {shareList.toString()};
                        selectedDeviceId = deviceId;
                        devName = deviceName;

                        UtilLog.d(WebDeviceSharesAct.class.getSimpleName(),"shareList devshareData 222 : "+argsDeviceId[0]);
                        // The escaped text is placed inside single quotes, so the page receives
                        // the JSON as one string argument.
                        binding.webView.loadUrl(String.format("javascript:shareList('%s')", toJsStringContent(String.valueOf(argsDeviceId[0]))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (body.code == -429) {
                    UtilToast.show(getString(R.string.http_code_429));
                } else {
                    UtilToast.show(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), body.code));
                }
            }
        };
        // Adding the observer to disposables ties the request to the activity's lifecycle handling
        // in the base class.
        disposables.add(httpObserver);

        // Both ids are sent as AES-encrypted decimal strings.
        String deviceId_ = UtilAes.encrypt(String.valueOf(deviceId));
        String userId_ = UtilAes.encrypt(String.valueOf(userId));

        UtilHttp.getInstance().request(
                UtilHttp.getInstance().getApi().getShares(deviceId_, userId_),
                httpObserver, 1);
    }

    /**
     * Removes the share for the user identified by account (phone or email) on the selected
     * device. On success it echoes unshareData to the page's unShareAction function.
     */
    private void unshareDevice(String account) {

        HttpObserver<HttpBody> httpObserver = new HttpObserver<HttpBody>(this, true) {

            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                if (body.code == -401)
                    return;

                if (body.code == 0) {
                    UtilLog.d(WebDeviceSharesAct.class.getSimpleName(), "unShareDevice success:" + unshareData);
                    binding.webView.loadUrl(String.format("javascript:unShareAction('%s')", toJsStringContent(unshareData)));
                } else if (body.code == -429) {
                    UtilToast.show(getString(R.string.http_code_429));
                } else {
                    UtilToast.show(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), body.code));
                }
            }
        };
        disposables.add(httpObserver);

        // The request carries the signed-in user, the target account and the selected device's id
        // and name. It is serialized to JSON and encrypted as one string.
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(userId));
        map.put("account", account);
        map.put("did", String.valueOf(selectedDeviceId));
        map.put("devName", devName);

        String jsonStr = UtilAes.encrypt(UtilGson.toJson(map));

        UtilHttp.getInstance().request(
                UtilHttp.getInstance().getApi().updateDeviceUsers(UtilHttp.getInstance().buildDataMap(jsonStr)),
                httpObserver, 1);
    }

    /**
     * Sends a user's new permission string for a device. On success it updates the authConfigs
     * cache, so a later loadAuthConfig returns the new value without fetching the share list
     * again.
     */
    private void updateAuthConfig(Long userId, Long deviceId, String authConfig) {

        HttpObserver<HttpBody> httpObserver = new HttpObserver<HttpBody>(this, true) {

            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                if (body.code == -401)
                    return;

                if (body.code == 0) {
                    // The cache entry for the device is created if the share list never stored
                    // one.
                    HashMap<Long, String> authConfigMap = (HashMap<Long, String>) authConfigs.get(deviceId);
                    if (authConfigMap == null) {
                        authConfigMap = new HashMap<>();
                        authConfigs.put(deviceId, authConfigMap);
                    }
                    authConfigMap.put(userId, authConfig);

                    UtilToast.show(getString(R.string.setting_success));
                    // onUpdateAuthConfig is called with no argument; the page only learns that the
                    // update succeeded.
                    binding.webView.loadUrl(String.format("javascript:onUpdateAuthConfig()"));
                } else if (body.code == -429) {
                    UtilToast.show(getString(R.string.http_code_429));
                } else {
                    UtilToast.show(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), body.code));
                }
            }
        };
        disposables.add(httpObserver);
        // Each field is encrypted separately and passed as its own request parameter.
        String userId_ = UtilAes.encrypt(String.valueOf(userId));
        String deviceId_ = UtilAes.encrypt(String.valueOf(deviceId));
        String authConfi_ = UtilAes.encrypt(authConfig);

        UtilHttp.getInstance().request(
                UtilHttp.getInstance().getApi().updateAuthConfig(userId_, deviceId_, authConfi_),
                httpObserver, 1);
    }
    /**
     * Methods exposed to the page as window.injectedAndroid. WebView calls them off the UI thread,
     * so results that touch the WebView are posted back through ThreadUtils.runOnUiThread.
     */
    class H5JspHandler {

        /**
         * Returns the payload built in onCreate, or null if onCreate threw before setting it.
         */
        @JavascriptInterface
        public String getDeviceList() {
            return tag;
        }

        /**
         * 请求设备的用户权限
         */
        @JavascriptInterface
        public void loadAuthConfig(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                Long userId = jsonObject.getLong("uid");
                HashMap<Long, String> authConfigMap = (HashMap<Long, String>) authConfigs.get(selectedDeviceId);
                if(authConfigMap != null) {
                    jsonObject.put("authConfig", authConfigMap.get(userId));
                    // This turns the embedded authConfig string back into a nested object.
                    // {"uid":5,"authConfig":"{\"a\":1}"} loses its backslashes, then "{ becomes {
                    // and }" becomes }, giving {"uid":5,"authConfig":{"a":1}}.
                    String jsToH5Data = jsonObject.toString().replace("\\", "").replace("\"{", "{").replace("}\"", "}");
                    UtilLog.d(WebDeviceSharesAct.class.getSimpleName(), "loadAuthConfig returnData : " + jsToH5Data);
                    // If no share list was cached for selectedDeviceId, the page gets no
                    // onLoadedAuthConfig call at all.
                    ThreadUtils.runOnUiThread(()->{
                        notifyAuthConfigLoaded(jsToH5Data);
                    });
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * H5 解密用户图片
         */
        @JavascriptInterface
        public void decryptImage(String data) {
            UtilLog.d(WebDeviceSharesAct.class.getSimpleName(), "decryptImage data : " + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                String imageUrl = jsonObject.getString("imageUrl");
                String imageId = jsonObject.getString("imageId");
                // The image is fetched asynchronously; a failed request or non-success response is
                // only logged and the page gets no reply.
                Call call = UtilOkhttp.getInstance().newCall(imageUrl);

                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        UtilLog.e(WebDeviceSharesAct.class.getSimpleName(), imageUrl + " loadData onFailure : " + e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            // contentLength() is -1 when the length is unknown, so such bodies are
                            // still read; only an explicit zero length is skipped.
                            if (body != null && body.contentLength() != 0) {
                                try {
                                    byte[] enbuf = body.bytes();
                                    byte[] debuf = UtilAes.decrypt(enbuf);
                                    // NO_WRAP keeps the Base64 on one line, with no line breaks
                                    // inside the JSON string sent to the page.
                                    String base64Str = Base64.encodeToString(debuf, Base64.NO_WRAP);

                                    JSONObject imageObject = new JSONObject();
                                    imageObject.put("imageUrl", imageUrl);
                                    imageObject.put("imageId", imageId);
                                    imageObject.put("imageBase64Str", base64Str);
                                    String object = imageObject.toString();
                                    UtilLog.d(WebDeviceSharesAct.class.getSimpleName(), "userImageDecrypted object : " + object);
                                    // imageUrl and imageId are returned with the data so the page
                                    // can match the result to its request.
                                    ThreadUtils.runOnUiThread(()->{
                                        notifyImageDecrypted(object);
                                    });
                                } catch (Exception e) {
                                    UtilLog.e(WebDeviceSharesAct.class.getSimpleName(), imageUrl + " loadData onResponse : " + e);
                                }
                            }
                        }
                    }
                });
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void requestShareList(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                long deviceId = jsonObject.getLong("did");
                String deviceName = jsonObject.getString("devName");
                // Starts the only request that sets the selected device; the permission and
                // unshare calls depend on it.
                fetchShareList(deviceId, deviceName);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 客户端更新设备共享的用户权限
         */
        @JavascriptInterface
        public void confirmAuthConfigAction(String data) {
            try {
                UtilLog.d(WebDeviceSharesAct.class.getSimpleName(), "confirmAuthConfigAction data : " + data);
                JSONObject jsonObject = new JSONObject(data);
                Long userId = jsonObject.getLong("uid");
                String authConfig = jsonObject.getString("authConfig");

                // selectedDeviceId is read when the page calls, so the update targets whichever
                // device's share list loaded last.
                updateAuthConfig(userId, selectedDeviceId, authConfig);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void unshareAction(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // deviceId is added before the JSON is stored, so the echoed data names the device
                // that was unshared.
                jsonObject.put("deviceId", sharedDeviceId);
                JSONObject userObject = jsonObject.getJSONObject("user");
                String phone = userObject.getString("phone");
                String email = userObject.getString("email");
                // The phone number is used unless it is empty, then the email. Both keys must be
                // present or getString throws and no request is sent.
                String account = TextUtils.isEmpty(phone) ? email : phone;
                UtilLog.d(WebDeviceSharesAct.class.getSimpleName(), "unshareAction JavascriptInterface : " + data);
                // Stored before the request because the success callback reads this field, not a
                // copy passed with the call.
                unshareData = jsonObject.toString();
                unshareDevice(account);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the decrypted image JSON to the page's userImageDecrypted function; callers run it on
     * the UI thread.
     */
    private void notifyImageDecrypted(String object) {
        binding.webView.loadUrl(String.format("javascript:userImageDecrypted('%s')", toJsStringContent(object)));
    }

    /**
     * Passes the permission JSON to the page's onLoadedAuthConfig function; callers run it on the
     * UI thread.
     */
    private void notifyAuthConfigLoaded(String jsToH5Data) {
        binding.webView.loadUrl(String.format("javascript:onLoadedAuthConfig('%s')", toJsStringContent(jsToH5Data)));
    }

    private static String toJsStringContent(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Control characters, both quote kinds, backslash, %, angle brackets and the two
            // Unicode line separators are escaped; all other characters pass through.
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>'
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
