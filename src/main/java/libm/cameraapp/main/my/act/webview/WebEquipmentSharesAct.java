/*
 * Hosts a web page that lists and revokes shares of the user's devices, bridging the page's
 * JavaScript to HTTP calls. onCreate turns the device list extra into JSON kept for the page,
 * registers JsBridge as injectedAndroid and loads the page. The page asks for a device's share
 * list through requestShareList, which calls the share-list service and pushes the reply back
 * through shareList. unshareAction calls the cancel-share service and, on success, hands the
 * page's own request back through unShareAction. The device id and name sent with a cancel come
 * from the last successful share-list load.
 */
package libm.cameraapp.main.my.act.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import api.ApiManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import libm.cameraapp.main.R;

import libp.camera.com.ComWebAct;
import libp.camera.data.data.UserDevice;
import libp.camera.http.HttpBody;

import observer.HttpSubscriber;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.JsonUtils;
import utils.StringCodec;
import utils.ToastHelper;

public class WebEquipmentSharesAct extends ComWebAct {

    /**
     * Read from the intent, defaulting to 0 if the extra is absent, and sent with both requests.
     */
    private long userId;
    /**
     * deviceId and deviceName are set only when a share list loads with code 0. Until then a
     * cancel request carries 0 and null.
     */
    private long deviceId;
    private String deviceName;
    /**
     * 解除分享的设备
     */
    private String unshareData = "";


    /**
     * Methods marked JavascriptInterface are callable from the page as injectedAndroid.<name>.
     * Parse errors are printed and ignored, so the page gets no reply.
     */
    class JsBridge {

        /**
         * 请求分享列表
         */
        @JavascriptInterface
        public void requestShareList(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                long did = jsonObject.getLong("did");
                String devName = jsonObject.getString("devName");
                loadShareList(did, devName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 解除分享
         */
        @JavascriptInterface
        public void unshareAction(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject user = jsonObject.getJSONObject("user");
                String phone = user.getString("phone");
                String email = user.getString("email");
                String account = TextUtils.isEmpty(phone) ? email : phone;
                // Saved before the request so the success callback can return the same JSON to the
                // page.
                unshareData = data;
                unshareWithAccount(account);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String getDeviceList() {
            return deviceListJson;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // data
        userId = getIntent().getExtras().getLong("EXTRA_USER_ID", 0L);
        List<UserDevice> deviceList = (List<UserDevice>) getIntent().getExtras().getSerializable("EXTRA_DEVICE_LIST");
        // bind
        binding.webView.addJavascriptInterface(new JsBridge(), "injectedAndroid");

        // load
        try {
            // Only devices with role 0 are listed. An empty or missing list still loads the page,
            // but with data set to an empty string instead of an array.
            if (deviceList != null && deviceList.size() != 0) {
                JSONArray jsonArray = new JSONArray();
                for (UserDevice userDevice : deviceList) {
                    if (userDevice.device.getRole() == 0) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("deviceID", userDevice.device.getId());
                        jsonObject.put("deviceName", userDevice.device.getDevName());
                        jsonObject.put("devType", userDevice.device.getDevType());
                        jsonArray.put(jsonObject);
                    }
                }
                // Wraps the array together with language. The page reads this string through
                // getDeviceList, not through the URL.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", jsonArray);
                jsonObject.put("language", language);
                deviceListJson = jsonObject.toString();
                binding.webView.loadUrl(webUrl);
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", "");
                jsonObject.put("language", language);
                deviceListJson = jsonObject.toString();
                binding.webView.loadUrl(webUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // Doubles backslashes first, so the backslashes added for quotes and line breaks are not
        // doubled again; for example, it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 获取分享列表
     */
    private void loadShareList(final long did, String devName) {
        HttpSubscriber<HttpBody<String>> subscriber = new HttpSubscriber<HttpBody<String>>(this, true) {
            @Override
            public void onNext(HttpBody<String> httpBody) {
                super.onNext(httpBody);
                // A -401 reply still goes through super.onNext and is then dropped without a
                // toast.
                if (httpBody.code == -401) {
                    return;
                }
                if (httpBody.code == 0) {
                    try {
                        // Copies the whole response to JSON, replaces data with the parsedData
                        // result and adds language before handing it to shareList.
                        JSONObject jsonObject = new JSONObject(JsonUtils.toJson(httpBody));
                        jsonObject.put("data", parsedData(httpBody.data));
                        jsonObject.put("language", language);
                        String data = jsonObject.toString();
                        // The device is remembered only here, so a failed load keeps the previous
                        // device for later cancels.
                        deviceId = did;
                        deviceName = devName;
                        binding.webView.loadUrl(String.format("javascript:shareList('%s')", escapeJs(data)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (httpBody.code == -429) {
                    ToastHelper.show(getString(R.string.http_code_429));
                } else {
                    // Other codes show the message followed by the code; for example, -3 gives
                    // "<text> : -3".
                    ToastHelper.show(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), httpBody.code));
                }
            }


        };
        subscribers.add(subscriber);
        // Both ids are encoded with StringCodec before being sent as request parameters.
        String _did = StringCodec.encode(String.valueOf(did));
        String _uid = StringCodec.encode(String.valueOf(userId));
        ApiManager.getInstance().subscribe(ApiManager.getInstance().getService().getShareList(_did, _uid), subscriber, 1);
    }

    private void unshareWithAccount(String account) {
        HttpSubscriber<HttpBody<String>> subscriber = new HttpSubscriber<HttpBody<String>>(this, true) {
            @Override
            public void onNext(HttpBody<String> httpBody) {
                super.onNext(httpBody);
                if (httpBody.code == -401) {
                    return;
                }
                if (httpBody.code == 0) {
                    // On success, sends the saved unshare JSON back to the page's unShareAction.
                    binding.webView.loadUrl(String.format("javascript:unShareAction('%s')", escapeJs(unshareData)));
                } else if (httpBody.code == -429) {
                    ToastHelper.show(getString(R.string.http_code_429));
                } else {
                    ToastHelper.show(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), httpBody.code));
                }
            }
        };
        subscribers.add(subscriber);
        // The cancel request is a JSON map of uid, account, did and devName, encoded whole with
        // StringCodec and sent as the request body.
        Map<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(userId));
        map.put("account", account);
        map.put("did", String.valueOf(deviceId));
        map.put("devName", deviceName);
        String js = StringCodec.encode(JsonUtils.toJson(map));
        ApiManager.getInstance().subscribe(ApiManager.getInstance().getService().cancelShare(ApiManager.getInstance().toRequestBody(js)), subscriber, 1);
    }
}
