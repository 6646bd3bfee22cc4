/*
 * Shows a WebView page of cloud-storage purchase history and links it to native code. onCreate
 * reads the user, package type and device list from the intent. With devices, it fetches all cloud
 * orders, builds a JSON payload in the inherited tag field and loads url in the callback; with
 * none, it builds an empty-data payload and loads at once. The page reads tag through the
 * injectedAndroid interface and can call back to fetch one device's orders (cached per device id),
 * open WebPurchAct to buy or rebuy, relabel the device-filter button, or send a service request.
 * Each request observer is added to disposables and treats codes alike: -401 silent, 0 success,
 * -429 and any other code toasted.
 */
package libm.cameraapp.main.my.act.webview;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import libm.cameraapp.main.R;
import libm.cameraapp.main.pay.act.WebPurchAct;

import libp.camera.com.ComWebAct;
import libp.camera.data.data.Device;
import libp.camera.data.data.UserDevice;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebPurchHistoryAct extends ComWebAct {
    private long userId;
    private long accessId;
    private int packageType;
    /**
     * Comes from the EXTRA_DEVICE_LIST extra and can be null. It feeds the devices payload and the
     * device lookup in startBuyActivity.
     */
    private ArrayList<UserDevice> deviceList;
    /**
     * A raw map from device id, autoboxed from long, to that device's order-list JSON. Nothing
     * here removes entries, so each device is fetched at most once per successful reply for this
     * activity instance.
     */
    private final HashMap orderCache = new HashMap();
    /**
     * Written only through setAllOrderStr by AllOrderListObserver.
     */
    private String allOrderStr = "";

    /**
     * These static accessors let AllOrderListObserver, which sits in the same package, read and
     * write private fields.
     */
    static String getAllOrderStr(WebPurchHistoryAct activity) {
        return activity.allOrderStr;
    }

    static int getPackageType(WebPurchHistoryAct activity) {
        return activity.packageType;
    }

    static ArrayList<UserDevice> getDeviceList(WebPurchHistoryAct activity) {
        return activity.deviceList;
    }

    static void setAllOrderStr(WebPurchHistoryAct activity, String allOrderStr) {
        activity.allOrderStr = allOrderStr;
    }

    @Override
    protected void onBackPressedRequested() {
        // When the WebView has history, the filter button is shown again before the base back
        // handling runs, because shouldOverrideUrlLoading may have hidden it on a sub-page.
        if (this.binding != null && this.binding.webView.canGoBack())
            this.binding.tvRight.setVisibility(View.VISIBLE);
        super.onBackPressedRequested();
    }

    @Override
    public void onClick(View v) {
        // Runs the page's showDeviceFilter function through a javascript: URL.
        if (v == this.binding.tvRight)
            this.binding.webView.loadUrl("javascript:showDeviceFilter()");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the intent carries extras. Missing ids and package type default to 0.
        this.userId = getIntent().getExtras().getLong("EXTRA_USER_ID", 0L);
        this.accessId = getIntent().getExtras().getLong("EXTRA_ACCESSID", 0L);
        this.packageType = getIntent().getExtras().getInt("EXTRA_CLOUD_SERVICE_TYPE", 0);
        // An unchecked cast of the serialized list, which is null when the extra is absent.
        this.deviceList = (ArrayList) getIntent().getExtras().getSerializable("EXTRA_DEVICE_LIST");
        this.binding.tvRight.setVisibility(View.VISIBLE);
        this.binding.tvRight.setText(getString(R.string.equipment_choose));
        this.binding.tvRight.setTextColor(getResources().getColor(R.color.colorTheme));
        setClickListeners(new View[]{this.binding.tvRight});
        // Exposed to page scripts as injectedAndroid. Its @JavascriptInterface methods run on a
        // WebView background thread, not the UI thread.
        this.binding.webView.addJavascriptInterface(new H5JspHandler(), "injectedAndroid");
        this.binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(webView, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The button shows only for URLs containing orderHistory.html but not
                // allorderlist.html. For example, .../orderHistory.html shows it and
                // .../allorderlist.html hides it.
                if (!url.contains("allorderlist.html") && url.contains("orderHistory.html")) {
                    WebPurchHistoryAct.this.binding.tvRight.setVisibility(View.VISIBLE);
                } else {
                    WebPurchHistoryAct.this.binding.tvRight.setVisibility(View.GONE);
                }
                // Loads the URL itself and returns true, so every link opens inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });
        try {
            // With devices, the page is loaded only after the order request succeeds. Without
            // devices, it is loaded immediately with empty data.
            if (this.deviceList != null && this.deviceList.size() != 0) {
                int i;
                for (i = 0; i < this.deviceList.size(); i++) {
                    UserDevice userDevice = (UserDevice) this.deviceList.get(i);
                    Device device = userDevice.device;
                    if (i == 0) {
                        device.getId();
                        continue;
                    }
                    device.getId();
                }
                HttpObserver<HttpBody> observer = new HttpObserver<HttpBody>(this, true) {
                    @Override
                    public void onNext(HttpBody httpBody) {
                        super.onNext(httpBody);
                        if (httpBody.code == -401) return;
                        if (httpBody.code == 0)
                            try {
                                JSONObject jSONObject = new JSONObject(UtilGson.toJson(httpBody));
                                jSONObject.put("data", parsedData(httpBody.data));
                                JSONArray jSONArray = new JSONArray();
                                // Safe to iterate here because this branch is only entered with a
                                // non-empty list.
                                for (UserDevice userDevice : WebPurchHistoryAct.getDeviceList(WebPurchHistoryAct.this)) {

                                    JSONObject jSONObject1 = new JSONObject();
                                    jSONObject1.put("devName", userDevice.device.getDevName());
                                    jSONObject1.put("did", userDevice.device.getId());
                                    jSONObject1.put("devType", userDevice.device.getDevType());
                                    jSONArray.put(jSONObject1);
                                }
                                jSONObject.put("devices", jSONArray);
                                jSONObject.put("language", WebPurchHistoryAct.this.language);
                                jSONObject.put("packageType", WebPurchHistoryAct.getPackageType(WebPurchHistoryAct.this));
                                // tag is set before loadUrl, so the page's calls to loadCloudList
                                // or orderData find the payload once it loads.
                                WebPurchHistoryAct.this.tag = jSONObject.toString();
                                UtilLog.debug(WebPurchHistoryAct.class.getSimpleName(), " mainJson : " + WebPurchHistoryAct.this.tag);
                                WebPurchHistoryAct.this.binding.webView.loadUrl(WebPurchHistoryAct.this.url);
                            } catch (JSONException jSONException) {
                                jSONException.printStackTrace();
                            }
                        else if (httpBody.code == -429) {
                            UtilToast.show(WebPurchHistoryAct.this.getString(R.string.http_code_429));
                        } else {
                            UtilToast.show(String.format(Locale.ENGLISH, "%s : %d",
                                    WebPurchHistoryAct.this.getString(R.string.http_code_other_1), httpBody.code));
                        }
                    }
                };
                this.disposables.add(observer);
                // userId and packageType are each turned into decimal strings and passed
                // separately through UtilAes.encrypt before the getCloudOrders call.
                String str1 = UtilAes.encrypt(String.valueOf(this.userId));
                String str2 = UtilAes.encrypt(String.valueOf(this.packageType));
                UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().getCloudOrders(str1, str2), observer, 1);
            } else {
                // The empty-device payload has an empty data string and no devices key.
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("data", "");
                jSONObject.put("language", this.language);
                jSONObject.put("packageType", this.packageType);
                this.tag = jSONObject.toString();
                this.binding.webView.loadUrl(this.url);
            }
            return;
        } catch (Exception exception) {
            // Any exception during setup is only logged. If it happens before loadUrl, the page
            // stays unloaded.
            UtilLog.info(WebPurchHistoryAct.class.getSimpleName(), exception.toString());
            return;
        }
    }

    class H5JspHandler {
        @JavascriptInterface
        public String loadCloudList() {
            // loadCloudList and orderData both return the same tag payload.
            return WebPurchHistoryAct.this.tag;
        }

        @JavascriptInterface
        public String orderData() {
            return WebPurchHistoryAct.this.tag;
        }

        @JavascriptInterface
        public void rebuy(String param1String) {
            UtilLog.debug(WebPurchHistoryAct.class.getSimpleName(), "rebuy : " + param1String);

            try {
                JSONObject jsonObject = new JSONObject(param1String);
                long deviceId = jsonObject.getLong("did");
                WebPurchHistoryAct.this.startBuyActivity(deviceId, true);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        @JavascriptInterface
        public void buyCloudStorage(String param1String) {
            try {
                JSONObject jsonObject = new JSONObject(param1String);
                long deviceId = jsonObject.getLong("deviceID");
                WebPurchHistoryAct.this.startBuyActivity(deviceId, false);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        @JavascriptInterface
        public String requestSingleDeviceOrderList(String requestJson) {
            try {

                JSONObject jsonObject = new JSONObject(requestJson);
                long deviceId = jsonObject.getLong("did");
                WebPurchHistoryAct.this.fetchDeviceOrders(deviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return WebPurchHistoryAct.this.tag;
        }

        private void setDeviceNameTitle(String param1String) {
            WebPurchHistoryAct.this.binding.tvRight.setText(param1String);
        }

        private void resetDeviceTitle() {
            WebPurchHistoryAct.this.binding.tvRight.setText(WebPurchHistoryAct.this.getString(R.string.equipment_choose));
        }

        @JavascriptInterface
        public void didSelectDevice(String param1String) {
            UtilLog.debug(WebPurchHistoryAct.class.getSimpleName(), "didSelectDevice : " + param1String);

            try {
                JSONObject jsonObject = new JSONObject(param1String);
                if (jsonObject.has("devName")) {
                    String deviceName = jsonObject.getString("devName");
                    WebPurchHistoryAct.this.binding.tvRight.post(() -> setDeviceNameTitle(deviceName));
                } else {
                    WebPurchHistoryAct.this.binding.tvRight.post(this::resetDeviceTitle);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        @JavascriptInterface
        public void submitServiceRequest(String requestJson) {
            UtilLog.debug(WebPurchHistoryAct.class.getSimpleName(), "submitServiceRequest : " + requestJson);
            try {
                JSONObject jsonObject = new JSONObject(requestJson);
                String emailAddress = jsonObject.getString("email");
                String orderIdentifier = jsonObject.getString("orderId");
                String messageContent = jsonObject.getString("msg");
                WebPurchHistoryAct.this.postServiceRequest(orderIdentifier, emailAddress, messageContent);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void fetchDeviceOrders(long deviceId) {
        // TextUtils.isEmpty treats both null and "" as a cache miss. A hit is pushed through
        // runOnUiThread because callers come from the JavaScript bridge thread.
        String cachedOrderList = (String) this.orderCache.get(deviceId);
        if (!TextUtils.isEmpty(cachedOrderList)) {
            runOnUiThread(() -> pushOrderList(cachedOrderList));
            return;
        }

        HttpObserver<HttpBody> httpObserver = new HttpObserver<HttpBody>(this, true) {
            @Override
            public void onNext(HttpBody httpBody) {
                super.onNext(httpBody);
                if (httpBody.code == -401) return;
                if (httpBody.code == 0)
                    try {
                        String orderListJson = (new JSONObject().put("data", parsedData(httpBody.data))).toString();
                        // The cache is filled only on code 0, so a failed request is retried the
                        // next time the page asks for that device.
                        WebPurchHistoryAct.this.orderCache.put(deviceId, orderListJson);
                        WebPurchHistoryAct.this.binding.webView.evaluateJavascript("loadOrderList(" + JSONObject.quote(orderListJson) + ")", null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                else if (httpBody.code == -429)
                    UtilToast.show(WebPurchHistoryAct.this.getString(R.string.http_code_429));
                else {
                    UtilToast.show(String.format(Locale.ENGLISH, "%s : %d",
                            WebPurchHistoryAct.this.getString(R.string.http_code_other_1), httpBody.code));
                }
            }
        };
        this.disposables.add(httpObserver);
        String str1 = UtilAes.encrypt(String.valueOf(this.userId));
        // userId, deviceId and packageType are each encrypted separately as decimal strings.
        String str2 = UtilAes.encrypt(String.valueOf(deviceId));
        String str3 = UtilAes.encrypt(String.valueOf(this.packageType));
        UtilHttp.getInstance().request(
                UtilHttp.getInstance().getApi().getCloudOrdersByDevice(str1, str2, str3), httpObserver, 1);
    }

    private void pushOrderList(String orderListJson) {
        // Makes the same loadOrderList call as the fetch observer, used here for cached data.
        this.binding.webView.evaluateJavascript("loadOrderList(" + JSONObject.quote(orderListJson) + ")", null);
    }

    private void startBuyActivity(long deviceInfo, boolean isBuyMore) {
        try {
            // Returns without action when the list is empty or when no device id matches.
            if (this.deviceList == null || this.deviceList.size() <= 0) return;
            for (UserDevice userDevice : this.deviceList) {
                if (userDevice.device.getId() == deviceInfo) {
                    Intent intent = new Intent(this, WebPurchAct.class);
                    intent.putExtra("EXTRA_USER_DEVICE", userDevice);
                    intent.putExtra("EXTRA_DEVICE_ID", deviceInfo);
                    intent.putExtra("EXTRA_USER_ID", this.userId);
                    intent.putExtra("EXTRA_ACCESSID", this.accessId);
                    boolean is4G = userDevice.device.is4G();
                    // On rebuy, the 4G choice comes from packageType == 2 rather than from the
                    // device. For example, a rebuy with packageType 2 opens buy4gflow.html even
                    // for a device whose is4G is false, while buyCloudStorage follows is4G.
                    if (isBuyMore)
                        is4G = packageType == 2;
                    intent.putExtra("EXTRA_ATC_WEB_TITLE", getString(is4G ? R.string.my_4g : R.string.cloud_buy_title));
                    intent.putExtra("EXTRA_ATC_WEB_URL", UtilHttp.getInstance().getLocalFileUrl(is4G ? "buy4gflow.html" : "buycloud.html"));
                    intent.putExtra("EXTRA_DEVICE_IS_4G", is4G ? 1 : 0);
                    // The full device list is passed on to the purchase page along with the
                    // matched device.
                    intent.putExtra("EXTRA_DEVICE_LIST", this.deviceList);

                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postServiceRequest(String orderIdentifier, String emailAddress, String reason) {
        HttpObserver<HttpBody> httpObserver = new HttpObserver<HttpBody>(this, true) {
            @Override
            public void onNext(HttpBody httpBody) {
                super.onNext(httpBody);
                if (httpBody.code == -401) return;
                // On success it toasts and, when the WebView has history, goes back one page.
                if (httpBody.code == 0) {
                    UtilToast.show(WebPurchHistoryAct.this.getString(R.string.device_unbind_submitted));
                    if (WebPurchHistoryAct.this.binding.webView.canGoBack()) {
                        WebPurchHistoryAct.this.binding.webView.goBack();
                    }
                } else if (httpBody.code == -429) {
                    UtilToast.show(WebPurchHistoryAct.this.getString(R.string.http_code_429));
                } else {
                    UtilToast.show(String.format(Locale.ENGLISH, "%s : %d",
                            WebPurchHistoryAct.this.getString(R.string.http_code_other_1), httpBody.code));
                }
            }
        };
        this.disposables.add(httpObserver);
        // The three fields are serialized by Gson into one JSON string, encrypted as a whole, and
        // wrapped by buildDataMap for sendAfterSalesEmail.
        HashMap<String, String> params = new HashMap<>();
        params.put("email", emailAddress);
        params.put("msg", reason);
        params.put("orderId", orderIdentifier);
        String srcData = UtilAes.encrypt(UtilGson.toJson(params));
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().sendAfterSalesEmail(UtilHttp.getInstance().buildDataMap(srcData)), httpObserver, 1);
    }
}
